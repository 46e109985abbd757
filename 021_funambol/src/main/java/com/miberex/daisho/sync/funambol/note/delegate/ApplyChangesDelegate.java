/*
 * Wizard step that applies pending note changes. The note sync delegate applies the wizard changes
 * first, and the base apply logic runs after it.
 */
package com.miberex.daisho.sync.funambol.note.delegate;

import com.miberex.daisho.sync.delegate.AbstractApplyChangesDelegate;
import com.miberex.daisho.sync.funambol.note.NoteSyncDelegate;
import com.miberex.daisho.sync.model.ISyncResult;
import com.miberex.daisho.sync.model.ISyncRunner;
import com.miberex.daisho.sync.model.SynchronizeException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ApplyChangesDelegate extends AbstractApplyChangesDelegate
{

    final NoteSyncDelegate      delegate;

    public ApplyChangesDelegate(final NoteSyncDelegate delegate, final ISyncRunner syncRunner)
    {
        super(syncRunner);
        this.delegate = delegate;

        setTitle(Messages.getString("ApplyChangesDelegate.0")); //$NON-NLS-1$
        setMessage(Messages.getString("ApplyChangesDelegate.1")); //$NON-NLS-1$
    }

    @Override
    public ISyncResult applyChanges(IProgressMonitor monitor) throws SynchronizeException, InterruptedException
    {
        // Progress is split into two equal units, so each of the two child monitors below covers
        // half of the parent's work.
        SubMonitor sub = SubMonitor.convert(monitor, 2);

        // Wizard changes go first; the base apply starts only after this call returns.
        delegate.applyWizardChanges(sub.newChild(1));

        return super.applyChanges(sub.newChild(1));
    }
}
