package com.miberex.daisho.cal.gui;

import com.miberex.daisho.cal.timeslots.E_ClickArea;
import com.miberex.daisho.cal.timeslots.ITS_EnclosingComponent;
import com.miberex.daisho.core.interfaces.IDaishoMouseTrackCalItem;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.DT_Utils;
import com.swtdesigner.SWTResourceManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * DT_MouseTracker - keeps track of the DTG, when the mouse moves above a
 * CalendarTab.
 */
public class DT_MouseTracker {
	private Logger log = Logger.getLogger(DT_MouseTracker.class);

	/**
	 * Created lazily on the first displayAt and reused for later moves until close or finalize.
	 */
	Shell timeShell = null;
	CLabel lblTime = null;
	Display display;
	ITS_EnclosingComponent enclosingComp;
	String strTimeFormat;

	IDaishoMouseTrackCalItem cal_item;

	E_ClickArea clickArea;

	private String strDateFormat;

	private CLabel lblStartTime;

	private CLabel lblEndTime;

	private CLabel lblStartDate;

	private CLabel lblEndDate;

	private Composite compTime;

	private Composite compDate;

	/**
	 * Displays a time value indicating point 'ptTime' on the screen at point
	 * 'ptTime'.
	 * 
	 * @param ptTime
	 */
	public void displayAt(Point ptTime) {
		displayAt(ptTime, ptTime);
	}

	/**
	 * Displays a time value for coordinates 'ptTime' at coordinate
	 * 'ptDisplay'.
	 * 
	 * @param ptTime
	 *            X and Y coordinates, used for calculating the DTG
	 * @param ptDisplay
	 *            Location, where the floating shell should appear.
	 */
	public void displayAt(Point ptTime, Point ptDisplay) {

		// Converts screen coordinates to a date and time through the enclosing component; only the
		// constructor that takes one sets it, so this overload needs that constructor.
		GregorianCalendar datetime = enclosingComp.calcDTfromXY(ptTime.x, ptTime.y);
		displayAt(datetime, ptDisplay);
	}

	/**
	 * Shows a floating time, that displays 'dtTime' at position 'ptDisplay'.
	 * Also used by <code>CompCalendarItem</code> to indicate the current
	 * sliding direction.
	 * 
	 * @param dtTime
	 *            to display.
	 * @param ptDisplay
	 *            position of the floating window.
	 */
	public void displayAt(GregorianCalendar dtTime, Point ptDisplay) {
		// The first call builds the shell and its labels; later calls only update the text and
		// position.
		if (timeShell == null) {
			timeShell = new Shell(display, SWT.TOOL);

			GridLayout gridLayout = new GridLayout();
			gridLayout.verticalSpacing = 0;
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			gridLayout.horizontalSpacing = 0;
			timeShell.setLayout(gridLayout);

			// Without a calendar item a single time label is shown; with one, start and end time
			// and date are shown.
			if (cal_item == null) {
				FillLayout lyTimeShell = new FillLayout();
				// Replaces the grid layout set just above, so the single-label shell uses a fill
				// layout.
				timeShell.setLayout(lyTimeShell);

				lblTime = new CLabel(timeShell, SWT.CENTER | SWT.SHADOW_NONE);

				timeShell.setSize(65, 25);

				// The time format from the preferences gets the calendar as its argument, so it
				// must use date/time conversions.
				lblTime.setText(String.format(strTimeFormat, dtTime));
			} else {
				compTime = new Composite(timeShell, SWT.NONE);
				GridLayout compTimeLayout = new GridLayout();
				compTimeLayout.marginWidth = 0;
				compTimeLayout.marginHeight = 0;
				compTimeLayout.horizontalSpacing = 0;
				compTimeLayout.verticalSpacing = 1;
				compTimeLayout.numColumns = 3;
				compTime.setLayout(compTimeLayout);
				GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
				gridData.widthHint = 127;
				compTime.setLayoutData(gridData);

				lblStartTime = new CLabel(compTime, SWT.NONE);
				lblStartTime.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
				lblStartTime.setAlignment(SWT.RIGHT);

				CLabel lblDash = new CLabel(compTime, SWT.CENTER);
				lblDash.setAlignment(SWT.CENTER);
				lblDash.setText("-");

				lblEndTime = new CLabel(compTime, SWT.NONE);
				lblEndTime.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
				lblEndTime.setAlignment(SWT.LEFT);

				compDate = new Composite(timeShell, SWT.NONE);
				compDate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				GridLayout compDateLayout = new GridLayout();
				compDateLayout.verticalSpacing = 0;
				compDateLayout.marginWidth = 0;
				compDateLayout.marginHeight = 0;
				compDateLayout.numColumns = 2;
				compDateLayout.horizontalSpacing = 0;
				compDate.setLayout(compDateLayout);

				lblStartDate = new CLabel(compDate, SWT.NONE);
				lblStartDate.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
				lblStartDate.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));

				lblEndDate = new CLabel(compDate, SWT.NONE);
				lblEndDate.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
				lblEndDate.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));

				timeShell.setSize(105, 45);

				generateLabelText(dtTime);
				compTime.layout();
				compDate.layout();
			}

			// Offset 10 px right and 10 px up from the point, so the shell does not sit under the
			// cursor.
			timeShell.setLocation(ptDisplay.x + 10, ptDisplay.y - 10);
			timeShell.open();

		} else {
			if (cal_item == null) {
				lblTime.setText(String.format(strTimeFormat, dtTime));
				lblTime.layout();
			} else {
				generateLabelText(dtTime);
				compTime.layout();
				compDate.layout();
			}

			timeShell.setLocation(ptDisplay.x + 10, ptDisplay.y - 10);
		}

		// Raised on every call so the shell stays on top while it is moved.
		timeShell.moveAbove(null);
	}

	/**
	 * Generates the Text for the specific label if the clickArea information is
	 * found.
	 * 
	 * @param datetime
	 */
	private void generateLabelText(GregorianCalendar datetime) {
		// clickArea is only set by the calendar-item constructor; any other value leaves the
		// labels unchanged.
		switch (clickArea) {
			// Dragging the top edge: the start follows the mouse, the end stays.
			case TOP:
				lblStartDate.setText(String.format(strDateFormat, datetime));
				lblStartTime.setText(String.format(strTimeFormat, datetime));
				lblEndDate.setText(String.format(strDateFormat, cal_item.getEnd()));
				lblEndTime.setText(String.format(strTimeFormat, cal_item.getEnd()));
				break;
			// Dragging the bottom edge: the start stays, the end follows the mouse.
			case BOTTOM:
				lblStartDate.setText(String.format(strDateFormat, cal_item.getStart()));
				lblStartTime.setText(String.format(strTimeFormat, cal_item.getStart()));
				lblEndDate.setText(String.format(strDateFormat, datetime));
				lblEndTime.setText(String.format(strTimeFormat, datetime));
				break;
			case MID:

				// Correct the times to the new starts/end times
				int duration = DT_Utils.calcDurationInMin(cal_item.getStart(), cal_item.getEnd());
				// Clone so adding the duration does not change the caller's date. Example: start
				// 9:00, end 10:30 gives 90 min; moved to 13:00 shows 13:00 - 14:30.
				GregorianCalendar newEndTime = (GregorianCalendar) datetime.clone();
				newEndTime.add(Calendar.MINUTE, duration);

				lblStartDate.setText(String.format(strDateFormat, datetime));
				lblStartTime.setText(String.format(strTimeFormat, datetime));
				lblEndDate.setText(String.format(strDateFormat, newEndTime));
				lblEndTime.setText(String.format(strTimeFormat, newEndTime));
				break;
		}
	}

	/**
	 * Default constructor, which accepts its enclosing component.
	 * 
	 * @param enclosingComp
	 */
	public DT_MouseTracker(ITS_EnclosingComponent enclosingComp) {
		this.enclosingComp = enclosingComp;
		initialize();
	}

	private void initialize() {
		timeShell = null;
		lblTime = null;

		display = Display.getCurrent();

		Core_Preferences prefs = Core_Preferences.getInstance();
		strTimeFormat = prefs.getTimePrintFormat();
		strDateFormat = prefs.getDatePrintFormatShort();

		cal_item = null;
	}

	/**
	 * DT_MouseTracking contructor, configure for a <code>CompCalendarItem</code>
	 * instance.
	 * 
	 * @param par_cal_item
	 * @param par_clickArea
	 */
	public DT_MouseTracker(IDaishoMouseTrackCalItem par_cal_item, E_ClickArea par_clickArea) {
		// enclosingComp stays null here, so only the overload taking a date and a point works.
		initialize();
		this.cal_item = par_cal_item;
		this.clickArea = par_clickArea;
	}

	/**
	 * Shows or hides the floating shell.
	 * 
	 * @param b
	 */
	public void setVisible(boolean b) {
		if (timeShell != null) {
			// Raise or lower the shell before changing its visibility.
			if (b) {
				timeShell.moveAbove(null);
			} else {
				timeShell.moveBelow(null);
			}
			timeShell.setVisible(b);
		}
	}

	/**
	 * @see java.lang.Object#finalize() <br/>
	 *      Close all shells, if not already happened.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (timeShell != null) {
			timeShell.close();
			// close normally disposes the shell; dispose runs only if it did not, and the field is
			// cleared only in that case.
			if (!timeShell.isDisposed()) {
				timeShell.dispose();
				timeShell = null;
			}
		}
		super.finalize();
	}

	/**
	 * Close and free up shell.
	 */
	public void close() {
		// Close and dispose are guarded on their own since close may already dispose the shell.
		if (timeShell != null && !timeShell.isDisposed()) {
			timeShell.close();
		}
		if (timeShell != null && !timeShell.isDisposed()) {
			timeShell.dispose();
		}
		timeShell = null;
	}

}
