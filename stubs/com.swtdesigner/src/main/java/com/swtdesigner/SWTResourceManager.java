/*
 * Stand-in for the GUI designer's SWT resource helper (outside code that no registry serves).
 * Only the members the program calls: cached colours and fonts, and an image with an overlay in a corner.
 */
package com.swtdesigner;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

	public static final int TOP_LEFT = 1;
	public static final int TOP_RIGHT = 2;
	public static final int BOTTOM_LEFT = 3;
	public static final int BOTTOM_RIGHT = 4;

	private static final Map<RGB, Color> colors = new HashMap<RGB, Color>();
	private static final Map<String, Font> fonts = new HashMap<String, Font>();
	private static final Map<String, Image> decorated = new HashMap<String, Image>();

	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}

	public static Color getColor(int r, int g, int b) {
		return getColor(new RGB(r, g, b));
	}

	public static Color getColor(RGB rgb) {
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	public static Font getFont(String name, int size, int style) {
		String key = name + '|' + size + '|' + style;
		Font font = fonts.get(key);
		if (font == null) {
			font = new Font(Display.getCurrent(), new FontData(name, size, style));
			fonts.put(key, font);
		}
		return font;
	}

	public static Image decorateImage(Image base, Image decorator, int corner) {
		String key = base.hashCode() + "|" + decorator.hashCode() + "|" + corner;
		Image result = decorated.get(key);
		// made anew when its user disposed it: a disposed base's handle, hence the key, comes back for a new base
		if (result == null || result.isDisposed()) {
			Rectangle b = base.getBounds();
			Rectangle d = decorator.getBounds();
			result = new Image(Display.getCurrent(), b.width, b.height);
			GC gc = new GC(result);
			gc.drawImage(base, 0, 0);
			int x = corner == TOP_LEFT || corner == BOTTOM_LEFT ? 0 : b.width - d.width;
			int y = corner == TOP_LEFT || corner == TOP_RIGHT ? 0 : b.height - d.height;
			gc.drawImage(decorator, x, y);
			gc.dispose();
			decorated.put(key, result);
		}
		return result;
	}
}
