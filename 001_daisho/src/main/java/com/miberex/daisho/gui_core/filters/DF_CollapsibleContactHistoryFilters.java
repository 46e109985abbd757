/*
 * Builds a collapsible panel of contact history filters and merges their output into one event
 * with a date range. Arrow buttons swap visibility to collapse or expand a FilterComposite, which
 * holds the contact type, start date and inbound/outbound filters. Changes from the composite
 * arrive in filterChanged. filterChanged adds the time-span filter's start and end, or the fixed
 * fallback dates, and sends a new event to every registered listener. The last sent event is
 * stored so refreshListeners can resend it with newly read dates.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory_Type;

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

public class DF_CollapsibleContactHistoryFilters extends MementoAwareComposite implements IFilterChangedListener {

  private static final Logger log = Logger.getLogger(DF_CollapsibleContactHistoryFilters.class);

  /**
   * Descriptor used to resolve each filter's attribute by its definition's ID.
   */
  private final DO_ContactsHistory_Type HISTORY_TYPE = DO_ContactsHistory_Type.getInstance();

  /**
   * Fallback bounds used when the time filter has no start or end; history before 1970 is excluded
   * when the start is unset.
   */
  private static final GregorianCalendar MINIMUM_DATE = new GregorianCalendar(1970, 0, 1);
  /**
   * End fallback: an unset end date becomes the last day of year 9999, since months here count
   * from zero.
   */
  private static final GregorianCalendar MAXIMUM_DATE = new GregorianCalendar(9999, 11, 31);

  private final List<IFilterChangedListener> listeners = new ArrayList<IFilterChangedListener>();

  /**
   * Kept as a field because filterChanged reads its dates on every change.
   */
  private final DF_TimeSpanFilter timeFilter;
  private final Button buttonShow;
  private final Button buttonHide;
  private final FilterComposite composite;
  /**
   * Null until the first notification; refreshListeners then sends the composite's current filter.
   */
  private FilterChangedEvent lastEvent = null;

  public DF_CollapsibleContactHistoryFilters( Composite parent, int style ) {
    super(parent, style);

    setLayout(new FormLayout());

    buttonShow = new Button(this, SWT.ARROW | SWT.DOWN);
    FormData fd_buttonShow = new FormData();
    fd_buttonShow.top = new FormAttachment(0, 3);
    fd_buttonShow.left = new FormAttachment(0, 3);
    buttonShow.setLayoutData(fd_buttonShow);
    // Starts hidden because the panel opens expanded; buttonHide sits in the same corner.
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
    fd_composite.left = new FormAttachment(buttonShow, 3, SWT.RIGHT);
    composite.setLayoutData(fd_composite);
    final RowLayout rowLayout = new RowLayout();
    rowLayout.fill = true;
    composite.setLayout(rowLayout);

    // Add filter
    DA_DaishoAttrType contactType = HISTORY_TYPE.getAttrType(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.TYPECONTACT.def.getAttrID());
    DF_ActionHistoryTypeFilter typeFilter = new DF_ActionHistoryTypeFilter(composite, SWT.BORDER, contactType);
    DA_DaishoAttrType startDate = HISTORY_TYPE.getAttrType(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.STARTDATE.def.getAttrID());
    timeFilter = new DF_TimeSpanFilter(composite, SWT.BORDER, startDate, DF_TimeSpanFilter.E_TimeSpanType.HISTORY_TIMESPAN);
    DA_DaishoAttrType inOutBound = HISTORY_TYPE.getAttrType(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.INBOUND.def.getAttrID());
    DF_InboundOutBoundFilter inboundOutbound = new DF_InboundOutBoundFilter(composite, SWT.BORDER, inOutBound);

    // Basic setup and build
    try {
      // An exception from one addFilter call skips the later ones.
      addFilter(typeFilter);
      addFilter(timeFilter);
      addFilter(inboundOutbound);
    }
    catch (Exception e1) {
      e1.printStackTrace();
    }

    // Registered after the filters are added so their changes reach filterChanged.
    composite.addFilterChangedListener(this);

    // Control collapse
    buttonShow.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected( SelectionEvent e ) {
        // Without a bottom attachment the composite grows back to its full height.
        fd_composite.bottom = null;

        showFilters(true);
      }
    });

    buttonHide.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected( SelectionEvent e ) {
        // Tying the bottom to buttonShow limits the collapsed composite to the arrow's height.
        fd_composite.bottom = new FormAttachment(buttonShow, 3, SWT.BOTTOM);

        showFilters(false);
      }
    });
  }

  private void showFilters( boolean show ) {
    composite.setVisible(show);
    buttonHide.setVisible(show);

    buttonShow.setVisible(!show);

    // The parent is laid out again so the changed height moves neighbouring controls.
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

    // Example: an unset start becomes 1 January 1970, an unset end becomes MAXIMUM_DATE.
    if( start == null ) {
      start = MINIMUM_DATE;
    }
    if( end == null ) {
      end = MAXIMUM_DATE;
    }

    FilterExpr filter = composite.getFilter();
    // With a null event the current composite filter is used, so refreshListeners before any event
    // still sends the selected filters.
    if( event != null ) {
      filter = event.getFilter();
    }

    // A fresh event is built each time, so notifyListeners always gets a non-null event from here.
    FilterChangedEvent newEvent = new FilterChangedEvent(this, filter, start, end);
    notifyListeners(newEvent);
  }

  public void addFilterChangedListener( IFilterChangedListener listener ) {
    listeners.add(listener);
  }

  /**
   * Resends the last filter with the current dates from timeFilter.
   */
  public void refreshListeners() {
    filterChanged(lastEvent);
  }

  private void notifyListeners( FilterChangedEvent event ) {
    if( event == null ) {
      return;
    }

    // Stored before notifying, so a listener that calls refreshListeners sees this event.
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
    // The composite stays inactive during the inherited restore and is reactivated only after it
    // returns.
    composite.setActive(false);

    super.restoreState(memento);

    composite.setActive(true);
  }
}
