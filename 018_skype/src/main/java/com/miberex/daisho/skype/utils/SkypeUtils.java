package com.miberex.daisho.skype.utils;

import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

public class SkypeUtils {

	/**
	 * Copies an AWT image (such as the Skype avatar) pixel by pixel, with its transparency, into
	 * a new SWT image, which the caller disposes.
	 */
	public static Image awtImageToSwt(BufferedImage bufferedImage) {
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();
		// A 24-bit direct palette with red in the high byte, matching the RGB bits of an ARGB int.
		// Alpha is set separately per pixel.
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int argb = bufferedImage.getRGB(x, y);
				data.setPixel(x, y, argb & 0xFFFFFF);
				// Example: 0x80FF0000 gives pixel 0xFF0000 and alpha 0x80, which is 128.
				data.setAlpha(x, y, (argb >>> 24) & 0xFF);
			}
		}
		return new Image(Display.getDefault(), data);
	}
}
