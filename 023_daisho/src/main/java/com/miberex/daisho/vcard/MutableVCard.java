/*
 * Edits a parsed vCard through the property list returned by its getProperties, then serialises
 * that list again through VCardConverter. Each replace method first finds the property to change.
 * It then builds the new value, often through an adapter that splits or joins structured fields,
 * and passes the old and new values to replaceProperty. That method swaps the new value into the
 * same position, appends it when nothing was found, or removes the old one when the new value is
 * null. Multi-valued properties such as email, phone, URL, address and organisation are located
 * with findBestMatchingProperty, which compares only candidates of the same id, group and
 * parameters and picks the closest value by edit distance.
 */
package com.miberex.daisho.vcard;

import com.miberex.daisho.vcard.adapter.AddressAdapter;
import com.miberex.daisho.vcard.adapter.NameAdapter;
import com.miberex.daisho.vcard.adapter.NoteAdapter;
import com.miberex.daisho.vcard.adapter.OrgAdapter;
import com.miberex.daisho.vcard.adapter.RoleAdapter;
import com.miberex.daisho.vcard.adapter.TitleAdapter;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.vcard.Group;
import net.fortuna.ical4j.vcard.Property;
import net.fortuna.ical4j.vcard.VCard;
import net.fortuna.ical4j.vcard.property.Address;
import net.fortuna.ical4j.vcard.property.BDay;
import net.fortuna.ical4j.vcard.property.Email;
import net.fortuna.ical4j.vcard.property.Fn;
import net.fortuna.ical4j.vcard.property.N;
import net.fortuna.ical4j.vcard.property.Note;
import net.fortuna.ical4j.vcard.property.Org;
import net.fortuna.ical4j.vcard.property.Role;
import net.fortuna.ical4j.vcard.property.Telephone;
import net.fortuna.ical4j.vcard.property.Title;
import net.fortuna.ical4j.vcard.property.Url;

public class MutableVCard
{

	/**
	 * Every edit changes this list, and toString builds a fresh VCard from it.
	 */
	final List<Property> properties;

	public MutableVCard(VCard vcard) throws IOException, ParserException{
		properties = vcard.getProperties();		
	}

	/**
	 * Returns the list itself, so changes made by callers show in later lookups and in toString.
	 */
	public List<Property> getProperties(){
		return properties;
	}

	public String toString(){
		try{
			VCard vcard = new VCard(properties);
			return VCardConverter.toString(vcard);
		} catch (Exception e){
			// Any failure while building or converting is rethrown unchecked, so toString never
			// returns partial text.
			throw new RuntimeException(e);
		}
	}

	// ****************************
	// ***** Name Functionality
	// ****************************
	/**
	 * Replaces the title before name
	 */
	public void replaceTitleBeforeName(String titleBefore){
		N name = (N) getProperty(Property.Id.N);
		NameAdapter adapter = new NameAdapter(name);
		String tb = titleBefore;
		String fn = adapter.getFirstName();
		String mn = adapter.getMiddleName();
		String ln = adapter.getLastName();
		String ta = adapter.getTitleAfterName();
		// All five name parts are rebuilt together, so the unchanged ones are read from the
		// current N first. N and FN are then both replaced, which keeps the formatted name in step
		// with the structured one.
		adapter = new NameAdapter(tb, fn, mn, ln, ta);
		replaceProperty(name, adapter.getN());
		// FN is looked up separately. If the card has none, replaceProperty appends the new FN
		// instead of swapping it in.
		Fn formattedName = (Fn) getProperty(Property.Id.FN);
		replaceProperty(formattedName, adapter.getFn());
	}

	/**
	 * Replaces the first name
	 */
	public void replaceFirstName(String firstName){
		N name = (N) getProperty(Property.Id.N);
		NameAdapter adapter = new NameAdapter(name);
		String tb = adapter.getTitleBeforeName();
		// Only the first name comes from the argument. The other four parts are copied from the
		// current N, and FN is rebuilt as in replaceTitleBeforeName.
		String fn = firstName;
		String mn = adapter.getMiddleName();
		String ln = adapter.getLastName();
		String ta = adapter.getTitleAfterName();
		adapter = new NameAdapter(tb, fn, mn, ln, ta);
		replaceProperty(name, adapter.getN());
		Fn formattedName = (Fn) getProperty(Property.Id.FN);
		replaceProperty(formattedName, adapter.getFn());
	}

	/**
	 * Replaces the middle name
	 */
	public void replaceMiddleName(String middleName){
		N name = (N) getProperty(Property.Id.N);
		NameAdapter adapter = new NameAdapter(name);
		String tb = adapter.getTitleBeforeName();
		String fn = adapter.getFirstName();
		// Only the middle name changes. The rest of N and the rebuilt FN follow the same steps as
		// the other name methods.
		String mn = middleName;
		String ln = adapter.getLastName();
		String ta = adapter.getTitleAfterName();
		adapter = new NameAdapter(tb, fn, mn, ln, ta);
		replaceProperty(name, adapter.getN());
		Fn formattedName = (Fn) getProperty(Property.Id.FN);
		replaceProperty(formattedName, adapter.getFn());
	}

	/**
	 * Replaces the last name
	 */
	public void replaceLastName(String lastName){
		N name = (N) getProperty(Property.Id.N);
		NameAdapter adapter = new NameAdapter(name);
		String tb = adapter.getTitleBeforeName();
		String fn = adapter.getFirstName();
		String mn = adapter.getMiddleName();
		// Only the last name comes from the argument. Both N and FN are replaced.
		String ln = lastName;
		String ta = adapter.getTitleAfterName();
		adapter = new NameAdapter(tb, fn, mn, ln, ta);
		replaceProperty(name, adapter.getN());
		Fn formattedName = (Fn) getProperty(Property.Id.FN);
		replaceProperty(formattedName, adapter.getFn());
	}

	/**
	 * Replaces the title after name
	 */
	public void replaceTitleAfterName(String titleAfter){
		N name = (N) getProperty(Property.Id.N);
		NameAdapter adapter = new NameAdapter(name);
		String tb = adapter.getTitleBeforeName();
		String fn = adapter.getFirstName();
		String mn = adapter.getMiddleName();
		String ln = adapter.getLastName();
		// Only the title after the name changes. The other parts are copied from the current N.
		String ta = titleAfter;
		adapter = new NameAdapter(tb, fn, mn, ln, ta);
		replaceProperty(name, adapter.getN());
		Fn formattedName = (Fn) getProperty(Property.Id.FN);
		replaceProperty(formattedName, adapter.getFn());
	}

	// *****************************
	// ****** Birthday Methods
	// ****************************
	public void replaceBirthday(BDay bday){
		// Only the first BDAY is considered. If there is none, bday is appended, and a null bday
		// removes the existing one.
		BDay oldBday = (BDay) getProperty(Property.Id.BDAY);
		replaceProperty(oldBday, bday);
	}

	// *******************************
	// ******* Note Methods ***********
	// ********************************
	/**
	 * Replace or create a note
	 */
	public void replaceNote(String note){
		Note oldNote = (Note) getProperty(Property.Id.NOTE);
		Note newNote = null;
		// A null note gives a null replacement, which deletes the first NOTE. With no NOTE and a
		// null argument, nothing changes.
		if(note != null){
			// We have something to update the note with
			NoteAdapter adapter = new NoteAdapter(note);
			newNote = adapter.getNote();
		}

		// replaceProperty handles adding/replacing/removing appropriately.
		replaceProperty(oldNote, newNote);
	}

	// *****************************
	// ********* Organisation
	// *****************************

	/**
	 * Replace or create a company
	 */
	public void replaceCompany(Org original, Org updated){
		// Candidates are scored on their company part only, so an ORG whose department differs
		// from original's can still match. If original is null, no search runs and oldOrg is null.
		final Org oldOrg = (Org) findBestMatchingProperty(original, new PropertyMatcher.PropertySubString(){

			@Override
			public String getSubString(Property property){
				OrgAdapter adapter = new OrgAdapter((Org) property);
				return adapter.getCompany();
			}
		});

		Org newOrg = null;

		if(updated == null && oldOrg == null){
			// Originally there was no company and the new value is no company
			// so do nothing
			return;
		}else if(updated == null){
			// the original company needs to be erased
			OrgAdapter adapter = new OrgAdapter(oldOrg);
			adapter.setCompany(null);
			// Only the company is cleared. The old department and group are kept.
			newOrg = adapter.getOrg(oldOrg.getGroup());
		}else if(oldOrg == null){
			// Two cases
			// A) the org element doesn't exist at all.
			// B) There is a org, but it has no company.
			// We want to add a new Org that is just the Company
			OrgAdapter adapter = new OrgAdapter(updated);
			adapter.setDepartment(null);
			newOrg = adapter.getOrg(updated.getGroup());
		}else{
			// Update the field on the current entity.
			OrgAdapter adapter = new OrgAdapter(oldOrg);
			OrgAdapter updatedAdapter = new OrgAdapter(updated);
			// Only the company is taken from updated. The department stays as it was in the
			// matched ORG.
			adapter.setCompany(updatedAdapter.getCompany());
			newOrg = adapter.getOrg(oldOrg.getGroup());
		}

		// Have already done the correct Add/Remove preparation
		replaceProperty(oldOrg, newOrg);
	}

	/**
	 * Replace or create a department
	 */
	public void replaceDepartment(Org original, Org updated){

		// Mirrors replaceCompany, but scores candidates on their department part and changes only
		// the department.
		final Org oldOrg = (Org) findBestMatchingProperty(original, new PropertyMatcher.PropertySubString(){

			@Override
			public String getSubString(Property property){
				OrgAdapter adapter = new OrgAdapter((Org) property);
				return adapter.getDepartment();
			}
		});

		Org newOrg = null;

		if(updated == null && oldOrg == null){
			// Originally there was no department and the new value is no
			// department
			// so do nothing
			return;
		}else if(updated == null){
			// the original department needs to be erased
			OrgAdapter adapter = new OrgAdapter(oldOrg);
			adapter.setDepartment(null);
			newOrg = adapter.getOrg(oldOrg.getGroup());
		}else if(oldOrg == null){
			// We want to add a new Org.
			OrgAdapter adapter = new OrgAdapter(updated);
			adapter.setCompany(null);
			newOrg = adapter.getOrg(updated.getGroup());
		}else{
			// Update the field on the current entity.
			OrgAdapter adapter = new OrgAdapter(oldOrg);
			OrgAdapter updatedAdapter = new OrgAdapter(updated);
			adapter.setDepartment(updatedAdapter.getDepartment());
			newOrg = adapter.getOrg(oldOrg.getGroup());
		}
		// We have already done correct remove/replace etc.
		replaceProperty(oldOrg, newOrg);
	}

	// **************************
	// ******* Telephone
	// **************************
	public void replaceTelephone(Telephone original, Telephone updated){
		// A null provider makes scoring use whole property values. If no candidate scores below
		// the limit, updated is appended. A null updated removes the match.
		Telephone oldTel = (Telephone) findBestMatchingProperty(original, null);
		replaceProperty(oldTel, updated);
	}

	// ****************************
	// ****** Role
	// ****************************
	public void replaceRole(String role){
		// Follows the same null rules as replaceNote: a null role removes the first ROLE, and a
		// non-null role replaces it or is appended.
		Role oldRole = (Role) getProperty(Property.Id.ROLE);
		Role newRole = null;
		if(role != null){
			RoleAdapter adapter = new RoleAdapter(role);
			newRole = adapter.getRole();
		}

		replaceProperty(oldRole, newRole);
	}

	// ******************************
	// ****** Title
	// *****************************
	public void replaceTitle(String title){
		// A null title removes the first TITLE. Otherwise the first TITLE is replaced, or the new
		// one is appended if none exists.
		Title oldTitle = (Title) getProperty(Property.Id.TITLE);
		Title newTitle = null;
		if(title != null){
			TitleAdapter adapter = new TitleAdapter(title);
			newTitle = adapter.getTitle();
		}

		replaceProperty(oldTitle, newTitle);
	}

	// **********************
	// ****** Email
	// **********************
	/**
	 * Replaces an email form one address to another
	 */
	public void replaceEmail(Email original, Email updated){
		Email oldEmail = (Email) findBestMatchingProperty(original, null);
		replaceProperty(oldEmail, updated);

		// Copy across parameters
		// This prevents the removal of type information
		if(updated != null && oldEmail != null){
			// This runs after the swap. updated ends up with its own parameters plus all of the
			// old ones, and duplicates are not filtered out.
			updated.getParameters().addAll(oldEmail.getParameters());
		}
	}

	// ***********************
	// ******** Url
	// ***********************
	public void replaceUrl(Url original, Url updated){
		Url oldUrl = (Url) findBestMatchingProperty(original, null);
		if(updated != null){
			// The new URL is stored with no parameters at all, so any type the old one had is
			// lost.
			updated.getParameters().clear();
		}

		replaceProperty(oldUrl, updated);
	}

	// **************************
	// ****** Address
	// **************************
	public void replaceStreet(Address original, String street){
		// Null becomes empty so that replaceAddressFields writes it and clears the street. Passing
		// null there would mean keeping the current street.
		street = street == null ? "" : street;
		replaceAddressFields(original, street, null, null, null, null);
	}

	public void replaceCity(Address original, String city){

		// Null becomes empty so the city is cleared rather than kept.
		city = city == null ? "" : city;
		replaceAddressFields(original, null, city, null, null, null);
	}

	public void replaceZip(Address original, String zip){

		// Null becomes empty so the zip code is cleared rather than kept.
		zip = zip == null ? "" : zip;
		replaceAddressFields(original, null, null, zip, null, null);
	}

	public void replaceRegion(Address original, String region){

		// Null becomes empty so the region is cleared rather than kept.
		region = region == null ? "" : region;
		replaceAddressFields(original, null, null, null, region, null);
	}

	public void replaceCountry(Address original, String country){

		// Null becomes empty so the country is cleared rather than kept.
		country = country == null ? "" : country;
		replaceAddressFields(original, null, null, null, null, country);
	}

	private void replaceAddressFields(Address original, String street, String city, String zipCode, String region,
			String country){

		// The group is read from the caller's original before that variable is reassigned to the
		// matched property, so the new ADR takes the caller's group. It is null when original is
		// null.
		Group group = null;
		if(original != null)
			group = original.getGroup();

		original = (Address) findBestMatchingProperty(original, null);

		// With no match, an empty adapter supplies the unchanged fields, and the new ADR is
		// appended.
		AddressAdapter adapter = original != null ? new AddressAdapter(original) : new AddressAdapter();

		// A null field means keep the current value. For example, replaceCity passes only the
		// city, so street, zip code, region and country are copied from the matched ADR.
		street = street == null ? adapter.getStreet() : street;
		city = city == null ? adapter.getCity() : city;
		zipCode = zipCode == null ? adapter.getZipCode() : zipCode;
		region = region == null ? adapter.getRegion() : region;
		country = country == null ? adapter.getCountry() : country;

		AddressAdapter newAdapter = new AddressAdapter(street, city, zipCode, region, country);
		Address newAddress = newAdapter.getAddress(group);

		replaceProperty(original, newAddress);
	}

	// ***************************
	// ******* Utility Methods
	// ***************************
	public Property getProperty(Property.Id id){
		// Returns the first property with this id in list order, or null.
		if(id == null)
			return null;

		for(Property prop : properties){
			if(prop.getId() == id){
				return prop;
			}
		}

		return null;
	}

	public List<Property> getProperties(Property.Id id){
		List<Property> matches = new LinkedList<Property>();

		// Never returns null: a null id, or no property with that id, gives an empty list.
		if(id == null)
			return matches;

		for(Property prop : properties){
			if(prop.getId() == id){
				matches.add(prop);
			}
		}

		return matches;
	}

	public void replaceProperty(Property oldProp, Property newProp){
		// With nothing to replace, the new property is appended. A null new property is then
		// ignored.
		if(oldProp == null){
			addProperty(newProp);
			return;
		}
		for(int i = 0; i < properties.size(); i++){
			Property prop = properties.get(i);
			// Matching is by identity, not equals, so oldProp must be an object taken from this
			// list. If it is not found, the list is unchanged and newProp is dropped.
			if(prop == oldProp){
				properties.remove(i);
				if(newProp != null){
					// Inserting at the removed index keeps the card's lines in their original
					// order.
					properties.add(i, newProp);
				}
				return;
			}
		}
	}

	public void addProperty(Property newProp){
		if(newProp != null)
			properties.add(newProp);
	}

	public Property findBestMatchingProperty(Property target, PropertyMatcher.PropertySubString subStringProvider){

		Property match = null;

		// A null target means there is nothing to match against, so callers treat the property as
		// new.
		if(target == null)
			return match;

		// Only candidates scoring below 10 edits can match. For example, a stored value 12 edits
		// away from target is ignored and null is returned. Because the comparison is strict, a
		// tie keeps the earlier property.
		int topScore = 10;
		List<Property> props = getProperties(target.getId());
		for(Property prop : props){
			// Make sure they are of the same type, group and parameters
			if(hasSameTypeGroupAndParams(target, prop)){
				int score = PropertyMatcher.scorePropertySimilarity(target, prop, subStringProvider);
				if(score < topScore){
					match = prop;
					topScore = score;
				}
			}
		}

		return match;
	}

	private boolean hasSameTypeGroupAndParams(Property prop1, Property prop2){
		// Two null groups count as the same group, while a null group and a named group never do.
		if(!(prop1.getId() == prop2.getId()) || !PropertyMatcher.hasSameGroup(prop1, prop2)
				|| !PropertyMatcher.hasSameParameters(prop1, prop2))
			return false;

		return true;
	}

}
