package com.miberex.daisho.bug.report.report;

import java.util.Dictionary;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class Activator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.miberex.daisho.report";

    // The shared instance
    private static Activator plugin;
    
    /**
     * The constructor
     */
    public Activator() {
        plugin = this;
    }
    
    /**
     * Returns the value of the bundle's Bundle-Version manifest header, or null when that header
     * is absent or not a String.
     */
    public static String getPluginVersion() {
    	Dictionary<?, ?> bundles = Activator.getDefault().getBundle().getHeaders();
		Object oVersion = bundles.get("Bundle-Version"); //$NON-NLS-1$
		if (oVersion instanceof String) {
			return (String)oVersion;
		}
		return null;
	}

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault() {
    	// Falls back to constructing an instance, whose constructor stores itself in plugin, so
    	// this never returns null.
    	if (plugin == null) {
    		new Activator();
    	}
        return plugin;
    }
	
}
