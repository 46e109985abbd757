/*
 * Holds a Long attribute value with a modified flag that set raises on a real change and that
 * loading or storing clears, plus a one-value backup for restoring.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Node;

public class DA_Long extends DA_DaishoAttr {

	private Long value = 0L;
	private Long backupValue;
	
	public DA_Long(DO_DaishoObject container, DA_DaishoAttrType attrType) {
		super(container);
		this.attrType = attrType;
	}
	
	public String get() {
		return this.value.toString();
	}

	public String getComponentValue(E_DaishoAttrComp component) {
		return this.get();
	}
	
	public void retrieveValue(ResultSet dbResult) throws SQLException {
		this.value = dbResult.getLong(this.attrType.getSQL_ColumNames().get(0));
		this.modified = false;
	}
	
	public void retrieveValueDeep() throws SQLException {
	}
	
	public int storeValue(PreparedStatement sqlStatement, int position) throws SQLException {
	    sqlStatement.setLong(position++, this.value);
	    this.modified = false;
		return position;
	}
	
	public long getLong() {
		return this.value;
	}
	
	public void set(long newValue) {
		// Compares by primitive value, so setting the same number leaves the flag alone.
		if(this.value.longValue() != newValue) {
			this.value = newValue;
			this.modified = true;
		}
	}
	
	protected void setXML(Node newValue) {
		String newStrValue = newValue.getNodeValue();
		try {
			// The result of Long.valueOf is unboxed into set(long); malformed text is printed and
			// ignored.
			this.set(Long.valueOf(newStrValue));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public DA_DaishoAttr cloneAttr(DO_DaishoObject duesiCloneContainer) {
		// Relies on the attribute type creating a DA_Long; any other class makes this cast throw
		// ClassCastException.
		DA_Long newAttr = (DA_Long)this.attrType.createInstance(duesiCloneContainer);
		// The new instance starts at 0, so copying a nonzero value marks it modified before the
		// next line copies the source's flag.
		newAttr.set(this.value);
		newAttr.setModified(isModified());
		return newAttr;
	}
	
	public void backupCurrentValues() {
		if(this.value != null) {
			this.backupValue = this.value;
		}
	}

	public void restoreValuesFromBackup() {
		if(this.backupValue != null) {
			this.value = this.backupValue;
		}
	}
}
