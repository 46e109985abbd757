/*
 * Wizard page where the user picks which new notes to take into the sync. Its table lists every
 * new mapping from the note sync delegate, with quick notes fetched under a progress label. The
 * chosen and the rejected mappings are handed back to that delegate, which also decides the next
 * page.
 */
package com.miberex.daisho.sync.funambol.note.delegate;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.AbstractSelectionDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.note.NoteSyncDelegate;
import com.miberex.daisho.sync.view.SyncWizard;

import java.util.List;

import org.eclipse.core.runtime.SubMonitor;

public class NewItemSelectionDelegate extends AbstractSelectionDelegate
{

    /**
     * Shared with the anonymous table config, which reads the new items from it on each input
     * request.
     */
    final NoteSyncDelegate delegate;

    public NewItemSelectionDelegate(final NoteSyncDelegate delegate)
    {
        this.delegate = delegate;

        setTitle(Messages.getString("NewItemSelectionDelegate.0")); //$NON-NLS-1$
        setMessage(Messages.getString("NewItemSelectionDelegate.1")); //$NON-NLS-1$
        setSubMessage(Messages.getString("NewItemSelectionDelegate.2")); //$NON-NLS-1$
    }

    @Override
    public SyncWizard.SyncWizardPage getPage()
    {
        return SyncWizard.SyncWizardPage.NEW;
    }

    @Override
    public TableConfig getTableConfig()
    {
        return new SyncItemTableConfig()
        {

            @Override
            public List<ISyncItemMapping> getInput(SubMonitor monitor)
            {
                List<ISyncItemMapping> input = delegate.getAllNewItems();

                // Passes the list, the monitor and the third message as progress label to
                // getQuickNotes; the same list object is then returned as the table input.
                getQuickNotes(input, monitor, Messages.getString("NewItemSelectionDelegate.3")); //$NON-NLS-1$

                return input;
            }

        };
    }

    @Override
    public void saveSelection(List<ISyncItemMapping> selected, List<ISyncItemMapping> unselected)
    {
        // Both lists are handed on, so the delegate receives the rejected mappings as well as the
        // chosen ones.
        delegate.setNewItems(selected, unselected);
    }

    @Override
    public SyncWizard.SyncWizardPage getNextPage()
    {
        // Continues the page order used by the fetch step after NEW: updated, then deleted,
        // review, apply, and finish last. Errors are not checked here, because the fetch step
        // sends the wizard to the error page before it reaches this one.
        if (delegate.isSelectUpdatedRequired())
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
