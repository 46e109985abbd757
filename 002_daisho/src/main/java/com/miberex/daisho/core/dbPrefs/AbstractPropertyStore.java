/*
 * Typed reads and writes are built on three string operations that a subclass supplies: get, put
 * and remove. Each typed getter fetches the raw string and parses it, and falls back to the
 * interface's type default when nothing is stored. Each typed setter passes its value to one
 * private routine, which stores the value's text form or, for null, removes the name. A subclass
 * only decides where the strings are kept.
 */
package com.miberex.daisho.core.dbPrefs;

public abstract class AbstractPropertyStore implements IPropertyStore {

    @Override
    public abstract boolean containsKey(String attr);

    @Override
    public Boolean getBoolean(String attr) {

        String value = get(attr);

        if (value != null) {
            // parseBoolean does not throw: any text other than "true" (case ignored) gives false.
            return Boolean.parseBoolean(value);
        }

        return BOOLEAN_DEFAULT;
    }

    @Override
    public Double getDouble(String attr) {

        String value = get(attr);

        if (value != null) {
            // Text that is not a number makes parseDouble throw NumberFormatException; the type
            // default is used only when nothing is stored.
            return Double.parseDouble(value);
        }

        return DOUBLE_DEFAULT;
    }

    @Override
    public Float getFloat(String attr) {

        String value = get(attr);

        if (value != null) {
            return Float.parseFloat(value);
        }

        return FLOAT_DEFAULT;
    }

    @Override
    public Integer getInt(String attr) {

        String value = get(attr);

        if (value != null) {
            // For example, stored "42" gives 42, but stored "4.2" throws NumberFormatException
            // instead of returning 0.
            return Integer.parseInt(value);
        }

        return INTEGER_DEFAULT;
    }

    @Override
    public Long getLong(String attr) {

        String value = get(attr);

        if (value != null) {
            return Long.parseLong(value);
        }

        return LONG_DEFAULT;
    }

    @Override
    public String getString(String attr) {

        String value = get(attr);

        if (value != null) {
            return value;
        }

        return STRING_DEFAULT;
    }

    @Override
    public void setValue(String namespace, Boolean value) {

        setProperty(namespace, value);
    }

    @Override
    public void setValue(String namespace, Double value) {

        setProperty(namespace, value);
    }

    @Override
    public void setValue(String namespace, Float value) {

        setProperty(namespace, value);
    }

    @Override
    public void setValue(String namespace, Integer value) {

        setProperty(namespace, value);
    }

    @Override
    public void setValue(String namespace, Long value) {

        setProperty(namespace, value);
    }

    @Override
    public void setValue(String namespace, String value) {

        setProperty(namespace, value);
    }

    /**
     * A null name is rejected before any store is touched. A null value removes the name, so the
     * literal text "null" is never stored.
     */
    private void setProperty(String namespace, Object value) {

        String attr;

        if (namespace == null) {
            throw new IllegalArgumentException("The name of a property is not allowed to be null");
        }

        if (value != null) {

            if (value instanceof String) {
                attr = (String) value;
            } else {
                // For example, a boxed Double 1.5 becomes "1.5", which getDouble parses back to
                // 1.5.
                attr = String.valueOf(value);
            }

            put(namespace, attr);
        } else {
            remove(namespace);
        }
    }

    protected abstract String get(String namespace);
    protected abstract void put(String namespace, String value);
    protected abstract void remove(String namespace);
}
