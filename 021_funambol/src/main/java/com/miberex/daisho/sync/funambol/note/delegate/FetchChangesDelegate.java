/*
 * Wizard step that fetches note changes through the sync runner and the error checker, then
 * chooses where the wizard goes next from the state of the note sync delegate.
 */
package com.miberex.daisho.sync.funambol.note.delegate;

import com.miberex.daisho.core.business.obj.DO_QuickNote;
import com.miberex.daisho.sync.delegate.AbstractFetchDelegate;
import com.miberex.daisho.sync.funambol.note.NoteSyncDelegate;
import com.miberex.daisho.sync.model.IErrorChecker;
import com.miberex.daisho.sync.model.ISyncRunner;
import com.miberex.daisho.sync.view.SyncWizard;

public class FetchChangesDelegate extends AbstractFetchDelegate
{

    final NoteSyncDelegate delegate;

    public FetchChangesDelegate(final NoteSyncDelegate delegate, final ISyncRunner syncRunner, final IErrorChecker<DO_QuickNote> errorChecker)
    {
        super(syncRunner, errorChecker);
        this.delegate = delegate;

        setTitle(Messages.getString("FetchChangesDelegate.0")); //$NON-NLS-1$
        setMessage(Messages.getString("FetchChangesDelegate.1")); //$NON-NLS-1$
    }


    @Override
    public SyncWizard.SyncWizardPage getNextPage()
    {
        // Parsing errors come first. After that, the first page with work wins, in the order new,
        // updated, deleted, review, apply, and finish last. For example, if only deleted items and
        // a review are required, the next page is DELETED, and the deleted-items page then leads
        // on to review.
        if (delegate.hasErrors())
        {
            return SyncWizard.SyncWizardPage.ERROR;
        }
        else if (delegate.isSelectNewRequired())
        {
            return SyncWizard.SyncWizardPage.NEW;
        }
        else if (delegate.isSelectUpdatedRequired())
        {
            return SyncWizard.SyncWizardPage.UPDATED;
        }
        else if (delegate.isSelectDeletedRequired())
        {
            return SyncWizard.SyncWizardPage.DELETED;
        }
        else if (delegate.isReviewRequired())
        {
            return SyncWizard.SyncWizardPage.REVIEW;
        }
        else if (delegate.isApplyRequired())
        {
            return SyncWizard.SyncWizardPage.APPLY;
        }
        else
        {
            return SyncWizard.SyncWizardPage.FINISH;
        }
    }

}
