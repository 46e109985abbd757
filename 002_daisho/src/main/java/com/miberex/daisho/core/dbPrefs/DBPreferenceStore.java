/*
 * Puts two property stores behind the JFace IPersistentPreferenceStore interface: a
 * database-backed store for set values and an in-memory store for defaults. Each typed read asks
 * the database store first and falls back to the defaults store, which in turn falls back to the
 * type defaults. Each typed setValue compares the new value with the current effective value. On a
 * change it drops the stored entry when the new value equals the default, and it notifies the
 * registered listeners. All changes stay in memory until save writes them through the database
 * store.
 */
package com.miberex.daisho.core.dbPrefs;

import java.util.HashSet;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class DBPreferenceStore implements IPersistentPreferenceStore {

    /**
     * Adding the same listener twice keeps only one entry, and HashSet gives no fixed order of
     * notification.
     */
    final HashSet<IPropertyChangeListener> listeners  = new HashSet<IPropertyChangeListener>();
    /**
     * Defaults live only in memory; save never writes them.
     */
    final IPropertyStore defaults                     = new DefaultPropertyStore();
    final DBPropertyStore properties;

    public DBPreferenceStore(Class<?> owner) {

        // The class's canonical name becomes the owner, which decides which stored properties are
        // loaded.
        this(owner.getCanonicalName());
    }

    public DBPreferenceStore(String owner) {

        properties = new DBPropertyStore(owner);
    }

    @Override
    public void addPropertyChangeListener(IPropertyChangeListener listener) {

        listeners.add(listener);
    }

    @Override
    public void removePropertyChangeListener(IPropertyChangeListener listener) {

        listeners.remove(listener);
    }

    /**
     * Listeners run at once on the caller's thread. A listener that adds or removes listeners
     * during this loop changes the HashSet while it is being iterated, which throws
     * ConcurrentModificationException.
     */
    public void firePropertyChangeEvent(String namespace, Object oldValue, Object newValue) {

        PropertyChangeEvent event = new PropertyChangeEvent(this, namespace, oldValue, newValue);

        for (IPropertyChangeListener listener : listeners) {
            listener.propertyChange(event);
        }
    }

    @Override
    public boolean contains(String namespace) {

        // True when either store has the name, so a name with only a registered default counts as
        // present.
        if (properties.containsKey(namespace) || defaults.containsKey(namespace)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isDefault(String namespace) {

        // getString never yields null, so look at the raw stored value
        if (properties.get(namespace) == null) {
            // Also true for a name that was never set and has no default.
            return true;
        }

        return false;
    }

    /**
     * Writes straight to the database store: it does not compare with the default and fires no
     * event, unlike setValue(String, String). A null value removes the stored entry.
     */
    public void putValue(String namespace, String value) {

        properties.setValue(namespace, value);
    }

    /**
     * Removing the stored entry makes reads fall back to the default; no listener is notified.
     */
    public void setToDefault(String namespace) {

        putValue(namespace, null);
    }

    @Override
    public boolean needsSaving() {

        return properties.needsSaving();
    }

    @Override
    public void save() {

        // Persists pending changes and then reloads from the database.
        properties.save();
    }

    @Override
    public boolean getDefaultBoolean(String namespace) {

        // Reads only the defaults store, so a name with no registered default gives the type
        // default (false, 0 or "").
        return defaults.getBoolean(namespace);
    }

    @Override
    public double getDefaultDouble(String namespace) {

        return defaults.getDouble(namespace);
    }

    @Override
    public float getDefaultFloat(String namespace) {

        return defaults.getFloat(namespace);
    }

    @Override
    public int getDefaultInt(String namespace) {

        return defaults.getInt(namespace);
    }

    @Override
    public long getDefaultLong(String namespace) {

        return defaults.getLong(namespace);
    }

    @Override
    public String getDefaultString(String namespace) {

        return defaults.getString(namespace);
    }

    @Override
    public void setDefault(String namespace, double value) {

        // Changes only the defaults store and fires no event; a stored value that now equals the
        // new default stays stored.
        defaults.setValue(namespace, value);
    }

    @Override
    public void setDefault(String namespace, float value) {

        defaults.setValue(namespace, value);
    }

    @Override
    public void setDefault(String namespace, int value) {

        defaults.setValue(namespace, value);
    }

    @Override
    public void setDefault(String namespace, long value) {

        defaults.setValue(namespace, value);
    }

    @Override
    public void setDefault(String namespace, String value) {

        defaults.setValue(namespace, value);
    }

    @Override
    public void setDefault(String namespace, boolean value) {

        defaults.setValue(namespace, value);
    }

    @Override
    public boolean getBoolean(String namespace) {

        // containsKey is checked rather than the value, so a stored entry wins even when it equals
        // the default.
        if (properties.containsKey(namespace)) {
            return properties.getBoolean(namespace);
        }

        return getDefaultBoolean(namespace);
    }

    @Override
    public double getDouble(String namespace) {

        if (properties.containsKey(namespace)) {
            return properties.getDouble(namespace);
        }

        return getDefaultDouble(namespace);
    }

    @Override
    public float getFloat(String namespace) {

        if (properties.containsKey(namespace)) {
            return properties.getFloat(namespace);
        }

        return getDefaultFloat(namespace);
    }

    @Override
    public int getInt(String namespace) {

        if (properties.containsKey(namespace)) {
            return properties.getInt(namespace);
        }

        return getDefaultInt(namespace);
    }

    @Override
    public long getLong(String namespace) {

        if (properties.containsKey(namespace)) {
            return properties.getLong(namespace);
        }

        return getDefaultLong(namespace);
    }

    @Override
    public String getString(String namespace) {

        if (properties.containsKey(namespace)) {
            return properties.getString(namespace);
        }

        return getDefaultString(namespace);
    }

    @Override
    public void setValue(String namespace, boolean value) {

        boolean oldValue = getBoolean(namespace);

        if (value != oldValue) {

            // For example, with default true and stored false, setValue(true) removes the entry
            // and fires (false, true).
            boolean defaultValue = defaults.getBoolean(namespace);

            if (value == defaultValue) {
                properties.setValue(namespace, (Boolean)null);
            } else {
                // Autoboxing selects the setValue(String, Boolean) overload.
                properties.setValue(namespace, value);
            }

            firePropertyChangeEvent(namespace, oldValue, value);
        }
    }

    @Override
    public void setValue(String namespace, double value) {

        double oldValue = getDouble(namespace);

        // Java's != treats NaN as never equal to itself, so setting NaN always counts as a change,
        // while 0.0 and -0.0 compare equal and count as no change.
        if (value != oldValue) {

            double defaultValue = defaults.getDouble(namespace);

            if (value == defaultValue) {

                properties.setValue(namespace, (Double)null);
                // The event's new value is defaultValue, which equals value in this branch.
                firePropertyChangeEvent(namespace, oldValue, defaultValue);

            } else {

                properties.setValue(namespace, value);
                firePropertyChangeEvent(namespace, oldValue, value);
            }
        }
    }

    @Override
    public void setValue(String namespace, float value) {

        float oldValue = getFloat(namespace);

        if (value != oldValue) {

            float defaultValue = defaults.getFloat(namespace);

            if (value == defaultValue) {

                properties.setValue(namespace, (Float)null);
                firePropertyChangeEvent(namespace, oldValue, defaultValue);

            } else {

                properties.setValue(namespace, value);
                firePropertyChangeEvent(namespace, oldValue, value);
            }
        }
    }

    @Override
    public void setValue(String namespace, int value) {

        int oldValue = getInt(namespace);

        if (value != oldValue) {

            int defaultValue = defaults.getInt(namespace);

            if (value == defaultValue) {

                properties.setValue(namespace, (Integer)null);
                firePropertyChangeEvent(namespace, oldValue, defaultValue);

            } else {

                properties.setValue(namespace, value);
                firePropertyChangeEvent(namespace, oldValue, value);
            }
        }
    }

    @Override
    public void setValue(String namespace, long value) {

        long oldValue = getLong(namespace);

        if (value != oldValue) {

            long defaultValue = defaults.getLong(namespace);

            if (value == defaultValue) {

                properties.setValue(namespace, (Long)null);
                firePropertyChangeEvent(namespace, oldValue, defaultValue);

            } else {

                properties.setValue(namespace, value);
                firePropertyChangeEvent(namespace, oldValue, value);
            }
        }
    }

    @Override
    public void setValue(String namespace, String value) {

        String oldValue = getString(namespace);

        if (!oldValue.equals(value)) {

            String defaultValue = defaults.getString(namespace);

            // A null value is handled like the default. For example, with default "a" and stored
            // "b", setValue(null) removes "b" and fires ("b", "a").
            if (value == null || value.equals(defaultValue)) {

                properties.setValue(namespace, (String)null);
                firePropertyChangeEvent(namespace, oldValue, defaultValue);

            } else {

                properties.setValue(namespace, value);
                firePropertyChangeEvent(namespace, oldValue, value);
            }
        }
    }
}
