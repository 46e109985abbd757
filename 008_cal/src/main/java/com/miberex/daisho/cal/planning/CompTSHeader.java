package com.miberex.daisho.cal.planning;

import com.miberex.daisho.core.prefs.Core_Preferences;

import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Component to create a clean composite for the top row of the planning
 * table. Shows the date range on top and the initial of each day in a
 * corresponding column below.
 * 
 */
public class CompTSHeader extends Composite {

	/**
	 * Date for calculating the week.
	 */
	private GregorianCalendar startDate;

	/**
	 * Days to display, 7 would indicate a week set of composites.
	 */
	private short days;

	/**
	 * Current instance of {@link Core_Preferences}.
	 */
	private Core_Preferences prefs;

	/**
	 * CONSTRUCTOR
	 */
	public CompTSHeader(Composite parent, int style,
			GregorianCalendar startDate, short days) {

		super(parent, style);
		this.prefs = Core_Preferences.getInstance();
		// The caller's calendar is stored without cloning, so later changes by the caller change
		// what this header refers to.
		this.startDate = startDate;
		this.days = days;

		createComponents();
	}

	private void createComponents() {
		GridLayout gl = new GridLayout();
		gl.numColumns = days;
		gl.makeColumnsEqualWidth = true;
		this.setLayout(gl);

		Label labelWeek = new Label(this, SWT.CENTER);
		GridData gdWeek = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The date range label spans all day columns, so it fills the first row by itself and the
		// day initials start on the second row.
		gdWeek.horizontalSpan = days;
		labelWeek.setLayoutData(gdWeek);

		GregorianCalendar endDate = (GregorianCalendar) startDate.clone();
		// The end date is the last day shown, not the day after. For example, with 5 days starting
		// on a Monday, it is the Friday (start plus 4).
		endDate.add(GregorianCalendar.DAY_OF_YEAR, days - 1);

		// The preference string is used as a java.util.Formatter pattern applied to the calendar,
		// so it must contain date conversions such as %t.
		String dateFormat = prefs.getDatePrintFormatNoYear();
		labelWeek.setText(String.format(dateFormat, startDate) + " - "
				+ String.format(dateFormat, endDate));
		labelWeek.setAlignment(SWT.CENTER);

		GregorianCalendar tempDate = (GregorianCalendar) startDate.clone();

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);

		for (int index = 0; index < days; index++) {
			Label labelDay = new Label(this, SWT.CENTER);
			labelDay.setAlignment(SWT.CENTER);
			// First letter of the day name
			String dayName = String.format("%tA", tempDate);
			// Only the first character of the localized day name is kept, so different days can
			// share the same initial.
			dayName = dayName.substring(0, 1);
			labelDay.setText(dayName);
			labelDay.setLayoutData(gd);
			tempDate.add(GregorianCalendar.DAY_OF_MONTH, 1);

		}

	}

}
