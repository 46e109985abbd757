/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.exception;

public class LibraryNotFoundException extends RuntimeException {
  public LibraryNotFoundException(String message) {
    super(message);
  }
}
