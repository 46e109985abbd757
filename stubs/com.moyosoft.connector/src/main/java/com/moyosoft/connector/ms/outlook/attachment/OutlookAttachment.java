/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.attachment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OutlookAttachment {
  private final File file;

  public OutlookAttachment(File file) {
    this.file = file;
  }

  public String getFileName() {
    return file.getName();
  }

  public String getContentId() {
    return "";
  }

  public void saveAsFile(File target) throws IOException {
    Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
}
