package com.miberex.daisho.cal.gui;

import com.miberex.daisho.cal.gui.adapter.DT_MouseTracker;
import com.miberex.daisho.cal.gui.menu.ContextMenu_CompGridEntry;
import com.miberex.daisho.core.gui_related.ActionToGUIMapper;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.DT_Utils;
import com.swtdesigner.SWTResourceManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IActionDelegate;

public class CompDayColumn extends Composite implements IActionDelegate {

	/*******************************
	 * Members
	 *******************************/
	/**
	 * Width hint of the time slot that is reserved to the left of a day
	 * column.
	 */
	public static final int TIMESLOT_WIDTH_HINT = 20;


	public static final Integer MIN_HEIGHT_PERCENTAGE = 5;

	private int start_hour; // time
	private int end_hour; // time
	
	private GregorianCalendar date;
	private Composite                         compDayEntries;
	private Composite compTimeslot;
	private List<LinkedList<ActionToGUIMapper>> dayColumns;
	private int                               maxCols             = 0;
	private CompGridEntry[]					gridEntries; //list of grid entries that can be marked
	private GuiElementBroker guiElementBroker;

	protected String strTimeFormat;

	private static Logger log = Logger.getLogger(CompDayColumn.class);

	Listener listener = new Listener() {
		Point        point        = null;
		Point        colPoint     = null;
		int oldY = 0;
		GregorianCalendar datetime = null;
		DT_MouseTracker dtMousetracker = null;

		
		static final int JITTER = 8; // # of pixels to trigger

		/**
		 * @description explicit clean up of the mouse tracker
		 */
		@Override
		protected void finalize() throws Throwable {

			if (this.dtMousetracker != null) {
				this.dtMousetracker.close();
				this.dtMousetracker = null;
			}
			super.finalize();
		}
		
		public void handleEvent(Event event) {
			
			CompWeek compWeek = CompDayColumn.this.guiElementBroker.getActiveCompWeek();

			Display display = CompDayColumn.this.getDisplay();

			
			switch (event.type ) {

			case SWT.MouseDown: // starting dragging
				
				if (event.button == 1) {
					//clear selected calender item and selected timerange
					CompDayColumn.this.clearSeletedItem();
					compWeek.clearSelectedTimeRange();
					
					// Clicks on the time strip only clear the selection. No range is started
					// there.
					if (event.widget != CompDayColumn.this.compTimeslot) {
						point = new Point(event.x, event.y);
						// Create the mouse tracker
						if (this.dtMousetracker == null) {
							this.dtMousetracker = new DT_MouseTracker(compWeek);
							// it is only necessary to map the point in
							// this case because when creating the mouse
							// tracker on the Display it does not reference
							// the mouse tracks parent object. When it comes
							// to map we require the point relative to the
							// day column. So when creating the mouse tracker
							// we take care of the display hierachy up
							// to the
							// day column. The day column's children will
							// then
							// use this instance. That way we can hand over
							// it
							// to the CompWeek
							colPoint = display.map((Composite) event.widget,
									null, point);
							this.dtMousetracker.displayAt(colPoint);
						}
						
						// The point is mapped to display coordinates so CompWeek can convert it
						// across all columns.
						colPoint = display.map((Composite) event.widget,
								null, point);
						
						datetime = DT_Utils.roundDT(compWeek.calcDTfromXY(colPoint.x, colPoint.y));
						
						compWeek.addSelectedTimeRange(datetime);
					}
				
					
				} else if (event.button == 3) {
					//on right click we don't operate with selected time ranges,
					//only the time of the click is stored
					if (event.widget != CompDayColumn.this.compTimeslot) {
						point = new Point(event.x, event.y);
						colPoint = display.map((Composite) event.widget,
								null, point);
						datetime = DT_Utils.roundDT(compWeek.calcDTfromXY(colPoint.x, colPoint.y));
						compWeek.setLastClickTime(datetime);
						// Clearing point stops a right click from starting a drag on the following
						// MouseMove.
						point = null;
					}
				}
					
				break;
			case SWT.MouseUp:
				//stop dragging regardless of the button
				point = null;
				if (this.dtMousetracker != null   ) {
					this.dtMousetracker.setVisible(false);
					this.dtMousetracker.close();
					this.dtMousetracker = null;
					CompDayColumn.this.setFocus();
				}
				
				break;
			case SWT.MouseMove: // start dragging if it is not resizing.
				// Without a preceding left MouseDown there is no drag in progress.
				if (point == null) {
					return;
				}

				final int deltaX = event.x - point.x;
				final int deltaY = event.y - point.y;


				
				// Movements under JITTER pixels on both axes are ignored, so small hand tremor
				// does not change the range.
				if (Math.abs(deltaX) < JITTER && Math.abs(deltaY) < JITTER) {
					return;
				}
								
				// When calculating back for the y coordinate
				// when the calcDTfromXY method is called (within scroll_if_required
				// the same method used in CompDayColumn (for each individual column))
				// then the y coordinate is different than that saved in the
				// dtMouseTracker. to get the difference use the y coordinate
				// of the dtMouseTracker and compare with the new one
				// immediately (before map is called).
				// then calculate the difference to determine how much we have
				// scrolled which we then use to correct the y again within the
				// scroll_if_required below.
				// This is started at mousedown and the initial click point has been stored as field above.
				oldY = colPoint.y;
								
				colPoint = display.map((Composite) event.widget, null,
						new Point(event.x, event.y));
				
				colPoint = compWeek.scroll_If_required(colPoint.x, colPoint.y, oldY);

				// Points outside the calendar area leave both the tracker and the selection
				// unchanged.
				if (! compWeek.exceedsCalendarArea(colPoint) ) {
					this.dtMousetracker.displayAt(colPoint);
				
					//add the datetime to the selected time range
					datetime = DT_Utils.roundDT(compWeek.calcDTfromXY(colPoint.x, colPoint.y));
					
					compWeek.addSelectedTimeRange(datetime);
				}
				break;
			default:
			}
		}
	};

	
	private ContextMenu_CompGridEntry menuCompDayColumnContext;
	private int day_row_count;

	/**
	 * @description returns the y position of a given time or -1 if the time
	 *              lies outside of this column.
	 * @param par_datetime
	 * @return
	 */
	public int calcYfromDT(GregorianCalendar par_datetime) {
		int ret = -1;

		int hh = par_datetime.get(Calendar.HOUR_OF_DAY);
		int mm = par_datetime.get(Calendar.MINUTE);

		if (DT_Utils.compare_date(par_datetime, this.date) == 0) {
			if (hh >= this.start_hour && hh < this.end_hour) {
				// Linear mapping of minutes since start_hour onto the pixel height. For hours 8-18
				// and a height of 600, 13:30 gives (330 * 600) / 600 = 330. Integer division
				// rounds down.
				ret = (((hh - this.start_hour) * 60 + mm) * this.getSize().y)
						/ ((this.end_hour - this.start_hour) * 60);
			}
		} else {
			// special case if last minute of the day is exactly at midnight
			GregorianCalendar tmp = (GregorianCalendar) this.date.clone();
			tmp.add(Calendar.DAY_OF_MONTH, 1);
			if (DT_Utils.compare_date(par_datetime, tmp) == 0) {
				// Midnight on the following day counts as the bottom edge of the column, but only
				// when the column runs to 24. The result is then the full height.
				if (hh == 0 && mm == 0 && this.end_hour == 24) {
					ret = (((24 - this.start_hour) * 60 + mm) * this
							.getSize().y)
							/ ((this.end_hour - this.start_hour) * 60);
				}
			}
		}

		return ret;
	}

	@Override
	public void run(IAction action) {
		int i = 0;
		++i;
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}
	

	
	/**
	 * Create the composite.
	 * 
	 * @param parent       -
	 *            parent composite
	 * @param style        -
	 *            swt style
	 * @param day_row_count
	 *            - number of grid rows
	 * @param par_start_hour
	 *            - start hour
	 * @param par_end_hour
	 *            - end hour
	 * @param par_date       -
	 *            date
	 * @param part
	 *            - part of the column
	 */
	public CompDayColumn(Composite parent, int style, int day_row_count, int par_start_hour,
			int par_end_hour, GregorianCalendar par_date, int part) {
		super(parent, style);

		Core_Preferences prefs = Core_Preferences.getInstance();

		this.strTimeFormat = prefs.getTimePrintFormat();
		
		this.create_contents(day_row_count, par_start_hour, par_end_hour, par_date, part);
		
		
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				//dispose our class specific variables here
				int max = CompDayColumn.this.gridEntries.length;
				
				for (int i = 0; i < max; i++) {
					CompDayColumn.this.gridEntries[i].dispose();
				}
			}

		});
	}

	/**
	 * @description calculates the time for a give absolute x,y coordinates on
	 *              the display. This assumes that all the columns are the same
	 *              width.
	 * @see - CompWeek.calcDTfromXY
	 * @param x-
	 *            absolute x coordinate
	 * @param y-
	 *            absolute y coordinate
	 */
	public GregorianCalendar calcDateTimfromXY(int x, int y) {

		GregorianCalendar ret = (GregorianCalendar) this.date.clone();

		// calculate minutes. See
		// CompDayColumn.calcYfromDT for inverse operation
		int minutes = (y * (end_hour - start_hour) * 60)
				/ getSize().y;

		minutes = Math.max(
				-start_hour * 60, minutes);
		
		minutes = Math.min((24 - start_hour) * 60, minutes);
		
		ret.set(Calendar.HOUR_OF_DAY, start_hour);
		ret.set(Calendar.MINUTE, 0);
		ret.add(Calendar.MINUTE, minutes);

		// calculate columns
		int columns = x / getSize().x;
		
		//if columns is <0 then it has already increased, we actually need to subtract 1 to get the column
		if (x < 0 ) {
			--columns;
		}
		
		ret.add(Calendar.DAY_OF_MONTH, columns);

		return ret;
	}

	/**
	 * Create contents of the composite.
	 * @param par_day_row_count 
	 */
	private void create_contents(int par_day_row_count, int par_start_hour,
			int par_end_hour, GregorianCalendar par_date, int part) {

		this.guiElementBroker = GuiElementBroker.getInstance();

		this.start_hour = par_start_hour;
		this.end_hour = par_end_hour;
		this.date = (GregorianCalendar) par_date.clone();
		
		this.dayColumns = new LinkedList<LinkedList<ActionToGUIMapper>>();

		this.lstCalItems = new LinkedList<CompCalendarItem>();


		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.numColumns = 2;
		this.setLayout(gridLayout);

		GridData gdDayColumn = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.setLayoutData(gdDayColumn);

		final Composite compSidebar = new Composite(this, SWT.BORDER);
		final GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.verticalSpacing = 0;
		gridLayout_2.marginWidth = 0;
		gridLayout_2.marginHeight = 0;
		gridLayout_2.horizontalSpacing = 2;
		gridLayout_2.numColumns = 2;
		compSidebar.setLayout(gridLayout_2);
		GridData gdSidebar = new GridData(SWT.LEFT, SWT.FILL, false, true);
		gdSidebar.widthHint = TIMESLOT_WIDTH_HINT;
		compSidebar.setLayoutData(gdSidebar);

		this.compTimeslot = new Composite(compSidebar, SWT.NONE);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		gridData.heightHint = 20;
		gridData.widthHint = 10;
		this.compTimeslot.setLayoutData(gridData);
		this.compTimeslot.setForeground(SWTResourceManager.getColor(241, 239,
				226));
		this.compTimeslot.setBackground(SWTResourceManager.getColor(1));

		this.compTimeslot.addListener(SWT.MouseDown, this.listener);
		this.compTimeslot.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				CompDayColumn.this.compTimeslot.removeListener(SWT.MouseDown,
						CompDayColumn.this.listener);
			}

		});

		Composite compTempTimeSlot = new Composite(compSidebar,
				SWT.CENTER);
		final GridData gridData_1 = new GridData(SWT.FILL, SWT.FILL, false,
				true);
		gridData_1.widthHint = 10;
		compTempTimeSlot.setLayoutData(gridData_1);
		compTempTimeSlot.setForeground(SWTResourceManager.getColor(241, 239,
				226));
		compTempTimeSlot.setBackground(SWTResourceManager.getColor(1));

		if (part == 1 || part == 3) {
			this.compTimeslot.setBackground(SWTResourceManager.getColor(222,
					223, 205));
			compTempTimeSlot.setBackground(SWTResourceManager.getColor(222,
					223, 205));
		} else {
			this.compTimeslot.setBackground(SWTResourceManager.getColor(1));
			compTempTimeSlot.setBackground(SWTResourceManager.getColor(1));
		}

		this.compDayEntries = new Composite(this, SWT.FLAT);
		final FormLayout lycompDayEntries = new FormLayout();
		lycompDayEntries.marginWidth = 0;
		lycompDayEntries.marginHeight = 0;
		this.compDayEntries.setLayout(lycompDayEntries);
		final GridData gridData_2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData_2.heightHint = 10;
		this.compDayEntries.setLayoutData(gridData_2);
		this.compDayEntries.setForeground(SWTResourceManager.getColor(19));
		this.compDayEntries.setBackground(SWTResourceManager.getColor(11));
		
		this.day_row_count = par_day_row_count;

		this.build_time_grid(par_day_row_count, part);

		this.compDayEntries.addListener(SWT.MouseDown, this.listener);
				
	}

	
	protected void clearSeletedItem() {
		Set<CompWeek> set = this.guiElementBroker.getCompWeek();

		Iterator<CompWeek> it = set.iterator();
		CompWeek item = null; 

		
		while (it.hasNext()) {
			item = it.next();
			item.setSelectedCalItem(null);
		}
		
	}

	/**
	 * Allows subclassing of this SWT composite.
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * @return the composite that holds the day calendar items
	 */
	public Composite getCompDayEntries() {
		return compDayEntries;
	}

	/**
	 * @return the composite that displays the hours
	 */
	public Composite getCompTimeslot() {
		return compTimeslot;
	}
	
	/**
	 * @description This assigns the item to the first column in which it
	 *              fits. New columns are added as required.
	 * @param par_item
	 */
	public void assign(ActionToGUIMapper par_item) {

		boolean inserted = false;
		int currCol = 1;
		int insertPos;
		Iterator<ActionToGUIMapper> it;
		List<ActionToGUIMapper> colEntries;

		ActionToGUIMapper previous = null;
		ActionToGUIMapper next = null;

		// do not consider events that are not relevant to this day
		if (!this.is_relevant(par_item)) {
			return;

		}

		// when we come across an item that is not overlapping with another one
		// we'd reset
		// the max columns to max columns to its default
		par_item.setMaxColumn(-1);

		// Columns are tried from left to right. The item goes into the first column where it fits
		// between neighbours, so each column stays sorted by start and free of overlaps.
		while (!inserted) {

			insertPos = 0;

			// the list does not have enough columns yet.
			if (this.dayColumns.size() < currCol) {
				// we have to add a new column. If the column number is not
				// sequential we add it at the place where it directly
				// preceeds
				this.dayColumns.add(currCol - 1, new LinkedList<ActionToGUIMapper>());
			}

			// get the current day column
			colEntries = this.dayColumns.get(currCol - 1);

			// first event is automatically inserted at pos 0
			// no need to check for overlapping etc.
			if (colEntries.isEmpty()) {
				colEntries.add(0, par_item);
				inserted = true;
				continue;
			}

			// episode exists already, do not add it.
			if (colEntries.contains(par_item)) {
				inserted = true;
				continue;
			}

			// now see wheter you can insert the episode in the current col
			it = colEntries.iterator();
			next = null;
			// default inserted to true
			inserted = true;

			// the following cases are possible:
			// o b: next exists, prev is empty. 2 possible cases:
			// o b.1: has space -> insert at pos 0 in current column
			// o b2: does not have space. Insert in next column.
			// o
			// o c: prev and next exists -> 2 possible cases:
			// o c1: has space for next (between prev and next). insert at this
			// pos in current col
			// o c2: does not have space at this spot. store prev for next
			// iteration.
			// o
			// o d: prev exist, next does not. 2 possible cases
			// o d1: has space between prev and end of calendar: insert at last
			// pos in current column
			// o d2: does not have space. insert in next column.
			while (it.hasNext()) {
				previous = next;
				next = it.next();

				// insertPos counts the entries passed, so a successful check means the item goes
				// directly before next.
				if (this.has_space(previous, next, par_item)) {
					// can be inserted at this point
					inserted = true;
					break;
				} else {
					insertPos++;

					// after the last item check the space up to the end of the day
					if (!it.hasNext()) {
						// After the last entry, the gap between that entry and the end of the day
						// is tried. Success leaves insertPos equal to the list size, which appends
						// the item.
						previous = next;
						next = null;
						if (this.has_space(previous, next, par_item)) {
							inserted = true;
							break;
						}
					}
					// Reached only when no gap fitted, which makes the outer loop move to the next
					// column.
					inserted = false;
				}
			}

			// insert at insertPos (the proper position)
			if (inserted) {
				colEntries.add(insertPos, par_item);
				break;
			}

			// next iteration means we are storing the event in the next column.
			++currCol;
		}

		// maxCols is the number of columns in use. draw divides the width by it.
		if (currCol > this.maxCols) {
			this.maxCols = currCol;
		}
	}

	private boolean is_relevant(ActionToGUIMapper par_item) {
		return this.is_relevant(par_item.getStart(), par_item.getEnd());
	}

	/**
	 * @description: an item is relevant if start or end lies on the date or
	 *              start before and end after this day. This is used for
	 *              assigning the column to a day.
	 * @param par_start
	 * @param par_end
	 * @return
	 */
	private boolean is_relevant(GregorianCalendar par_start, GregorianCalendar par_end) {
		boolean ret = true;
		// A result above 0 means the item ends before this date, so it is irrelevant. A result
		// below 0 means it ends on a later day, and the start still decides.
		int compare_end = DT_Utils.compare_date(this.date, par_end); // look at
																	// the end
																	// date time
		// if 1 end is before that date and this will be always false, if 0 it
		// depends on time, if -1 it depends only on the start
		if (compare_end == 0) {
			// An item ending before start_hour, or exactly at start_hour:00, has no visible length
			// in this column.
			if (par_end.get(Calendar.HOUR_OF_DAY) < this.start_hour
					|| (par_end.get(Calendar.HOUR_OF_DAY) == this.start_hour && par_end
							.get(Calendar.MINUTE) == 0)) {
				ret = false;
			} else {
				int compare_start = DT_Utils.compare_date(this.date, par_start);
				// When the end is on this date, a start on a later date is impossible for a valid
				// item and is treated as irrelevant. A start on this date at or after end_hour is
				// outside the shown hours.
				if (compare_start == 0) {
					if (par_start.get(Calendar.HOUR_OF_DAY) >= this.end_hour) {
						ret = false;
					}
				} else if (compare_start < 0) {
					ret = false;
				}
			}
		} else if (compare_end > 0) {
			ret = false;
		} else if (DT_Utils.compare_date(this.date, par_start) < 0) {
			ret = false;
		}

		return ret;
	}

	/**
	 * @description: checks whether the time range from par_start to par_end
	 *              has to be marked in the CompDayColumn. This routine is
	 *              different from is_relevant.
	 * @param par_start
	 * @param par_end
	 * @return
	 */
	
	private boolean is_relevant_for_marking(GregorianCalendar par_start, GregorianCalendar par_end) {
		boolean ret = false;
		
		int par_end_hh = par_end.get(Calendar.HOUR_OF_DAY);
		int par_start_hh = par_start.get(Calendar.HOUR_OF_DAY);
		
		// Ranges that neither start after this column nor end before it go straight to the else
		// branch and are treated as relevant. Only the other cases are examined below.
		if ((DT_Utils.compare_date(par_start, this.date) >= 0 && (DT_Utils.compare_date(par_start, this.date) != 0 || par_start.get(Calendar.HOUR_OF_DAY) > this.end_hour))
				|| ((DT_Utils.compare_date(this.date, par_end) != 0 || par_end_hh < this.start_hour) && (DT_Utils.compare_date(this.date, par_end) >= 0))
		) {
			// The range ends after this date and starts before the column's hours, either earlier
			// on this date or on an earlier day. It therefore covers this column.
			if (DT_Utils.compare_date(par_end, this.date) > 0 
					&& (DT_Utils.compare_date(this.date, par_start) == 0 && par_start_hh <= this.start_hour
						||
						DT_Utils.compare_date(this.date, par_start) < 0 )
				) {
				ret = true;
			} else if (DT_Utils.compare_date(par_end, this.date) > 0 
					&& DT_Utils.compare_date(par_start, this.date) < 0 ) {
				ret = true;
			} else {
				ret = is_relevant(par_start, par_end);
			}
		} else {
			ret = true;
		}
				
		return ret;
	}
	

	/**
	 * @description marks overlapping items by setting their setMaxColumn
	 */
	private void markOverlap() {

		// no need to check the first col
		for (int i = this.maxCols - 1; i > 0; i--) {
			List<ActionToGUIMapper> colEntries = this.dayColumns.get(i);

			// retrieve all items from the column
			Iterator<ActionToGUIMapper> it = colEntries.iterator();

			while (it.hasNext()) {
				ActionToGUIMapper check_item = it.next();

				// now check all columns to the left
				for (int j = i - 1; j >= 0; j--) {
					List<ActionToGUIMapper> leftEntries = this.dayColumns.get(j);

					// check all items in the current col against this item
					Iterator<ActionToGUIMapper> itLeft = leftEntries.iterator();
					while (itLeft.hasNext()) {
						ActionToGUIMapper left_item = itLeft.next();

						// mark each entry that is overlapping
						if (this.isOverlap(check_item, left_item)) {
							// Columns are visited from right to left, so the last write, which
							// comes from the lowest overlapping column, wins. An item therefore
							// stretches only up to its first conflict.
							left_item.setMaxColumn(i);
						}
					}
				}
			}
		}

	}

	/**
	 * @description returns true if both items are relevant for this day and
	 *              overlap vertically.
	 * @param item1
	 * @param item2
	 * @return
	 */
	@SuppressWarnings("cast")
	private boolean isOverlap(ActionToGUIMapper item1, ActionToGUIMapper item2) {
		boolean ret = true;

		if (this.is_relevant(item1) && this.is_relevant(item2)) {

			float start1 = this.calcPercentage_vOffset(item1.getStart(),
					this.start_hour, this.end_hour);
			float end1 = this.calcPercentage_vOffset(item1.getEnd(),
					this.start_hour, this.end_hour);
			final float start2 = this.calcPercentage_vOffset(item2.getStart(),
					this.start_hour, this.end_hour);
			float end2 = this.calcPercentage_vOffset(item2.getEnd(),
					this.start_hour, this.end_hour);

			float minHeight = 1; // default to some value so that end doesnt
									// equal start

			if (this.getSize().y != 0) {
				// Minimum item height as a percentage of the column. Integer math gives 0 when the
				// minimum height is under 1% of the column height.
				minHeight = (CompCalendarItem.getMinHeight().intValue() * 100)
						/ this.getSize().y;
			}

			// cause getEnd to be minHeight below Start in order to get a proper
			// minHeight.
			if (end1 - start1 < minHeight) {
				end1 = start1 + minHeight;
			}

			if (end2 - start2 < minHeight) {
				end2 = start2 + minHeight;
			}

			// Touching ranges, where one ends exactly where the other starts, do not count as
			// overlapping.
			if (end1 <= start2 || end2 <= start1) {
				ret = false;
			}

		} else {
			ret = false;
		}

		return ret;
	}

	// calendar item controls that were drawn, used for deletion
	private List<CompCalendarItem> lstCalItems;

	public void remove_all() {

		//remove any selected items
		this.clearSeletedItem();
		
		Iterator<CompCalendarItem> it = this.lstCalItems.iterator();
			
		while (it.hasNext()) {
			CompCalendarItem guiItem = it.next();

			ActionToGUIMapper calObject = guiItem.getActionGuiMapper();
			if (calObject != null) {
				calObject.removeAllUICalItems();
			}
			
			guiItem.dispose();
			// The iterator's remove() is used because the list is being modified while it is
			// iterated.
			it.remove();
		}		
		
		Iterator<LinkedList<ActionToGUIMapper>> itDayColumns = this.dayColumns.iterator();

		
		while (itDayColumns.hasNext()) {
			List<ActionToGUIMapper> colEntries = itDayColumns.next();
			Iterator<ActionToGUIMapper> itEntries = colEntries.iterator();

			while (itEntries.hasNext()) {
				itEntries.next();
				itEntries.remove();
			}
			
			itDayColumns.remove();
		}

		//finally reset all the columns
		this.maxCols = 0;
	
	}

	/**
	 * @description returns true if there is still room for par_item between
	 *              the previous and the next item of a column.
	 * @param previous -
	 *            item before the position, null if none
	 * @param next -
	 *            item after the position, null if none
	 * @param par_item
	 * @return true/false
	 */

	private boolean has_space(ActionToGUIMapper previous, ActionToGUIMapper next,
			ActionToGUIMapper par_item) {
		boolean fitsPrevious = false;
		boolean fitsNext = false;

		float start1 = this.calcPercentage_vOffset(par_item.getStart(),
				this.start_hour, this.end_hour);
		float end1 = this.calcPercentage_vOffset(par_item.getEnd(),
				this.start_hour, this.end_hour);

		float minHeight = 1; // default to some value so that end doesnt equal
								// start

		if (this.getSize().y != 0) {
			minHeight = (CompCalendarItem.getMinHeight().intValue() * 100)
					/ this.getSize().y;
		}

		// cause getEnd to be minHeight below Start
		if (end1 - start1 < minHeight) {
			end1 = start1 + minHeight;
		}

		log.debug("Par_item start:"
				+ DT_Utils.humanReadable(par_item.getStart()));

		if (previous == null) {
			fitsPrevious = true;
		} else {
			log.debug("prev start:"
					+ DT_Utils.humanReadable(previous.getStart()));

			// fits if the end of prev is not below the start of par_item
			float prev_end = this.calcPercentage_vOffset(previous.getEnd(),
					this.start_hour, this.end_hour);
			float prev_start = this.calcPercentage_vOffset(previous.getStart(),
					this.start_hour, this.end_hour);

			// cause prev getEnd to be minHeight below Start
			if (prev_end - prev_start < minHeight) {
				prev_end = prev_start + minHeight;
			}

			// no overlap with this and prev item, hence fits previous
			if (prev_end <= start1) {
				fitsPrevious = true;
			}
		}

		if (next == null) {
			fitsNext = true;
		} else {
			log.debug("next start:" + DT_Utils.humanReadable(next.getStart()));

			// fits if no overlap, par_item and next. next is always below prev
			// because it is sorted.
			float next_end = this.calcPercentage_vOffset(next.getEnd(),
					this.start_hour, this.end_hour);
			float next_start = this.calcPercentage_vOffset(next.getStart(),
					this.start_hour, this.end_hour);

			// cause next getEnd to be minHeight below Start
			if (next_end - next_start < minHeight) {
				next_end = next_start + minHeight;
			}

			// no overlap with this and next item, hence fits next
			if (end1 <= next_start) {
				fitsNext = true;
			}
		}

		if (fitsPrevious && fitsNext) {
			return true;
		} else {
			return false;
		}

	}

	
	/**
	 * @description draws the controls. the internal and child controls are
	 *              already available in its nested fashion, so no additional
	 *              calculations have to take place.
	 */
	public void draw() {

		// now that we know the overlap we can draw.
		Integer entryStart = 0;
		Integer entryEnd = 0;

		//sets the right most column of overlapping items
		this.markOverlap();

		Integer minHeightPercent = MIN_HEIGHT_PERCENTAGE;

		if (this.getSize().y != 0) {
			minHeightPercent = (CompCalendarItem.getMinHeight().intValue() * 100)
					/ this.getSize().y;
		}

		// loop through each column
		for (int i = 0; i < this.maxCols && this.dayColumns.size() >= this.maxCols; i++) {
			
			List<ActionToGUIMapper> colEntries = this.dayColumns.get(i);

			// retrieve all items from the column
			Iterator<ActionToGUIMapper> it = colEntries.iterator();

			CompCalendarItem guiItem;
			while (it.hasNext()) {
				ActionToGUIMapper calObject = it.next();
				//at this point we can create the representation for UI
				//passing in the agenda as a parent.

				// pass in the current mapper
				if (this.in_range(calObject)) {

					guiItem = new CompCalendarItem(this.compDayEntries,
							SWT.BORDER, calObject, this.start_hour, this.end_hour, this.date);

					FormData fdDayEntry = new FormData();

					entryStart = this.calc_vOffset(calObject.getStart());

					// enforce a minimum height
					if (this.calc_vOffset(calObject.getEnd())
							- this.calc_vOffset(calObject.getStart()) < minHeightPercent
							.intValue()) {
						entryEnd = entryStart
								+ minHeightPercent.intValue();
					} else {
						entryEnd = this.calc_vOffset(calObject.getEnd());
					}

					fdDayEntry.top = new FormAttachment(entryStart, 0);
					fdDayEntry.bottom = new FormAttachment((entryEnd), 0);

					// Each column gets an equal integer share of the width. With maxCols 3 the
					// left edges are 0, 33 and 66, so a small strip on the right stays unused.
					fdDayEntry.left = new FormAttachment(i
							* (100 / this.maxCols), 0);

					// retrieve the right most column for the item. The columns
					// are occupied from left to right in that calendar items of
					// this column cannot overlap with any other items after
					// this column
					Integer rightBound = calObject
							.getMaxColumn();

					// if an increased column width exists use it. Otherwise set
					// right to the end of the composite
					if (rightBound == -1) {
						// The -8 pixel offset leaves a gap at the right edge of the column.
						fdDayEntry.right = new FormAttachment(100, -8);
					} else {
						fdDayEntry.right = new FormAttachment(rightBound
								* (100 / this.maxCols), -8);
					}

					guiItem.setLayoutData(fdDayEntry);
					// The item is raised above the grid entries that share compDayEntries, so it
					// is drawn on top and receives the clicks.
					guiItem.moveAbove(null);

					//attach the UI element to the element so that it can access it 
					calObject.setUiCalendarItem(guiItem);

					this.lstCalItems.add(guiItem);
					
					guiItem.layout(true);
				}
			}
		}

		// the new layout data only takes effect after layout() is triggered
		this.compDayEntries.layout(true);

	}

	/**
	 * @description - does calObject fit in the date of this column.
	 * @params calObject - item to check against
	 * @return - true if fit false otherwise
	 */
	private boolean in_range(ActionToGUIMapper calObject) {
		boolean ret = true;

		// The start hour in the currently worked cal object. May be outside of
		// range in which case the hours will indicate a cut off.
		// Since we only use the start and end hour to determine the position
		// this will not cause any harm.
		Integer objStartHour = calObject.getStart().get(
				Calendar.HOUR_OF_DAY);

		GregorianCalendar end = calObject.getEnd();
		Integer objEndHour = end.get(Calendar.HOUR_OF_DAY);

		// item starts before and ends after this date
		if (DT_Utils.compare_date(calObject.getStart(), this.date) < 0
				&& DT_Utils.compare_date(this.date, calObject.getEnd()) < 0) {
			ret = true;
		} else if (DT_Utils.compare_date(calObject.getStart(), this.date) == 0
				&& DT_Utils.compare_date(calObject.getEnd(), this.date) == 0) {
			if (objStartHour < this.end_hour
					&& objEndHour >= this.start_hour
					&& (objEndHour != this.start_hour || end
							.get(Calendar.MINUTE) != 0)) {
				ret = true;
			} else {
				ret = false;
			}
		} else if (DT_Utils.compare_date(calObject.getStart(), this.date) == 0
				&& DT_Utils.compare_date(this.date, end) < 0
				&& objStartHour >= this.end_hour) {
			// start is on current date, but is outside of range
			ret = false;
		} else if (DT_Utils.compare_date(calObject.getStart(), this.date) < 0
				&& DT_Utils.compare_date(this.date, end) == 0
				&& (objEndHour < this.start_hour || (objEndHour == this.start_hour && end
						.get(Calendar.MINUTE) == 0))) {
			// End is on current date but outside of range
			ret = false;
		}

		return ret;
	}

	/**
	 * @description calculates the vertical offset in percent of the passed
	 *              date time with minute precision.
	 * @return
	 */
	public int calc_vOffset(GregorianCalendar point_in_time) {

		return this.calcPercentage_vOffset(point_in_time, this.start_hour,
				this.end_hour);
	}

	/**
	 * @description calculates the vertical offset in percent of the passed
	 *              date time within the given hours.
	 * @return
	 */
	private int calcPercentage_vOffset(GregorianCalendar point_in_time,
			int par_start_hour, int par_end_hour) {
		int totalhours = par_end_hour - par_start_hour;
		// note that setting the minutes is the smallest accuracy possible.

		int pos;
		// Times on an earlier day clamp to the top and times on a later day to the bottom. This
		// makes multi-day items fill the column.
		if (DT_Utils.compare_date(point_in_time, this.date) < 0) {
			pos = 0;
		} else if (DT_Utils.compare_date(point_in_time, this.date) > 0) {
			pos = 100;
		}
		// same date
		else {
			int iMinuteOffset = (point_in_time.get(Calendar.HOUR_OF_DAY) * 60)
					+ (point_in_time.get(Calendar.MINUTE));
			// times before starting hour will result in 0% and subtract
			if (iMinuteOffset - (par_start_hour * 60) < 0) {
				pos = 0;
			} else if (iMinuteOffset - (par_end_hour * 60) > 0) {
				pos = 100;
			} else {
				// Example for hours 8-18: 13:30 is (810 - 480) * 100 / 600 = 55%.
				pos = ((iMinuteOffset - (par_start_hour * 60)) * 100)
						/ (totalhours * 60);
			}
		}

		return pos;
	}

	/**
	 * @param day_row_count 
	 * @part - CompDayColumnInternal part
	 * @description - build the time separating grid
	 */
	protected void build_time_grid(int day_row_count, int part) {

		CompGridEntry prevEntry = null;
		this.gridEntries = new CompGridEntry[day_row_count];
		
		for (int i = 0; i < day_row_count; ++i) {
			
			final CompGridEntry compGridEntry = new CompGridEntry(
					this.compDayEntries, SWT.NONE);
			
			this.gridEntries[i] = compGridEntry;
			
			final FormData fdDayEntry = new FormData();

			if (i == 0) {
				fdDayEntry.top = new FormAttachment(0, 0);
			} else {
				// Each row is attached to the bottom of the row above and to a percentage bottom.
				// For 20 rows that is 5% steps, so rounding does not leave gaps.
				fdDayEntry.top = new FormAttachment(prevEntry, 0, SWT.BOTTOM);
			}

			fdDayEntry.left = new FormAttachment(0, 0);
			fdDayEntry.right = new FormAttachment(100, 0);
			
			fdDayEntry.bottom = new FormAttachment(((i + 1) * 100)
					/ day_row_count, 0);
			prevEntry = compGridEntry;
			compGridEntry.setLayoutData(fdDayEntry);

			
			if (part == 1 || part == 3) {
			 compGridEntry.setBackground (SWTResourceManager.getColor(227, 228, 209));
			} else {
				compGridEntry.setBackground (SWTResourceManager.getColor(25));
			}
				
			
			// All grid rows share the single listener, so a drag that starts in one row keeps its
			// state while it crosses into others.
			compGridEntry.addListener(SWT.MouseDown, this.listener);
			compGridEntry.addListener(SWT.MouseMove, this.listener);
			compGridEntry.addListener(SWT.MouseUp, this.listener);
			compGridEntry.addListener(SWT.MouseEnter, this.listener);
		}
					
	}

	public int getMaxCols() {
		return maxCols;
	}

	public void setMaxCols(int par_cols) {
		//ensure that the number of columns reflects the number
		//of overlapping items. If not add the new columns.
		int size = this.dayColumns.size();
		for (int i = size; i < par_cols; ++i ) {
			// Empty columns are padded up to par_cols, so get(i) in draw stays in bounds for every
			// i below maxCols.
			this.dayColumns.add(i, new LinkedList<ActionToGUIMapper>());
		}	
		
		this.maxCols = par_cols;
	}

	public List<LinkedList<ActionToGUIMapper>> getDayColumns() {
		return dayColumns;
	}

	public void setDayColumns(List<LinkedList<ActionToGUIMapper>> dayColumns) {
		this.dayColumns = dayColumns;
	}

	public void markTime(GregorianCalendar par_start, GregorianCalendar par_end, boolean mark) {

		//don't paint if we are not relevant.
		if (!this.is_relevant_for_marking(par_start, par_end)) {
			return;
		}
		
		// Minutes covered by one grid row. With start_hour 8, end_hour 18 and day_row_count 20
		// this is 600 / 20 = 30. Integer division drops any remainder, so the rows can end short
		// of end_hour.
		final int incrMin = ( (this.end_hour - this.start_hour) * 60) / this.day_row_count;
		
		
		final GregorianCalendar temp = (GregorianCalendar) this.date.clone();
		
		temp.set(Calendar.HOUR_OF_DAY, this.start_hour);
		temp.set(Calendar.MINUTE, 0);
		temp.set(Calendar.SECOND, 0);
		temp.set(Calendar.MILLISECOND, 0);
		
		// Whole epoch minutes. Seconds and milliseconds are zeroed first so the column start falls
		// on an exact minute boundary.
		final long l_start = temp.getTimeInMillis() / (60 * 1000);
		// Setting HOUR_OF_DAY to 24 is accepted by a lenient GregorianCalendar and rolls over to
		// midnight of the next day, so an end_hour of 24 still gives the correct column end.
		temp.set(Calendar.HOUR_OF_DAY, this.end_hour);
		final long l_end = temp.getTimeInMillis() / (60 * 1000);
		final long l_par_start = par_start.getTimeInMillis() / (60 * 1000);
		final long l_par_end = par_end.getTimeInMillis() / (60 * 1000);
		
		// Marked range in minutes relative to start_hour, clamped below at 0. Example: column
		// 8-18, range 09:15-10:00 gives markStart 75 and markEnd 120.
		final long markStart = Math.max(0, l_par_start - l_start); 
		// The end is clamped to the column length (l_end - l_start) and to 0, so a range that ends
		// before start_hour marks nothing. The start is not clamped above the column length.
		final long markEnd = Math.max(0, Math.min(l_end - l_start, l_par_end - l_start));
	    
		
		int markPercentStart,markPercentEnd;
		
		for (int i = 0; i < this.day_row_count; i++) {
			markPercentStart = -1;
			markPercentEnd = -1;
			
			//the marking starts before the current row
			if ((markStart - i * incrMin ) <= 0 ) {
				markPercentStart = 0;
			} else if ((markStart - (i + 1) * incrMin) <= 0) {
				markPercentStart = ((int) markStart - (i * incrMin)) * 100 / incrMin;
			}
			
			
			//the marking ends after the current row
			if ((markEnd    - (i + 1)  * incrMin ) >= 0) {
				markPercentEnd  = 100;
			
			} else if ((markEnd    - i * incrMin) >= 0) {
				markPercentEnd  = 100 - ((((i + 1) * incrMin) - (int)markEnd) * 100)/ incrMin;
			}
			
			// A row is painted only when both bounds were found and mark is set. Every other row
			// is explicitly unmarked, so one call also clears the rows of an earlier, larger
			// range.
			if (markPercentStart != -1 && markPercentEnd != -1 && mark) {
				this.gridEntries[i].mark(markPercentStart, markPercentEnd);
			} else {
				this.gridEntries[i].unmark();
			}
			
		} 
	}

	public void unSelectAll() {
		for (int i = 0; i < this.day_row_count; i++) {
			this.gridEntries[i].unmark();
		}
	}
}
