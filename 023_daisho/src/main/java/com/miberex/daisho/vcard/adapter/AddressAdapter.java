package com.miberex.daisho.vcard.adapter;

import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.codestable.Contact_Codestables;
import com.miberex.daisho.vcard.parameters.TypeV21;

import net.fortuna.ical4j.vcard.Group;
import net.fortuna.ical4j.vcard.property.Address;

/**
 * Street, city, zip code, region and country of an ADR in decoded form (never null). The country
 * is the display name; getCountryCode gives its code.
 */
public class AddressAdapter extends PropertyAdapter {
	final Address address;
	final String street;
	final String city;
	final String zipCode;
	final String region;
	final String country;

	/**
	 * An empty address: all fields are "", there is no ADR behind it, and isResidential is true.
	 */
	public AddressAdapter() {
		this("", "", "", "", "");
	}

	public AddressAdapter(final Address address) {
		super(address);
		this.address = address;
		// Only street, locality, postcode, region and country are read; the PO box and extended
		// address are dropped.
		this.street = decode(address.getStreet());
		this.city = decode(address.getLocality());
		this.zipCode = decode(address.getPostcode());
		this.region = decode(address.getRegion());
		this.country = decode(address.getCountry());
	}

	public AddressAdapter(final String street, final String city, final String zipCode,
			final String region, final String country) {
		this.address = null;
		this.street = notNull(street);
		this.city = notNull(city);
		this.zipCode = notNull(zipCode);
		this.region = notNull(region);
		this.country = notNull(country);
	}

	public String getStreet() {
		return street;
	}

	public String getCity() {
		return city;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getRegion() {
		return region;
	}

	public String getCountry() {
		return country;
	}

	/**
	 * The code of the country name in the country code table, "---" when there is none.
	 */
	public String getCountryCode() {
		if (!country.isEmpty()) {
			// An exact, case-sensitive match on the display name; the first matching entry wins.
			for (CT_Entry entry : Contact_Codestables.getInstance().getCodestable("country_intl_code")) {
				if (country.equals(entry.getDecode())) {
					return entry.getCode();
				}
			}
		}
		return "---";
	}

	/**
	 * Residential unless typed POSTAL or PARCEL without DOM (as the vCard reader files it).
	 */
	public boolean isResidential() {
		if (address == null) {
			return true;
		}
		// DOM wins over POSTAL or PARCEL, and an untyped ADR is residential. For example,
		// TYPE=POSTAL,DOM is residential and TYPE=PARCEL is not.
		final boolean residential = containsParameter(address, TypeV21.DOM.getValue());
		final boolean postal = containsParameter(address, TypeV21.POSTAL.getValue())
				|| containsParameter(address, TypeV21.PARCEL.getValue());
		return residential || !postal;
	}

	public Address getAddress(final Group group) {
		// One codec for all five fields: a single non-ASCII character in any field encodes every
		// field with the default codec.
		setCodec(street + city + zipCode + region + country);
		// The PO box and extended address are always written empty.
		final Address adr = new Address(group, "", "", encode(street), encode(city), encode(region),
				encode(zipCode), encode(country));
		setCodecParameters(adr);
		return adr;
	}

	/**
	 * Writes the address into the residential or postal fields of the dataset.
	 */
	public void setAddress(final DO_Dataset dataset, final boolean residential) {
		// The country is stored as its code, or as "---" when the name is not in the table.
		final String countryCode = getCountryCode();
		if (residential) {
			dataset.setResidentialAddress(street);
			dataset.setResidentialCity(city);
			dataset.setResidentialZipcode(zipCode);
			dataset.setResidentialState(region);
			dataset.setResidentialCountry(countryCode);
		} else {
			dataset.setPostalAddress(street);
			dataset.setPostalCity(city);
			dataset.setPostalZipcode(zipCode);
			dataset.setPostalState(region);
			dataset.setPostalCountry(countryCode);
		}
	}

	private static String notNull(final String s) {
		return s == null ? "" : s;
	}
}
