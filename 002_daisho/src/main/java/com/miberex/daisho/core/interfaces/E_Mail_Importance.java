/*
 * Maps importance codes 1 to 3 to constants with an English label and an optional left-aligned
 * icon that is built on first request and cached.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.utils.WideImages;

import org.eclipse.swt.graphics.Image;

public enum E_Mail_Importance {
	LOW("Low", 1, "com.miberex.daisho.email", "images/not-important.png"),
	NORMAL("Normal", 2, null, null),
	HIGH("High", 3, "com.miberex.daisho.email", "images/important.png");

	public final String decode;
	public final int code;

	private final String pluginId;
	private final String imageLocation;
	private Image image = null;

	private E_Mail_Importance(String decode, int code, String pluginId, String imageLocation) {
		this.decode = decode;
		this.code = code;
		this.pluginId = pluginId;
		this.imageLocation = imageLocation;
	}

	public Image getImage(){
		// NORMAL has neither a plugin id nor a location, so it never gets an icon.
		if(pluginId != null && imageLocation != null) {
			if(this.image == null)
				this.image = WideImages.getWideImageLeftAligned(pluginId, imageLocation);
		    return this.image;

		}else {
		    return null;
		}
	}

	public String toString() {
		return decode;
	}

	public static E_Mail_Importance getImportance(int importance) {
		switch(importance)
		{
		case 1: return LOW;
		case 3: return HIGH;
		}
		// Code 2 and every unknown code fall back to NORMAL.
		return NORMAL;
	}

	public static E_Mail_Importance [] toArray() {
	    // Each call builds a new array in ascending code order.
	    return new E_Mail_Importance[] {LOW, NORMAL, HIGH};
	}

}
