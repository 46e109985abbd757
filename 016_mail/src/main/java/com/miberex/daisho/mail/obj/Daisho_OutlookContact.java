/*
 * Holds one contact's Outlook-style properties as 47 independent fields, 45 of them String
 * (entryId among them) and two Date, each read and written through its own getter and setter pair.
 * Nothing links the fields: no setter validates, normalises or derives another field, so fullName,
 * for example, is never built from firstName and lastName. The nested enum gives each property a
 * fixed number from 1 to 47, in the same order the fields are declared, so callers can refer to a
 * property by number.
 */
package com.miberex.daisho.mail.obj;

import java.util.Date;

/**
 * A plain mutable holder with only the implicit no-argument constructor, so a fresh instance has
 * every field null until its setter is called.
 */
public class Daisho_OutlookContact {
	/**
	 * The business telephone, address, fax and home-page values are separate strings; the address
	 * is stored as city, country, postal code, state and street, never as one combined line.
	 */
	private String business2TelephoneNumber;
	private String businessAddressCity;
	private String businessAddressCountry;
	private String businessAddressPostalCode;
	private String businessAddressState;
	private String businessAddressStreet;
	private String businessFaxNumber;
	private String businessHomePage;
	private String businessTelephoneNumber;
	private String callbackTelephoneNumber;
	private String carTelephoneNumber;
	private String companyName;
	private String department;
	/**
	 * Three e-mail slots sit side by side with no ordering rule, so email2Address may be filled
	 * while email1Address stays null.
	 */
	private String email1Address;
	private String email2Address;
	private String email3Address;
	/**
	 * Name parts and fullName are stored independently; setting one never updates the others.
	 */
	private String firstName;
	private String fullName;
	private String gender;
	/**
	 * The home fields mirror the business block: a second number, five address parts, a fax number
	 * and a main number.
	 */
	private String home2TelephoneNumber;
	private String homeAddressCity;
	private String homeAddressCountry;
	private String homeAddressPostalCode;
	private String homeAddressState;
	private String homeAddressStreet;
	private String homeFaxNumber;
	private String homeTelephoneNumber;
	private String initials;
	private String language;
	private String lastName;
	private String middleName;
	private String mobileTelephoneNumber;
	/**
	 * The other-address fields repeat the same five-part address layout a third time, followed by
	 * the other fax and telephone numbers.
	 */
	private String otherAddressCity;
	private String otherAddressCountry;
	private String otherAddressPostalCode;
	private String otherAddressState;
	private String otherAddressStreet;
	private String otherFaxNumber;
	private String otherTelephoneNumber;
	private String personalHomePage;
	private String primaryTelephoneNumber;
	private String profession;
	private String suffix;
	private String webPage;
	/**
	 * entryId is kept as an opaque string; the class never parses, compares or checks it.
	 */
	private String entryId;
	/**
	 * Both Date fields hold the caller's object itself, since the setters assign the reference
	 * without copying; changing that Date afterwards changes what the getter returns.
	 */
	private Date lastModificationDate;
	private Date birthday;
	
	/**
	 * Enumerates the contact properties with explicit ids rather than relying on ordinal(), so
	 * inserting a constant does not shift existing numbers as long as their ids are left
	 * unchanged.
	 */
	public static enum E_DaishoOutlookContactAttr {
		/**
		 * Ids follow field declaration order counted from 1: business2TelephoneNumber, the first
		 * field, is 1, and businessAddressStreet, the sixth, is 6.
		 */
		BUSINESS2_TELEPHONE_NUMBER(1), BUSINESS_ADDRESS_CITY(2), BUSINESS_ADDRESS_COUNTRY(3),
		BUSINESS_ADDRESS_POSTAL_CODE(4), BUSINESS_ADDRESS_STATE(5), BUSINESS_ADDRESS_STREET(6), BUSINESS_FAX_NUMBER(7),
		BUSINESS_HOMEPAGE(8), BUSINESS_TELEPHONE_NUMBER(9), CALLBACK_TELEPHONE_NUMBER(10), CAR_TELEPHONE_NUMBER(11),
		COMPANY_NAME(12), DEPARTMENT(13), EMAIL_1_ADDRESS(14), EMAIL_2_ADDRESS(15), EMAIL_3_ADDRESS(16),
		FIRSTNAME(17), FULLNAME(18), GENDER(19), HOME_2_TELEPHONE_NUMBER(20), HOME_ADDRESS_CITY(21),
		HOME_ADDRESS_COUNTRY(22), HOME_ADDRESS_POSTAL_CODE(23), HOME_ADDRESS_STATE(24), HOME_ADDRESS_STREET(25),
		HOME_FAX_NUMBER(26), HOME_TELEPHONE_NUMBER(27), INITIALS(28), LANGUAGE(29), LASTNAME(30), MIDDLENAME(31),
		MOBILE_TELEPHONE_NUMBER(32), OTHER_ADDRESS_CITY(33), OTHER_ADDRESS_COUNTRY(34), OTHER_ADDRESS_POSTAL_CODE(35),
		OTHER_ADDRESS_STATE(36), OTHER_ADDRESS_STREET(37), OTHER_FAX_NUMBER(38), OTHER_TELEPHONE_NUMBER(39),
		PERSONAL_HOME_PAGE(40), PRIMARY_TELEPHONE_NUMBER(41), PROFESSION(42), SUFFIX(43), WEBPAGE(44),
		/**
		 * The last three ids are ENTRY_ID 45, LAST_MODIFICATION_DATE 46 and BIRTHDAY 47, where
		 * ordinal() would give 44, 45 and 46.
		 */
		ENTRY_ID(45), LAST_MODIFICATION_DATE(46), BIRTHDAY(47);

		/**
		 * Public and final, so the number is read directly and cannot change after the constant is
		 * built; no lookup from an id back to a constant is provided here.
		 */
		public final int id;

		private E_DaishoOutlookContactAttr(int id) {
			this.id = id;
		}
	}

	/**
	 * Every setter in this class stores its argument as given: null clears the value, and empty or
	 * blank strings are kept rather than rejected or trimmed.
	 */
	public void setBusiness2TelephoneNumber(String newValue) {
		this.business2TelephoneNumber = newValue;
	}

	/**
	 * Every getter returns the stored reference unchanged, including null when the matching setter
	 * was never called.
	 */
	public String getBusiness2TelephoneNumber() {
		return this.business2TelephoneNumber;
	}

	public void setBusinessAddressCity(String newValue) {
		this.businessAddressCity = newValue;
	}

	public String getBusinessAddressCity() {
		return this.businessAddressCity;
	}

	public void setBusinessAddressCountry(String newValue) {
		this.businessAddressCountry = newValue;
	}

	public String getBusinessAddressCountry() {
		return this.businessAddressCountry;
	}

	public void setBusinessAddressPostalCode(String newValue) {
		this.businessAddressPostalCode = newValue;
	}

	public String getBusinessAddressPostalCode() {
		return this.businessAddressPostalCode;
	}

	public void setBusinessAddressState(String newValue) {
		this.businessAddressState = newValue;
	}

	public String getBusinessAddressState() {
		return this.businessAddressState;
	}

	public void setBusinessAddressStreet(String newValue) {
		this.businessAddressStreet = newValue;
	}

	public String getBusinessAddressStreet() {
		return this.businessAddressStreet;
	}

	public void setBusinessFaxNumber(String newValue) {
		this.businessFaxNumber = newValue;
	}

	public String getBusinessFaxNumber() {
		return this.businessFaxNumber;
	}

	public void setBusinessHomePage(String newValue) {
		this.businessHomePage = newValue;
	}

	public String getBusinessHomePage() {
		return this.businessHomePage;
	}

	public void setBusinessTelephoneNumber(String newValue) {
		this.businessTelephoneNumber = newValue;
	}

	public String getBusinessTelephoneNumber() {
		return this.businessTelephoneNumber;
	}

	public void setCallbackTelephoneNumber(String newValue) {
		this.callbackTelephoneNumber = newValue;
	}

	public String getCallbackTelephoneNumber() {
		return this.callbackTelephoneNumber;
	}

	public void setCarTelephoneNumber(String newValue) {
		this.carTelephoneNumber = newValue;
	}

	public String getCarTelephoneNumber() {
		return this.carTelephoneNumber;
	}

	public void setCompanyName(String newValue) {
		this.companyName = newValue;
	}

	public String getCompanyName() {
		return this.companyName;
	}

	public void setDepartment(String newValue) {
		this.department = newValue;
	}

	public String getDepartment() {
		return this.department;
	}

	/**
	 * Setting one e-mail slot leaves the other two untouched; the same address may appear in
	 * several slots.
	 */
	public void setEmail1Address(String newValue) {
		this.email1Address = newValue;
	}

	public String getEmail1Address() {
		return this.email1Address;
	}

	public void setEmail2Address(String newValue) {
		this.email2Address = newValue;
	}

	public String getEmail2Address() {
		return this.email2Address;
	}

	public void setEmail3Address(String newValue) {
		this.email3Address = newValue;
	}

	public String getEmail3Address() {
		return this.email3Address;
	}

	public void setFirstName(String newValue) {
		this.firstName = newValue;
	}

	public String getFirstName() {
		return this.firstName;
	}

	/**
	 * fullName is not recomputed here; a caller that changes firstName or lastName has to set it
	 * separately if it should match.
	 */
	public void setFullName(String newValue) {
		this.fullName = newValue;
	}

	public String getFullName() {
		return this.fullName;
	}

	/**
	 * Gender and language are free-form strings; no set of allowed values is checked here.
	 */
	public void setGender(String newValue) {
		this.gender = newValue;
	}

	public String getGender() {
		return this.gender;
	}
	
	public void setHome2TelephoneNumber(String newValue) {
		this.home2TelephoneNumber = newValue;
	}

	public String getHome2TelephoneNumber() {
		return this.home2TelephoneNumber;
	}

	public void setHomeAddressCity(String newValue) {
		this.homeAddressCity = newValue;
	}

	public String getHomeAddressCity() {
		return this.homeAddressCity;
	}
	
	public void setHomeAddressCountry(String newValue) {
		this.homeAddressCountry = newValue;
	}

	public String getHomeAddressCountry() {
		return this.homeAddressCountry;
	}

	public void setHomeAddressPostalCode(String newValue) {
		this.homeAddressPostalCode = newValue;
	}

	public String getHomeAddressPostalCode() {
		return this.homeAddressPostalCode;
	}

	public void setHomeAddressState(String newValue) {
		this.homeAddressState = newValue;
	}

	public String getHomeAddressState() {
		return this.homeAddressState;
	}
	
	public void setHomeAddressStreet(String newValue) {
		this.homeAddressStreet = newValue;
	}

	public String getHomeAddressStreet() {
		return this.homeAddressStreet;
	}

	public void setHomeFaxNumber(String newValue) {
		this.homeFaxNumber = newValue;
	}

	public String getHomeFaxNumber() {
		return this.homeFaxNumber;
	}

	public void setHomeTelephoneNumber(String newValue) {
		this.homeTelephoneNumber = newValue;
	}

	public String getHomeTelephoneNumber() {
		return this.homeTelephoneNumber;
	}

	public void setInitials(String newValue) {
		this.initials = newValue;
	}

	public String getInitials() {
		return this.initials;
	}
	
	public void setLanguage(String newValue) {
		this.language = newValue;
	}

	public String getLanguage() {
		return this.language;
	}

	public void setLastName(String newValue) {
		this.lastName = newValue;
	}

	public String getLastName() {
		return this.lastName;
	}

	public void setMiddleName(String newValue) {
		this.middleName = newValue;
	}

	public String getMiddleName() {
		return this.middleName;
	}
	
	public void setMobileTelephoneNumber(String newValue) {
		this.mobileTelephoneNumber = newValue;
	}

	public String getMobileTelephoneNumber() {
		return this.mobileTelephoneNumber;
	}

	public void setOtherAddressCity(String newValue) {
		this.otherAddressCity = newValue;
	}

	public String getOtherAddressCity() {
		return this.otherAddressCity;
	}

	public void setOtherAddressCountry(String newValue) {
		this.otherAddressCountry= newValue;
	}

	public String getOtherAddressCountry() {
		return this.otherAddressCountry;
	}

	public void setOtherAddressPostalCode(String newValue) {
		this.otherAddressPostalCode= newValue;
	}

	public String getOtherAddressPostalCode() {
		return this.otherAddressPostalCode;
	}

	public void setOtherAddressState(String newValue) {
		this.otherAddressState = newValue;
	}

	public String getOtherAddressState() {
		return this.otherAddressState;
	}

	public void setOtherAddressStreet(String newValue) {
		this.otherAddressStreet = newValue;
	}

	public String getOtherAddressStreet() {
		return this.otherAddressStreet;
	}
	
	public void setOtherFaxNumber(String newValue) {
		this.otherFaxNumber = newValue;
	}

	public String getOtherFaxNumber() {
		return this.otherFaxNumber;
	}
	
	public void setOtherTelephoneNumber(String newValue) {
		this.otherTelephoneNumber = newValue;
	}

	public String getOtherTelephoneNumber() {
		return this.otherTelephoneNumber;
	}
	
	public void setPersonalHomePage(String newValue) {
		this.personalHomePage = newValue;
	}

	public String getPersonalHomePage() {
		return this.personalHomePage;
	}
	
	public void setPrimaryTelephoneNumber(String newValue) {
		this.primaryTelephoneNumber = newValue;
	}

	public String getPrimaryTelephoneNumber() {
		return this.primaryTelephoneNumber;
	}
	
	public void setProfession(String newValue) {
		this.profession = newValue;
	}

	public String getProfession() {
		return this.profession;
	}
	
	public void setSuffix(String newValue) {
		this.suffix = newValue;
	}

	public String getSuffix() {
		return this.suffix;
	}
	
	public void setWebPage(String newValue) {
		this.webPage = newValue;
	}

	public String getWebPage() {
		return this.webPage;
	}
	
	/**
	 * The entry id can be replaced at any time, including with null; no uniqueness is enforced
	 * across contacts.
	 */
	public void setEntryId(String newValue) {
		this.entryId = newValue;
	}

	public String getEntryId() {
		return this.entryId;
	}
	
	/**
	 * The class never sets this date itself, so it reflects only what the caller passed in.
	 */
	public void setLastModificationDate(Date newValue) {
		this.lastModificationDate = newValue;
	}

	public Date getLastModificationDate() {
		return this.lastModificationDate;
	}


	/**
	 * Unlike the other pairs, the getter comes before the setter here; the behaviour is the same
	 * plain field access.
	 */
	public Date getBirthday() {
		return this.birthday;
	}

	/**
	 * A null birthday is accepted and makes getBirthday return null again.
	 */
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	
}
