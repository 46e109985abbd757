/*
 * Hands out SWT fonts. Named and system fonts are cached in a static two-level map, keyed by
 * device and then by requested name, and are rebuilt when missing or disposed. The bold, italic
 * and bigger variants instead build a new, uncached Font on the default display from the first
 * FontData of the given font on every call. getFont goes through getFontMap and then findFont.
 */
package com.miberex.daisho.gui_core.utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class FontUtil {

	/**
	 * Keyed first by device, then by requested name; the null name key holds the system font.
	 */
	private static final Map<Device, Map<String, Font>> deviceFontMap = new HashMap<Device, Map<String, Font>>();
	
	public static Font getFixedWidthFont(Device device) {
		return getFont(device, "Courier"); //$NON-NLS-1$
	}

	public static Font getSystemFont(Device device) {
		return getFont(device, null);
	}

	public static Font getFont(Device device, String name) {
		Map<String, Font> fontMap = getFontMap(device);
		Font font = fontMap.get(name);
		// A cached font that was disposed elsewhere is replaced rather than returned.
		if (font == null || font.isDisposed()) {
			font = findFont(device, name);
			fontMap.put(name, font);
		}
		return font;
	}

	public static Map<String, Font> getFontMap(Device device) {
		Map<String, Font> map = deviceFontMap.get(device);
		if (map == null) {
			map = new HashMap<String, Font>();
			deviceFontMap.put(device, map);
		}
		return map;
	}

	public static Font findFont(Device device, String name) {
		if (name != null) {
			// Only scalable fonts are listed, and the test is a substring match, so "Courier" also
			// matches a name such as "Courier New"; the first match wins and is created at height
			// 11.
			FontData fontData[] = device.getFontList(null, true);
			for (FontData data : fontData) {
				if (data.getName() != null && data.getName().contains(name)) {
					name = data.getName();
					return new Font(device, name, 11, SWT.NORMAL);
				}
			}
		}
		// Also reached when name is null or nothing matches, which is how getSystemFont gets its
		// result.
		return device.getSystemFont();
	}

    public static Font getBoldFont(Font original) {
	    
		// Only the first FontData entry is read, and the new Font is made on the default display
		// rather than on the original font's device.
		FontData data = original.getFontData()[0];
		return new Font(Display.getDefault(), data.getName(), data.getHeight(), data.getStyle() | SWT.BOLD);
	}
	
	public static Font getItalicFont(Font original) {
		
		FontData data = original.getFontData()[0];
		return new Font(Display.getDefault(), data.getName(), data.getHeight(),
		        data.getStyle() | SWT.ITALIC);
	}
	
	public static Font getBiggerFont(Font original, int increment, boolean bold) {
	    
		FontData data = original.getFontData()[0];
		String name = data.getName();
		int height = data.getHeight() + increment;
		int style = data.getStyle();
		if (bold) {
			style = style | SWT.BOLD;
		}
		return new Font(Display.getDefault(), name, height, style);
	}

	public static Font getBiggerFont(Font original, int increment) {
		return getBiggerFont(original, increment, false);
	}
}
