/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.recurrence;

public enum RecurrenceState {
  NOT_RECURRING, MASTER, OCCURRENCE, EXCEPTION;
}
