/*
 * Shows a label and a read-only combo of named date ranges, and turns the chosen entry into a
 * start and end calendar. The constructor fills the combo with one of four item lists chosen by
 * E_TimeSpanType and builds the first range at once. Later selections and restoreState go through
 * switchTimeSpan to the select method for that type, which maps the combo index to one range
 * method. Each range method calls buildFilter, which stores the bounds read by getStartDate and
 * getEndDate. For the action type it then notifies filter listeners; for the other types it sets
 * an attribute filter. The previousIndex field is shared by the select methods and lets them skip
 * an index that is picked again.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui_core.dialogs.DateRangeSelectionDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IMemento;

/**
 * Time span filter in Daisho.
 */
public class DF_TimeSpanFilter extends DaishoGuiFilter implements SelectionListener {

    private static Logger           log             = Logger.getLogger(DF_TimeSpanFilter.class);

    /**
     * Memento key for the combo index; saveState writes it only for the action type, and
     * restoreState reads it for any type.
     */
    private static final String     SELECTION       = "SELECTION";

    public enum E_TimeSpanType {
        ACTION_TIMESPAN, HISTORY_TIMESPAN, RADAR_TIMESPAN, MAIL_TIMESPAN
    };

    /**
     * Decides which item list the combo shows and which select method handles it. In buildFilter
     * it also decides whether listeners get an event or an attribute filter is set.
     */
    private E_TimeSpanType          timeSpanType    = E_TimeSpanType.ACTION_TIMESPAN;

    private static final E_FilterOp GE              = E_FilterOp.GE;

    private static final E_FilterOp LE              = E_FilterOp.LE;

    private static final E_LogOp    AND             = E_LogOp.AND;

    private static final String     LABEL           = Messages.getString("DF_TimeSpanFilter.0");          //$NON-NLS-1$
    private static final String     ALL             = Messages.getString("DF_TimeSpanFilter.1");          //$NON-NLS-1$
    private static final String     ALL_FUTURE      = Messages.getString("DF_TimeSpanFilter.16");          //$NON-NLS-1$

    private static final String     LAST_WEEK       = Messages.getString("DF_TimeSpanFilter.2");          //$NON-NLS-1$
    private static final String     THIS_WEEK       = Messages.getString("DF_TimeSpanFilter.3");          //$NON-NLS-1$
    private static final String     NEXT_WEEK       = Messages.getString("DF_TimeSpanFilter.4");          //$NON-NLS-1$

    private static final String     LAST_MONTH      = Messages.getString("DF_TimeSpanFilter.5");          //$NON-NLS-1$
    private static final String     THIS_MONTH      = Messages.getString("DF_TimeSpanFilter.6");          //$NON-NLS-1$
    private static final String     NEXT_MONTH      = Messages.getString("DF_TimeSpanFilter.7");          //$NON-NLS-1$

    private static final String     THIS_YEAR       = Messages.getString("DF_TimeSpanFilter.8");          //$NON-NLS-1$
    private static final String     LAST_YEAR       = Messages.getString("DF_TimeSpanFilter.9");          //$NON-NLS-1$
    private static final String     CUSTOM          = Messages.getString("DF_TimeSpanFilter.19");          //$NON-NLS-1$

    private static final String     LAST_FOUR_WEEKS = Messages.getString("DF_TimeSpanFilter.11");         //$NON-NLS-1$
    private static final String     LAST_THREE_MONTHS = Messages.getString("DF_TimeSpanFilter.10");         //$NON-NLS-1$
    private static final String     LAST_TWELVE_MONTHS = Messages.getString("DF_TimeSpanFilter.12");         //$NON-NLS-1$
    private static final String     YEAR_TO_DATE    = Messages.getString("DF_TimeSpanFilter.13");         //$NON-NLS-1$

    private static final String     LAST_7DAYS      = Messages.getString("DF_TimeSpanFilter.14");         //$NON-NLS-1$
    private static final String     LAST_FORTNIGHT  = Messages.getString("DF_TimeSpanFilter.15");

    private static final String     TODAY           = Messages.getString("DF_TimeSpanFilter.17");         //$NON-NLS-1$
    private static final String     LAST_THREE_DAYS = Messages.getString("DF_TimeSpanFilter.18");

    /**
     * The order must match the case numbers in selectActions; CUSTOM sits at index 9, which
     * selectActions and saveState test as a literal.
     */
    private static final String[]   COMBO_ITEMS     = new String[] { ALL, LAST_WEEK, THIS_WEEK,
                NEXT_WEEK, LAST_MONTH, THIS_MONTH, NEXT_MONTH, ALL_FUTURE, TODAY, CUSTOM };

    /**
     * The order must match the cases 0 to 6 in selectHistory.
     */
    private static final String[]  COMBO_HISTORY_ITEMS = new String[] { ALL, LAST_WEEK, THIS_WEEK,
                LAST_MONTH, THIS_MONTH, LAST_YEAR, THIS_YEAR };

    /**
     * The order must match the cases 0 to 5 in selectRadar.
     */
    private static final String[]   COMBO_RADAR_ITEMS = new String[] { LAST_7DAYS, LAST_FORTNIGHT, LAST_FOUR_WEEKS,
                LAST_THREE_MONTHS,  YEAR_TO_DATE, LAST_TWELVE_MONTHS };

    /**
     * The order must match the cases 0 to 8 in selectMail.
     */
    private static final String[] COMBO_MAIL_ITEMS = new String[] { ALL, TODAY, LAST_THREE_DAYS, THIS_WEEK, LAST_WEEK, THIS_MONTH, LAST_MONTH, THIS_YEAR, LAST_YEAR };

    public static final int         START_ITEM      = 0;

    /**
     * Index 2 of COMBO_ITEMS is THIS_WEEK, so an action filter starts on the current
     * Monday-to-Sunday week.
     */
    private static final int        START_ITEM_TODO = 2;

    /**
     * It starts at -1, so the first real selection (index 0 or more) never matches it and always
     * builds a range. selectMail neither reads nor updates it.
     */
    private int                     previousIndex   = -1;

    /**
     * These hold the bounds from the last buildFilter call after floorToWholeDay and
     * setToEndOfDay. They hold the raw arguments when the filter was cleared, which is null for
     * getAll.
     */
    private GregorianCalendar       start           = null;

    private GregorianCalendar       end             = null;

    private Combo               combo;

    /**
     * The last custom range accepted in the dialog. It is passed back to the dialog as the initial
     * value and is null until the dialog is first confirmed.
     */
    private GregorianCalendar       cusStartDate  = null;
    private GregorianCalendar       cusEndDate  = null;

    /**
     * Instantiates a new time span filter.
     * 
     * @param parent
     *            the parent
     * @param style
     *            the style
     * @param attributeType
     *            the attribute type
     * @param timeSpanT
     *            the kind of time span selection offered
     */
    public DF_TimeSpanFilter(Composite parent, int style, DA_DaishoAttrType attributeType, E_TimeSpanType timeSpanT) {

        super(parent, style, attributeType);

        timeSpanType = timeSpanT;

        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        this.setLayout(layout);

        Label label = new Label(this, SWT.NONE);
        label.setText(LABEL);

        // The listener is added before the initial select, but SWT's select() fires no selection
        // event. The matching select method is therefore called directly in each branch below, so
        // a range exists from the start.
        combo = new Combo(this, SWT.READ_ONLY);
        combo.addSelectionListener(this);

        switch (timeSpanType) {

        case HISTORY_TIMESPAN:
            combo.setItems(COMBO_HISTORY_ITEMS);
            combo.setVisibleItemCount(COMBO_HISTORY_ITEMS.length);
            // Index 0 of the history list is ALL, so selectHistory clears the filter through
            // getAll.
            combo.select(0);
            selectHistory(combo);
            break;

        case RADAR_TIMESPAN:
            combo.setItems(COMBO_RADAR_ITEMS);
            combo.setVisibleItemCount(COMBO_RADAR_ITEMS.length);
            // Index 0 of the radar list is LAST_7DAYS.
            combo.select(0);
            selectRadar(combo);
            break;

        case MAIL_TIMESPAN:
            combo.setItems(COMBO_MAIL_ITEMS);
            combo.setVisibleItemCount(COMBO_MAIL_ITEMS.length);
            // Index 0 of the mail list is ALL, which selectMail turns into the bounded range of
            // getAllWithBoundary rather than a cleared filter.
            combo.select(0);
            selectMail(combo);
            break;

        case ACTION_TIMESPAN:
        default:
            combo.setItems(COMBO_ITEMS);
            combo.setVisibleItemCount(COMBO_ITEMS.length);
            combo.select(START_ITEM_TODO);
            selectActions(combo);
            break;
        }

        checkAttribute();
    }

    /**
     * This and the next constructor pass a null attribute type. The two-argument form also fixes
     * the type to ACTION_TIMESPAN.
     */
    public DF_TimeSpanFilter(Composite parent, int style, E_TimeSpanType timeSpanT) {

        this(parent, style, null, timeSpanT);
    }

    public DF_TimeSpanFilter(Composite parent, int style) {

        this(parent, style, null, E_TimeSpanType.ACTION_TIMESPAN);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {

        // A default selection, such as pressing Enter, is handled exactly like a normal selection.
        widgetSelected(e);

    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent e) {

        Object object = e.widget;

        // Events from any widget other than a Combo are ignored.
        if (object instanceof Combo) switchTimeSpan(object);

    }

    /**
     * Dispatches on timeSpanType. It takes an Object so widgetSelected and restoreState can pass
     * the widget directly.
     */
    private void switchTimeSpan(Object object) {

        switch (timeSpanType) {

        case HISTORY_TIMESPAN:
            selectHistory((Combo) object);
            break;
        case RADAR_TIMESPAN:
            selectRadar((Combo) object);
            break;
        case MAIL_TIMESPAN:
            selectMail((Combo) object);
            break;

        case ACTION_TIMESPAN:
        default:
            selectActions((Combo) object);
            break;
        }
    }

    private void selectRadar(Combo combo) {

        int index = combo.getSelectionIndex();

                // If no entry is selected (index -1) before any range was built, this returns
                // early because previousIndex is also -1. Indexes outside 0 to 5 fall to the
                // default, the last four weeks.
                if (index == previousIndex) return;

        previousIndex = index;
        switch (index) {

        case 0:
            getLast7Days();
            break;

        case 1:
            getLastFortnight();
            break;

        case 2:
            getLastFourWeeks();
            break;

        case 3:
            getLastThreeMonths();
            break;

        case 4:
            getYearToDate();
            break;
            
        case 5:
            getLastTwelfeMonths();
            break;
        default:
            getLastFourWeeks();
            break;
        }
    }

    private void selectHistory(Combo combo) {

        int index = combo.getSelectionIndex();

                // Same early return as selectRadar. Indexes outside 0 to 6 clear the filter
                // through getAll.
                if (index == previousIndex) return;

        previousIndex = index;
        switch (index) {

        case 0:
            getAll();
            break;

        case 1:
            getLastWeek();
            break;

        case 2:
            getThisWeek();
            break;

        case 3:
            getLastMonth();
            break;

        case 4:
            getThisMonth();
            break;

        case 5:
            getLastYear();
            break;

        case 6:
            getThisYear();
            break;

        default:
            getAll();
            break;
        }
    }

    private void selectMail(Combo combo) {

        int index = combo.getSelectionIndex();

        // There is no previousIndex check, so picking the same mail entry again always recomputes
        // from the current time.
        switch (index) {

        case 0:
            getAllWithBoundary();
            break;

        case 1:
            getToday();
            break;

        case 2:
            getLast3Days();
            break;

        case 3:
            getThisWeek();
            break;

        case 4:
            getLastWeek();
            break;

        case 5:
            getThisMonth();
            break;

        case 6:
            getLastMonth();
            break;

        case 7:
            getThisYear();
            break;

        case 8:
            getLastYear();
            break;

        default:
            getAllWithBoundary();
            break;
        }
    }

    /**
     * It yields a fixed lower date and the latest supported date instead of nulls, so mail
     * filtering always gets a GE/LE filter rather than a cleared one. The clone keeps the shared
     * MAX_DATE_GREGORIAN instance out of buildFilter.
     */
    private void getAllWithBoundary() {
        final GregorianCalendar start = new GregorianCalendar(1980, 11, 30);
        final GregorianCalendar end = (GregorianCalendar) DT_Utils.MAX_DATE_GREGORIAN.clone();

        buildFilter(start, end);

    }

    private void selectActions(Combo combo) {

        int index = combo.getSelectionIndex();

        // The custom range entry reopens its dialog even when selected again
        if (index != 9 
        	&& index == previousIndex) return;

        // The old index is kept so a cancelled custom dialog can put the combo back on the entry
        // shown before.
        int tempPrevIndex = previousIndex;
        previousIndex = index;
        switch (index) {

        case 0:
            getAll();
            break;

        case 1:
            getLastWeek();
            break;

        case 2:
            getThisWeek();
            break;

        case 3:
            getNextWeek();
            break;

        case 4:
            getLastMonth();
            break;

        case 5:
            getThisMonth();
            break;

        case 6:
            getNextMonth();
            break;

        case 7:
            getAllFuture();
            break;
        
        case 8:
            getTodayCalendar();
            break;

        case 9:
        	
        	// The dialog opens with the last accepted custom dates, or nulls the first time.
        	DateRangeSelectionDialog dateSelectionDialog = new DateRangeSelectionDialog(getShell(), cusStartDate, cusEndDate);
        	
			if (dateSelectionDialog.open() == Window.OK) {

	            cusStartDate = dateSelectionDialog.getStartDate();
	            cusEndDate = dateSelectionDialog.getEndDate();
	            // The dates are stored before the filter is built, so the next opening of the
	            // dialog shows them.
	            getCustomDate(cusStartDate, cusEndDate);
	            
			} else {
			
				// The combo shows the old entry again, but no range is rebuilt and previousIndex
				// stays 9. The range from before the dialog therefore stays in effect.
				combo.select(tempPrevIndex);
			}
    		
            break;
            
        default:
            getAll();
            break;
        }
    }

    private void getAll() {

        // Null bounds take the else branch of buildFilter, which clears the filter and sets start
        // and end to null.
        buildFilter(null, null);
    }

    private void getAllFuture() {

        // From the start of today up to a copy of MAX_DATE_GREGORIAN.
        final GregorianCalendar start = DT_Utils.floorToWholeDay(new GregorianCalendar());
        final GregorianCalendar end = (GregorianCalendar) DT_Utils.MAX_DATE_GREGORIAN.clone();

        buildFilter(start, end);
    }

    private void getCustomDate(GregorianCalendar start, GregorianCalendar end) {
 
    	buildFilter(start, end);
	}

	/**
	 * Only the mail list uses this. It floors and ceils the same calendar instance, where
	 * getTodayCalendar gives each bound its own clone.
	 */
	private void getToday() {

        final GregorianCalendar today = new GregorianCalendar();
        final GregorianCalendar start = DT_Utils.floorToWholeDay(today);
        final GregorianCalendar end = DT_Utils.ceilToWholeDay(today);

        buildFilter(start, end);
    }

	private void getTodayCalendar() {

        final GregorianCalendar today = new GregorianCalendar();
        // Start and end are separate copies, floored and moved to the end of the day here, because
        // action listeners receive these calendars as they are.
        final GregorianCalendar start = DT_Utils.floorToWholeDay((GregorianCalendar) today.clone());
        final GregorianCalendar end = DT_Utils.setToEndOfDay((GregorianCalendar) today.clone());

        buildFilter(start, end);
    }

    private void getLast3Days() {

        final GregorianCalendar end = new GregorianCalendar();
        final GregorianCalendar start = DT_Utils.floorToWholeDay(new GregorianCalendar());

        // Example: at 15:00 on Wednesday the 10th, start becomes Sunday the 7th at the start of
        // the day and end is the current time. buildFilter then moves end to the end of its day.
        start.add(Calendar.DAY_OF_YEAR, -3);

        buildFilter(start, end);
    }
    
    private void getLast7Days() {

        final GregorianCalendar end = new GregorianCalendar();
        final GregorianCalendar start = DT_Utils.floorToWholeDay(new GregorianCalendar());

        // Same scheme as getLast3Days, going back seven days from the floored current day.
        start.add(Calendar.DAY_OF_YEAR, -7);

        buildFilter(start, end);
    }

    private void getLastFortnight() {

        final GregorianCalendar end = new GregorianCalendar();
        final GregorianCalendar start = DT_Utils.floorToWholeDay(new GregorianCalendar());

        // Same scheme, going back fourteen days.
        start.add(Calendar.DAY_OF_YEAR, -14);

        buildFilter(start, end);
    }

    private void getLastWeek() {

        final GregorianCalendar lastWeek = new GregorianCalendar();
        // It shifts the date one week back and then takes that week's bounds. Example: Wednesday
        // the 10th becomes Wednesday the 3rd, which gives Monday the 1st 00:00:00 to Sunday the
        // 7th 23:59:59.
        lastWeek.add(Calendar.DAY_OF_YEAR, -7);

        final GregorianCalendar start = getWeekStart(lastWeek);
        final GregorianCalendar end = getWeekEnd(lastWeek);

        buildFilter(start, end);
    }

    private void getThisWeek() {

        final GregorianCalendar thisWeek = new GregorianCalendar();

        final GregorianCalendar start = getWeekStart(thisWeek);
        final GregorianCalendar end = getWeekEnd(thisWeek);

        buildFilter(start, end);
    }

    private void getNextWeek() {

        final GregorianCalendar nextWeek = new GregorianCalendar();
        // It shifts one week ahead, so Wednesday the 10th gives the week from Monday the 15th to
        // Sunday the 21st.
        nextWeek.add(Calendar.DAY_OF_YEAR, 7);

        final GregorianCalendar start = getWeekStart(nextWeek);
        final GregorianCalendar end = getWeekEnd(nextWeek);

        buildFilter(start, end);
    }

    private void getLastMonth() {

        final GregorianCalendar lastMonth = new GregorianCalendar();
        // Calendar clamps the day when the month is shorter, so March 31 becomes the last day of
        // February. This does not matter, because getMonthStart resets the day to 1.
        lastMonth.add(Calendar.MONTH, -1);

        final GregorianCalendar start = getMonthStart(lastMonth);
        final GregorianCalendar end = getMonthEnd(lastMonth);

        buildFilter(start, end);
    }

    private void getThisMonth() {

        final GregorianCalendar thisMonth = new GregorianCalendar();
        final GregorianCalendar start = getMonthStart(thisMonth);
        final GregorianCalendar end = getMonthEnd(thisMonth);

        buildFilter(start, end);
    }

    private void getNextMonth() {

        // The variable holds a date one month ahead, so the bounds cover the whole next calendar
        // month.
        final GregorianCalendar nextWeek = new GregorianCalendar();
        nextWeek.add(Calendar.MONTH, 1);

        final GregorianCalendar start = getMonthStart(nextWeek);
        final GregorianCalendar end = getMonthEnd(nextWeek);

        buildFilter(start, end);
    }

    private void getThisYear() {

        final GregorianCalendar start = DT_Utils.floorToWholeDay(new GregorianCalendar());
        start.set(GregorianCalendar.DAY_OF_YEAR, 1);

        final GregorianCalendar end = (GregorianCalendar) start.clone();
        // Example: start 2024-01-01 00:00:00, plus one year minus one second, gives 2024-12-31
        // 23:59:59.
        end.add(GregorianCalendar.YEAR, 1);
        end.add(GregorianCalendar.SECOND, -1);

        buildFilter(start, end);
    }

    private void getLastYear() {

        final GregorianCalendar start = DT_Utils.floorToWholeDay(new GregorianCalendar());
        start.set(GregorianCalendar.DAY_OF_YEAR, 1);

        // The end is cloned from this year's January 1 before start moves back a year, so the
        // order matters. Example: in 2024 this yields 2023-01-01 00:00:00 to 2023-12-31 23:59:59.
        final GregorianCalendar end = (GregorianCalendar) start.clone();
        end.add(GregorianCalendar.SECOND, -1);

        start.add(GregorianCalendar.YEAR, -1);

        buildFilter(start, end);
    }

    private void getLastTwelfeMonths() {

        final GregorianCalendar end = new GregorianCalendar();
        final GregorianCalendar start = DT_Utils.floorToWholeDay(new GregorianCalendar());

        // The range runs from the floored day twelve months back to the current time.
        start.add(Calendar.MONTH, -12);

        buildFilter(start, end);
    }

    private void getYearToDate() {

        final GregorianCalendar end = new GregorianCalendar();
        final GregorianCalendar start = DT_Utils.floorToWholeDay(new GregorianCalendar());

        // Example: on 2024-05-10 at 14:00 the range is 2024-01-01 00:00 to the current time.
        start.set(GregorianCalendar.DAY_OF_YEAR, 1);

        buildFilter(start, end);
    }

    private  void getLastThreeMonths() {

        final GregorianCalendar end = new GregorianCalendar();
        final GregorianCalendar start = DT_Utils.floorToWholeDay(new GregorianCalendar());

        // The range runs from the floored day three calendar months back to the current time.
        start.add(Calendar.MONTH, -3);

        buildFilter(start, end);
    }

    private void getLastFourWeeks() {

        final GregorianCalendar end = new GregorianCalendar();
        final GregorianCalendar start = DT_Utils.floorToWholeDay(new GregorianCalendar());

        // This subtracts one calendar month, not 28 days. On March 31 the start is clamped to the
        // last day of February.
        start.add(Calendar.MONTH, -1);

        buildFilter(start, end);
    }

    private GregorianCalendar getWeekStart(GregorianCalendar today)
    {

        // It builds a new calendar from year, month and day alone, so the caller's calendar is
        // left unchanged and the time of day starts at zero.
        GregorianCalendar start = DT_Utils.floorToWholeDay(new GregorianCalendar(today.get(Calendar.YEAR),
                    today.get(Calendar.MONTH), today.get(Calendar.DATE)));

        // Monday is first day of week; reading the field first makes the calendar
        // compute its fields before the day of week is set
        start.setFirstDayOfWeek(Calendar.MONDAY);
        start.get(Calendar.DAY_OF_WEEK);
        // This moves within the calendar's current week, which starts on Monday whatever the
        // locale, so a Sunday maps back to the Monday before it.
        start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        return start;

    }

    private GregorianCalendar getWeekEnd(GregorianCalendar today)
    {

        GregorianCalendar end = getWeekStart(today);
        // Monday 00:00:00 plus seven days minus one second gives Sunday 23:59:59 of the same week.
        end.add(Calendar.DAY_OF_YEAR, 7);
        end.add(Calendar.SECOND, -1);

        return end;

    }

    private GregorianCalendar getMonthStart(GregorianCalendar today)
    {

        // Same copy as in getWeekStart, so the argument is not modified.
        GregorianCalendar start = DT_Utils.floorToWholeDay(new GregorianCalendar(today.get(Calendar.YEAR),
                    today.get(Calendar.MONTH), today.get(Calendar.DATE)));

        start.set(Calendar.DATE, 1);

        return start;

    }

    private GregorianCalendar getMonthEnd(GregorianCalendar today)
    {

        GregorianCalendar end = getMonthStart(today);
        // Example: February 2024 starts on Feb 1; adding one month gives Mar 1 00:00:00, and
        // subtracting one second gives Feb 29 23:59:59.
        end.add(Calendar.MONTH, 1);
        end.add(Calendar.SECOND, -1);

        return end;

    }

    //-----------------------------------------------------------------------------------------
    /**
     * Builds the filter for the given date range, or clears it when either date is null.
     * 
     * @param startDt
     *            the start date
     * @param endDt
     *            the end date
     */
    public void buildFilter(GregorianCalendar startDt, GregorianCalendar endDt) {

        // A range is built only when both bounds are non-null. If either is null, the else branch
        // clears the filter.
        if (startDt != null && endDt != null) {

            start = DT_Utils.floorToWholeDay(startDt);
            end = DT_Utils.setToEndOfDay(endDt);

            log.debug("Start Date: " + DT_Utils.humanReadable(start));
            log.debug("End Date: " + DT_Utils.humanReadable(end));

            /*
             * Different mechanisms when we use attribute filters (Historys) and
             * when we don't (actions)
             */
            if (timeSpanType.equals(E_TimeSpanType.ACTION_TIMESPAN)) {

                // The event carries the startDt and endDt arguments, not the normalised start and
                // end fields.
                FilterChangedEvent event = new FilterChangedEvent(this, startDt, endDt);
                notifyFilterListeners(event);

            } else {
                // get the attribute for us.
                DA_DaishoAttrType attributeType = getAttributeType();

                // Build the filter using the target attribute.
                FilterExpr startFilter = new BLeafFilter(attributeType, GE, startDt);
                // GE and LE make both bounds inclusive. Like the event, the leaf filters use the
                // raw arguments.
                FilterExpr endFilter = new BLeafFilter(attributeType, LE, endDt);

                FilterComposition filter = new FilterComposition(startFilter, AND, endFilter);
                setFilter(filter);
            }
        } else {

            // The fields take the given values, so a single non-null bound is still readable
            // through the getters while the filter is cleared.
            start = startDt;
            end = endDt;
            this.setFilter(null);
        }

    }

    //-----------------------------------------------------------------------------------------
    /**
     * Gets the type.
     * 
     * @return the type
     */
    @Override
    public E_FilterType getType() {

        return E_FilterType.TIME_SPAN;
    }

    //-----------------------------------------------------------------------------------------
    public GregorianCalendar getStartDate() {

        return start;
    }

    //-----------------------------------------------------------------------------------------
    public GregorianCalendar getEndDate() {

        return end;
    }

    /**
     * This only changes the combo. SWT's select() fires no event, so no range is rebuilt until the
     * next selection or a restoreState call.
     */
    public void setSelection(int index) {

        combo.select(index);
    }

    //-----------------------------------------------------------------------------------------

    @Override
    public void restoreState(IMemento memento) {
        // Restore the date list combo widget
        Integer selection = memento.getInteger(SELECTION);
        // If the memento has no stored index, the combo and the range stay as the constructor set
        // them.
        if (selection != null) {
            // After select() the range is rebuilt explicitly, because select() fires no selection
            // event. For the action and history types nothing is rebuilt if the stored index
            // equals previousIndex.
            combo.select(selection);

            // fire the change dates event.
            switchTimeSpan(combo);
        }

    }

    @Override
    public void saveState(IMemento memento) {

        int selection = combo.getSelectionIndex();
        
        // The custom entry is not saved because its dates are not written to the memento.
        // Restoring index 9 would open the dialog with no dates.
        if (timeSpanType == E_TimeSpanType.ACTION_TIMESPAN 
        		&& selection != 9) memento.putInteger(SELECTION, selection);
    }
}
