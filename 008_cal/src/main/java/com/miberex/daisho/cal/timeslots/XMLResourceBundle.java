/*
 * Serves strings as a ResourceBundle whose entries come from a Properties XML document loaded at
 * construction.
 */
package com.miberex.daisho.cal.timeslots;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

public class XMLResourceBundle extends ResourceBundle {
    private Properties props = new Properties();

    XMLResourceBundle(InputStream stream) throws IOException {
        // loadFromXML closes the stream after reading and throws on malformed XML.
        props.loadFromXML(stream);
    }

    @Override
    public Enumeration<String> getKeys() {
        return Collections.enumeration(props.stringPropertyNames());
    }

    @Override
    protected Object handleGetObject(String key) {
        // A missing key yields null, so ResourceBundle tries its parent or throws
        // MissingResourceException.
        return props.getProperty(key);
    }

}
