/*
 * Loads plugin images and caches one per plugin id and path, separately for left-aligned and
 * centered use. On platforms other than Mac OS X the loaded image is drawn onto a new 24 by 16
 * pixel image at a fixed horizontal offset and the source is disposed; on Mac OS X the image is
 * returned at its own size. Callers share the cached Image instances.
 */
package com.miberex.daisho.core.utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class WideImages {

    private static final int WIDE_WIDTH = 24;
    private static final int WIDE_HEIGHT = 16;
    private static final int LEFT = 2;
    private static final int CENTER = 6;

    /**
     * Keyed by plugin id concatenated with path; an entry is created on the first request and
     * reused by later calls.
     */
    private final static Map<String, Image> leftAligned = new HashMap<>();
    private final static Map<String, Image> centerAligned = new HashMap<>();

    public static Image getWideImageLeftAligned(String forPlugin, String path) {
        String key = forPlugin + path;
        Image image = leftAligned.get(key);
        if (image == null) {
            image = getLeftAlignedImage(forPlugin, path);
            leftAligned.put(key, image);
        }
        return image;
    }

    public static Image getWideImageCenterAligned(String forPlugin, String path) {
        String key = forPlugin + path;
        Image image = centerAligned.get(key);
        if (image == null) {
            image = getCenterAlignedImage(forPlugin, path);
            centerAligned.put(key, image);
        }
        return image;
    }

    private static Image getLeftAlignedImage(String forPlugin, String path) {
        int pos = LEFT;
        return getImageAtPos(pos, forPlugin, path);
    }

    private static Image getCenterAlignedImage(String forPlugin, String path) {
        int pos = CENTER;
        return getImageAtPos(pos, forPlugin, path);
    }

    /**
     * LEFT and CENTER only set the x position where the source is drawn inside the wide image; y
     * is always 0.
     */
    private static Image getImageAtPos(int pos, String forPlugin, String path) {
        Image image = getImage(forPlugin, path);
        if (DaishoPlatform.getOS() == DaishoPlatform.OS.MACOSX) {
            // Mac OS X uses the image unwidened
            return image;
        }
        return getWideImage(pos, image);
    }

    private static Image getImage(String forPlugin, String path) {
        ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(forPlugin, path);
        return descriptor.createImage();
    }

    /**
     * drawImage copies the source pixels, so the GC and the source can be disposed before
     * returning; the wide image then goes into the cache.
     */
    private static Image getWideImage(int pos, Image image) {
        Image wideImage = new Image(getDisplay(), WIDE_WIDTH, WIDE_HEIGHT);
        GC gc = new GC(wideImage);
        gc.drawImage(image, pos, 0);
        gc.dispose();
        image.dispose();
        return wideImage;
    }

    private static Display getDisplay() {
        return Display.getDefault();
    }
}
