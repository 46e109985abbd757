/*
 * Drives the wizard page where the user picks which updated calendar items to apply. The table
 * lists every updated item from the shared CalendarSyncDelegate and parses each item's updated
 * data cache. The user's split into chosen and rejected items is handed back to that delegate. The
 * next page is then decided from the delegate's remaining flags.
 */
package com.miberex.daisho.sync.funambol.calendar.delegate;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.AbstractSelectionDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.calendar.CalendarSyncDelegate;
import com.miberex.daisho.sync.view.SyncWizard.SyncWizardPage;

import java.util.List;

import org.eclipse.core.runtime.SubMonitor;

public class UpdatedItemSelectionDelegate extends AbstractSelectionDelegate {
  final CalendarSyncDelegate delegate;
  
  public UpdatedItemSelectionDelegate(CalendarSyncDelegate delegate) {
    super();
    this.delegate = delegate;
    this.setTitle(Messages.getString("UpdatedItemSelectionDelegate.0")); //$NON-NLS-1$
    this.setMessage(Messages.getString("UpdatedItemSelectionDelegate.1")); //$NON-NLS-1$
    this.setSubMessage(Messages.getString("UpdatedItemSelectionDelegate.2")); //$NON-NLS-1$
  }
  
  public SyncWizardPage getPage() {
    return SyncWizardPage.UPDATED;
  }

  /**
   * A new config on every call, so its parsed-action cache starts empty each time. Rows come from
   * getAllUpdatedItems.
   */
  public TableConfig getTableConfig() {
    return new SyncItemTableConfig() {
      @Override
      public Object getInput(SubMonitor monitor) {
        return delegate.getAllUpdatedItems();
      }
      
      // Parses the updated data, so the table shows the incoming version of each item rather than
      // its plain cached data.
      @Override
      public String getCache(ISyncItemMapping item) {
        return item.getUpdatedDataCache();
      }
    };
  }

  /**
   * Both lists go to the shared delegate unchanged; the review page later reads the items that
   * were not ignored.
   */
  public void saveSelection(List<ISyncItemMapping> selectedItems, List<ISyncItemMapping> unselectedItems) {
    delegate.setUpdatedItems(selectedItems, unselectedItems);
  }
  /**
   * Only the stages after this page are checked: deleted, then review, then apply, falling back to
   * finish. For example, if no deleted items need picking and no review is needed but apply is,
   * this returns APPLY.
   */
  public SyncWizardPage getNextPage() {
    if (delegate.isSelectDeletedRequired()) {
      return SyncWizardPage.DELETED;
    } else if (delegate.isReviewRequired()) {
      return SyncWizardPage.REVIEW;
    } else if (delegate.isApplyRequired()) {
      return SyncWizardPage.APPLY;
    }
    return SyncWizardPage.FINISH;
  }
}
