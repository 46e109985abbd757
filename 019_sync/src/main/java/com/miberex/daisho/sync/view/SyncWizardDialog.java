/*
 * Hosts a SyncWizard in a modeless, resizable 600 by 600 window centred on the display, and gives
 * sync pages a hook before the wizard moves on. On Next it first calls the current page's
 * nextPressed, then runs the standard page advance. Pages can also switch the Cancel button on and
 * off through it.
 */
package com.miberex.daisho.sync.view;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;

public class SyncWizardDialog extends WizardDialog {
    static final Logger log = Logger.getLogger(SyncWizardDialog.class);

    /**
     * A null parent shell makes the dialog a top-level window.
     */
    public SyncWizardDialog(com.miberex.daisho.sync.view.SyncWizard wizard) {
        super(null, wizard);
    }

    @Override
    protected Point getInitialSize() {
        return new Point(600,600);
    }

    @Override
    protected void nextPressed() {
        try {
            IWizardPage page = getCurrentPage();
            if ( page instanceof SyncWizardPage ) {
                // A failure in the page's own step is logged and shown in an error box, but the
                // advance below still runs, so the wizard moves on anyway.
                try {
                    SyncWizardPage sp = (SyncWizardPage)page;
                    sp.nextPressed();
                } catch (Exception e) {
                    log.error(e.getMessage(),e);
                    MessageDialog.openError(getShell(), Messages.getString("SyncWizardDialog.0"), e.getMessage()); //$NON-NLS-1$
                }
            }
            super.nextPressed();            
        } catch (Exception t) {
            t.printStackTrace();
        }


    }

    void setCancelEnabled(boolean pEnabled) {
        final Button button = getButton(IDialogConstants.CANCEL_ID);
        // Only touches the button when its state would change.
        if (pEnabled != button.isEnabled()) {
            button.setEnabled(pEnabled);
        }
    }

    @Override
    public int getShellStyle() {
        return SWT.CLOSE | SWT.MAX | SWT.MODELESS | SWT.BORDER | SWT.TITLE | SWT.RESIZE 
            | getDefaultOrientation();
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        final Point size = getInitialSize();
        final Rectangle screenSize = Display.getDefault().getBounds();
        final int x = (screenSize.width - size.x)/2;
        final int y = (screenSize.height - size.x)/2;
        return new Point(x, y);
    }
}
