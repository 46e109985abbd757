/*
 * Wizard page that creates an online account from an email address, a password typed twice and a
 * mailing opt-in checkbox. Each edit to the three text fields reruns checkInput, which shows the
 * first problem as the page error and enables the create button only when every check passes.
 * Pressing the button disables the inputs and calls the activation handler with the entered
 * values, the owner's names and language, and the progress bar. Success shows an information
 * dialog and disables the button. Failure shows the error codes or a generic message, re-enables
 * the inputs and resets the progress. Owner data is reloaded whenever visibility changes, if
 * online licensing is possible.
 */
package com.miberex.daisho.gui.startup;

import com.miberex.daisho.core.activation.ActivationHandler;
import com.miberex.daisho.core.activation.ActivationUtils;
import com.miberex.daisho.core.activation.common.ErrorCode;
import com.miberex.daisho.core.startup.StartupConfig;
import com.miberex.daisho.core.utils.EmailAddressValidator;
import com.miberex.daisho.gui_core.progress.ProgressMonitor;

import java.rmi.RemoteException;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This page is responsible for creating online accounts from within the app.
 */
public class AccountCreationPage extends WizardPage {

    /**
     * Spacing and margins of the outer container; the inner account group uses its own literal
     * margins.
     */
    public static final int VERTICAL_SPACING = 10;
    public static final int MARGIN_WIDTH = 10;
    public static final int MARGIN_HEIGHT = 10;

    Logger log = Logger.getLogger(AccountCreationPage.class);

    /** Fixed texts. */
    private static final String TITLE = Messages.getString("AccountCreationPage.0"); //$NON-NLS-1$
    private static final String DESCRIPTION = Messages.getString("AccountCreationPage.1"); //$NON-NLS-1$
    static final String SUCCESS_TITLE = Messages.getString("ActivationWizard.4"); //$NON-NLS-1$
    static final String SUCCESS_MESSAGE_ACCOUNT = Messages
            .getString("ActivationWizard.5"); //$NON-NLS-1$

    /** Widgets. */
    private Group grpAccountData;
    /**
     * Hidden until account creation starts, and passed to the activation handler to report
     * progress.
     */
    private ProgressMonitor barProgress;
    private Label lblEmail;

    private Label lblPassword;
    private Label lblPasswordCheck;
    private Label pleaseKeepMeLabel;

    private Text txtPasswordCheck;
    private Text txtPassword;
    private Text txtEmail;

    private Button createAccountButton;
    private Button allowEmailButton;

    /**
     * Filled by getOwnerSettings. If online licensing is not possible that method never runs, and
     * these stay null when passed to createAccount.
     */
    private String firstName;
    private String lastName;
    private String language;

    public AccountCreationPage(String name) {
        super(name);
        this.setTitle(TITLE);
        this.setDescription(DESCRIPTION);
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = VERTICAL_SPACING;
        layout.marginHeight = MARGIN_HEIGHT;
        layout.marginWidth = MARGIN_WIDTH;
        container.setLayout(layout);

        setControl(container);

        {
            final Label lblExplanation = new Label(container, SWT.WRAP);
            lblExplanation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            lblExplanation.setText(Messages.getString("AccountCreationPage.lblExplanation.text")); //$NON-NLS-1$
        }

        grpAccountData = new Group(container, SWT.NONE);
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        grpAccountData.setLayout(gridLayout);
        grpAccountData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        grpAccountData.setText(Messages.getString("AccountCreationPage.10")); //$NON-NLS-1$

        lblEmail = new Label(grpAccountData, SWT.NONE);
        lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        lblEmail.setText(Messages.getString("AccountCreationPage.12")); //$NON-NLS-1$

        txtEmail = new Text(grpAccountData, SWT.BORDER);
        txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Initial focus goes to the email field; setVisible later moves it to the password field.
        txtEmail.setFocus();

        lblPassword = new Label(grpAccountData, SWT.NONE);
        lblPassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        lblPassword.setText(Messages.getString("AccountCreationPage.14")); //$NON-NLS-1$

        txtPassword = new Text(grpAccountData, SWT.BORDER | SWT.PASSWORD);
        txtPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        lblPasswordCheck = new Label(grpAccountData, SWT.NONE);
        lblPasswordCheck.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        lblPasswordCheck.setText(Messages.getString("AccountCreationPage.15")); //$NON-NLS-1$

        txtPasswordCheck = new Text(grpAccountData, SWT.BORDER | SWT.PASSWORD);
        txtPasswordCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        // A single listener serves all three text fields, so any edit revalidates every field, not
        // just the changed one.
        ModifyListener modifyListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                checkInput();
            }
        };
        txtPasswordCheck.addModifyListener(modifyListener);
        txtPassword.addModifyListener(modifyListener);
        txtEmail.addModifyListener(modifyListener);

        final Composite group = new Composite(grpAccountData, SWT.NONE);
        group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        group.setLayout(new GridLayout(2, false));
        {
            allowEmailButton = new Button(group, SWT.CHECK);
            allowEmailButton.setSelection(true);
            {
                pleaseKeepMeLabel = new Label(group, SWT.WRAP);
                pleaseKeepMeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                pleaseKeepMeLabel.setText(Messages.getString("AccountCreationPage.29") + //$NON-NLS-1$
                        Messages.getString("AccountCreationPage.30")); //$NON-NLS-1$
            }
            {
                createAccountButton = new Button(group, SWT.NONE);
                createAccountButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false,
                        2, 1));
                createAccountButton.addSelectionListener(new SelectionAdapter() {

                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // The inputs are disabled before the call, and the account request then
                        // runs directly inside this selection handler.
                        setControlsEnabled(false);
                        performAccountCreation();

                    }
                });
                createAccountButton.setText(Messages.getString("AccountCreationPage.26")); //$NON-NLS-1$
                // Starts disabled; only checkInput enables it, once all inputs are valid.
                createAccountButton.setEnabled(false);
            }
        }

        {
            barProgress = new ProgressMonitor(container, SWT.NONE);
            barProgress.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
            barProgress.setVisible(false);
        }

        parent.getShell().layout(true);
        parent.layout(true);

        /** Check to see whether account creation is possible. */
        if (!ActivationUtils.canLicenseOnline()) {
            setControlsEnabled(false);
            setErrorMessage(Messages.getString("AccountCreationPage.31")); //$NON-NLS-1$
        }

    }

    /**
     * Checks in a fixed order and reports only the first failure: empty email, invalid email,
     * empty password, password shorter than 8 characters, then a mismatched confirmation. The
     * email is trimmed before checking but the passwords are not, so spaces count toward the
     * length. For example, a 7-character password is rejected, while an 8-character one that
     * matches its confirmation enables the button.
     */
    private void checkInput() {
        String e = this.txtEmail.getText().trim();
        if (e.isEmpty()) {
            setCreateAccountButtonEnabled(false, Messages.getString("AccountCreationPage.20")); //$NON-NLS-1$
        } else if (!EmailAddressValidator.isEmailValid(e)) {
            setCreateAccountButtonEnabled(false, Messages.getString("AccountCreationPage.19")); //$NON-NLS-1$
        } else {
            e = txtPassword.getText();
            if (e == null || e.isEmpty()) {
                setCreateAccountButtonEnabled(false, Messages.getString("AccountCreationPage.23")); //$NON-NLS-1$
            } else if (e.length() < 8) {
                setCreateAccountButtonEnabled(false, Messages.getString("AccountCreationPage.21")); //$NON-NLS-1$
            } else {
                e = txtPasswordCheck.getText();
                if (!txtPassword.getText().equals(e)) {
                    setCreateAccountButtonEnabled(false, Messages.getString("AccountCreationPage.22")); //$NON-NLS-1$
                } else {
                    setCreateAccountButtonEnabled(true, null);
                }
            }
        }
    }

    /**
     * A null message clears the page's error message, which is how a fully valid form removes the
     * last error.
     */
    private void setCreateAccountButtonEnabled(boolean enabled, String message) {
        this.createAccountButton.setEnabled(enabled);
        setErrorMessage(message);
    }

    /**
     * Returning null for both neighbours gives this page no back or next page in the wizard.
     */
    @Override
    public IWizardPage getPreviousPage() {
        return null;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    /**
     * Returns the raw, untrimmed text, unlike the value checkInput validated.
     */
    public String getEmail() {
        return txtEmail.getText();
    }

    public String getPassword() {
        return txtPassword.getText();
    }

    public String getPasswordCheck() {
        return txtPasswordCheck.getText();
    }

    public boolean getAllowsEmail() {
        return allowEmailButton.getSelection();
    }

    /**
     * Called after the button press has disabled the inputs: the progress bar is shown, the values
     * are read and the account is requested. Any exception goes to handleException before it is
     * logged; success goes to showSuccess.
     */
    public void performAccountCreation() {
        barProgress.setVisible(true);
        log.debug("Activation Wizard - Action: Create account"); //$NON-NLS-1$

        String email = getEmail();
        String password = getPassword();
        boolean allowsEmail = getAllowsEmail();
        try {
            ActivationHandler handler = new ActivationHandler();
            // The email value is passed for both of the first two arguments.
            handler.createAccount(email, email, password, allowsEmail, firstName, lastName,
                    language, barProgress);
            showSuccess();
        } catch (Exception e) {
            handleException(e);
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Completes the progress bar and disables the create button. The inputs stay disabled from the
     * button press, so the form cannot be submitted again.
     */
    private void showSuccess() {
        barProgress.done();
        createAccountButton.setEnabled(false);
        MessageDialog.openInformation(getShell(), SUCCESS_TITLE, SUCCESS_MESSAGE_ACCOUNT);
    }

    /**
     * Handle any exceptions encountered while creating the account.
     */
    private void handleException(Exception e) {
        String title;
        String message;

        if (e instanceof RemoteException) {
            handleAccountCreationException((RemoteException) e);
        } else {
            title = Messages.getString("AccountCreationPage.24"); //$NON-NLS-1$
            message = Messages.getString("AccountCreationPage.25") + //$NON-NLS-1$
                    Messages.getString("AccountCreationPage.28"); //$NON-NLS-1$
            MessageDialog.openError(getShell(), title, message);
        }

        setControlsEnabled(true);
        barProgress.setSelection(0);
    }

    /**
     * Shows the messages for the error codes of the RemoteException and of its cause, if any.
     */
    private void handleAccountCreationException(RemoteException e) {
        // The message of the exception and, when present, of its cause are each cut at the first
        // semicolon and translated by ErrorCode, and the two texts are joined with a space.
        // Example: messages "A;x" and "B" give the text for A, a space, then the text for B.
        Throwable e1 = null;
        Throwable e2 = null;
        String firstCode = null;
        String secondCode = null;

        e1 = e;
        e2 = e1.getCause();
        firstCode = e1.getMessage();
        firstCode = cleanErrorCode(firstCode);

        if (e2 != null) {
            secondCode = e2.getMessage();
            secondCode = cleanErrorCode(secondCode);
        }

        String message = ErrorCode.getMessage(firstCode);
        if (secondCode != null) {
            message = message + " " + ErrorCode.getMessage(secondCode); //$NON-NLS-1$
        }
        MessageDialog.openError(getShell(), Messages.getString("AccountCreationPage.33"), message);
    }

    /**
     * Keeps the part before the first semicolon, so "A;x" gives "A". A semicolon at index 0 leaves
     * the code unchanged, so ";x" is returned as it is.
     */
    private String cleanErrorCode(String code) {
        if (code.contains(";")) {
            int index = code.indexOf(';');
            if (index > 0) {
                return code.substring(0, index);
            }
        }
        return code;
    }

    /**
     * Fills the names and the email field from the owner configuration, replacing any typed email.
     * The language is the three-letter ISO code of the default locale, e.g. "eng" for English.
     */
    private void getOwnerSettings() {
        StartupConfig.OwnerData config = StartupConfig.getOwnerConfig();

        firstName = config.getFirstName();
        lastName = config.getLastName();
        txtEmail.setText(config.getEmailAddress());
        language = Locale.getDefault().getISO3Language();
    }

    /**
     * Runs on every show or hide, so the owner data is reloaded each time if online licensing is
     * possible. Focus then moves to the password, since the email is prefilled.
     */
    @Override
    public void setVisible(boolean visible) {
        if (ActivationUtils.canLicenseOnline()) {
            getOwnerSettings();
        }
        super.setVisible(visible);
        txtPassword.forceFocus();

    }

    /**
     * The create button is left out here; its state comes from checkInput and showSuccess.
     */
    private void setControlsEnabled(boolean enabled) {
        lblEmail.setEnabled(enabled);
        txtEmail.setEnabled(enabled);
        lblPassword.setEnabled(enabled);
        txtPassword.setEnabled(enabled);
        lblPasswordCheck.setEnabled(enabled);
        txtPasswordCheck.setEnabled(enabled);
        allowEmailButton.setEnabled(enabled);
        pleaseKeepMeLabel.setEnabled(enabled);
    }
}
