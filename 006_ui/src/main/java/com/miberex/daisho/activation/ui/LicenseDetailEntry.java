/*
 * An SWT group that lays out five labelled text fields (first name, last name, email, purchase id,
 * license key) in a two-column grid. Every edit to any field re-runs isLicenseValid, which checks
 * the key against the other four values through LicenseUtil.isValid and tints the key field. The
 * email field also has its own format check that tints only that field. Both checks share
 * textBackground to restore the normal colour. Getters return trimmed text, with hyphens removed
 * from the key; setters turn null into an empty string.
 */
package com.miberex.daisho.activation.ui;

import com.miberex.daisho.core.activation.LicenseUtil;
import com.miberex.daisho.core.validation.IValidationDelegate;
import com.miberex.daisho.core.validation.ValidatorFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This group is used to input the information required to generate a license.
 * 
 */
public class LicenseDetailEntry extends Group implements
		ModifyListener {

	/**
	 * Non-static so it can read the enclosing group's emailText and textBackground; it only
	 * recolours the email field and never touches the license key field.
	 */
	private class EmailModifyListener implements ModifyListener {

		/**
		 * Fetched once, when the enclosing group's field initializers run, and reused for every
		 * keystroke.
		 */
		private final IValidationDelegate emailValidator = ValidatorFactory.getEmailAddressValidator();

		public void modifyText(final ModifyEvent e) {
			validateEmail();
		}

		private void validateEmail() {
			final String email = emailText.getText();
			if (emailValidator.validate(email)) {
				emailText.setBackground(textBackground);
			} else {
				emailText.setBackground(ValidatorFactory.INVALID_COLOR);
			}
		}

	}

	/**
	 * Default background of the license key field, captured at the end of the constructor; both
	 * validators use it to undo INVALID_COLOR.
	 */
	private final Color textBackground;
	/**
	 * Field initializers run before the constructor body, so this listener already exists when it
	 * is attached to emailText below.
	 */
	private final EmailModifyListener emailModificationListener = new EmailModifyListener();

	private final Text firstNameText;
	private final Text lastNameText;
	private final Text emailText;
	private final Text purchaseIdText;
	private final Text licenseKeyText;

	public LicenseDetailEntry(final Composite parent, final int style) {
		super(parent, style);

		this.setLayout(new GridLayout(2, false));

		final Label firstNameLabel = new Label(this, SWT.RIGHT);
		firstNameLabel.setText(Messages.LicenseDetailEntry_0);
		final GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		// GridLayout sizes a column to its widest cell, so this hint on the first label sets a
		// minimum width for the whole label column.
		gd.widthHint = 100;
		firstNameLabel.setLayoutData(gd);

		firstNameText = new Text(this, SWT.BORDER);
		firstNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Registering the group itself makes a change to any field re-check the key against the
		// current values.
		firstNameText.addModifyListener(this);

		final Label lastNameLabel = new Label(this, SWT.NONE);
		lastNameLabel.setText(Messages.LicenseDetailEntry_1);
		lastNameLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		lastNameText = new Text(this, SWT.BORDER);
		lastNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		lastNameText.addModifyListener(this);

		final Label emailLabel = new Label(this, SWT.NONE);
		emailLabel.setText(Messages.LicenseDetailEntry_2);
		emailLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		emailText = new Text(this, SWT.BORDER);
		emailText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		emailText.addModifyListener(this);
		// The email field carries two listeners: the license check from the line above and the
		// email format check here.
		emailText.addModifyListener(emailModificationListener);

		final Label purchaseIdLabel = new Label(this, SWT.NONE);
		purchaseIdLabel.setText(Messages.LicenseDetailEntry_3);
		purchaseIdLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		purchaseIdText = new Text(this, SWT.BORDER);
		purchaseIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		purchaseIdText.addModifyListener(this);

		final Label licenseKeyLabel = new Label(this, SWT.NONE);
		licenseKeyLabel.setText(Messages.LicenseDetailEntry_4);
		licenseKeyLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		licenseKeyText = new Text(this, SWT.BORDER);
		licenseKeyText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		licenseKeyText.addModifyListener(this);

		// Read after all widgets exist; before this line textBackground is unassigned.
		textBackground = licenseKeyText.getBackground();

	}

	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstNameText.getText().trim();
	}

	/**
	 * @param firstName
	 *            the firstName to set
	 */
	public void setFirstName(String firstName) {
		// cleanString turns null into "" and trims, so the widget never receives null.
		firstName = cleanString(firstName);
		firstNameText.setText(firstName);
	}

	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return lastNameText.getText().trim();
	}

	/**
	 * @param lastName
	 *            the lastName to set
	 */
	public void setLastName(String lastName) {
		lastName = cleanString(lastName);
		lastNameText.setText(lastName);
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return emailText.getText().trim();
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		email = cleanString(email);
		emailText.setText(email);
	}

	/**
	 * @return the purchaseId
	 */
	public String getPurchaseId() {
		return purchaseIdText.getText().trim();
	}

	/**
	 * @param purchaseId
	 *            the purchaseId to set
	 */
	public void setPurchaseId(String purchaseId) {
		purchaseId = cleanString(purchaseId);
		purchaseIdText.setText(purchaseId);
	}

	/**
	 * @return the licenseKey
	 */
	public String getLicenseKey() {
		String key = licenseKeyText.getText();
		// replaceAll treats "-" as a regex matching every hyphen, so " AB-CD-EF " becomes " ABCDEF
		// " and then "ABCDEF"; inner spaces stay.
		key = key.replaceAll("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return key.trim();
	}

	/**
	 * @param licenseKey
	 *            the licenseKey to set
	 */
	public void setLicenseKey(String licenseKey) {
		licenseKey = cleanString(licenseKey);
		licenseKeyText.setText(licenseKey);
	}

	/**
	 * Add a modify listener to the email text widget.
	 * 
	 * @see Text#addModifyListener(ModifyListener)
	 * @param listener
	 */
	public void addEmailModifyListener(final ModifyListener listener) {
		emailText.addModifyListener(listener);
	}

	/**
	 * Normalises setter input: null gives "", anything else is trimmed.
	 */
	private String cleanString(final String string) {
		if (string == null) {
			return ""; //$NON-NLS-1$
		}
		return string.trim();
	}

	/**
	 * The boolean result is discarded; the call is made only for its effect on the key field's
	 * colour.
	 */
	public void modifyText(final ModifyEvent e) {
		isLicenseValid();
	}

	/**
	 * Validate that the input is a valid license
	 * 
	 * @return true if the license is valid, false otherwise.
	 */
	public boolean isLicenseValid() {
		final String key = getLicenseKey();
		// An empty key, including one that was only hyphens such as "--", resets the colour and
		// returns false without calling LicenseUtil. A blank field is therefore not shown as
		// invalid.
		if (key.isEmpty()) {
			licenseKeyText.setBackground(textBackground);
			return false;
		}
		final String firstName = getFirstName();
		final String lastName = getLastName();
		final String email = getEmail();
		final String purchaseId = getPurchaseId();
		// All four values come from the trimmed getters, so leading or trailing spaces typed by
		// the user do not affect the check.
		final boolean valid = LicenseUtil.isValid(key, firstName, lastName, email, purchaseId);
		if (valid) {
			licenseKeyText.setBackground(textBackground);
		} else {
			licenseKeyText.setBackground(ValidatorFactory.INVALID_COLOR);
		}
		return valid;

	}

	/**
	 * SWT widgets reject subclassing at construction unless checkSubclass is overridden, so this
	 * empty override lets the class extend Group.
	 */
	@Override
	protected void checkSubclass() {
		// nothing to do
	}

	/**
	 * Attaches the listener to all five text fields rather than to the group, so it fires once for
	 * each change in any single field.
	 */
	public void addModifyListener(ModifyListener listener) {
		firstNameText.addModifyListener(listener);
		lastNameText.addModifyListener(listener);
		emailText.addModifyListener(listener);
		purchaseIdText.addModifyListener(listener);
		licenseKeyText.addModifyListener(listener);
	}
}
