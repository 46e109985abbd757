/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.appointment;

public enum BusyStatus {
  FREE, TENTATIVE, BUSY, OUT_OF_OFFICE;
}
