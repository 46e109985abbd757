/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolderID;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;
import com.moyosoft.connector.ms.outlook.item.OutlookItemID;

import java.io.File;

/**
 * The "Outlook application": a store folder (system property outlook.standin.dir, default
 * ~/.outlook-standin) holding one sub-folder per Outlook folder and one properties file per item.
 * Entry ids are paths relative to the store folder.
 */
public class Outlook {
  public static final String STORE_ID = "Personal Folders";
  private static String libraryPath;
  private final File root;

  public Outlook() {
    root = new File(System.getProperty("outlook.standin.dir",
        System.getProperty("user.home") + File.separator + ".outlook-standin"), STORE_ID);
    for (FolderType type : FolderType.values()) {
      OutlookFolder.create(this, type.getFolderName(), type.getItemType());
    }
  }

  public static void setLibraryPath(String path) {
    libraryPath = path;
  }

  public File getRoot() {
    return root;
  }

  public String getOutlookVersion() {
    // Fixed here; the real connector reports the running Outlook's version.
    return "11.0 stand-in";
  }

  /**
   * Empty here; the real connector releases its COM link to Outlook.
   */
  public void dispose() {
  }

  /** The top folders of the store. */
  public FoldersCollection getFolders() {
    return new FoldersCollection(this, root);
  }

  public OutlookFolder getDefaultFolder(FolderType type) {
    return getFolder(new OutlookFolderID(type.getFolderName(), STORE_ID));
  }

  public OutlookFolder getFolder(OutlookFolderID id) {
    File dir = new File(root, id.getEntryId());
    if (!dir.isDirectory())
      throw new ComponentObjectModelException("No such folder: " + id.getEntryId());
    return new OutlookFolder(this, dir);
  }

  public OutlookItem getItem(OutlookItemID id) {
    File file = new File(root, id.getEntryId() + OutlookItem.SUFFIX);
    if (!file.isFile())
      throw new ComponentObjectModelException("No such item: " + id.getEntryId());
    return OutlookItem.load(this, file);
  }

  /** Entry id of a file or folder inside the store. */
  public String entryIdOf(File file) {
    String path = root.toURI().relativize(file.toURI()).getPath();
    if (path.endsWith("/"))
      path = path.substring(0, path.length() - 1);
    if (path.endsWith(OutlookItem.SUFFIX))
      path = path.substring(0, path.length() - OutlookItem.SUFFIX.length());
    return path;
  }
}
