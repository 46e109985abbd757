/*
 * A Composite that draws one column's share of a timeslot and turns left-button drags on it into
 * edits of that timeslot. On MouseDown, a press near the top or bottom edge starts a
 * TSInteractionResizeProcess and a press in the middle starts a TSInteractionMoveProcess. Each
 * process parks the item in its column and drives a dummy. MouseMove events beyond a jitter
 * threshold feed the running process and a DT_MouseTracker. MouseUp commits the dummy's span to
 * the timeslot through the column. A MouseTrackAdapter shows a hover tooltip shell, TSMenu
 * supplies the context menu, and a dispose listener detaches everything and removes the item from
 * its column.
 */
package com.miberex.daisho.cal.timeslots;

import com.miberex.daisho.cal.gui.CompWeek;
import com.miberex.daisho.cal.gui.HooverShell_Timeslot;
import com.miberex.daisho.cal.gui.adapter.DT_MouseTracker;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_ContextType;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.ITimeslot;
import com.miberex.daisho.core.interfaces.ITimeslotGUIItem;
import com.miberex.daisho.core.utils.Timespan;

import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 *
 * The visible slot in a column which represents the Timeslot.
 * This can be dragged in all directions to adapt the timeslots parameters.
 *
 * If a Timeslot extends further than the current visible column,
 * then multiple TSInteractionItems will be created.
 *
 */
public final class TSInteractionItem extends Composite implements ITimeslotGUIItem{
	
	DH_ContextHandler contextHandler = DH_ContextHandler.getInstance();
	DO_ContextType contextType = DO_ContextType.getInstance();
	List<DO_DaishoObject> contexts = null;
	/**
	 * Built in the constructor from this item and its timeslot; the dispose listener calls its
	 * finalize and drops the reference.
	 */
	private TSMenu menuTS;
	
	
	/**
	 * A single listener is registered for MouseDown, MouseMove and MouseUp. Its private fields
	 * carry state from one event to the next, while the running process lives in the item's
	 * resizeProcess and moveProcess fields.
	 */
	Listener listener = new Listener()
	{
		// A drag step is only processed once the pointer has moved more than JITTERX pixels
		// horizontally or JITTERY pixels vertically from lastUpdatePoint. For example, a move of 4
		// px right and 5 px down is ignored, while 7 px down is processed.
		static final int JITTERX = 10;
		static final int JITTERY = 6;
		
		// Held in display coordinates. It is set on a left-button press and after each processed
		// move, so small moves add up until they cross the threshold.
		private Point lastUpdatePoint = new Point(0, 0);
		private DT_MouseTracker dtMousetracker = null;
		// The item area (TOP, BOTTOM or MID) chosen when the gesture started. It is reset to null
		// on every MouseUp.
		private E_ClickArea clickArea;
		
		
				
		@Override
		protected void finalize() throws Throwable {
			if (dtMousetracker != null){
				dtMousetracker.close();
				dtMousetracker=null;
			}
			if (hooverShell != null && (!hooverShell.isDisposed())){
				hooverShell.dispose();
			}
			super.finalize();
		}

		@Override
		public void handleEvent (Event event)
		{
		    try{
		    	
		    	// Event coordinates are relative to this item, but the process and the tracker
		    	// work with display coordinates. Mapping them keeps the deltas meaningful when the
		    	// pointer leaves the item or the view scrolls.
		    	Point eventPoint = display.map(TSInteractionItem.this, null, new Point(event.x, event.y));
		    	
		    	// The area and cursor are recomputed only while no process runs, so the edge being
		    	// dragged cannot switch in the middle of a drag. setMouseCursor takes item-local
		    	// coordinates, not the mapped point.
		    	if (resizeProcess == null && moveProcess == null){
		    		clickArea = setMouseCursor(new Point(event.x, event.y));
		    	}

		    	assert (moveProcess == null || resizeProcess == null);
		    	
		        switch (event.type) {

		            case SWT.MouseDown:
		            {
		            	// Only button 1 starts a process. Other buttons only close the tooltip;
		            	// the right-click menu comes from setMenu.
		            	if (event.button == 1) {
		            		lastUpdatePoint = eventPoint;
		            		
		            		// getPointLocation returns TOP or BOTTOM only on the first or last
		            		// piece of the timeslot, so a resize can only start on the timeslot's
		            		// real start or end.
		            		if (clickArea == E_ClickArea.TOP || clickArea == E_ClickArea.BOTTOM){
		            			resizeProcess = new TSInteractionResizeProcess(TSInteractionItem.this, clickArea);
		            			resizeProcess.start();
		            		}else if (clickArea == E_ClickArea.MID){
			            		moveProcess = new TSInteractionMoveProcess(TSInteractionItem.this, lastUpdatePoint);
			            		moveProcess.start();
		            		}
		            		
		            		// Any previous tracker is closed before a new one is made, so at most
		            		// one tracker is open. No tracker is made when the column has no
		            		// enclosing component.
		            		if (column.enclosingComp != null){
		            			
		            			if (dtMousetracker != null){
		            				dtMousetracker.close();
		            				dtMousetracker = null;
		            			}
		            	    	// On an edge, the tracker shows the time under the pointer. When
		            	    	// moving, it is built from the timeslot and shows the dummy's
		            	    	// shifted start, which moveProcess.getStart reads from the dummy
		            	    	// span.
		            	    	if (clickArea != E_ClickArea.MID){
			            			dtMousetracker = new DT_MouseTracker(column.enclosingComp);
			            	    	dtMousetracker.displayAt(eventPoint);
		            	    	}else{
		            	    		dtMousetracker = new DT_MouseTracker(getTs(), clickArea);
		            	    		dtMousetracker.displayAt(moveProcess.getStart(), eventPoint);
		            	    	}
		            		}
		            	}
		            	
		              	if (hooverShell != null && (!hooverShell.isDisposed())){
		            		hooverShell.dispose();
		            	}
		            	
		                break;
		            }
		 
		            case SWT.MouseUp:
		            {
		            	// stopAndCommit passes the dummy span to column.setTimeslotBoundaries. The
		            	// fields are then cleared so the next press can start a fresh process.
		            	if (event.button == 1) {
		            		if (resizeProcess != null){
		            			resizeProcess.stopAndCommit();
		            			resizeProcess = null;
		            		}
		            		if (moveProcess != null){
		            			moveProcess.stopAndCommit();
		            			moveProcess = null;
		            		}
		            		if (dtMousetracker != null){
		            			dtMousetracker.setVisible(false);
		            			dtMousetracker.close();
		            			dtMousetracker=null;
		            		}
		            	}
		            	clickArea = null;
		            	
		            	if (hooverShell != null && (!hooverShell.isDisposed())){
		            		hooverShell.dispose();
		            	}
		                break;
		            }
		 
		            case SWT.MouseMove:
		            {
		            	
		                // The deltas are measured from the last processed point, not from the
		                // press point, so the jitter test applies to each step.
		                int deltaX = lastUpdatePoint.x - eventPoint.x;
		                int deltaY = lastUpdatePoint.y - eventPoint.y;
		                
		                // The stateMask check requires button 1 to be held. A plain hover never
		                // moves the timeslot.
		                if (((event.stateMask & SWT.BUTTON1) != 0) && (Math.abs(deltaX) > JITTERX || Math.abs(deltaY) > JITTERY)) {

		                	if (column.enclosingComp != null){
			                    if (clickArea != E_ClickArea.MID){
			                    	
			                    	// When resizing inside a CompWeek, scroll_If_required gets the
			                    	// previous y as well. Its returned point replaces eventPoint
			                    	// for the resize, the tracker and lastUpdatePoint.
			                    	if (column.enclosingComp instanceof CompWeek){
			                    		CompWeek compweek = (CompWeek) column.enclosingComp;
			                    		eventPoint = compweek.scroll_If_required(eventPoint.x, eventPoint.y, lastUpdatePoint.y);
			                    	}
			                    	
			                    	if (resizeProcess != null){
			                    		resizeProcess.update(eventPoint);
			                    	}
			                		dtMousetracker.displayAt(eventPoint);
			                    }else{
			                    	if (moveProcess != null){
			                    		// update returns the date under the pointer, or null when
			                    		// the column has none. makeVisible then gets the dummy's
			                    		// new start, that date and the dummy's new end.
			                    		GregorianCalendar mouseDT = moveProcess.update(eventPoint);
			                    		
			                    		if (column.enclosingComp instanceof CompWeek){
			                    			CompWeek compweek = (CompWeek) column.enclosingComp;
			                    			compweek.makeVisible(moveProcess.getStart(), mouseDT, moveProcess.getEnd(), true);
			                    		}
			                    		dtMousetracker.displayAt(moveProcess.getStart(), eventPoint);
			                    	}
		                    	}
		                	}else{
		                   		// Without an enclosing component, the running process is still fed
		                   		// the mapped point, but no scrolling happens.
		                   		if (resizeProcess != null){
		                			resizeProcess.update(eventPoint);
		                   		}
			                   	if (moveProcess != null){
			                   		moveProcess.update(eventPoint);
			                   	}
			                   	// Without an enclosing component dtMousetracker was never created
			                   	// on MouseDown, so this call is skipped unless it was set
			                   	// elsewhere.
			                   	if (dtMousetracker != null){
			                   		dtMousetracker.displayAt(eventPoint);
			                   	}
		                	}
		                	
		                	// Stored only after a processed step. For example, three 4 px moves in
		                	// a row are ignored, ignored, then processed, because the total of 12
		                	// px exceeds JITTERX.
		                	lastUpdatePoint = eventPoint;
		                    
		                }
		                 
		                break;
		            }
		 
		        }
		    }catch (Exception e1){
		    	// Exceptions are printed rather than thrown, so a failing step does not escape
		    	// handleEvent into the SWT event loop.
		    	e1.printStackTrace();
		    }
		}
	
	};

	
	final ITimeslot ts;
	final Composite parent;
	final TSInteractionColumn column;
	
	/**
	 * At most one of these two fields is non-null at a time. It is set on a left-button press and
	 * cleared on release.
	 */
	TSInteractionResizeProcess resizeProcess;
	TSInteractionMoveProcess moveProcess;

	// Tooltip shown when hoovering over ts
    private Shell hooverShell;
    /**
     * Holds this item so the anonymous MouseTrackAdapter, where this means the adapter, can pass
     * it to the tooltip.
     */
    private TSInteractionItem tsItem;

    private MouseTrackAdapter trackAdapter; 
    
    /**
     * The cursor owned by this item. setMouseCursor disposes it before replacing it, and null
     * means the default cursor.
     */
    private Cursor cursor = null;

	private Display display;

	private Menu menu;
    
	/** 
	 * Constructor
	 * @param parent
	 * @param style
	 * @param ts
	 * @param column
	 */
	TSInteractionItem(Composite parent, int style, ITimeslot ts, TSInteractionColumn column)
    {
		super(parent, style);
		tsItem = this;
		this.display = parent.getShell().getDisplay();
		this.parent = parent;
		this.column = column;
		this.ts = ts;
		
		// The item takes its background from the timeslot's context color. Without a context, the
		// background is left unchanged.
		if (ts.getContext() != null){
			Color color = ts.getContext().getColor();
			setBackground(color);
		}
		
        //
		// Hoover listener
		//
		
		trackAdapter = new MouseTrackAdapter(){
			
			@Override
			protected void finalize() throws Throwable {
				if (hooverShell != null && (!hooverShell.isDisposed())){
            		hooverShell.dispose();
            	}
				super.finalize();
			}

			public void mouseHover(MouseEvent e){
	    	
				// A new tooltip is built only when none is open, so repeated hover events do not
				// stack shells.
				if (hooverShell==null || hooverShell.isDisposed()){
					if (hooverShell != null && (!hooverShell.isDisposed())){
						hooverShell.dispose();
					}
						
					hooverShell = new HooverShell_Timeslot(SWT.TOOL | SWT.ON_TOP, tsItem);
					// The position is computed after the shell exists, because it depends on the
					// shell's size.
					Point position = calcHoverPos(e, hooverShell);
	    			hooverShell.setLocation(position);
	    			hooverShell.open();
	    			hooverShell.setVisible(true);
				}
	    	}
			
			private Point calcHoverPos(MouseEvent e, Shell par_hoover) {
				int retX=0;
				int retY=0;
				Point hooverSize =  par_hoover.getSize();
				Point mouseLocation = toDisplay(e.x, e.y);
				// The limit is taken from the client area of the enclosing shell, with its origin
				// mapped to display coordinates.
				Rectangle dispSize = getShell().getClientArea();
				Point clientOrigin = getShell().toDisplay(dispSize.x, dispSize.y);
				
				// Keeps the tooltip 30 px from the right edge of the shell client area; e.g. width
				// 800 and tooltip 200 give an x of at most 570 from the client area's left edge.
				retX = Math.min(clientOrigin.x+dispSize.width-hooverSize.x-30, mouseLocation.x);
				
				if (mouseLocation.y-2-hooverSize.y < 0)
					retY = mouseLocation.y - 2;
				else
					retY = mouseLocation.y + 2;
				
				return new Point(retX, retY);
			}
			
			// Leaving the item disposes the tooltip and clears the field, so the next hover builds
			// a new one.
			public void mouseExit(MouseEvent e){
				if (hooverShell != null && (!hooverShell.isDisposed())){
					hooverShell.dispose();
					hooverShell = null;
				}
			}
		};
		
		// Bind listeners to composite 
		this.addListener(SWT.MouseMove, listener);
	    // The same listener object receives all three event types, so it shares its state across a
	    // press, drag and release.
	    this.addListener(SWT.MouseUp, listener);
	    this.addListener(SWT.MouseDown, listener);
	    this.addMouseTrackListener(trackAdapter);
		
	    // TSMenu uses this control's shell as the parent of its dialogs.
	    menuTS = new TSMenu(this, ts);
	    
		menu = menuTS.getContextMenu().createContextMenu(this);
		setMenu(menu);

	    
	    // On disposal, the listeners are removed, the item is deregistered from its column, and
	    // the TSMenu and SWT menu are released.
	    this.addDisposeListener(new DisposeListener(){
			@Override
			public void widgetDisposed(DisposeEvent e) {
				removeListeners();
				column.removeGUIItem(TSInteractionItem.this);
				if (menuTS != null){
					try {
						menuTS.finalize();
					} catch (Throwable throwable){
						throwable.printStackTrace();
					}
					menuTS = null;
				}
				if (menu != null & (menu.isDisposed()==false)){
					menu.dispose();
					menu = null;
				}
			}
	    });
	}
	

	@Override
	public void setColor(Color color) {
		setBackground(color);
	}

	@Override
	public int compareTo(ITimeslotGUIItem item){
		if (getColumnSpan().getStart().equals(item.getColumnSpan().getStart())){
			return 0;
		}
		if (getColumnSpan().getStart().before(item.getColumnSpan().getStart())){
			return -1;
		}
		return 1;
	}

	/**
	 * With removeFromItemsList set, the column removes the item before disposal. The dispose
	 * listener calls column.removeGUIItem during dispose() either way.
	 */
	protected void dispose(boolean removeFromItemsList) {
		removeListeners();
		if (removeFromItemsList){
			column.removeGUIItem(this);
		}
		dispose();
	}

	@Override
	public Timespan getColumnSpan(){
		return column.getSpan();
	}

	
	/** 
	 * Return the area of the item (top edge, bottom edge or middle) in which the point lies
	 */
	E_ClickArea getPointLocation(Point point){
			
		if (point.y <= 3 && isFirst())
			return E_ClickArea.TOP;
		if (point.y >= this.getSize().y - 8 && isLast())
			return E_ClickArea.BOTTOM;
	
		return E_ClickArea.MID;
	}
	
	/**
	 * Compares by identity with the first entry of the timeslot's GUI items. With no entries it
	 * returns false.
	 */
	private boolean isFirst() {
		if (ts.getGUIItems().isEmpty()){
			return false;
		}
		if (ts.getGUIItems().first() == this){
			return true;
		}
		return false;
	}

	/**
	 * Compares by identity with the last entry of the timeslot's GUI items. With no entries it
	 * returns false.
	 */
	private boolean isLast() {
		if (ts.getGUIItems().isEmpty()){
			return false;
		}
		if (ts.getGUIItems().last() == this){
			return true;
		}
		return false;
	}

	@Override
	public ITimeslot getTs() {
		return ts;
	}

	
	private void removeListeners(){
		this.removeListener(SWT.MouseMove, listener);
	    this.removeListener(SWT.MouseUp, listener);
	    this.removeListener(SWT.MouseDown, listener);
	    this.removeMouseTrackListener(trackAdapter);
	}
	

	/** 
	 * Change the mouse cursor when the mouse is near the time stamps of the event
	 * this looks like the user can drag the stamp and change the date. This will take
	 * effect when the mouse button is pressed on the time stamp.  
	 * Returns the area of the item in which the point lies.
	 */
	private E_ClickArea setMouseCursor(Point point){

		// A new Cursor is created on each call over an edge, and the previous one is disposed
		// first. In the middle area the default cursor is restored.
		E_ClickArea clickArea = getPointLocation(point);
		if (clickArea == E_ClickArea.TOP){
			if (cursor != null) cursor.dispose();
			cursor = new Cursor(display, SWT.CURSOR_SIZEN);
		}else if (clickArea == E_ClickArea.BOTTOM){
			if (cursor != null) cursor.dispose();
			cursor = new Cursor(display, SWT.CURSOR_SIZES);
		}else{
			assert clickArea == E_ClickArea.MID;
			if (cursor != null) cursor.dispose();
			cursor = null;
		}
		setCursor(cursor);
		return clickArea;
	}
	
	
	
	
}
