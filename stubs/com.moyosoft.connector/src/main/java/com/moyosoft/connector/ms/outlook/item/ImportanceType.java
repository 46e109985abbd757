/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.item;

public enum ImportanceType {
  LOW, NORMAL, HIGH;

  public boolean isLow() {
    return this == LOW;
  }

  public boolean isNormal() {
    return this == NORMAL;
  }

  public boolean isHigh() {
    return this == HIGH;
  }
}
