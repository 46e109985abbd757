/*
 * Wizard dialog for the startup wizard with a fixed 550 by 450 page size. Before advancing, it
 * lets a StartupWizardPage act on the next button, and it can close with a chosen return code or
 * disable Cancel.
 */
package com.miberex.daisho.gui.startup;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public class StartupWizardDialog extends WizardDialog {
    static final Logger log = Logger.getLogger(StartupWizardDialog.class);

    public StartupWizardDialog(Shell shell, IWizard wizard) {
        super(shell, wizard);
        setPageSize(550, 450);
    }

    @Override
    protected void nextPressed() {
        try {
            IWizardPage page = getCurrentPage();
            if (page instanceof StartupWizardPage) {
                StartupWizardPage tpage = (StartupWizardPage) page;
                tpage.nextPressed();
            }
            super.nextPressed();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    public void closeWizard(int code) {
        // The code set here is what open() returns once the dialog closes.
        setReturnCode(code);
        this.close();
    }

    public void disableCancelButton() {
        Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
        cancelButton.setEnabled(false);
    }
}
