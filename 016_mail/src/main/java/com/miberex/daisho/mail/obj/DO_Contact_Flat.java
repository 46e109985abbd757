/*
 * Holds one contact as a flat set of fields, each with a plain getter and setter that store and
 * return the value unchanged, with no checks and no derived values. The fields cover name data, a
 * business set with its address, a private set with its address, a third "new" set with its own
 * address, a birthday held as a Date, and a separate language field. The nested enum pairs most of
 * these attributes with a fixed int id. The class never reads the enum, so an id and its field are
 * linked only by matching names.
 */
package com.miberex.daisho.mail.obj;

import java.util.Date;

/**
 * No constructor is declared, so a new instance has every field null until its setter runs, and
 * any getter may return null.
 */
public class DO_Contact_Flat {

	/**
	 * Field names do not always match their accessors: the business and private address fields
	 * drop the word Address that their accessors carry, and a few fields spell Dataset with a
	 * capital D. Anything that maps by field name therefore sees different names from the getter
	 * and setter pairs.
	 */
	private String contactBusinessdatasetTelephone2;
	private String contactBusinessdatasetCity;
	private String contactBusinessdatasetCountry;
	private String contactBusinessdatasetZipcode;
	/**
	 * Capital D, unlike the other business fields; it is read and written through
	 * getContactBusinessdatasetAddressState and setContactBusinessdatasetAddressState.
	 */
	private String contactBusinessDatasetState;
	private String contactBusinessdatasetStreet;
	private String contactBusinessdatasetFax;
	private String contactBusinessdatasetWebpage;
	private String contactBusinessdatasetTelephone1;
	private String contactPrivatedatasetTelephone4;
	private String contactPrivatedatasetTelephone3;
	private String contactCompany;
	private String contactBusinessdatasetDepartment;
	private String contactBusinessdatasetEmail;
	private String contactPrivatedatasetEmail1;
	private String contactPrivatedatasetEmail2;
	private String contactFirstname;
	private String contactFullname;
	private String contactGender;
	private String contactPrivatedatasetTelephone2;
	private String contactPrivatedatasetCity;
	private String contactPrivatedatasetCountry;
	private String contactPrivatedatasetZipcode;
	private String contactPrivatedatasetState;
	private String contactPrivatedatasetStreet;
	private String contactPrivatedatasetFax;
	/**
	 * Capital D here too, while its accessors, getContactPrivatedatasetTelephone1 and
	 * setContactPrivatedatasetTelephone1, use a lower-case d.
	 */
	private String contactPrivateDatasetTelephone1;
	private String contactInitials;
	/**
	 * Written by setContactLanguage and paired with CONTACT_LANGUAGE; it is independent of the
	 * language field, which only getlang reads.
	 */
	private String contactLanguage;
	private String contactLastname;
	private String contactMiddlename;
	private String contactPrivatedatasetMobile;
	private String contactNewdatasetAddressCity;
	private String contactNewdatasetAddressCountry;
	private String contactNewdatasetAddressZipcode;
	private String contactNewdatasetAddressState;
	private String contactNewdatasetAddressStreet;
	private String contactNewdatasetFax;
	/**
	 * Its accessors keep the capital D of this field, so they are getContactNewDatasetTelephone
	 * and setContactNewDatasetTelephone, unlike getContactNewdatasetFax and the other New-set
	 * accessors.
	 */
	private String contactNewDatasetTelephone;
	private String contactPrivatedatasetWebpage;
	private String contactBusinessdatasetTelephone3;
	private String contactBusinessdatasetPosition;
	private String contactTitleAftername;
	private String contactNewdatasetWebpage;
	private String contactBusinessdatasetMobile;
	/**
	 * The only attribute that is not a String; its accessors are named with Birthday, and its enum
	 * constant is CONTACT_BIRTHDAY.
	 */
	private Date   birthDay;
	private String language;


	/**
	 * Each constant pairs one attribute with a fixed int id. The 46 ids are all distinct and lie
	 * between 1 and 48, with 45 and 46 not used. Declaration order does not follow the ids, so
	 * ordinal() or the order of values() cannot stand in for id.
	 */
	public static enum E_DO_Contact_Flat_Attr  {
		
		/**
		 * Constants are grouped by the field set they describe, but the ids follow another order.
		 * For example, CONTACT_COMPANY comes first with id 12, and the business address block runs
		 * STREET 6, ZIPCODE 4, CITY 2, STATE 5, COUNTRY 3. Nothing here checks uniqueness, so a
		 * new constant must take an id no other constant uses.
		 */
		CONTACT_COMPANY( 12),
		CONTACT_FULLNAME( 18),
		CONTACT_FIRSTNAME(17),
		CONTACT_MIDDLENAME( 31),
		CONTACT_LASTNAME(30),
		CONTACT_TITLE_AFTER_NAME(43),
		CONTACT_GENDER( 19),
		
		CONTACT_INITIALS(28),
		CONTACT_LANGUAGE( 29),

		// Birthday
		CONTACT_BIRTHDAY( 48),
		
		// Business Set		
		CONTACT_BUSINESSDATASET_DEPARTMENT( 13),
		CONTACT_BUSINESSDATASET_POSITION( 42),
		/**
		 * The business telephone ids are not consecutive: TELEPHONE_1 is 9, TELEPHONE_2 is 1 and
		 * TELEPHONE_3 is 41.
		 */
		CONTACT_BUSINESSDATASET_TELEPHONE_1( 9),
		CONTACT_BUSINESSDATASET_TELEPHONE_2( 1),
		CONTACT_BUSINESSDATASET_TELEPHONE_3( 41),
		
		CONTACT_BUSINESSDATASET_MOBILE( 47),
		CONTACT_BUSINESSDATASET_FAX( 7),
		CONTACT_BUSINESSDATASET_EMAIL( 14),
		CONTACT_BUSINESSDATASET_WEBPAGE( 8),
		
		
		// Business Address 
		CONTACT_BUSINESSDATASET_STREET( 6),
		CONTACT_BUSINESSDATASET_ZIPCODE( 4),
		CONTACT_BUSINESSDATASET_CITY( 2),
		CONTACT_BUSINESSDATASET_STATE( 5),
		CONTACT_BUSINESSDATASET_COUNTRY( 3),
		
		// Private Set
		CONTACT_PRIVATEDATASET_TELEPHONE_1( 27),
		CONTACT_PRIVATEDATASET_TELEPHONE_2( 20),
		CONTACT_PRIVATEDATASET_TELEPHONE_3( 11),
		CONTACT_PRIVATEDATASET_TELEPHONE_4( 10),
		
		CONTACT_PRIVATEDATASET_FAX( 26),
		CONTACT_PRIVATEDATASET_MOBILE( 32),
		CONTACT_PRIVATEDATASET_EMAIL_1( 15),
		CONTACT_PRIVATEDATASET_EMAIL_2( 16),
		CONTACT_PRIVATEDATASET_WEBPAGE( 40),
		
		// Private adress
		CONTACT_PRIVATEDATASET_STREET( 25),
		CONTACT_PRIVATEDATASET_ZIPCODE( 23),
		CONTACT_PRIVATEDATASET_CITY( 21),
		CONTACT_PRIVATEDATASET_STATE( 24),
		CONTACT_PRIVATEDATASET_COUNTRY( 22),
		
		// New Set
		CONTACT_NEWDATASET_TELEPHONE( 39),
		CONTACT_NEWDATASET_FAX( 38),
		CONTACT_NEWDATASET_WEBPAGE ( 44),
		
		// New address
		CONTACT_NEWDATASET_ADDRESS_STREET( 37),
		CONTACT_NEWDATASET_ADDRESS_ZIPCODE( 35),
		CONTACT_NEWDATASET_ADDRESS_CITY( 33),
		CONTACT_NEWDATASET_ADDRESS_STATE( 36),
		CONTACT_NEWDATASET_ADDRESS_COUNTRY( 34);

		
		/**
		 * Public and final, so callers read it directly. No lookup from an id back to its constant
		 * is declared in this enum, so such a lookup has to scan values() and compare id.
		 */
		public final int id;   
		
		/**
		 * Enum constructors are implicitly private, so each id is fixed at its declaration above
		 * and cannot change at runtime.
		 */
		E_DO_Contact_Flat_Attr(int id){
	        this.id = id;
		};
	    
		
	}

	/**
	 * Every String setter in this class stores the value as given, including null or an empty
	 * string, with no trimming or validation. It replaces any earlier value.
	 */
	public void setContactBusinessdatasetTelephone2(String newValue) {
		 contactBusinessdatasetTelephone2 = newValue;
		
	}

	public String getContactBusinessdatasetTelephone2() {
		return contactBusinessdatasetTelephone2;
	}

	/**
	 * The address accessors add the word Address while the fields they use do not. This setter
	 * writes contactBusinessdatasetCity, and the Country, Zipcode, State and Street pairs of the
	 * business and private sets follow the same pattern.
	 */
	public void setContactBusinessdatasetAddressCity(String newValue) {
		 contactBusinessdatasetCity = newValue;
		
	}

	public String getContactBusinessdatasetAddressCity() {
		return contactBusinessdatasetCity;
	}
	

	public void setContactBusinessdatasetAddressCountry(String newValue) {
		 contactBusinessdatasetCountry = newValue;
		
	}

	public String getContactBusinessdatasetAddressCountry () {
		return contactBusinessdatasetCountry ;
	}
	
	public void setContactBusinessdatasetAddressZipcode(String newValue) {
		 contactBusinessdatasetZipcode = newValue;
		
	}

	public String getContactBusinessdatasetAddressZipcode () {
		return contactBusinessdatasetZipcode ;
	}
	
	/**
	 * Writes the capital-D field contactBusinessDatasetState even though the method name uses
	 * lower-case Businessdataset.
	 */
	public void setContactBusinessdatasetAddressState(String newValue) {
		 contactBusinessDatasetState = newValue;
		
	}

	public String getContactBusinessdatasetAddressState( ) {
		return contactBusinessDatasetState ;
	}
	
	
	
	
	public void setContactBusinessdatasetAddressStreet(String newValue) {
		
		 contactBusinessdatasetStreet = newValue;
		
	}

	public String getContactBusinessdatasetAddressStreet() {
		return contactBusinessdatasetStreet;
	}
		
	public void setContactBusinessdatasetFax(String newValue) {
		
		 contactBusinessdatasetFax = newValue;
		
	}

	public String getContactBusinessdatasetFax() {
		return contactBusinessdatasetFax;
	}
	
	public void setContactBusinessdatasetWebpage(String newValue) {
		
		 contactBusinessdatasetWebpage = newValue;
		
	}

	public String getContactBusinessdatasetWebpage() {
		return contactBusinessdatasetWebpage;
	}
	
	public void setContactBusinessdatasetTelephone1(String newValue) {
		 contactBusinessdatasetTelephone1 = newValue;
		
	}

	public String getContactBusinessdatasetTelephone1( ) {
		return contactBusinessdatasetTelephone1 ;
	}
	
	public void setContactPrivatedatasetTelephone4(String newValue) {
		 contactPrivatedatasetTelephone4 = newValue;
		
	}

	public String getContactPrivatedatasetTelephone4( ) {
		return contactPrivatedatasetTelephone4 ;
	}
	
	
	
	public void setContactPrivatedatasetTelephone3(String newValue) {
		 contactPrivatedatasetTelephone3 = newValue;
		
	}

	public String getContactPrivatedatasetTelephone3( ) {
		return contactPrivatedatasetTelephone3 ;
	}
	
	
	
	public void setContactCompany(String newValue) {
		 contactCompany = newValue;
		
	}

	public String getContactCompany( ) {
		return contactCompany ;
	}
	
	
	
	public void setContactBusinessdatasetDepartment(String newValue) {
		
		 contactBusinessdatasetDepartment = newValue;
		
	}

	public String getContactBusinessdatasetDepartment( ) {
	
		return contactBusinessdatasetDepartment ;
	}
	
	public void setContactBusinessdatasetEmail(String newValue) {
		
		 contactBusinessdatasetEmail = newValue;
		
	}

	public String getContactBusinessdatasetEmail( ) {
	
		return contactBusinessdatasetEmail ;
	}
	
	
	
	public void setContactPrivatedatasetEmail1(String newValue) {
		
		 contactPrivatedatasetEmail1 = newValue;
		
	}

	public String getContactPrivatedatasetEmail1( ) {
	
		return contactPrivatedatasetEmail1 ;
	}
	
	public void setContactPrivatedatasetEmail2(String newValue) {
		
		 contactPrivatedatasetEmail2 = newValue;
		
	}

	public String getContactPrivatedatasetEmail2( ) {
	
		return contactPrivatedatasetEmail2 ;
	}
	
	
	public void setContactFirstname(String newValue) {
		
		 contactFirstname = newValue;
		
	}

	public String getContactFirstname( ) {
	
		return contactFirstname ;
	}
	
	
	public void setContactFullname(String newValue) {
		
		 contactFullname = newValue;
		
	}

	public String getContactFullname( ) {
	
		return contactFullname ;
	}
	
	
	public void setContactGender(String newValue) {
		
		 contactGender = newValue;
		
	}

	public String getContactGender( ) {
	
		return contactGender ;
	}
	
	
	
	public void setContactPrivatedatasetTelephone2(String newValue) {
		
		 contactPrivatedatasetTelephone2 = newValue;
		
	}

	public String getContactPrivatedatasetTelephone2( ) {
	
		return contactPrivatedatasetTelephone2 ;
	}
	
	/**
	 * Writes contactPrivatedatasetCity, which has no Address in its name, while the New-set
	 * address fields such as contactNewdatasetAddressCity do include it.
	 */
	public void setContactPrivatedatasetAddressCity(String newValue) {
		
		 contactPrivatedatasetCity = newValue;
		
	}

	public String getContactPrivatedatasetAddressCity( ) {
	
		return contactPrivatedatasetCity ;
	}
	
	public void setContactPrivatedatasetAddressCountry(String newValue) {
		
		 contactPrivatedatasetCountry = newValue;
		
	}

	public String getContactPrivatedatasetAddressCountry( ) {
	
		return contactPrivatedatasetCountry ;
	}
	
	public void setContactPrivatedatasetAddressZipcode(String newValue) {
		
		contactPrivatedatasetZipcode = newValue;
		
	}

	public String getContactPrivatedatasetAddressZipcode( ) {
	
		return contactPrivatedatasetZipcode ;
	}
	
	public void setContactPrivatedatasetAddressState(String newValue) {
		
		contactPrivatedatasetState = newValue;
		
	}

	public String getContactPrivatedatasetAddressState( ) {
	
		return contactPrivatedatasetState ;
	}
	
	
	public void setContactPrivatedatasetAddressStreet(String newValue) {
		
		contactPrivatedatasetStreet = newValue;
		
	}

	public String getContactPrivatedatasetAddressStreet( ) {
	
		return contactPrivatedatasetStreet ;
	}
	
	
	public void setContactPrivatedatasetFax(String newValue) {
		
		contactPrivatedatasetFax = newValue;
		
	}

	public String getContactPrivatedatasetFax( ) {
	
		return contactPrivatedatasetFax ;
	}
	
	
	/**
	 * Writes the capital-D field contactPrivateDatasetTelephone1, so a search for the lower-case
	 * spelling finds only the accessors.
	 */
	public void setContactPrivatedatasetTelephone1(String newValue) {
		
		contactPrivateDatasetTelephone1  = newValue;
		
	}

	public String getContactPrivatedatasetTelephone1( ) {
	
		return contactPrivateDatasetTelephone1 ;
	}
	
	public void setContactInitials(String newValue) {
		
		contactInitials = newValue;
		
	}

	public String getContactInitials( ) {
	
		return contactInitials;
	}
	
	public void setContactLanguage(String newValue) {
		
		contactLanguage = newValue;
		
	}

	public String getContactLanguage( ) {
	
		return contactLanguage;
	}
	
	public void setContactLastname(String newValue) {
		
		contactLastname = newValue;
		
	}

	public String getContactLastname( ) {
	
		return contactLastname;
	}
	
	
	
	public void setContactMiddlename(String newValue) {
		
		contactMiddlename = newValue;
		
	}

	public String getContactMiddlename( ) {
	
		return contactMiddlename;
	}
	
	

	public void setContactPrivatedatasetMobile(String newValue) {
		
		contactPrivatedatasetMobile = newValue;
		
	}

	public String getContactPrivatedatasetMobile( ) {
	
		return contactPrivatedatasetMobile;
	}
	
	
	
	public void setContactNewdatasetAddressCity(String newValue) {
		
		contactNewdatasetAddressCity = newValue;
		
	}

	public String getContactNewdatasetAddressCity( ) {
	
		return contactNewdatasetAddressCity;
	}
	
	
	public void setContactNewdatasetAddressCountry(String newValue) {
		
		contactNewdatasetAddressCountry = newValue;
		
	}
	
	public String getContactNewdatasetAddressCountry( ) {
	
		return contactNewdatasetAddressCountry;
	}
	
	
	public void setContactNewdatasetAddressZipcode(String newValue) {
		
		contactNewdatasetAddressZipcode = newValue;
		
	}
	
	public String getContactNewdatasetAddressZipcode( ) {
	
		return contactNewdatasetAddressZipcode;
	}
	
	
	public void setContactNewdatasetAddressState(String newValue) {
		
		contactNewdatasetAddressState = newValue;
		
	}
	
	public String getContactNewdatasetAddressState( ) {
	
		return contactNewdatasetAddressState;
	}
	
	
	public void setContactNewdatasetAddressStreet(String newValue) {
		
		contactNewdatasetAddressStreet = newValue;
		
	}
	
	public String getContactNewdatasetAddressStreet( ) {
	
		return contactNewdatasetAddressStreet;
	}
	



	public void setContactNewdatasetFax(String newValue) {
		
		contactNewdatasetFax = newValue;
		
	}
	
	public String getContactNewdatasetFax( ) {
	
		return contactNewdatasetFax;
	}
	

	public void setContactNewDatasetTelephone(String newValue) {
		
		contactNewDatasetTelephone = newValue;
		
	}
	
	public String getContactNewDatasetTelephone( ) {
	
		return contactNewDatasetTelephone;
	}
	

	public void setContactPrivatedatasetWebpage(String newValue) {
		
		contactPrivatedatasetWebpage = newValue;
		
	}
	
	public String getContactPrivatedatasetWebpage( ) {
	
		return contactPrivatedatasetWebpage;
	}
	

	public void setContactBusinessdatasetTelephone3(String newValue) {
		
		contactBusinessdatasetTelephone3 = newValue;
		
	}
	
	public String getContactBusinessdatasetTelephone3( ) {
	
		return contactBusinessdatasetTelephone3;
	}
	

	public void setContactBusinessdatasetPosition(String newValue) {
		
		contactBusinessdatasetPosition = newValue;
		
	}
	
	public String getContactBusinessdatasetPosition( ) {
	
		return contactBusinessdatasetPosition;
	}
	

	public void setContactTitleAftername(String newValue) {
		
		contactTitleAftername = newValue;
		
	}
	
	public String getContactTitleAftername( ) {
	
		return contactTitleAftername;
	}
	

	public void setContactNewdatasetWebpage(String newValue) {
		
		contactNewdatasetWebpage = newValue;
		
	}
	
	public String getContactNewdatasetWebpage( ) {
	
		return contactNewdatasetWebpage;
	}
	

	public void setContactBusinessdatasetMobile(String mobileTelephoneNumber) {
		
		contactBusinessdatasetMobile = mobileTelephoneNumber;
		
	}
	
	public String getContactBusinessdatasetMobile( ) {
	
		return contactBusinessdatasetMobile;
	}

	/**
	 * Stores the caller's Date object itself, not a copy. Changing that Date afterwards also
	 * changes what getContactBirthday returns, and null clears the birthday.
	 */
	public void setContactBirthday(Date newValue) {
		
		birthDay   = newValue;
		
	}
	
	/**
	 * Returns the held Date object itself, so a caller that modifies it also changes this
	 * contact's birthday.
	 */
	public Date getContactBirthday( ) {
	
		return birthDay;
	}

	/**
	 * Reads the language field, not contactLanguage, so a value given to setContactLanguage is not
	 * returned here.
	 */
	public String getlang() {
		return   this.language;
	}

	
}
