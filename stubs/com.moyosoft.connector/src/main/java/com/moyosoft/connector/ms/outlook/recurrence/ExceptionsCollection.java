/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.recurrence;

import com.moyosoft.connector.ms.outlook.appointment.OutlookAppointment;

import java.io.File;
import java.util.Arrays;

/** The changed occurrences of a recurring appointment. */
public class ExceptionsCollection {
  private final OutlookAppointment master;
  private final File[] files;

  public ExceptionsCollection(OutlookAppointment master, File dir) {
    this.master = master;
    File[] found = dir.listFiles();
    files = found == null ? new File[0] : found;
    Arrays.sort(files);
  }

  public int getCount() {
    return files.length;
  }

  public RecurrenceException getItem(int index) {
    return new RecurrenceException(master, files[index]);
  }
}
