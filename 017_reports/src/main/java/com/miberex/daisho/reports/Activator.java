package com.miberex.daisho.reports;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class Activator extends AbstractUIPlugin {
	// The plug-in ID
	public static final String PLUGIN_ID = "com.miberex.daisho.reports"; //$NON-NLS-1$
	// The shared instance
	private static Activator instance = null;

	/**
	 * The framework normally creates the plug-in; recording the instance here lets getDefault
	 * return that same object.
	 */
	public Activator() {
		super();
		instance = this;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		if (instance == null) {
			instance = new Activator();
		}
		return instance;
	}
}
