/*
 * Builds a collapsible strip of action filters (entry type, start-time span, finished state,
 * priority and goal) inside a FilterComposite and republishes their combined result to its own
 * listeners. Edits in the composite arrive at filterChanged, which pairs the filter expression
 * with the time filter's start and end. It fills a missing start or end with a fixed outer bound
 * and hands one new event to every registered listener. The last event sent is kept so
 * refreshListeners can resend it on demand. Two arrow buttons at the same spot swap visibility to
 * collapse or expand the filter row, and viewer selections are forwarded to the goal filter.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_Action_Type.E_DaishoActionAttr;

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
public class DF_CollapsibleGoalActionFilters extends MementoAwareComposite
        implements IFilterChangedListener, ISelectionChangedListener {

    private static final Logger log = Logger.getLogger(DF_CollapsibleGoalActionFilters.class);
    
    /**
     * Shared descriptor of the action business type; each filter below gets its attribute from it
     * by the attribute's id.
     */
    private static final DO_Action_Type        ACTION_TYPE = DO_Action_Type.getInstance();
    /**
     * Fallback bounds used when the time filter has no start or no end; month arguments are
     * zero-based, so 0 is January and 11 is December. The same two instances go into every event
     * that needs them.
     */
    private static final GregorianCalendar MINIMUM_DATE = new GregorianCalendar(1970, 0, 1);
    private static final GregorianCalendar MAXIMUM_DATE = new GregorianCalendar(9999, 11, 31);    
    
    /**
     * Receivers of the combined events, called in the order they were added; a listener added
     * twice is called twice.
     */
    private final List<IFilterChangedListener> listeners = new ArrayList<>();
    
    /**
     * Kept as a field because filterChanged reads its start and end dates for every event.
     */
    private final DF_TimeSpanFilter  timeFilter;
    private final Button             buttonShow;
    private final Button             buttonHide;
    private final FilterComposite    composite;
    private final DF_ActionWithGoalFilter actionGoalFilter;
    /**
     * Last event handed to listeners, null until the first one; refreshListeners passes it back
     * through filterChanged.
     */
    private FilterChangedEvent lastEvent = null;
        
    public DF_CollapsibleGoalActionFilters(Composite parent, int style) {
        super(parent, style);                
        this.setLayout(new FormLayout());
        
        // Down arrow that expands the filters; it starts hidden, so the row is shown expanded at
        // first.
        this.buttonShow = new Button(this, SWT.ARROW | SWT.DOWN);
        FormData fd_buttonShow = new FormData();
        fd_buttonShow.top  = new FormAttachment(0, 3);
        fd_buttonShow.left = new FormAttachment(0, 3);
        buttonShow.setLayoutData(fd_buttonShow);
        buttonShow.setVisible(false);
                                                
        // Collapse arrow, anchored at the same corner as buttonShow; showFilters keeps one of the
        // two visible and hides the other.
        buttonHide = new Button(this, SWT.ARROW);
        FormData fd_buttonHide = new FormData();
        fd_buttonHide.top     = new FormAttachment(0, 3);
        fd_buttonHide.left    = new FormAttachment(0, 3);
        buttonHide.setLayoutData(fd_buttonHide);
                        
        composite = new FilterComposite(this, SWT.NONE);        
        FormData fd_composite = new FormData();
        fd_composite.top     = new FormAttachment(0, 0);
        fd_composite.right   = new FormAttachment(100, -5);
        // The filter row starts 3 pixels right of buttonShow's right edge, and this attachment
        // stays on buttonShow even while that button is hidden.
        fd_composite.left    = new FormAttachment(buttonShow, 3, SWT.RIGHT);
        composite.setLayoutData(fd_composite);                
        
        RowLayout rowLayout = new RowLayout();
        // With fill set, the controls in the row take the same height, so the filter widgets line
        // up.
        rowLayout.fill = true;        
        composite.setLayout(rowLayout);
        
        DA_DaishoAttrType actionTypeAttr = ACTION_TYPE.getAttrType(E_DaishoActionAttr.ENTRYTYPE.def.getAttrID());        
        DF_ActionTypeFilter typeFilter = new DF_ActionTypeFilter( composite, SWT.BORDER, actionTypeAttr);

        DA_DaishoAttrType timeSpanAttr = ACTION_TYPE.getAttrType(E_DaishoActionAttr.START.def.getAttrID());            
        this.timeFilter = new DF_TimeSpanFilter( composite, SWT.BORDER, timeSpanAttr, DF_TimeSpanFilter.E_TimeSpanType.ACTION_TIMESPAN);
        
        DA_DaishoAttrType actionStateAttr = ACTION_TYPE.getAttrType(E_DaishoActionAttr.FINISHED.def.getAttrID());                    
        DF_ActionStateFilter stateFilter = new DF_ActionStateFilter( composite, SWT.BORDER, actionStateAttr);
        
        DA_DaishoAttrType actionPriorityAttr = ACTION_TYPE.getAttrType(E_DaishoActionAttr.PRIORITY.def.getAttrID());            
        DF_PriorityFilter priorityFilter = new DF_PriorityFilter( composite, SWT.BORDER, actionPriorityAttr);
                        
        DA_DaishoAttrType actionGoalType = ACTION_TYPE.getAttrType(E_DaishoActionAttr.GOAL.def.getAttrID());
        // Kept as a field so selectionChanged can forward viewer selections to it; it is created
        // in the filter row but not passed to addFilter below.
        this.actionGoalFilter = new DF_ActionWithGoalFilter(composite, SWT.BORDER, actionGoalType);
        
        // If any addFilter call throws, the later ones in this block are skipped and the error is
        // only printed, so the widget is still built with fewer registered filters.
        try {
       
            addFilter(typeFilter);
            addFilter(timeFilter);
            addFilter(stateFilter);
            addFilter(priorityFilter);            
            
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
                
                // Collapsing pins the row's bottom to buttonShow's bottom plus 3 pixels, so with
                // its top at 0 its height shrinks to the arrow's row.
                fd_composite.bottom = new FormAttachment(buttonShow, 3, SWT.BOTTOM);
                showFilters(false);
            }
        });                
    }
    
    /**
     * Toggles between expanded and collapsed; the parent is laid out again so it can take up the
     * new size of this widget.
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
     * Empty override, so SWT performs no subclass check when this widget is created.
     */
    protected void checkSubclass () {
        
    }
    
    /**
     * Builds the event every listener receives. Example: a start set and no end gives that start
     * with MAXIMUM_DATE as the end. The expression comes from the incoming event when there is
     * one, otherwise from the composite's current filter, so a call with null (refreshListeners
     * before any event) still sends the composite's state.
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
     * Resends the last published expression, paired with the time filter's current dates; before
     * any event it falls back to the composite's filter.
     */
    public void refreshListeners( ) {
        
        this.filterChanged( this.lastEvent);
    }    
    
    private void notifyListeners( final FilterChangedEvent event) {
        
        // Null events are dropped without touching lastEvent.
        if (event == null) { return; }
        
        this.lastEvent = event;
        
        for (IFilterChangedListener listener : listeners) {
            
            // Each listener runs in its own try block, so a failing listener is logged and printed
            // while the rest are still called.
            try {
                
                listener.filterChanged(event);
                
            } catch (Exception e) {
                
                log.error(e.getMessage());
                e.printStackTrace();
            }
        }         
    }

    /**
     * Forwards the viewer's selection unchanged to the goal filter; no event is sent from here.
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {

        this.actionGoalFilter.selectionChanged(event);
    }
}
