/*
 * Draws a clickable image-and-text button on a double-buffered canvas and keeps its own selection
 * listeners. The paint listener lays out image and text from the current fields. computeSize
 * measures the same pieces, so the layout matches the drawing. A left mouse-up inside the client
 * area fires widgetSelected to each listener. Every setter stores its value and redraws. The
 * enabled flag lives in a field of its own, apart from the canvas's enabled state.
 */
package com.miberex.daisho.gui_core.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Button drawn on a canvas: an image with its text to the right, or (style SWT.CENTER) the image
 * alone in the middle. A disabled button shows its disabled image and still reports clicks, so
 * the owner can tell the user why it is locked.
 */
public class NavigationButton extends Canvas {

	private static final int MARGIN = 4;
	private static final int SPACING = 8;

	private final List<SelectionListener> listeners = new ArrayList<SelectionListener>();
	private Image image;
	private Image disabledImage;
	private String text = ""; //$NON-NLS-1$
	private Color textColor;
	private boolean textVisible = true;
	private int style = SWT.NONE;
	private boolean enabled = true;

	public NavigationButton(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// Only button 1 counts, and the release must fall inside the client area, so
				// dragging off the button before releasing fires nothing.
				if (e.button == 1 && getClientArea().contains(e.x, e.y)) {
					fireSelection(e);
				}
			}
		});
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		// The disabled image is used only when the button is disabled and such an image was set;
		// otherwise the normal image is drawn.
		Image shown = enabled || disabledImage == null ? image : disabledImage;
		int x = area.x + MARGIN;
		// Hidden text gives the same centred, image-only layout as SWT.CENTER.
		if (style == SWT.CENTER || !textVisible) {
			if (shown != null) {
				Rectangle b = shown.getBounds();
				// Example: in a 100x40 area a 16x16 image is drawn at (42,12) from the area
				// origin.
				gc.drawImage(shown, area.x + (area.width - b.width) / 2, area.y + (area.height - b.height) / 2);
			}
			return;
		}
		if (shown != null) {
			Rectangle b = shown.getBounds();
			gc.drawImage(shown, x, area.y + (area.height - b.height) / 2);
			// The text starts after the image plus SPACING; e.g. a 16-pixel image puts the text at
			// x = 4 + 16 + 8 = 28.
			x += b.width + SPACING;
		}
		if (textColor != null) {
			gc.setForeground(textColor);
		}
		Point extent = gc.textExtent(text);
		// With the transparent flag, the canvas background stays visible behind the text, which is
		// centred vertically by its extent height.
		gc.drawText(text, x, area.y + (area.height - extent.y) / 2, true);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width = 0;
		int height = 0;
		if (image != null) {
			Rectangle b = image.getBounds();
			width = b.width;
			height = b.height;
		}
		// The text adds to the size only when paint would draw it: visible, not centred and not
		// empty.
		if (textVisible && style != SWT.CENTER && text.length() > 0) {
			// A temporary GC measures the text in the widget's font and is disposed at once.
			GC gc = new GC(this);
			Point extent = gc.textExtent(text);
			gc.dispose();
			width += (image != null ? SPACING : 0) + extent.x;
			height = Math.max(height, extent.y);
		}
		// Example: a 16x16 image and 60x15 text give (16+8+60+8) x (16+8) = 92 x 24 before trim.
		width += 2 * MARGIN;
		height += 2 * MARGIN;
		// A hint replaces the computed value outright, margins included.
		if (wHint != SWT.DEFAULT) {
			width = wHint;
		}
		if (hHint != SWT.DEFAULT) {
			height = hHint;
		}
		// computeTrim adds any border the style asks for, such as SWT.BORDER.
		Rectangle trim = computeTrim(0, 0, width, height);
		return new Point(trim.width, trim.height);
	}

	private void fireSelection(MouseEvent e) {
		Event event = new Event();
		event.widget = this;
		event.display = e.display;
		event.time = e.time;
		event.x = e.x;
		event.y = e.y;
		event.stateMask = e.stateMask;
		SelectionEvent s = new SelectionEvent(event);
		// Listeners are called on a copy of the list, so a listener that adds or removes listeners
		// during the callback does not disturb the loop.
		for (SelectionListener listener : new ArrayList<SelectionListener>(listeners)) {
			listener.widgetSelected(s);
		}
	}

	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}

	public void setImage(Image image) {
		this.image = image;
		redraw();
	}

	public void setDisabledImage(Image disabledImage) {
		this.disabledImage = disabledImage;
		redraw();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text; //$NON-NLS-1$
		redraw();
	}

	public String getText() {
		return text;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
		redraw();
	}

	public void setTextVisible(boolean textVisible) {
		this.textVisible = textVisible;
		redraw();
	}

	/**
	 * SWT.CENTER shows the image alone in the middle; SWT.NONE shows image and text from the left.
	 */
	public void setStyle(int style) {
		this.style = style;
		redraw();
	}

	/**
	 * Only changes the look: the canvas stays enabled so clicks still arrive.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		redraw();
	}

	@Override
	public boolean getEnabled() {
		return enabled;
	}
}
