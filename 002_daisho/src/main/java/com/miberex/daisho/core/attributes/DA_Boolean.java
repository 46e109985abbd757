package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Node;

/**
 * This class defines the attribute type boolean. This is a basic type of
 * Daisho. This class implements the value operations to boolean values.
 * 
 */
public class DA_Boolean extends DA_DaishoAttr {

  /**
   * the value of the attribute
   */
  private Boolean value = false;
  private Boolean backupValue;

  /**
   * constructor: initialize the object from the framework with a given type
   * 
   * @param object
   *          object the attribute is created in
   * @param type
   *          attribute type of the attribute
   */
  public DA_Boolean(DO_DaishoObject object, DA_DaishoAttrType type) {
    super(object);
    attrType = type;
    modified = false;
  }

  /* (non-Javadoc)
   * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#get()
   */
  public String get() {
    return value.toString();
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
   * RecordSets are called. A NULL column is read as false, "1" as true.
   * 
   * @param rs
   *          the result set to retrieve the values
   * @throws SQLException
   *           is thrown whenever a DB error occurs
   */
  public void retrieveValue(ResultSet rs) throws SQLException {

    // The column is read as a string: only exactly "1" counts as true, and NULL, "0", "true" or
    // any other text gives false.
    String val = rs.getString(attrType.getSQL_ColumNames().get(0));
    if (val == null) {
      value = false;
    } else {
      value = val.equals("1");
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
   * stores the value into the prepared statement. Therefore the column index is
   * used to identify a column and the according setXXX method for parameters of
   * PreparedStatement is used. The value is stored as the string "1" for true
   * and "0" for false.
   * 
   * @param ps
   *          prepared statement for the attribute to be stored
   * @param index
   *          column index of the attribute
   * @return next index for other attributes
   */
  public int storeValue(PreparedStatement ps, int index) throws SQLException {
    if (value) {
      // The value is stored as "1" or "0" so that retrieveValue reads back the same value; the two
      // must stay in step.
      ps.setString(index++, "1");
    } else {
      ps.setString(index++, "0");
    }
    modified = false;
    return index;
  }

  /**
   * Returns the value of the attribute as an boolean value
   * 
   * @return value value of the attribute as boolean
   */
  public boolean getBoolean() {
    return value;
  }

  /**
   * set the value
   * 
   * @param value
   *          the new boolean value
   */
  public void set(boolean value) {
    // The attribute is marked modified only on an actual change of the value.
    if (this.value.booleanValue() != value) {
      this.value = value;
      modified = true;
    }
  }

  /**
   * gets the value to be stored in XML format and stores them
   * 
   * @param node
   *          saved values
   */
  protected void setXML(Node node) {
    set(Boolean.valueOf(node.getNodeValue()));
  }

  /**
   * Clones a DA_DaishoAttr. By implementing this function, every attribute type
   * can be cloned in the service routines by only using this method.
   * 
   * @param object
   *          object the attribute is created in
   * @return the cloned attribute
   */
  public DA_DaishoAttr cloneAttr(DO_DaishoObject object) {
    DA_Boolean ret = (DA_Boolean) attrType.createInstance(object);
    // set() marks the fresh clone modified whenever the value is true, so the flag is then
    // overwritten with this attribute's own.
    ret.set(value);
    ret.setModified(this.isModified());
    return ret;
  }

  @Override
  public void backupCurrentValues() {
    // Boolean is immutable, so keeping the reference is enough for a backup.
    backupValue = value;
  }

  @Override
  public void restoreValuesFromBackup() {
    value = backupValue;
  }
}
