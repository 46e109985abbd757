package com.miberex.daisho.core.prefs.core;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * This class encapsulates colors that are used by the application. The Display
 * must not equal null, or the Color constructor will fail with an exception.
 * This allows all colors used by the GUI to be verified. Using an enum enforces
 * the design decision that each color has a purpose, rather than just pulling
 * random colors (hex values) from a palette. Use {@link #getColor()} to obtain
 * an instance of org.eclipse.swt.graphics.Color for use in the GUI.
 * 
 * @see org.eclipse.swt.graphics.Color
 */
// @formatter:off
public enum E_Daisho_Color {
	/**
	 * Each component is an RGB value in the range 0 to 255.
	 */
	DARK_RED(137, 12, 8),
	MEDIUM_BROWN(180, 111, 94),
	LIGHT_ROSE(229, 200, 188),
	WHITE(255, 255, 255),
	BLACK(0, 0, 0);

	private Color color;
	/**
	 * Display.getCurrent() is null off the UI thread, so the enum must first be touched on the UI
	 * thread. Each Color is created once and shared by every caller.
	 */
	private Display display = Display.getCurrent();

	/**
	 * SWT returns an exception if the Display == null, so keep all colors in
	 * the GUI to be defined here, so the code can be verified.
	 * 
	 * @param r
	 * @param g
	 * @param b
	 */
	private E_Daisho_Color(int r, int g, int b) {
		color = new Color(display, r, g, b);
	}

	public Color getColor() {
		return color;
	}


}
// @formatter:on
