/*
 * A three-page wizard that adds the input, offline and finish pages in that order and picks its
 * first page from the stored license state. An existing license jumps straight to the finish page.
 * A pending offline response resumes at the offline page. Anything else starts at the first added
 * page.
 */
package com.miberex.daisho.activation.ui;

import com.miberex.daisho.activation.ui.prefs.ActivationUIPrefs;
import com.miberex.daisho.core.activation.LicenseStatus;
import com.miberex.daisho.core.activation.LicenseUtil;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class LicensingWizard extends Wizard {

	/**
	 * Prefix shared by the id constants below, e.g. ACTIVATION_HELP_ID is CONTEXT_BASE plus
	 * "activationHelp".
	 */
	public static final String CONTEXT_BASE = "com.miberex.daisho.activation."; //$NON-NLS-1$

	public static final String ACTIVATION_HELP_ID = CONTEXT_BASE + "activationHelp"; //$NON-NLS-1$
	public static final String LICENSE_INFO_ID = CONTEXT_BASE + "licenseInfo"; //$NON-NLS-1$

	public static final String ACTIVATION_SERVER_ID = CONTEXT_BASE + "registrationInformation"; //$NON-NLS-1$
	public static final String LICENSE_METHOD_INFO_ID = CONTEXT_BASE + "licenseMethodInfo"; //$NON-NLS-1$
	public static final String STEP_ONE_ID = CONTEXT_BASE + "stepOne"; //$NON-NLS-1$
	public static final String STEP_TWO_ID = CONTEXT_BASE + "stepTwo"; //$NON-NLS-1$
	public static final String STEP_THREE_ID = CONTEXT_BASE + "stepThree"; //$NON-NLS-1$
	public static final String LICENSING_INPUT = "input"; //$NON-NLS-1$
	public static final String LICENSING_ONLINE = "online"; //$NON-NLS-1$
	public static final String LICENSING_OFFLINE = "offline"; //$NON-NLS-1$
	public static final String LICENSING_FINISH = "finish"; //$NON-NLS-1$

	final InputPage inputPage;
	final OfflinePage offlinePage;
	final FinishPage finishPage;

	public LicensingWizard() {
		super();
		inputPage = new InputPage(LICENSING_INPUT);
		offlinePage = new OfflinePage(LICENSING_OFFLINE);
		finishPage = new FinishPage(LICENSING_FINISH);
		addPage(inputPage);
		addPage(offlinePage);
		addPage(finishPage);
		setWindowTitle(Messages.LicensingWizard_9);
	}

	@Override
	public IWizardPage getStartingPage() {
		// Every page is marked complete so the wizard treats the flow as done when it opens
		// directly on the finish page.
		if (LicenseUtil.getStatus() == LicenseStatus.LICENSED) {
			inputPage.setPageComplete(true);
			offlinePage.setPageComplete(true);
			finishPage.setPageComplete(true);
			return finishPage;
		} else if (ActivationUIPrefs.isWaitingForLicenseResponse()) {
			return offlinePage;
		}
		// Falls back to Wizard's default, the first added page, which is inputPage.
		return super.getStartingPage();
	}

	@Override
	public boolean performFinish() {
		return true;
	}

}
