package com.miberex.daisho.cal.timeslots;

import com.miberex.daisho.cal.gui.CompWeek;
import com.miberex.daisho.cal.gui.adapter.DT_MouseTracker;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_Timeslot;
import com.miberex.daisho.core.business.obj.DO_TimeslotType;
import com.miberex.daisho.core.interfaces.ITimeslot;
import com.miberex.daisho.core.interfaces.ITimeslotGUIItem;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.Timespan;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** Container for {@link TSInteractionItem}s that should be on the same day. */
public final class TSInteractionColumn extends TSInteractionGeneric {
	private Logger			_log	= 
			Logger.getLogger(TSInteractionColumn.class);

		
	/** Pressing the left mouse button creates a new {@link TSInteractionItem} and
	 *  starts resizing it; a double click creates a new item spanning the shown
	 *  hours via {@link #createNewTimeslotItem(Point, boolean)}. Moving the mouse
	 *  while an item is being resized updates the resize process. Releasing the
	 *  left mouse button commits the resizing.
	 */
	Listener listener=new Listener()
	{
		final static int JITTERX=10, JITTERY=6;
		Point lastUpdatePoint;					// needed for tracking motion
		DT_MouseTracker dtMousetracker;			// tracks mouse and shows time  
		TSInteractionItem resizedItem; 
		CalendarPreferenceStore prefs=CalendarPreferenceStore.getInstance();
				
		@Override
		protected void finalize() throws Throwable {
			if (dtMousetracker!=null) {
				dtMousetracker.close();
				dtMousetracker=null;
			}
			super.finalize();
		}

		@Override
		public void handleEvent(Event event) {
			// Converts to display coordinates so points from different columns and from CompWeek
			// scrolling share one origin.
			Point eventPoint=display.map(composite, null, new Point(event.x, event.y));										
			switch (event.type) {
			// DOUBLE CLICK: creates a new item and allows the user to resize it
			case SWT.MouseDoubleClick:
				// The item created by the preceding mouse down is committed first; still empty,
				// it is removed again.
				if (resizedItem!=null && resizedItem.resizeProcess!=null)
					resizedItem.resizeProcess.stopAndCommit();
				resizedItem=createNewTimeslotItem(eventPoint, true);
				break;
			// MOUSE DOWN: creates a new item and starts resizing it
			case SWT.MouseDown:
				if (event.button==1) {
					// remember the drawing point for tracking down shift (see MouseMove)
					lastUpdatePoint=eventPoint;
					
					// put up DT_MouseTracker at current mouse position
					if (enclosingComp!=null) {
						if (dtMousetracker!=null)
							dtMousetracker.close();
						dtMousetracker=new DT_MouseTracker(enclosingComp);
						dtMousetracker.displayAt(eventPoint);
					}
					
					// create another new; a double click commits it first
					resizedItem=createNewTimeslotItem(eventPoint, false); 
				}
				break;
			case SWT.MouseMove:
				if (resizedItem!=null && resizedItem.resizeProcess!=null) {
					// Differences are measured against the last handled point, not the press
					// point, so the jitter threshold applies between updates.
					int diffX=lastUpdatePoint.x-eventPoint.x;
					int diffY=lastUpdatePoint.y-eventPoint.y;
						
					// ignore small movements (don't do too many movement-reactions)
					if (Math.abs(diffX)>JITTERX || Math.abs(diffY)>JITTERY) {

						// if we are in the BIG WEEK-VIEW:
						if (enclosingComp!=null) {
							if (enclosingComp instanceof CompWeek) {
								CompWeek compWeek=(CompWeek)enclosingComp;
								
								// check whether the current point would be outside of
								// CompWeek currently and scroll in appropriate direction
								// by exactly this offset
								eventPoint=compWeek.scroll_If_required(
										eventPoint.x, eventPoint.y, lastUpdatePoint.y
								);
							}
							// Assumes a tracker was created on mouse down; that only happens when
							// enclosingComp was non-null then as well.
							dtMousetracker.displayAt(eventPoint); 
						}
						
						// update to this point
						lastUpdatePoint=eventPoint;
						resizedItem.resizeProcess.update(lastUpdatePoint);
					}
				}
				break;
			case SWT.MouseUp:
				if (event.button==1) {
					if (dtMousetracker!=null) {
						dtMousetracker.setVisible(false);
						dtMousetracker.close();
						dtMousetracker=null;
					}
					// Committing clears resizeProcess and resizedItem so later moves without a
					// pressed button are ignored.
					if (resizedItem!=null && resizedItem.resizeProcess!=null) {
						resizedItem.resizeProcess.stopAndCommit();
						resizedItem.resizeProcess=null;
						resizedItem=null;
					}
				}
				break;
			}
		}
	}; 

	private TSInteractionItem parkedItem;
	
	private TSInteractionItem createNewTimeslotItem(Point point, boolean holidayFlag) {
		TSInteractionItem resizedItem=null;
		
		// get date of clicked point 
		GregorianCalendar date=parentHandler.getDateFromPoint(point);
		
		// if weekends are omitted by default and a weekend is clicked, dont create the item
		if (date==null || (prefs.getOmitsWeekendsByDefault() && DT_Utils.isOnWeekend(date)))
			return null;
		
		try {
			// create new item
			DO_Timeslot ts=DO_TimeslotType.getInstance().createNewObj();
			
			// set its calendar according to what's selected
			DO_Context context=SelectionService.getInstance().getSelectedContext();
			ts.setContext(context);
			
			// holiday-flag: only when double-click can be true
			if (holidayFlag) {
				// Holiday items span the whole shown range, from startHour:00 to endHour of the
				// same day.
				date.set(Calendar.HOUR_OF_DAY, startHour);
				date.set(Calendar.MINUTE, 0);
				GregorianCalendar endDate=(GregorianCalendar)date.clone();
				endDate.set(Calendar.HOUR_OF_DAY, endHour);
				ts.setSpan(new Timespan(date, endDate));
			} else
				ts.setSpan(new Timespan(
						DT_Utils.roundDT(date), 
						DT_Utils.roundDT(date)
				)); 
			
			// some more info
			ts.setOmitsWeekends(prefs.getOmitsWeekendsByDefault());
			
			// draw it. create it in the cal
			storeInDB(ts);									// database
			cacheNewTimeslot(ts);							// caches
			recomputeAssociations(ts);						// associations
			reDrawTimeslotEverywhere(ts);					// subclasses/lists
			resizedItem=(TSInteractionItem)ts.getGUIItems().first();	// widget
			
			// resize it
			resizedItem.resizeProcess=new 
			TSInteractionResizeProcess(resizedItem, E_ClickArea.TOP);
			// The item is resized from its top edge while the mouse moves.
			resizedItem.resizeProcess.start();
		}
		catch (DaishoDB_Exception e) {
			e.printStackTrace();
			return null;
		}
		return resizedItem;
	}

	/** Recomputes maximum bounds whenever the composite is resized */
	private final Listener resizeListener=new Listener() {
		@Override
		public void handleEvent(Event e) {
			computeMaximumBounds();
		}
	};

	final int itemStyle;								// binary style int 		
	private final int startHour, endHour;
	
	/** Items, which are parts of the current viewed Timeslots */
	private List<TSInteractionItem> items;
	
	/** All timeslots associated to the column */
	private List<ITimeslot> associatedTimeslots;
	
	private final Display display;
	private Composite dummyOverlay;
	final Composite composite;

	/**
	 * Constructor
	 * @param starthour starting hour of the day (0-23), e.g. 8
	 * @param endhour ending hour of the day (0-23), e.g. 17 
	 */
	public TSInteractionColumn(
			TSInteractionGeneric parentHandler,
			ITS_EnclosingComponent encompassingComp, 
			GregorianCalendar day, 
			int starthour, int endhour, 
			Composite parentComposite, int itemStyle)
	{		
		// timespan of a TSInteractionColumn reaches from the start to the end hour of the day
		super(parentHandler, encompassingComp,
			new Timespan(
				DT_Utils.setToNew(day, Calendar.HOUR_OF_DAY, starthour), 
				DT_Utils.setToNew(day, Calendar.HOUR_OF_DAY, endhour)
		));
		// The day must be at midnight so the start and end hours line up with whole hours of that
		// date.
		assert day.equals(DT_Utils.floorToWholeDay(day));
		assert starthour<=endhour;
		
		tsInteractionItemList=new ArrayList<TSInteractionItem>();
		
		// start and end hours
		this.startHour=starthour;
		this.endHour=endhour;

		// default display
		this.display=parentComposite.getDisplay();
		
		// create and customize own composite
		this.composite=new Composite(parentComposite, SWT.NONE);
		this.composite.setBackground(parentComposite.getBackground());
		this.composite.setLayout(new FormLayout());
	
		// save itemstyle
		this.itemStyle=itemStyle;
		
		// initialize lists of items/timeslots
		this.items=new LinkedList<TSInteractionItem>();
		this.associatedTimeslots =new LinkedList<ITimeslot>();
		
		// add mouse and size listeners
		this.composite.addListener(SWT.MouseDoubleClick, listener);
		this.composite.addListener(SWT.MouseDown, listener);
		this.composite.addListener(SWT.MouseUp, listener);
		this.composite.addListener(SWT.MouseMove, listener);
		this.composite.addListener(SWT.Resize, resizeListener);
		
		// Bounds are computed once here; afterwards the resize listener keeps them current.
		computeMaximumBounds();
	}		

	@Override
	public void finalize() {
		// remove all timeslot assignments from remote
		for (ITimeslot ts : associatedTimeslots)
			doRemoveGUIItems(ts);
		associatedTimeslots.clear();
		
		// remove all items
		parkedItem=null;
		for (TSInteractionItem item : items)
			item.dispose();
		items.clear();
		
		// delegate
		super.finalize();
	}
	
	private void associateTimeslot(ITimeslot ts) {
		assert !isAssociated(ts);
		assert countsAsAssociated(ts);
		
		associatedTimeslots.add(ts);
		assert isAssociated(ts);
	}

	@Override
	protected void computeMaximumBounds() {
		// fetch current composite dimensions
		maximumBounds=composite.getBounds();
		
		if (composite.getParent()!=null) {
			// must be via parent, because it has another origin
			Point tmp=display.
			map(composite.getParent(), null, 
					new Point(maximumBounds.x, maximumBounds.y));
			maximumBounds=new Rectangle(tmp.x, tmp.y, maximumBounds.width, maximumBounds.height);
		}

		if (parentHandler!=null) {
			// let the parent recompute its bounds as well
			parentHandler.computeMaximumBounds();
		}
	}

	/** Will return the 24H-date for a point on the column or null if out of bounds */
	@Override
	protected GregorianCalendar doGetDateFromPoint(Point orig_p) {
		// get point relative to composite-corner (0,0)
		Point p;		
		
		// p is not within bounds
		if (!isWithinBounds(orig_p)) {
			assert false;
			return null;
		}
		else
			p=display.map(null, composite, orig_p);
				
		return getTimestampFromYCoord(p.y);
	}	
	
	@Override
	protected Set<Pair<TSInteractionColumn, Timespan>> doGetMarkedTimespans(
			Timespan span, boolean omitsHolidays) 
	{
		Set<Pair<TSInteractionColumn, Timespan>> ret=
				new HashSet<Pair<TSInteractionColumn, Timespan>>();
		
		// Callers must pass a span lying within this column.
		assert span.during(getSpan(), false);
		
		// only if we have no intersection with weekend, we may pick up the span
		if (!prefs.getOmitHolidays() ||
				!omitsHolidays ||
				!DT_Utils.isOnWeekend(timespan.getStart()))
			ret.add(new Pair<TSInteractionColumn, Timespan>(this, span));					

		return ret;		
	}
	
	final List<TSInteractionItem> tsInteractionItemList;
	
	@Override
	protected void doPopulate() {
		// remove old items
		for (TSInteractionItem item : tsInteractionItemList)
			item.dispose();
		// Disposed items are removed so a repopulate starts from an empty widget list.
		tsInteractionItemList.clear();		
				
		for (ITimeslot ts : getTimeslotsDuring(getSpan()))
			if (countsAsAssociated(ts)) {
				// Association must happen before drawing because drawTimeslot asserts it.
				associateTimeslot(ts);
				drawTimeslot(ts);	
			}
	}

	@Override
	protected void doRecomputeAssociations(ITimeslot ts) {
		// no longer associated? remove list-entry
		if (isAssociated(ts) && !countsAsAssociated(ts))
			unAssociateTimeslot(ts);
		
		// suddenly associated? add to list
		else if (!isAssociated(ts) && countsAsAssociated(ts))
			associateTimeslot(ts);
	}
		
	@Override
	protected void doReDrawTimeslotEverywhere(ITimeslot ts) {
		drawTimeslot(ts);
	}
	
	@Override
	protected void doRemoveViewedItems() {
		// remove all timeslot assignments
		for (ITimeslot ts : associatedTimeslots)
			doRemoveGUIItems(ts);
		associatedTimeslots.clear();
		associatedTimeslots=new LinkedList<ITimeslot>();
		
		// now empty composite of remote items, too
		parkedItem=null;
		for (TSInteractionItem item : items)
			item.dispose();
		items.clear();
		items=new LinkedList<TSInteractionItem>();
		
		// force update to make it really clear.
		composite.layout();
	}
	
	@Override
	protected void doRemoveGUIItems(ITimeslot ts) {		
		//items and list
		ITimeslotGUIItem tsi=getGUIItem(ts);
		if (tsi!=null) {
			ts.unregisterGUIItem(tsi);
			items.remove(tsi);
			tsi.dispose();
		}	
	}
	
	@Override
	protected void doReColorEverywhere(ITimeslot ts, Color color) {
		ITimeslotGUIItem tsi=getGUIItem(ts);
		if (tsi!=null)
			tsi.setColor(color);
	}
		
	private void drawTimeslot(ITimeslot ts) {
		assert isAssociated(ts);
		// Each timeslot gets at most one item per column.
		assert getGUIItem(ts)==null;
		
		// promills are relative to the column's timespan
		Pair<Integer, Integer> promills=getYPromills((ts.getSpan()));
		
		assert getSpan().wouldCountAsAssociated(ts.getSpan());
		assert promills!=null;
		
		// create a formdata object for this 
		FormData formData=new FormData();
		// Attaches top and bottom as fractions of the column height with denominator 1000, so the
		// item scales with the composite on resize.
		formData.top=new FormAttachment(promills.getE1(), 1000, 0);   
		formData.bottom=new FormAttachment(promills.getE2(), 1000, 0); 
		formData.right=new FormAttachment(100, 0);
		formData.left=new FormAttachment(0, 0);
		
		// create item for it
		TSInteractionItem item=new TSInteractionItem(composite, itemStyle, ts, this);
		item.setLayoutData(formData);
		items.add(item);
		
		// redraw
		item.layout();
		ts.registerGUIItem(item);	
		composite.layout();
		tsInteractionItemList.add(item);
	}
	
	@Override
	public Set<TSInteractionGeneric> getChildren() {
		// is children manager
		return new HashSet<TSInteractionGeneric>();
	}
	
	private ITimeslotGUIItem getGUIItem(ITimeslot ts) {
		for (ITimeslotGUIItem item : items) 
			if (((DO_Timeslot)item.getTs()).getPrimaryKey().equals(((DO_Timeslot)ts).getPrimaryKey())) 
				return item;				
		return null;
	}
	
	/** Will return a value that is 0 for the start and 1000 for the end. cal does 
	 *  NOT have to be within the column's timespan for this to work */
	private int getRawProm(GregorianCalendar cal) {
		// Maps cal linearly onto 0..1000 over the shown hours; e.g. with hours 8 to 17 (9h), 12:30
		// is 4.5h after start, giving 1000*16200000/32400000 = 500. Values outside 0..1000 are
		// possible and are trimmed by getYPromills. Divides by zero if startHour equals endHour.
		return (int)(1000L * 
				(cal.getTimeInMillis() - getSpan().getStart().getTimeInMillis()) /
				(1000l*(3600*(endHour-startHour))));
	}
	
	/** Is given a Y-position and will compute the relative Y value on the 
	 *  composite. Will give the start or end timestamp if it goes out of bounds. */
	private GregorianCalendar getTimestampFromYCoord(int y) {
		// Points above or below the composite clamp to the column's start or end instead of
		// producing times outside it.
		if (y<0) {
			assert getSpan().getStart()!=null;
			return getSpan().getStart(); 
		}
		else if (y>=composite.getSize().y)
			return getSpan().getEnd();
		
		int hoursShown=endHour-startHour;

		// y is: promill * (end-start) + start. Duration equals (end-start)
		GregorianCalendar ret=(GregorianCalendar)getSpan().getStart().clone();
		
		// Minutes are proportional to y; e.g. 9 hours shown on a 540 px high composite, y=270
		// gives 270*9*60/540 = 270 minutes after the start hour. Integer division truncates to
		// whole minutes.
		ret.add(Calendar.MINUTE, y*hoursShown*60/composite.getSize().y);
		assert ret!=null;
		
		return ret;
	}

	/** Will return the y-promills and will trim the span relative to 
	 * the column's timespan. Will return null if it is out of range */
	private Pair<Integer, Integer> getYPromills(Timespan span) {
		int startProm=getRawProm(span.getStart());
		int endProm=getRawProm(span.getEnd());
		
		// The trim below only works for ordered spans; a reversed span would yield inverted
		// FormAttachments.
		assert (startProm<=endProm);
		if (!getSpan().wouldCountAsAssociated(span))
			return null;

		// also we must cut the promills to 0..1000
		if (startProm<0)
			startProm=0;
		if (endProm>1000)
			endProm=1000;

		return new Pair<Integer, Integer>(startProm, endProm);
	} 

	@Override
	protected boolean isAssociated(ITimeslot ts) {
		return associatedTimeslots.contains(ts);
	}
	
	/** Will mark a timespan visually on a column. Will NOT provide rerun if needed */
	protected void mark(Timespan span) {
		// only handle spans not out of bounds 
		Pair<Integer, Integer> promills=getYPromills(span);
		assert promills!=null;
		
		// Only one overlay exists per column; repeated marks move it instead of creating more.
		if (dummyOverlay==null) {
			dummyOverlay=new Composite(composite, SWT.BORDER);		
			dummyOverlay.setBackground(display.getSystemColor(SWT.COLOR_BLUE));
			// Moved above its siblings so it covers the timeslot items.
			dummyOverlay.moveAbove(null);
			dummyOverlay.setVisible(true);
		}
		
		// create a formdata object for this 
		FormData formData=new FormData();
		formData.top=new FormAttachment(promills.getE1(), 1000, 0);   
		formData.bottom=new FormAttachment(promills.getE2(), 1000, 0); 
		formData.right=new FormAttachment(100, 0);
		formData.left=new FormAttachment(0, 0);
		
		// assemble a dummy overlay over this
		dummyOverlay.setLayoutData(formData);
		composite.layout();
	}

	/** Will park a formerly drawn item from the forefront. Only needed if we take
	 * the item out of its context and move it, e.g. for dragging e.g. drag&drop or
	 * moving items. */
	void park(TSInteractionItem item) {				
		parkedItem=item;
		
		// remove from timeslot and local list
		Color bg=composite.getBackground();
		parkedItem.setBackground(bg);
		// Unregistered before removeGUIItems so that call no longer finds this widget to dispose.
		item.ts.unregisterGUIItem(item);
		items.remove(item);
		removeGUIItems(item.ts);
	}

	@Override
	public void setChildren(Set<TSInteractionGeneric> children) {
		// is not allowed to do that for this class
	}
	
	void removeGUIItem(ITimeslotGUIItem tsi) {
		// remove from list of items (will probably also be parked)
		ITimeslotGUIItem item=tsi;
		// The item must still be in the list; a parked item has already been removed from it.
		boolean tmp=items.remove(item);
		assert tmp;
		
		// dispose the widget
		item.dispose();
	}
	
	@Override
	public String toString() {
		return super.toString()+Messages.getString("TSInteractionColumn.0"); //$NON-NLS-1$
	}

	void removeParkedItem() {
		parkedItem.dispose();
		parkedItem=null;
	}

	private void unAssociateTimeslot(ITimeslot ts) {
		assert !countsAsAssociated(ts);
		boolean removed=associatedTimeslots.remove(ts);
		assert removed;
	}

	// not needed
	@Override
	protected void clearChildren() {}
	
	/** Will UNMARK a timespan visually on a column. Will NOT provide rerun if needed */
	protected void unmark() {
		// Requires a previous mark; otherwise dummyOverlay is null.
		dummyOverlay.dispose();
		dummyOverlay=null;
	}
}
