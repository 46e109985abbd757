/*
 * Shows a registration dialog that takes an email address and a password entered twice, and on
 * Register runs an activation. The static show method opens it only while the license status is
 * NOT_REGISTERED and no other dialog opened through show is still up. Each text change in
 * RegistrationComposite calls validate, which sets the title-area error and enables Register only
 * when every check passes. okPressed then disables the inputs, runs ActivationRunnable and, on
 * success, refreshes the license status before closing.
 */
package com.miberex.daisho.activation.ui.registration;

import com.miberex.daisho.core.activation.LicenseStatus;
import com.miberex.daisho.core.activation.LicenseUtil;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class RegistrationDialog extends TitleAreaDialog {
	private static final String TITLE = Messages.getString("RegistrationDialog.0"); //$NON-NLS-1$
	private static final String TITLE_MESSAGE = Messages.getString("RegistrationDialog.1"); //$NON-NLS-1$
	private static final String PASSWORD_MATCH_ERROR = Messages.getString("RegistrationDialog.2"); //$NON-NLS-1$
	private static final String PASSWORD_LENGTH_ERROR = Messages.getString("RegistrationDialog.3"); //$NON-NLS-1$
	private static final String EMAIL_ADDRESS_ERROR = Messages.getString("RegistrationDialog.4"); //$NON-NLS-1$
	private static final String REGISTER_BUTTON = Messages.getString("RegistrationDialog.5"); //$NON-NLS-1$
	private static final String NOT_NOW_BUTTON = Messages.getString("RegistrationDialog.6"); //$NON-NLS-1$
	
	/**
	 * Guards show against reentry; it is set before the blocking open() and cleared in finally, so
	 * a thrown exception does not block later calls.
	 */
	private static boolean open = false;
	
	private RegistrationComposite registrationComposite;

	/**
	 * Returns true only when the dialog closed through OK, which happens only after a successful
	 * activation; it returns false if the dialog is already open, the product is registered, or
	 * the user cancels.
	 */
	public static boolean show(Shell shell) {
		if (!open && notRegistered()) {
			try {
				open = true;
				RegistrationDialog dialog = new RegistrationDialog(shell);
				// open() blocks until the dialog closes; 0 is the OK return code.
				int result = dialog.open();
				return result == 0;
			} finally {
				open = false;
			}
		}
		
		return false;
	}
	
	private static boolean notRegistered() {
		if (LicenseUtil.getStatus() == LicenseStatus.NOT_REGISTERED) {
			return true;
		}
		
		return false;
	}
	
	public RegistrationDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		registrationComposite = new RegistrationComposite(container, SWT.NONE);
		registrationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Each edit in the composite runs validate, so the Register button follows the current
		// input.
		registrationComposite.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		
		Label separator = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		return container;
	}
	
	@Override
	protected void okPressed() {
		// Disabling Register first stops a second click from starting another activation while the
		// runnable is working.
		enableRegisterButton(false);
		if (activate()) {
			enableProVersion();
			super.okPressed();
		} else {
			enableRegisterButton(true);
		}
	}

	private boolean activate() {
		// The whole widget tree is disabled recursively, because disabling only the parent
		// composite would leave its children looking editable.
		disableControl(registrationComposite);
		ActivationRunnable runnable = getActivationRunnable();
		return runnable.run(getShell());
	}
	
	private ActivationRunnable getActivationRunnable() {
		String email = registrationComposite.getEmailAddress();
		String password = registrationComposite.getPassword();
		boolean allowEmail = registrationComposite.allowEmailContact();
		
		return new ActivationRunnable(email, password, allowEmail);
	}
	
	private void enableProVersion() {
		LicenseUtil.licenseStatusUpdated();
	}

	private void disableControl(Control control) {
		control.setEnabled(false);
		if (control instanceof Composite) {
			Composite composite = (Composite) control;
			for (Control child : composite.getChildren()) {
				disableControl(child);
			}
		}
	}

	/**
	 * The checks run in a fixed order and only the first failure is reported; for example, two
	 * different 5-character passwords show the match error, not the length error.
	 */
	private void validate() {
		String password = registrationComposite.getPassword();
		
		if (!registrationComposite.passwordsMatch()) {
			setErrorMessage(PASSWORD_MATCH_ERROR);
			enableRegisterButton(false);
		} else if (password.length() < 8) {
			setErrorMessage(PASSWORD_LENGTH_ERROR);
			enableRegisterButton(false);
		} else if (!emailAddressIsValid()) {
			setErrorMessage(EMAIL_ADDRESS_ERROR);
			enableRegisterButton(false);
		} else {
			setErrorMessage(null);
			enableRegisterButton(true);
		}
	}

	private boolean emailAddressIsValid() {
		try {
			String address = registrationComposite.getEmailAddress();
			
			if (address == null || address.isEmpty()) {
				return false;
			}
			
			InternetAddress emailAddr = new InternetAddress(address, true);
			String addressPart = emailAddr.getAddress();
			if (!address.equals(addressPart)) {
				return false;
			}

		} catch (AddressException e) {
			return false;
		}
		return true;
	}

	private void enableRegisterButton(boolean enabled) {
		// getButton gives null before the button bar exists, so this may only run after the
		// buttons are created, as create does after super.create().
		Button registerButton = getButton(OK);
		registerButton.setEnabled(enabled);
	}

	@Override
	public void create() {
		super.create();
		setTitle(TITLE);
		setMessage(TITLE_MESSAGE);
		// Register starts disabled because validate runs only on the first modify event.
		enableRegisterButton(false);
	}

	@Override
	protected Point getInitialSize() {
		return getShell().computeSize(550, 600);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Register is the default button, so Enter triggers registration only while validation has
		// enabled it.
		createButton(parent, IDialogConstants.OK_ID, REGISTER_BUTTON, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NOT_NOW_BUTTON, false);
	}
}
