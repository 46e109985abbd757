package com.miberex.daisho.gui_core.widgets;

import java.util.GregorianCalendar;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Month popup below a control that waits for the user: open() returns once a day is clicked or
 * the popup closes; getDate() then gives the clicked day, or null.
 */
public class PopupDateSelect2 implements IDateSetter {

	private final Control anchor;
	private final GregorianCalendar startDate;
	private GregorianCalendar date = null;
	private PopupDateSelect popup;

	public PopupDateSelect2(Control anchor, GregorianCalendar startDate) {
		this.anchor = anchor;
		this.startDate = startDate;
	}

	public void open() {
		popup = new PopupDateSelect(anchor.getShell(), this);
		Rectangle bounds = anchor.getBounds();
		popup.setLocation(anchor.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
		// This blocks the caller but keeps dispatching events until the popup is disposed, after a
		// click or when it loses focus.
		popup.open();
		Display display = popup.getDisplay();
		while (!popup.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	public GregorianCalendar getDate() {
		return date;
	}

	public GregorianCalendar getStart_date() {
		return startDate;
	}

	public int getDays() {
		return 1;
	}

	public GregorianCalendar getSelectedDay() {
		// The month opens with the given start date marked, not the last clicked day.
		return startDate;
	}

	public void setSelectedDay(GregorianCalendar day) {
		// Set before the close is queued, so getDate holds the day by the time open returns.
		date = day;
		// closed after the month widget has finished handling the click
		popup.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!popup.isDisposed()) {
					popup.close();
				}
			}
		});
	}

	public void updateSelectedDate(GregorianCalendar day) {
	}

	public void setStart_date(GregorianCalendar start_date, boolean bReload) {
	}
}
