/*
 * Builds a collapsible row of contact history filters (contact type, start-date span, inbound or
 * outbound, goal) and turns their changes into events for its own listeners. The FilterComposite
 * reports edits to filterChanged, which joins the current filter expression with the time filter's
 * dates. It fills a missing start or end with a fixed outer bound and passes the new event to each
 * listener in turn. The most recent event is stored so refreshListeners can send it again. Two
 * arrow buttons placed on top of each other collapse and expand the row, and selections from a
 * viewer are passed to the goal filter.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory_Type;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Listens for FilterChangedEvent events.
 * Notify listeners.
 *
 */
public class DF_CollapsibleGoalHistoryFilters extends MementoAwareComposite
    implements IFilterChangedListener, ISelectionChangedListener {

    private static final Logger log = Logger.getLogger(DF_CollapsibleGoalHistoryFilters.class);
    
    /**
     * Descriptor of the contact history type, held per widget; the filter attributes below are
     * looked up on it by id.
     */
    private final DO_ContactsHistory_Type        HISTORY_TYPE = DO_ContactsHistory_Type.getInstance();
    /**
     * Used when the time filter gives no start or no end; months count from zero, so 0 is January
     * and 11 is December.
     */
    private static final GregorianCalendar MINIMUM_DATE = new GregorianCalendar(1970, 0, 1);
    private static final GregorianCalendar MAXIMUM_DATE = new GregorianCalendar(9999, 11, 31);    
    
    /**
     * Listeners get each event in insertion order; nothing prevents the same listener from being
     * added more than once.
     */
    private final  List<IFilterChangedListener> listeners = new ArrayList<>();
    
    /**
     * Field rather than local because every filterChanged call reads its dates.
     */
    private final  DF_TimeSpanFilter  timeFilter;
    private final  Button             buttonShow;
    private final  Button             buttonHide;
    private final  FilterComposite    composite;
    private final  DF_ActionWithGoalFilter goalFilter;
    /**
     * Null until notifyListeners first runs; refreshListeners feeds it back through filterChanged.
     */
    private FilterChangedEvent lastEvent = null;
        
    public DF_CollapsibleGoalHistoryFilters(Composite parent, int style) {
        super(parent, style);                
        this.setLayout(new FormLayout());
        
        // Expand arrow, hidden at first so the filters start out visible.
        this.buttonShow = new Button(this, SWT.ARROW | SWT.DOWN);
        FormData fd_buttonShow = new FormData();
        fd_buttonShow.top  = new FormAttachment(0, 3);
        fd_buttonShow.left = new FormAttachment(0, 3);
        buttonShow.setLayoutData(fd_buttonShow);
        buttonShow.setVisible(false);
                                                
        // Collapse arrow at the same position as buttonShow; after each showFilters call one of
        // the pair is visible and the other hidden.
        this.buttonHide = new Button(this, SWT.ARROW);
        FormData fd_buttonHide = new FormData();
        fd_buttonHide.top     = new FormAttachment(0, 3);
        fd_buttonHide.left    = new FormAttachment(0, 3);
        buttonHide.setLayoutData(fd_buttonHide);
                        
        this.composite = new FilterComposite(this, SWT.NONE);        
        FormData fd_composite = new FormData();
        fd_composite.top     = new FormAttachment(0, 0);
        fd_composite.right   = new FormAttachment(100, -5);
        // The left edge follows buttonShow's right side plus 3 pixels whether or not that button
        // is visible.
        fd_composite.left    = new FormAttachment(buttonShow, 3, SWT.RIGHT);
        composite.setLayoutData(fd_composite);                
        
        RowLayout rowLayout = new RowLayout();
        rowLayout.fill = true;        
        composite.setLayout(rowLayout);
        
        DA_DaishoAttrType contactType     = this.HISTORY_TYPE.getAttrType(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.TYPECONTACT.def.getAttrID());
        DF_ActionHistoryTypeFilter typeFilter = new DF_ActionHistoryTypeFilter(composite, SWT.BORDER, contactType);

        DA_DaishoAttrType startDate       = this.HISTORY_TYPE.getAttrType(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.STARTDATE.def.getAttrID());
        this.timeFilter                   = new DF_TimeSpanFilter(composite, SWT.BORDER, startDate, DF_TimeSpanFilter.E_TimeSpanType.HISTORY_TIMESPAN);
                
        DA_DaishoAttrType inOutBound      = this.HISTORY_TYPE.getAttrType(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.INBOUND.def.getAttrID());    
        DF_InboundOutBoundFilter inboundOutbound = new DF_InboundOutBoundFilter(composite, SWT.BORDER, inOutBound);
        
        DA_DaishoAttrType goalFK          = this.HISTORY_TYPE.getAttrType(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.GOAL.def.getAttrID());        
        // Built with the HISTORY variant and kept for selectionChanged; it sits in the filter row
        // but is not among the filters passed to addFilter.
        this.goalFilter                   = new DF_ActionWithGoalFilter(composite, SWT.BORDER, goalFK, DF_ActionWithGoalFilter.Type.HISTORY);
        
        // A throw from one addFilter call skips the rest of this block; the trace is printed and
        // construction goes on.
        try {
       
            this.addFilter(typeFilter);
            this.addFilter(timeFilter);
            this.addFilter(inboundOutbound);
        } catch (Exception e1) {
            
            e1.printStackTrace();
        }
                
        // Listen to filter changes
        composite.addFilterChangedListener(this);
        
        buttonShow.addSelectionListener( new SelectionAdapter() {                            
            public void widgetSelected(SelectionEvent e) {                
                
                fd_composite.bottom = null; // required to resize the parent...keep it here
                showFilters(true);
            }        
        });
                        
        buttonHide.addSelectionListener( new SelectionAdapter() {        
            public void widgetSelected(SelectionEvent e) {
                
                // On collapse the row's bottom is tied to buttonShow's bottom plus 3 pixels, which
                // with its top at 0 limits it to the arrow's height.
                fd_composite.bottom = new FormAttachment(buttonShow, 3, SWT.BOTTOM);
                showFilters(false);
            }
        });                
    }
    
    /**
     * Switches the row and the two arrows together, then lays out the parent so the space this
     * widget takes is recomputed.
     */
    private void showFilters( boolean show) {
        
        this.composite.setVisible(show);                
        this.buttonHide.setVisible(show);
        this.buttonShow.setVisible(!show);
        this.getParent().layout();
    }
    
    @Override
    public void dispose() {
        
        super.dispose();
    } 
    
    /**
     * Left empty, so SWT does no subclass check for this widget.
     */
    protected void checkSubclass () {
        
    }
    
    /**
     * Every call yields a fresh event with this widget as source. Example: with no dates chosen,
     * the event spans MINIMUM_DATE to MAXIMUM_DATE. An incoming event's expression wins over the
     * composite's; with null, as from refreshListeners before anything was sent, the composite's
     * current filter is used.
     */
    @Override
    public void filterChanged(FilterChangedEvent event) {

        GregorianCalendar start = timeFilter.getStartDate();
        GregorianCalendar   end = timeFilter.getEndDate();

        if (start == null) {
            
            start = MINIMUM_DATE;
        }
        
        if (end == null) {
            
            end = MAXIMUM_DATE;
        }
        
        FilterExpr filter = composite.getFilter();
        
        if (event != null) {
            
            filter = event.getFilter();
        }
        
        FilterChangedEvent newEvent = new FilterChangedEvent(this, filter, start, end);
        
        notifyListeners(newEvent);
    }
    
    public void addFilterChangedListener( IFilterChangedListener listener) {
        
        listeners.add(listener);        
    }

    /**
     * Sends the stored expression again, but with dates reread from the time filter at this
     * moment.
     */
    public void refreshListeners( ) {
        
        this.filterChanged( this.lastEvent);
    }    
    
    private void notifyListeners( final FilterChangedEvent event) {
        
        // A null event is ignored and leaves lastEvent as it was.
        if (event == null) { return; }
        
        this.lastEvent = event;
        
        for (IFilterChangedListener listener : this.listeners) {
            
            // A failing listener is logged and printed, and the loop moves on to the next one.
            try {
                
                listener.filterChanged(event);
                
            } catch (Exception e) {
                
                log.error(e.getMessage());
                e.printStackTrace();
            }
        }         
    }

    /**
     * Passes the selection on to the goal filter; this method sends no event itself.
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {

        this.goalFilter.selectionChanged(event);
    }
}
