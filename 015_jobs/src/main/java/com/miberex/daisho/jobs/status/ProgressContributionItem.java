/*
 * Puts a progress status bar into an Eclipse workbench window's trim. Each time the workbench asks
 * for the control, it builds a new ProgressStatusBar and hands it to the JobManager singleton.
 */
package com.miberex.daisho.jobs.status;

import com.miberex.daisho.jobs.JobManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class ProgressContributionItem extends WorkbenchWindowControlContribution {

    public ProgressContributionItem() {
    }

    public ProgressContributionItem( final String id ) {
        super( id );
    }

    @Override
    protected Control createControl( final Composite parent ) {
        final ProgressStatusBar status = new ProgressStatusBar( parent, SWT.NONE );
        // Registers the new bar with the JobManager singleton so job progress can be routed to it.
        JobManager.getInstance().setStatusBar( status );
        return status;
    }

}
