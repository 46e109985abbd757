package com.miberex.daisho.core;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator of the core plug-in; its preference store holds the core preferences.
 */
public class Daisho_Core extends AbstractUIPlugin {

	// The shared instance
	private static Daisho_Core plugin;

	/**
	 * The constructor
	 */
	public Daisho_Core() {
		// The platform creates the activator, and getDefault returns null until then.
		plugin = this;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Daisho_Core getDefault() {
		return plugin;
	}
}
