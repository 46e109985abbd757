package com.miberex.daisho.activation.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator of the activation UI plug-in; its preference store keeps the licensing state.
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.miberex.daisho.activation.ui"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
		// The platform constructs the plug-in, and this instance becomes the one getDefault
		// returns.
		plugin = this;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		// Null until the platform has constructed the plug-in.
		return plugin;
	}
}
