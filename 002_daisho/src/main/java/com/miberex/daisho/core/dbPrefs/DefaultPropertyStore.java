/*
 * Keeps defaults in a plain in-memory HashMap, so they last only as long as this object, and no
 * database is involved.
 */
package com.miberex.daisho.core.dbPrefs;

import java.util.HashMap;

public class DefaultPropertyStore extends AbstractPropertyStore {

    private final HashMap<String, String> defaults;

    public DefaultPropertyStore() {

        super();

        defaults = new HashMap<String, String>();
    }

    @Override
    public boolean containsKey(String namespace) {

        return defaults.containsKey(namespace);
    }

    @Override
    protected String get(String namespace) {

        // An unknown name gives null, so the typed getters return the type defaults.
        return defaults.get(namespace);
    }

    @Override
    protected void put(String namespace, String value) {

        defaults.put(namespace, value);
    }

    @Override
    protected void remove(String namespace) {

        defaults.remove(namespace);
    }
}
