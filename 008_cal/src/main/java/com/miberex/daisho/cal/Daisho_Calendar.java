package com.miberex.daisho.cal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Constants;

/**
 * Main plugin class for Calendar.
 *
 */
public class Daisho_Calendar extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "Daisho_Calendar";

	// The shared instance
	private static Daisho_Calendar plugin;

        public static String CAL_MENU = "calMenu";

	/**
	 * The constructor
	 */
	public Daisho_Calendar() {
		// The workbench creates this plugin once, so the static instance is set here and
		// getDefault returns null before construction.
		plugin = this;
	}

	/**
	 * Looks up the version of this plugin's bundle
	 * 
	 * @return the version, or null if it isn't a string
	 */
	public static String getPluginVersion() {
		// Bundle-Version is read from the manifest headers; a missing header yields null from the
		// lookup and so null from this method.
		Object obj = getDefault().getBundle().getHeaders().get(Constants.BUNDLE_VERSION);
		if (obj instanceof String) {
			return (String) obj;
		}
		return null;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Daisho_Calendar getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative
	 * path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

}
