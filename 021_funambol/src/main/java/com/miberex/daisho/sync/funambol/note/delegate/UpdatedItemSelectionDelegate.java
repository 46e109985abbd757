/*
 * Wizard page for the updated notes. Its table lists every updated item known to the shared
 * NoteSyncDelegate, the user's checked and unchecked items go back to that delegate, and the next
 * page is picked from the delegate's flags. getInput converts every note up front with progress,
 * so the table's labels and sort then read cached notes.
 */
package com.miberex.daisho.sync.funambol.note.delegate;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.AbstractSelectionDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.note.NoteSyncDelegate;
import com.miberex.daisho.sync.view.SyncWizard;

import java.util.List;

import org.eclipse.core.runtime.SubMonitor;

/**
 * Wizard page where the user selects which updated notes to take over.
 */
public class UpdatedItemSelectionDelegate extends AbstractSelectionDelegate
{

    final NoteSyncDelegate delegate;

    public UpdatedItemSelectionDelegate(final NoteSyncDelegate delegate)
    {
        this.delegate = delegate;

        setTitle(Messages.getString("UpdatedItemSelectionDelegate.0")); //$NON-NLS-1$
        setMessage(Messages.getString("UpdatedItemSelectionDelegate.1")); //$NON-NLS-1$
        setSubMessage(Messages.getString("UpdatedItemSelectionDelegate.2")); //$NON-NLS-1$
    }

    @Override
    public SyncWizard.SyncWizardPage getPage()
    {
        return SyncWizard.SyncWizardPage.UPDATED;
    }

    @Override
    public TableConfig getTableConfig()
    {
        return new SyncItemTableConfig()
        {

            @Override
            public List<ISyncItemMapping> getInput(SubMonitor monitor)
            {
                // All updated items, unlike the review page, which lists only the not-ignored
                // ones.
                List<ISyncItemMapping> input = delegate.getAllUpdatedItems();
                getQuickNotes(input, monitor, Messages.getString("UpdatedItemSelectionDelegate.3")); //$NON-NLS-1$
                return input;
            }

        };
    }

    @Override
    public void saveSelection(List<ISyncItemMapping> selected, List<ISyncItemMapping> unselected)
    {
        // Both lists are handed on; the test passes every item as selected and an empty list as
        // unselected.
        delegate.setUpdatedItems(selected, unselected);
    }

    /**
     * The updated page follows the new page, so next is deleted, review, apply or finish.
     */
    @Override
    public SyncWizard.SyncWizardPage getNextPage()
    {
        // The first flag that holds wins: if isSelectDeletedRequired is false and isReviewRequired
        // is true, REVIEW follows; if all three are false, FINISH.
        if (delegate.isSelectDeletedRequired())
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
