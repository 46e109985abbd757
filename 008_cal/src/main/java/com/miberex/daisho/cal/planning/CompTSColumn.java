package com.miberex.daisho.cal.planning;

import com.miberex.daisho.cal.timeslots.TSInteractionGeneric;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.swtdesigner.SWTResourceManager;

import java.util.GregorianCalendar;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Component to create a clean composite holding one child composite per day.
 * The number of {@link #days} define a horizontal composite with each day
 * represented in a corresponding column.
 * 
 */
public class CompTSColumn extends Composite {
	/**
	 * {@link TSInteractionGeneric} elements for a specific column in the
	 * planning table.
	 */
	Set<TSInteractionGeneric> columnsList;

	/**
	 * One composite per displayed day.
	 */
	private Composite[] compTS;

	/**
	 * Maximum number of composites, i.e. days to list
	 */
	static short MAX_DAYS = 7;

	/**
	 * Date for calculating the week.
	 */
	private GregorianCalendar startDate;

	/**
	 * Hour to start displaying {@link #compTS} at
	 */
	private short startHour = 8;

	/**
	 * Hour to end displaying {@link #compTS} at
	 */
	private short endHour = 20;

	/**
	 * Day's to display, 7 would indicate a week set of composites.
	 */
	private short days = 5;

	/**
	 * Current instance of the {@link CalendarPreferenceStore}.
	 */
	private CalendarPreferenceStore prefs;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            {@link Composite}
	 * @param style
	 *            {@link int}
	 * @param startDate
	 *            {@link GregorianCalendar}
	 * @param par_days
	 *            - number of days to display
	 * 
	 * @param startHour
	 *            - hour used to activate the composite with the appropriate
	 *            styling
	 * @param endHour
	 *            - hour used to activate the composite with the appropriate
	 *            styling
	 */
	public CompTSColumn(Composite parent, int style,
			GregorianCalendar startDate, short par_days, short startHour,
			short endHour) {
		super(parent, style);
		prefs = CalendarPreferenceStore.getInstance();

		/*
		 * Count the number of days displayed.
		 */
		this.days = par_days;
		// The date is cloned so that later changes by the caller do not alter this column, and
		// changes here do not reach the caller.
		this.startDate = (GregorianCalendar) startDate.clone();
		this.startHour = startHour;
		this.endHour = endHour;

		/*
		 * Create the required number of days to display.
		 */
		createComponents();

	}

	/**
	 * Create the required composites, one per day.
	 */
	public void createComponents() {
		GridLayout gl = new GridLayout();
		// One grid column per day; days comes straight from the constructor, so a zero or negative
		// value is passed to the layout and array unchecked.
		gl.numColumns = days;
		gl.makeColumnsEqualWidth = true;
		gl.marginHeight = 0;
		this.setLayout(gl);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);

		/*
		 * Keep one date reference for handling dates.
		 */
		GregorianCalendar tempDate = (GregorianCalendar) startDate.clone();

		/*
		 * Add a composite for each column; white inside working hours.
		 */
		compTS = new Composite[days];
		for (int index = 0; index < days; index++) {

			compTS[index] = new Composite(this, SWT.NONE);

			// The test uses the column's start and end hours, not the day, so every composite in
			// one column gets the same colour. For example, with work hours 8 to 18, a column for
			// hours 9 to 10 is white and one for 19 to 20 is shaded.
			if ((startHour >= prefs.getWorkStartTime().intValue())
					&& (endHour <= prefs.getWorkEndTime().intValue())) {
				compTS[index]
						.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			} else {
				compTS[index].setBackground(SWTResourceManager.getColor(222,
						223, 205));
			}

			compTS[index].setLayout(new FillLayout());
			// One GridData instance is shared by all day composites, so a change to it affects
			// every column.
			compTS[index].setLayoutData(gd);

			// tempDate is advanced once per column but is never read when building the composites.
			tempDate.add(GregorianCalendar.DAY_OF_YEAR, 1);

		}

	}

	public Composite[] getComposites() {
		return this.compTS;
	}

}
