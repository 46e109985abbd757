/*
 * Review page of the note wizard, built with three table configs for the notes to be added,
 * changed and removed. Each config is a fresh anonymous SyncItemTableConfig whose getInput returns
 * a list held by the shared NoteSyncDelegate. Unlike the selection pages, these inputs never call
 * getQuickNotes, so each note is converted only when a label or the sort first asks for it, and
 * nothing is reported on the monitor.
 */
package com.miberex.daisho.sync.funambol.note.delegate;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.AbstractReviewDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.note.NoteSyncDelegate;

import java.util.List;

import org.eclipse.core.runtime.SubMonitor;

/**
 * Summary page with three tables for the new, updated and deleted notes that were not ignored.
 */
public class ReviewPageDelegate extends AbstractReviewDelegate
{

    /**
     * Shared with the wizard's other pages and read each time a table asks for its input, so the
     * lists reflect the delegate's state at that moment.
     */
    final NoteSyncDelegate delegate;

    public ReviewPageDelegate(final NoteSyncDelegate delegate)
    {
        this.delegate = delegate;

        setTitle(Messages.getString("ReviewPageDelegate.0")); //$NON-NLS-1$
        setMessage(Messages.getString("ReviewPageDelegate.1")); //$NON-NLS-1$
        setSubMessage(Messages.getString("ReviewPageDelegate.2")); //$NON-NLS-1$
    }

    @Override
    public TableConfig getNewItemsTableConfig()
    {
        return new SyncItemTableConfig()
        {
            @Override
            public List<ISyncItemMapping> getInput(SubMonitor monitor)
            {
                return delegate.getNotIgnoredNewItems();
            }
        };
    }

    /**
     * Updated notes are read from their updated data, so the table shows the incoming version.
     */
    @Override
    public TableConfig getUpdatedItemsTableConfig()
    {
        return new SyncItemTableConfig()
        {
            @Override
            public List<ISyncItemMapping> getInput(SubMonitor monitor)
            {
                return delegate.getNotIgnoredUpdatedItems();
            }
        };
    }

    @Override
    public TableConfig getDeletedItemsTableConfig()
    {
        return new SyncItemTableConfig()
        {
            @Override
            public List<ISyncItemMapping> getInput(SubMonitor monitor)
            {
                return delegate.getNotIgnoredDeletedItems();
            }
        };
    }

}
