package com.miberex.daisho.gui.framework;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator of the application plug-in.
 */
public class DaishoPlugin extends AbstractUIPlugin {

	// The shared instance
	private static DaishoPlugin plugin;

	/**
	 * The constructor
	 */
	public DaishoPlugin() {
		// The platform creates the activator once; until then getDefault returns null.
		plugin = this;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static DaishoPlugin getDefault() {
		return plugin;
	}
}
