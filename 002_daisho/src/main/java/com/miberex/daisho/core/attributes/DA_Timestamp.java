/*
 * Holds a date-and-time attribute as a java.sql.Timestamp that, unlike DA_Time, may be null after
 * loading a database NULL or setting null. The copy, getter and XML paths all handle that null.
 * Modified is raised on any change, including between null and non-null, and backup keeps one
 * earlier value.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.sync.xml.Attribute;
import com.miberex.daisho.sync.xml.ObjectFactory;
import com.miberex.daisho.sync.xml.Value;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.GregorianCalendar;

public class DA_Timestamp extends DA_DaishoAttr {
	/**
	 * Starts at the creation moment, so a new instance is non-null until it is loaded or set.
	 */
	private Timestamp value = new Timestamp( new GregorianCalendar().getTimeInMillis() );
	private Timestamp backupValue;
	
	public DA_Timestamp( DO_DaishoObject object, DA_DaishoAttrType type) {
		super( object);
		attrType = type;
	}
	
	public GregorianCalendar getGregorianCalender() {
		GregorianCalendar dt = new GregorianCalendar();
		// Returns null for a null value, so callers must check before using the calendar.
		if( this.value == null )
			return null;
		dt.setTimeInMillis( this.value.getTime() );
		return dt;
	}
	
	@Override
	public String get(){
		// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff.
		return value == null ? null : value.toString();
	}

	@Override
	public String getComponentValue(E_DaishoAttrComp component) {
		return this.get();
	}

	@Override
	public void retrieveValue(ResultSet rs) throws SQLException {
		// A database NULL is stored as null.
		value = rs.getTimestamp( this.attrType.getSQL_ColumNames().get(0)) ;
		this.modified = false;
	}

	@Override
	public void retrieveValueDeep() throws SQLException {
	}

	@Override
	public int storeValue(PreparedStatement ps, int index) throws SQLException {
		ps.setTimestamp( index++ , value );
		this.modified = false;
		return index;
	}

	@Override
	public DA_DaishoAttr cloneAttr(DO_DaishoObject object) {
		DA_Timestamp ret = (DA_Timestamp) attrType.createInstance( object);
		// Cloning the Timestamp keeps the copy independent of this attribute's mutable object.
		ret.set( this.value == null ? null : (Timestamp) this.value.clone() );
		return ret;
	}

	/**
	 * Only the millisecond instant carries over from the calendar.
	 */
	public void set(GregorianCalendar date) {
		set( new Timestamp( date.getTimeInMillis()));
	}
	
	public void set(Timestamp object) {
		// Null to non-null counts as a change; non-null to null does too, because equals(null) is
		// false; null to null does not.
		if( this.value == null ? object != null : !this.value.equals(object) ) {
			this.modified = true;
		}
		// The reference is kept as given, so a caller that later mutates its Timestamp changes
		// this value as well.
		value = object;
	}

	@Override
	public void serialize(Attribute elem) {
		elem.setId(getAttrType().getAttrID());
		elem.setName(getAttrType().getInternalName());
		// A null value sends the element with its id and name but no value.
		if( value != null ) {
			Value xmlvalue = new ObjectFactory().createValue();
			xmlvalue.setLong(value.getTime());
			elem.setValue(xmlvalue );
		}
	}
	
	/**
	 * Returns the stored object itself, not a copy.
	 */
	public Timestamp getValue() {
		return value;
	}

	@Override
	public void backupCurrentValues() {
		// With a null value nothing is saved, so backupValue keeps whatever an earlier call
		// stored, and restore would bring that back.
		if( value != null ) {
			backupValue = value;
			value = (Timestamp) backupValue.clone();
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
