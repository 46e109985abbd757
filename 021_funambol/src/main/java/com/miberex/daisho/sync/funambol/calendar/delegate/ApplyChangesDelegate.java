/*
 * Runs the wizard's apply step for calendar sync. The changes chosen on the wizard's pages are
 * first applied through the calendar sync delegate, then the base apply step runs with the runner
 * and its result is returned.
 */
package com.miberex.daisho.sync.funambol.calendar.delegate;

import com.miberex.daisho.sync.delegate.AbstractApplyChangesDelegate;
import com.miberex.daisho.sync.funambol.calendar.CalendarSyncDelegate;
import com.miberex.daisho.sync.model.ISyncResult;
import com.miberex.daisho.sync.model.ISyncRunner;
import com.miberex.daisho.sync.model.SynchronizeException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ApplyChangesDelegate extends AbstractApplyChangesDelegate {

	final CalendarSyncDelegate delegate;

	public ApplyChangesDelegate(CalendarSyncDelegate delegate,
			ISyncRunner runner) {
		super(runner);
		this.delegate = delegate;

		setTitle(Messages.getString("ApplyChangesDelegate.0")); //$NON-NLS-1$
		setMessage(Messages.getString("ApplyChangesDelegate.1")); //$NON-NLS-1$
	}

	@Override
	public ISyncResult applyChanges(IProgressMonitor monitor)
			throws SynchronizeException, InterruptedException {

		// The monitor is split into two equal units, one for each step, and the wizard's changes
		// are applied before the base step.
		final SubMonitor sub = SubMonitor.convert(monitor, 2);
		delegate.applyWizardChanges(sub.newChild(1));
		return super.applyChanges(sub.newChild(1));
	}

}
