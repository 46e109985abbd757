/*
 * Collects a contact's first name, last name and e-mail address in a modal JFace dialog,
 * pre-filling the fields from the address and display name given to the constructor.
 * createDialogArea builds a two-column grid of labels and text fields and splits the name with
 * parseName. buttonPressed validates the address only on OK. An invalid or empty address shows an
 * error and keeps the dialog open; otherwise the address and both names are copied into fields.
 * The getters read those copies, so they are meant for use after the dialog returned OK.
 */
package com.miberex.daisho.gui_core.dialogs;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddNewContactDialog extends Dialog {
	private Text addressText;
	private Text lastNameText;
	private Text firstNameText;
	/**
	 * Constructor values, used only to pre-fill the widgets; the fields below them hold what the
	 * user confirmed.
	 */
	private String addressString;
	private String nameString;
	/**
	 * Set only when OK passes validation, and getAddress dereferences it, so getAddress needs a
	 * dialog that ended with OK.
	 */
	private InternetAddress iAddress;
	private String firstName;
	private String lastName;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 * @param address
	 * @param name
	 */
	public AddNewContactDialog(Shell parentShell, java.lang.String address,
			java.lang.String name) {
		super(parentShell);
		addressString = address;
		nameString = name;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);

		Label firstNameLabel = new Label(container, SWT.NONE);
		firstNameLabel.setText(Messages.getString("AddNewContactDialog.0")); //$NON-NLS-1$

		firstNameText = new Text(container, SWT.BORDER);
		firstNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		Label lbllastname = new Label(container, SWT.NONE);
		lbllastname.setText(Messages.getString("AddNewContactDialog.1")); //$NON-NLS-1$

		lastNameText = new Text(container, SWT.BORDER);
		lastNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		Label lblemail = new Label(container, SWT.NONE);
		lblemail.setText(Messages.getString("AddNewContactDialog.2")); //$NON-NLS-1$

		addressText = new Text(container, SWT.BORDER);
		addressText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		// With a display name, its first token goes to the first-name field and the rest to the
		// last-name field; without one, the address itself is put in the first-name field.
		if (nameString != null) {
			Name nameInformation = parseName(nameString);
			firstNameText.setText(nameInformation.getFirstName() == null ? ""
					: nameInformation.getFirstName());
			lastNameText.setText(nameInformation.getLastName() == null ? ""
					: nameInformation.getLastName());
		} else {
			firstNameText.setText(addressString == null ? "" : addressString);
		}
		// Selects the pre-filled first name so typing replaces it.
		firstNameText.selectAll();

		if (addressString != null)
			addressText.setText(addressString);

		return container;
	}

	/**
	 * Splits on runs of whitespace: "Jane Doe" gives first "Jane" and last "Doe". A single token
	 * leaves last name null, which createDialogArea shows as empty. Leading whitespace yields an
	 * empty first token, so first name becomes "".
	 */
	private Name parseName(String forParsing) {
		Name nameInformation = new Name();
		String names[] = forParsing.split("[ \t\n\f\r]+");
		String firstName = null;
		String lastName = null;

		for (int i = 0; i < names.length; i++) {
			if (i == 0)
				firstName = names[i];
			else
				lastName = lastName == null ? names[i]
						: lastName + names[i];
		}

		nameInformation.firstName = firstName;
		nameInformation.lastName = lastName;
		return nameInformation;
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				false);
		createButton(parent, IDialogConstants.CANCEL_ID,
				"Cancel", false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Width is fixed at 427 pixels; -1 is SWT.DEFAULT, so the height is computed from the
		// contents.
		return getShell().computeSize(427, -1);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getString("AddNewContactDialog.7")); //$NON-NLS-1$
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only OK is checked; Cancel falls straight through to the default handling, which closes
		// the dialog.
		if (buttonId == IDialogConstants.OK_ID) {
			InternetAddress iAddress = null;
			boolean valid = true;
			try {
				// InternetAddress parses the text and validate applies the stricter syntax check;
				// either can throw AddressException.
				iAddress = new InternetAddress(addressText.getText());
				iAddress.validate();
			} catch (AddressException e) {
				valid = false;
			}
			// The explicit empty check rejects a blank field whatever the parser does with it;
			// returning early skips super.buttonPressed, so the dialog stays open.
			if (!valid || addressText.getText().isEmpty()) {
				MessageDialog
						.openError(
								getShell(),
								Messages.getString("AddNewContactDialog.3"), //$NON-NLS-1$
								Messages.getString("AddNewContactDialog.4")); //$NON-NLS-1$
				return;
			}
			this.iAddress = iAddress;
			firstName = firstNameText.getText().isEmpty() ? "" : firstNameText //$NON-NLS-1$
					.getText();
			lastName = lastNameText
					.getText().isEmpty() ? "" : //$NON-NLS-1$
					lastNameText.getText();
		}
		// For OK this reaches Dialog's okPressed, which sets the return code and closes the
		// dialog.
		super.buttonPressed(buttonId);
	}

	private class Name {
		String firstName;
		String lastName;

		String getFirstName() {
			return firstName;
		}

		String getLastName() {
			return lastName;
		}
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getAddress() {
		return iAddress.getAddress();
	}
}
