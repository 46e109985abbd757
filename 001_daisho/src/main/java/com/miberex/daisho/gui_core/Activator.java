package com.miberex.daisho.gui_core;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator of the gui_core plug-in; its bundle holds the shared images.
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.miberex.daisho.gui_core"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
		// The platform creates the plug-in once, and getDefault returns null until this
		// constructor has run.
		plugin = this;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
