package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * This class defines the attribute type blob. This is a basic type of Daisho.
 * This class implements the value operations to blob values.
 * 
 */
public class DA_Blob extends DA_DaishoAttr {
  Logger log = Logger.getLogger(DA_Blob.class);
  /**
   * the value of the attribute
   */
  private InputStream in;
  /**
   * value holds bytes read from the database and in holds a stream given by the caller; set() does
   * not fill value, and storeValue writes only the stream.
   */
  byte[] value = null;
  private byte[] backUpValue;

  /**
   * constructor: initialize the object from the framework with a given type
   * 
   * @param object
   *          object the attribute is created in
   * @param type
   *          attribute type of the attribute
   */
  public DA_Blob(DO_DaishoObject object, DA_DaishoAttrType type) {
    super(object);

    attrType = type;
    value = null;
    in = null;

  }

  /**
   * Clone an attribute BLOB. The content is not copied.
   * 
   * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#cloneAttr(com.miberex.daisho.core.business.obj.DO_DaishoObject)
   */
  @Override
  public DA_DaishoAttr cloneAttr(DO_DaishoObject object) {
    // A new instance from the type starts with no bytes and no stream, so the clone carries no
    // content.
    DA_Blob newAttr = (DA_Blob) attrType.createInstance(object);

    return newAttr;

  }

  /* (non-Javadoc)
   * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#get()
   */
  public String get() {
    return value == null ? null : new String(value);
  }

  /* (non-Javadoc)
   * @see
   * com.miberex.daisho.core.attributes.DA_DaishoAttr#getComponentValue
   * (E_DaishoAttrComp)
   */
  public String getComponentValue(E_DaishoAttrComp component) {
    return get();
  }

  /**
   * retrieves the value from the set result. Therefore the columns values are
   * identified by the SQL column names and the acording getXXX method for
   * RecordSets are called
   * 
   * @param rs
   *          the result set to retrieve the values
   * @throws SQLException
   *           is thrown whenever a DB error occurs
   */
  public void retrieveValue(ResultSet rs) throws SQLException {

    String colName = attrType.getSQL_ColumNames().get(0);
    Blob blob = rs.getBlob(colName);
    if (blob == null) {
      value = null;
    } else if ((int) blob.length() >= 0) {
      // JDBC blob positions are 1-based, so this reads from the first byte to the end.
      value = blob.getBytes(1, (int) blob.length());
    }
    modified = false;

  }

  /* (non-Javadoc)
   * @see
   * com.miberex.daisho.core.attributes.DA_DaishoAttr#retrieveValueDeep
   * ()
   */
  public void retrieveValueDeep() throws SQLException {
    // nothing to do!
  }

  /**
   * stores the value into the prepared statement. Therefore the column number
   * is used to identify a column and the according setXXX method for parameters
   * of PreparedStatement is used.
   * 
   * @param ps
   *          the prepared statement
   * @param index
   *          the start index for inserting the attribute
   * @return the next index for inserting values
   */
  public int storeValue(PreparedStatement ps, int index) throws SQLException {
    try {
      // in.available() is taken as the stream length, so the stream must report its full remaining
      // size. index++ is evaluated before available(), so the index advances by one even when an
      // IOException is caught.
      ps.setBinaryStream(index++, in, in.available());
    } catch (IOException e) {
      // the stream cannot be read, the parameter is left unset
    }
    // The flag is cleared even when the stream could not be read.
    modified = false;
    return index;
  }

  /**
   * Returns the value of the attribute as a stream
   * 
   * @return value of the attribute as stream, null if not set
   */
  public InputStream getStream() {
    if (value != null) {
      // Each call returns a new stream over the same array, so reading one stream does not use up
      // another.
      return new ByteArrayInputStream(value);
    }

    return null;
  }

  /**
   * set the value
   * 
   * @param stream
   *          the new stream to be stored
   */
  public void set(InputStream stream) {
    // The attribute is marked modified when a stream is first given or when it does not equal the
    // current one.
    if (in == null) {
      in = stream;
      modified = true;
    } else if (!in.equals(stream)) {

      in = stream;
      modified = true;
    }
  }

  @Override
  public void backupCurrentValues() {
    // clone() copies the array, so later changes to the contents of value do not reach the backup.
    backUpValue = value == null ? null : value.clone();
  }

  @Override
  public void restoreValuesFromBackup() {
    // Without a backup, restore keeps the current bytes.
    if (backUpValue != null) {
      value = backUpValue;
    }
  }

}
