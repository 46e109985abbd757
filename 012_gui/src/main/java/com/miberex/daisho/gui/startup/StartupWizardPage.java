package com.miberex.daisho.gui.startup;

import org.eclipse.jface.wizard.WizardPage;

/**
 * Base class for startup pages; StartupWizardDialog calls nextPressed before advancing. The
 * default hook does nothing.
 */
public abstract class StartupWizardPage extends WizardPage {

    public StartupWizardPage(String name) {
        super(name);
    }

    /**
     * Callback that gets executed when the user pushes the 'next' button on the wizard dialog.
     */
    public void nextPressed() {

    }

    /**
     * Disables the page's input controls; pages with inputs override it.
     */
    public void disableAllControls() {
    }

}
