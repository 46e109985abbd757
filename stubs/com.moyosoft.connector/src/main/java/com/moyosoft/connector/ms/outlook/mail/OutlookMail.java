/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.mail;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentsCollection;
import com.moyosoft.connector.ms.outlook.item.FlagIcon;
import com.moyosoft.connector.ms.outlook.item.FlagStatus;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;
import com.moyosoft.connector.ms.outlook.item.SensitivityType;
import com.moyosoft.connector.ms.outlook.recipient.MailRecipientType;
import com.moyosoft.connector.ms.outlook.recipient.OutlookMailRecipient;
import com.moyosoft.connector.ms.outlook.recipient.RecipientsCollection;

import java.io.File;
import java.util.Date;
import java.util.Properties;

/**
 * A mail item. Recipients are properties "Recipient.<n>.Name/Address/Type"; attachments are the
 * files of the directory "<id>.attachments" next to the item.
 */
public class OutlookMail extends OutlookItem {

  public OutlookMail(Outlook outlook, File file, Properties props) {
    super(outlook, file, props);
  }

  public String getSubject() { return get("Subject"); }
  public void setSubject(String v) { set("Subject", v); }
  public String getBody() { return get("Body"); }
  public void setBody(String v) { set("Body", v); }
  public String getHTMLBody() { return props.getProperty("HTMLBody", ""); }
  public void setHTMLBody(String v) { set("HTMLBody", v); }
  public String getSenderName() { return get("SenderName"); }
  public void setSenderName(String v) { set("SenderName", v); }
  public String getSenderAddress() { return get("SenderAddress"); }
  public void setSenderAddress(String v) { set("SenderAddress", v); }
  public String getReplyToAddress() { return props.getProperty("ReplyToAddress", ""); }
  public Date getReceivedTime() { return getDate("ReceivedTime"); }
  public void setReceivedTime(Date v) { setDate("ReceivedTime", v); }
  public Date getSentOn() { return getDate("SentOn"); }
  public void setSentOn(Date v) { setDate("SentOn", v); }
  public boolean isSent() { return getBoolean("Sent"); }
  public void setSent(boolean v) { set("Sent", String.valueOf(v)); }
  public boolean isUnRead() { return getBoolean("UnRead"); }
  public void setUnRead(boolean v) { set("UnRead", String.valueOf(v)); }

  /**
   * Only HTML or PLAIN can come back, chosen by whether an HTML body is stored; RICH_TEXT and
   * UNSPECIFIED never do, unlike Outlook, which keeps the item's own format.
   */
  public BodyFormat getBodyFormat() {
    return getHTMLBody().length() > 0 ? BodyFormat.HTML : BodyFormat.PLAIN;
  }

  /**
   * The length of the item's properties file, leaving out its attachments directory, while
   * Outlook's Size counts the whole message with its attachments.
   */
  public int getSize() {
    return (int) file.length();
  }

  public OutlookMailRecipient getSender() {
    return new OutlookMailRecipient(getSenderName(), getSenderAddress(), MailRecipientType.ORIGINATOR);
  }

  public RecipientsCollection getRecipients() {
    return new RecipientsCollection(props);
  }

  public void addRecipient(String name, String address, MailRecipientType type) {
    int n = getRecipients().getCount();
    set("Recipient." + n + ".Name", name);
    set("Recipient." + n + ".Address", address);
    set("Recipient." + n + ".Type", type.name());
  }

  public AttachmentsCollection getAttachments() {
    return new AttachmentsCollection(new File(file.getPath() + ".attachments"));
  }

  public int getAttachmentsCount() {
    return getAttachments().getCount();
  }

  public ImportanceType getImportance() { return getEnum(ImportanceType.class, "Importance", ImportanceType.NORMAL); }
  public void setImportance(ImportanceType v) { set("Importance", v.name()); }
  public SensitivityType getSensitivity() { return getEnum(SensitivityType.class, "Sensitivity", SensitivityType.NORMAL); }
  public FlagIcon getFlagIcon() { return getEnum(FlagIcon.class, "FlagIcon", FlagIcon.NO_FLAG_ICON); }
  public FlagStatus getFlagStatus() { return getEnum(FlagStatus.class, "FlagStatus", FlagStatus.NO_FLAG); }
}
