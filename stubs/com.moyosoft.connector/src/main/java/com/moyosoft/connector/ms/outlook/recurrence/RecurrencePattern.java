/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.recurrence;

import com.moyosoft.connector.ms.outlook.appointment.OutlookAppointment;

import java.io.File;
import java.util.Date;
import java.util.Properties;

/**
 * The recurrence of an appointment, read and written through its "Rec.*" properties; the
 * appointment becomes recurring when a part of the pattern is set.
 */
public class RecurrencePattern {
  private final OutlookAppointment appointment;
  private final Properties props;
  private final File exceptionsDir;

  public RecurrencePattern(OutlookAppointment appointment, Properties props, File exceptionsDir) {
    this.appointment = appointment;
    this.props = props;
    this.exceptionsDir = exceptionsDir;
  }

  private int getInt(String key) {
    return Integer.parseInt(props.getProperty("Rec." + key, "0"));
  }

  /** Setting any part makes the appointment recurring (weekly unless set otherwise). */
  private void setInt(String key, int value) {
    props.setProperty("Rec.RecurrenceType", getRecurrenceType().name());
    props.setProperty("Rec." + key, String.valueOf(value));
  }

  private Date getDate(String key) {
    String v = props.getProperty("Rec." + key);
    return v == null ? null : new Date(Long.parseLong(v));
  }

  private void setDate(String key, Date value) {
    props.setProperty("Rec.RecurrenceType", getRecurrenceType().name());
    props.setProperty("Rec." + key, String.valueOf(value.getTime()));
  }

  public RecurrenceType getRecurrenceType() { return RecurrenceType.valueOf(props.getProperty("Rec.RecurrenceType", RecurrenceType.RECURS_WEEKLY.name())); }
  public void setRecurrenceType(RecurrenceType v) { props.setProperty("Rec.RecurrenceType", v.name()); }
  public int getInterval() { return getInt("Interval"); }
  public void setInterval(int v) { setInt("Interval", v); }
  public int getDayOfWeekMask() { return getInt("DayOfWeekMask"); }
  public void setDayOfWeekMask(int v) { setInt("DayOfWeekMask", v); }
  public int getDayOfMonth() { return getInt("DayOfMonth"); }
  public void setDayOfMonth(int v) { setInt("DayOfMonth", v); }
  public int getMonthOfYear() { return getInt("MonthOfYear"); }
  public void setMonthOfYear(int v) { setInt("MonthOfYear", v); }
  public int getInstance() { return getInt("Instance"); }
  public void setInstance(int v) { setInt("Instance", v); }
  public int getOccurrences() { return getInt("Occurrences"); }
  /**
   * Here the count is only stored and PatternEndDate is left as it was, whereas Outlook works out
   * the pattern's end date from the number of occurrences.
   */
  public void setOccurrences(int v) { setInt("Occurrences", v); props.remove("Rec.NoEndDate"); }
  public Date getPatternStartDate() { return getDate("PatternStartDate") != null ? getDate("PatternStartDate") : appointment.getStart(); }
  public void setPatternStartDate(Date v) { setDate("PatternStartDate", v); }
  public Date getPatternEndDate() { return getDate("PatternEndDate"); }
  public void setPatternEndDate(Date v) { setDate("PatternEndDate", v); props.remove("Rec.NoEndDate"); }
  public boolean hasNoEndDate() { return Boolean.parseBoolean(props.getProperty("Rec.NoEndDate", "true")); }
  public void setHasNoEndDate(boolean v) { props.setProperty("Rec.NoEndDate", String.valueOf(v)); }

  public ExceptionsCollection getExceptions() {
    return new ExceptionsCollection(appointment, exceptionsDir);
  }

  /** The occurrence starting at the given time; saving it makes it an exception. */
  public OutlookAppointment getOccurrence(Date start) {
    return appointment.occurrence(exceptionsDir, start);
  }
}
