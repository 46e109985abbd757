/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.recurrence;

import com.moyosoft.connector.ms.outlook.appointment.OutlookAppointment;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;

import java.io.File;
import java.util.Date;

public class RecurrenceException {
  private final OutlookAppointment master;
  private final File file;

  public RecurrenceException(OutlookAppointment master, File file) {
    this.master = master;
    this.file = file;
  }

  public OutlookAppointment getAppointmentItem() {
    return (OutlookAppointment) OutlookItem.load(master.getOutlook(), file);
  }

  public Date getOriginalDate() {
    String name = file.getName();
    return new Date(Long.parseLong(name.substring(0, name.length() - OutlookItem.SUFFIX.length())));
  }
}
