/*
 * Wizard page where the user picks which deleted notes to handle. The table input is the full list
 * of deleted mappings from the note sync delegate, with their quick notes fetched under a progress
 * label. The user's split into selected and unselected mappings goes back to the same delegate,
 * which also decides the next page.
 */
package com.miberex.daisho.sync.funambol.note.delegate;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.AbstractSelectionDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.note.NoteSyncDelegate;
import com.miberex.daisho.sync.view.SyncWizard;

import java.util.List;

import org.eclipse.core.runtime.SubMonitor;

public class DeletedItemSelectionDelegate extends AbstractSelectionDelegate
{

    /**
     * Shared with the anonymous table config, which reads the deleted items from it on each input
     * request.
     */
    final NoteSyncDelegate delegate;

    public DeletedItemSelectionDelegate(final NoteSyncDelegate delegate)
    {
        this.delegate = delegate;

        setTitle(Messages.getString("DeletedItemSelectionDelegate.0")); //$NON-NLS-1$
        setMessage(Messages.getString("DeletedItemSelectionDelegate.1")); //$NON-NLS-1$
        setSubMessage(Messages.getString("DeletedItemSelectionDelegate.2")); //$NON-NLS-1$
    }

    @Override
    public SyncWizard.SyncWizardPage getPage()
    {
        return SyncWizard.SyncWizardPage.DELETED;
    }

    @Override
    public TableConfig getTableConfig()
    {
        return new SyncItemTableConfig()
        {

            @Override
            public List<ISyncItemMapping> getInput(SubMonitor monitor)
            {
                List<ISyncItemMapping> input = delegate.getAllDeletedItems();

                // Passes the list, the monitor and the third message as progress label to
                // getQuickNotes; the same list object is then returned as the table input.
                getQuickNotes(input, monitor, Messages.getString("DeletedItemSelectionDelegate.3")); //$NON-NLS-1$

                return input;
            }

        };
    }

    @Override
    public void saveSelection(List<ISyncItemMapping> selected, List<ISyncItemMapping> unselected)
    {
        // Both lists are handed on, so the delegate receives the rejected mappings as well as the
        // chosen ones.
        delegate.setDeletedItems(selected, unselected);
    }

    @Override
    public SyncWizard.SyncWizardPage getNextPage()
    {
        // Deleted items are the last selection page in the order used by the fetch step, so only
        // review, apply and finish remain. They are tried in that order, and finish is the page
        // when neither review nor apply is needed.
        if (delegate.isReviewRequired())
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
