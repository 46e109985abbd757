package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.sync.xml.Attribute;
import com.miberex.daisho.sync.xml.ObjectFactory;
import com.miberex.daisho.sync.xml.Value;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An attribute holding a date value. It is not a general purpose attribute
 * which could be used for arbitrary types (e.g. factname) but will be only used
 * by a single type
 *
 */
public class DA_Date extends DA_DaishoAttr {

	/**
	 * Null means no value; get() then returns "" and storeValue writes SQL NULL.
	 */
	private Date value; //!< the date value the attr. holds (if not initialized: null => attribute is considered not existent)
	private Date backupValue;


	/**
	 * Constructor
	 * 
	 * @param obj
	 *            ref to the object this value is attached to
	 * @param type
	 *            ref to the type of attr. this value objects is an instance of
	 */
	public DA_Date(DO_DaishoObject obj, DA_DaishoAttrType type) {
		super(obj);
		this.value = null;
		this.attrType = type;
		this.modified=false;
	}

	public String get() {
		if (this.value == null) {
			return ("");
		} else {
			return this.value.toString();
		}
	}

	public String getComponentValue(E_DaishoAttrComp comp) {
		return get();
	}

	public void retrieveValue(ResultSet resultSet) throws SQLException {
		this.value = resultSet.getDate(this.attrType.getSQL_ColumNames().get(0));
		// Set to null explicitly when the column was SQL NULL, so a null value always means
		// absent.
		if (resultSet.wasNull()) {
			this.value = null;
		}
		this.modified=false;
	}

	@Override
	public void retrieveValueDeep() throws SQLException{
		// no implementation needed for attr without BLOBs
	}


	public int storeValue(PreparedStatement updatePStmnt, int lastIndex) throws SQLException {
		if (this.value == null) {
			// The post-increment uses exactly one parameter slot, whether the value is null or
			// not.
			updatePStmnt.setNull(lastIndex++, Types.DATE);
		} else {
			updatePStmnt.setDate(lastIndex++, this.value);
		}
		this.modified=false;
		return lastIndex;
	}
	
	/**
	 * Return the Date
	 * 
	 * @return the Date; can be null (if non inited)
	 */
	public Date getDate() {
		return this.value;
	}

	/**
	 * set a new value for the attribute; the modified flag is set only if
	 * the day changes
	 * 
	 * @param newValue
	 *            the value to be set
	 * @modifies this.modified
	 * @modifies this.value
	 */
	public void set(java.util.Date newValue) {
		// Two nulls leave the value alone and clear modified.
		if ((this.value == null) && (newValue == null)) {
			this.modified =false;
		} else if (this.value == null) {
			// Copies into a new java.sql.Date, so later changes to the caller's object do not
			// affect this attribute.
			this.value = new Date(newValue.getTime());
			this.modified = true;
		} else if (newValue == null) {
			this.value = null;
			this.modified = true;
		}

		else if (!DT_Utils.isSameDay(this.value, new Date(newValue.getTime()))) {
			this.value = new Date(newValue.getTime());
			this.modified= true;
		}
	}
	
	public DA_DaishoAttr cloneAttr( final DO_DaishoObject obj){
		DA_Date result = new DA_Date(obj, this.attrType);
		if (this.value != null) {
			// Set through set() on an empty clone, which marks it modified; the next line then
			// copies the source's flag.
			result.set(new Date(this.value.getTime()));
		}
		result.setModified(this.isModified());
		return result;
	}
	
	
	public void serialize(Attribute attr){
		attr.setId(this.getAttrType().getAttrID());
		attr.setName(this.getAttrType().getInternalName());
		ObjectFactory factory = new ObjectFactory();
		Value xmlvalue = factory.createValue();
		// Leaves the value empty when no date is set; the date is written as epoch
		// milliseconds.
		if (this.value != null) {
			xmlvalue.setLong(this.value.getTime());
		}
		attr.setValue(xmlvalue);
	}

	@Override
	public void backupCurrentValues() {
		if (value != null) {
			// The original object moves to the backup and editing continues on a copy, so objects
			// that hold the old reference see the restored state.
			this.backupValue = value;
			this.value = (Date) backupValue.clone();
		}
	}

	@Override
	public void restoreValuesFromBackup() {
		if (backupValue != null) {
			// Without a prior backup, restoring does nothing.
			this.value = backupValue;
		}
		
	}
}
