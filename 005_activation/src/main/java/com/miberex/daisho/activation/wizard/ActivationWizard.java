package com.miberex.daisho.activation.wizard;

import com.miberex.daisho.activation.ActivationHandler;
import com.miberex.daisho.core.activation.internal.RegistrationImpl;
import com.miberex.daisho.activation.utils.ActivationUtils;
import com.miberex.daisho.core.utils.DB_Utils;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard used to activate a DS Node
 */
public abstract class ActivationWizard extends Wizard {
	
	// --------------------------------
	// Constants
	// --------------------------------
	public static final int VERTICAL_SPACING = 10;

	public static final int MARGIN_WIDTH = 10;

	public static final int MARGIN_HEIGHT = 10;

	Logger log = Logger.getLogger(ActivationWizard.class);

	static final String WARNING_TITLE = Messages
			.getString("ActivationWizard.0"); //$NON-NLS-1$

	static final String INFO_MESSAGE = Messages
			.getString("ActivationWizard.3"); //$NON-NLS-1$

	public static final String START_PAGE_DIGITAL_ID = "digital_id_start"; //$NON-NLS-1$

	public static final String START_PAGE_LICENSING = "licensing_start"; //$NON-NLS-1$

	public static final String ACCOUNT_CREATION_PAGE = "registration_accountCreation"; //$NON-NLS-1$
	
	public static final String LOGIN_PAGE = "registration_login"; //$NON-NLS-1$

	public static final String NODE_ACTION_PAGE = "registration_nodeAction"; //$NON-NLS-1$
	
	public static final String NODE_VERIFICATION_REQUEST_PAGE = "registration_verificationRequest"; //$NON-NLS-1$

	public static final String NODE_VERIFICATION_PAGE = "registration_nodeVerification"; //$NON-NLS-1$

	public static final String LICENSING_PAGE = "licensing"; //$NON-NLS-1$

	public static final String ALREADY_LICENSED = "alreadyLicensed"; //$NON-NLS-1$
	
	// --------------------------------
	// Attributes
	// --------------------------------

	boolean canFinish = false;

	protected boolean hasAccount;

	ActivationHandler handler;
	
	/**
	 * Initial page of this wizard
	 */
	protected StartPage_Licensing startPage;

	/**
	 * Page about data of first user
	 */
	protected AccountCreationPage accountCreationPage;

	/**
	 * Page about username and password
	 */
	LoginPage loginPage;

	/**
	 * Page about node action
	 */
	protected NodeVerificationRequestPage nodeVerificationRequestPage;

	/**
	 * Page about Node Verification
	 */
	NodeVerificationPage nodeVerificationPage;

	/**
	 * Licensing Page
	 */
	LicensingPage licensingPage;

	/**
	 * Page that is shown when the DS Node is already associated with the given DaishoID 
	 */
	protected WP_ObtainDigitalCertificate_AlreadyCertified obtainDigitalCertificate_AlreadyLicensed;

	/**
	 * ID of the last page
	 */
	String lastPage = null;

	/**
	 * Constructor
	 */
	public ActivationWizard() {
	}
	

	/**
	 * Whether the Wizard can be finished
	 * @return boolean
	 */
	@Override
	public boolean canFinish() {
		// Controlled only through setCanFinish or subclasses, not by page completeness.
		return canFinish;
	}

	/**
	 * Finish method in which activation is done
	 */
	@Override
	public boolean performFinish() {
		// Obtaining the Database Owner
		try {
			// Both a local node ID and a database owner are required before any remote action. An
			// ID of 0 means the node is not set up.
			if (DB_Utils.getLocalNodeID() == 0l)
				throw new IllegalStateException(Messages.getString("ActivationWizard.14")); //$NON-NLS-1$
			if (ActivationUtils.getDatabaseOwner() == null)
				throw new IllegalStateException(Messages.getString("ActivationWizard.15")); //$NON-NLS-1$
			// The page that last enabled finishing chooses the action. An unknown or null page
			// finishes without doing anything.
			if (lastPage != null) {
				// Initializing handler
				if (handler == null) {					
					handler = new ActivationHandler();
				}
				// Perform action
				if (NODE_VERIFICATION_PAGE.equals(lastPage)) {
					performRegister();
				} else if (LOGIN_PAGE.equals(lastPage)) {
					performRequestOTP();
				} else if (LICENSING_PAGE.equals(lastPage)) {
					performLicensing();
				}
			}
		} catch (Exception e) {
			ActivationUtils.handleException(e);
			if (handler != null) {
				handler.hideProgress();
			}
			return false;
		} 
		log.debug("Registration Wizard finished"); //$NON-NLS-1$
		return true;
	}

	/**
	 * Perform Licension - Buys a DS Node for the given Account
	 * @throws RemoteException
	 */
	private void performLicensing() throws RemoteException {
		Shell shell = getContainer().getShell();
		// Perform the operation
		log.debug("Activation Wizard - Action: License node"); //$NON-NLS-1$
		handler.setProgressListener(licensingPage);
		handler.licenseNode(licensingPage.getLogin(), licensingPage.getPassword(), licensingPage.getFirstname(), licensingPage.getLastname(), licensingPage.getEmail(), 
				licensingPage.getValue(), licensingPage.getLicenseKey());
		// Show message to the user
		MessageDialog.openInformation(shell,
				Messages.getString("ActivationWizard.24"), //$NON-NLS-1$
				Messages.getString("ActivationWizard.25")); //$NON-NLS-1$
	}

	/**
	 * Perform Register - Associates a DS Node with a Daisho account.
	 * @throws RemoteException
	 */
	private void performRegister() throws RemoteException {
		Shell shell = getContainer().getShell();
		// Perform the operation
		log
				.debug("Activation Wizard - Action: Register node for existing user"); //$NON-NLS-1$
		handler.setProgressListener(nodeVerificationPage);
		// check whether node already belongs to an account
		if (RegistrationImpl.getInstance().hasAccount()) {
			// inform the user that the node already has an account
			MessageDialog.openInformation(shell, WARNING_TITLE, INFO_MESSAGE);
		} else {
			handler.registerNode(nodeVerificationPage.getLogin(),
					nodeVerificationPage.getPassword(),
					nodeVerificationPage.getVerification());
			// Show message to the user
			MessageDialog
					.openInformation(shell,
							Messages.getString("ActivationWizard.18"), Messages.getString("ActivationWizard.19")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Requests One Time Password -> Sends a one time password to the Daisho ID.
	 * @throws RemoteException
	 */
	private void performRequestOTP() throws RemoteException {
		Shell shell = getContainer().getShell();
		// Perform the operation
		log
				.debug("Activation Wizard - Action: Request a verification password"); //$NON-NLS-1$
		handler.setProgressListener(loginPage);
		handler.requestOneTimePassword(loginPage.getLogin(), loginPage.getPassword());
		// Show message to the user
		MessageDialog.openInformation(shell,
						Messages.getString("ActivationWizard.21"), Messages.getString("ActivationWizard.22")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Sets if the process can be finished or not
	 * @param canFinish
	 * @param page
	 */
	protected void setCanFinish(boolean canFinish, String page) {
		// The last page and the finish flag change together, so performFinish acts on the page
		// that enabled finishing.
		lastPage = page;
		this.canFinish = canFinish;
	}

	/**
	 * Updates username and password in the licensing page
	 * @param username Daisho ID
	 * @param password Daisho ID password
	 */
	public void updateUsernamePassword(String username, String password) {
		// The licensing page may not exist in every wizard, so the update is skipped then.
		if (licensingPage != null) {
			licensingPage.setUsername(username);
			licensingPage.setPassword(password);
		}
	}
}
