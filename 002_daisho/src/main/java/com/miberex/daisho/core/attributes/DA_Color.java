package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.sync.xml.Attribute;
import com.miberex.daisho.sync.xml.ObjectFactory;
import com.miberex.daisho.sync.xml.Value;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * A color daisho attribute. Containing an Color object (swt).
 * 
 * 
 */
public class DA_Color extends DA_DaishoAttr {

	/** The color value associated with this attribute. */
	Color								value							= null;
	
	/** Back up for the color value. */
	private Color backUpColor;

	/**
	 * Instantiates a new daisho color attribute.
	 * 
	 * @param object
	 *            the object that this attribute belongs to
	 * @param type
	 *            the attribute type for this attribute
	 */
	public DA_Color(final DO_DaishoObject object, final DA_DaishoAttrType type) {
		super(object);
		attrType = type;
	}

	/**
	 * Get method.
	 * 
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#get()
	 */
	@Override
	public String get() {
		// Requires a value to have been set or loaded first. The text is the color's own toString,
		// not the packed int that goes to the database.
		return value.toString();
	}

	/**
	 * Returns the held SWT color itself, not a copy.
	 */
	public Color getColor() {
		return value;
	}
	
	/**
	 * Gets the component value.
	 * 
	 * @param component
	 *            the component
	 * 
	 * @return the component value
	 * 
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#getComponentValue(com.miberex.daisho.core.attributes.DA_DaishoAttr.E_DaishoAttrComp)
	 */
	@Override
	public String getComponentValue(
			final DA_DaishoAttr.E_DaishoAttrComp component) {
		// A color has no separate components, so every component returns the same text as get().
		return get();
	}

	/**
	 * Retrieve value from db.
	 * 
	 * @param rs
	 *            the result set containing the data
	 * 
	 * @throws SQLException
	 *             if retrieving value from database is unsuccessful
	 * 
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#retrieveValue(java.sql.ResultSet)
	 */
	@Override
	public void retrieveValue(final ResultSet rs) throws SQLException {
		// Reads the packed int from the first mapped column and unpacks it. Clearing modified
		// afterwards marks the value as matching the database.
		value = DA_ColorType.unserialize(rs.getInt(attrType
				.getSQL_ColumNames().get(0)));
		modified = false;
	}

	/**
	 * Retrieve deep not needed for this attribute type.
	 * 
	 * @throws SQLException
	 *             if the retrieve fails
	 * 
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#retrieveValueDeep()
	 */
	@Override
	public void retrieveValueDeep() throws SQLException {
	}

	/**
	 * Store value.
	 * 
	 * @param ps
	 *            the prepared statement containing the data to be stored
	 * @param index
	 *            the index in the prepared statement
	 * 
	 * @return the index of last column in prepared statement
	 * 
	 * @throws SQLException
	 *             if the prepared statement encounters a problem
	 * 
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#storeValue(java.sql.PreparedStatement,
	 *      int)
	 */
	@Override
	public int storeValue(final PreparedStatement ps, int index)
			throws SQLException {
		// Packs the color as red*65536 + green*256 + blue. For example, (255,128,0) becomes
		// 16744448. The index moves past the one column this attribute uses.
		ps.setInt(index++, DA_ColorType.serialize(value));
		modified = false;
		return index;
	}

	/**
	 * Sets the value.
	 * 
	 * @param color
	 *            the new value
	 */
	public void set(final Color color) {
		// The first assignment always counts as a change, even when the new color is null.
		if (value == null) {
			value = color;
			modified = true;
		} else {
			// Setting an equal color leaves modified unchanged, so no needless store is triggered.
			if (!value.equals(color)) {
				value = color;
				modified = true;
			}
		}
	}
	
	/**
	 * Clone attr.
	 * 
	 * @param object
	 *            the object to which the clone should belong
	 * 
	 * @return the clone
	 * 
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#cloneAttr(com.miberex.daisho.core.business.obj.DO_DaishoObject)
	 */
	@Override
	public DA_DaishoAttr cloneAttr(final DO_DaishoObject object) {
		// The clone gets its own Color built on the current display, so disposing one does not
		// affect the other. Because the clone starts with no value, set() marks it modified.
		DA_Color ret = (DA_Color) attrType.createInstance(object);
		Color newVal = value == null ? null : new Color(Display.getCurrent(), value.getRGB());
		ret.set(newVal);
		return ret;
	}

	/**
	 * Serializes the attribute object.
	 * 
	 * @param attribute
	 *            the xml object to which the attribute shall be serialized
	 * 
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#serialize(com.miberex.daisho.sync.xml.Attribute)
	 */
	@Override
	public void serialize(final Attribute attribute) {
		attribute.setId(getAttrType().getAttrID());
		attribute.setName(getAttrType().getInternalName());

		// Serialize value
		ObjectFactory factory = new ObjectFactory();
		// Uses the same packing as DA_ColorType.serialize, written with shifts: (255,128,0) gives
		// 16744448.
		Value xmlvalue = factory.createValue();

		// Set the color packed into an int
		xmlvalue.setInt((value.getRed() << 16) + (value.getGreen() << 8)
				+ value.getBlue());

		// Attach the value to the attribute
		attribute.setValue(xmlvalue);
	}
	
	/**
	 * This methods shall be implemented by the attributes that are modified
	 * during calculation. These attributes shall keep backup copies so they can
	 * be restored.
	 * 
	 * 
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#backupCurrentValues()
	 */
	@Override
	public void backupCurrentValues() {
		if (value != null) {
			// Takes a copy rather than the reference, so a later set() cannot change the backup.
			// With no value, any earlier backup is kept.
			backUpColor = new Color(Display.getCurrent(), value.getRGB());
		}
	}
	
	/**
	 * This methods shall be implemented by the attributes that are modified
	 * during calculation. These attributes shall keep backup copies so they can
	 * be restored.
	 * 
	 * 
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#restoreValuesFromBackup()
	 */
	@Override
	public void restoreValuesFromBackup() {
		// Restores without touching the modified flag. With no backup taken, the current value
		// stays.
		if(backUpColor != null) 
			value = backUpColor;
	}
}
