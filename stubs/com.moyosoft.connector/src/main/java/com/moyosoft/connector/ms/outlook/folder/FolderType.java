/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.folder;

import com.moyosoft.connector.ms.outlook.item.ItemType;

public enum FolderType {
  INBOX("Inbox", ItemType.MAIL), OUTBOX("Outbox", ItemType.MAIL), SENT_MAIL("Sent Items", ItemType.MAIL),
  DRAFTS("Drafts", ItemType.MAIL), DELETED_ITEMS("Deleted Items", ItemType.MAIL),
  CONTACTS("Contacts", ItemType.CONTACT), CALENDAR("Calendar", ItemType.APPOINTMENT);

  private final String folderName;
  private final ItemType itemType;

  private FolderType(String folderName, ItemType itemType) {
    this.folderName = folderName;
    this.itemType = itemType;
  }

  public String getFolderName() {
    return folderName;
  }

  public ItemType getItemType() {
    return itemType;
  }
}
