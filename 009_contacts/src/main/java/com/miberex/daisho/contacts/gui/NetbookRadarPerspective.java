package com.miberex.daisho.contacts.gui;

/**
 * The radar perspective for small screens (id + ".netbook"): a narrow navigation bar.
 */
public class NetbookRadarPerspective extends RadarPerspective {

	public NetbookRadarPerspective() {
		// 0.05 is the smallest ratio the layout accepts, against 0.15 by default.
		super(0.05f);
	}
}
