/*
 * Holds an Integer attribute value with a modified flag that set raises on a real change and that
 * loading or storing clears, plus a one-value backup for restoring.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import org.w3c.dom.Node;

public class DA_Int extends DA_DaishoAttr {

	private Integer value = 0;
	private Integer backupValue;
	
	public DA_Int(DO_DaishoObject container, DA_DaishoAttrType attrType) {
		super(container);
		this.attrType = attrType;
	}
	
	public String get() {
		return this.value.toString();
	}
	
	public Integer getInt () {
		return this.value;
	}
	
	public String getComponentValue(E_DaishoAttrComp component) {
		return this.get();
	}
	
	public void retrieveValue(ResultSet dbResult) throws SQLException {
		this.value = dbResult.getInt(this.attrType.getSQL_ColumNames().get(0));
		this.modified = false;
	}
	
	public void retrieveValueDeep() throws SQLException {
	}
	
	public int storeValue(PreparedStatement sqlStatement, int position) throws SQLException {
	    sqlStatement.setInt(position++, this.value);
	    this.modified = false;
		return position;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException on non-numeric text, unlike setXML, which
	 * catches it.
	 */
	public void set(String newValue) {
		this.set(Integer.parseInt(newValue));		
	}
	
	public void set(Integer newValue) {
		// The flag is raised only on a real change, and Objects.equals also handles null on either
		// side.
		if(!Objects.equals(this.value, newValue)) {
			this.value = newValue;
			this.modified = true;
		}
	}
	
	/**
	 * Malformed text is printed and ignored, leaving the value and the flag unchanged.
	 */
	protected void setXML(Node newValue) {
		String newStrValue = newValue.getNodeValue();
		try {
			this.set(Integer.valueOf(newStrValue));			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public DA_DaishoAttr cloneAttr(DO_DaishoObject duesiCloneContainer) {
		DA_Int clone = new DA_Int(duesiCloneContainer, this.attrType);
		// The fresh clone holds 0, so this marks it modified whenever the value differs from 0;
		// the next line then overwrites that with this attribute's flag.
		clone.set(this.value);
		clone.setModified(this.isModified());
		
		return clone;
	}

	public void backupCurrentValues() {
		if(this.value != null) {
			this.backupValue = this.value;
		}
	}

	public void restoreValuesFromBackup() {
		// Restoring before any backup does nothing, and the modified flag is left as it is.
		if(this.backupValue != null) {
			this.value = this.backupValue;
		}
	}
}
