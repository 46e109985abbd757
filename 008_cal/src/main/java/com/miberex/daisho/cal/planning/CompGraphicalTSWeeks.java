/*
 * Shows several consecutive weeks side by side as time-slot grids, with one header per week and
 * each day split into three vertical bands: midnight to work start, work start to work end, and
 * work end to midnight. These bands sit in a three-pane SashForm whose left strips carry hour
 * labels. The constructor builds the fixed frame, createComponents adds one header and three
 * CompTSColumn widgets per week, and createTS links those widgets into a tree of interaction
 * objects (multi-week, week, day, band column) that is then populated. refresh tears both layers
 * down and rebuilds them for a new start date, and the store listener repopulates the tree when
 * contexts or time slots change. Preference changes reload the work hours and labels before a
 * refresh, and getDateFromPoint turns a screen point into a date from the sash weights, band
 * heights and week and day widths.
 */
package com.miberex.daisho.cal.planning;

import com.miberex.daisho.cal.timeslots.ITS_EnclosingComponent;
import com.miberex.daisho.cal.timeslots.TSInteractionColumn;
import com.miberex.daisho.cal.timeslots.TSInteractionDay;
import com.miberex.daisho.cal.timeslots.TSInteractionGeneric;
import com.miberex.daisho.cal.timeslots.TSInteractionMultiWeek;
import com.miberex.daisho.cal.timeslots.TSInteractionWeek;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DH_TimeslotHandler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui_core.context.IContextChangedListener;
import com.miberex.daisho.gui_core.widgets.IDateSetter;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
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
import org.eclipse.swt.widgets.Label;

/**
 * Composite to display time slots
 */
public class CompGraphicalTSWeeks extends Composite implements ITS_EnclosingComponent, IDateSetter, IPropertyChangeListener, IContextChangedListener {
	private Logger log = Logger.getLogger(CompGraphicalTSWeeks.class);
	private CalendarPreferenceStore cal_prefs = CalendarPreferenceStore.getInstance();
	private Core_Preferences core_prefs = Core_Preferences.getInstance();

	/**
	 * Band bounds in whole hours, read from the calendar preferences at construction and reloaded
	 * in propertyChange: the early band covers 0 to startHour, the main band startHour to endHour,
	 * the late band endHour to 24.
	 */
	private short startHour = cal_prefs.getWorkStartTime ().shortValue();
	private short endHour = cal_prefs.getWorkEndTime ().shortValue();

	/**
	 * Number of weeks shown side by side; setNewWidth changes it, and it bounds every loop that
	 * builds headers, columns and interaction objects.
	 */
	private int numOfComponents = 4;

	/**
	 * First day shown; each further week column starts one week later, and getDateFromPoint
	 * measures from this date.
	 */
	private GregorianCalendar startDate;

	/**
	 * Indexed as [band][week] with band 0 early, 1 main and 2 late; sized for
	 * MAX_NUM_OF_COMPONENTS weeks though only the first numOfComponents slots are filled.
	 */
	private CompTSColumn[][] compTSMain;
	private CompTSHeader[] compTSHeaders;

	private Composite compEarly;
	private Composite compEarlyHours;
	private Composite compMain;
	private Composite compMainHours;

	private Composite compLate;
	private Composite compLateHours;

	private Composite compHead;
	private Composite compHeaders;

	private SashForm sashForm;

	private short days = 5;
	/**
	 * setNewWidth keeps numOfComponents below this, so the arrays sized with it always have a slot
	 * for every week column.
	 */
	private final static int MAX_NUM_OF_COMPONENTS = 20;

	private TSInteractionMultiWeek multiWeeks;
	/**
	 * Week interaction objects, handed to multiWeeks as its children.
	 */
	private Set<TSInteractionGeneric> tsweeks;
	/**
	 * One set of day interaction objects per week, in week order, so the list index matches the
	 * week column index.
	 */
	private ArrayList<Set<TSInteractionGeneric>> tsdays;
	private Label labelStartWorkday;
	private Label labelEndWorkday;
	private Label labelMidnight;
	private Label labelEndDay;

	/**
	 * Create the composite
	 * 
	 * @param parent
	 * @param style
	 */
	public CompGraphicalTSWeeks(Composite parent, int style, GregorianCalendar start, short nbDays) {
		super(parent, style);
		this.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		GridLayout gl_this = new GridLayout();
		gl_this.marginBottom = 5;
		gl_this.marginRight = 5;
		gl_this.verticalSpacing = 0;
		gl_this.marginHeight = 0;
		gl_this.marginWidth = 0;
		this.setLayout(gl_this);

		this.startDate = start;
		this.days = nbDays;

		// The header row has two columns; compEmpty fills the first with the same 40-pixel width
		// as the hour scales below, so the headers added later in createComponents line up over
		// the week columns.
		compHead = new Composite(this, SWT.NONE);
		GridData gd_compHead = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd_compHead.heightHint = 42;
		compHead.setLayoutData(gd_compHead);
		GridLayout gl_compHead = new GridLayout();
		gl_compHead.marginHeight = 0;
		gl_compHead.numColumns = 2;
		gl_compHead.marginWidth = 0;
		compHead.setLayout(gl_compHead);

		Composite compEmpty = new Composite(compHead, SWT.NONE);
		GridData gd_compEmpty = new GridData(SWT.LEFT, SWT.FILL, false, true);
		gd_compEmpty.heightHint = 78;
		gd_compEmpty.widthHint = 40;
		compEmpty.setLayoutData(gd_compEmpty);
		GridLayout gl_compEmpty = new GridLayout();
		compEmpty.setLayout(gl_compEmpty);

		// Each of the three panes is a two-column grid whose first cell is a 40-pixel hour scale
		// built here; createComponents adds the week grid as the second cell, so it has to run
		// after these scales exist.
		sashForm = new SashForm(this, SWT.VERTICAL | SWT.BORDER);
		GridData gd_sashForm = new GridData(SWT.FILL, SWT.FILL, true, true);
		sashForm.setLayoutData(gd_sashForm);

		compEarly = new Composite(sashForm, SWT.NONE);
		GridLayout gl_compEarly = new GridLayout();
		gl_compEarly.numColumns = 2;
		gl_compEarly.verticalSpacing = 0;
		gl_compEarly.marginWidth = 0;
		gl_compEarly.marginHeight = 0;
		compEarly.setLayout(gl_compEarly);

		compScaleEarly = new Composite(compEarly, SWT.NONE);
		compScaleEarly.setLayout(new FormLayout());
		GridData gd_compScaleEarly = new GridData(SWT.FILL, SWT.FILL, false, true);
		gd_compScaleEarly.widthHint = 40;
		compScaleEarly.setLayoutData(gd_compScaleEarly);

		labelMidnight = new Label(compScaleEarly, SWT.NONE);
		labelMidnight.setAlignment(SWT.CENTER);
		FormData fd_labelMidnight = new FormData();
		fd_labelMidnight.bottom = new FormAttachment(0, 15);
		fd_labelMidnight.top = new FormAttachment(0, 0);
		fd_labelMidnight.right = new FormAttachment(0, 34);
		fd_labelMidnight.left = new FormAttachment(0, 0);
		labelMidnight.setLayoutData(fd_labelMidnight);
		labelMidnight.setText(getTimeLabel(E_TimeLabel.MIDNIGHT));

		compMain = new Composite(sashForm, SWT.NONE);
		GridLayout gl_compMain = new GridLayout();
		gl_compMain.numColumns = 2;
		gl_compMain.marginWidth = 0;
		gl_compMain.verticalSpacing = 0;
		gl_compMain.marginHeight = 0;
		compMain.setLayout(gl_compMain);

		Composite compScaleMain = new Composite(compMain, SWT.NONE);
		GridData gd_compScaleMain = new GridData(SWT.FILL, SWT.FILL, false, true);
		gd_compScaleMain.widthHint = 40;
		compScaleMain.setLayoutData(gd_compScaleMain);
		compScaleMain.setLayout(new FormLayout());

		labelStartWorkday = new Label(compScaleMain, SWT.NONE);
		FormData fd_labelStartWorkday = new FormData();
		fd_labelStartWorkday.bottom = new FormAttachment(0, 15);
		fd_labelStartWorkday.top = new FormAttachment(0, 0);
		fd_labelStartWorkday.right = new FormAttachment(0, 34);
		fd_labelStartWorkday.left = new FormAttachment(0, 0);
		labelStartWorkday.setLayoutData(fd_labelStartWorkday);
		labelStartWorkday.setAlignment(SWT.CENTER);
		labelStartWorkday.setText(getTimeLabel(E_TimeLabel.START_WORKDAY));

		compLate = new Composite(sashForm, SWT.NONE);
		GridLayout gl_compLate = new GridLayout();
		gl_compLate.numColumns = 2;
		gl_compLate.marginWidth = 0;
		gl_compLate.verticalSpacing = 0;
		gl_compLate.marginHeight = 0;
		compLate.setLayout(gl_compLate);

		Composite compScaleLate = new Composite(compLate, SWT.NONE);
		GridData gd_compScaleLate = new GridData(SWT.FILL, SWT.FILL, false, true);
		gd_compScaleLate.widthHint = 40;
		compScaleLate.setLayoutData(gd_compScaleLate);
		compScaleLate.setLayout(new FormLayout());

		labelEndWorkday = new Label(compScaleLate, SWT.NONE);
		FormData fd_labelEndWorkday = new FormData();
		fd_labelEndWorkday.bottom = new FormAttachment(0, 15);
		fd_labelEndWorkday.top = new FormAttachment(0, 0);
		fd_labelEndWorkday.right = new FormAttachment(100, 0);
		fd_labelEndWorkday.left = new FormAttachment(0, 0);
		labelEndWorkday.setLayoutData(fd_labelEndWorkday);
		labelEndWorkday.setAlignment(SWT.CENTER);
		labelEndWorkday.setText(getTimeLabel(E_TimeLabel.END_WORKDAY));

		// The late scale shows the work-end label at its top and this end-of-day label pinned to
		// its bottom, so it displays both bounds of the late band.
		labelEndDay = new Label(compScaleLate, SWT.CENTER);
		FormData fd_labelEndDay = new FormData();
		fd_labelEndDay.bottom = new FormAttachment(100, 0);
		fd_labelEndDay.top = new FormAttachment(100, -15);
		fd_labelEndDay.right = new FormAttachment(100, 0);
		fd_labelEndDay.left = new FormAttachment(0, 0);
		labelEndDay.setLayoutData(fd_labelEndDay);
		labelEndDay.setText(getTimeLabel(E_TimeLabel.END_DAY));

		// Starting pane heights in the ratio 1:4:1; getDateFromPoint reads the current weights
		// back, so the date mapping follows the sashes when they are dragged.
		sashForm.setWeights(new int[] { 1, 4, 1 });

		// createTS reads the composites of the columns made by createComponents, so this order is
		// required; the listeners are registered afterwards because their callbacks repopulate
		// multiWeeks.
		createComponents(startDate);
		createTS();

		genericObjectTypeChangedListener = new GenericObjectTypeChangedListener();
		DH_ContextHandler.getInstance ().addObjectTypeListener(this.genericObjectTypeChangedListener);
		DH_TimeslotHandler.getInstance ().addObjectTypeListener(this.genericObjectTypeChangedListener);
		cal_prefs.addPropertyChangeListener(this);
		
		// On dispose the composite unregisters from both handlers and the preference store,
		// disposes every header and column slot, and releases the interaction tree.
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				DH_ContextHandler.getInstance ().removeObjectTypeListener(CompGraphicalTSWeeks.this.genericObjectTypeChangedListener);			
				DH_TimeslotHandler.getInstance ().removeObjectTypeListener(CompGraphicalTSWeeks.this.genericObjectTypeChangedListener);
				cal_prefs.removePropertyChangeListener(CompGraphicalTSWeeks.this);
				
				// clear table
				if (compTSMain != null) {
					// Walks all MAX_NUM_OF_COMPONENTS slots rather than numOfComponents, because
					// the arrays are always allocated at full size and unfilled slots are null.
					for (int index = 0; index < MAX_NUM_OF_COMPONENTS; index++) {
						if (compTSMain[0][index] != null && !compTSMain[0][index].isDisposed()) {
							compTSMain[0][index].dispose();
						}
						compTSMain[0][index] = null;
						if (compTSMain[1][index] != null && !compTSMain[1][index].isDisposed()) {
							compTSMain[1][index].dispose();
						}
						compTSMain[1][index] = null;
						if (compTSMain[2][index] != null && !compTSMain[2][index].isDisposed()) {
							compTSMain[2][index].dispose();
						}
						compTSMain[2][index] = null;
						if (compTSHeaders[index] != null && !compTSHeaders[index].isDisposed()) {
							compTSHeaders[index].dispose();
						}
						compTSHeaders[index] = null;
					}
				}
				compTSMain = null;
				compTSHeaders = null;
				
				if (multiWeeks != null) {
					multiWeeks.finalize();
					multiWeeks = null;
				}
			}
		});

	}

	/**
	 * Selects which of the four hour-scale labels getTimeLabel formats.
	 */
	private enum E_TimeLabel {
		MIDNIGHT,
		START_WORKDAY,
		END_WORKDAY,
		END_DAY
	}
	/**
	 * Builds today's date at the chosen hour with minutes and seconds zeroed, then passes it as
	 * the only argument to String.format with the hour print format from the core preferences.
	 * Hour 24 is normalized by the lenient GregorianCalendar to hour 0 of the next day, so END_DAY
	 * prints as that midnight.
	 */
	private String getTimeLabel (E_TimeLabel label) {
		GregorianCalendar dt = new GregorianCalendar();
		// round to whole hour
		dt.set(Calendar.MINUTE, 0);
		dt.set(Calendar.SECOND, 0);

		String printFormat = core_prefs.getHourTimePrintFormat ();

		switch (label) {
		case MIDNIGHT: dt.set(Calendar.HOUR_OF_DAY, 0);break;
		case START_WORKDAY: dt.set(Calendar.HOUR_OF_DAY, startHour);break;
		case END_WORKDAY: dt.set(Calendar.HOUR_OF_DAY, endHour);break;
		case END_DAY: dt.set(Calendar.HOUR_OF_DAY, 24);break;
		}
		
		return String.format(printFormat, dt);
	}

	private GridLayout gl_early;

	private GridLayout gl_Main;
	private GridLayout gl_Late;
	private Composite compScaleEarly;
	private GridData gd_compHeaders;

	/**
	 * @param width
	 * @return returns true if the new width changed components width
	 */
	public boolean setNewWidth(int width) {

		// One week column is allowed per 210 pixels of width left after the hour scale, with at
		// least 1 and at most MAX_NUM_OF_COMPONENTS - 1. For width 1000 and a 40-pixel scale, 960
		// / 210 gives 4; width 100 gives 60 / 210 = 0, raised to 1. A width no larger than the
		// scale leaves the count unchanged. Only the three band grid layouts are updated here;
		// widgets and interaction objects keep the old count until they are rebuilt.
		int oldNum = numOfComponents;

		int newWidth = width - compScaleEarly.getSize().x;
		if (newWidth > 0) {
			numOfComponents = Math.max(1, newWidth / 210);
			if (numOfComponents >= MAX_NUM_OF_COMPONENTS) {
				numOfComponents = MAX_NUM_OF_COMPONENTS - 1;
			}

			gl_early.numColumns = numOfComponents;
			gl_Main.numColumns = numOfComponents;
			gl_Late.numColumns = numOfComponents;
		}

		return !(oldNum == numOfComponents);
	}

	/**
	 * Creates empty components to start with
	 * 
	 * @param start
	 */
	public void createComponents(GregorianCalendar start) {
		// Creates the header row and the three band grids as the second cells of the header and
		// pane grids, each with numOfComponents equal-width columns. It then fills slot index with
		// a header and three CompTSColumn widgets for the week starting index weeks after start.
		this.startDate = start;

		compHeaders = new Composite(compHead, SWT.NONE);
		gd_compHeaders = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd_compHeaders.heightHint = 35;
		compHeaders.setLayoutData(gd_compHeaders);
		GridLayout gl_compHeaders = new GridLayout();
		gl_compHeaders.verticalSpacing = 0;
		gl_compHeaders.marginHeight = 0;
		gl_compHeaders.marginWidth = 0;
		gl_compHeaders.numColumns = numOfComponents;
		compHeaders.setLayout(gl_compHeaders);

		compEarlyHours = new Composite(compEarly, SWT.NONE);
		compEarlyHours.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		GridData gd_compEarlyHours = new GridData(SWT.FILL, SWT.FILL, true, true);
		compEarlyHours.setLayoutData(gd_compEarlyHours);
		gl_early = new GridLayout();
		gl_early.marginHeight = 0;
		gl_early.verticalSpacing = 0;
		gl_early.marginWidth = 0;
		gl_early.makeColumnsEqualWidth = true;
		gl_early.numColumns = numOfComponents;
		compEarlyHours.setLayout(gl_early);

		compMainHours = new Composite(compMain, SWT.NONE);
		compMainHours.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		GridData gd_compMainHours = new GridData(SWT.FILL, SWT.FILL, true, true);
		compMainHours.setLayoutData(gd_compMainHours);
		gl_Main = new GridLayout();
		gl_Main.marginHeight = 0;
		gl_Main.verticalSpacing = 0;
		gl_Main.marginWidth = 0;
		gl_Main.makeColumnsEqualWidth = true;
		gl_Main.numColumns = numOfComponents;
		compMainHours.setLayout(gl_Main);

		compLateHours = new Composite(compLate, SWT.NONE);
		compLateHours.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		GridData gd_compLateHours = new GridData(SWT.FILL, SWT.FILL, true, true);
		compLateHours.setLayoutData(gd_compLateHours);
		gl_Late = new GridLayout();
		gl_Late.marginHeight = 0;
		gl_Late.verticalSpacing = 0;
		gl_Late.marginWidth = 0;
		gl_Late.makeColumnsEqualWidth = true;
		gl_Late.numColumns = numOfComponents;
		compLateHours.setLayout(gl_Late);

		// tables
		compTSMain = new CompTSColumn[3][MAX_NUM_OF_COMPONENTS];
		compTSHeaders = new CompTSHeader[MAX_NUM_OF_COMPONENTS];
		GregorianCalendar tmpDate = (GregorianCalendar) startDate.clone();

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		for (int index = 0; index < numOfComponents; index++) {
			compTSHeaders[index] = new CompTSHeader(compHeaders, SWT.NONE, tmpDate, this.days);
			compTSHeaders[index].setLayoutData(gd);

			// The three widgets of a week cover hours 0 to startHour, startHour to endHour and
			// endHour to 24, matching the interaction columns createTS later binds to them.
			compTSMain[0][index] = new CompTSColumn(compEarlyHours, SWT.NONE, tmpDate, this.days, (short) 0, startHour);
			compTSMain[0][index].setLayoutData(gd);

			compTSMain[1][index] = new CompTSColumn(compMainHours, SWT.NONE, tmpDate, this.days, startHour, endHour);
			compTSMain[1][index].setLayoutData(gd);

			compTSMain[2][index] = new CompTSColumn(compLateHours, SWT.NONE, tmpDate, this.days, endHour, (short) 24);
			compTSMain[2][index].setLayoutData(gd);

			// Advanced only after all four widgets of the week have been created with the same
			// date.
			tmpDate.add(Calendar.WEEK_OF_YEAR, 1);
		}
	}

	/**
	 * For each week, builds a week object and, for each of its days, a day object with three band
	 * columns. Each band column is bound to the day's composite in the matching CompTSColumn and
	 * given this composite as its enclosing component, so getComposites must return at least days
	 * entries.
	 */
	private void createTS() {
		GregorianCalendar tempDate = (GregorianCalendar) DT_Utils.floorToWholeDay(startDate).clone();
		multiWeeks = new TSInteractionMultiWeek(null, null, tempDate, this.numOfComponents);

		tsweeks = new HashSet<TSInteractionGeneric>();
		tsdays = new ArrayList<Set<TSInteractionGeneric>>();

		for (int index = 0; index < numOfComponents; index++) {
			TSInteractionWeek tsweek = new TSInteractionWeek(multiWeeks, null, tempDate, this.days);

			tsdays.add(new HashSet<TSInteractionGeneric>());
			Composite[] compositesE = compTSMain[0][index].getComposites();
			Composite[] compositesM = compTSMain[1][index].getComposites();
			Composite[] compositesL = compTSMain[2][index].getComposites();

			// Cloned per week so the day loop can step one day at a time while tempDate still
			// steps by whole weeks.
			GregorianCalendar temp = (GregorianCalendar) tempDate.clone();

			for (int i = 0; i < this.days; i++) {
				TSInteractionDay tsday = new TSInteractionDay(tsweek, null, temp);
				HashSet<TSInteractionGeneric> columnsList = new HashSet<TSInteractionGeneric>();

				TSInteractionColumn colEarly = new TSInteractionColumn(tsday, this, temp, 0, startHour, compositesE[i], 0);
				TSInteractionColumn colMain = new TSInteractionColumn(tsday, this, temp, startHour, endHour, compositesM[i], 0);
				TSInteractionColumn colLate = new TSInteractionColumn(tsday, this, temp, endHour, 24, compositesL[i], 0);

				columnsList.add(colEarly);
				columnsList.add(colMain);
				columnsList.add(colLate);
				tsday.setChildren(columnsList);

				tsdays.get(index).add(tsday);
				temp.add(Calendar.DAY_OF_YEAR, 1);
			}
			tsweek.setChildren(tsdays.get(index));
			tsweeks.add(tsweek);
			tempDate.add(Calendar.WEEK_OF_YEAR, 1);
		}

		multiWeeks.setChildren(tsweeks);
		// Children are attached at every level before populate, so every week, day and column
		// exists when the data is loaded.
		multiWeeks.populate();
	}

	/**
	 * Disposes every header and column widget still alive and releases multiWeeks, the week
	 * objects and the day sets. multiWeeks, tsweeks and tsdays are null afterwards, so createTS
	 * has to run before anything uses them again; refresh does this.
	 */
	private void deleteTS() {
		for (CompTSColumn[] arrComp : compTSMain) {
			for (CompTSColumn comp : arrComp) {
				if (comp != null && !comp.isDisposed()) {
					comp.dispose();
					comp = null;
				}
			}
		}

		for (CompTSHeader comp : compTSHeaders) {
			if (comp != null && !comp.isDisposed()) {
				comp.dispose();
				comp = null;
			}
		}

		multiWeeks.finalize();
		multiWeeks = null;

		for (TSInteractionGeneric week : tsweeks) {
			week.finalize();
		}
		tsweeks = null;

		for (Set<TSInteractionGeneric> daySet : tsdays) {
			daySet.clear();
		}
		tsdays = null;
	}

	/**
	 * Creates a new header and three band columns for each of the first numOfComponents weeks from
	 * startDate, each with its own GridData, and sets the header grid's column count to match.
	 * Disposal is left to deleteTS and the interaction objects to createTS.
	 */
	private void redrawTS() {
		GregorianCalendar tmpDate = (GregorianCalendar) startDate.clone();
		((GridLayout) compHeaders.getLayout()).numColumns = numOfComponents;
		for (int index = 0; index < this.numOfComponents; index++) {
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			compTSHeaders[index] = new CompTSHeader(compHeaders, SWT.NONE, tmpDate, this.days);
			compTSHeaders[index].setLayoutData(gd);

			gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			compTSMain[0][index] = new CompTSColumn(compEarlyHours, SWT.NONE, tmpDate, this.days, (short) 0, startHour);
			compTSMain[0][index].setLayoutData(gd);

			gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			compTSMain[1][index] = new CompTSColumn(compMainHours, SWT.NONE, tmpDate, this.days, startHour, endHour);
			compTSMain[1][index].setLayoutData(gd);

			gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			compTSMain[2][index] = new CompTSColumn(compLateHours, SWT.NONE, tmpDate, this.days, endHour, (short) 24);
			compTSMain[2][index].setLayoutData(gd);

			tmpDate.add(Calendar.WEEK_OF_YEAR, 1);
		}
	}

	/**
	 * Refreshes composite to display time slots starting at the given date<br>
	 * 
	 * @param sDate
	 */
	public void refresh(GregorianCalendar sDate) {
		// The order matters: the old widgets and tree are released, new widgets are made for
		// sDate, createTS binds a new tree to their composites, and the four containers are laid
		// out so the new children get sizes. sDate is stored as given, without a copy.
		this.startDate = sDate;
		deleteTS();
		redrawTS();
		createTS();
		compHeaders.layout();
		compEarlyHours.layout();
		compMainHours.layout();
		compLateHours.layout();
		
	}

	/**
	 * returns GC Date calculated from point
	 * 
	 * @param p
	 * @return
	 */
	@Override
	public GregorianCalendar getDateFromPoint(Point p) {
		// The result keeps startDate's date; the vertical position picks a band and a time within
		// it, and the horizontal position picks a week and a day offset.
		GregorianCalendar ret = (GregorianCalendar) this.startDate.clone();

		Point posSash = getDisplay().map(null, sashForm, p);
		int[] currSashWeights = sashForm.getWeights();
		int sumWeights = currSashWeights[0] + currSashWeights[1] + currSashWeights[2];

		Point pos;
		int height;
		int part_starthour = 0;
		int part_endhour = 0;
		int minutes = 0;

		// The band is chosen by comparing the point's height in the sash with pane bounds derived
		// from the current weights. With weights 1, 4, 1 and a 600-pixel sash, the early pane ends
		// at 100 and the main pane at 500.
		if (posSash.y <= sashForm.getSize().y * currSashWeights[0] / sumWeights) {
			pos = getDisplay().map(null, compEarlyHours, p);
			height = compEarlyHours.getSize().y;
			part_endhour = this.startHour;
		}
		else if (posSash.y <= sashForm.getSize().y * (currSashWeights[0] + currSashWeights[1]) / sumWeights) {
			pos = getDisplay().map(null, compMainHours, p);
			part_starthour = this.startHour;
			part_endhour = this.endHour;
			height = compMainHours.getSize().y;
		}
		else {
			pos = getDisplay().map(null, compLateHours, p);
			part_starthour = this.endHour;
			part_endhour = 24;
			height = compLateHours.getSize().y;
		}

		// Minutes are scaled from the position within the band. With work hours 8 to 18 and a
		// 400-pixel main pane, y = 200 gives 200 * 10 * 60 / 400 = 300 minutes, which is 13:00.
		// The two clamps keep the time between 00:00 and 23:59 of the same day.
		minutes = (pos.y * (part_endhour - part_starthour) * 60) / height;
		minutes = Math.max(-part_starthour * 60, minutes);
		minutes = Math.min((24 - part_starthour) * 60 - 1, minutes);

		ret.set(Calendar.HOUR_OF_DAY, part_starthour);
		ret.set(Calendar.MINUTE, 0);
		ret.add(Calendar.MINUTE, minutes);

		// Week width is the early band's width split over the week columns, and day width is that
		// week width split over the days. With 1000 pixels, 4 weeks and 5 days, x = 620 gives week
		// 620 / 250 = 2 and day (620 % 250) / 50 = 2.
		int weekWidth = compEarlyHours.getSize().x / this.numOfComponents;
		int timeSlotWidth = weekWidth / this.days;

		int weekOffset = pos.x / weekWidth;
		int dayOffset = (pos.x % weekWidth) / timeSlotWidth;

		ret.add(Calendar.WEEK_OF_YEAR, weekOffset);
		ret.add(Calendar.DAY_OF_YEAR, dayOffset);

		// special treatment of last minute of a day
		if (ret.get(Calendar.HOUR_OF_DAY) == 23 && ret.get(Calendar.MINUTE) >= 55) {
			ret.set(Calendar.MINUTE, 59); // 59th minute is last minute of the day
		}
		else {
			ret = DT_Utils.roundDT(ret);
		}

		return ret;
	}

	/**
	 * Ensures that mouse cursor is in the scrollable part of composite
	 * 
	 * @param p
	 */
	@Override
	public Point restrictMouseMovement(Point p) {

		// Clamps the point, in this composite's coordinates, to no less than 37 pixels from the
		// top and left edges and 5 pixels inside the bottom and right edges. It then moves the
		// mouse cursor there and returns the clamped position in display coordinates.
		Point size = getSize();
		Point pos = this.getDisplay().map(null, this, p);
		int x = Math.max(37, Math.min(pos.x, size.x - 5));
		int y = Math.max(37, Math.min(pos.y, size.y - 5));
		int x1 = pos.x;
		Point absPos = getDisplay().map(this, null, x, y);
		getDisplay().setCursorLocation(absPos);

		return absPos;
	}

	/**
	 * Same mapping as getDateFromPoint, for display coordinates given as two numbers.
	 */
	@Override
	public GregorianCalendar calcDTfromXY(int par_x, int par_y) {
		return getDateFromPoint(new Point(par_x, par_y));
	}

	@Override
	public int getDays() {
		return this.days;
	}

	/**
	 * Returns the stored start date itself rather than a copy, as getStart_date does too.
	 */
	@Override
	public GregorianCalendar getSelectedDay() {
		return startDate;
	}

	@Override
	public GregorianCalendar getStart_date() {
		return startDate;
	}

	/**
	 * Only stores the day count; headers, columns and the tree pick it up at their next rebuild.
	 */
	public void setDays(short nbDays) {
		this.days = nbDays;

	}

	@Override
	public void setSelectedDay(GregorianCalendar selectedDay) {
		// This setter, setStart_date and updateSelectedDate store a copy of the date without
		// rebuilding anything; the display follows at the next rebuild.
		this.startDate = (GregorianCalendar) selectedDay.clone();
	}

	@Override
	public void setStart_date(GregorianCalendar startDate, boolean bFirst) {
		this.startDate = (GregorianCalendar)startDate.clone();
	}

	public void updateSelectedDate(GregorianCalendar selectedDate) {
		this.startDate = (GregorianCalendar) selectedDate.clone();
		
	}

	
	/**
	 * Routes creation, deletion, update and bulk-modify notifications from the context and time
	 * slot handlers to one action: repopulate the interaction tree, then redraw. Creation is
	 * handled at its pre-store hook, the others after storing.
	 */
	private class GenericObjectTypeChangedListener extends DO_ObjectTypeListener_Adapter {
		public void postStore_bulkModified(Long id) {
			multiWeeks.populate();			
			redraw();
		}

		public void preStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
			postStore_bulkModified(null);
		}

		public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList) {
			postStore_bulkModified(null);
		}

		public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectsList) {
			postStore_bulkModified(null);
		}
	}
	
	/**
	 * Kept in a field so the dispose listener can unregister the same instance that the
	 * constructor registered.
	 */
	private final GenericObjectTypeChangedListener genericObjectTypeChangedListener;

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Reacts to the work start, work end and time format keys. All four labels are reset
		// because a format change affects each of them, and refresh rebuilds the bands with the
		// new hour bounds; the sash weights are left as they were.
		if (event.getProperty ().equals ("WORK_START_TIME")
				|| event.getProperty ().equals ("WORK_END_TIME") 
				|| event.getProperty ().equals ("time.format")) {
			startHour = cal_prefs.getWorkStartTime ().shortValue();
			endHour = cal_prefs.getWorkEndTime ().shortValue();
			labelMidnight.setText(getTimeLabel(E_TimeLabel.MIDNIGHT));
			labelStartWorkday.setText(getTimeLabel(E_TimeLabel.START_WORKDAY));
			labelEndWorkday.setText(getTimeLabel(E_TimeLabel.END_WORKDAY));
			labelEndDay.setText(getTimeLabel(E_TimeLabel.END_DAY));
			
			refresh(startDate);
		}
	}

	@Override
	public void contextChanged(DO_Context context) {
		// Recreates only the widgets for the current start date and column count.
		redrawTS ();
	}
}
