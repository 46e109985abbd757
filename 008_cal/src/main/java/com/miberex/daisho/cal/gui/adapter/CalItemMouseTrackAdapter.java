/*
 * Shows a hover shell with the item's details when the mouse rests over a calendar item, placed
 * near the cursor and kept inside the window. The shell closes when the mouse leaves the item,
 * when it is pressed or double-clicked, or when closeHoverShell is called from outside, as
 * CalItemListener does during drags.
 */
package com.miberex.daisho.cal.gui.adapter;

import com.miberex.daisho.cal.gui.CompCalendarItem;
import com.miberex.daisho.cal.gui.HooverShell_CalendarItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

public class CalItemMouseTrackAdapter extends MouseTrackAdapter {

	private Shell hoverShell;
	private CompCalendarItem parent;

	public CalItemMouseTrackAdapter(CompCalendarItem parent) {
		super();
		this.parent = parent;
	}

	/**
	 * x is the cursor's x, capped so the shell's right edge stays 30 px inside the client area.
	 * For example, with origin 0, width 1000 and a 300 px shell, the cap is 670, so a cursor at
	 * 800 gives 670. y is 2 px above the cursor when the cursor's y is below the shell height plus
	 * 2, and 2 px below it otherwise. For a 100 px shell, a cursor at y 50 gives 48 and a cursor
	 * at 300 gives 302.
	 */
	private Point calcHoverPos(MouseEvent e, Shell par_hoover) {
				
		int retX = 0;
		int retY = 0;

		Point hooverSize = par_hoover.getSize();
		Point mouseLocation = parent.toDisplay(e.x, e.y);

		Rectangle dispSize = parent.getShell().getClientArea();
		Point clientOrigin = parent.getShell().toDisplay(dispSize.x, dispSize.y);
		
		retX = Math.min(clientOrigin.x + dispSize.width - hooverSize.x -30,  mouseLocation.x);		
		if (mouseLocation.y - 2 - hooverSize.y <0) {
			retY = mouseLocation.y - 2;
		} else {
			retY = mouseLocation.y + 2;
		}

		return new Point(retX, retY);
	}

	@Override
	public void mouseExit(MouseEvent e) {
		closeHoverShell();
	}

	@Override
	public void mouseHover(MouseEvent e) {
		// At most one shell exists, so repeated hover events while it is open do nothing.
		if (hoverShell == null) {

			if ((hoverShell != null) && !hoverShell.isDisposed()) {
				hoverShell.dispose();
			}
			hoverShell = new HooverShell_CalendarItem(parent.getShell(), SWT.TOOL | SWT.ON_TOP, parent.getActionGuiMapper());
			hoverShell.addMouseListener(closeListener);
			Point position = calcHoverPos(e, hoverShell);
			hoverShell.setLocation(position);
			hoverShell.open();
			hoverShell.setVisible(true);
		}
	}

	public void closeHoverShell() {
		// Does nothing when there is no shell or it is already disposed, so it can be called
		// repeatedly.
		if ((hoverShell != null) && !hoverShell.isDisposed()) {
			hoverShell.dispose();
			hoverShell = null;
		}
	}

	/**
	 * Closes the shell on a press or double click on it. A release alone is ignored.
	 */
	private MouseListener closeListener = new MouseListener() {
		
		@Override
		public void mouseUp(MouseEvent e) {			
		}
		
		@Override
		public void mouseDown(MouseEvent e) {
			closeHoverShell();
		}
		
		@Override
		public void mouseDoubleClick(MouseEvent e) {
			closeHoverShell();
			
		}
	};

}
