/*
 * Maps stored reaction codes to constants. A negative code marks an unread e-mail and zero or
 * above a read one, and the constant also tells whether the e-mail was answered or forwarded. Each
 * constant holds a short label, which is empty for plain unread and read, a display name used by
 * toString, and an optional centered icon built once and cached.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.utils.WideImages;

import org.eclipse.swt.graphics.Image;

public enum E_Mail_Reaction {
	UNREAD_FORWARDED(-2, Messages.getString("E_Mail_Reaction.12"), Messages.getString("E_Mail_Reaction.13"), "com.miberex.daisho.email", "images/next.png"),
	UNREAD_ANSWERED(-1, Messages.getString("E_Mail_Reaction.8"), Messages.getString("E_Mail_Reaction.9"), "com.miberex.daisho.email", "images/reply.png"),
	/**
	 * UNREAD and READ have no image location, so getImage returns null for them.
	 */
	UNREAD(0,  "", Messages.getString("E_Mail_Reaction.1"), "com.miberex.daisho.email", null),
	READ(1,  "", Messages.getString("E_Mail_Reaction.5"), "com.miberex.daisho.email", null),
	READ_ANSWERED(2,  Messages.getString("E_Mail_Reaction.8"), Messages.getString("E_Mail_Reaction.9"), "com.miberex.daisho.email", "images/reply.png"),
	READ_FORWARDED(3,  Messages.getString("E_Mail_Reaction.12"), Messages.getString("E_Mail_Reaction.13"), "com.miberex.daisho.email", "images/next.png");

	public final int code;
	public final String decode;
	public final String name;

	private final String pluginId;
	private final String imageLocation;
	private Image image = null;

	private E_Mail_Reaction(int code, String decode, String name, String pluginId, String imageLocation) {
		this.code = code;
		this.decode = decode;
		this.name = name;
		this.pluginId = pluginId;
		this.imageLocation = imageLocation;
	}

	public Image getImage(){
		if(pluginId != null && imageLocation != null) {
			if(this.image == null)
				this.image = WideImages.getWideImageCenterAligned(pluginId, imageLocation);
		    return this.image;

		}else {
		    return null;
		}
	}

	public static E_Mail_Reaction getReaction(int reaction) {
		switch(reaction)
		{
		case -2: return UNREAD_FORWARDED;
		case -1: return UNREAD_ANSWERED;
		case 0: return UNREAD;
		case 1: return READ;
		case 2: return READ_ANSWERED;
		case 3: return READ_FORWARDED;
		}
		// Any code outside -2 to 3 falls back to UNREAD.
		return UNREAD;
	}

    public String toString() {
        // This shows the display name rather than the short label.
        return name;
    }

}
