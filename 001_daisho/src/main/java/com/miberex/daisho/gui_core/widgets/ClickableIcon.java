/*
 * Icon widget that behaves like a button. Hovering lightens it, pressing over it darkens it, and
 * releasing over it after such a press fires widgetSelected to each registered SelectionListener,
 * then lightens it again. One inner listener handles move, track and button events. The light and
 * dark flags ensure shadeIcon is called only when the shade state actually changes, not on every
 * mouse move.
 */
package com.miberex.daisho.gui_core.widgets;

import java.util.HashSet;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class ClickableIcon extends ShadableIcon {

	/**
	 * Shade offsets handed to the inherited shadeIcon for the light, normal and dark states.
	 */
	private static final int LIGHT = 25;
	private static final int NORMAL = 0;
	private static final int DARK = -25;
	private boolean light = false;
	private boolean dark = false;
	/**
	 * A set, so adding the same listener twice still notifies it once per selection; notification
	 * order is not defined.
	 */
	private final HashSet<SelectionListener> listeners = new HashSet<SelectionListener>();
	
	public ClickableIcon(Composite parent, int style) {
		super(parent, style);
		
		IconMouseListener listener = new IconMouseListener();
		addMouseMoveListener(listener);
		addMouseTrackListener(listener);
		addMouseListener(listener);
	}
	
	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}
	
	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}

	private void lightenIcon() {
		if (!light) {
			shadeIcon(LIGHT);
			light = true;
			dark = false;
		}
	}
	
	private void darkenIcon() {
		if (!dark) {
			shadeIcon(DARK);
			dark = true;
			light = false;
		}
	}
	
	private void resetIcon() {
		// Reshade only when a shade is applied, so repeated exits or moves outside the icon do no
		// work.
		if (light || dark) {
			shadeIcon(NORMAL);
			light = false;
			dark = false;
		}
	}
	
	private class IconMouseListener implements MouseMoveListener, MouseTrackListener, MouseListener {
		/**
		 * True between a press that started over the icon and the next mouse up, wherever that
		 * happens.
		 */
		private boolean mouseDown = false;
		
		private boolean isMouseOverIcon(MouseEvent e) {
			// Converts the event point to image-relative coordinates by subtracting the painter's
			// drawing position. For example, with the image at (10,5) and the mouse at (14,9), the
			// point (4,4) is tested against the image bounds.
			Point pos = painter.position;
			Rectangle bounds = painter.image.getBounds();
			int x = e.x - pos.x;
			int y = e.y - pos.y;
			return bounds.contains(x, y);
		}
		
		@Override
		public void mouseMove(MouseEvent e) {
			// While the button is held, the icon stays dark only while the pointer is over it;
			// moving off resets it, and moving back darkens it again.
			if (isMouseOverIcon(e) && mouseDown) {
				darkenIcon();
			} else if (isMouseOverIcon(e)) {
				lightenIcon();
			} else {
				resetIcon();
			}
		}

		@Override
		public void mouseEnter(MouseEvent e) {
			// Not used
		}

		@Override
		public void mouseExit(MouseEvent e) {
			resetIcon();
		}

		@Override
		public void mouseHover(MouseEvent e) {
			// Not used
		}

		@Override
		public void mouseDoubleClick(MouseEvent e) {
			// Not used	
		}

		@Override
		public void mouseDown(MouseEvent e) {
			if (isMouseOverIcon(e)) {
				mouseDown = true;
				darkenIcon();
			}
		}

		@Override
		public void mouseUp(MouseEvent e) {
			// Selection fires only when both press and release were over the icon; mouseDown is
			// cleared in every case, so a release elsewhere cancels the click.
			if (mouseDown && isMouseOverIcon(e)) {
				fireSelection(e);
				lightenIcon();
			}
			mouseDown = false;
		}
		
	}

	private void fireSelection(MouseEvent e) {
		// The mouse event's fields are copied into a new Event, because SelectionEvent is built
		// from an Event rather than a MouseEvent.
		Event event = new Event();
		event.button = e.button;
		event.count = e.count;
		event.stateMask = e.stateMask;
		event.x = e.x;
		event.y = e.y;
		event.data = e.data;
		event.display = e.display;
		event.time = e.time;
		event.widget = e.widget;
		
		SelectionEvent s = new SelectionEvent(event);
		for (SelectionListener listener: listeners) {
			listener.widgetSelected(s);
		}
	}

}
