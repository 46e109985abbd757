/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.item;

public class OutlookItemID {
  private final String entryId;

  public OutlookItemID(String entryId) {
    this.entryId = entryId;
  }

  public String getEntryId() {
    return entryId;
  }
}
