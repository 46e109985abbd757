/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.recurrence;

public enum RecurrenceType {
  RECURS_DAILY, RECURS_WEEKLY, RECURS_MONTHLY, RECURS_MONTH_NTH, RECURS_YEARLY, RECURS_YEAR_NTH;

  public boolean isRecursDaily() {
    return this == RECURS_DAILY;
  }

  public boolean isRecursWeekly() {
    return this == RECURS_WEEKLY;
  }

  public boolean isRecursMonthly() {
    return this == RECURS_MONTHLY;
  }

  public boolean isRecursMonthNth() {
    return this == RECURS_MONTH_NTH;
  }

  public boolean isRecursYearly() {
    return this == RECURS_YEARLY;
  }

  public boolean isRecursYearNth() {
    return this == RECURS_YEAR_NTH;
  }
}
