package com.miberex.daisho.cal.gui;

import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui_core.DH_DateChangeHandler;
import com.miberex.daisho.gui_core.widgets.CompSingleMonth_small;
import com.miberex.daisho.gui_core.widgets.IDateSetter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * This Composite is used to show several Month in a grid.
 *
 *
 */
public class CompMultiMonth extends Composite implements IDateSetter {

	private IDateSetter dateReceiver;

	private final DH_DateChangeHandler dateHandler = DH_DateChangeHandler.getInstance();

	private LinkedList<CompSingleMonth_small> llcompSingleMonths;

	private int iColumns;
	private int iRows;

	private final Button btnToday;
	private final GridData lybtnToday;

	private CalendarPreferenceStore prefs = CalendarPreferenceStore.getInstance();
	private CompSingleMonth_small compSingleMonth_small;
	private GridLayout gridLayout;

	/**
	 * On any calendar preference change, all months are rebuilt, starting again from a single
	 * month at the current month.
	 */
	private IPropertyChangeListener propertyChangedListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			for ( CompSingleMonth_small item : llcompSingleMonths) {
				item.dispose();
			}
			llcompSingleMonths.clear();
			buildTheFirstCalendarAndAddToList();
			adjustNumberOfMonths();
			CompMultiMonth.this.layout();
		}
	};

	private MouseAdapter mouseAdapter = new MouseAdapter() {
	    
	    public void mouseUp(MouseEvent e) {
	        // set month to today and refresh
	        GregorianCalendar today = new GregorianCalendar();
	        // Here bFirst is true, so the months are reset to start at today's month.
	        // modifydates_SingleCals then sets every calendar again, starting at today's month.
	        setStart_date(today,true);
	        dateReceiver.setSelectedDay(today);
	        dateReceiver.setStart_date(today,false);
	        modifydates_SingleCals(today);
	    }
	};

	private ControlAdapter controlAdapter = new ControlAdapter() {

		@Override
		public void controlResized(ControlEvent e) {
			adjustNumberOfMonths();
		}

	};

	private DisposeListener disposeListener = new DisposeListener() {

		public void widgetDisposed(DisposeEvent e) {
			removeAllAndClearList();
			dateHandler.removeDateChangeListener(CompMultiMonth.this);
			prefs.removePropertyChangeListener(propertyChangedListener);
		}
  	};

	private GregorianCalendar month;

   /**
    * Construct a new Multi Month Widget.
    * <br>
    * It will only show one month until it gets its size. Then it calculates, how many months it can show
    * <br>
    * The Column number must be set manually.
    *
    * @param parent Parentcomposite
    * @param style SWT Style bitmask
    * @param par_dateReceiver The associated Widget that needs the views date changes
    */
	public CompMultiMonth(Composite parent, int style, IDateSetter par_dateReceiver) {
		super(parent, style);
		iColumns = 1;

		gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginRight = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginBottom = 0;
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = iColumns;
		this.setLayout(gridLayout);

		dateReceiver = par_dateReceiver;

		btnToday = new Button(this, SWT.NONE);
		lybtnToday = new GridData(SWT.FILL, SWT.CENTER, false, false);
		btnToday.setLayoutData(lybtnToday);
		btnToday.setText(Messages.getString("CompMultiMonth.0")); //$NON-NLS-1$

		llcompSingleMonths = new LinkedList<CompSingleMonth_small>();
		month = new GregorianCalendar();

		buildTheFirstCalendarAndAddToList();

		btnToday.addMouseListener(mouseAdapter);
		dateHandler.addDateChangeListener(this);
		prefs.addPropertyChangeListener(propertyChangedListener);
		this.addControlListener(controlAdapter);
		this.addDisposeListener(disposeListener);



	}

	private void removeAllAndClearList() {

		for ( CompSingleMonth_small item : llcompSingleMonths) {
			item.dispose();
		}
		llcompSingleMonths.clear();

	}

	private void buildTheFirstCalendarAndAddToList() {
		compSingleMonth_small = new CompSingleMonth_small(this, SWT.NONE, this, true, month);
		compSingleMonth_small.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		compSingleMonth_small.setIsChained(true);
		compSingleMonth_small.setShowDaysOtherMonth(true, true);

		llcompSingleMonths.addFirst(compSingleMonth_small);

	}

	protected CompSingleMonth_small findCompSingleMonth(GregorianCalendar date) {
		Iterator<CompSingleMonth_small> it = llcompSingleMonths.iterator();
		CompSingleMonth_small ret = null;
		while ( it.hasNext()) {
			CompSingleMonth_small item = it.next();
			if ( DT_Utils.compareMonthYear(date, item.getDate()) == 0) {
				ret = item;
				break;
			}
		}
		return (ret);
	}

	public int changeWidth(int newMonthWidth) {		
		int width = compSingleMonth_small.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		// we have to round
		int newColumns = (newMonthWidth*10 /width +5)/10;
		newColumns = Math.max(1, newColumns);
		if ( newColumns != iColumns) {
			iColumns = newColumns;
			adjustNumberOfMonths();
		};
		// The width returned fits the chosen columns exactly and adds the left margin twice.
		return(iColumns * width +gridLayout.marginLeft+gridLayout.marginLeft + (iColumns-1) * gridLayout.horizontalSpacing);

	}

	public void adjustNumberOfMonths() {
		int iCalsNeeded;

		gridLayout.numColumns = iColumns;
		lybtnToday.horizontalSpan = iColumns;

		// bounds
		int height = this.getBounds().height;
		// Until the widget has been given a size, only the column count is updated and no months
		// are added.
		if ( height <= 0) {
			return;
		}

		// Rows are the number of whole month heights that fit. For example, a height of 500 with
		// months of 160 gives 3 rows.
		this.iRows = height / compSingleMonth_small.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;

		// A positive value means months are missing, and each new one follows the month before it.
		// A negative value means there are extra months to remove.
		iCalsNeeded = iColumns * iRows - llcompSingleMonths.size();
		if ( iCalsNeeded > 0) {
			// Uses a clone, so stepping the month forward does not change the last calendar's
			// date.
			GregorianCalendar monthCount = (GregorianCalendar) llcompSingleMonths.getLast().getDate().clone();
			for ( int i = 1; i <= iCalsNeeded; i++) {
				llcompSingleMonths.getLast().setShowDaysOtherMonth(true, true);
				monthCount.add(Calendar.MONTH, 1);
				CompSingleMonth_small next = new CompSingleMonth_small(this, SWT.NONE, this,false, monthCount );
				next.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

				next.setIsChained(true);
				llcompSingleMonths.addLast(next);
			}
			// and now manage the Show Days of different month
			if ( llcompSingleMonths.size() == 1) {
				llcompSingleMonths.getLast().setShowDaysOtherMonth(true, true);
			} else {
				llcompSingleMonths.getFirst().setShowDaysOtherMonth(true, true);
				llcompSingleMonths.getLast().setShowDaysOtherMonth(true, true);
			}
		}
		if ( iCalsNeeded < 0) {
			for (int i =iCalsNeeded; i< 0 ; i++) {
				CompSingleMonth_small last = llcompSingleMonths.getLast();
				// never remove the first calendar, it always needs to be alive
				if ( last != compSingleMonth_small && llcompSingleMonths.size() > iColumns) {
					llcompSingleMonths.removeLast();
					last.dispose();
					llcompSingleMonths.getLast().setShowDaysOtherMonth(true, true);
				}
			}
		}
	}
	public void notifyNumberOfDays(GregorianCalendar startdate, int days) {
		compSingleMonth_small.mark_dates(startdate, days);
	}

	/**
	 * 
	 * @param startDate The Start Date to which focus should be set.
	 * 
	 * @param bFirst if true, the months are reset to start with the month of startDate
	 * when it differs from the current one; otherwise the view scrolls by one month
	 * towards startDate unless it is already shown.
	 */
	public void setStart_date(GregorianCalendar startDate, boolean bFirst) {

		if ( bFirst) {
			// Resets only when startDate is in a different month; the first calendar starts at
			// startDate's month and the rest follow it.
			if ( DT_Utils.compareMonthYear(month, startDate)!= 0) {
				month = (GregorianCalendar) startDate.clone();
				modifydates_SingleCals(month);
			}
		} else {
			CompSingleMonth_small temp = findCompSingleMonth(startDate);
			// When the month is already shown, only the marked day range is refreshed, without
			// scrolling.
			if ( temp != null) {
				// Set the points again
				Iterator<CompSingleMonth_small> iterComps = llcompSingleMonths.iterator();
				while (iterComps.hasNext()) {
					CompSingleMonth_small item =  iterComps.next();
					item.mark_dates(dateReceiver.getStart_date(), dateReceiver.getDays());
				}
				return;
			}
			// current month less than new date
			if ( DT_Utils.compareMonthYear(month, startDate)< 0) {
				// Moves one month per call, even if startDate is further away.
				month.add(Calendar.MONTH, 1);
			} else
			if ( DT_Utils.compareMonthYear(month, startDate)> 0) {
				month.add(Calendar.MONTH, -1);
			}
			modifydates_SingleCals(month);

		}
	}

	private void modifydates_SingleCals(GregorianCalendar newDate) {
		Iterator<CompSingleMonth_small> iterComps = llcompSingleMonths.iterator();

		// Works on a clone, so advancing the month for each calendar leaves the caller's date as
		// it was.
		GregorianCalendar startDate = (GregorianCalendar) newDate.clone();
		while (iterComps.hasNext()) {
			CompSingleMonth_small item =  iterComps.next();
			item.setDate(startDate);
			item.mark_dates(dateReceiver.getStart_date(), dateReceiver.getDays());

			startDate.add(Calendar.MONTH, 1);
		}

	}

	public GregorianCalendar getStart_date() {
		return (dateReceiver.getStart_date());
	}

	public int getDays() {
		return (dateReceiver.getDays());
	}

	public GregorianCalendar getSelectedDay() {
		return (dateReceiver.getSelectedDay());
	}

	public void setSelectedDay(GregorianCalendar selectedDay) {
		// Routed through the shared date handler, which then calls updateSelectedDate on
		// registered listeners.
		this.dateHandler.setSelectedDate(selectedDay, this);
	}

	public void updateSelectedDate(GregorianCalendar selectedDate) {
		setStart_date(selectedDate, false);
	}


	@Override
	protected void checkSubclass() {
	}

}
