/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.item;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.appointment.OutlookAppointment;
import com.moyosoft.connector.ms.outlook.contact.OutlookContact;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

/** One item: a properties file "<id>.item" in its folder's directory. */
public class OutlookItem {
  public static final String SUFFIX = ".item";
  protected final Outlook outlook;
  protected final File file;
  protected final Properties props;

  protected OutlookItem(Outlook outlook, File file, Properties props) {
    this.outlook = outlook;
    this.file = file;
    this.props = props;
  }

  public static OutlookItem create(Outlook outlook, File dir, ItemType type) {
    Properties p = new Properties();
    p.setProperty("Type", type.name());
    return make(outlook, new File(dir, UUID.randomUUID() + SUFFIX), p);
  }

  public static OutlookItem load(Outlook outlook, File file) {
    Properties p = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      p.load(in);
    } catch (IOException e) {
      throw new ComponentObjectModelException(e.getMessage());
    }
    return make(outlook, file, p);
  }

  private static OutlookItem make(Outlook outlook, File file, Properties p) {
    switch (ItemType.valueOf(p.getProperty("Type"))) {
    case CONTACT:
      return new OutlookContact(outlook, file, p);
    case APPOINTMENT:
      return new OutlookAppointment(outlook, file, p);
    default:
      return new OutlookMail(outlook, file, p);
    }
  }

  public Outlook getOutlook() {
    return outlook;
  }

  public ItemType getType() {
    return ItemType.valueOf(props.getProperty("Type"));
  }

  /**
   * An unsaved item already has an ID here, taken from its file, while Outlook gives an item its
   * EntryID only when it is first saved.
   */
  public String getEntryId() {
    return outlook.entryIdOf(file);
  }

  /** As Outlook, every item has one: an item without it in its file has its file's. */
  public Date getCreationTime() {
    Date d = getDate("CreationTime");
    return d != null ? d : fileTime("creationTime");
  }

  public Date getLastModificationTime() {
    Date d = getDate("LastModificationTime");
    return d != null ? d : fileTime("lastModifiedTime");
  }

  private Date fileTime(String attribute) {
    try {
      return new Date(((FileTime) Files.getAttribute(file.toPath(), attribute)).toMillis());
    } catch (IOException e) {
      throw new ComponentObjectModelException(e.getMessage());
    }
  }

  public void save() {
    String now = String.valueOf(System.currentTimeMillis());
    if (props.getProperty("CreationTime") == null)
      props.setProperty("CreationTime", now);
    props.setProperty("LastModificationTime", now);
    try (OutputStream out = new FileOutputStream(file)) {
      props.store(out, "Outlook stand-in item");
    } catch (IOException e) {
      throw new ComponentObjectModelException(e.getMessage());
    }
  }

  /**
   * The file is removed outright and a failed delete goes unnoticed, while Outlook moves a deleted
   * item to Deleted Items and raises an error when it cannot.
   */
  public void delete() {
    file.delete();
  }

  /** A text field; "" when not set, as Outlook answers. */
  protected String get(String key) {
    return props.getProperty(key, "");
  }

  protected void set(String key, String value) {
    if (value == null)
      props.remove(key);
    else
      props.setProperty(key, value);
  }

  /** A date field by its Outlook name, e.g. "Start"; null when not set. */
  public Date getDate(String key) {
    String v = props.getProperty(key);
    return v == null ? null : new Date(Long.parseLong(v));
  }

  protected void setDate(String key, Date value) {
    set(key, value == null ? null : String.valueOf(value.getTime()));
  }

  protected boolean getBoolean(String key) {
    return Boolean.parseBoolean(props.getProperty(key));
  }

  protected int getInt(String key) {
    return Integer.parseInt(props.getProperty(key, "0"));
  }

  protected <T extends Enum<T>> T getEnum(Class<T> type, String key, T defaultValue) {
    String v = props.getProperty(key);
    return v == null ? defaultValue : Enum.valueOf(type, v);
  }
}
