/*
 * Shows a floating popup with entry details while the mouse hovers over a calendar item.
 * mouseHover creates the popup once and places it with calcHoverPos. mouseExit and closeHoverShell
 * dispose it and set hoverShell back to null, which lets the next hover create a new one.
 */
package com.miberex.daisho.cal.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

public class CalItemMouseTrackAdapter extends MouseTrackAdapter {
	private final static int X_LEFT_BUFFER = 30; 
	private Shell hoverShell;
	private CompCalendarItem parent; 
	
	public CalItemMouseTrackAdapter(CompCalendarItem parent) {
		this.parent = parent;
	}	

	private Point calcHoverPos(MouseEvent e, Shell par_hoover) {
		int retX = 0;
		int retY = 0;
		Point hooverSize = par_hoover.getSize();
		
		Point mouseLocation = parent.toDisplay(e.x, e.y);
		Rectangle dispSize = parent.getDisplay().map(parent.getShell(), null, parent.getShell().getClientArea());
		
		// Keeps the popup 30 px inside the right edge of the shell's client area: with a right
		// edge at 1000 and a popup 200 wide, x is capped at 770.
		retX = Math.min(dispSize.x+dispSize.width-hooverSize.x-X_LEFT_BUFFER, mouseLocation.x);

		// When the popup would not fit above the pointer, y is the pointer minus 2, otherwise the
		// pointer plus 2. For example, with a popup 100 high, a pointer at y 50 gives 48 and a
		// pointer at y 300 gives 302.
		if( (mouseLocation.y-2-hooverSize.y) < 0)
			retY = mouseLocation.y-2;
		else
			retY = mouseLocation.y+2;
				
		return new Point(retX, retY);
	}
	
	public void mouseExit(MouseEvent e) {
		if(hoverShell!= null && !hoverShell.isDisposed()) {
			hoverShell.dispose();
			hoverShell = null; 
		}
	}
	
	@Override
	public void mouseHover(MouseEvent e) {
		// A popup is created only when none is tracked, so repeated hover events do not stack
		// popups.
		if(hoverShell == null) {					
			if(hoverShell!= null && !hoverShell.isDisposed()) {
				hoverShell.dispose();
			}

			hoverShell = new HooverShell_CalendarItem(SWT.ON_TOP | SWT.TOOL, parent.getActionGuiMapper());
			Point position = calcHoverPos(e, hoverShell);

			hoverShell.setLocation(position);
			hoverShell.open();
			hoverShell.setVisible(true);		
		}		
	}
	
		
	public void closeHoverShell() {
		if(hoverShell!= null && !hoverShell.isDisposed()) {
			hoverShell.dispose();
			hoverShell = null;
		}
	}
}
