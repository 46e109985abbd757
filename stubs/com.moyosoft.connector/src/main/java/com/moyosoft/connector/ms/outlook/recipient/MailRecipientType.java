/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.recipient;

public enum MailRecipientType {
  ORIGINATOR, TO, CC, BCC;

  public boolean isTo() {
    return this == TO;
  }

  public boolean isCC() {
    return this == CC;
  }

  public boolean isBCC() {
    return this == BCC;
  }
}
