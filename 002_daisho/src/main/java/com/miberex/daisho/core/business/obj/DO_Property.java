package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.business.obj.DO_PropertyType.E_DaishoPropertyAttr;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.ResultSet;

/**
 * Represents a generic property. This type of DaishoObject is a lower level
 * object, so some of the functionality from a normal DaishoObject used in other
 * places is not uses, such as AttributeDefs and queries.
 * 
 * 
 */
public class DO_Property extends DO_DaishoObject {

	/**
	 * Value set at initialization.
	 */
	String initialValue = "";

	/**
	 * Returns a property with null values and ties it to a particular
	 * namespace/key/ Does not check if that namespace or key already exists.
	 * 
	 * @param namespace
	 * @param key
	 * @return
	 */
	public static DO_Property createEmptyProperty(String namespace, String key) {
		// The factory returns the base type, so the cast depends on DO_PropertyType.createNewObj
		// building a DO_Property.
		DO_Property np = (DO_Property) DO_PropertyType.getInstance().createNewObj();
		np.setNamespace(namespace);
		np.setKey(key);
		return np;
	}

	public DO_Property() {
		super(DO_PropertyType.getInstance());
	}

	@Override
	protected void setDefaultValues() {
		// No defaults for the properties
	}

	/**
	 * Returns the namespace of the property
	 * 
	 * @return the namespace of the property
	 */
	public String getNamespace() {
		DA_String attr = (DA_String) attrList.get(E_DaishoPropertyAttr.NAMESPACE.def.getAttrID());
		return attr.get();
	}

	/**
	 * Sets the namespace of the property.
	 * 
	 * @param namespace
	 *            namespace of the property.
	 */
	public void setNamespace(String namespace) {
		DA_String attr = (DA_String) attrList.get(E_DaishoPropertyAttr.NAMESPACE.def.getAttrID());
		attr.set(namespace);
	}

	/**
	 * Returns the key of the property.
	 * 
	 * @return the key of the property
	 */
	public String getKey() {
		DA_String attr = (DA_String) attrList.get(E_DaishoPropertyAttr.KEY.def.getAttrID());
		return attr.get();
	}

	/**
	 * Sets the key of the property.
	 * 
	 * @param key
	 *            key of the property
	 */
	public void setKey(String key) {
		DA_String attr = (DA_String) attrList.get(E_DaishoPropertyAttr.KEY.def.getAttrID());
		attr.set(key);
	}

	/**
	 * Returns the value of the property of null, if no value is set.
	 * 
	 * @return the value of the property of null, if no value is set.
	 */
	public String getValue() {
		DA_String attr = (DA_String) attrList.get(E_DaishoPropertyAttr.VALUE.def.getAttrID());
		return attr.get();
	}

	/**
	 * Sets the value of the property.
	 * 
	 * @param value
	 *            value of the property.
	 */
	public void setValue(String value) {
		DA_String attr = (DA_String) attrList.get(E_DaishoPropertyAttr.VALUE.def.getAttrID());
		attr.set(value);
	}

	/**
	 * After a load, the value is set to "initialValue"
	 */
	@Override
	public void load(ResultSet rs) throws DaishoDB_Exception {
		super.load(rs);
		// Runs after super.load so the snapshot holds the value that was just read.
		setInitialValue();
	}

	/**
	 * After a store, the value is set to "initialValue"
	 */
	@Override
	public void store(DBConnectionType connType) throws DaishoDB_Exception {
		super.store(connType);
		// Runs after super.store so a value that has been saved no longer counts as modified.
		setInitialValue();
	}

	/**
	 * Sets the initial value to current value.
	 */
	private void setInitialValue() {
		// Null is stored as an empty string, which keeps initialValue non-null for the equals call
		// in isValueModified.
		this.initialValue = getValue();
		if (this.initialValue == null)
			this.initialValue = "";
	}

	/**
	 * Returns true, if the value of the property has been modified, otherwise,
	 * false.
	 * 
	 * @return true, if the value of the property has been modified, otherwise,
	 *         false.
	 */
	public boolean isValueModified() {
		// A null current value always counts as modified, even right after a load that read null,
		// because the snapshot holds "" and "".equals(null) is false.
		return !initialValue.equals(getValue());
	}

	@Override
	public String toString() {
		// Gives output like "DBProperty [ns:key=val]"; any part that is null prints as "null".
		StringBuilder str = new StringBuilder("DBProperty [");
		str.append(this.getNamespace()).append(":");
		str.append(this.getKey());
		str.append("=").append(this.getValue());
		str.append("]");
		return str.toString();
	}
}
