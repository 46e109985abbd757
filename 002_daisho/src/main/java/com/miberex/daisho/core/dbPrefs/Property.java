/*
 * Holds one value with two levels of fallback: getValue returns the set value, then the property
 * default, then the type default fixed at construction. The constructor rejects a null type
 * default, so getValue never returns null.
 */
package com.miberex.daisho.core.dbPrefs;

public class Property<T> {

    private final T typeDefault;
    private T propertyDefault  = null;
    private T value            = null;

    public Property(T typeDefault) {

        super();

        if (typeDefault == null) {
            throw new IllegalArgumentException("The property type default is not allowed to be null");
        }

        this.typeDefault = typeDefault;
    }

    public T getValue() {

        if (value != null) {
            return value;
        }

        return getDefault();
    }

    public void setValue(T value) {

        // Setting null brings back the default chain.
        this.value = value;
    }

    public T getDefault() {

        if (propertyDefault != null) {
            return propertyDefault;
        }

        return typeDefault;
    }

    public void setDefault(T value) {

        // Null makes getDefault fall back to the type default again.
        this.propertyDefault = value;
    }
}
