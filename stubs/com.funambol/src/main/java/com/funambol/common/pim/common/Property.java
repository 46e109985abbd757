/*
 * Stand-in for the Funambol PIM library (outside code that no registry serves).
 * A property value of a PIM item.
 */
package com.funambol.common.pim.common;

public class Property {

	private Object propertyValue;

	public Property() {
	}

	public Property(String value) {
		this.propertyValue = value;
	}

	public Object getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(Object propertyValue) {
		this.propertyValue = propertyValue;
	}

	public String getPropertyValueAsString() {
		return propertyValue == null ? null : String.valueOf(propertyValue);
	}
}
