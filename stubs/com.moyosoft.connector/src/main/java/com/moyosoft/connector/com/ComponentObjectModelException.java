/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.com;

public class ComponentObjectModelException extends RuntimeException {
  public ComponentObjectModelException(String message) {
    super(message);
  }
}
