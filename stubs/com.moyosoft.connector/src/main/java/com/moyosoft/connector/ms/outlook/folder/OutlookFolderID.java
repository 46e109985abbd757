/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.folder;

public class OutlookFolderID {
  private final String entryId;
  private final String storeId;

  public OutlookFolderID(String entryId, String storeId) {
    this.entryId = entryId;
    this.storeId = storeId;
  }

  public String getEntryId() {
    return entryId;
  }

  public String getStoreId() {
    return storeId;
  }
}
