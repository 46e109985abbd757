/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.mail;

public enum BodyFormat {
  UNSPECIFIED, PLAIN, HTML, RICH_TEXT;

  public boolean isUnspecified() {
    return this == UNSPECIFIED;
  }

  public boolean isPlain() {
    return this == PLAIN;
  }

  public boolean isHTML() {
    return this == HTML;
  }

  public boolean isRichText() {
    return this == RICH_TEXT;
  }
}
