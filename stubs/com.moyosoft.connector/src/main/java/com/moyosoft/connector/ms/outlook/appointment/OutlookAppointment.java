/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.appointment;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;
import com.moyosoft.connector.ms.outlook.recurrence.RecurrencePattern;
import com.moyosoft.connector.ms.outlook.recurrence.RecurrenceState;

import java.io.File;
import java.util.Date;
import java.util.Properties;

/**
 * An appointment item. Its recurrence is kept in "Rec.*" properties; changed or deleted
 * occurrences are items in the directory "<id>.exceptions" next to it.
 */
public class OutlookAppointment extends OutlookItem {

  /** A new appointment in the default calendar; it is written on save(). */
  public OutlookAppointment(Outlook outlook) {
    this(outlook, ((OutlookAppointment) outlook.getDefaultFolder(FolderType.CALENDAR).createItem(ItemType.APPOINTMENT)).file,
        new Properties());
    props.setProperty("Type", ItemType.APPOINTMENT.name());
  }

  public OutlookAppointment(Outlook outlook, File file, Properties props) {
    super(outlook, file, props);
  }

  public String getSubject() { return get("Subject"); }
  public void setSubject(String v) { set("Subject", v); }
  public String getBody() { return get("Body"); }
  public void setBody(String v) { set("Body", v); }
  public String getLocation() { return get("Location"); }
  public void setLocation(String v) { set("Location", v); }
  public Date getStart() { return getDate("Start"); }
  public void setStart(Date v) { setDate("Start", v); }
  public Date getEnd() { return getDate("End"); }
  public void setEnd(Date v) { setDate("End", v); }
  public boolean isAllDayEvent() { return getBoolean("AllDayEvent"); }
  public void setAllDayEvent(boolean v) { set("AllDayEvent", String.valueOf(v)); }
  public boolean isReminderSet() { return getBoolean("ReminderSet"); }
  public void setReminderSet(boolean v) { set("ReminderSet", String.valueOf(v)); }
  public int getReminderMinutesBeforeStart() { return getInt("ReminderMinutesBeforeStart"); }
  public void setReminderMinutesBeforeStart(int v) { set("ReminderMinutesBeforeStart", String.valueOf(v)); }
  public ImportanceType getImportance() { return getEnum(ImportanceType.class, "Importance", ImportanceType.NORMAL); }
  public void setImportance(ImportanceType v) { set("Importance", v.name()); }
  public void setBusyStatus(BusyStatus v) { set("BusyStatus", v.name()); }

  public boolean isRecurring() {
    return props.getProperty("Rec.RecurrenceType") != null;
  }

  /** The recurrence pattern (weekly until set otherwise). */
  public RecurrencePattern getRecurrencePattern() {
    return new RecurrencePattern(this, props, new File(file.getPath() + ".exceptions"));
  }

  public RecurrenceState getRecurrenceState() {
    if (props.getProperty("OriginalDate") != null)
      return RecurrenceState.EXCEPTION;
    return isRecurring() ? RecurrenceState.MASTER : RecurrenceState.NOT_RECURRING;
  }

  /** A copy of this appointment standing for one occurrence, stored as an exception when saved. */
  public OutlookAppointment occurrence(File exceptionsDir, Date start) {
    Properties p = new Properties();
    for (String key : props.stringPropertyNames())
      if (!key.startsWith("Rec."))
        p.setProperty(key, props.getProperty(key));
    exceptionsDir.mkdirs();
    OutlookAppointment a = new OutlookAppointment(outlook, new File(exceptionsDir, start.getTime() + SUFFIX), p);
    long length = getEnd().getTime() - getStart().getTime();
    a.setStart(start);
    a.setEnd(new Date(start.getTime() + length));
    a.setDate("OriginalDate", start);
    return a;
  }
}
