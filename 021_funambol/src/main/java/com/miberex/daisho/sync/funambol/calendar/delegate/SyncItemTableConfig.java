/*
 * Base for the calendar item tables in the sync wizard. Subclasses supply the rows through
 * getInput and may override getCache to choose which cached text is parsed. Each row's cached text
 * is parsed into a DO_Action once and kept in actionLookup. That lookup feeds both the five label
 * columns and the sort order by start then end time.
 */
package com.miberex.daisho.sync.funambol.calendar.delegate;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.utils.DateFormatting;
import com.miberex.daisho.gui.tables.label.AbstractLabelProvider;
import com.miberex.daisho.ical.util.CalendarConverter;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.util.ParsingResult;

import java.util.GregorianCalendar;
import java.util.HashMap;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.widgets.Table;

public abstract class SyncItemTableConfig extends TableConfig {
  final LabelProvider labelProvider = new LabelProvider();
  final Comparator comparator = new Comparator();
  /**
   * Keyed by the mapping object, so two mappings share a cached action only when HashMap treats
   * them as equal keys.
   */
  final HashMap<ISyncItemMapping, DO_Action> actionLookup = new HashMap<ISyncItemMapping, DO_Action>();

  /**
   * Five columns (type, description, start, end, repeat), with starting widths of 50, 200, 100,
   * 100 and 50, before autoSizeColumns adjusts them.
   */
  public void createColumns(final Table table) {
    createColumn(table, Messages.getString("SyncItemTableConfig.0"),50); //$NON-NLS-1$
    createColumn(table, Messages.getString("SyncItemTableConfig.1"),200); //$NON-NLS-1$
    createColumn(table, Messages.getString("SyncItemTableConfig.2"),100); //$NON-NLS-1$
    createColumn(table, Messages.getString("SyncItemTableConfig.3"), 100); //$NON-NLS-1$
    createColumn(table, Messages.getString("SyncItemTableConfig.4"), 50); //$NON-NLS-1$
    autoSizeColumns(table);
  }

  @Override
  public abstract Object getInput(SubMonitor monitor);

  /**
   * Hook for subclasses; the default parses the item's plain data cache.
   */
  public String getCache(ISyncItemMapping item) {
    return item.getDataCache();
  }
  
  @Override
  public ITableLabelProvider getLabelProvider() {
    return this.labelProvider;
  }

  public ViewerComparator getComparator() {
    return this.comparator;
  }
  /**
   * On a lookup miss, the cache text is parsed with CalendarConverter.toAction and the result is
   * stored under the item. Later label and sort calls for that item then reuse the stored action.
   */
  private DO_Action getAction(ISyncItemMapping item) {
    DO_Action action = this.actionLookup.get(item);
    if (action == null) {
      String cache = getCache(item);
      ParsingResult<DO_Action> result = CalendarConverter.toAction(cache);
      action = result.getResult();
      this.actionLookup.put(item, action);
    }
    return action;
  }

  private class LabelProvider extends AbstractLabelProvider {
    /**
     * A row whose text did not parse into an action shows blank in every column.
     */
    public String getColumnText(Object element, int columnIndex) {
      DO_Action action = getAction((ISyncItemMapping)element);
      if (action == null) {
        return null;
      }
      switch (columnIndex) {
      case 0: // type
        return action.getActionTypeDecode();
      case 1: // desc
        return action.getDesc();
      // Untimed actions show the bundle text in the start column and leave the end column blank.
      case 2: // start
        if (action.isUntimed()) {
          return Messages.getString("SyncItemTableConfig.5"); //$NON-NLS-1$
        }
        GregorianCalendar start = action.getStart();
        return DateFormatting.formatDateTime(start);
      case 3: // end
        if (!action.isUntimed()) {
          GregorianCalendar end = action.getEnd();
          return DateFormatting.formatDateTime(end);
        }
        break;
      // Only repeating actions get the bundle text; the rest stay blank.
      case 4: // repeat
        if (action.isRepeat()) {
          return Messages.getString("SyncItemTableConfig.6"); //$NON-NLS-1$
        }
        break;
      }
      return null;
    }
  }
  
  private class Comparator extends ViewerComparator {
    /**
     * Rows without a parsed action sort first: a1 null with a2 parsed gives -1, and both null give
     * 0. Otherwise the start times decide, and equal starts fall back to the end times.
     */
    public int compare(Viewer viewer, Object o1, Object o2) {
      DO_Action a1 = getAction((ISyncItemMapping)o1);
      DO_Action a2 = getAction((ISyncItemMapping)o2);
      if (a1 == null || a2 == null) {
        return a1 == null ? (a2 == null ? 0 : -1) : 1;
      }
      int comp = compare(a1.getStart(),a2.getStart());
      if (comp == 0) {
        comp = compare(a1.getEnd(),a2.getEnd());
      }
      return comp;
    }
    
    /**
     * A missing calendar sorts before a present one, so a null start puts the row ahead of every
     * row that has a start.
     */
    private int compare(GregorianCalendar gc1, GregorianCalendar gc2) {
      if (gc1 != null && gc2 != null) {
        return gc1.compareTo(gc2);
      } else if (gc1 != null || gc2 != null) {
        return gc1 == null ? -1 : 1;
      }
      return 0;
    }
    
  }
}
