/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.contact;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;

import java.io.File;
import java.util.Date;
import java.util.Properties;

/** A contact item; every field is a property of the same name. */
public class OutlookContact extends OutlookItem {

  /**
   * In this stub a contact is built from a store file and the properties loaded from it, and each
   * accessor below reads or writes one of those properties; the real connector's contact is backed
   * by a live Outlook item over Windows COM.
   */
  public OutlookContact(Outlook outlook, File file, Properties props) {
    super(outlook, file, props);
  }

  public Date getBirthday() { return getDate("Birthday"); }
  public void setBirthday(Date v) { setDate("Birthday", v); }
  public String getBusiness2TelephoneNumber() { return get("Business2TelephoneNumber"); }
  public void setBusiness2TelephoneNumber(String v) { set("Business2TelephoneNumber", v); }
  public String getBusinessAddressCity() { return get("BusinessAddressCity"); }
  public void setBusinessAddressCity(String v) { set("BusinessAddressCity", v); }
  public String getBusinessAddressCountry() { return get("BusinessAddressCountry"); }
  public void setBusinessAddressCountry(String v) { set("BusinessAddressCountry", v); }
  public String getBusinessAddressPostalCode() { return get("BusinessAddressPostalCode"); }
  public void setBusinessAddressPostalCode(String v) { set("BusinessAddressPostalCode", v); }
  public String getBusinessAddressState() { return get("BusinessAddressState"); }
  public void setBusinessAddressState(String v) { set("BusinessAddressState", v); }
  public String getBusinessAddressStreet() { return get("BusinessAddressStreet"); }
  public void setBusinessAddressStreet(String v) { set("BusinessAddressStreet", v); }
  public String getBusinessFaxNumber() { return get("BusinessFaxNumber"); }
  public void setBusinessFaxNumber(String v) { set("BusinessFaxNumber", v); }
  public String getBusinessHomePage() { return get("BusinessHomePage"); }
  public void setBusinessHomePage(String v) { set("BusinessHomePage", v); }
  public String getBusinessTelephoneNumber() { return get("BusinessTelephoneNumber"); }
  public void setBusinessTelephoneNumber(String v) { set("BusinessTelephoneNumber", v); }
  public String getCallbackTelephoneNumber() { return get("CallbackTelephoneNumber"); }
  public void setCallbackTelephoneNumber(String v) { set("CallbackTelephoneNumber", v); }
  public String getCarTelephoneNumber() { return get("CarTelephoneNumber"); }
  public void setCarTelephoneNumber(String v) { set("CarTelephoneNumber", v); }
  public String getCompanyName() { return get("CompanyName"); }
  public void setCompanyName(String v) { set("CompanyName", v); }
  public String getDepartment() { return get("Department"); }
  public void setDepartment(String v) { set("Department", v); }
  public String getEmail1Address() { return get("Email1Address"); }
  public void setEmail1Address(String v) { set("Email1Address", v); }
  public String getEmail2Address() { return get("Email2Address"); }
  public void setEmail2Address(String v) { set("Email2Address", v); }
  public String getEmail3Address() { return get("Email3Address"); }
  public void setEmail3Address(String v) { set("Email3Address", v); }
  public String getFirstName() { return get("FirstName"); }
  public void setFirstName(String v) { set("FirstName", v); }
  public String getFullName() { return get("FullName"); }
  public void setFullName(String v) { set("FullName", v); }
  public String getGender() { return get("Gender"); }
  public void setGender(String v) { set("Gender", v); }
  public String getHome2TelephoneNumber() { return get("Home2TelephoneNumber"); }
  public void setHome2TelephoneNumber(String v) { set("Home2TelephoneNumber", v); }
  public String getHomeAddressCity() { return get("HomeAddressCity"); }
  public void setHomeAddressCity(String v) { set("HomeAddressCity", v); }
  public String getHomeAddressCountry() { return get("HomeAddressCountry"); }
  public void setHomeAddressCountry(String v) { set("HomeAddressCountry", v); }
  public String getHomeAddressPostalCode() { return get("HomeAddressPostalCode"); }
  public void setHomeAddressPostalCode(String v) { set("HomeAddressPostalCode", v); }
  public String getHomeAddressState() { return get("HomeAddressState"); }
  public void setHomeAddressState(String v) { set("HomeAddressState", v); }
  public String getHomeAddressStreet() { return get("HomeAddressStreet"); }
  public void setHomeAddressStreet(String v) { set("HomeAddressStreet", v); }
  public String getHomeFaxNumber() { return get("HomeFaxNumber"); }
  public void setHomeFaxNumber(String v) { set("HomeFaxNumber", v); }
  public String getHomeTelephoneNumber() { return get("HomeTelephoneNumber"); }
  public void setHomeTelephoneNumber(String v) { set("HomeTelephoneNumber", v); }
  public String getInitials() { return get("Initials"); }
  public void setInitials(String v) { set("Initials", v); }
  public String getLanguage() { return get("Language"); }
  public void setLanguage(String v) { set("Language", v); }
  public String getLastName() { return get("LastName"); }
  public void setLastName(String v) { set("LastName", v); }
  public String getMiddleName() { return get("MiddleName"); }
  public void setMiddleName(String v) { set("MiddleName", v); }
  public String getMobileTelephoneNumber() { return get("MobileTelephoneNumber"); }
  public void setMobileTelephoneNumber(String v) { set("MobileTelephoneNumber", v); }
  public String getOtherAddressCity() { return get("OtherAddressCity"); }
  public void setOtherAddressCity(String v) { set("OtherAddressCity", v); }
  public String getOtherAddressCountry() { return get("OtherAddressCountry"); }
  public void setOtherAddressCountry(String v) { set("OtherAddressCountry", v); }
  public String getOtherAddressPostalCode() { return get("OtherAddressPostalCode"); }
  public void setOtherAddressPostalCode(String v) { set("OtherAddressPostalCode", v); }
  public String getOtherAddressState() { return get("OtherAddressState"); }
  public void setOtherAddressState(String v) { set("OtherAddressState", v); }
  public String getOtherAddressStreet() { return get("OtherAddressStreet"); }
  public void setOtherAddressStreet(String v) { set("OtherAddressStreet", v); }
  public String getOtherFaxNumber() { return get("OtherFaxNumber"); }
  public void setOtherFaxNumber(String v) { set("OtherFaxNumber", v); }
  public String getOtherTelephoneNumber() { return get("OtherTelephoneNumber"); }
  public void setOtherTelephoneNumber(String v) { set("OtherTelephoneNumber", v); }
  public String getPersonalHomePage() { return get("PersonalHomePage"); }
  public void setPersonalHomePage(String v) { set("PersonalHomePage", v); }
  public String getPrimaryTelephoneNumber() { return get("PrimaryTelephoneNumber"); }
  public void setPrimaryTelephoneNumber(String v) { set("PrimaryTelephoneNumber", v); }
  public String getProfession() { return get("Profession"); }
  public void setProfession(String v) { set("Profession", v); }
  public String getSuffix() { return get("Suffix"); }
  public void setSuffix(String v) { set("Suffix", v); }
  public String getWebPage() { return get("WebPage"); }
  public void setWebPage(String v) { set("WebPage", v); }
}
