/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.item;

public enum ItemType {
  CONTACT, APPOINTMENT, MAIL;

  public boolean isContact() {
    return this == CONTACT;
  }

  public boolean isAppointment() {
    return this == APPOINTMENT;
  }

  public boolean isMail() {
    return this == MAIL;
  }
}
