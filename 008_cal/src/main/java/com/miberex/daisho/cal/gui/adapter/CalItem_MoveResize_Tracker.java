package com.miberex.daisho.cal.gui.adapter;

import com.miberex.daisho.cal.gui.CompWeek;
import com.miberex.daisho.cal.gui.GuiElementBroker;
import com.miberex.daisho.cal.timeslots.E_ClickArea;
import com.miberex.daisho.core.interfaces.IDaishoMouseTrackCalItem;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.core.utils.DT_Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Gets a "shell" on top of the calendar item the user is moving around or resizing. This ensures it can be moved across other objects,
 * and allows easy access to the position and other info needed for creating an updated Calendar Item
 */
public class CalItem_MoveResize_Tracker {

	// relates to the current week window:
	private GuiElementBroker guiElementBroker;
	private CompWeek compWeek ;		// The Calendar area
	private Display display ;			// the main display area
	private Rectangle drawArea ;	// the draw Area of the Calendar
	
	
	private GregorianCalendar dtFrom;		// the "date from" that was selected, depending on the direction either start or end, from where we want to calculate the deviation
	private GregorianCalendar dtTo;			// the user's selected time after the operation (effectively the end time of an appointment)
	private E_ClickArea clickArea;			// is the item being resized from the top, from the bottom or moved?
	private int width ;					// the width of the shell
	private int colWidth ;				// width of a column
	private Rectangle pos;				// the original position of the comp. Relates to the MainCanvas
	private Point mouseOffset ;			// the offset of the click down position
	private Shell[] trackShells;		// the shells used for tracking. Spans all days	of x Axis
	private int days ;					// the number of columns
	private IDaishoMouseTrackCalItem cal_item ;			// the calendar calItem being tracked
	private int colOffsetX;				// horizontal offset of the item within its column
	private Point lastPos ;				// the last position of move
	private DT_MouseTracker dt_mousetracker ;
	private int durMinutes ;			// the duration in minutes. Only required when user moves
	private Composite comp;
	private boolean shellsVisible;
	
	private static Logger logger = Logger.getLogger(CalItem_MoveResize_Tracker.class);
	
	/**
	 * Creates a new Tracker for the given calendar item composite in the active week
	 */
	public CalItem_MoveResize_Tracker(Composite par_comp, 	E_ClickArea par_clickArea, IDaishoMouseTrackCalItem par_cal_item) {
		comp = par_comp;
		guiElementBroker =  GuiElementBroker.getInstance();
		compWeek = guiElementBroker.getActiveCompWeek();
	
		display = compWeek.getDisplay();
		drawArea = compWeek.getCalendarEntryArea() ;
		days = compWeek.getDays() ;
		trackShells = new Shell[days] ;
		
		clickArea = par_clickArea ;
		
		// Maps the item's bounds from its parent's coordinates to display coordinates, because the
		// tracking shells are top-level shells placed in display space.
		pos = display.map(comp.getParent(), null, comp.getBounds());
		width = pos.width ;
		colWidth = drawArea.width / days ;
		// Horizontal position of the item inside its own column, so each tracking shell keeps the
		// same indent in every column. Example: drawArea.x 100, colWidth 150, pos.x 420 gives 320
		// - 300 = 20.
		colOffsetX = pos.x - drawArea.x
			- (((pos.x - drawArea.x) / colWidth) * colWidth) ;
		
		// Whole minutes between start and end; the remainder of a partial minute is dropped by the
		// integer division.
		durMinutes = (int)((par_cal_item.getEnd().getTimeInMillis() - par_cal_item.getStart().getTimeInMillis()) / 60000) ;
		
		// A top drag changes the start, so the fixed end is the anchor in dtFrom; bottom and move
		// keep the start there. With no match on clickArea both stay null and resizeShells fails.
		switch ( clickArea ){
		case TOP :
			dtFrom = (GregorianCalendar) par_cal_item.getEnd().clone();
			dtTo = (GregorianCalendar) par_cal_item.getStart().clone();
			break ;
		case BOTTOM :
		case MID :
			dtFrom = (GregorianCalendar) par_cal_item.getStart().clone();
			dtTo = (GregorianCalendar) par_cal_item.getEnd().clone();
			break ;
		}
		
		cal_item = par_cal_item ;
		
		shellsVisible = false;
	}

	
	
  /**
   * opens the tracking area on the canvas, based on the current mouse click Position
   * @param par_mousePos based on the mouse position, the correct column can be opened
   */
	public void open(Point par_mousePos) {
		
		// Offset of the click inside the item, in the item's own coordinates, used to keep the
		// grab point steady while moving.
		mouseOffset = display.map(null, comp,	par_mousePos);
		Point adjMousePos ;
		
		switch ( clickArea ){
		case TOP :
		case BOTTOM :
			lastPos = par_mousePos ;
			break ;
		case MID :
			// On a move the tracked point is the item's top-left corner, not the cursor.
			adjMousePos = new Point(par_mousePos.x - mouseOffset.x, par_mousePos.y - mouseOffset.y) ;
			lastPos = adjMousePos ;
			break ;
		}

		// Shells must exist before the time tooltip is created so the tooltip is opened last and
		// sits on top.
		resizeShells();
		
		// Closes any tooltip left from an earlier open so only one stays on screen.
		if ( dt_mousetracker != null ) dt_mousetracker.close();
		dt_mousetracker = new DT_MouseTracker(cal_item, clickArea);
		
	}
	
	
	/**
	 * moves the shell around
	 * @param par_absPos - the absolute position of the mouse cursor
	 */
	public void setMousePos(Point par_absPos) {
	
		Point adjCornerPos = null ;
		
		switch ( clickArea ){
			case TOP :
			case BOTTOM :
				// Scrolls the week when the cursor nears an edge and returns the adjusted point;
				// the previous y is passed in to judge the direction.
				adjCornerPos = compWeek.scroll_If_required(par_absPos.x, par_absPos.y, lastPos.y) ;
				adjCornerPos = compWeek.restrictMouseMovement(adjCornerPos) ;
				
				// Rounded via DT_Utils.roundDT; dtTo may end up before dtFrom when the drag
				// crosses the anchor, which resizeShells handles by swapping.
				dtTo = DT_Utils.roundDT(compWeek.calcDTfromXY(adjCornerPos.x, adjCornerPos.y)) ;
				resizeShells();
				lastPos = par_absPos;
				dt_mousetracker.displayAt(dtTo, par_absPos) ;
				break ;
			case MID :
				//display float button to show new calculated date:
				
				adjCornerPos = compWeek.scroll_If_required(par_absPos.x, par_absPos.y, lastPos.y) ;
				// Outside the calendar area the shells and tooltip are hidden instead of moved,
				// and the dates keep their last values.
				if ( !compWeek.exceedsCalendarArea(adjCornerPos) ) {
					
				// Subtracts the grab offset so the start time follows the item's top edge, not the
				// cursor.
				dtFrom = DT_Utils.roundDT(compWeek.calcDTfromXY(adjCornerPos.x, adjCornerPos.y - mouseOffset.y)) ;
				dtTo = (GregorianCalendar)dtFrom.clone() ;
				// A move keeps the original duration, so the end is recomputed from the new start.
				dtTo.add(Calendar.MINUTE, durMinutes) ;
				
				compWeek.makeVisible(dtFrom, compWeek.calcDTfromXY(par_absPos.x, par_absPos.y), dtTo, false);
				
				resizeShells(); // sort of like a "move shell" function
				
				lastPos = adjCornerPos;
				Point ptDispPos = new Point(adjCornerPos.x , adjCornerPos.y + mouseOffset.y) ;
				
				dt_mousetracker.displayAt(dtFrom,  par_absPos) ;
				dt_mousetracker.setVisible(true);
				// The flag avoids calling setVisible on every shell for every mouse event.
				if ( !shellsVisible ) { 
					setShellsVisible(true);
					shellsVisible = true ;
				}
				} else {
					dt_mousetracker.setVisible(false);
					setShellsVisible(false);
					shellsVisible = false;
				}
			} // check clickarea
	}
	
	
	/**
	 * Columns without a shell hold null and are skipped.
	 */
	private void setShellsVisible(boolean visible){
		for ( int i = 0 ; i < days; i++ ) {
			Shell shell = trackShells[i] ;
			if( shell == null ) continue ;
			shell.setVisible(visible) ;					
		}
	}
	
	
	private void resizeShells(){
		
		GregorianCalendar dtStart, dtEnd ;
		
		// Orders the two times, since a resize can drag past the anchor and reverse them.
		if ( dtFrom.before(dtTo) ) {
			dtStart = dtFrom ;
			dtEnd = dtTo ;
		} else {
			dtStart = dtTo ;
			dtEnd = dtFrom ;
		}
			
		
		Rectangle[] yBounds = null ;
		yBounds = calcYRange(dtStart, dtEnd) ;
		
		// Reuses a shell for each column still covered, disposes shells for columns no longer
		// covered, and creates shells for newly covered columns.
		for (int i=0; i<days; i++){
			Shell shell = trackShells[i] ;
			if ( shell != null ) {
				if ( yBounds[i] == null )	{
					// dispose:
					shell.dispose();
					trackShells[i] = null ;
				}
				else {
					yBounds[i].width = width ;
					// Every shell takes the item's width and the same offset within its column.
					yBounds[i].x = drawArea.x + i * colWidth + colOffsetX ;
					shell.setBounds(yBounds[i]);
				}
			} else {
				if ( yBounds[i] != null ) {
					yBounds[i].width = width ;
					
					yBounds[i].x = drawArea.x + i * colWidth + colOffsetX ;
					
					// A tool shell without trim that stays on top, so it floats over other
					// calendar items.
					shell = new Shell(display, SWT.TOOL | SWT.NO_TRIM | SWT.ON_TOP );
					trackShells[i] = shell ;
					shell.setBounds(yBounds[i]);
					shell.setBackground(
							CalendarPreferenceStore.getInstance().getColor_Movetracker());
					shell.open();
				}
			}
		} // for all days
		
	}


	/**
	 * Top and bottom resizes report the moved edge; a move reports the new start.
	 */
	public GregorianCalendar getDT() {
		GregorianCalendar ret = null ;
		switch ( clickArea ){
		case TOP :
		case BOTTOM :
			ret = dtTo ;
			break ;
		case MID :
			ret = DT_Utils.roundDT(dtFrom);
			break ;
		}
		
		return ret ;
	}


	/**
	 * Also called directly from dispose(), so it must be safe to run more than once; disposed
	 * shells are skipped.
	 */
	@Override
  protected void finalize() throws Throwable {
		for (int i = 0; i < days ; i++ ){
			Shell shell = trackShells[i] ;
			if ( shell == null ) continue ;
			if ( !shell.isDisposed()) shell.dispose();
			shell = null;
			trackShells[i]=null;
		}
		
		if ( dt_mousetracker != null ) { 
			dt_mousetracker.close();
			dt_mousetracker = null ;
		}
		
		super.finalize();
	}
	
	
	/**
	 * Releases shells now instead of waiting for garbage collection; errors are only printed.
	 */
	public void dispose(){
		try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * sets all tracking shells visible with the specified boolean
	 * @param b
	 */
	public void setVisible(boolean b) {
		for ( int i = 0; i < days ; i++ ) {
			Shell shell = trackShells[i] ;
			if ( shell != null ) shell.setVisible(b);
		}
		if ( dt_mousetracker != null ) dt_mousetracker.setVisible(b) ;

	}
	
	
	
	/**
	 * Calculates the Y Range (top/anchor point and bottom of shell) for the selected calendar calItem for the column
	 * @param dtStart
	 * @param dtEnd
	 * @return
	 */
	private Rectangle []  calcYRange(GregorianCalendar dtStart, GregorianCalendar dtEnd){
		Rectangle[] ret = new Rectangle[days] ;
		
		// Six minute values marking the visible bands of a day, as indexed by calcMinInDay.
		int[] visibleRanges = compWeek.getVisibleRangesOfDay() ;
		
		// TODO: This kind of domain logic should be in a central class
		GregorianCalendar temp = DT_Utils.floorToWholeDay(compWeek.getStart_date());
		
		// get the time distance (in minutes) from the first day of the week for both start and end:
		int startOffsetInMin = (int)((dtStart.getTimeInMillis() - temp.getTimeInMillis()) / 60000) ;
		// Offsets are minutes from midnight of the first shown day, so column i spans i*1440 to
		// (i+1)*1440.
		int endOffsetInMin = (int)((dtEnd.getTimeInMillis() - temp.getTimeInMillis()) / 60000) ;
		int dayOffset = 0, nextDayOffset ;
		int minutesInDay = 0;
		int appStartOffset = 0 ;
		int yStart = 0, yEnd = 0 ;
		
		for ( int i = 0 ; i < days; i++ ){

			nextDayOffset = (i + 1) * 1440;

			// The column is covered when the item starts before the column ends and ends after it
			// starts.
			if ( startOffsetInMin < nextDayOffset && endOffsetInMin > dayOffset ) {
				// ok, there is a segment of the calItem within the display range
				
				// first calculate the start position:
				appStartOffset = startOffsetInMin - dayOffset;
				// The start is pulled out of hidden gaps before it is turned into a y coordinate.
				minutesInDay = calcMinInDay(appStartOffset, visibleRanges, true) ;

				// calculate the relevant date of the midnight of that column
				temp.set(Calendar.HOUR_OF_DAY, 0);
				temp.set(Calendar.MINUTE, 0);
				temp.add(Calendar.MINUTE, minutesInDay);
				// calculate the offset of that column within the visible range:
				yStart = compWeek.calcYfromDT(temp);
				
				// calculate the end position pretty much 
				// same procedure, but we have to make sure that we are within the visible range of the column
				// otherwise we cut it off at the end of the day
				minutesInDay = calcMinInDay(endOffsetInMin - dayOffset, visibleRanges, true) ;
				// 1440 or more means the item runs past this day or past the last visible band, so
				// the shell reaches the bottom of the draw area.
				if ( minutesInDay < 1440  ){
					temp.set(Calendar.HOUR_OF_DAY, 0);
					temp.set(Calendar.MINUTE, 0);
					temp.add(Calendar.MINUTE, minutesInDay);
					yEnd = compWeek.calcYfromDT(temp);
				} else {
					// the appointment extends beyond this day, so the column ends at the bottom of the draw area
					yEnd = drawArea.y + drawArea.height;
				}
				
				// the X position of the column
				int x = compWeek.getXOffset(i) ;
				// If there's anything to display, then it will have an absolute XY coordinate, as well as the width:
				ret[i] = new Rectangle(x,yStart, 0 , yEnd - yStart);
			} else { // check day
				ret[i] = null;
			}
			// temp steps one day per column so the hour and minute set above land on that column's
			// date.
			temp.add(Calendar.DAY_OF_YEAR, 1);
			dayOffset = nextDayOffset ;
		}
		return ret ;
	}
	
	
	/**
	 * Adjusts the minute of the day to the visible ranges of the day:
	 * minutes before the first visible range become 0, minutes after the last visible range become 1440,
	 * and minutes inside a hidden gap are moved to the start of the gap (bStart) or to its end.
	 * 
	 * @param min
	 * @param visibleRanges
	 * @param bStart
	 * @return the adjusted minute
	 */
	private int calcMinInDay(int min, int[] visibleRanges , boolean bStart) {
		int ret = min ;
		
		// Values on a boundary stay unchanged because only strict comparisons are used.
		if ( min < visibleRanges[0] ) {
			
			ret = 0 ;
			
		} else if (min > visibleRanges[1] && min < visibleRanges[2]) {
			
			// This call site always passes true, so gaps clamp to their start.
			if ( bStart ) 
				ret = visibleRanges[1] ;
			else
				ret = visibleRanges[2] ;
			
		} else if (min > visibleRanges[3] && min < visibleRanges[4]) {
			
			if ( bStart ) 
				ret = visibleRanges[3] ;
			else
				ret = visibleRanges[4] ;
			
		} else if ( min > visibleRanges[5] ) {
			
			// Beyond the last visible band counts as end of day, which the caller turns into the
			// bottom edge.
			ret = 1440 ;
			
		}
		// else no borders were exceeded, so it will retain the value of min:
		
		return ret ;
	}
	
	
	
	public E_ClickArea getClickArea() {
		return clickArea;
	}

}
