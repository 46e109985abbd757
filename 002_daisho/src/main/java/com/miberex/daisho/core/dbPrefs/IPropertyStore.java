/*
 * Typed read and write contract shared by the in-memory default store and the database-backed
 * store, together with the type defaults returned when a name has no value.
 */
package com.miberex.daisho.core.dbPrefs;

public interface IPropertyStore {
    /**
     * AbstractPropertyStore's getters return these when nothing is stored. DBPreferenceStore reads
     * end up here when neither of its stores has the name.
     */
    public static final boolean BOOLEAN_DEFAULT = false;
    public static final double  DOUBLE_DEFAULT  = 0.0d;
    public static final float   FLOAT_DEFAULT   = 0.0f;
    public static final int     INTEGER_DEFAULT = 0;
    public static final long    LONG_DEFAULT    = 0L;
    public static final String  STRING_DEFAULT  = "";

    public boolean containsKey(String namespace);
    public Boolean getBoolean(String namespace);
    public Double  getDouble(String namespace);
    public Float   getFloat(String namespace);
    public Integer getInt(String namespace);
    public Long    getLong(String namespace);
    public String  getString(String namespace);
    /**
     * In AbstractPropertyStore a null value removes the name rather than storing it.
     */
    public void setValue(String namespace, Boolean value);
    public void setValue(String namespace, Double  value);
    public void setValue(String namespace, Float   value);
    public void setValue(String namespace, Integer value);
    public void setValue(String namespace, Long    value);
    public void setValue(String namespace, String  value);
}
