package com.miberex.daisho.dashboard;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the dashboard bundle; it gives the bundle's preference store.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.miberex.daisho.dashboard"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set after super.start and cleared before super.stop, so getDefault returns null while
		// the bundle is not started.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
