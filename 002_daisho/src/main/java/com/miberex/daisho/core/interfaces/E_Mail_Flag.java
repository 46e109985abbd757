/*
 * Maps the integer flag codes stored for e-mails to constants that carry a localized label, an
 * icon, a wide icon and a pale tint. The icons and the tint are built on first request and then
 * cached inside the constant. The tint combines a hue in degrees with a fixed low saturation and
 * full brightness, and a hue outside 0 to just below 360 means the flag has no tint. getFlag
 * covers codes 0 to 7, while ALL_OPEN is reached only through the filter list.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.utils.WideImages;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * flags to mark e-mails
 */
public enum E_Mail_Flag {
   /**
    * Hue -1 leaves rgb null, so getColor returns null for NONE, and its null image location makes
    * both image getters return null.
    */
   NONE(0, Messages.getString("E_Mail_Flag.0"), "com.miberex.daisho.email", null, -1.0f),
   RED(1, Messages.getString("E_Mail_Flag.2"), "com.miberex.daisho.email", "images/flags/flag-red.png", 0.0f),
   BLUE(2, Messages.getString("E_Mail_Flag.1"), "com.miberex.daisho.email", "images/flags/flag-blue.png", 240.0f),
   YELLOW(3, Messages.getString("E_Mail_Flag.8"), "com.miberex.daisho.email", "images/flags/flag-yellow.png", 50.0f),
   GREEN(4, Messages.getString("E_Mail_Flag.11"), "com.miberex.daisho.email", "images/flags/flag-green.png", 120.0f),
   ORANGE(5, Messages.getString("E_Mail_Flag.14"), "com.miberex.daisho.email", "images/flags/flag-orange.png", 30.0f),
   PURPLE(6, Messages.getString("E_Mail_Flag.17"), "com.miberex.daisho.email", "images/flags/flag-purple.png", 300.0f),
   COMPLETE(7, Messages.getString("E_Mail_Flag.20"), "com.miberex.daisho.email", "images/tick.png", -1.0f), 
   /**
    * ALL_OPEN shares hue 0 with RED, so both yield the same tint.
    */
   ALL_OPEN(8, Messages.getString("E_Mail_Flag.3"), "com.miberex.daisho.email", "images/flags/flag.png", 0.0f);

    /**
     * Low saturation at full brightness gives pastel tints, so RED at hue 0 becomes RGB 255, 204,
     * 204.
     */
    private static final float SATURATION = 0.2f;
    private static final float BRIGHNESS = 1.0f;
    
    public final int code;
	public final String decode;

	private final String pluginId;
	private final String imageLocation;
	private final RGB rgb;
	private Image image = null;
	private Image wideImage = null;
	private Color color = null;
	
	private E_Mail_Flag(int code, String decode, String pluginId, String imageLocation, float hue) {
		this.code = code;
		this.decode = decode;
		this.pluginId = pluginId;
		this.imageLocation = imageLocation;
		if(hue >= 0.0f && hue < 360.0f) {
		    this.rgb = new RGB(hue, SATURATION, BRIGHNESS);
		}else {
		    this.rgb = null;
		}
	}

	public Image getImage(){
		if(pluginId != null && imageLocation != null) {
			if(this.image == null) {
				// If no descriptor is found, the image stays null and the lookup runs again on the
				// next call.
				ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, imageLocation);
				if(desc != null)
				    this.image = desc.createImage();
			}
		    return this.image;

		}else {
		    return null;
		}
	}

	public Image getWideImage(){
		if(pluginId != null && imageLocation != null) {
			if(this.wideImage == null) {
	            // The wide image is cached apart from the plain image, so the two getters never
	            // share a result.
	            this.wideImage = WideImages.getWideImageCenterAligned(pluginId, imageLocation);
			}
		    return this.wideImage;
		}else {
		    return null;
		}
	}

	public Color getColor() {
	    if(this.rgb == null) {
	        return null;
	    }
		if(this.color == null) {
			// The color is created once on the default Display and reused by later calls.
			this.color = new Color(Display.getDefault(), this.rgb);
		}
	    return this.color;
	}
	
	public static E_Mail_Flag getFlag(int flag) {
		switch(flag)
		{
		case 0: return NONE;
		case 1: return RED;
		case 2: return BLUE;
		case 3: return YELLOW;
		case 4: return GREEN;
		case 5: return ORANGE;
		case 6: return PURPLE;
		case 7: return COMPLETE;
		// Code 8 of ALL_OPEN and any unknown code both give null.
		default: return null;
		}
	}

	private static ArrayList<E_Mail_Flag> filterList = null;

	/**
	 * Flags to filter e-mails
	 */
	public static ArrayList<E_Mail_Flag> getFilterFlags() {
	    // The list is built once and shared, so every caller gets the same list, with ALL_OPEN in
	    // first place instead of NONE.
	    if(filterList == null) {
	        filterList = new ArrayList<>(E_Mail_Flag.values().length);
	        filterList.add(ALL_OPEN);
	        filterList.add(E_Mail_Flag.RED);
	        filterList.add(E_Mail_Flag.BLUE);
	        filterList.add(E_Mail_Flag.YELLOW);
	        filterList.add(E_Mail_Flag.GREEN);
	        filterList.add(E_Mail_Flag.ORANGE);
	        filterList.add(E_Mail_Flag.PURPLE);
	        filterList.add(E_Mail_Flag.COMPLETE);
	    }
	    return filterList;
	}
}
