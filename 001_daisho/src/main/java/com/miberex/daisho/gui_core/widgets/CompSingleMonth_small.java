/*
 * Shows one month as a grid of day cells for a date receiver, with either a plain month label or
 * navigation controls above it (year arrows, year spinner, month arrows, month combo). The field
 * date is reset to the 1st of the shown month on every build and rebuild. Navigation handlers
 * shift date and call rebuildDays to refill the 48 pre-built cells in place, then pass the new
 * start to the receiver and re-mark its range through mark_dates. In chained mode the grid does
 * not move itself and only reports the shifted month. Optional earliest and latest dates disable
 * cells outside them and hide arrows that would leave that range.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui_core.utils.FontUtil;
import com.swtdesigner.SWTResourceManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

public class CompSingleMonth_small extends org.eclipse.swt.widgets.Composite {
	/**
	 * Six rows of eight cells: index i%8==0 holds the week number and the other seven hold days.
	 * Six weeks cover any month; a 31-day month starting on the last weekday needs 1+7+7+7+7+2
	 * days across six rows.
	 */
	private static final int MAX_DAYS_IN_COMPOSITE = 48;
	
	/**
	 * Receives selection and start-date changes and supplies the range to mark. It may be null, in
	 * which case the constructor skips the initial marking and buildCell treats the selected day
	 * as absent.
	 */
	private IDateSetter dateReceiver;
	private Composite compSingleMonth;
	/*
	 *  0	W   M   T   W   T   F   S
	 *  1		    1   2   3   4   5   6
	 *  2		7   8   9   10  11  12  13
	 *  3		....
	 *  4		....
	 *  5		....
	 */
  private DayLabel days[];
  /**
   * One header per grid column; index 0 sits above the week-number column and stays blank.
   */
  private CLabel[] dayheaders;
	private Composite labelHeader;
	private GridData labelHeaderGD;
  private Label monthLabel;
	private Composite compHeader;
	private GridData headerGD;
	private Button btLeft, btRight, btYearLeft, btYearRight;
	private YearSpinner yearSpinner;
  private MonthCombo monthCombo;
  /**
   * Inclusive earliest and latest selectable dates, where null means no bound. They are stored as
   * copies and applied by buildCell only during rebuildDays.
   */
  private GregorianCalendar onlyShowDaysAfterDT = null;
  private GregorianCalendar onlyShowDaysBeforeDT = null;
	private CalendarPreferenceStore prefs = CalendarPreferenceStore.getInstance();
	
	/**
	 * Holds the 1st of the shown month once the grid is built. mem is a copy taken at construction
	 * and after each day click, and reset reads it back.
	 */
	private GregorianCalendar date = null;
	private GregorianCalendar mem = null;
	
  /**
   * The system font belongs to the display and is not disposed here; the two enlarged fonts are
   * created for this widget and released by its dispose listener.
   */
  private final Font system = Display.getDefault().getSystemFont();
  private final Font normal = FontUtil.getBiggerFont(system, 1);
  private final Font bold = FontUtil.getBiggerFont(system, 1, true);
  
	/**
	 * Read from preferences once, in the constructor. It fixes the column count and whether
	 * week-number cells and their header are excluded from layout.
	 */
	private boolean showCalendarWeek;
	
	/**
	 * Click handler attached once to each day cell by buildCell. It keeps its own cell and reads
	 * that cell's current date at click time, so refilling cells in rebuildDays needs no new
	 * listener.
	 */
	private class CalMouseAdapter extends MouseAdapter {

		private DayLabel lblDays;
		IDateSetter dateReceiver;
		
		public CalMouseAdapter(Widget par_widget, IDateSetter par_dateReceiver){
			lblDays = (DayLabel) par_widget;
			dateReceiver = par_dateReceiver;
		}
				
	  public void mouseUp(MouseEvent e) {
			// The copy keeps date and the receiver from sharing the cell's calendar object.
			GregorianCalendar selectedDay  = (GregorianCalendar) lblDays.getDate().clone();
			
			//If the selected day is not in the same month and year as the current date
	    if (DT_Utils.compareMonthYear(selectedDay, date)!=0 && !bIsChained) 
	    { 
	    	// change the date to the new month
	    	date = (GregorianCalendar) selectedDay.clone();
	    	// rebuildDays resets date to day 1, so clicking day 30 of the previous month shows
	    	// that month starting from its 1st.
	    	rebuildDays();
		    mark_dates(dateReceiver.getStart_date(), dateReceiver.getDays());	    	
	    }
			
			// The selected day is set before the start date, with false here as opposed to the
			// true that changeMonth and changeYear pass.
			dateReceiver.setSelectedDay(selectedDay);
			
			dateReceiver.setStart_date(selectedDay, false);
			// Remember the month now shown so that reset can return the header controls to it.
			mem = (GregorianCalendar) date.clone();	      
	  }
	}

	public CompSingleMonth_small(Composite parent, int style, IDateSetter par_dateReceiver, boolean par_showarrows, GregorianCalendar par_startmonth) {
		super(parent, style);
		dateReceiver = par_dateReceiver;
		showCalendarWeek = prefs.getCalendarWeek();
		// Null means the current date; any day is accepted because buildCalendarComposite moves it
		// to the 1st.
		if (par_startmonth == null)
			date = new GregorianCalendar();
		else
			date = (GregorianCalendar) par_startmonth.clone();	      
		mem = (GregorianCalendar) date.clone();

		days = new DayLabel[MAX_DAYS_IN_COMPOSITE];
		dayheaders = new CLabel[8];
		
    // These flags are declared further down without initializers, so their starting values are set
    // here before any cell is built.
    bMarkTodayOnly = false;
    bShowDaysPrevMonth = true;
    bShowDaysNextMonth = true;
		setLayout(new GridLayout());
		
	    // Plain month label, shown instead of the navigation header when the arrows are off;
	    // setNavVisible swaps the two.
	    labelHeader = new Composite(this, SWT.NONE);
	    GridLayout labelLayout= new GridLayout();
	    labelLayout.marginHeight = 0;
	    labelHeader.setLayout(labelLayout);
	    labelHeaderGD = new GridData(SWT.FILL,SWT.CENTER,true,false);
	    labelHeader.setLayoutData(labelHeaderGD);
	    monthLabel = new Label(labelHeader,SWT.CENTER);
	    monthLabel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));

	    compHeader = new Composite(this, SWT.NONE);
	    GridLayout lyHeader = new GridLayout();
	    lyHeader.numColumns = 3;
	    lyHeader.marginWidth = 0;
	    lyHeader.marginHeight = 0;
	    lyHeader.verticalSpacing = 0;
	    compHeader.setLayout(lyHeader);
	    headerGD = new GridData(SWT.FILL,SWT.CENTER,true,false);
	    compHeader.setLayoutData(headerGD);
	    
	    btYearLeft = new Button(compHeader, SWT.ARROW | SWT.LEFT);
			btYearLeft.addMouseListener(new MouseAdapter(){
			  public void mouseUp(MouseEvent e) {
			  	// The spinner is moved first, then the grid is shifted by one year.
			  	yearSpinner.setSelection(yearSpinner.getSelection()-1);
			  	changeYear(-1);
			  }
			});
			
	    yearSpinner = new YearSpinner(compHeader, SWT.BORDER);
	    yearSpinner.setSelection(date.get(Calendar.YEAR));
	    yearSpinner.addMouseWheelListener(new MouseWheelListener(){

				public void mouseScrolled(MouseEvent e) {
			  	// Shifts by the difference between the spinner and the shown year: the spinner at
			  	// Y+2 while year Y is shown gives changeYear(2).
			  	int changeToYear = yearSpinner.getSelection();
			  	changeYear(changeToYear - date.get(Calendar.YEAR));					
				}
	    	
	    });
	    
	    yearSpinner.addSelectionListener(new SelectionListener() {

				public void widgetSelected(SelectionEvent e) {
				  	int changeToYear =yearSpinner.getSelection();
				  	changeYear(changeToYear - date.get(Calendar.YEAR));					
				}

				public void widgetDefaultSelected(SelectionEvent e) {					
						int changeToYear =yearSpinner.getSelection();
						// Sets the year directly and rebuilds without notifying the receiver or
						// re-marking, unlike widgetSelected.
						date.set(Calendar.YEAR, changeToYear);
						rebuildDays();					
				}
	    
	    });
	    
	    yearSpinner.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));

	    btYearRight = new Button(compHeader, SWT.ARROW | SWT.RIGHT);
			btYearRight.addMouseListener(new MouseAdapter(){
			  public void mouseUp(MouseEvent e) {
			  	yearSpinner.setSelection(yearSpinner.getSelection()+1);
			  	changeYear(+1);
			  }
			});
	    
	    btLeft = new Button(compHeader, SWT.ARROW | SWT.LEFT);
			btLeft.addMouseListener(new MouseAdapter(){
			  public void mouseUp(MouseEvent e) {
			  	changeMonth(-1);
			  }
			});
	    
	    monthCombo = new MonthCombo(compHeader, SWT.READ_ONLY);
	    monthCombo.setMonth(date.get(Calendar.MONTH));
	    monthCombo.addSelectionListener(new SelectionListener(){

				public void widgetSelected(SelectionEvent e) {					
				  Month selectedMonth = monthCombo.getMonth();
				  int changeToMonth =selectedMonth.getMonth();
				  // Both values are on the Calendar.MONTH scale, so shown month 2 and selected
				  // month 6 give changeMonth(4).
				  changeMonth(changeToMonth - date.get(Calendar.MONTH));
				}

				public void widgetDefaultSelected(SelectionEvent e) {					
				}
	    	
	    });
	    monthCombo.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
	    
	    btRight = new Button(compHeader, SWT.ARROW | SWT.RIGHT);
			btRight.addMouseListener(new MouseAdapter(){
			  public void mouseUp(MouseEvent e) {
			  	changeMonth(1);
			  }
			});
	    
			// Both bounds are still null here, so setNavVisible only swaps the header and the
			// label and does not read the day cells, which are created next.
			setNavVisible(par_showarrows);
			
	    
			buildCalendarComposite();
	    
			
			if (dateReceiver!=null){
		    mark_dates(dateReceiver.getStart_date(), dateReceiver.getDays());
			}

			addDisposeListener(new DisposeListener() {

		    public void widgetDisposed(DisposeEvent e) {
		    	normal.dispose();
		    	bold.dispose();
		    }
		    
			});
	}
	
	
	
	private void buildCalendarComposite() {
		compSingleMonth = new Composite(this, SWT.BORDER);
    compSingleMonth.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,false));
    compSingleMonth.setBackground(SWTResourceManager.getColor(25));

    GridLayout lySingleMonth = new GridLayout();
    lySingleMonth.verticalSpacing = 0;
    lySingleMonth.horizontalSpacing = 0;
    lySingleMonth.marginHeight = 0;
    lySingleMonth.marginWidth = 0;
    // Week cells are excluded from layout when hidden, so seven columns hold the seven day cells
    // of each row.
    lySingleMonth.numColumns= showCalendarWeek ? 8 : 7;
    compSingleMonth.setLayout(lySingleMonth);

		// Working from the 1st keeps month arithmetic from clamping, since adding a month to a
		// 31st would land on the last day of a shorter month. It also gives getDayOffSet its
		// starting weekday.
		date.set(Calendar.DATE, 1);
    
    //build calendar header
		buildHeader(compSingleMonth);

    // build calendar
    drawCalendar(compSingleMonth);

    // Must follow drawCalendar, which creates the cells that this call fills.
    setDateOnCalendar();		
	}
	

	private void buildHeader(Composite parent) {
		// Steps forward from the 1st by up to six days to the first_day weekday. Weekday names
		// come from the default locale through %ta and are cut to two characters.
		GregorianCalendar dayCount = (GregorianCalendar) date.clone();
		//go to first day of week
		for(int i=0;i<7;i++){
			if ( dayCount.get(GregorianCalendar.DAY_OF_WEEK)==first_day)
				break;
			dayCount.add(GregorianCalendar.DATE, 1);
		}
		
		for (int i=0; i< 8; i++) {
			CLabel lblHeader = new CLabel(parent, SWT.CENTER);
			lblHeader.setLayout(new GridLayout());
			GridData gdHeader=new GridData(SWT.FILL, SWT.FILL,true,true);
			lblHeader.setLayoutData(gdHeader);
			lblHeader.setBackground(SWTResourceManager.getColor(25));
			// Only this second background call takes effect.
			lblHeader.setBackground(SWTResourceManager.getColor(19));
			dayheaders[i] = lblHeader;
			
		  if (i==0){
			lblHeader.setText("");
			// The column-0 header is left out of layout when week numbers are hidden, matching
			// setCalendarWeek.
			gdHeader.exclude = !showCalendarWeek;
		  }
		  else{
			String weekday = String.format("%ta", dayCount);
			weekday = weekday.substring(0, 2);
			lblHeader.setText(weekday);
			dayCount.add(Calendar.DATE, 1);
		  }
		}
    Label lblLine = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
    GridData gdLine= new GridData(SWT.FILL, SWT.FILL, true, true);
    // Spans a full row of the eight-column grid.
    gdLine.horizontalSpan =8;
    lblLine.setLayoutData(gdLine);
	}


	/**
	 * Creates all 48 cells empty; setDateOnCalendar then sets their texts, dates, visibility and
	 * listeners.
	 */
	private void drawCalendar(Composite parent) {
		
		for (int i = 0; i < MAX_DAYS_IN_COMPOSITE; i++) {
			DayLabel lblDays = new DayLabel(parent, SWT.CENTER);
			lblDays.setLayout(new GridLayout());
			GridData gdDays=new GridData(SWT.FILL, SWT.FILL,true,true);
			lblDays.setLayoutData(gdDays);

			days[i] = lblDays;
		}
	}

	// MARKER: actually build the calendar
	private void setDateOnCalendar() {
    GregorianCalendar dayCount = (GregorianCalendar) date.clone();
    int dayOffSet = getDayOffSet();
    
    // Back up to the weekday of the first column; see getDayOffSet.
    dayCount.add(Calendar.DATE, dayOffSet);	
    
    GregorianCalendar startNextMonth = getStartOfNextMonth();
    int i =0;		
    // Runs while days are before the next month, then continues only to finish the current row,
    // stopping at the first row start on or after that month. With Monday first and a 28-day month
    // starting on Monday, four rows fill cells 0..31, the loop stops at i=32, and the remaining 16
    // cells are built hidden.
    while (dayCount.before(startNextMonth)
    		|| (DT_Utils.compare_date(dayCount, startNextMonth)==0 && (i % (7+1))!=0)
    		|| (dayCount.after(startNextMonth)&& (i % (7+1))!=0) ){
    	// Week cell: its number comes from the row's first day, and dayCount is not advanced.
    	if((i % (7+1))==0){
    		setCalendarWeek(dayCount, i++);
    		continue;
      }
      // Passing false adds the cell's click listener; this initial pass is the only place that
      // happens.
      buildCell(dayCount, i++, true, false);  
      dayCount.add(GregorianCalendar.DATE, 1);
    }
    
    //Fill up remaining cells
    while (i < MAX_DAYS_IN_COMPOSITE) {
    	if((i % (7+1))==0){
    		setCalendarWeek(dayCount, i++);
    		continue;
      }
    	// Hidden filler cells still get dates and listeners, so later rebuilds and markings can
    	// read every cell.
    	buildCell(dayCount, i++, false, false);  
      dayCount.add(GregorianCalendar.DATE, 1);
    }
	}


	/**
	 * Returns the days from the 1st back to the preceding first_day weekday, from -6 to 0. With
	 * first_day Monday (2), a 1st on Wednesday (4) gives -2, a 1st on Sunday (1) gives -(7+1-2) =
	 * -6, and a 1st on Monday gives 0.
	 */
	private int getDayOffSet() {
		int dayOffSet=0;
    if (date.get(GregorianCalendar.DAY_OF_WEEK) > first_day) {
    	dayOffSet = -date.get(GregorianCalendar.DAY_OF_WEEK) + first_day;
    } else if (date.get(GregorianCalendar.DAY_OF_WEEK) < first_day) {
      dayOffSet = -(7+ date.get(GregorianCalendar.DAY_OF_WEEK) - first_day); 
    }
		return dayOffSet;
	}

	/**
	 * Writes the week number of the given day into the week cell and excludes that cell from
	 * layout when week numbers are off; the date parameter hides the field of the same name. Weeks
	 * start on Monday. The first week needs four days in the new year when January 1 falls Sunday
	 * through Thursday, and seven otherwise.
	 */
	private void setCalendarWeek(GregorianCalendar date, int position) {
		// Returns before indexing when the position is past the last cell.
		if (position>=MAX_DAYS_IN_COMPOSITE){
			return;
		}
		DayLabel lblDays = days[position];
		
		GregorianCalendar temp = (GregorianCalendar) date.clone();
		temp.setFirstDayOfWeek(Calendar.MONDAY);
		if (isFirstDayBeforeThursday(temp)){
			temp.setMinimalDaysInFirstWeek(4);
		}
		else{
			temp.setMinimalDaysInFirstWeek(7);
		}
		lblDays.setText(String.valueOf(temp.get(Calendar.WEEK_OF_YEAR)));
		GridData data= (GridData) lblDays.getLayoutData();
		data.exclude = !showCalendarWeek;
	}


	/**
	 * Relies on date being the 1st, so the result is the 1st of the following month, used as the
	 * exclusive end of the shown month.
	 */
	private GregorianCalendar getStartOfNextMonth() {
		GregorianCalendar startNextMonth = (GregorianCalendar) date.clone();
    startNextMonth.add(GregorianCalendar.MONTH, 1);
		return startNextMonth;
	}

	/**
	 * Fills one day cell. isRebuild false means the initial build, which adds the click listener;
	 * true means a rebuild, which adds no listener but applies the date bounds.
	 */
	private void buildCell(GregorianCalendar dayCount, int position, boolean isVisible, boolean isRebuild) {
		DayLabel lblDays = days[position];
		lblDays.setDate(dayCount);
		lblDays.setText(String.format("%te", dayCount)); // %te -> day without leading zero
		// setData stores a separate copy of the day, while dayCount keeps being advanced by the
		// caller.
		lblDays.setData(dayCount.clone());
    
		lblDays.setVisible(isVisible);
		
		if (!isRebuild)
			lblDays.addMouseListener(new CalMouseAdapter(lblDays, dateReceiver));
    
    if (isVisible) {
    	GregorianCalendar today = new GregorianCalendar();
    	GregorianCalendar startNextMonth = getStartOfNextMonth();
    	
    	// In-month test: on or after the 1st and strictly before the 1st of the next month.
    	if (!dayCount.before(date) && !dayCount.after(startNextMonth) && (DT_Utils.compare_date (dayCount, startNextMonth)!=0)){
    		lblDays.setForeground(SWTResourceManager.getColor(2));
    	}
    	else{
        lblDays.setForeground(SWTResourceManager.getColor(15));    		
    	}
    	GregorianCalendar selectedDay = dateReceiver!=null ? dateReceiver.getSelectedDay() : null;
    	// Today takes precedence over the selected day. Both turn bold, but only today gets color
    	// 26; the selected day keeps its current background.
    	if ( DT_Utils.compare_date(dayCount,today)==0) {
        lblDays.setBackground(SWTResourceManager.getColor(26));
        lblDays.setFont(bold);
      } else if (selectedDay != null && DT_Utils.compare_date(dayCount,selectedDay) == 0) {
        lblDays.setFont(bold);
      } else {
      	lblDays.setBackground(SWTResourceManager.getColor(25));
        lblDays.setFont(normal);
      }
    	
    }
    // Both bounds are inclusive. When both are set, the earlier-bound check decides enabling and
    // the later-bound check can only disable, so a day past the later bound ends disabled even
    // after the first check enabled it.
    if (isRebuild) {
  		if (onlyShowDaysAfterDT!=null){
  			if (DT_Utils.compare_date(dayCount, onlyShowDaysAfterDT)<0) {
  				days[position].setEnabled(false);
  				days[position].setBackground(SWTResourceManager.getColor(19));
    			days[position].setForeground(SWTResourceManager.getColor(15));
  			} else {
  				days[position].setEnabled(true);
  			}
  		}
  		if (onlyShowDaysBeforeDT!=null){
  			if (DT_Utils.compare_date(dayCount, onlyShowDaysBeforeDT)>0) {
  				days[position].setEnabled(false);
  				days[position].setBackground(SWTResourceManager.getColor(19));
    			days[position].setForeground(SWTResourceManager.getColor(15));
  			} else if (onlyShowDaysAfterDT==null) {
  				days[position].setEnabled(true);
  			}
  		}
    }
  }
	
	/**
	 * Refills the existing cells for the month in date without creating widgets. It resets date to
	 * the 1st, syncs the combo, label and spinner, then lays out days as setDateOnCalendar does,
	 * taking the visibility of other-month days from the show flags.
	 */
	protected void rebuildDays(){
    date.set(Calendar.DATE, 1);

    GregorianCalendar dayCount = (GregorianCalendar) date.clone();
    
    monthCombo.setMonth(date.get(Calendar.MONTH));

	  int monthInt =date.get(Calendar.MONTH);
	  Month month = Month.getMonth(monthInt);
	  // The label and the spinner are updated only while visible.
	  if (monthLabel!=null && monthLabel.isVisible())
	  	monthLabel.setText(month.toString());
	  
	  if (yearSpinner!=null && yearSpinner.isVisible())
	  	yearSpinner.setSelection(date.get(Calendar.YEAR));
    
		dayCount = (GregorianCalendar) date.clone();
		int dayOffSet = getDayOffSet();
    
    dayCount.add(Calendar.DATE, dayOffSet);	
    
    
    GregorianCalendar startNextMonth = getStartOfNextMonth();
    			
    int i =0;
    while (dayCount.before(startNextMonth)
    		|| (DT_Utils.compare_date(dayCount, startNextMonth)==0 && (i % (8))!=0)
    		|| (dayCount.after(startNextMonth)&& (i % (8))!=0) ){
    	if((i % (8))==0){
    		setCalendarWeek(dayCount, i++);
    		continue;
      }
    	
    	boolean isVisible;
    	// Below zero means an earlier month, such as the leading days of the previous month in the
    	// first row.
    	if (DT_Utils.compareMonthYear(dayCount, date)<0){
    		// display previous month days into current day selection
    		isVisible =bShowDaysPrevMonth;
    	}
    	else if (DT_Utils.compareMonthYear(dayCount, date)>0){
    		// display next month days into current day selection
    		isVisible = bShowDaysNextMonth;
    	}
    	else{
    		isVisible = true;
    	}
    	buildCell(dayCount, i++, isVisible, true);  
      dayCount.add(GregorianCalendar.DATE, 1);
    }
    
    //Fill up remaining cells
    while (i < MAX_DAYS_IN_COMPOSITE) {
    	if((i % (7+1))==0){
    		setCalendarWeek(dayCount, i++);
    		continue;
      }

    	// build invisible cell
      DayLabel lblDays = days[i];
      // Trailing cells keep their old text but get a date, so mark_dates and setShowDaysOtherMonth
      // still read a valid day from them.
      lblDays.setDate(dayCount);
      lblDays.setVisible(false);
      i++;
      dayCount.add(GregorianCalendar.DATE, 1);
    }
		
	}

	@Override
	public void dispose() {
    super.dispose();
	}

	

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	/**
	 * Returns the live calendar rather than a copy, so changing it alters this widget's month
	 * without a rebuild.
	 */
	public GregorianCalendar getDate() {
		return date;
	}

  /**
   * Rebuilds only when the month or year differs and drops the day part; the receiver, markings
   * and arrows are not refreshed here.
   */
  public void setDate(GregorianCalendar par_date) {
		if (DT_Utils.compareMonthYear(date,par_date)!=0){
	    date = (GregorianCalendar) par_date.clone();
			date.set(Calendar.DATE, 1);
	    rebuildDays();			
		}
  }

  /**
   * Calendar.DAY_OF_WEEK value of the first column, 1 (Sunday) to 7 (Saturday); it starts at 2,
   * Monday.
   */
  private int first_day = 2;
	
  public int getFirst_day() {
		return first_day;
	}

	/**
	 * Out-of-range values fall back to 1; the parameter shadows the field, so the clamp edits the
	 * argument. getDayOffSet reads the value on each rebuild, while the weekday headers were
	 * written once at construction.
	 */
	public void setFirst_day(int first_day) {
		if (first_day < 1 || first_day > 7) {
			first_day = 1;
		}
		this.first_day = first_day;
	}

  
  /**
   * When set, mark_dates skips range marking and highlights only today.
   */
  public void setMarkTodayOnly(boolean param){
  	bMarkTodayOnly=param;
  }
  
  public boolean getMarkTodayOnly(){
  	return bMarkTodayOnly;
  }

  private boolean bMarkTodayOnly;
  private boolean bShowDaysPrevMonth;
  private boolean bShowDaysNextMonth;

  /**
   * Toggles leading days in the first row (cells 1..7) and trailing days in the last row (cells 47
   * down to 41), scanning inward and stopping at the first in-month day. It works only on a flag
   * that changes, and it stores the flags last so later rebuilds use them.
   */
  public void setShowDaysOtherMonth(boolean bShowPrevious, boolean bShowNext) {
  	
  	if (bShowDaysPrevMonth!=bShowPrevious){
  		// check out how many days of the previous month are displayed
    	for(int i=1;i<=7;i++){
    		if (DT_Utils.compareMonthYear(days[i].getDate(), date)<0){
    			days[i].setVisible(bShowPrevious);
    		}    		
    		else{
    			break;
    		}
    	}  		
  	}

  	if (bShowDaysNextMonth!=bShowNext){
    	for(int i=47;i>=41;i--){
    		if (DT_Utils.compareMonthYear(days[i].getDate(), date)>0){
    			days[i].setVisible(bShowNext);
    		}
    		else{
    			break;
    		}
    	}  		
  	}
  	bShowDaysPrevMonth = bShowPrevious;
  	bShowDaysNextMonth = bShowNext;
  }
  
  /**
   * Removes range marks from the day cells, skipping week cells, and keeps only today's highlight,
   * taken from preferences.
   */
  public void clear_marked_dates(){
		GregorianCalendar calToday = new GregorianCalendar();
    GregorianCalendar dayCount = (GregorianCalendar) days[1].getDate().clone();
		
		for (int i = 0; i < MAX_DAYS_IN_COMPOSITE; i++) {
			if (i%(8)==0)
				continue;
      days[i].setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
      if (DT_Utils.compare_date(calToday,days[i].getDate())==0){
    		days[i].setBackground(prefs.getHighlight_BackgroundColor());
  			days[i].setForeground(prefs.getHighlight_ForegroundColor());
        days[i].setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
      }     
      else{
    		days[i].setBackground(SWTResourceManager.getColor(25));
      }
    	dayCount.add(GregorianCalendar.DATE, 1);
		}

  }
  
	/**
	 * Marks the half-open range from startday to startday+numDays with color 19: a start on day 3
	 * with numDays 7 marks days 3 to 9 but not day 10, and numDays 0 marks nothing. Today then
	 * gets the preference highlight and bold, and the receiver's selected day gets bold.
	 */
	public void mark_dates(GregorianCalendar startday, int numDays) {

		GregorianCalendar calToday = new GregorianCalendar();
    GregorianCalendar endDay = (GregorianCalendar) startday.clone();
    
    endDay.add(GregorianCalendar.DATE, numDays);
		
    if (!bMarkTodayOnly){
			for (int i = 0; i < MAX_DAYS_IN_COMPOSITE; i++) {
				if (i%(8)==0)
					continue;
				
				// Set background mark on all currently visible dates
	      if (DT_Utils.compare_date(days[i].getDate(), startday)>=0
	      		&& DT_Utils.compare_date(days[i].getDate(), endDay)<0){
	      	days[i].setBackground(SWTResourceManager.getColor(19));
	      }
	      else{
	      	days[i].setBackground(SWTResourceManager.getColor(25));
	      }
	      
	      if (DT_Utils.compare_date(days[i].getDate(), calToday)==0){
        	days[i].setBackground(prefs.getHighlight_BackgroundColor());
      		days[i].setForeground(prefs.getHighlight_ForegroundColor());
	      	days[i].setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
	      }
	      else{
	      	GregorianCalendar selectedDay = dateReceiver.getSelectedDay(); 
	      	if (selectedDay!=null && DT_Utils.compare_date(days[i].getDate(), selectedDay)==0){
	      		days[i].setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
	      	}
	      	else{
	      		days[i].setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
	      	}
	      }
			}						
		}
		else{ // mark only today
			for (int i = 0; i < MAX_DAYS_IN_COMPOSITE; i++) {
				if (i%(8)==0)
					continue;
				
	      if (DT_Utils.compare_date(days[i].getDate(), calToday)==0){
	      	days[i].setBackground(prefs.getHighlight_BackgroundColor());
	  			days[i].setForeground(prefs.getHighlight_ForegroundColor());
	        days[i].setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
	      }
	      else{
	    	  days[i].setBackground(SWTResourceManager.getColor(25));
	        days[i].setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
	      }
			}
		} 
	}


	private boolean bButtonsVisible;
	
  /**
   * Shows either the navigation header or the plain label, and exclude keeps the hidden one from
   * taking space. With navigation visible and a bound set, it limits the spinner and hides arrows
   * that step past the bound. In the bound's own year it may call changeMonth, which calls this
   * method again.
   */
  public void setNavVisible(boolean visible) {
  	compHeader.setVisible(visible);
  	headerGD.exclude = !visible;
  	labelHeader.setVisible(!visible);
    labelHeaderGD.exclude = visible;

  	int monthInt =date.get(Calendar.MONTH);
	  Month month = Month.getMonth(monthInt);
	  monthLabel.setText(month.toString());

	  if (visible && onlyShowDaysAfterDT!=null){
  		yearSpinner.setMinimum(onlyShowDaysAfterDT.get(Calendar.YEAR));
  		if (date.before(onlyShowDaysAfterDT)){
  			monthCombo.setMonth(onlyShowDaysAfterDT.get(Calendar.MONTH));
  		}
	    // days[1] is the first day cell; when it falls on or before the earliest date, the
	    // back-month arrow is hidden.
	    if (DT_Utils.compare_date(days[1].getDate(), onlyShowDaysAfterDT)<=0){
	      btLeft.setVisible(false);
	    }
	    else{
	    	btLeft.setVisible(true);
	    }
	  
	    int yearDifferent = date.get(Calendar.YEAR) - onlyShowDaysAfterDT.get(Calendar.YEAR);
	    // One year apart, the year-back arrow stays only if the shown month is not earlier than
	    // the bound's month. With bound month 4, shown month 6 keeps the arrow and shown month 2
	    // hides it.
	    if ( yearDifferent==1){
	    	if (date.get(Calendar.MONTH) >= onlyShowDaysAfterDT.get(Calendar.MONTH)){
	    		btYearLeft.setVisible(true);    		
	    	}
	    	else{
	    		btYearLeft.setVisible(false);    		
	    	}
	    }
	    else if (yearDifferent>1){
	    	btYearLeft.setVisible(true);
	    }
	    else{
	    	btYearLeft.setVisible(false);
	    	
	    	if (onlyShowDaysAfterDT.get(Calendar.MONTH) == date.get(Calendar.MONTH)){
	    		btLeft.setVisible(false);    		  		
	    	}
    		
	      // Same year with the bound's month later: jump forward by the difference.
	      if (onlyShowDaysAfterDT.get(Calendar.MONTH) > date.get(Calendar.MONTH)){
	      	int currentMonth = date.get(Calendar.MONTH); 
	      	int afterMonth = onlyShowDaysAfterDT.get(Calendar.MONTH); 
	      	changeMonth((afterMonth - currentMonth));
	      }
	    }
		}
    if (visible && onlyShowDaysBeforeDT!=null){
  		yearSpinner.setMaximum(onlyShowDaysBeforeDT.get(Calendar.YEAR));
  		if (date.before(onlyShowDaysBeforeDT)){
	      btRight.setVisible(true);
  		}
	    else{
	      btRight.setVisible(false);
	    }
	  
	    int yearDifferent = onlyShowDaysBeforeDT.get(Calendar.YEAR) - date.get(Calendar.YEAR);
	    if ( yearDifferent==1){
	    	// Here the bound's month must be strictly later than the shown month for the
	    	// year-forward arrow to stay.
	    	if (onlyShowDaysBeforeDT.get(Calendar.MONTH) > date.get(Calendar.MONTH)){
	    		btYearRight.setVisible(true);    		
	    	}
	    	else{
	    		btYearRight.setVisible(false);    		
	    	}
	    }
	    else if (yearDifferent>1){
	    	btYearRight.setVisible(true);
	    }
	    else{
	    	btYearRight.setVisible(false);
	    	
	    	if (onlyShowDaysBeforeDT.get(Calendar.MONTH) == date.get(Calendar.MONTH)){
	    		btRight.setVisible(false);    		  		
	    	}
    		
	      if (onlyShowDaysBeforeDT.get(Calendar.MONTH) < date.get(Calendar.MONTH)){
	      	int currentMonth = date.get(Calendar.MONTH); 
	      	int beforeMonth = onlyShowDaysBeforeDT.get(Calendar.MONTH); 
	      	changeMonth((beforeMonth - currentMonth));
	      }
	    }
		}
  	
  	bButtonsVisible = visible;
  	// The changed exclude flags take effect only after layout().
  	layout();
  }

  /**
   * When true, navigation and clicks on other-month days leave date and the grid untouched and
   * only report the shifted month to the receiver.
   */
  private boolean bIsChained=false;

	public boolean getIsChained() {
		return bIsChained;
	}

	public void setIsChained(boolean isChained) {
		this.bIsChained = isChained;
	}

	/**
	 * Unchained, it shifts date, rebuilds, and gives the receiver date itself. Chained, it shifts
	 * a copy only, so the spinner shows the target year while the grid stays. Either way the
	 * receiver is told with true and its range is re-marked, then the arrows and the combo are
	 * refreshed, with the combo ending on date's month.
	 */
	private void changeMonth(int i) {
		GregorianCalendar tempMonth;
		if(!bIsChained){
			date.add(GregorianCalendar.MONTH, i);
    	yearSpinner.setSelection(date.get(Calendar.YEAR));
			tempMonth=date;
			rebuildDays();
		}
		else{
			tempMonth = (GregorianCalendar) date.clone();
			tempMonth.add(GregorianCalendar.MONTH, i);
    	yearSpinner.setSelection(tempMonth.get(Calendar.YEAR));			
		}
		if (dateReceiver!=null){
			dateReceiver.setStart_date(tempMonth, true);
			mark_dates(dateReceiver.getStart_date(), dateReceiver.getDays());
		}
		else{
			// Without a receiver, only the first day cell is marked.
			mark_dates(days[1].getDate(), 1);
		}
  	setNavVisible(bButtonsVisible);
  	monthCombo.setMonth(date.get(Calendar.MONTH));
	}
  
	/**
	 * Same flow as changeMonth, applied to years; the spinner is not set here because callers set
	 * it first.
	 */
	private void changeYear(int i) {
		GregorianCalendar tempMonth;
		if(!bIsChained){
			date.add(GregorianCalendar.YEAR, i);
			tempMonth=date;
			rebuildDays();
		}
		else{
			tempMonth = (GregorianCalendar) date.clone();
			tempMonth.add(GregorianCalendar.YEAR, i);
		}
		if (dateReceiver!=null){
			dateReceiver.setStart_date(tempMonth, true);
			mark_dates(dateReceiver.getStart_date(), dateReceiver.getDays());
		}
		else{
			mark_dates(days[1].getDate(), 1);
		}
  	setNavVisible(bButtonsVisible);
	}
	
  
  /**
   * Null keeps any earlier bound. A shown month before the bound jumps to it; the rebuild then
   * disables earlier cells and setNavVisible hides arrows leading back.
   */
  public void setOnlyShowDaysAfterDT(GregorianCalendar par_Date){
  	if (par_Date!=null){
  		onlyShowDaysAfterDT = (GregorianCalendar) par_Date.clone();
  		
    	if (date.before(onlyShowDaysAfterDT)){
    		date = (GregorianCalendar) onlyShowDaysAfterDT.clone();
    	}
  	}
  	rebuildDays();
  	setNavVisible(bButtonsVisible);
  }

  /**
   * Unlike the earlier bound, this does not move the shown month here; setNavVisible may step back
   * through changeMonth when the bound falls earlier in the same year.
   */
  public void setOnlyShowDaysBeforeDT(GregorianCalendar par_Date){
  	if (par_Date!=null){
  		onlyShowDaysBeforeDT = (GregorianCalendar) par_Date.clone();
  	}
  	rebuildDays();
  	setNavVisible(bButtonsVisible);
  }

  /**
   * Only the spinner and the combo return to mem's year and month; this call does not change the
   * grid, date or the receiver.
   */
  public void reset() {
  	// return to memory position
  	yearSpinner.setSelection(mem.get(Calendar.YEAR));
  	monthCombo.setMonth(mem.get(Calendar.MONTH));
	}
  
  /**
   * True when January 1 of the date's year falls Sunday through Thursday (DAY_OF_WEEK 1 to 5), and
   * false for Friday or Saturday.
   */
  private boolean isFirstDayBeforeThursday(GregorianCalendar checkDate){
  	int year = checkDate.get(Calendar.YEAR);
  	GregorianCalendar firstDayOfTheYear = new GregorianCalendar(year,Calendar.JANUARY,1);
  	if (firstDayOfTheYear.get(Calendar.DAY_OF_WEEK) > Calendar.THURSDAY){
  		return false;
  	}
  	else
  		return true;
  }
  
}
