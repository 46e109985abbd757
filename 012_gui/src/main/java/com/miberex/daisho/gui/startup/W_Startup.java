package com.miberex.daisho.gui.startup;

import org.eclipse.jface.wizard.Wizard;

/**
 * The first-start wizard: intro, owner, database, proxy, review (creates the database) and the
 * online account page; or, chosen on the intro page, the page that opens an existing database.
 */
public class W_Startup extends Wizard {

    /** Name of the page that opens an existing database (see WP_Startup_Intro). */
    public static final String USE_EXISTING_DB = "use.existing.db"; //$NON-NLS-1$

    private WP_Startup_Review reviewPage;
    private WP_Startup_ExistingDB existingDbPage;

    public W_Startup() {
        setWindowTitle(Messages.getString("W_Startup.0")); //$NON-NLS-1$
    }

    @Override
    public void addPages() {
        addPage(new WP_Startup_Intro());
        addPage(new WP_Startup_PersonalData("personal.data")); //$NON-NLS-1$
        addPage(new WP_Startup_DB("database")); //$NON-NLS-1$
        addPage(new WP_Startup_Proxy("proxy")); //$NON-NLS-1$
        reviewPage = new WP_Startup_Review("review"); //$NON-NLS-1$
        addPage(reviewPage);
        addPage(new AccountCreationPage("account")); //$NON-NLS-1$
        // last, so no other page leads to it by default
        existingDbPage = new WP_Startup_ExistingDB(USE_EXISTING_DB);
        addPage(existingDbPage);
    }

    /**
     * Finish is possible once the review page has created the database, or on the existing
     * database page when it is filled in.
     */
    @Override
    public boolean canFinish() {
        if (getContainer().getCurrentPage() == existingDbPage) {
            return existingDbPage.isPageComplete();
        }
        // Other pages cannot finish the wizard; Finish waits for the review page, which creates
        // the database.
        return reviewPage.isPageComplete();
    }

    @Override
    public boolean performFinish() {
        if (getContainer().getCurrentPage() == existingDbPage) {
            // False keeps the wizard open with the reason shown on the page.
            return existingDbPage.openDatabase();
        }
        // The review page has already created the database, so nothing is left to do.
        return true;
    }
}
