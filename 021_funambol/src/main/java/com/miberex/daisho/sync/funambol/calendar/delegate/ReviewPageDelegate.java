/*
 * Feeds the review page three tables: the new, updated and deleted items that were not ignored, as
 * reported by the shared CalendarSyncDelegate. Each table parses its items with
 * SyncItemTableConfig. Only the updated table reads the updated data cache; the others keep the
 * plain cache.
 */
package com.miberex.daisho.sync.funambol.calendar.delegate;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.AbstractReviewDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.calendar.CalendarSyncDelegate;

import org.eclipse.core.runtime.SubMonitor;

public class ReviewPageDelegate extends AbstractReviewDelegate {
  final CalendarSyncDelegate delegate;
  
  public ReviewPageDelegate(CalendarSyncDelegate delegate) {
    super();
    this.delegate = delegate;
    this.setTitle(Messages.getString("ReviewPageDelegate.0")); //$NON-NLS-1$
    this.setMessage(Messages.getString("ReviewPageDelegate.1")); //$NON-NLS-1$
    this.setSubMessage(Messages.getString("ReviewPageDelegate.2")); //$NON-NLS-1$
  }

  public TableConfig getNewItemsTableConfig() {
    return new SyncItemTableConfig() {
      @Override
      public Object getInput(SubMonitor monitor) {
        return delegate.getNotIgnoredNewItems();
      }
    };
  }

  /**
   * Overriding getCache makes the updated rows show the item's updated data rather than its plain
   * cached data, matching the updated-item selection page.
   */
  public TableConfig getUpdatedItemsTableConfig() {
    return new SyncItemTableConfig() {
      @Override
      public Object getInput(SubMonitor monitor) {
        return delegate.getNotIgnoredUpdatedItems();
      }
      
      @Override
      public String getCache(ISyncItemMapping item) {
        return item.getUpdatedDataCache();
      }
    };
  }

  public TableConfig getDeletedItemsTableConfig() {
    return new SyncItemTableConfig() {
      @Override
      public Object getInput(SubMonitor monitor) {
        return delegate.getNotIgnoredDeletedItems();
      }
    };
  }

}
