/*
 * Builds the account part of the activation form, where a pair of radio buttons chooses between
 * creating an account and using an existing one. Selecting either radio calls updateTextAreas,
 * which enables or hides rows to match the choice, and also rechecks the confirmation field. Edits
 * to the email and password fields are checked as the user types: a failed check paints the field
 * in ValidatorFactory.INVALID_COLOR and a passed check restores textBackground. isValid combines
 * the blank checks with the same email and password-match checks. Callers can attach their own
 * ModifyListener to all text fields. They can also take a listener that copies another field's
 * text into the email field while no account is selected.
 */
package com.miberex.daisho.activation.ui;

import com.miberex.daisho.core.validation.IValidationDelegate;
import com.miberex.daisho.core.validation.ValidatorFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * This class is a group that encapsulates the general account information.
 *
 */
public class AccountDetailEntry extends Group implements SelectionListener {

	
	/**
	 * Captured right after emailText is created, before any check can recolour it, and used to
	 * restore both emailText and confirmText when their checks pass.
	 */
	private final Color textBackground;
	/**
	 * Kept as a field so that isValid reuses the same check that colours the field on every edit.
	 */
	private final EmailModifyListener emailModificationListener = new EmailModifyListener();
	private final ExternalEmailModifyListener externalEmailModifyListener 
					= new ExternalEmailModifyListener();
	/**
	 * Registered on both radios and both password fields, so the confirm field's colour is
	 * rechecked when either password changes or the account mode flips.
	 */
	private final PasswordChecker passwordChecker = new PasswordChecker();
	
	private final Button noAccount;
	
	private final Button hasAccount;
	
	private final Label emailLabel;
	private final Text emailText;
	
	private final Text passwordText;
	
	private final Label confirmLabel;
	private final Text confirmText;
	
	private final Button allowEmail;
	private final Link forgottenPasswordLink;
	
	public AccountDetailEntry(Composite parent, int style) {
		super(parent, style);
		
		setLayout(new GridLayout(2, false));
		
		noAccount = new Button(this, SWT.RADIO);
		noAccount.setText(Messages.AccountDetailEntry_0);
		noAccount.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 
				2, 1));
		
		// With no account selected at start, the first updateTextAreas call shows the confirm row
		// and the opt-in checkbox, disables the email field and hides the forgotten-password link.
		noAccount.setSelection(true);
		noAccount.addSelectionListener(this);
		noAccount.addSelectionListener(passwordChecker);
		
		hasAccount = new Button(this, SWT.RADIO);
		hasAccount.setText(Messages.AccountDetailEntry_1);
		hasAccount.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 
				2, 1));
		
		hasAccount.addSelectionListener(this);
		hasAccount.addSelectionListener(passwordChecker);
		
		emailLabel = new Label(this, SWT.RIGHT);
		emailLabel.setText(Messages.AccountDetailEntry_2);
		final GridData gd = new GridData(SWT.END, SWT.CENTER, false, false);
		gd.widthHint = InputPage.FIRST_COLUMN_WIDTH;
		emailLabel.setLayoutData(gd);
		
		emailText = new Text(this, SWT.BORDER);
		emailText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		textBackground = emailText.getBackground();
		
		emailText.addModifyListener(emailModificationListener);
		
		
		final Label passwordLabel = new Label(this, SWT.NONE);
		passwordLabel.setText(Messages.AccountDetailEntry_3);
		passwordLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		passwordText = new Text(this, SWT.PASSWORD | SWT.BORDER);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		passwordText.addModifyListener(passwordChecker);
		
		confirmLabel = new Label(this, SWT.NONE);
		confirmLabel.setText(Messages.AccountDetailEntry_4);
		confirmLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		confirmText = new Text(this, SWT.PASSWORD | SWT.BORDER);
		confirmText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		confirmText.addModifyListener(passwordChecker);
		
		allowEmail = new Button(this, SWT.CHECK);
		allowEmail.setText(Messages.AccountDetailEntry_5);
		final GridData allowEmailGd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 
				2, 1);
		allowEmailGd.horizontalIndent = 105;
		allowEmail.setLayoutData(allowEmailGd);
		
		allowEmail.setSelection(true);
		allowEmail.addSelectionListener(this);
		
		forgottenPasswordLink = new Link(this, SWT.NONE);
		forgottenPasswordLink.setText(Messages.AccountDetailEntry_6);
		final GridData forgottenPasswordLinkGd = new GridData(SWT.LEFT, SWT.CENTER, 
						false, false, 2, 1);
		forgottenPasswordLinkGd.horizontalIndent = 105;
		forgottenPasswordLink.setLayoutData(forgottenPasswordLinkGd);
		
		forgottenPasswordLink.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				showForgottenPasswordPage();
			}
		});
		
		// Must run last, because it casts the layout data of confirmText, confirmLabel, allowEmail
		// and forgottenPasswordLink to GridData, and that data only exists once every widget above
		// is built.
		updateTextAreas();
		
	}
	
	/**
	 * Passes the message string to the operating system's associated program; any exception is
	 * printed and swallowed, so a failed launch leaves the form usable.
	 */
	protected void showForgottenPasswordPage() {
		try {
			final String url = Messages.AccountDetailEntry_7;
			Program.launch(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no account, the email field is disabled and the confirm row and opt-in checkbox are
	 * shown; with an account, the email field is editable and only the forgotten-password link is
	 * shown. Setting exclude together with visibility lets GridLayout collapse hidden rows instead
	 * of leaving gaps. Laying out the shell again lets the dialog resize to the new rows.
	 */
	private void updateTextAreas() {
		final boolean noAccount = this.noAccount.getSelection();
		
		emailLabel.setEnabled(!noAccount);
		emailText.setEnabled(!noAccount);
				
		confirmLabel.setEnabled(noAccount);
		confirmText.setEnabled(noAccount);
		GridData gd = (GridData) confirmText.getLayoutData();
		gd.exclude = !noAccount;			
		confirmText.setVisible(noAccount);
		
		gd = (GridData) confirmLabel.getLayoutData();
		gd.exclude = !noAccount;
		confirmLabel.setVisible(noAccount);
	
		gd = (GridData) allowEmail.getLayoutData();
		gd.exclude = !noAccount;
		allowEmail.setVisible(noAccount);
		
		gd = (GridData) forgottenPasswordLink.getLayoutData();
		gd.exclude = noAccount;
		forgottenPasswordLink.setVisible(!noAccount);
		
		this.layout();
		getShell().layout(true, true);
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e) { }

	@Override
	public void widgetSelected(SelectionEvent e) {
		updateTextAreas();		
	}

	/**
	 * The empty override lifts SWT's check against subclassing Group; without it the constructor
	 * throws.
	 */
	@Override
	protected void checkSubclass() { }
	
	/**
	 * Trimmed, so isValid rejects an email field that holds only spaces.
	 */
	public String getEmail() {
		return emailText.getText().trim();
	}
	
	public void setEmail(String email) {
		email = cleanString(email);
		emailText.setText(email);
	}
	
	public String getPassword() {
		return passwordText.getText().trim();
	}

	public void setPassword(String password) {
		password = cleanString(password);
		passwordText.setText(password);
	}
	
	private String getConfirm() {
		return confirmText.getText().trim();
	}
	
	public void setConfirm(String confirm) {
		confirm = cleanString(confirm);
		confirmText.setText(confirm);
	}
	
	/**
	 * Maps null to an empty string because Text.setText rejects null, and trims anything else; for
	 * example, " abc " becomes "abc".
	 */
	private String cleanString(String string) {
		if(string == null) {
			return ""; //$NON-NLS-1$
		}
		
		return string.trim();
	}

	public boolean hasAccount() {
		return hasAccount.getSelection();
	}
	
	/**
	 * Both radios are set by hand because setting a radio from code does not clear its sibling;
	 * the rows are then refreshed to match.
	 */
	public void setHasAccount(boolean value) {
		hasAccount.setSelection(value);
		noAccount.setSelection(!value);
		confirmText.setEnabled(!value);
		updateTextAreas();
	}

	public boolean allowEmail() {
		return allowEmail.getSelection();
	}
	
	public void setAllowEmail(boolean allow) {
		allowEmail.setSelection(allow);
	}
	
	public ModifyListener getEmailModifyListener() {
		return externalEmailModifyListener;
	}

	/**
	 * Validation of account information
	 * 
	 * @return true or false to indicate validity
	 */
	public boolean isValid() {
		// Stops at the first failure; the email check and the match check also recolour their
		// fields, so calling this refreshes what the user sees.
		if(getEmail().isEmpty()) {
			return false;
		}
		
		if(getPassword().isEmpty()) {
			return false;
		}
		
		if(!emailModificationListener.validateEmail()) {
			return false;
		}
		
		if(!passwordChecker.checkPasswordsMatch()) {
			return false;
		}
		
		return true;
	}
	
	private class ExternalEmailModifyListener implements ModifyListener {
		
		@Override
		public void modifyText(ModifyEvent e) {
			// Only while no account is selected does the outside field drive emailText, so an
			// existing-account email the user typed is left alone. The cast requires that this
			// listener is attached only to a Text.
			if(!hasAccount()) {
				final Text textArea = (Text) e.widget;
				final String externalEmail = textArea.getText();
				emailText.setText(externalEmail);
			}
		}
	}
	
	private class EmailModifyListener implements ModifyListener {

		private final IValidationDelegate emailValidator 
					= ValidatorFactory.getEmailAddressValidator();
		
		public void modifyText(ModifyEvent e) {
			validateEmail();
		}
		
		/**
		 * Validates the raw text and returns the result, so a caller gets a verdict and an updated
		 * field colour in one call.
		 */
		public boolean validateEmail() {
			final String email = emailText.getText();
			if(emailValidator.validate(email)) {
				emailText.setBackground(textBackground);
				return true;
			} else {
				emailText.setBackground(ValidatorFactory.INVALID_COLOR);
				return false;
			}
			
		}
	}
	
	/**
	 * This method prepares the given listener to be added to both the
	 * email text box and the password fields. This is the method that should
	 * be used for other classes to listen for changes in email and password.
	 */
	public void addModifyListener(ModifyListener listener) {
		// Registered on all three text fields, so a listener hears every change that can affect
		// isValid.
		emailText.addModifyListener(listener);
		passwordText.addModifyListener(listener);
		confirmText.addModifyListener(listener);
	}
	
	/**
	 * Extends SelectionAdapter so that the same object can listen to radio selections and to text
	 * edits.
	 */
	private class PasswordChecker extends SelectionAdapter implements ModifyListener {
		
		@Override
		public void modifyText(ModifyEvent e) {
			checkPasswordsMatch();
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			checkPasswordsMatch();
		}
		
		/**
		 * With an account there is nothing to confirm, so the field is reset and true is returned.
		 * Otherwise both values are trimmed before comparing: "abc " and "abc" match, while "abc"
		 * and "abd" do not and turn the confirm field to the invalid colour.
		 */
		public boolean checkPasswordsMatch() {
			boolean match = false;
			if(!hasAccount()) {
				final String password = getPassword();
				final String confirm = getConfirm();
				match = password.equals(confirm);
				if(!match) {
					confirmText.setBackground(ValidatorFactory.INVALID_COLOR);
					return false;
				}
			}
			
			confirmText.setBackground(textBackground);
			return true;
		}
		
	}
}
