package com.miberex.daisho.core.interfaces;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Set relation of a contact group node (union, intersection, exclusion).
 *
 */
public enum E_ContactGroupNode_SetRelation_Type {
	/**
	 * No entry has a plugin id or image path, so getImage returns null for all of them.
	 */
	UNION("Union", 1, null, null), //$NON-NLS-1$
	INTERSECT("Intersect", 2, null, null), //$NON-NLS-1$
	EXCLUDE("Exclude", 3, null, null); //$NON-NLS-1$

	public final String decode;
	public final int code;
	private final String pluginId;
	private final String imageLocation;
	private Image image = null;

	E_ContactGroupNode_SetRelation_Type(String s, int c, String pluginId, String imageLocation) {
		this.decode = s;
		this.code = c;
		this.pluginId = pluginId;
		this.imageLocation = imageLocation;
	}

	/**
	 * Loads the image once and caches it on the shared enum constant. A missing descriptor leaves
	 * the cache null, so the load is retried on each call.
	 */
	public Image getImage() {
		if (pluginId != null && imageLocation != null) {
			if (image == null) {
				ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, imageLocation);
				if (desc != null)
					image = desc.createImage();
			}
			return image;
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		return decode;
	}

	/** returns the set relation for the given number: 1 is UNION, 2 is INTERSECT, anything else EXCLUDE
	 * @param prio the number to map
	 */
	public static E_ContactGroupNode_SetRelation_Type getImportance(int prio) {
		switch (prio) {
		case 1:
			return E_ContactGroupNode_SetRelation_Type.UNION;
		case 2:
			return E_ContactGroupNode_SetRelation_Type.INTERSECT;
		default:
			return E_ContactGroupNode_SetRelation_Type.EXCLUDE;
		}
	}

}
