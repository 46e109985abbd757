/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.item;

public enum FlagIcon {
  NO_FLAG_ICON, PURPLE, ORANGE, GREEN, YELLOW, BLUE, RED;

  public boolean isPurpleFlagIcon() {
    return this == PURPLE;
  }

  public boolean isOrangeFlagIcon() {
    return this == ORANGE;
  }

  public boolean isGreenFlagIcon() {
    return this == GREEN;
  }

  public boolean isYellowFlagIcon() {
    return this == YELLOW;
  }

  public boolean isBlueFlagIcon() {
    return this == BLUE;
  }

  public boolean isRedFlagIcon() {
    return this == RED;
  }
}
