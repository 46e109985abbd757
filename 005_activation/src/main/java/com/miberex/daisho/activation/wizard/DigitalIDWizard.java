package com.miberex.daisho.activation.wizard;

import com.miberex.daisho.core.activation.internal.RegistrationImpl;

/**
 * Wizard used to associate an already existing account with a DS PeerID
 */
public class DigitalIDWizard extends ActivationWizard {

	/**
	 * Constructor
	 */
	public DigitalIDWizard() {
		// We are not licensing when we start the wizard
		boolean licensing = false;
		// Check if the node already has an account
		hasAccount = RegistrationImpl.getInstance().hasAccount();
		// A node without an account gets the full login, verification and account-creation flow.
		// One that already has an account gets only the already-certified page.
		if (!hasAccount) {	
			// ------------
			// Pages
			// ------------
			// start
			startPage = new StartPage_Licensing(START_PAGE_DIGITAL_ID);
			// username & password
			loginPage = new LoginPage(LOGIN_PAGE);
			// node verification request
			nodeVerificationRequestPage = new NodeVerificationRequestPage(NODE_VERIFICATION_REQUEST_PAGE);
			// node verification
			nodeVerificationPage = new NodeVerificationPage(
					NODE_VERIFICATION_PAGE);
			// create account data        
			accountCreationPage = new AccountCreationPage(ACCOUNT_CREATION_PAGE, licensing, false, null);
			// ------------
			// Add pages to the wizard
			// ------------
			addPage(startPage);
			addPage(loginPage);
			addPage(nodeVerificationRequestPage);
			addPage(nodeVerificationPage);
			addPage(accountCreationPage);
		} else {
			// ------------
			// Alternate Page
			// ------------
			// already registered
			obtainDigitalCertificate_AlreadyLicensed = new WP_ObtainDigitalCertificate_AlreadyCertified(ALREADY_LICENSED);
			// Set directly, since the single page has nothing left to complete.
			canFinish = true;
			// ------------
			// Add pages to the wizard
			// ------------
			addPage(obtainDigitalCertificate_AlreadyLicensed);
		}
		setWindowTitle(Messages.getString("DigitalIDWizard.0")); //$NON-NLS-1$
		setNeedsProgressMonitor(false);
	}
}
