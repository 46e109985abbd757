/*
 * Runs the apply step of the contact sync wizard. It first pushes the choices made on earlier
 * pages into the shared ContactSyncDelegate, then lets the base class apply the changes through
 * the runner, and finally has the delegate store the merges the user kept.
 */
package com.miberex.daisho.sync.funambol.contact.delegate;

import com.miberex.daisho.sync.delegate.AbstractApplyChangesDelegate;
import com.miberex.daisho.sync.funambol.contact.ContactSyncDelegate;
import com.miberex.daisho.sync.model.ISyncResult;
import com.miberex.daisho.sync.model.ISyncRunner;
import com.miberex.daisho.sync.model.SynchronizeException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ApplyChangesDelegate extends AbstractApplyChangesDelegate {

    final ContactSyncDelegate delegate;

    // *****************************************************************************

    public ApplyChangesDelegate(ContactSyncDelegate delegate, ISyncRunner runner) {
        super(runner);
        this.delegate = delegate;
        setTitle(Messages.getString("ApplyChangesDelegate.0")); //$NON-NLS-1$
        setMessage(Messages.getString("ApplyChangesDelegate.1")); //$NON-NLS-1$
    }

    // *****************************************************************************

    @Override
    public ISyncResult applyChanges(IProgressMonitor monitor) throws SynchronizeException, InterruptedException {
        // Splits the monitor into two equal units, so the wizard changes and the base apply each
        // report half of the progress.
        SubMonitor	sub = SubMonitor.convert(monitor, 2);
        // Runs first, so an exception thrown here skips both the base apply and storeKeptMerges.
        delegate.applyWizardChanges(sub.newChild(1));
        ISyncResult result = super.applyChanges(sub.newChild(1));
        // Reached only when the base apply returns normally; if it throws, the kept merges are not
        // stored.
        delegate.storeKeptMerges();
        return result;
    }
}
