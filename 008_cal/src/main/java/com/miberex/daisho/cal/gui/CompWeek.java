package com.miberex.daisho.cal.gui;

import com.miberex.daisho.cal.timeslots.ITS_EnclosingComponent;
import com.miberex.daisho.cal.timeslots.TSInteractionColumn;
import com.miberex.daisho.cal.timeslots.TSInteractionDay;
import com.miberex.daisho.cal.timeslots.TSInteractionGeneric;
import com.miberex.daisho.cal.timeslots.TSInteractionWeek;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_ActionContact_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_DayPresence_Handler;
import com.miberex.daisho.core.business.obj.DH_Presence_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DayPresence;
import com.miberex.daisho.core.business.obj.DO_DayPresence_Type;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.business.obj.DO_Presence;
import com.miberex.daisho.core.business.obj.DO_Presence_Type;
import com.miberex.daisho.core.gui_related.ActionToGUIMapper;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.prefs.E_TimeScalet_Unit;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui_core.DH_DateChangeHandler;
import com.miberex.daisho.gui_core.widgets.IDateSetter;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.SWTResourceManager;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Slider;

public class CompWeek extends Composite implements IDateSetter, ITS_EnclosingComponent, IPropertyChangeListener {
	private static Logger log = Logger.getLogger(CompWeek.class);

	public static final int MIN_ROW_HEIGHT = 28;

	private final static int LBL_PRESENCE_HOR_SIZE = 70;

	private static final int SCROLL_INCREMENT = 4;

	static short MAX_DAYS = 7;
	private CompDayHeader[] headers;
	private CompDayColumn[][] compDays;
	private int day_row_count;
	private int day_row_count_early;
	private int day_row_count_late;
	private Composite compMain;
	private DH_Action_Handler do_action_handler;
	private GuiElementBroker guiElementBroker;
	private Composite compEarly;
	private Composite compTimed;
	private Composite compLate;
	private ScrolledComposite compScrollEarly;
	private ScrolledComposite compScrollTimed;
	private ScrolledComposite compScrollLate;
	private Composite compFixedArea;
	private Composite compFixedAreaInner;
	private CompCalendarItem compSelectedCalItem;
	private SashForm sashDayArea;
	private CLabel lblPresence;

	private short days = 5; // 5 == Workdays, 7 == default, 1 == select day

	private short end_hour = 20;

	private GregorianCalendar dtSelectFrom;

	private GregorianCalendar dtSelectTo;
	private TSInteractionWeek tsWeek;
	private LinkedList<ISelectionChangedListener> listeners = new LinkedList<ISelectionChangedListener>();

	private GregorianCalendar start_date;

	// Currently selected date. Used if only 1 day has to be shown.
	private GregorianCalendar selectedDate;

	private short start_hour = 8;

	private E_TimeScalet_Unit timeslot = E_TimeScalet_Unit.HOUR;

	private static int[] sashWeights_start = new int[] { 2, 10, 2 };

	private int[] minHeight = new int[3];

	private GregorianCalendar lastClickTime;

	private CalendarPreferenceStore calPrefs;

	private Core_Preferences corePrefs;

	// List holding the list of actions (that includes day based events) we have loaded into the gui.
	// Do not use it for drawing anything in the gui. For that, use compDays.
	private List<ActionToGUIMapper> calitems = new ArrayList<ActionToGUIMapper>();

	// List holding the birthday items in the current selected week range
	private List<DO_Contact> birthdayItems;

	private Composite compDayEvents;

	private CompDayEventContainer[] dayEvents;

	private CompDayEventItem compSelectedDayEventItem;

	private DH_Contact_Handler do_contact_handler;

	private boolean dragging;

	private boolean activated;

	private GregorianCalendar end_date;

	private final MyActionListener myActionListener;

	/**
	 * Listener for listening to contact changes
	 */
	private MyContactListener myContactListener;

	private MyActionContactListener myActionContactListener;
	private MyPresenceListener myPresenceListener;

	private static int HINT_LABEL_WIDTH = 55;

	static final int OFFSET_FROM_BORDER = 5;

	public CompWeek(Composite parent, short par_days, GregorianCalendar par_startdate, int style) {
		super(parent, style);

		DH_DateChangeHandler.getInstance().addDateChangeListener(this);

		// register gui listener for do_changes
		myActionListener = new MyActionListener();
		DH_Action_Handler.getInstance().addObjectTypeListener(myActionListener);
		myActionContactListener = new MyActionContactListener();
		DH_ActionContact_RelationshipHandler.getInstance().addObjectTypeListener(myActionContactListener);

		// register listener for preferences
		calPrefs = CalendarPreferenceStore.getInstance();
		calPrefs.addPropertyChangeListener(this);
		corePrefs = Core_Preferences.getInstance();
		corePrefs.addPropertyChangeListener(this);

		myContactListener = new MyContactListener();
		DH_Contact_Handler.getInstance().addObjectTypeListener(myContactListener);

		myPresenceListener = new MyPresenceListener();
		// register presence change listener
		DH_Presence_Handler.getInstance().addObjectTypeListener(myPresenceListener);
		DH_DayPresence_Handler.getInstance().addObjectTypeListener(myPresenceListener);

		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				// remove me from listener queue
				DH_DateChangeHandler.getInstance().removeDateChangeListener(CompWeek.this);
				DH_Action_Handler.getInstance().removeObjectTypeListener(myActionListener);
				DH_ActionContact_RelationshipHandler.getInstance().removeObjectTypeListener(myActionContactListener);
				DH_Contact_Handler.getInstance().removeObjectTypeListener(myContactListener);
				DH_DayPresence_Handler.getInstance().removeObjectTypeListener(myPresenceListener);
				DH_Presence_Handler.getInstance().removeObjectTypeListener(myPresenceListener);

				// remove myself from preference listener
				calPrefs.removePropertyChangeListener(CompWeek.this);
				corePrefs.removePropertyChangeListener(CompWeek.this);
			}
		});
		getStartEndTime();

		GridLayout lyThis = new GridLayout();
		lyThis.verticalSpacing = 1;
		lyThis.marginWidth = 1;
		lyThis.marginHeight = 1;
		lyThis.numColumns = 1;
		setLayout(lyThis);

		GridData gdThis = new GridData(GridData.FILL_BOTH);
		gdThis.grabExcessHorizontalSpace = true;
		gdThis.grabExcessVerticalSpace = true;
		setLayoutData(gdThis);

		selectedDate = (GregorianCalendar) par_startdate.clone();
		days = par_days;
		// Ensure the start date is a whole day, date diff method in
		// populate_cal_items relies on that
		if (days > 1) {
			recalcStartDate(par_startdate, true);
		} else {
			start_date = DT_Utils.floorToWholeDay(selectedDate);
		}
		// A Saturday start, or a Sunday start in workday mode, widens the view to the full 7 days
		// so the selected weekend day is shown.
		if (selectedDate.get(Calendar.DAY_OF_WEEK) == GregorianCalendar.SATURDAY
				|| (selectedDate.get(Calendar.DAY_OF_WEEK) == GregorianCalendar.SUNDAY && days == 5)) {
			days = 7;
		}
		compSelectedCalItem = null;
		initialize();

		// register with GuiElementBroker
		guiElementBroker = GuiElementBroker.getInstance();
		guiElementBroker.register(this);
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				guiElementBroker.unregister(CompWeek.this);
				disposeComponents();
			}
		});
		create_week_comp();
	}

	private void disposeComponents() {

		if (tsWeek != null) {
			tsWeek.finalize();
			tsWeek = null;
		}

		for (int i = 0; i < days; i++) {
			if (headers[i] != null && !headers[i].isDisposed()) {
				headers[i].dispose();
			}
		}

		for (int part = 0; part < 3; part++) {
			for (int i = 0; i < days; i++) {
				if (compDays[part][i] != null) {
					compDays[part][i].remove_all();
					compDays[part][i].dispose();
				}
			}
		}
	}

	private void create_week_comp() {
		do_action_handler = DH_Action_Handler.getInstance();
		do_contact_handler = DH_Contact_Handler.getInstance();
		headers = new CompDayHeader[CompWeek.MAX_DAYS];
		dayEvents = new CompDayEventContainer[MAX_DAYS];
		compDays = new CompDayColumn[3][MAX_DAYS];

		compMain = new Composite(this, SWT.NONE);
		compMain.setLayoutDeferred(true);
		compMain.setLayout(new FillLayout(SWT.VERTICAL));

		GridLayout lyMain = new GridLayout();
		lyMain.verticalSpacing = 0;
		lyMain.marginWidth = 0;
		lyMain.marginHeight = 0;
		lyMain.numColumns = 1;
		compMain.setLayout(lyMain);
		compMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		compFixedArea = new Composite(compMain, SWT.NONE);
		GridData gdFixedArea = new GridData(GridData.FILL_HORIZONTAL);
		gdFixedArea.grabExcessHorizontalSpace = true;
		compFixedArea.setLayoutData(gdFixedArea);
		GridLayout lyFixedArea = new GridLayout();
		lyFixedArea.marginWidth = 0;
		lyFixedArea.marginHeight = 0;
		lyFixedArea.verticalSpacing = 0;
		lyFixedArea.horizontalSpacing = 0;
		lyFixedArea.marginLeft = 0;
		lyFixedArea.numColumns = 3;
		compFixedArea.setLayout(lyFixedArea);

		lblPresence = new CLabel(compFixedArea, SWT.NONE);
		lblPresence.setText(Messages.getString("CompWeek.1")); //$NON-NLS-1$
		GridData gdlblPresence = new GridData(SWT.LEFT, SWT.TOP, false, false);
		gdlblPresence.widthHint = LBL_PRESENCE_HOR_SIZE;
		gdlblPresence.verticalIndent = 20;
		lblPresence.setSize(LBL_PRESENCE_HOR_SIZE, SWT.DEFAULT);
		lblPresence.setLayoutData(gdlblPresence);
		GridLayout lylblPresence = new GridLayout();
		lblPresence.setLayout(lylblPresence);

		compFixedAreaInner = new Composite(compFixedArea, SWT.NONE);
		GridData gdFixedAreaInner = new GridData(SWT.FILL, SWT.FILL, true, false);
		gdFixedAreaInner.heightHint = 50;
		compFixedAreaInner.setLayoutData(gdFixedAreaInner);
		GridLayout lyFixedAreaInner = new GridLayout();
		lyFixedAreaInner.marginHeight = 0;
		lyFixedAreaInner.marginWidth = 0;
		lyFixedAreaInner.verticalSpacing = 0;
		lyFixedAreaInner.horizontalSpacing = 0;
		lyFixedAreaInner.numColumns = days;
		lyFixedAreaInner.marginBottom = 0;
		lyFixedAreaInner.makeColumnsEqualWidth = true;
		compFixedAreaInner.setLayout(lyFixedAreaInner);

		create_headers(compFixedAreaInner);

		// Slider to define the indention after the region the day headers are
		// displayed in
		Slider dummySlider = new Slider(compFixedArea, SWT.VERTICAL);
		dummySlider.setVisible(false);
		GridData gd_dummySlider = new GridData(SWT.LEFT, SWT.TOP, false, false);
		gd_dummySlider.heightHint = 16;
		dummySlider.setLayoutData(gd_dummySlider);

		Label separator = new Label(compFixedArea, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gdSeparator = new GridData(SWT.FILL, SWT.BOTTOM, true, false, 3, 1);
		gdSeparator.heightHint = 1;
		separator.setLayoutData(gdSeparator);

		CLabel lblDayEvent = new CLabel(compFixedArea, SWT.NONE);
		lblDayEvent.setText(Messages.getString("CompWeek.0")); //$NON-NLS-1$
		GridData gd_lblDayEvent = new GridData(SWT.LEFT, SWT.TOP, false, false);
		lblDayEvent.setLayoutData(gd_lblDayEvent);
		lblDayEvent.setLayout(new GridLayout());

		compDayEvents = new Composite(compFixedArea, SWT.NONE);
		compDayEvents.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));

		GridData gd_compDayEvents = new GridData(SWT.FILL, SWT.FILL, true, false);
		compDayEvents.setLayoutData(gd_compDayEvents);
		GridLayout lyDayEvents = new GridLayout();
		lyDayEvents.marginHeight = 0;
		lyDayEvents.marginWidth = 0;
		lyDayEvents.horizontalSpacing = 0;
		lyDayEvents.numColumns = days;
		lyDayEvents.makeColumnsEqualWidth = true;
		compDayEvents.setLayout(lyDayEvents);
		create_dayEventArea();

		Composite composite_2 = new Composite(compFixedArea, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		composite_2.setLayout(new GridLayout());

		Label separator_1 = new Label(compFixedArea, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gdSeparator_1 = new GridData(SWT.FILL, SWT.BOTTOM, true, false, 3, 1);
		gdSeparator_1.heightHint = 1;
		separator_1.setLayoutData(gdSeparator_1);

		sashDayArea = new SashForm(compMain, SWT.VERTICAL);
		sashDayArea.setBackground(SWTResourceManager.getColor(SWT.COLOR_GRAY));
		sashDayArea.setLocation(0, 0);
		sashDayArea.setLayout(new GridLayout());
		GridData gdDayArea = new GridData(SWT.FILL, SWT.FILL, true, true);
		sashDayArea.setLayoutData(gdDayArea);

		compScrollEarly = new ScrolledComposite(sashDayArea, SWT.V_SCROLL);
		compScrollEarly.setExpandVertical(true);
		compScrollEarly.setExpandHorizontal(true);
		compScrollEarly.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		compScrollEarly.setAlwaysShowScrollBars(true);
		compScrollEarly.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		compScrollEarly.getVerticalBar().setIncrement(SCROLL_INCREMENT);
		compEarly = new Composite(compScrollEarly, SWT.FLAT);
		create_cal_area(compScrollEarly, compEarly, 1);

		compScrollTimed = new ScrolledComposite(sashDayArea, SWT.V_SCROLL);
		compScrollTimed.setExpandVertical(true);
		compScrollTimed.setExpandHorizontal(true);
		compScrollTimed.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		compScrollTimed.setAlwaysShowScrollBars(true);
		compScrollTimed.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		compScrollTimed.getVerticalBar().setIncrement(SCROLL_INCREMENT);
		compTimed = new Composite(compScrollTimed, SWT.FLAT);
		create_cal_area(compScrollTimed, compTimed, 2);

		compScrollLate = new ScrolledComposite(sashDayArea, SWT.V_SCROLL);
		compScrollLate.setExpandVertical(true);
		compScrollLate.setExpandHorizontal(true);
		compScrollLate.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		compScrollLate.setAlwaysShowScrollBars(true);
		compScrollLate.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		compLate = new Composite(compScrollLate, SWT.FLAT);
		compScrollLate.getVerticalBar().setIncrement(SCROLL_INCREMENT);
		create_cal_area(compScrollLate, compLate, 3);
		sashDayArea.setWeights(sashWeights_start);
		refresh();

		initializeTimeslotComponents();
		try {
			populate_dayPresence();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		compMain.setLayoutDeferred(false);
	}

	private void load_cal_items_async() {
		// end_date is exclusive: start_date plus days, e.g. a Monday start with 5 days gives the
		// following Saturday at midnight.
		end_date = (GregorianCalendar) start_date.clone();
		end_date.add(Calendar.DATE, days);
		if (calitems != null) {
			calitems.clear();
		}
		// The loader runs synchronously on the calling thread; only the GUI population is deferred
		// to the display thread.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				calitems = do_action_handler.getAllTimed(start_date, end_date);
				// show it in gui later on (populate_cal_items)
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						populate_cal_items();
					}
				});
			}
		};
		// Because run() is called directly, calitems is already replaced by the time this method
		// returns, before populate_cal_items has run.
		runnable.run();
	}

	/**
	 * Uses end_date as set by load_cal_items_async, so refresh must call that loader first.
	 */
	private void load_birthdays_async() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// On a database error the list falls back to empty so populate_birthdays can
					// still iterate it without a null check.
					birthdayItems = do_contact_handler.getAllBirthdays(start_date, end_date, true);
				} catch (DaishoDB_Exception e) {
					birthdayItems = new ArrayList<DO_Contact>();
					e.printStackTrace();
				}
				// show it in gui later on (populate_birthdays)
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						populate_birthdays();
					}
				});
			}
		};
		runnable.run();
	}

	private void create_dayEventArea() {
		GregorianCalendar actday = (GregorianCalendar) start_date.clone();
		for (int i = 0; i < days; i++) {
			dayEvents[i] = new CompDayEventContainer(compDayEvents, SWT.BORDER, actday);
			GridData gdDayEvent = new GridData(SWT.FILL, SWT.FILL, true, true);
			dayEvents[i].setLayoutData(gdDayEvent);
			actday.add(GregorianCalendar.DAY_OF_MONTH, 1);
		}
	}

	private void initializeTimeslotComponents() {

		GregorianCalendar startday = DT_Utils.floorToWholeDay(start_date);

		if (tsWeek != null) {
			// dispose timeslotstuff currently instanciated
			tsWeek.finalize();
		}

		tsWeek = new TSInteractionWeek(null, this, startday, days);

		// add childs
		GregorianCalendar tmpDay = (GregorianCalendar) startday.clone();
		Set<TSInteractionGeneric> daysList = new HashSet<TSInteractionGeneric>();
		for (int i = 0; i < days; i++) {

			TSInteractionDay day = new TSInteractionDay(tsWeek, this, tmpDay);
			Set<TSInteractionGeneric> columnsList = new HashSet<TSInteractionGeneric>();
			for (int j = 0; j < 3; j++) {
				compDays[j][i].getCompTimeslot().setLayout(new FillLayout());
				int startHour;
				int endHour;
				switch (j) {
				case 0:
					startHour = 0;
					endHour = start_hour;
					break;
				case 1:
					startHour = start_hour;
					endHour = end_hour;
					break;
				default:
					startHour = end_hour;
					endHour = 24;
					break;
				}
				TSInteractionColumn col = new TSInteractionColumn(day, this, tmpDay, startHour, endHour,
						compDays[j][i].getCompTimeslot(), SWT.BORDER);
				columnsList.add(col);
			}
			day.setChildren(columnsList);
			daysList.add(day);
			tmpDay.add(GregorianCalendar.DATE, 1);
		}
		tsWeek.setChildren(daysList);

		// now populate the components with actual data
		tsWeek.populate();
	}

	public DO_Context getContextFromTime(GregorianCalendar dt) {
		return (this.tsWeek.getContextFromTime(dt));

	}

	private void create_cal_area(ScrolledComposite compScroll, Composite par_compTimed,
			int part) {

		// CALAREA

		par_compTimed.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
		GridLayout lyTimed = new GridLayout();
		lyTimed.verticalSpacing = 0;
		lyTimed.marginWidth = 0;
		lyTimed.marginHeight = 0;
		lyTimed.horizontalSpacing = 0;
		lyTimed.numColumns = days + 1;
		GridData gdTimed = new GridData(SWT.FILL, SWT.FILL, true, false);
		par_compTimed.setLayoutData(gdTimed);
		par_compTimed.setLayout(lyTimed);

		// COMPTIMELINE
		Composite compTimeline = new Composite(par_compTimed, SWT.FLAT);
		GridLayout lyTimeline = new GridLayout();
		GridData gdTimeline = new GridData(SWT.FILL, SWT.FILL, false, true);
		gdTimeline.widthHint = LBL_PRESENCE_HOR_SIZE;
		compTimeline.setLayoutData(gdTimeline);
		lyTimeline.marginWidth = 5;
		lyTimeline.marginHeight = 0;
		lyTimeline.verticalSpacing = 0;
		lyTimeline.marginBottom = 0;
		lyTimeline.marginTop = 0;
		compTimeline.setLayout(lyTimeline);
		int tempHeight = 0;
		switch (part) {
		case 1:
			day_row_count_early = fill_time(compTimeline, timeslot, 0, start_hour);
			// Create compDay Composites, store the number in the returnvalue for
			// positioning the cal notes
			create_day_columns(par_compTimed, compTimeline, day_row_count_early, 0, start_hour, part);
			tempHeight = day_row_count_early * MIN_ROW_HEIGHT;
			break;
		case 2:
			day_row_count = fill_time(compTimeline, timeslot, start_hour, end_hour);
			// Create compDay Composites, store the number in the returnvalue for
			// positioning the cal notes
			create_day_columns(par_compTimed, compTimeline, day_row_count, start_hour, end_hour, part);
			tempHeight = day_row_count * MIN_ROW_HEIGHT;
			break;
		case 3:
			day_row_count_late = fill_time(compTimeline, timeslot, end_hour, 24);
			// Create compDay Composites, store the number in the returnvalue for
			// positioning the cal notes
			create_day_columns(par_compTimed, compTimeline, day_row_count_late, end_hour, 24, part);
			tempHeight = day_row_count_late * MIN_ROW_HEIGHT;
			break;
		default:
			break;
		}
		minHeight[part - 1] = tempHeight;
		compScroll.setSize(SWT.DEFAULT, tempHeight);
		compScroll.setMinHeight(tempHeight);
		compScroll.setContent(par_compTimed);
		compScroll.setExpandVertical(true);
	}

	private void populate_cal_items() {
		// TODO: remove items outside date range

		for (int i = 0; i < days; i++) {
			// TODO: enable update of objects instead just of this remove all
			// items
			compDays[0][i].remove_all();
			compDays[1][i].remove_all();
			compDays[2][i].remove_all();
			dayEvents[i].clearDayEvents();
		}

		GregorianCalendar lastDayToDisplay = (GregorianCalendar) start_date.clone();
		// Attention, add the number of days to start date because date diff is always 0
		// (ignoring the minutes should fix this)
		lastDayToDisplay.add(Calendar.DAY_OF_YEAR, days);
		// current heights of the 3 day parts
		int y = compScrollEarly.getSize().y;
		int y1 = compScrollTimed.getSize().y;
		int y2 = compScrollLate.getSize().y;

		// Each item is walked one day at a time from its start day to its end day, so a multi-day
		// item is placed in every visible day column it covers.
		for (ActionToGUIMapper item : calitems) {
			GregorianCalendar itemStartDateOfDay = (GregorianCalendar) item.getStart().clone();
			// The walk stops at lastDayToDisplay, which is exclusive, so days after the shown
			// range are skipped.
			while (DT_Utils.compare_date(itemStartDateOfDay, item.getEnd()) <= 0
					&& DT_Utils.compare_date(itemStartDateOfDay, lastDayToDisplay) < 0) {
				// A negative diff means the day lies before the first shown day; those days are
				// skipped while the walk continues toward the visible range.
				int datediff = DT_Utils.date_diff(Calendar.DATE, itemStartDateOfDay, start_date);
				if (datediff >= 0) {
					// yes, consider only first x days
					int iOffset = Math.min(datediff, days - 1);
					if (item.isDayEvent()) {
						dayEvents[iOffset].addDayEvent(item.getAction());
					} else {
						compDays[0][iOffset].assign(item);
						// The early column's layout columns are copied into the timed and late
						// parts so an item spanning parts keeps the same horizontal slot in all
						// three.
						compDays[1][iOffset].setDayColumns(compDays[0][iOffset].getDayColumns());
						compDays[1][iOffset].assign(item);
						compDays[2][iOffset].setDayColumns(compDays[0][iOffset].getDayColumns());
						compDays[2][iOffset].assign(item);
					}
				}
				itemStartDateOfDay.add(Calendar.DATE, 1);
			}
		}

		// TODO: calc maxcols for each part(!)
		for (int i = 0; i < days; i++) {
			// All three parts of a day share one column count so item widths line up across the
			// sash.
			int maxCols = Math.max(compDays[0][i].getMaxCols(), compDays[1][i].getMaxCols());
			maxCols = Math.max(maxCols, compDays[2][i].getMaxCols());
			compDays[0][i].setMaxCols(maxCols);
			compDays[1][i].setMaxCols(maxCols);
			compDays[2][i].setMaxCols(maxCols);
			compDays[0][i].draw();
			compDays[1][i].draw();
			compDays[2][i].draw();
			dayEvents[i].redraw();
		}
		// and check if we had to add more rows for the agenda items...
		compMain.layout();

		// workaround reset for doing the layout correctly (height of early row)
		compScrollEarly.setOrigin(-1, compEarly.getSize().y);
	}

	private void populate_birthdays() {
		for (int i = 0; i < days; i++) {
			dayEvents[i].clearBirthdays();
		}
		for (DO_Contact contactItem : birthdayItems) {
			// yes, it is birthday...
			int birthday = contactItem.getBirthDate_MonthDay();
			if (birthday <= 0) {
				// malformed or invalid date is saved...
				continue;
			}
			GregorianCalendar temp = (GregorianCalendar) start_date.clone();
			for (int i = 0; i < days; i++) {
				// month and day, default_year is set to 0 by parser
				int compareDate = temp.get(GregorianCalendar.MONTH) * 100 + temp.get(GregorianCalendar.DATE);
				if (compareDate == birthday) {
					dayEvents[i].addBirthday(contactItem);
					// Only the first matching day gets the birthday; a week can show at most one
					// entry per contact.
					break;
				}
				temp.add(GregorianCalendar.DAY_OF_YEAR, 1);
			}
		}
		// trigger repaint
		for (int i = 0; i < days; i++) {
			dayEvents[i].redraw();
		}
		compMain.layout();
	}

	private void create_day_columns(Composite comp, Composite compTimeline,
			int par_day_row_count,
			int par_start_hour,
			int par_end_hour,
			int part) {

		GregorianCalendar date = (GregorianCalendar) start_date.clone();
		// A local container holds the day columns; the field compTimed keeps the timed part's
		// content.
		Composite compTimed = new Composite(comp, SWT.FLAT);
		GridLayout lyTimed = new GridLayout();
		lyTimed.makeColumnsEqualWidth = true;
		lyTimed.verticalSpacing = 0;
		lyTimed.marginWidth = 0;
		lyTimed.marginHeight = 0;
		lyTimed.horizontalSpacing = 0;
		lyTimed.numColumns = days;
		GridData gdTimed = new GridData(SWT.FILL, SWT.FILL, true, false);
		compTimed.setLayoutData(gdTimed);
		compTimed.setLayout(lyTimed);

		for (int i = 0; i < days; i++) {
			// Columns already in the slot are emptied and disposed before replacement, so
			// rebuilding a part does not leave stale widgets behind.
			if (compDays[part - 1][i] != null) {
				compDays[part - 1][i].remove_all();
				compDays[part - 1][i].dispose();
			}

			compDays[part - 1][i] = new CompDayColumn(compTimed, SWT.NONE, par_day_row_count, par_start_hour, par_end_hour,
					date, part);

			date.add(GregorianCalendar.DATE, 1);
		}

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setSize(new Point(300, 200));
	}

	private void create_headers(Composite composite) {
		GregorianCalendar today = new GregorianCalendar();
		GregorianCalendar actday = (GregorianCalendar) start_date.clone();
		for (int i = 0; i < days; i++) {
			headers[i] = new CompDayHeader(composite, SWT.FLAT, actday);
			class MyMouseAdapter extends MouseAdapter {
				private int index;

				MyMouseAdapter(int i) {
					this.index = i;
				}

				@Override
				public void mouseDown(MouseEvent e) {
					// The header's date is cloned so later edits to selectedDate do not change the
					// header.
					selectedDate = (GregorianCalendar) headers[index].getDate().clone();
					for (int i = 0; i < days; i++) {
						if (i == index) {
							headers[index].mark_selected();
						} else {
							headers[i].mark_normal();
						}
					}

					// Selecting a header rebuilds the whole week through setStart_date before
					// broadcasting the date to other listeners.
					setSelectedDay(selectedDate);
					DH_DateChangeHandler.getInstance().setSelectedDate(selectedDate, CompWeek.this);
				}
			}

			headers[i].addMouseListener(new MyMouseAdapter(i));

			GridData gdHeader = new GridData(SWT.FILL, SWT.CENTER, true, false);
			headers[i].setLayoutData(gdHeader);

			// Today takes precedence over the selected marking when both fall on the same day.
			if (DT_Utils.compare_date(actday, today) == 0) {
				headers[i].mark_today();
			} else if (DT_Utils.compare_date(actday, selectedDate) == 0) {
				headers[i].mark_selected();
			} else {
				headers[i].mark_normal();
			}
			actday.add(GregorianCalendar.DATE, 1);
		}
	}

	/**
	 * Fills the Timeline with the given time slots. (And creates the amout of ROWS for filling it with Slots etc.)
	 * <p>
	 * If start time &gt; end time the times are swapped.
	 * </p>
	 * 
	 * @param compGrid
	 *            Composite for placing the timeline items
	 * @param par_timescale
	 *            Time Unit for major time slots displayed in GUI
	 * @param par_start_hour
	 *            Available start time in hours. Range [0..24).
	 * @param par_end_hour
	 *            Available end time in hours. Range (0..24].
	 * 
	 * @return The amount of rows created.
	 */
	private int fill_time(Composite compGrid, E_TimeScalet_Unit par_timescale, int par_start_hour, int par_end_hour) {
		int ehour = par_end_hour;
		int shour = par_start_hour;
		if (shour > ehour) {
			int temp = ehour;
			ehour = shour;
			shour = temp;
		}

		// Every timescale goes through the default branch; the inner switch picks which
		// quarter-hour labels are shown.
		switch (par_timescale) {
		default:
			int rows = 0;

			// get the time print format from prefs
			String hourPrintFormat = corePrefs.getTimePrintFormat();

			GregorianCalendar timeDT = new GregorianCalendar();

			// Add dummy label at the beginning for anchoring...
			CLabel fillLabelBefore = new CLabel(compGrid, SWT.FLAT | SWT.RIGHT);
			GridData gdLabelBefore = new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1);
			fillLabelBefore.setLayoutData(gdLabelBefore);

			// Labels start one hour after shour; the anchor labels before and after fill the outer
			// hours, e.g. 8 to 20 hourly gives labels for 9..19, 11 rows, and the method returns
			// 12.
			for (int i = shour + 1; i < ehour; i++) {
				for (int j = 0; j < 4; j++) {
					boolean do_add = true;
					// j runs over the four quarter hours, giving minutes 0, 15, 30 and 45.
					int iMin = j * 15;
					switch (par_timescale) {
					case FOUR_HOURS:
						if (j > 0 && (ehour - i) % 4 > 0) {
							do_add = false;
						}
						break;
					case HALF_HOUR:
						if (j % 2 != 0) {
							do_add = false;
						}
						break;
					case HOUR:
						if (j > 0)
							do_add = false;
						break;
					case TWO_HOURS:
						if (j > 0 && (ehour - i) % 2 > 0) {
							do_add = false;
						}
						break;
					default:
						break;
					}
					if (do_add) {
						timeDT.set(Calendar.HOUR_OF_DAY, i);
						timeDT.set(Calendar.MINUTE, iMin);
						String strTime = String.format(hourPrintFormat, timeDT);
						CLabel clabel = new CLabel(compGrid, SWT.FLAT | SWT.RIGHT);
						clabel.setText(strTime);
						// Each time label spans two grid rows, so every label takes two rows of
						// the timeline grid.
						GridData gdDayEntry = new GridData(SWT.RIGHT, SWT.FILL, true, true, 1, 2);
						gdDayEntry.minimumWidth = HINT_LABEL_WIDTH;
						clabel.setLayoutData(gdDayEntry);
						rows++;
					}
				}
			}

			// Add dummy label at the end for anchoring...
			CLabel fillLabelAfter = new CLabel(compGrid, SWT.FLAT | SWT.RIGHT);
			GridData gdLabelAfter = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
			fillLabelAfter.setLayoutData(gdLabelAfter);

			// One row is added for the trailing anchor label.
			return (rows + 1);
		}

	}

	public int getDays() {
		return days;
	}

	public short getEnd_hour() {
		return end_hour;
	}

	public GregorianCalendar getStart_date() {
		return start_date;
	}

	public GregorianCalendar getselectedDate() {
		return selectedDate;
	}

	public short getStart_hour() {
		return start_hour;
	}

	public E_TimeScalet_Unit getTimeslot() {
		return timeslot;
	}

	public CompDayHeader[] getCompDayHeaders() {
		return headers;
	}

	public void setDays(short days) {

		// Values outside 1..MAX_DAYS are replaced by MAX_DAYS.
		if (days <= 0 || days > MAX_DAYS) {
			// silently correct to 7
			this.days = MAX_DAYS;
		} else {
			this.days = days;
		}

		// The start date is realigned for the new day count before the widgets are rebuilt,
		// because the rebuild reads start_date.
		recalcStartDate(start_date, true);

		compMain.dispose();
		create_week_comp();

		this.layout(true, true);
	}

	public void setEnd_hour(short end_hour) {
		if (end_hour <= 0 || end_hour > 24) {
			this.end_hour = end_hour;
		} else {
			this.end_hour = end_hour;
		}
	}

	public void setStart_date(GregorianCalendar start_date, boolean isSelected) {

		selectedDate = (GregorianCalendar) start_date.clone();
		recalcStartDate(start_date, isSelected);
		// set new calendar
		int[] tempsashWeights = sashDayArea.getWeights().clone();

		// Timeslot and column widgets are released explicitly before compMain is disposed and
		// recreated.
		disposeComponents();
		compMain.dispose();
		create_week_comp();

		sashDayArea.setWeights(tempsashWeights);
		this.layout(true, true);
		lastClickTime = null;
	}

	private void recalcStartDate(GregorianCalendar par_start_date, boolean isSelected) {
		GregorianCalendar start_date = (GregorianCalendar) par_start_date.clone();

		// In workday mode a selected weekend date switches to the 7-day view instead of jumping to
		// another week.
		if (isSelected && days == 5
				&& (start_date.get(Calendar.DAY_OF_WEEK) == GregorianCalendar.SATURDAY || start_date
						.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.SUNDAY)) {
			days = 7;
		}
		switch (days) {
		case 1:
			GregorianCalendar tmp = getSelectedDay();
			if (tmp == null) {
				start_date = new GregorianCalendar();
			}
			start_date = (GregorianCalendar) tmp.clone();
			break;
		case 5:
			// In workday mode a weekend start first moves forward to the following Monday.
			if (start_date.get(Calendar.DAY_OF_WEEK) == GregorianCalendar.SATURDAY
					|| start_date.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.SUNDAY) {
				while (start_date.get(GregorianCalendar.DAY_OF_WEEK) != GregorianCalendar.MONDAY) {
					start_date.add(Calendar.DATE, 1);
				}
			}
			// Calendar numbers Sunday as 1 and Monday as 2, so this loop steps back to Monday,
			// e.g. Thursday (5) goes back three days.
			while (start_date.get(Calendar.DAY_OF_WEEK) > GregorianCalendar.MONDAY) {
				start_date.add(Calendar.DATE, -1);
			}
			break;
		case 7:
			// Steps back until Monday; Saturday and Sunday are matched explicitly so a Sunday
			// start moves back six days to the previous Monday.
			while (start_date.get(Calendar.DAY_OF_WEEK) > GregorianCalendar.MONDAY
					|| start_date.get(Calendar.DAY_OF_WEEK) == GregorianCalendar.SATURDAY
					|| start_date.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.SUNDAY) {
				start_date.add(Calendar.DATE, -1);
			}
			break;
		}
		// The start is floored to midnight; date_diff in populate_cal_items relies on whole days.
		this.start_date = DT_Utils.floorToWholeDay(start_date);
	}

	public void setStart_hour(short start_hour) {
		// Values outside 0..24 are reset to 8.
		if (start_hour < 0 || start_hour > 24) {
			// silently correct to 8
			this.start_hour = 8;
		} else {
			this.start_hour = start_hour;
		}
	}

	public void setTimeslot(E_TimeScalet_Unit current_timeslot) {
		timeslot = current_timeslot;
	}

	public void setSelectedCalItem(CompCalendarItem item) {
		setSelectedItem(item, null);
	}

	private void setSelectedItem(CompCalendarItem calItem, CompDayEventItem eventItem) {
		if (compSelectedCalItem != null) {
			if (calItem == null) {
				compSelectedCalItem.setSelected(false);
			} else {
				if (calItem.getActionGuiMapper() != compSelectedCalItem.getActionGuiMapper()) {
					compSelectedCalItem.setSelected(false);
				}
			}
		}

		if (compSelectedDayEventItem != null) {
			if (eventItem == null) {
				compSelectedDayEventItem.setSelected(false);
			} else {
				if (eventItem.getActionGuiMapper() != compSelectedDayEventItem.getActionGuiMapper()) {
					compSelectedDayEventItem.setSelected(false);
				}
			}
		}
		compSelectedDayEventItem = eventItem;

		compSelectedCalItem = calItem;
	}

	public void setSelectedDayEventItem(CompDayEventItem item) {
		setSelectedItem(null, item);
	}

	public GregorianCalendar getSelectedDay() {
		return selectedDate;
	}

	public void setSelectedDay(GregorianCalendar selectedDay) {
		setStart_date(selectedDay, true);
		lastClickTime = null;
	}

	public void refresh() {
		load_cal_items_async();
		load_birthdays_async();
	}

	public boolean isActive() {
		return activated;
	}

	/**
	 * Get the calendar area of this composite where items (<code>CompCalendarItem</code> ) are displayed, this includes scrolling
	 * compositing for the three times of day (early, timed, later)
	 * 
	 * @return The area in this composite where calendar entries are displayed, mapped to display coordinates.
	 */
	public Rectangle getCalendarEntryArea() {

		// calendar area where items are displayed, excluding the time labels at the left side of the composite
		int timeSlotWidth = compDays[0][0].getCompTimeslot().computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x - 8;

		Rectangle sizeSash = sashDayArea.getClientArea();
		Point posSash = sashDayArea.getLocation();

		Rectangle rectangle = new Rectangle(posSash.x + timeSlotWidth + sizeSash.x, posSash.y + sizeSash.y,
				sizeSash.width - timeSlotWidth - sizeSash.x - compScrollEarly.getVerticalBar().getSize().x, sizeSash.height);
		return this.getDisplay().map(this, null, rectangle);
	}

	public void clearSelectedTimeRange() {
		unSelectAll();
		dtSelectFrom = null;
		dtSelectTo = null;
	}

	private void unSelectAll() {
		for (int i = 0; i < days; i++) {
			compDays[0][i].unSelectAll();
			compDays[1][i].unSelectAll();
			compDays[2][i].unSelectAll();
		}
	}

	public void setLastClickTime(GregorianCalendar par_datetime) {
		lastClickTime = par_datetime;
	}

	public void addSelectedTimeRange(GregorianCalendar par_datetime) {
		lastClickTime = par_datetime;
		if (dtSelectFrom == null) {
			dtSelectFrom = par_datetime;
		} else if (dtSelectTo == null) {
			dtSelectTo = par_datetime;
		} else {
			// deselect past range
			if (dtSelectTo.before(par_datetime)) {
				markTime(dtSelectTo, par_datetime, false);
			} else {
				markTime(par_datetime, dtSelectTo, false);
			}
			dtSelectTo = par_datetime;

			// and select current range
			if (dtSelectFrom.before(dtSelectTo)) {
				markTime(dtSelectFrom, dtSelectTo, true);
			} else {
				markTime(dtSelectTo, dtSelectFrom, true);
			}
		}
	}

	/**
	 * Get the y position where the time indicated by the date time information is displayed in the composite.
	 * 
	 * @param par_datetime
	 *            The date time to be located in terms of y.
	 * @return The y position where the time is located in the composite if the parameter is a valid time on the calendar, -1 if the
	 *         time is not found in any of the day parts.
	 */
	public int calcYfromDT(GregorianCalendar par_datetime) {

		int ret = -1;
		int yOffset = 0;
		// Info: Date diff normalizes to whole days (thus ignoring hours, minutes etc.)
		int dayOffset = DT_Utils.date_diff(Calendar.DATE, par_datetime, start_date);

		// test early area
		int y = compDays[0][dayOffset].calcYfromDT(par_datetime);
		if (y >= 0) {
			yOffset = Display.getCurrent().map(sashDayArea, null, compScrollEarly.getLocation()).y;
			ret = yInScroll(y, compScrollEarly) + yOffset;
		} else if ((y = compDays[1][dayOffset].calcYfromDT(par_datetime)) >= 0) {
			yOffset = Display.getCurrent().map(sashDayArea, null, compScrollTimed.getLocation()).y;
			ret = yInScroll(y, compScrollTimed) + yOffset;
		} else if ((y = compDays[2][dayOffset].calcYfromDT(par_datetime)) >= 0) {
			yOffset = Display.getCurrent().map(sashDayArea, null, compScrollLate.getLocation()).y;
			ret = yInScroll(y, compScrollLate) + yOffset;
		}

		return ret;
	}

	private int yInScroll(int y, ScrolledComposite par_Scroll) {
		int ret = -1;
		int scrollOffset = par_Scroll.getOrigin().y;
		int height = par_Scroll.getSize().y;

		// Returns -1 when y is scrolled off above the visible window and -2 when it is below.
		if (y < scrollOffset) {
			ret = -1;
		} else if (y > scrollOffset + height) {
			ret = -2;
		} else {
			ret = y - scrollOffset;
		}

		return ret;
	}

	/**
	 * select or unselect a range of dates on the calendar.
	 * 
	 * @param par_start
	 *            The start date time of the range
	 * @param par_end
	 *            The end date time of the range
	 * @param bMark
	 *            indicates if the range will be marked (selected) or alternatively unmarked (unselected).
	 */
	private void markTime(GregorianCalendar par_start, GregorianCalendar par_end, boolean bMark) {
		GregorianCalendar tempDate = (GregorianCalendar) start_date.clone();
		for (int i = 0; i < days; i++) {
			// A shown day is marked only when it lies between the start and end dates, both
			// inclusive by day.
			if (DT_Utils.compare_date(par_start, tempDate) <= 0 && DT_Utils.compare_date(par_end, tempDate) >= 0) {
				compDays[0][i].markTime(par_start, par_end, bMark);
				compDays[1][i].markTime(par_start, par_end, bMark);
				compDays[2][i].markTime(par_start, par_end, bMark);
			}
			tempDate.add(Calendar.DATE, 1);
		}
	}

	public GregorianCalendar getSelectionFrom() {
		GregorianCalendar ret = null;
		if (dtSelectFrom != null && dtSelectTo != null) {
			if (dtSelectFrom.before(dtSelectTo)) {
				ret = dtSelectFrom;
			} else {
				ret = dtSelectTo;
			}
		} else {
			// With only a start point selected, the start is returned and getSelectionTo returns
			// null.
			ret = dtSelectFrom;
		}
		return ret;
	}

	public GregorianCalendar getSelectionTo() {
		GregorianCalendar ret = null;
		if (dtSelectFrom != null && dtSelectTo != null) {
			if (dtSelectFrom.after(dtSelectTo)) {
				ret = dtSelectFrom;
			} else {
				ret = dtSelectTo;
			}
		}
		return ret;
	}

	@Override
	public GregorianCalendar calcDTfromXY(int par_x, int par_y) {

		GregorianCalendar ret = (GregorianCalendar) start_date.clone();

		Point posSash = this.getDisplay().map(null, sashDayArea, new Point(par_x, par_y));

		// Determine the part within the sash
		int[] currSashWeights = sashDayArea.getWeights();
		int sumWeights = currSashWeights[0] + currSashWeights[1] + currSashWeights[2];

		int part_starthour = 0;
		int part_endhour = 0;
		int minutes = 0;

		Point posScroll;
		int height;
		// The part is chosen from the sash weights, e.g. weights 2,10,2 on a 280 px sash put the
		// early part in y 0..40 and the timed part in 40..240.
		if (posSash.y <= sashDayArea.getSize().y * currSashWeights[0] / sumWeights) {
			// We are in early part
			posScroll = this.getDisplay().map(null, compScrollEarly, new Point(par_x, par_y));
			posScroll.y += compScrollEarly.getOrigin().y;
			height = compScrollEarly.getContent().getSize().y;
			part_endhour = start_hour;
		} else if (posSash.y <= sashDayArea.getSize().y * (currSashWeights[0] + currSashWeights[1]) / sumWeights) {
			// We are in timed part
			posScroll = this.getDisplay().map(null, compScrollTimed, new Point(par_x, par_y));
			posScroll.y += compScrollTimed.getOrigin().y;
			part_starthour = start_hour;
			part_endhour = end_hour;
			height = compScrollTimed.getContent().getSize().y;
		} else {
			// We are in late part
			posScroll = this.getDisplay().map(null, compScrollLate, new Point(par_x, par_y));
			posScroll.y += compScrollLate.getOrigin().y;
			part_starthour = end_hour;
			part_endhour = 24;
			height = compScrollLate.getContent().getSize().y;
		}

		// Scale difference between area to fill to all minutes
		minutes = ((((posScroll.y * (part_endhour - part_starthour) * 60) / height)));
		// correct start time in order to get the correct time within the whole day
		minutes = Math.max(-part_starthour * 60, minutes);
		minutes = Math.min((24 - part_starthour) * 60, minutes);
		// When you don't break the Date logic (crossing a day will automatically be forwarded to the next day)
		// you get the correct start day, if date and hour are 0 and ...m you only add the minutes (you have the
		// correct date because of the past hours

		ret.set(GregorianCalendar.HOUR_OF_DAY, part_starthour);
		ret.set(GregorianCalendar.MINUTE, 0);
		ret.add(GregorianCalendar.MINUTE, minutes);

		// Determine the day depending on the position in the day columns

		// The day columns share one row of equal widths right of the time labels; positions left
		// of the first column map to the first day.
		Point posDays = this.getDisplay().map(null, compDays[0][0].getParent(), new Point(par_x, par_y));
		int dayOffset = Math.max(0, posDays.x / compDays[0][0].getSize().x);
		ret.add(Calendar.DATE, dayOffset);

		// roundDT here to automatically switch to next day if
		// GregorianCalendar.HOUR_OF_DAY = 24
		DT_Utils.roundDT(ret);
		return ret;
	}

	public Point scroll_If_required(int par_x, int par_y, int par_oldY) {
		// deltaY is positive when the mouse moved up.
		int deltaY = par_oldY - par_y;
		Point mousePos = this.getDisplay().map(null, sashDayArea, new Point(par_x, par_y));
		int oldY = mousePos.y + deltaY;
		int newY = mousePos.y;

		if (mousePos.x >= 0 && mousePos.x <= sashDayArea.getSize().x) {
			// only scroll if we are no longer in the bounds of the complete calendar entry
			// area

			// compute bounds for sections of sash day area
			int[] currSashWeights = sashDayArea.getWeights();
			int sumWeights = currSashWeights[0] + currSashWeights[1] + currSashWeights[2];
			int earlyBoundY = (currSashWeights[0] * sashDayArea.getSize().y) / sumWeights;
			int timedBoundY = ((currSashWeights[0] + currSashWeights[1]) * sashDayArea.getSize().y) / sumWeights;
			int mouseYConsumed = 0;

			if (oldY <= earlyBoundY) {
				// we have been already in early section - scroll early
				if (newY >= earlyBoundY) {
					// new mouse position is below sashbox area for early part - require scroll down
					// to timed and scroll timed accordingly
					compScrollTimed.setOrigin(0, 0);
					mouseYConsumed = check_scroll(compScrollEarly, deltaY);
				} else if (newY < 0) {
					// -> check_scroll will deny scrolling and give feedback what we should do
					mouseYConsumed = check_scroll(compScrollEarly, deltaY);
				}
			} else if (oldY <= timedBoundY) {
				// we have been already in middle section - scroll timed
				if (newY >= timedBoundY) {
					// new mouse position is below sashbox area for timed part - require scroll down
					// to late and scroll late accordingly
					compScrollLate.setOrigin(0, 0);
					mouseYConsumed = check_scroll(compScrollTimed, deltaY);
				} else if (newY < earlyBoundY) {
					// new mouse position is above sashbox area for timed part - require scroll up
					// to early and scroll early accordingly
					compScrollEarly.setOrigin(0, compScrollEarly.getContent().getSize().y);
					mouseYConsumed = check_scroll(compScrollTimed, deltaY);
				}
			} else if (oldY <= sashDayArea.getSize().y) {
				// we have been already in late section - scroll late
				if (newY >= sashDayArea.getSize().y) {
					// new mouse position is below sashbox area for late part
					compScrollTimed.setOrigin(0, compScrollTimed.getContent().getSize().y);
					mouseYConsumed = check_scroll(compScrollLate, deltaY);
				} else if (newY < timedBoundY) {
					// new mouse position is above sashbox area for late part
					compScrollTimed.setOrigin(0, compScrollTimed.getContent().getSize().y);
					mouseYConsumed = check_scroll(compScrollLate, deltaY);
				}
			}
			// The scrolled amount is added back so the returned cursor point stays over the same
			// calendar time.
			mousePos.y += mouseYConsumed;
			// If we can't scroll, we have at least to correct the effects of scrolling
			if (mousePos.y < 0) {
				mousePos.y = 0;
			} else if (mousePos.y > sashDayArea.getSize().y) {
				mousePos.y = sashDayArea.getSize().y;
			}
			Point cursPos = this.getDisplay().map(sashDayArea, null, mousePos);

			return cursPos;
		} else {
			return new Point(par_x, par_y);
		}
	}

	private int check_scroll(ScrolledComposite compScroll, int deltaY) {
		int ret = 0;
		int currOrigin = compScroll.getOrigin().y;
		// Scrolls only if the new origin stays within 0 and content height minus view height;
		// otherwise the part is pinned to the top or bottom and 0 is returned, meaning nothing was
		// consumed.
		if (currOrigin - deltaY >= 0 && currOrigin - deltaY <= compScroll.getContent().getSize().y - compScroll.getSize().y) {
			// the part can be scrolled
			// -> scroll and set return value accordingly
			ret = deltaY;
			compScroll.setOrigin(0, currOrigin - deltaY);
			compScroll.redraw();
			compScroll.update();
		} else if (currOrigin - deltaY <= 0) {
			ret = 0;
			compScroll.setOrigin(0, 0);
			compScroll.redraw();
			compScroll.update();
		} else if (currOrigin - deltaY >= (compScroll.getContent().getSize().y - compScroll.getSize().y)) {
			ret = 0;
			compScroll.setOrigin(0, compScroll.getContent().getSize().y);
			compScroll.redraw();
			compScroll.update();
		}
		return ret;
	}

	public int[] getVisibleRangesOfDay() {
		// 6 entries: early_min, early_max, timed_min, timed_max, late_min
		// & late_max
		int[] ret = new int[6];

		// Each pair gives visible minutes of the day, e.g. a timed part from 8 to 20 scrolled
		// halfway starts near 480 + 360 = 840.
		ret[0] = (compScrollEarly.getOrigin().y * (start_hour * 60)) / (compScrollEarly.getContent().getSize().y);
		ret[1] = ((compScrollEarly.getOrigin().y + compScrollEarly.getClientArea().height) * (start_hour * 60))
				/ (compScrollEarly.getContent().getSize().y);
		ret[2] = (start_hour * 60) + (compScrollTimed.getOrigin().y * ((end_hour - start_hour) * 60))
				/ (compScrollTimed.getContent().getSize().y);
		ret[3] = (start_hour * 60)
				+ ((compScrollTimed.getOrigin().y + compScrollTimed.getClientArea().height) * ((end_hour - start_hour) * 60))
				/ (compScrollTimed.getContent().getSize().y);
		ret[4] = (end_hour * 60) + (compScrollLate.getOrigin().y * ((24 - end_hour) * 60)) / (compScrollLate.getContent().getSize().y);
		ret[5] = (end_hour * 60)
				+ ((compScrollLate.getOrigin().y + compScrollLate.getClientArea().height) * ((24 - end_hour) * 60))
				/ (compScrollLate.getContent().getSize().y);
		return ret;
	}

	public int getXOffset(int i) {
		return (this.getDisplay().map(compDays[0][i], null, compDays[0][i].getLocation())).x;
	}

	public CompCalendarItem getSelectedCalItem() {
		return compSelectedCalItem;
	}

	public void makeVisible(GregorianCalendar startDT,
			GregorianCalendar mouseDT,
			GregorianCalendar endDT,
			boolean scrollMousePosPart) {

		int[] minutes = new int[3];
		int[] parts = new int[3];

		minutes[0] = startDT.get(GregorianCalendar.HOUR_OF_DAY) * 60 + startDT.get(GregorianCalendar.MINUTE);
		minutes[1] = mouseDT.get(GregorianCalendar.HOUR_OF_DAY) * 60 + mouseDT.get(GregorianCalendar.MINUTE);
		minutes[2] = endDT.get(GregorianCalendar.HOUR_OF_DAY) * 60 + endDT.get(GregorianCalendar.MINUTE);

		// compute the parts to scroll to make it visible
		for (int i = 0; i < 3; i++) {
			// A time exactly on a boundary belongs to the earlier part, e.g. start_hour itself
			// counts as early.
			if (minutes[i] <= start_hour * 60) {
				// early part
				parts[i] = 1;
			} else if (minutes[i] <= end_hour * 60) {
				// timed part
				parts[i] = 2;
			} else {
				// late part
				parts[i] = 3;
			}
		}

		// The start is always scrolled into view; the end part is scrolled only when it differs
		// from the start part.
		if (scrollMousePosPart) {
			makeVisibleInScroll(parts[0], minutes[0]);
			if (parts[2] != parts[0]) {
				makeVisibleInScroll(parts[2], minutes[2]);
			}
		} else {
			// Parts already holding the mouse are left alone so the view under the cursor does not
			// jump.
			if (parts[0] != parts[1]) {
				makeVisibleInScroll(parts[0], minutes[0]);
			}
			if (parts[2] != parts[0] && parts[2] != parts[1]) {
				makeVisibleInScroll(parts[2], minutes[2]);
			}

		}
	}

	private void makeVisibleInScroll(int part, int minutes) {

		ScrolledComposite compScrolled = null;
		int yOffset = 0, scrollPos = -1;
		switch (part) {
		case 1:
			// early part handling
			yOffset = (compEarly.getSize().y * minutes) / (start_hour * 60);
			compScrolled = compScrollEarly;
			break;
		case 2:
			// timed part handling
			yOffset = (compTimed.getSize().y * (minutes - start_hour * 60)) / ((end_hour - start_hour) * 60);
			compScrolled = compScrollTimed;
			break;
		case 3:
			// late part handling
			yOffset = (compLate.getSize().y * (minutes - end_hour * 60)) / ((24 - end_hour) * 60);
			compScrolled = compScrollLate;
			break;
		default:
			// TODO: throw nice exception
			break;
		}

		// now check if hour is visible in the given part
		if (yOffset < compScrolled.getOrigin().y) {
			int borderOffset = OFFSET_FROM_BORDER;
			scrollPos = Math.max(0, yOffset - borderOffset);
		} else if (yOffset > compScrolled.getOrigin().y + compScrolled.getSize().y) {
			// When the target is below the window it is placed OFFSET_FROM_BORDER pixels above the
			// bottom edge.
			int borderOffset = compScrolled.getSize().y - OFFSET_FROM_BORDER;
			scrollPos = yOffset - borderOffset;
		}

		if (scrollPos != -1) {
			compScrolled.setOrigin(0, scrollPos);
			compScrolled.redraw();
			compScrolled.update();
		}
	}

	@Override
	public Point restrictMouseMovement(Point eventPoint) {
		Rectangle bounds = getCalendarEntryArea();
		int xOffset = getXOffset(0);

		// keep the cursor inside the calendar entry area
		int x = Math.max(xOffset, Math.min(eventPoint.x, xOffset + bounds.width));
		int y = Math.max(bounds.y, Math.min(eventPoint.y, bounds.y + bounds.height));
		this.getDisplay().setCursorLocation(x, y);
		return new Point(x, y);
	}

	public boolean exceedsCalendarArea(Point eventPoint) {
		Rectangle bounds = getCalendarEntryArea();
		int xOffset = getXOffset(0);

		// test if point is inside the calendar entry area
		if (eventPoint.x >= xOffset && eventPoint.x <= xOffset + bounds.width) {
			if (eventPoint.y >= bounds.y && eventPoint.y <= bounds.y + bounds.height) {
				// inside area
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	@Override
	public GregorianCalendar getDateFromPoint(Point p) {
		// try to determine the end date from the mouse position: half a column to the right, so a
		// point on a column's timeslot strip (its left edge) gives that day, one past its middle the next
		int xOffset = compDays[0][0].getSize().x / 2;
		return DT_Utils.roundDT(calcDTfromXY(p.x + xOffset, p.y));
	}

	public void updateSelectedDate(GregorianCalendar selectedDate) {
		this.setStart_date(selectedDate, true);
	}

	public GregorianCalendar getLastClickTime() {
		return lastClickTime;
	}

	private void getStartEndTime() {
		start_hour = calPrefs.getWorkStartTime().shortValue();
		end_hour = calPrefs.getWorkEndTime().shortValue();
		// A start at or after the end falls back to 8 to 20 so every part has a positive hour
		// range.
		if (start_hour >= end_hour) {
			start_hour = 8;
			end_hour = 20;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getProperty().equals("WORK_START_TIME")
				|| event.getProperty().equals("WORK_END_TIME")
				|| event.getProperty().equals("time.format"))
		{
			getStartEndTime();
			// Changes to work hours or the time format rebuild the whole week, because the
			// timelines and row counts depend on them. The selection and the last click go with
			// the old grid, so a new entry starts at the next click.
			compMain.dispose();
			create_week_comp();
			clearSelectedTimeRange();
			lastClickTime = null;
			this.layout(true, true);
		}
	}

	private void populate_dayPresence() {

		// start day of week is set to monday when day header areas are created...
		// start always at the beginning of a week.
		// we have to calculate the end date from the start date TODO: internationalize
		GregorianCalendar startDate = new GregorianCalendar(start_date.get(GregorianCalendar.YEAR),
				start_date.get(GregorianCalendar.MONTH), start_date.get(GregorianCalendar.DAY_OF_MONTH));
		GregorianCalendar endDate = new GregorianCalendar(start_date.get(GregorianCalendar.YEAR),
				start_date.get(GregorianCalendar.MONTH), start_date.get(GregorianCalendar.DAY_OF_MONTH) + days);

		FilterExpr filter;
		try {
			// get specific day presence preferences.
			DH_DayPresence_Handler dayPresenceHandler = DH_DayPresence_Handler.getInstance();
			filter = dayPresenceHandler.getDateFilter(startDate, endDate);
			List<DO_DaishoObject> dayPresenceList = dayPresenceHandler.getAll(DO_DayPresence_Type.getInstance(), filter);

			int days_diff;
			for (DO_DaishoObject object : dayPresenceList) {
				DO_DayPresence dayPresence = (DO_DayPresence) object;
				GregorianCalendar dayPresenceDate = new GregorianCalendar();
				dayPresenceDate.setTimeInMillis(dayPresence.getDate().getTime());
				days_diff = DT_Utils.date_diff(GregorianCalendar.DAY_OF_MONTH, dayPresenceDate, startDate);
				// The diff indexes headers directly, so every presence returned by the filter must
				// fall within the shown days.
				headers[days_diff].getDW_Presence().setSpecific_presence(dayPresence);
			}

			// get default day presence preferences.
			DH_Presence_Handler presenceHandler = DH_Presence_Handler.getInstance();
			filter = presenceHandler.getFilterforRange(new Date(start_date.getTimeInMillis()), new Date(endDate.getTimeInMillis()));
			List<DO_DaishoObject> defaultPresenceList = presenceHandler.getAll(DO_Presence_Type.getInstance(), filter);
			GregorianCalendar start;
			GregorianCalendar end;
			GregorianCalendar today;

			// headers has MAX_DAYS slots; only the first days entries are filled, so the first
			// null ends the loop.
			for (CompDayHeader header : headers) {
				if (header == null) {
					break;
				}
				start = new GregorianCalendar();
				end = new GregorianCalendar();
				today = header.getDate(); // TODO: check if it is 8 o clock
				for (DO_DaishoObject object : defaultPresenceList) {
					DO_Presence presence = (DO_Presence) object;
					// Weekend and workday defaults use separate validity ranges; a presence
					// applies when the header date lies strictly inside its range or equals either
					// bound.
					if (presence.isDefaultWeekend() && isWeekend(today)) {
						start.setTime(presence.getValidFromWeekend());
						end.setTime(presence.getValidToWeekend());
						if (start.before(today) && end.after(today)) {
							header.getDW_Presence().setDefault_presence(presence);
						} else if (start.equals(today) || end.equals(today)) {
							// TODO: check for hours
							header.getDW_Presence().setDefault_presence(presence);
						}
					} else if (presence.isDefaultWorkday() && !isWeekend(today)) {
						start.setTime(presence.getValidFrom());
						end.setTime(presence.getValidTo());
						if (start.before(today) && end.after(today)) {
							header.getDW_Presence().setDefault_presence(presence);
						} else if (start.equals(today) || end.equals(today)) {
							// TODO: check for hours
							header.getDW_Presence().setDefault_presence(presence);
						}
					}
				}
			}

		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isWeekend(GregorianCalendar date) {
		int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
			return true;
		}
		return false;
	}

	public CompDayEventItem getSelectedDayEventItem() {
		return compSelectedDayEventItem;
	}

	public void setActived(boolean b) {
		this.activated = b;
	}

	public class MyActionContactListener extends DO_ObjectTypeListener_Adapter {

		@Override
		public void postStore_bulkModified(Long id) {
			// The refresh is posted to the display thread because this notification may arrive
			// from another thread.
			CompWeek.this.getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					CompWeek.this.refresh();

				}
			});

		}

	}

	public class MyActionListener extends DO_ObjectTypeListener_Adapter {

		@Override
		public void postStore_bulkModified(Long id) {
			refresh();
		}

		private Long lastID = 0L;

		@Override
		public void preStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
			DH_Action_Handler actionHandler = DH_Action_Handler.getInstance();
			// The id is kept so postStore_created can recognise the store started here and refresh
			// after it.
			lastID = id;
			for (DO_Action action : (List<DO_Action>) createdObjectslist) {
				// Repeat instances are skipped here; the full reload in postStore_created draws
				// them.
				if (!action.isRepeat()) {
					// only master objects and single actions are drawn to the GUI;
					// for the other actions the repeat() function will generate them
					actionHandler.addActionToGUIMapperList(action, calitems, start_date, end_date);
				}
			}
			populate_cal_items();
		}

		@Override
		public void preStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList) {

			for (DO_Action action : (List<DO_Action>) deletedObjectsList) {
				removeFromCalItems(action);
			}
			populate_cal_items();
		}

		@Override
		public void preStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectsList) {

			DH_Action_Handler actionHandler = DH_Action_Handler.getInstance();

			for (DO_Action action : (List<DO_Action>) updatedObjectsList) {
				log.debug("Action done: " + action.isFinished());
				// An updated action is removed and added again, so changed dates move it to the
				// right day.
				removeFromCalItems(action);
				actionHandler.addActionToGUIMapperList(action, calitems, start_date, end_date);
			}
			populate_cal_items();
		}

		@Override
		public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {

			for (DO_Action action : (List<DO_Action>) createdObjectslist) {

				// A full reload follows a store that had a pre-store call here, or any store that
				// includes a repeat instance.
				if (id == lastID || action.isRepeat()) {
					refresh();
					break;
				}
			}
		}

		/**
		 * Remove the calendar items derived from given action form list of items (i.e. for recurrent actions the derived calendar items)
		 * 
		 * @param action
		 *            The action for which the derived calender items have to be removed
		 * @return <code>true</code> if items were removed, else <code>false</code>.
		 */
		private boolean removeFromCalItems(DO_Action action) {
			boolean ret = false;
			for (Iterator<ActionToGUIMapper> it = calitems.iterator(); it.hasNext();) {
				ActionToGUIMapper mapper = it.next();
				// remove items that are placed or displayed by the same
				// action/repeat series
				DO_Action mapperAction;
				// A mapper is matched through its series or exception action, so deleting a series
				// removes every instance drawn from it.
				if (mapper.isRepeatEntry()) {
					mapperAction = mapper.getRepeatSeries();
				} else if (mapper.isRepeatException()) {
					mapperAction = mapper.getRepeatException();
				} else {
					mapperAction = mapper.getAction();
				}
				if (mapperAction.getPrimaryKey().equals(action.getPrimaryKey())) {
					it.remove();
					ret = true;
				}
			}
			return ret;
		}
	}

	public class MyContactListener extends DO_ObjectTypeListener_Adapter {

		@Override
		public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
			boolean doRefresh = false;
			for (DO_DaishoObject obj : createdObjectslist) {
				DO_Contact contact = (DO_Contact) obj;
				if (contact.getBirthDate() != null && contact.birthDayInRange(start_date, days)) {
					// contact is relevant, search for the right day and add it
					for (int i = 0; i < days; i++) {
						// The first container that accepts the contact ends the search; each
						// birthday is placed on one day only.
						if (dayEvents[i].addBirthday(contact)) {
							doRefresh = true;
							break;
						}
					}
				}
			}
			if (doRefresh) {
				dayEventsRedraw();
			}
		}

		private void dayEventsRedraw() {
			// trigger repaint
			for (int i = 0; i < days; i++) {
				dayEvents[i].redraw();
			}
			compMain.layout();
		}

		@Override
		public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectList) {
			boolean doRefresh = false;
			for (DO_DaishoObject obj : deletedObjectList) {
				DO_Contact contact = (DO_Contact) obj;
				if (contact.getBirthDate() != null && contact.birthDayInRange(start_date, days)) {
					// contact is relevant, search for the right day and remove it
					for (int i = 0; i < days; i++) {
						if (dayEvents[i].removeBirthday(contact)) {
							doRefresh = true;
							break;
						}
					}
				}
			}
			if (doRefresh) {
				dayEventsRedraw();
			}
		}

		@Override
		public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectList) {
			boolean doRefresh = false;
			for (DO_DaishoObject obj : updatedObjectList) {
				DO_Contact contact = (DO_Contact) obj;
				boolean inRange = contact.getBirthDate() != null && contact.birthDayInRange(start_date, days);
				for (int i = 0; i < days; i++) {

					// always remove contact id from all days and add it to the matching day, if there is one
					if (dayEvents[i].removeBirthday(contact)) {
						doRefresh = true;
					}
					if (inRange && dayEvents[i].addBirthday(contact)) {
						doRefresh = true;
					}
				}
			}
			if (doRefresh) {
				dayEventsRedraw();
			}
		}
	}

	public class MyPresenceListener extends DO_ObjectTypeListener_Adapter {
		@Override
		public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
			// Any presence change reloads all presence data for the shown days.
			populate_dayPresence();
		}

		@Override
		public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList) {
			populate_dayPresence();
		}

		@Override
		public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectsList) {
			populate_dayPresence();
		}
	}
}
