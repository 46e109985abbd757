package com.miberex.daisho.jobs;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator class controls the plugin lifecycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.miberex.daisho.jobs"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	/**
	 * The constructor
	 */
	public Activator() {
		// The constructor registers itself as the shared instance, so getDefault returns the most
		// recently constructed activator.
		plugin = this;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		// Without a running platform, a bare instance is created on demand so callers never get
		// null.
		if (plugin == null) {
			new Activator();
		}
		return plugin;
	}
}
