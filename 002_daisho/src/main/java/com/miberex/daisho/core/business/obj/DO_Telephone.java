package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_CodestableFix;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.business.obj.DO_Telephone_Type.E_DaishoTelephoneAttr;
import com.miberex.daisho.core.interfaces.IDatasetDetail;
import com.miberex.daisho.core.utils.TelephonParser;

import org.apache.log4j.Logger;

/**
 * Telephone, mobile or fax number of a dataset. The number is kept twice: as the user wrote it
 * (personal format) and split into country code, area code and local number.
 */
public class DO_Telephone extends DO_DaishoObject implements IDatasetDetail {

	private Logger logger = Logger.getLogger(DO_Telephone.class);

	public DO_Telephone() {
		this(DO_Telephone_Type.getInstance());
	}

	public DO_Telephone(final DO_DaishoObjectType objectType) {
		super(objectType);
		// Runs after super, so every new number starts as PHONE.
		setDefaultValues();
	}

	@Override
	protected void setDefaultValues() {
		setTelephoneType(DO_Dataset.DatasetDetailType.PHONE);
	}

	public DO_Dataset.DatasetDetailType getTelephoneType() {
		final DA_Int attr = (DA_Int) attrList.get(E_DaishoTelephoneAttr.TELEPHONE_TYPE.def.getAttrID());
		// The stored int code is mapped back through toType.
		return DO_Dataset.DatasetDetailType.toType(attr.getInt());
	}

	public void setTelephoneType(final DO_Dataset.DatasetDetailType type) {
		final DA_Int attr = (DA_Int) attrList.get(E_DaishoTelephoneAttr.TELEPHONE_TYPE.def.getAttrID());
		attr.set(type.typeCode);
		// The attribute's default flag is cleared after each set, as in every setter here.
		attr.setDefault(false);
	}

	/**
	 * @param typeCode the code of a DO_Dataset.DatasetDetailType, e.g. 2 for mobile
	 */
	public void setTelephoneType(final int typeCode) {
		setTelephoneType(DO_Dataset.DatasetDetailType.toType(typeCode));
	}

	public String getPersonalFormat() {
		return getString(E_DaishoTelephoneAttr.PERSONAL_FORMAT);
	}

	public void setPersonalFormat(final String number) {
		setString(E_DaishoTelephoneAttr.PERSONAL_FORMAT, number);
	}

	/**
	 * @return the international dialling code without "+", or "" when none is set
	 */
	public String getPhoneCountryCode() {
		return ((DA_CodestableFix) attrList.get(E_DaishoTelephoneAttr.COUNTRY_CODE.def.getAttrID())).get();
	}

	public String getCityCode() {
		return getString(E_DaishoTelephoneAttr.CITY_CODE);
	}

	public String getLocalPhoneNumber() {
		return getString(E_DaishoTelephoneAttr.TELEPHONE_NUMBER);
	}

	public void setLocalPhoneNumber(final String number) {
		setString(E_DaishoTelephoneAttr.TELEPHONE_NUMBER, number);
	}

	/**
	 * Splits the number into country code, area code and local number; the personal format is
	 * left as it is.
	 */
	public void parseIntoDetailPhoneFields(final String number) {
		final TelephonParser parser = new TelephonParser();
		parser.parse(number);
		final DA_CodestableFix country = (DA_CodestableFix) attrList.get(E_DaishoTelephoneAttr.COUNTRY_CODE.def
				.getAttrID());
		// The country is replaced by the parser's result, even when that result is empty.
		country.set(parser.getCountryCode());
		country.setDefault(false);
		setString(E_DaishoTelephoneAttr.CITY_CODE, parser.getAreaCode());
		setString(E_DaishoTelephoneAttr.TELEPHONE_NUMBER, parser.getLocalNumber());
	}

	/**
	 * The number to dial, e.g. "+49301234567" for country 49, area 030 and number 1234567. Without a
	 * country code it is area code and number; without a split number the digits of the personal
	 * format.
	 */
	public String getSystemFormat() {
		// Dashes are removed from the country code, e.g. "1-23" becomes "123".
		final String country = getPhoneCountryCode().replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
		final String city = getCityCode();
		final String local = getLocalPhoneNumber();
		// Without a local number, only the digits and "+" of the personal format are kept, e.g.
		// "+49 (30) 123" becomes "+4930123".
		if (local.isEmpty()) {
			return getPersonalFormat().replaceAll("[^0-9+]", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (country.isEmpty()) {
			// The leading zero of the area code is kept here, e.g. "030" + "1234567" gives
			// "0301234567".
			return city + local;
		}
		// Only one leading zero is removed from the area code, e.g. "030" becomes "30".
		return "+" + country + city.replaceFirst("^0", "") + local; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * The number without separators, as in {@link #getSystemFormat()}.
	 */
	public String getUnformattedTelephoneNumber() {
		return getSystemFormat();
	}

	@Override
	public boolean isDefault() {
		final DA_Boolean attr = (DA_Boolean) attrList.get(E_DaishoTelephoneAttr.IS_DEFAULT.def.getAttrID());
		return attr.getBoolean();
	}

	@Override
	public void setDefault(final boolean isDefault) {
		final DA_Boolean attr = (DA_Boolean) attrList.get(E_DaishoTelephoneAttr.IS_DEFAULT.def.getAttrID());
		attr.set(isDefault);
		attr.setDefault(false);
	}

	public DA_DaishoAttr getAttr(final E_DaishoTelephoneAttr attr) {
		return this.attrList.get(attr.def.getAttrID());
	}

	@Override
	public DO_Dataset getDaishoDataset() {
		final DA_ForeignKey attr = (DA_ForeignKey) attrList.get(E_DaishoTelephoneAttr.DATASET.def.getAttrID());
		return (DO_Dataset) attr.getObj();
	}

	@Override
	public void setDaishoDataset(final DO_Dataset daishoDataset) {
		final DA_ForeignKey attr = (DA_ForeignKey) attrList.get(E_DaishoTelephoneAttr.DATASET.def.getAttrID());
		// A number without a dataset is rejected, since the foreign key must point at its owner.
		if (daishoDataset == null)
			throw new IllegalArgumentException("Telephone number must belong to a contact"); //$NON-NLS-1$
		// The foreign key stores the dataset's primary key, not the object.
		attr.set(daishoDataset.getPrimaryKey());
		attr.setDefault(false);
	}

	@Override
	public void linkToParent(final DO_DaishoObject parent) {
		logger.debug("Linking to Parent: " + parent); //$NON-NLS-1$
		// A parent that is not a DO_Dataset fails the cast.
		setDaishoDataset((DO_Dataset) parent);
	}

	@Override
	public String getValue() {
		return getPersonalFormat();
	}

	/**
	 * Takes the number as entered and splits it into its parts as well.
	 */
	@Override
	public void setValue(final String value) {
		// The personal format and the split fields come from the same text.
		setPersonalFormat(value);
		parseIntoDetailPhoneFields(value);
	}

	private String getString(final E_DaishoTelephoneAttr attr) {
		return ((DA_String) attrList.get(attr.def.getAttrID())).get();
	}

	private void setString(final E_DaishoTelephoneAttr def, final String value) {
		final DA_String attr = (DA_String) attrList.get(def.def.getAttrID());
		attr.set(value);
		attr.setDefault(false);
	}
}
