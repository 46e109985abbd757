/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.item;

public enum SensitivityType {
  NORMAL, PERSONAL, PRIVATE, CONFIDENTIAL;

  public boolean isNormal() {
    return this == NORMAL;
  }

  public boolean isPersonal() {
    return this == PERSONAL;
  }

  public boolean isPrivate() {
    return this == PRIVATE;
  }

  public boolean isConfidential() {
    return this == CONFIDENTIAL;
  }
}
