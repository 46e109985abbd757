package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.sync.xml.Attribute;
import com.miberex.daisho.sync.xml.ObjectFactory;
import com.miberex.daisho.sync.xml.Value;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/** 
 * An attribute holding a time value. 
 * It is not a general purpose attribute which could be used for
 * arbitrary types (e.g. factname) but will be only used by a single type
 * 
 * !! Time is stored in the db as UTC +0 
 *
 */

public class DA_DateTime extends DA_DaishoAttr {
	private GregorianCalendar value;	//!< the date value the attr. holds
	private GregorianCalendar backUpValue;
	private GregorianCalendar oldValue;	//!<< older value is stored to make detection of modifications easier
	/**
	 * Shared by all instances and fetched from the first constructor call, so preferences load
	 * only once.
	 */
	static Core_Preferences prefs;
	
	/**
	 * Constructor
	 * @param obj ref to the object this value is attached to 
	 * 
	 * @param attrType ref to the type of attr. this value objects is an instance of
	 */
	public DA_DateTime(DO_DaishoObject obj, DA_DaishoAttrType attrType) {
		super(obj);
		if (prefs == null) {
			prefs = Core_Preferences.getInstance();
		}
		this.attrType = attrType;
		this.value = null;
		this.oldValue = null;
		
	}

	public String get() {
		return (getComponentValue(E_DaishoAttrComp.DATE) +" "+getComponentValue(E_DaishoAttrComp.TIME));
	}	

	public String getComponentValue (E_DaishoAttrComp comp) {
		String tmpStr = "";
		String result = "";
		switch (comp) {
			case DATE:{
				tmpStr = prefs.getDatePrintFormat();
				// Formats the calendar with the format string from the preferences; with a null
				// value, the result depends on that format.
				result= String.format(tmpStr, this.value);
				break;
			}
			case TIME:{
				tmpStr = prefs.getTimePrintFormat();
				result= String.format(tmpStr, this.value);
				break;
			}
			default:{
				break;
			}
		}	
		return result;
	}

	
	/**
	 * Return a clone of the GregorianCalender containing the value
	 * of the attribute. Please note, that any modification to the 
	 * returned value have no impact on the attribute itself!
	 * 
	 * @return the value 
	 */
	public GregorianCalendar getObj() {
		return (this.value ==null? null: (GregorianCalendar) this.value.clone());
	}

	
	public void retrieveValue(ResultSet resultSet) throws SQLException {
		Timestamp tstamp = null;
		// Reads only the timestamp column by its name; the time zone column written by storeValue
		// is not read back here.
		tstamp = resultSet.getTimestamp(((DA_DateTimeType)this.attrType).getDateTimeSQL_name());
		if (tstamp == null) {
			this.value =null;
		}
		else{
			// The database keeps UTC+0, so the stored time is converted back here.
			this.value= DT_Utils.convertFromGMT0(tstamp);
		}
		this.modified=false;
		if (this.value != null) {
			// Snapshot for isModified. A null read does not clear the old snapshot, so a value
			// loaded earlier can still count as modified.
			this.oldValue = (GregorianCalendar) this.value.clone();
		}
	}

	@Override
	public void retrieveValueDeep() throws SQLException{
		// no implementation needed for attr without BLOBs
	}


	public void set(final GregorianCalendar newValue) {
		if ((this.value == null) && (newValue == null)) {
			this.modified = false;
		}
		else if((this.value != null) && (newValue != null)){
			if (!this.value.equals(newValue)){
				// Keeps the caller's calendar object without copying it, so later changes by the
				// caller also change this attribute.
				this.value = newValue;
				this.modified=true;
			}
		}
		else{
			this.value = newValue;
			this.modified=true;
		}
	}
	
	
	public int storeValue(PreparedStatement ps, int lastIndex) throws SQLException {
		Timestamp tStampValue = null;
		if (this.value == null) {
			ps.setNull(lastIndex++, Types.TIMESTAMP);
			// Always uses two parameter slots, the UTC timestamp followed by the zone short name,
			// so the prepared statement must list both columns.
			ps.setNull(lastIndex++, Types.CHAR);
		} else {
			tStampValue = DT_Utils.convertToGMT0_Timestamp(this.value);
			ps.setTimestamp(lastIndex++, tStampValue);
			// Daylight-saving short name of the calendar's zone, kept next to the UTC timestamp.
			ps.setString(lastIndex++, this.value.getTimeZone().getDisplayName(true, TimeZone.SHORT));
		}
		this.modified = false;
		return lastIndex;
	}

	public DA_DaishoAttr cloneAttr(final DO_DaishoObject obj){
		DA_DateTime result = new DA_DateTime(obj, this.attrType);
		try{
			if (this.value != null ) {
				// The clone gets its own calendar; its oldValue stays null, so isModified reports
				// true for a non-null value.
				result.set((GregorianCalendar) this.value.clone());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Ignores the modified flag and compares against the value from the last retrieveValue.
	 */
	public boolean isModified(){
		if (this.oldValue ==null){
			if (this.value != null){
				return(true);
			}
			else{
				return(false);
			}
		}
		else {
			if (this.value == null){
				if(this.oldValue != null){
					return(true);
				}
				else{
					return(false);
				}
			}
			else {
				// Compares the string forms of Date, which have whole-second precision, so a
				// difference only in milliseconds counts as unmodified.
				return (!this.oldValue.getTime().toString().equals(this.value.getTime().toString()));
			}
		}
	}
	
	public void serialize(Attribute attr){
		attr.setId(this.getAttrType().getAttrID());
		attr.setName(this.getAttrType().getInternalName());
		ObjectFactory factory = new ObjectFactory();
		Value xmlvalue = factory.createValue();
		// Without a set value the element stays empty.
		if (this.value != null) {
		try{
			XMLGregorianCalendar newvalue = DatatypeFactory.newInstance().newXMLGregorianCalendar (this.value);
			xmlvalue.setDateTime(newvalue);
		}catch (DatatypeConfigurationException e){
			e.printStackTrace();
			// If no DatatypeFactory is available, falls back to epoch milliseconds.
			xmlvalue.setLong(this.value.getTimeInMillis());
		}
		}
		attr.setValue(xmlvalue);
	
	}

	@Override
	public void backupCurrentValues() {
		if (this.value != null ) {
			this.backUpValue = this.value;
			this.value = (GregorianCalendar) this.backUpValue.clone();
		}
	}

	@Override
	public void restoreValuesFromBackup() {
		if (this.backUpValue != null) {
			this.value = this.backUpValue;
		}
	}

}
