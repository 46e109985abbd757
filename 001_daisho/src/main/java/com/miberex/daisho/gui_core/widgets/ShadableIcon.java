/*
 * Provides a Canvas that draws one image, placed according to the widget's SWT alignment style
 * bits, with every pixel's brightness shifted by a signed amount. The inner Painter is the
 * Canvas's paint listener and holds the image, the computed position and the brightness. Each
 * paint recomputes the position, brightens or darkens a copy of the image data, and draws a
 * temporary image made from that copy. shadeIcon changes the brightness and requests a repaint,
 * and computeSize reports the image size as the preferred size.
 */
package com.miberex.daisho.gui_core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A ShadableIcon displays an image whose brightness can be increased or
 * decreased between -255 and 255.
 */

public class ShadableIcon extends Canvas {

    /**
     * Painter is a helper class for drawing images onto the Canvas with
     * computed location.
     *
     */

    class Painter implements PaintListener {

        /**
         * Must be set before paint can draw anything and before computeSize is called, since
         * computeSize reads its bounds.
         */
        public Image image = null;

        /** the position in pixels of the image's top left corner on the Canvas */
        public Point position = new Point (0, 0);

        /**
         * Added to each RGB channel; each channel is clamped to 0..255 afterwards.
         */
        private int brightness = 0;

        public void paintControl(PaintEvent e) {

            if (this.image == null) {
                return;
            }

            // Runs on every paint, so any value passed to setPosition is replaced before it is
            // drawn.
            computePosition();

            // just to be sure we dont mess up the original ;)
            ImageData data = (ImageData)this.image.getImageData().clone();

            // A brightness of 0 skips the per-pixel loop and draws the cloned data unchanged.
            if (this.brightness != 0) {

                int h = data.height;
                int w = data.width;

                int redShift = data.palette.redShift;
                int blueShift = data.palette.blueShift;
                int greenShift = data.palette.greenShift;

                int redMask = data.palette.redMask;
                int blueMask = data.palette.blueMask;
                int greenMask = data.palette.greenMask;

                for (int y = 0; y < h; y++)
                    for (int x = 0; x < w; x++) {

                        // get the pixel
                        int pixelValue = data.getPixel(x, y);

                        // only modify if not a color table
                        if (data.palette.isDirect) {

                            // The masks isolate each channel; for a 24-bit mask 0xFF0000 the
                            // palette's redShift is -16, so the next step shifts right by 16 to
                            // get 0..255.
                            int r = pixelValue & redMask;
                            int g = pixelValue & greenMask;
                            int b = pixelValue & blueMask;

                            // shift RGB components
                            r = (r >> -redShift) & 0xff;
                            g = (g >> -greenShift) & 0xff;
                            b = (b >> -blueShift) & 0xff;

                            // apply the brightness
                            r = r + this.brightness;
                            g = g + this.brightness;
                            b = b + this.brightness;

                            // check for limits
                            r = r > 255 ? 255 : r;
                            g = g > 255 ? 255 : g;
                            b = b > 255 ? 255 : b;

                            r = r < 0 ? 0 : r;
                            g = g < 0 ? 0 : g;
                            b = b < 0 ? 0 : b;

                            //shift the pixel back
                            r = r << -redShift;
                            g = g << -greenShift;
                            b = b << -blueShift;

                            // combine RGB back together
                            pixelValue = r + g + b;

                            // set that pixel
                            data.setPixel(x, y, pixelValue);
                        }
                    }
            }

            // A fresh Image is built from the modified data and disposed right after drawing,
            // because it holds native resources.
            Image i = new Image(this.image.getDevice(), data);
            e.gc.drawImage(i, this.position.x, this.position.y);
            i.dispose();

        }

        private void computePosition() {

            int x = 0;
            // With LEFT set, x stays 0; otherwise RIGHT aligns to the right edge and anything else
            // centers, for example a 100-pixel canvas and 32-pixel image gives (100-32)/2 = 34.
            if ((style & SWT.LEFT) != SWT.LEFT) {
                if ((style & SWT.RIGHT) == SWT.RIGHT) {
                    x = ShadableIcon.this.getSize().x - this.image.getBounds().width;
                    // With BORDER, right alignment moves 4 pixels inward (68 becomes 64), but only
                    // when at least 4 pixels of slack exist.
                    if ((ShadableIcon.this.style & SWT.BORDER) == SWT.BORDER) {
                        if (x >= 4) {
                            x -= 4;
                        }
                    }
                } else {
                    x = (ShadableIcon.this.getSize().x - this.image.getBounds().width) / 2;
                }
            }

            int y = 0;
            // Vertical placement follows the same rules using TOP, BOTTOM and the canvas height.
            if ((ShadableIcon.this.style & SWT.TOP) != SWT.TOP) {
                if ((ShadableIcon.this.style & SWT.BOTTOM) == SWT.BOTTOM) {
                    y = ShadableIcon.this.getSize().y - this.image.getBounds().height;
                    if ((ShadableIcon.this.style & SWT.BORDER) == SWT.BORDER) {
                        if (y >= 4) {
                            y -= 4;
                        }
                    }
                } else {
                    y = (ShadableIcon.this.getSize().y - this.image.getBounds().height) / 2;
                }
            }

            this.position = new Point(x, y);
        }

        void setImage(Image image) {
            this.image = image;
        }

        void setPosition(Point position) {
            this.position = position;
        }

        void setBrightness(int brightness) {
            this.brightness = brightness;
        }
    }

    public final Painter painter;

    /**
     * Kept because Painter reads the alignment and BORDER bits when computing the position.
     */
    private final int style;

    public ShadableIcon(Composite above, int style) {

        super(above, style);

        this.painter = new Painter();
        this.addPaintListener(this.painter);

        this.style = style;
    }

    public void setImage(Image image) {
        this.painter.setImage(image);
    }

    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    protected void shadeIcon(int brightness) {
        // redraw schedules a paint, which applies the new brightness through the painter.
        this.painter.setBrightness(brightness);
         redraw();
    }

    public Point computeSize (int wHint, int hHint, boolean changed) {
        Rectangle imageBounds = this.painter.image.getBounds ();
        // SWT.DEFAULT hints are -1, so the image size wins unless a larger hint is given.
        int width = Math.max (wHint, imageBounds.width);
        int height = Math.max (hHint, imageBounds.height);
        return new Point (width, height);
    }

}
