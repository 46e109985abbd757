/*
 * Loads images from plug-in bundles and draws small coloured circle icons. One icon per Color is
 * cached in a static map, so repeated calls share the same Image. Icons are 16 pixels square, with
 * the coloured disc inset by OFFSET.
 */
package com.miberex.daisho.gui_core.utils;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class ImageUtils {

    /**
     * The height of the small icon.
     */
    public static final int ICON_IMAGE_HEIGHT = 16;
    public static final int ICON_HEIGHT = 10;
    public static final int OFFSET = 3;
    private static final HashMap<Color, Image> colorIconMap = new HashMap<Color, Image>();

    public static ImageDescriptor fetchImageDescriptor(String pluginId, String pathFromPlugin) {
        Bundle bundle = Platform.getBundle(pluginId);
        Path path = new Path(pathFromPlugin);
        URL url = FileLocator.find(bundle, path, null);
        return ImageDescriptor.createFromURL(url);
    }

    public static Image fetchImage(String pluginId, String pathFromPlugin) {
        // createImage builds a new Image on every call, which the caller must dispose.
        return fetchImageDescriptor(pluginId, pathFromPlugin).createImage();
    }

    public static Image getContextColorIcon(Color c) {

        if (c != null) {
            Image i = null;
            // Lookup uses Color equality, so equal colours share one cached icon; nothing in this
            // class disposes the cached images.
            if (colorIconMap.containsKey(c)) {
                i = colorIconMap.get(c);
                // Reuse Image, dont need so many copies.
            } else {
                i = getTransparentContextCircleColorIcon(c);
                colorIconMap.put(c, i);
            }
            return i;
        } else {
            return null;
        }
    }

    private static Image getContextSquareColorIcon(Color c) {

        final Image contextImage = new Image(Display.getDefault(), ICON_IMAGE_HEIGHT, ICON_IMAGE_HEIGHT);
        GC gc = new GC(contextImage);
        gc.setBackground(c);
        gc.fillRectangle(OFFSET, OFFSET, ICON_HEIGHT, ICON_HEIGHT);
        gc.dispose();
        return contextImage;
    }

    private static Image getTransparentContextCircleColorIcon(Color c) {

        final Image source = new Image(Display.getDefault(), ICON_IMAGE_HEIGHT, ICON_IMAGE_HEIGHT);
        GC sourceGC = new GC(source);
        sourceGC.setAntialias(SWT.ON);
        sourceGC.setBackground(getColor(SWT.COLOR_DARK_GRAY));
        // The dark grey disc is one pixel larger on each side. With OFFSET 3 and ICON_HEIGHT 10 it
        // spans pixels 2 to 13, and the coloured disc drawn over it at 3 to 12 leaves a one-pixel
        // outline.
        sourceGC.fillOval(OFFSET - 1, OFFSET - 1, ICON_HEIGHT + 2, ICON_HEIGHT + 2);

        sourceGC.setBackground(c);
        sourceGC.fillOval(OFFSET, OFFSET, ICON_HEIGHT, ICON_HEIGHT);
        sourceGC.dispose();

        // Need to do this here to get rid of bounding box.

        ImageData d = source.getImageData();
        // A new SWT Image starts filled with white, so making the white palette index transparent
        // hides the square around the circle; a white colour argument would also turn transparent.
        int i = d.palette.getPixel(new RGB(255, 255, 255));
        d.transparentPixel = i;
        Image contextImage = new Image(Display.getDefault(), d);
        // The source is disposed only after its pixel data has been copied into the returned
        // image.
        source.dispose();
        return contextImage;
    }

    public static Color getColor(int code) {
        // Display.getCurrent is null off the UI thread, so this must be called on that thread.
        return Display.getCurrent().getSystemColor(code);
    }

}
