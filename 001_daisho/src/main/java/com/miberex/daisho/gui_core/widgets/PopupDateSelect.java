package com.miberex.daisho.gui_core.widgets;

import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

/**
 * Popup with a small month calendar. A click on a day goes to the date setter through
 * setSelectedDay; the popup closes when it loses focus (Escape closes it as a child shell). The
 * style is the shell style (default: no trim, on top). The calendar talks to the setter through
 * this popup, which marks today while the setter has no date yet.
 */
public class PopupDateSelect extends Shell implements IDateSetter {

	private final IDateSetter dateSetter;
	private final CompSingleMonth_small month;

	public PopupDateSelect(Shell parent, IDateSetter dateSetter) {
		this(parent, dateSetter, SWT.NO_TRIM | SWT.ON_TOP);
	}

	public PopupDateSelect(Shell parent, IDateSetter dateSetter, int style) {
		// SWT.NONE falls back to the default style, so the popup never opens as a plain shell.
		super(parent, style == SWT.NONE ? SWT.NO_TRIM | SWT.ON_TOP : style);
		this.dateSetter = dateSetter;
		setLayout(new FillLayout());

		// The popup passes itself as the setter, so the calendar sees today as the start when the
		// real setter has none.
		month = new CompSingleMonth_small(this, SWT.BORDER, this, true, dateSetter.getSelectedDay());
		addShellListener(new ShellAdapter() {
			public void shellDeactivated(ShellEvent e) {
				// closed later, so other listeners of this event still see a live shell
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!isDisposed()) {
							close();
						}
					}
				});
			}
		});
		// Sized to the calendar's preferred size; the caller still places and opens it.
		pack();
	}

	public void setOnlyShowDaysAfterDT(GregorianCalendar date) {
		month.setOnlyShowDaysAfterDT(date);
	}

	public void setOnlyShowDaysBeforeDT(GregorianCalendar date) {
		month.setOnlyShowDaysBeforeDT(date);
	}

	public GregorianCalendar getStart_date() {
		GregorianCalendar start = dateSetter.getStart_date();
		// With no start date yet, the calendar opens on today.
		return start != null ? start : new GregorianCalendar();
	}

	public int getDays() {
		return 1;
	}

	public GregorianCalendar getSelectedDay() {
		return dateSetter.getSelectedDay();
	}

	/**
	 * A clicked day goes straight to the real setter; closing is left to shell deactivation or the
	 * caller.
	 */
	public void setSelectedDay(GregorianCalendar day) {
		dateSetter.setSelectedDay(day);
	}

	public void updateSelectedDate(GregorianCalendar date) {
		dateSetter.updateSelectedDate(date);
	}

	public void setStart_date(GregorianCalendar start_date, boolean bReload) {
		dateSetter.setStart_date(start_date, bReload);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
