package com.miberex.daisho.v;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the vCard plug-in; its preference store keeps the vCard settings.
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.miberex.daisho.v"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Null before start and after stop, so a caller outside the plug-in's running life gets no
	 * instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
