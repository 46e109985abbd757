/*
 * Builds the registration form: e-mail, password and confirmation fields, an e-mail contact
 * checkbox, three informational labels and a don't-show-again checkbox. Callers read the entries
 * through the getters and attach one ModifyListener to all three text fields so they can
 * re-validate as the user types. The don't-show-again choice is loaded from
 * RegistrationPreferences at construction and written back on every toggle.
 */
package com.miberex.daisho.activation.ui.registration;

import com.miberex.daisho.gui_core.widgets.Checkbox;

import org.eclipse.swt.SWT;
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

public class RegistrationComposite extends Composite {

	private static final String MESSAGE_1 =
		Messages.getString("RegistrationComposite.0"); //$NON-NLS-1$

	private static final String MESSAGE_2 =
		Messages.getString("RegistrationComposite.1"); //$NON-NLS-1$

	private static final String MESSAGE_3 =
		Messages.getString("RegistrationComposite.2"); //$NON-NLS-1$

	private static final String REGISTRATION_INFO = 
		Messages.getString("RegistrationComposite.3"); //$NON-NLS-1$

	private static final String ADDRESS_LABEL =
		Messages.getString("RegistrationComposite.4"); //$NON-NLS-1$

	private static final String PASSWORD_LABEL =
		Messages.getString("RegistrationComposite.5"); //$NON-NLS-1$

	private static final String CONFIRM_LABEL =
		Messages.getString("RegistrationComposite.6"); //$NON-NLS-1$

	private static final String NOTIFY_LABEL = 
		Messages.getString("RegistrationComposite.7"); //$NON-NLS-1$

	private static final String DONT_SHOW_LABEL =
		Messages.getString("RegistrationComposite.8"); //$NON-NLS-1$

	/**
	 * Shared by the constructor, which reads the stored flag, and by the checkbox listener, which
	 * writes it.
	 */
	private final RegistrationPreferences prefs = new RegistrationPreferences();

	/**
	 * Package-private, so classes in this package can reach the widgets directly as well as
	 * through the getters.
	 */
	final Text addressText;
	final Text passwordText;
	final Text confirmText;

	final Checkbox notifyCheckbox;

	final Button dontShowAgainButton;

	public RegistrationComposite(Composite parent, int style) {
		super(parent, style);

		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 10;
		layout.marginWidth = 10;
		setLayout(layout);

		final Group entryGroup = new Group(this, SWT.NONE);
		entryGroup.setText(REGISTRATION_INFO);
		entryGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Two columns: each label sits right-aligned in the first and its field fills the second.
		entryGroup.setLayout(new GridLayout(2, false));

		final Label addressLabel = new Label(entryGroup, SWT.WRAP);
		addressLabel.setText(ADDRESS_LABEL);
		addressLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		addressText = new Text(entryGroup, SWT.BORDER);
		addressText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Label passwordLabel = new Label(entryGroup, SWT.WRAP);
		passwordLabel.setText(PASSWORD_LABEL);
		passwordLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		// SWT.PASSWORD masks the typed characters in both password fields.
		passwordText = new Text(entryGroup, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Label confirmLabel = new Label(entryGroup, SWT.WRAP);
		confirmLabel.setText(CONFIRM_LABEL);
		confirmLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		confirmText = new Text(entryGroup, SWT.BORDER | SWT.PASSWORD);
		confirmText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		//Dummy widget to fill space in the second column
		new Label(entryGroup, SWT.NONE);

		// Because it follows the placeholder label, it lands in the second column under the text
		// fields; it starts checked, so contact is allowed unless the user clears it.
		notifyCheckbox = new Checkbox(entryGroup, SWT.CHECK);
		notifyCheckbox.setText(NOTIFY_LABEL);
		notifyCheckbox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		notifyCheckbox.setSelection(true);

		final Label messageLabel1 = new Label(this, SWT.WRAP);
		messageLabel1.setText(MESSAGE_1);
		messageLabel1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Label messageLabel2 = new Label(this, SWT.WRAP);
		messageLabel2.setText(MESSAGE_2);
		messageLabel2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Label messageLabel3 = new Label(this, SWT.WRAP);
		messageLabel3.setText(MESSAGE_3);
		messageLabel3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		dontShowAgainButton = new Button(this, SWT.CHECK);
		dontShowAgainButton.setText(DONT_SHOW_LABEL);
		// With grabExcessVertical set to true and bottom alignment, this checkbox moves to the
		// bottom of the composite when extra height is available.
		dontShowAgainButton.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, true));
		dontShowAgainButton.setSelection(prefs.dontShowRegistrationDialog());
		dontShowAgainButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				final boolean dontShowAgain = dontShowAgainButton.getSelection();
				// Saved at once on each toggle instead of when the dialog closes, so the choice
				// persists however the dialog is later closed.
				prefs.setDontShowRegistrationDialog(dontShowAgain);
			}
		});
		
	}

	/**
	 * @return the text that the user entered as an email address
	 */
	public String getEmailAddress() {
		return addressText.getText();
	}

	public String getPassword() {
		return passwordText.getText();
	}

	/**
	 * Uses an exact, case-sensitive comparison; two empty fields count as matching, so an empty
	 * password has to be checked separately.
	 */
	public boolean passwordsMatch() {
		final String password = passwordText.getText();
		final String confirm = confirmText.getText();
		return password.equals(confirm);
	}

	public boolean allowEmailContact() {
		return notifyCheckbox.getSelection();
	}

	public boolean isDontShowAgain() {
		return dontShowAgainButton.getSelection();
	}

	/**
	 * Attaches the same listener to all three text fields but not to the checkboxes, so checkbox
	 * changes fire no modify event.
	 */
	public void addModifyListener(ModifyListener listener) {
		addressText.addModifyListener(listener);
		passwordText.addModifyListener(listener);
		confirmText.addModifyListener(listener);
	}

}
