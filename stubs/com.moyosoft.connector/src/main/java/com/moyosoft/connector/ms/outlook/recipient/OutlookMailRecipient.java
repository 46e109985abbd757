/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.recipient;

public class OutlookMailRecipient extends OutlookRecipient {
  private final String name;
  private final String address;
  private final MailRecipientType type;

  public OutlookMailRecipient(String name, String address, MailRecipientType type) {
    this.name = name == null ? "" : name;
    this.address = address == null ? "" : address;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public String getAddress() {
    return address;
  }

  public String getSmtpAddress() {
    return address;
  }

  public MailRecipientType getType() {
    return type;
  }
}
