/*
 * Chooses which wizard page follows the fetch of changes, using the state held by the shared
 * CalendarSyncDelegate. Errors win over everything else, then the new, updated and deleted item
 * selections, then review and apply. When none of these applies, the wizard goes straight to the
 * finish page.
 */
package com.miberex.daisho.sync.funambol.calendar.delegate;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.sync.delegate.AbstractFetchDelegate;
import com.miberex.daisho.sync.funambol.calendar.CalendarSyncDelegate;
import com.miberex.daisho.sync.model.IErrorChecker;
import com.miberex.daisho.sync.model.ISyncRunner;
import com.miberex.daisho.sync.view.SyncWizard.SyncWizardPage;

public class FetchChangesDelegate extends AbstractFetchDelegate {
  final CalendarSyncDelegate delegate;
  
  public FetchChangesDelegate(CalendarSyncDelegate delegate, ISyncRunner runner, IErrorChecker<DO_Action> errorChecker) {
    super(runner, errorChecker);
    this.delegate = delegate;
    this.setTitle(Messages.getString("FetchChangesDelegate.0")); //$NON-NLS-1$
    this.setMessage(Messages.getString("FetchChangesDelegate.1")); //$NON-NLS-1$
  }
  
  /**
   * Order matters, because the first check that holds decides the page. For example, with no
   * errors and no new items to select but updated items to select, this returns UPDATED, and the
   * deleted, review and apply checks are never asked.
   */
  public SyncWizardPage getNextPage() {
    if (delegate.hasErrors()) {
      return SyncWizardPage.ERROR;
    } else if (delegate.isSelectNewRequired()) {
      return SyncWizardPage.NEW;
    } else if (delegate.isSelectUpdatedRequired()) {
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
