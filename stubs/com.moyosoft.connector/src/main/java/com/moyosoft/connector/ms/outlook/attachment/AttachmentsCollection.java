/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.attachment;

import java.io.File;
import java.util.Arrays;

/** The files of a mail's attachment directory, sorted by name. */
public class AttachmentsCollection {
  private final File[] files;

  public AttachmentsCollection(File dir) {
    File[] found = dir.listFiles();
    files = found == null ? new File[0] : found;
    Arrays.sort(files);
  }

  public int getCount() {
    return files.length;
  }

  public OutlookAttachment getItem(int index) {
    return new OutlookAttachment(files[index]);
  }
}
