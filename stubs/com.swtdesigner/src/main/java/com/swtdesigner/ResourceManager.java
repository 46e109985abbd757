/*
 * Stand-in for the GUI designer's plug-in image helper (outside code that no registry serves).
 * Loads images from a plug-in's bundle and caches them by bundle and path.
 */
package com.swtdesigner;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ResourceManager extends SWTResourceManager {

	private static final Map<String, Image> images = new HashMap<String, Image>();

	public static ImageDescriptor getPluginImageDescriptor(AbstractUIPlugin plugin, String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(plugin.getBundle().getSymbolicName(), path);
	}

	public static Image getPluginImage(AbstractUIPlugin plugin, String path) {
		String key = plugin.getBundle().getSymbolicName() + '/' + path;
		Image image = images.get(key);
		if (image == null) {
			ImageDescriptor descriptor = getPluginImageDescriptor(plugin, path);
			image = descriptor == null ? null : descriptor.createImage();
			images.put(key, image);
		}
		return image;
	}
}
