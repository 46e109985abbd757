/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.folder;

import com.moyosoft.connector.ms.outlook.Outlook;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/** The sub-folders of one folder, sorted by name. */
public class FoldersCollection {
  private final Outlook outlook;
  private final File[] dirs;

  public FoldersCollection(Outlook outlook, File parent) {
    this.outlook = outlook;
    File[] found = parent.listFiles(new FileFilter() {
      public boolean accept(File f) {
        return new File(f, ".folder").isFile();
      }
    });
    dirs = found == null ? new File[0] : found;
    Arrays.sort(dirs);
  }

  public int size() {
    return dirs.length;
  }

  public OutlookFolder get(int index) {
    return new OutlookFolder(outlook, dirs[index]);
  }
}
