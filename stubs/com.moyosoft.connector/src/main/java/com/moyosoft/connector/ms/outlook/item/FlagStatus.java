/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.item;

public enum FlagStatus {
  NO_FLAG, COMPLETE, MARKED;

  public boolean isNoFlag() {
    return this == NO_FLAG;
  }

  public boolean isComplete() {
    return this == COMPLETE;
  }

  public boolean isMarked() {
    return this == MARKED;
  }
}
