/*
 * Builds a collapsible panel of action filters and merges their output into one event with a date
 * range. The panel holds two arrow buttons at the same spot, with only one visible at a time, and
 * a FilterComposite holding five filters on the action type, start, finished, context and priority
 * attributes. Changes from the composite reach filterChanged. filterChanged attaches the time-span
 * filter's start and end, using fixed extreme dates where those are unset, and sends the resulting
 * event to every registered listener. The last sent event is kept so refreshListeners can resend
 * the current filter with freshly read dates.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.core.utils.DT_Utils;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;

public class DF_CollapsibleActionFilters extends MementoAwareComposite implements IFilterChangedListener {

  private static final Logger log = Logger.getLogger(DF_CollapsibleActionFilters.class);

  /**
   * Shared type descriptor used to look up each attribute by its definition's ID.
   */
  private static final DO_Action_Type ACTION_TYPE = DO_Action_Type.getInstance();

  private static final GregorianCalendar MINIMUM_DATE = DT_Utils.MIN_DATE_GREGORIAN;
  private static final GregorianCalendar MAXIMUM_DATE = DT_Utils.MAX_DATE_GREGORIAN;

  /**
   * Receives every combined event; listeners are called in registration order.
   */
  private final List<IFilterChangedListener> listeners = new ArrayList<IFilterChangedListener>();

  private final Button buttonShow;
  private final Button buttonHide;
  private final FilterComposite composite;
  /**
   * Kept as a field because filterChanged reads its dates on every change.
   */
  private final DF_TimeSpanFilter timeFilter;
  /**
   * Kept only so getState can report the selected action state.
   */
  private final DF_ActionStateFilter stateFilter;
  /**
   * Null until the first notification; refreshListeners passes it to filterChanged, which then
   * falls back to the composite's filter.
   */
  private FilterChangedEvent lastEvent = null;

  public DF_CollapsibleActionFilters( Composite parent, int style ) {
    super(parent, style);

    setLayout(new FormLayout());

    // Starts hidden because the panel opens expanded; buttonHide occupies the same top-left
    // corner.
    buttonShow = new Button(this, SWT.ARROW | SWT.DOWN);
    FormData fd_buttonShow = new FormData();
    fd_buttonShow.top = new FormAttachment(0, 3);
    fd_buttonShow.left = new FormAttachment(0, 3);
    buttonShow.setLayoutData(fd_buttonShow);
    buttonShow.setVisible(false);

    buttonHide = new Button(this, SWT.ARROW);
    FormData fd_buttonHide = new FormData();
    fd_buttonHide.top = new FormAttachment(0, 3);
    fd_buttonHide.left = new FormAttachment(0, 3);
    buttonHide.setLayoutData(fd_buttonHide);

    composite = new FilterComposite(this, SWT.NONE);
    final FormData fd_composite = new FormData();
    fd_composite.top = new FormAttachment(0, 0);
    fd_composite.right = new FormAttachment(100, -5);
    // The filter row sits to the right of buttonShow's cell.
    fd_composite.left = new FormAttachment(buttonShow, 3, SWT.RIGHT);
    composite.setLayoutData(fd_composite);
    final RowLayout rowLayout = new RowLayout();
    rowLayout.fill = true;
    composite.setLayout(rowLayout);

    // Add filter
    DA_DaishoAttrType actionTypeAttr = ACTION_TYPE.getAttrType(DO_Action_Type.E_DaishoActionAttr.ENTRYTYPE.def.getAttrID());
    DF_ActionTypeFilter typeFilter = new DF_ActionTypeFilter(composite, SWT.BORDER, actionTypeAttr);
    DA_DaishoAttrType timeSpanAttr = ACTION_TYPE.getAttrType(DO_Action_Type.E_DaishoActionAttr.START.def.getAttrID());
    timeFilter = new DF_TimeSpanFilter(composite, SWT.BORDER, timeSpanAttr, DF_TimeSpanFilter.E_TimeSpanType.ACTION_TIMESPAN);
    DA_DaishoAttrType actionStateAttr = ACTION_TYPE.getAttrType(DO_Action_Type.E_DaishoActionAttr.FINISHED.def.getAttrID());
    stateFilter = new DF_ActionStateFilter(composite, SWT.BORDER, actionStateAttr);
    DA_DaishoAttrType actionContextAttr = ACTION_TYPE.getAttrType(DO_Action_Type.E_DaishoActionAttr.CONTEXT.def.getAttrID());
    DF_ContextFilterCombo contextFilter = new DF_ContextFilterCombo(composite, SWT.BORDER, actionContextAttr);
    DA_DaishoAttrType actionPriorityAttr = ACTION_TYPE.getAttrType(DO_Action_Type.E_DaishoActionAttr.PRIORITY.def.getAttrID());
    DF_PriorityFilter priorityFilter = new DF_PriorityFilter(composite, SWT.BORDER, actionPriorityAttr);

    // Basic setup and build
    try {
      // An exception from one addFilter call skips the later ones, so some filters may be missing
      // from the composite.
      addFilter(typeFilter);
      addFilter(timeFilter);
      addFilter(stateFilter);
      addFilter(contextFilter);
      addFilter(priorityFilter);
    }
    catch (Exception e1) {
      e1.printStackTrace();
    }

    // Registered after all filters are added, so this listener receives the composite's changes.
    composite.addFilterChangedListener(this);

    // Control collapse
    buttonShow.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected( SelectionEvent e ) {
        // Removing the bottom attachment lets the composite take its full height again.
        fd_composite.bottom = null;

        showFilters(true);
      }
    });

    buttonHide.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected( SelectionEvent e ) {
        // Binding the bottom to buttonShow limits the composite's height to the arrow button's
        // height while collapsed.
        fd_composite.bottom = new FormAttachment(buttonShow, 3, SWT.BOTTOM);

        showFilters(false);
      }
    });
  }

  private void showFilters( boolean show ) {
    composite.setVisible(show);
    buttonHide.setVisible(show);

    buttonShow.setVisible(!show);

    // The parent is laid out again because the panel's height changed and its siblings must move.
    getParent().layout();
  }

  @Override
  public void dispose() {
    super.dispose();
  }

  @Override
  protected void checkSubclass() {
    // Disable the check that prevents subclassing of SWT components
  }

  @Override
  public void filterChanged( FilterChangedEvent event ) {
    // get the filter for the time span and send with the Action filter
    GregorianCalendar start = timeFilter.getStartDate();
    GregorianCalendar end = timeFilter.getEndDate();

    // Example: with an unset start, the event carries MINIMUM_DATE, so listeners always get both
    // bounds.
    if( start == null ) {
      start = MINIMUM_DATE;
    }
    if( end == null ) {
      end = MAXIMUM_DATE;
    }

    FilterExpr filter = null;
    // A null event comes only from refreshListeners before any notification; the composite's
    // current filter is used then.
    if( event != null ) {
      filter = event.getFilter();
    }
    else {
      filter = getFilter();
    }

    // A new event is always built, so notifyListeners receives a non-null event from this path.
    FilterChangedEvent newEvent = new FilterChangedEvent(this, filter, start, end);
    notifyListeners(newEvent);
  }

  public void addFilterChangedListener( IFilterChangedListener listener ) {
    listeners.add(listener);
  }

  /**
   * Resends the last filter but rereads the dates from timeFilter, so date changes since the last
   * event are picked up.
   */
  public void refreshListeners() {
    filterChanged(lastEvent);
  }

  private void notifyListeners( FilterChangedEvent event ) {
    if( event == null ) {
      return;
    }

    lastEvent = event;

    for( IFilterChangedListener listener : listeners ) {
      try {
        listener.filterChanged(event);
      }
      catch (Exception e) {
        log.error(e.getMessage());
        e.printStackTrace();
      }
    }
  }

  /**
   * Get the filter for the currently selected type
   * 
   * @return Filter for querying the database, <code>null</code> if nothing
   *         selected
   */
  public FilterExpr getFilter() {
    return composite.getFilter();
  }

  @Override
  public void restoreState( IMemento memento ) {
    // The inherited restore runs with the composite inactive, and it is reactivated afterwards;
    // reactivation must follow the super call.
    composite.setActive(false);

    super.restoreState(memento);

    composite.setActive(true);
  }

  /**
   * Delegates to the action state filter built in the constructor.
   */
  public ActionToGenericTodo.ActionState getState() {
    return this.stateFilter.getState();
  }
}
