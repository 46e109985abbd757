package com.miberex.daisho.version;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator of the version plug-in; its preference store keeps the "do not ask again" choice.
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.miberex.daisho.version"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * The platform makes one instance; getDefault returns null until this constructor has run.
	 */
	public Activator() {
		plugin = this;
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
