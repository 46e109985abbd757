/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.recipient;

import java.util.Properties;

/** The recipients of a mail, read from its "Recipient.<n>.*" properties. */
public class RecipientsCollection {
  private final Properties props;

  public RecipientsCollection(Properties props) {
    this.props = props;
  }

  public int getCount() {
    int n = 0;
    while (props.getProperty("Recipient." + n + ".Address") != null)
      n++;
    return n;
  }

  public OutlookRecipient getItem(int index) {
    String p = "Recipient." + index + ".";
    return new OutlookMailRecipient(props.getProperty(p + "Name"), props.getProperty(p + "Address"),
        MailRecipientType.valueOf(props.getProperty(p + "Type", "TO")));
  }
}
