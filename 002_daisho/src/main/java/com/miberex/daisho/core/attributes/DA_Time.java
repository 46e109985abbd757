/*
 * Holds a time attribute value as a GregorianCalendar that is read from and written to a timestamp
 * column. It copies calendars on the way in and out, so callers cannot change the stored one. It
 * tracks modification, serializes to XML as milliseconds, and keeps one level of backup for
 * restore.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.sync.xml.Attribute;
import com.miberex.daisho.sync.xml.ObjectFactory;
import com.miberex.daisho.sync.xml.Value;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.GregorianCalendar;

public class DA_Time extends DA_DaishoAttr {
	/**
	 * Starts at the current date and time, so a new instance holds its creation moment until it is
	 * set or loaded.
	 */
	private GregorianCalendar value = new GregorianCalendar();
	private GregorianCalendar backupValue;
	
	public DA_Time( DO_DaishoObject object, DA_DaishoAttrType type) {
		super( object);
		attrType = type;
	}
	
	/**
	 * Returns a fresh calendar with the same millis, so callers cannot alter the stored value
	 * through it.
	 */
	public GregorianCalendar getGregorianCalender() {
		GregorianCalendar dt = new GregorianCalendar();
		dt.setTimeInMillis( this.value.getTimeInMillis() );
		return dt;
	}
	
	@Override
	public String get() {
		// Formatting through java.sql.Time gives hh:mm:ss in the default time zone.
		return new Time( value.getTimeInMillis() ).toString();
	}

	@Override
	public String getComponentValue(E_DaishoAttrComp component) {
		return this.get();
	}

	@Override
	public void retrieveValue(ResultSet rs) throws SQLException {
		Time time = rs.getTime( this.attrType.getSQL_ColumNames().get(0));
		// A database NULL leaves the value as it is.
		if ( time != null )
			value.setTimeInMillis(time.getTime());
		// Loading always clears modified, even when a NULL left the old value in place.
		this.modified = false;
	}

	@Override
	public void retrieveValueDeep() throws SQLException {
	}

	@Override
	public int storeValue(PreparedStatement ps, int index) throws SQLException {
		// The column is a TIMESTAMP, which takes no java.sql.Time.
		Timestamp time = new Timestamp( value.getTimeInMillis() );
		ps.setTimestamp( index++ , time );
		this.modified = false;
		return index;
	}

	@Override
	public DA_DaishoAttr cloneAttr(DO_DaishoObject object) {
		// The source calendar is cloned here and set clones it again; the copy's modified flag
		// comes from set comparing it with the new instance's starting value.
		DA_Time ret = (DA_Time) attrType.createInstance( object);
		ret.set( (GregorianCalendar) this.value.clone() );
		return ret;
	}

	public void set(GregorianCalendar value) {
		// Modified is raised only when GregorianCalendar.equals finds a difference, which weighs
		// calendar settings such as time zone as well as the instant.
		if ( !this.value.equals(value) ) {
			this.modified = true;
		}
		// Stores a clone, so later changes to the caller's calendar do not reach this value.
		this.value = (GregorianCalendar) value.clone();
	}

	@Override
	public void serialize(Attribute elem) {
		elem.setId(getAttrType().getAttrID());
		elem.setName(getAttrType().getInternalName());
		Value xmlvalue = new ObjectFactory().createValue();
		// Only the millisecond instant is written; the calendar's time zone is not.
		xmlvalue.setLong(value.getTimeInMillis());
		elem.setValue(xmlvalue );
	} 
	
	@Override
	public void backupCurrentValues() {
		if( value != null ) {
			// The backup keeps the old object and value becomes a copy, so edits made after the
			// backup leave it intact.
			backupValue = value;
			value = (GregorianCalendar) backupValue.clone();
		}

	}

	@Override
	public void restoreValuesFromBackup() {
		//It assumes that backupCurrentValues has been called before,
		//so backupCurrentValues and restoreValuesFromBackup have to be called in matching pairs
		if( backupValue != null )
			value = backupValue;

	}

}
