/*
 * Shows a JFace dialog that lists the details of the current authentication certificate as a
 * two-column field/value table. The constructor gets the X.509 certificate from the
 * CertificationImpl singleton and wraps it in a DaishoCertificate. When the dialog opens,
 * createDialogArea reads that wrapper field by field and adds one table row for each field.
 * Missing values are shown as the placeholder string, and a single error row is shown instead when
 * the certificate field is null. The button bar has only an OK button, and the shell opens at a
 * fixed size.
 */
package com.miberex.daisho.gui.about;

import com.miberex.daisho.core.activation.internal.CertificationImpl;
import com.miberex.daisho.core.utils.DaishoCertificate;

import java.security.cert.X509Certificate;
import java.sql.Date;
import java.text.DateFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The purpose of this Dialog is to display all information about the
 * certificate that we got from the user
 * 
 */
public class Dialog_LicenseDetails extends Dialog {

	Logger log = Logger.getLogger(Dialog_LicenseDetails.class);

	/**
	 * Created in createDialogArea, so it stays null until the dialog is opened.
	 */
	private Table table;
	private DaishoCertificate certificate;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public Dialog_LicenseDetails(Shell parentShell) {
		super(parentShell);

		X509Certificate cert = CertificationImpl.getInstance()
				.getAuthenticationCertificate();
		// The certificate is read once, at construction, so reopening this same instance shows the
		// data as it was then.
		certificate = new DaishoCertificate(cert);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// A null layout means every child is placed by absolute bounds, which is why the table
		// gets explicit setBounds below.
		container.setLayout(null);

		TableViewer tableViewer = new TableViewer(container, SWT.BORDER);
		table = tableViewer.getTable();
		table.setBounds(10, 10, 353, 287);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// The shell already exists at this point, because JFace creates it before it builds the
		// dialog area.
		this.getShell().setText(Messages.getString("Dialog_LicenseDetails.0")); //$NON-NLS-1$

		TableColumn field = new TableColumn(table, SWT.NONE);
		field.setWidth(200);
		field.setText(Messages.getString("Dialog_LicenseDetails.2")); //$NON-NLS-1$

		TableColumn value = new TableColumn(table, SWT.NONE);
		value.setWidth(100);
		value.setText(Messages.getString("Dialog_LicenseDetails.3")); //$NON-NLS-1$

		// Run over the information, and put it in the table
		try {
			if (certificate != null) {

				// Placeholder shown in the value column whenever the certificate lacks a value;
				// each row below substitutes it for null.
				String unknown = "";
				String name = certificate.getName();
				if (name == null) {
					name = unknown;
				}
				String[] nameItems = {
						Messages.getString("Dialog_LicenseDetails.5"), name }; //$NON-NLS-1$
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(nameItems);

				// The keys passed to getProperty, such as "O", "OU", "L", "ST" and "C", are X.500
				// subject attribute names, each looked up on the wrapped certificate.
				String company = certificate.getProperty("O"); //$NON-NLS-1$
				if (company == null) {
					company = unknown;
				}
				String[] companyItems = {
						Messages.getString("Dialog_LicenseDetails.7"), company }; //$NON-NLS-1$
				item = new TableItem(table, SWT.NONE);
				item.setText(companyItems);

				// The personal ID is a primitive int, so it always appears as decimal text, for
				// example 0 becomes "0".
				int personId = certificate.getPersonalID();
				String personID = String.valueOf(personId);
				if (personID == null) {
					personID = unknown;
				}
				String[] userIdItems = {
						Messages.getString("Dialog_LicenseDetails.8"), personID }; //$NON-NLS-1$
				item = new TableItem(table, SWT.NONE);
				item.setText(userIdItems);

				String version = certificate.getVersion();
				if (version == null) {
					version = unknown;
				}
				String[] versionItems = {
						Messages.getString("Dialog_LicenseDetails.9"), version }; //$NON-NLS-1$
				item = new TableItem(table, SWT.NONE);
				item.setText(versionItems);

				// The boolean trial flag is shown as one of two localized strings rather than as
				// true or false.
				String trialLicense = (certificate.isTrial()) ? Messages.getString("Dialog_LicenseDetails.10")
						: Messages.getString("Dialog_LicenseDetails.11"); //$NON-NLS-1$ //$NON-NLS-2$
				String[] trialLicenseItems = {
						Messages.getString("Dialog_LicenseDetails.12"), trialLicense }; //$NON-NLS-1$
				item = new TableItem(table, SWT.NONE);
				item.setText(trialLicenseItems);

				// Formatted in the default locale's MEDIUM date style; a null expiry leaves the
				// placeholder in the row.
				Date expiryDate = certificate.getTrialExpiryDate();
				String expiryDateString = unknown;
				if (expiryDate != null) {
					DateFormat format = DateFormat
							.getDateInstance(DateFormat.MEDIUM);
					expiryDateString = format.format(expiryDate);
				}
				String[] expiryDateItems = {
						Messages.getString("Dialog_LicenseDetails.13"), expiryDateString }; //$NON-NLS-1$
				item = new TableItem(table, SWT.NONE);
				item.setText(expiryDateItems);

				Date trial = certificate.getTrialExpiryDate();
				String leftDays = unknown;
				if (trial != null) {
					long trialExpiry = trial.getTime();
					long currentTime = System.currentTimeMillis();
					long timeRemaining = (trialExpiry - currentTime);
					// Integer division by 86,400,000 ms truncates toward zero: 36 hours left gives
					// 129,600,000 / 86,400,000 = 1 day, and 30 hours past expiry gives -1, so
					// expired trials show zero or negative counts.
					long daysRemaining = timeRemaining / (1000 * 60 * 60 * 24);
					leftDays = String.valueOf(daysRemaining);
				}
				String[] leftDaysItems = {
						Messages.getString("Dialog_LicenseDetails.14"), leftDays }; //$NON-NLS-1$
				item = new TableItem(table, SWT.NONE);
				item.setText(leftDaysItems);

				String fullLicense = (certificate.isLicensed()) ? Messages.getString("Dialog_LicenseDetails.15")
						: Messages.getString("Dialog_LicenseDetails.16"); //$NON-NLS-1$ //$NON-NLS-2$
				String[] fullLicenseItems = {
						Messages.getString("Dialog_LicenseDetails.17"), fullLicense }; //$NON-NLS-1$
				item = new TableItem(table, SWT.NONE);
				item.setText(fullLicenseItems);

				String email = certificate.getProperty("EMAILADDRESS"); //$NON-NLS-1$
				if (email == null) {
					email = unknown;
				}
				String[] emailItems = {
						Messages.getString("Dialog_LicenseDetails.19"), email }; //$NON-NLS-1$ 
				item = new TableItem(table, SWT.NONE);
				item.setText(emailItems);

				String department = certificate.getProperty("OU"); //$NON-NLS-1$
				if (department == null) {
					department = unknown;
				}
				String[] departmentItems = {
						Messages.getString("Dialog_LicenseDetails.21"), department }; //$NON-NLS-1$
				item = new TableItem(table, SWT.NONE);
				item.setText(departmentItems);

				String street = certificate.getProperty("STREET"); //$NON-NLS-1$
				if (street == null) {
					street = unknown;
				}
				String[] streetItems = {
						Messages.getString("Dialog_LicenseDetails.23"), street }; //$NON-NLS-1$
				item = new TableItem(table, SWT.NONE);
				item.setText(streetItems);

				String city = certificate.getProperty("L"); //$NON-NLS-1$
				if (city == null) {
					city = unknown;
				}
				String[] cityItems = {
						Messages.getString("Dialog_LicenseDetails.25"), city }; //$NON-NLS-1$
				item = new TableItem(table, SWT.NONE);
				item.setText(cityItems);

				String state = certificate.getProperty("ST"); //$NON-NLS-1$
				if (state == null) {
					state = unknown;
				}
				String[] stateItems = {
						Messages.getString("Dialog_LicenseDetails.34"), state }; //$NON-NLS-1$
				item = new TableItem(table, SWT.NONE);
				item.setText(stateItems);

				String postCode = certificate.getProperty("POSTALCODE"); //$NON-NLS-1$
				if (postCode == null) {
					postCode = unknown;
				}
				String[] postCodeItems = {
						Messages.getString("Dialog_LicenseDetails.29"), postCode }; //$NON-NLS-1$
				item = new TableItem(table, SWT.NONE);
				item.setText(postCodeItems);

				String country = certificate.getProperty("C"); //$NON-NLS-1$
				if (country == null) {
					country = unknown;
				}
				String[] countryItems = {
						Messages.getString("Dialog_LicenseDetails.31"), country }; //$NON-NLS-1$
				item = new TableItem(table, SWT.NONE);
				item.setText(countryItems);

				// Pack the columns to fit the data
				field.pack();
				// Like the field column above, this column is resized to its widest text,
				// replacing the 100-pixel width set when it was created.
				value.pack();
				container.pack();

			} else {
				// Shown only when no certificate object is present; the row uses the same two
				// columns, with a localized label and message.
				String[] error = {
						Messages.getString("Dialog_LicenseDetails.32"), Messages.getString("Dialog_LicenseDetails.33") }; //$NON-NLS-1$ //$NON-NLS-2$
				new TableItem(table, SWT.NONE).setText(error);
			}
		} catch (RuntimeException e) {
			// Any runtime failure from the certificate accessors is printed, and the dialog still
			// opens with the rows added before the failure.
			e.printStackTrace();
		}
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button is OK, and it is the default button, so pressing Enter closes the dialog
		// with the OK return code.
		createButton(parent, IDialogConstants.OK_ID,
				Messages.getString("Dialog_LicenseDetails.35"), true); //$NON-NLS-1$
	}

	@Override
	protected Point getInitialSize() {
		// The shell opens at 381 by 386 pixels whatever size the packed content would need.
		return new Point(381, 386);
	}
}
