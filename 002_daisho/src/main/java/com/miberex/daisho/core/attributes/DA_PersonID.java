/*
 * Holds an integer ID value for one object, read from and written to the single column its
 * attribute type maps, with a one-slot backup for restoring the value.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Node;

public class DA_PersonID extends DA_DaishoAttr
{
	private Integer value = 0;
	private Integer backupValue;
		
	public DA_PersonID(DO_DaishoObject object,DA_DaishoAttrType type)
	{
		super(object);
		this.attrType = type;
	}

	@Override
	public String get()
	{
		return value.toString();
	}
	
	public Integer getInt()
	{
		return value;
	}

	@Override
	public String getComponentValue(E_DaishoAttrComp component)
	{
		return get();
	}

	@Override
	public void retrieveValue(ResultSet rs) throws SQLException
	{
		// A SQL NULL reads as 0 through getInt, and loading clears the modified flag since the
		// value now matches the database.
		value = rs.getInt(attrType.getSQL_ColumNames().get(0));
		modified = false;
	}
	
	@Override
	public void retrieveValueDeep() throws SQLException
	{ // nothing to do here
	}

	@Override
	public int storeValue(PreparedStatement ps, int index) throws SQLException
	{
		// Binds the value at index and returns the next free index, so the caller can chain
		// several attributes into one statement.
		ps.setInt(index++, value);
		modified = false;
		return index;
	}
	
	public void set(Integer value)
	{
		// A value of -1 is stored without marking the attribute modified.
		if ((this.value != value) && (value != -1))
			modified = true;
		
		this.value = value;
	}
	
	@Override
	protected void setXML(Node node)
	{
		String value = node.getNodeValue();
		try {
			this.set(Integer.valueOf(value));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public DA_DaishoAttr cloneAttr(DO_DaishoObject object)
	{
		DA_PersonID ret = new DA_PersonID(object,attrType);
		ret.set(value);
		return ret;
	}
	
	@Override
	public void backupCurrentValues()
	{
		if (value != null)
			backupValue = value;
	}

	@Override
	public void restoreValuesFromBackup()
	{
		if (backupValue != null)
			this.value = backupValue;
	}


}
