/*
 * Collects an e-mail address and a password, typed twice, for a new activation-server account.
 * Depending on the licensing and startup_wizard flags, it either creates the account from this
 * page or only validates the input for the surrounding wizard. Every key release in the three
 * fields runs checkInput, which sets the hasEmail and hasPassword flags and then decides whether
 * the create button is enabled and whether the page is complete. The create button calls
 * performAccountCreation, which passes the page itself to an ActivationHandler as progress
 * listener. It also sends the names and language that getOwnerSettings loads each time the page's
 * visibility changes.
 */
package com.miberex.daisho.activation.wizard;

import com.miberex.daisho.activation.ActivationHandler;
import com.miberex.daisho.activation.utils.ActivationUtils;
import com.miberex.daisho.activation.utils.IProgressListener;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.utils.EmailAddressValidator;

import java.rmi.RemoteException;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AccountCreationPage extends WizardPage implements
		IProgressListener {
	Logger log = Logger.getLogger(AccountCreationPage.class);

	private static final String TITLE = Messages.getString("AccountCreationPage.0"); //$NON-NLS-1$
	
	private static final String DESCRIPTION = Messages.getString("AccountCreationPage.1"); //$NON-NLS-1$
	
	static final String SUCCESS_TITLE = Messages.getString("ActivationWizard.4"); //$NON-NLS-1$
	
	static final String SUCCESS_MESSAGE_ACCOUNT = Messages.getString("ActivationWizard.5"); //$NON-NLS-1$
	
	private static final String TXT_LBL_EXPLAIN = Messages.getString("AccountCreationPage.5") //$NON-NLS-1$
		+ Messages.getString("AccountCreationPage.6") //$NON-NLS-1$
		+ Messages.getString("AccountCreationPage.7") //$NON-NLS-1$
		+ Messages.getString("AccountCreationPage.8"); //$NON-NLS-1$
	
	private Group grpAccountData;

	private ProgressBar barProgress;

	private Text txtPasswordCheck;

	private Text txtPassword;

	private Text txtEmail;

	/**
	 * Validity flags written only by checkInputEmail and checkInputPassword; isPageComplete
	 * combines them with triedToCreate or with the wizard's finish state.
	 */
	private boolean hasEmail;
	private boolean hasPassword;
	private boolean licensing;
	/**
	 * Becomes true only after performAccountCreation returns without an exception; while licensing
	 * it also removes the way back to the previous page.
	 */
	private boolean successful;
	private Button createAccountButton;
	private Button allowEmailButton;
	
	private String firstName;
	private String lastName;
	private String language;
	
	private ActivationHandler handler;
	private boolean startup_wizard;
	private INameProvider nameProvider = null;
	/**
	 * Set before the creation attempt, so it stays true even when creation fails; in the startup
	 * wizard that alone lets checkInput mark the page complete.
	 */
	private boolean triedToCreate;

	/**
	 * Create the Account Creation page
	 * @param name page identifier
	 * @param licensing if the activation process is licensing a node
	 * @param startup_wizard whether it is the startup wizard
	 * @param nameProvider name provider
	 */
	public AccountCreationPage(String name, boolean licensing, boolean startup_wizard, INameProvider nameProvider) {
		super(name);
		setTitle(TITLE);
		setDescription(DESCRIPTION);
		setPageComplete(false);
		this.licensing = licensing;
		this.successful = false;
		this.startup_wizard = startup_wizard;
		this.nameProvider  = nameProvider;
		this.triedToCreate = false;
	}

	/**
	 * Create contents of the wizard.
	 * @param parent 
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.verticalSpacing = ActivationWizard.VERTICAL_SPACING;
		layout.marginHeight = ActivationWizard.MARGIN_HEIGHT;
		layout.marginWidth = ActivationWizard.MARGIN_WIDTH;
		container.setLayout(layout);
		setControl(container);

		// Explanation label
		Label lblExplanation = new Label(container, SWT.WRAP);
		lblExplanation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		lblExplanation.setText(TXT_LBL_EXPLAIN);

		// Credentials
		grpAccountData = new Group(container, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = ActivationWizard.MARGIN_HEIGHT;
		gridLayout.marginWidth = ActivationWizard.MARGIN_WIDTH;
		grpAccountData.setLayout(gridLayout);
		grpAccountData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		grpAccountData.setText(Messages.getString("AccountCreationPage.10")); //$NON-NLS-1$

		// username
		Label lblEmail = new Label(grpAccountData, SWT.NONE);
		lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lblEmail.setText(Messages.getString("AccountCreationPage.12")); //$NON-NLS-1$

		txtEmail = new Text(grpAccountData, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		txtEmail.setFocus();
		// Each of the three fields revalidates all input on every key release, so the error
		// message and button state follow the latest keystroke.
		txtEmail.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				checkInput();
			}
		});

		// password
		Label lblPassword = new Label(grpAccountData, SWT.NONE);
		lblPassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lblPassword.setText(Messages.getString("AccountCreationPage.14")); //$NON-NLS-1$

		txtPassword = new Text(grpAccountData, SWT.BORDER | SWT.PASSWORD);
		txtPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		txtPassword.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				checkInput();
			}
		});

		// password check
		Label lblPasswordCheck = new Label(grpAccountData, SWT.NONE);
		lblPasswordCheck.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lblPasswordCheck.setText(Messages.getString("AccountCreationPage.15")); //$NON-NLS-1$

		txtPasswordCheck = new Text(grpAccountData, SWT.BORDER | SWT.PASSWORD);
		txtPasswordCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		txtPasswordCheck.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				checkInput();
			}
		});

		Composite group = new Composite(grpAccountData, SWT.NONE);
		GridData gd_group = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		group.setLayoutData(gd_group);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		group.setLayout(gridLayout_1);
		
				allowEmailButton = new Button(group, SWT.CHECK);
				allowEmailButton.setSelection(true);
						
						Label pleaseKeepMeLabel = new Label(group, SWT.WRAP);
						pleaseKeepMeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
						pleaseKeepMeLabel.setText(Messages.getString("AccountCreationPage.29")
								+ Messages.getString("AccountCreationPage.30")); //$NON-NLS-1$

		createAccountButton = new Button(group, SWT.NONE);
		createAccountButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
				false, false, 2, 1));
		createAccountButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Make the page inactive
				createAccountButton.setEnabled(false);
				txtEmail.setEnabled(false);
				txtPassword.setEnabled(false);
				txtPasswordCheck.setEnabled(false);
				try {
					// Marked before the call so that a failed attempt still counts as tried for
					// checkInput and isPageComplete.
					triedToCreate = true;
					performAccountCreation();
					successful = true;
					setPageComplete(true);
				} catch (RemoteException e1) {
					MessageDialog
							.openError(container.getShell(), Messages.getString("AccountCreationPage.16"), //$NON-NLS-1$
									Messages.getString("AccountCreationPage.18") //$NON-NLS-1$
									+ Messages.getString("AccountCreationPage.27")); //$NON-NLS-1$
					e1.printStackTrace();
					// The page stays incomplete on failure, so the container re-reads the page and
					// wizard state to refresh its buttons.
					getWizard().getContainer().updateButtons();
				} catch (Exception e2) {
					MessageDialog
							.openError(container.getShell(), Messages.getString("AccountCreationPage.24"), //$NON-NLS-1$
									Messages.getString("AccountCreationPage.25") //$NON-NLS-1$
									+ Messages.getString("AccountCreationPage.28")); //$NON-NLS-1$
					e2.printStackTrace();
					getWizard().getContainer().updateButtons();
				}
			}
		});
		
		// Outside the startup wizard the button is visible only while licensing; in every case it
		// stays disabled until checkInput finds no error.
		if(!startup_wizard){
			createAccountButton.setVisible(licensing);
		}else{
			createAccountButton.setVisible(true);
		}
		
		createAccountButton.setText(Messages.getString("AccountCreationPage.26")); //$NON-NLS-1$
		createAccountButton.setEnabled(false);

		barProgress = new ProgressBar(container, SWT.NONE);
		barProgress.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));
		// Stays hidden until the handler first reports progress through showProgress.
		barProgress.setVisible(false);
		parent.getShell().layout(true);
		parent.layout(true);
	}

	/**
	 * Checks if the user input is correct
	 */
	private void checkInput() {
		// Password rules are checked only once the e-mail passes, so at most one message is shown
		// at a time.
		String message = checkInputEmail();
		if (message == null) {
			message = checkInputPassword();
		}

		setErrorMessage(message);
		// && binds tighter than ||, so the page is complete after a successful creation with valid
		// input, or in the startup wizard after any attempt. For example, successful=false,
		// startup_wizard=true and triedToCreate=true give true even while an error is shown.
		// Without licensing or the startup wizard, the call goes through isPageComplete, which
		// also updates the wizard's finish state.
		if ( licensing || startup_wizard) {
			createAccountButton.setEnabled(getErrorMessage()==null);
			setPageComplete(successful && message == null || startup_wizard && triedToCreate);
		} else
			setPageComplete(isPageComplete());
	}

	/**
	 * Checks if the email address is valid
	 * @return a message
	 */
	private String checkInputEmail() {
		if (txtEmail.getText() == null || txtEmail.getText().equals("")) { //$NON-NLS-1$
			hasEmail = false;
			return Messages.getString("AccountCreationPage.20"); //$NON-NLS-1$
		}

		if (EmailAddressValidator.isEmailValid(txtEmail.getText())) {
			// The assignment inside the condition only stores the flag; a valid address always
			// returns null, and an invalid one always returns message AccountCreationPage.19.
			return (hasEmail = true) ? null : null; 
		} else {
			return (hasEmail = false) ? null : Messages.getString("AccountCreationPage.19"); //$NON-NLS-1$
		}
	}

	/**
	 * Checks if the password has the minimum lenght
	 * 
	 * @return a message
	 */
	private String checkInputPassword() {
		if (txtPassword.getText() != null) {
			// Fewer than 8 characters, for example a 7-character password, gives message
			// AccountCreationPage.21. Eight or more characters that differ from the confirmation
			// give AccountCreationPage.22, so hasPassword becomes true only for a matching
			// password of length 8 or more.
			if (txtPassword.getText().length() < 8) {
				return (hasPassword = false) ? null
						: Messages.getString("AccountCreationPage.21"); //$NON-NLS-1$
			} else if (!txtPasswordCheck.getText().equals(
					txtPassword.getText())) {
				return (hasPassword = false) ? null
						: Messages.getString("AccountCreationPage.22"); //$NON-NLS-1$
			}
		} else {
			return (hasPassword = false) ? null
					: Messages.getString("AccountCreationPage.23"); //$NON-NLS-1$
		}
		return (hasPassword = true) ? null : null;
	}

	/**
	 * Runs both when showing and when hiding: it reloads the names and language, and possibly the
	 * e-mail, and empties both password fields. setText raises no key event, so checkInput does
	 * not run here and hasPassword keeps its last value until the next keystroke.
	 */
	@Override
	public void setVisible(boolean visible) {
		// Load settings from our model or from the database
		getOwnerSettings();
		// Reset password fields
		txtPassword.setText(""); //$NON-NLS-1$
		txtPasswordCheck.setText(""); //$NON-NLS-1$
		super.setVisible(visible);
	}

	@Override
	public boolean isPageComplete() {
		// Without licensing inside an ActivationWizard, this check also tells the wizard whether
		// it may finish, and either records this page's name as its last page or clears it.
		// Otherwise the page completes only after a creation attempt with valid input.
		if (!licensing && getWizard() instanceof ActivationWizard) {
			ActivationWizard wiz = (ActivationWizard) getWizard();
			if (hasEmail && hasPassword) {
				wiz.setCanFinish(true, getName());
				return true;
			} else {
				wiz.setCanFinish(false, null);
				return false;
			}
		}
		if (hasEmail && hasPassword && triedToCreate) {
			return true;
		}
		return false;
	}

	@Override
	public IWizardPage getNextPage() {
		// When licensing, the typed e-mail and password are handed to the licensing page before
		// moving on, with the e-mail serving as the username.
		if (licensing) {
			((ActivationWizard) getWizard()).updateUsernamePassword(
					getEmail(), getPassword());
		}
		return getWizard().getNextPage(this);
	}

	@Override
	public IWizardPage getPreviousPage() {
		// After a successful creation while licensing there is no way back. DigitalIDWizard is
		// tested before ActivationWizard because it is a subclass and would otherwise match the
		// second test and get the licensing start page.
		if (licensing && successful) {
			return null;
		} else if (getWizard() instanceof DigitalIDWizard) {
			return getWizard().getPage(ActivationWizard.START_PAGE_DIGITAL_ID);
		}else if (getWizard() instanceof ActivationWizard) {
			return getWizard().getPage(ActivationWizard.START_PAGE_LICENSING);
		}
		return null;
	}

	/**
	 * Gets the email address
	 * 
	 * @return the email address as a string
	 */
	public String getEmail() {
		return txtEmail.getText();
	}

	/**
	 * Gets the password
	 * 
	 * @return the password as a string
	 */
	public String getPassword() {
		return txtPassword.getText();
	}

	/**
	 * Gets the password check
	 * 
	 * @return the password as a string
	 */
	public String getPasswordCheck() {
		return txtPasswordCheck.getText();
	}

	@Override
	public void showProgress(String actualTask, int percentageDone) {
		// The percentage goes straight into the bar, whose range SWT sets to 0 to 100 by default;
		// IProgressListener.FINISHED is 100, which means a full bar.
		barProgress.setVisible(true);
		barProgress.setSelection(percentageDone);
	}

	@Override
	public void hideProgress() {
		// Reset the progress bar
		barProgress.setSelection(0);
		// The bar is reset to 0 before hiding, so the next showProgress starts from an empty bar.
		barProgress.setVisible(false);
	}

	/**
	 * Returns the selection state of the "ALLOW" mail marketing checkbox
	 * @return selection state of "ALLOW" checkbox
	 */
	public boolean getAllowsEmail() {
		return allowEmailButton.getSelection();
	}


	/**
	 * Creates a user account in the activation server
	 * 
	 * @throws RemoteException
	 *             if there is an issue with the activation server
	 */
	public void performAccountCreation() throws RemoteException {
		// Message
		Shell shell = Display.getCurrent().getActiveShell();
		// Perform the operation
		log.debug("Activation Wizard - Action: Create account"); //$NON-NLS-1$
		// The handler is created once and reused on later clicks.
		if (handler == null) {
			try {
				handler = new ActivationHandler();
			} catch (Exception e) {
				ActivationUtils.handleException(e);
				handler.hideProgress();
			}
		}
		// Registering this page as listener routes the handler's progress to this page's bar. The
		// e-mail is sent both as login and as e-mail address, together with the names and language
		// from getOwnerSettings. A RemoteException skips the success dialog and reaches the button
		// listener.
		handler.setProgressListener(this);
		handler
				.createAccount(getEmail(), getEmail(), getPassword(), getAllowsEmail(), firstName, lastName, language);
		// Show message to the user
		MessageDialog.openInformation(shell, SUCCESS_TITLE,
				SUCCESS_MESSAGE_ACCOUNT);
	}
	
	/**
	 * Load the settings of the DB Owner in the Database. 
	 */
	private void getOwnerSettings() {
		
		// Outside the startup wizard the names come from the database owner's contact; they become
		// empty strings when the owner has no contact and stay unchanged when there is no owner.
		// In the startup wizard a name provider also overwrites the e-mail field, and with neither
		// only the language is set.
		if (!startup_wizard){
			DO_Database_Owner owner = DH_Database_Owner_Handler.getInstance().getDBOwner();
			if (owner != null) {
				DO_Contact ownerContact = owner.getContact();
				if (ownerContact != null) {
					firstName = ownerContact.getFirstName();
					lastName = ownerContact.getLastName();
				} else {
					firstName = ""; //$NON-NLS-1$
					lastName = ""; //$NON-NLS-1$
				}
			}
		}else if (nameProvider != null){
			this.firstName = nameProvider.getFirstname();
			this.lastName = nameProvider.getLastname();
			this.txtEmail.setText(nameProvider.getEmail());
		}
		
		// Three-letter ISO 639-2 code of the default locale, for example "eng" for an English
		// locale.
		language = Locale.getDefault().getISO3Language();
	}
}
