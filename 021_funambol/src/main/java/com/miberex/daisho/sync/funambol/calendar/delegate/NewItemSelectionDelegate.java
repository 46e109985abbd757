/*
 * Drives the wizard page where the user picks which new calendar items to take. The table lists
 * every new item from the shared CalendarSyncDelegate and parses each item's plain data cache. The
 * chosen and rejected items go back to that delegate. The next page is then decided from the
 * delegate's remaining flags.
 */
package com.miberex.daisho.sync.funambol.calendar.delegate;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.AbstractSelectionDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.calendar.CalendarSyncDelegate;
import com.miberex.daisho.sync.view.SyncWizard.SyncWizardPage;

import java.util.List;

import org.eclipse.core.runtime.SubMonitor;

public class NewItemSelectionDelegate extends AbstractSelectionDelegate {
  final CalendarSyncDelegate delegate;
  
  public NewItemSelectionDelegate(CalendarSyncDelegate delegate) {
    super();
    this.delegate = delegate;
    this.setTitle(Messages.getString("NewItemSelectionDelegate.0")); //$NON-NLS-1$
    this.setMessage(Messages.getString("NewItemSelectionDelegate.1")); //$NON-NLS-1$
    this.setSubMessage(Messages.getString("NewItemSelectionDelegate.2")); //$NON-NLS-1$
  }

  public SyncWizardPage getPage() {
    return SyncWizardPage.NEW;
  }

  /**
   * Each call builds a fresh table config, so parsed actions cached by an earlier config are not
   * reused. The table's rows come from getAllNewItems, and the inherited getCache reads each
   * item's plain data cache.
   */
  public TableConfig getTableConfig() {
    return new SyncItemTableConfig() {
      @Override
      public Object getInput(SubMonitor monitor) {
        return delegate.getAllNewItems();
      }
    };
  }

  /**
   * Both lists go unchanged to the shared delegate, which keeps the choice for the later review
   * and apply steps.
   */
  public void saveSelection(List<ISyncItemMapping> selectedItems, List<ISyncItemMapping> unselectedItems) {
    delegate.setNewItems(selectedItems, unselectedItems);
  }
  /**
   * Same order as after fetching, minus the error and new-item checks, since this page is already
   * past them: updated, then deleted, review, apply, finally finish.
   */
  public SyncWizardPage getNextPage() {
    if (delegate.isSelectUpdatedRequired()) {
      return SyncWizardPage.UPDATED;
    } else if (delegate.isSelectDeletedRequired()) {
      return SyncWizardPage.DELETED;
    } else if (delegate.isReviewRequired()) {
      return SyncWizardPage.REVIEW;
    } else if (delegate.isApplyRequired()) {
      return SyncWizardPage.APPLY;
    }
    return SyncWizardPage.FINISH;
  }
}
