/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.folder;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.item.ItemsCollection;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** A folder: a directory with a ".folder" file naming the kind of item it holds. */
public class OutlookFolder {
  private static final String INFO = ".folder";
  private final Outlook outlook;
  private final File dir;

  public OutlookFolder(Outlook outlook, File dir) {
    this.outlook = outlook;
    this.dir = dir;
  }

  /** Makes the folder (path relative to the store) if it does not exist yet. */
  public static OutlookFolder create(Outlook outlook, String path, ItemType itemType) {
    File dir = new File(outlook.getRoot(), path);
    File info = new File(dir, INFO);
    if (!info.exists()) {
      dir.mkdirs();
      Properties p = new Properties();
      p.setProperty("DefaultItemType", itemType.name());
      try (OutputStream out = new FileOutputStream(info)) {
        p.store(out, "Outlook stand-in folder");
      } catch (IOException e) {
        throw new ComponentObjectModelException(e.getMessage());
      }
    }
    return new OutlookFolder(outlook, dir);
  }

  public String getName() {
    return dir.getName();
  }

  public OutlookFolderID getFolderId() {
    return new OutlookFolderID(outlook.entryIdOf(dir), Outlook.STORE_ID);
  }

  public ItemType getDefaultItemType() {
    Properties p = new Properties();
    try (InputStream in = new FileInputStream(new File(dir, INFO))) {
      p.load(in);
    } catch (IOException e) {
      return ItemType.MAIL;
    }
    return ItemType.valueOf(p.getProperty("DefaultItemType", ItemType.MAIL.name()));
  }

  public FoldersCollection getFolders() {
    return new FoldersCollection(outlook, dir);
  }

  public int getFoldersCount() {
    return getFolders().size();
  }

  public ItemsCollection getItems() {
    return new ItemsCollection(outlook, dir);
  }

  /** A new item of the given kind in this folder; it is written on save(). */
  public OutlookItem createItem(ItemType type) {
    return OutlookItem.create(outlook, dir, type);
  }
}
