/*
 * Drives a licensing wizard dialog that does the licensing work for the current page when Next is
 * pressed. Online licensing runs in a background progress dialog that registers or creates an
 * account and then licenses the node. Any failure there is wrapped in an
 * InvocationTargetException, and its cause chain is turned into an error message. The offline path
 * writes an encrypted request file, lets the user send it through a web page, the application's
 * own email composer or an external mail client, then reads a response file, checks it against the
 * local node and database owner, and installs the key store it carries. The input page with id
 * "input" supplies the user data for both the request and the email text.
 */
package com.miberex.daisho.activation.ui;

import com.miberex.daisho.activation.ui.prefs.ActivationUIPrefs;
import com.miberex.daisho.core.activation.ActivationHandler;
import com.miberex.daisho.core.activation.ActivationUtils;
import com.miberex.daisho.core.activation.CertificateUtil;
import com.miberex.daisho.core.activation.LicenseUtil;
import com.miberex.daisho.core.activation.common.EncryptedObject;
import com.miberex.daisho.core.activation.common.ErrorCode;
import com.miberex.daisho.core.activation.common.OfflineLicensingData;
import com.miberex.daisho.core.business.obj.DH_DatabaseInformation_Handler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DH_KeyStore_Handler;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_Attach_Type;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_KeyStore;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.core.utils.DB_Utils;
import com.miberex.daisho.email.composer.EmailEditor;
import com.miberex.daisho.email.net.config.ConfigurationException;
import com.miberex.daisho.email.net.config.EmailConfigurator;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog whose Next button first does the licensing step for the current page, and advances
 * only when that step succeeds or needs no work.
 */
public class LicensingWizardDialog extends WizardDialog {

	/**
	 * The public error texts also serve as the messages of exceptions thrown by the offline
	 * response methods, so nextPressed can show e.getMessage() directly to the user.
	 */
	public final static String ERR_CANT_READ_RESP = Messages.LicensingWizardDialog_0;
	public final static String ERR_FILE_NOT_FOUND = Messages.LicensingWizardDialog_1;
	public final static String ERR_INVALID_RESP = Messages.LicensingWizardDialog_2;
	public final static String ERR_COULDNT_INSTALL = Messages.LicensingWizardDialog_3;
	private static final String EMAIL_SUBJECT = Messages.LicensingWizardDialog_4;
	private static final String EMAIL_ADDRESS = "licensing@vendor.example"; //$NON-NLS-1$
	private static final String MAILTO ="mailto:"; //$NON-NLS-1$
	private static final String SUBJECT = "?subject="; //$NON-NLS-1$
	private static final String BODY = "&body="; //$NON-NLS-1$
	/**
	 * Start of the mailto URL: scheme, recipient and subject key, to which doOtherEmailLicensing
	 * appends the subject, body and attachment parts.
	 */
	private static final String MAIL_URL_HEADER = MAILTO + EMAIL_ADDRESS
			+ SUBJECT;
	private static final String ATTACHMENT = "&attachment=";	 //$NON-NLS-1$
	private final Logger log = Logger.getLogger(LicensingWizardDialog.class
			.getName());

	public LicensingWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	/**
	 * Every failure path returns before super.nextPressed(), so the wizard stays on the current
	 * page; pages other than InputPage and OfflinePage advance with no extra work.
	 */
	@Override
	protected void nextPressed() {
		IWizardPage page = getCurrentPage();
		if (page instanceof InputPage) {
			InputPage inputPage = (InputPage) page;
			// The data is stored before the online attempt, so the database owner keeps the
			// license key even if licensing fails; isResponseValid later compares against this
			// stored key.
			storeLicenseData(inputPage);
			
			boolean isOnline = inputPage.isLicenseOnline();
			if (isOnline) {
				try {
					LicensingRunnable licenser = new LicensingRunnable(inputPage);
					ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(
							getShell());
					// fork=true runs the licenser off the UI thread and cancelable=false hides the
					// cancel button; an InterruptedException still keeps the page.
					progressDialog.run(true, false, licenser);
				} catch (InvocationTargetException e) {
					handleLicensingException(e);
					e.printStackTrace();
					return;
				} catch (InterruptedException e) {
					return;
				}
			} else {
				// The offline choice only records that a response is awaited; the request file
				// itself is written through saveLicensingRequest.
				ActivationUIPrefs.setWaitingForLicenseResponse(true);
			}
		} else if (page instanceof OfflinePage) {
			OfflinePage offlinePage = (OfflinePage) page;
			try {
				String responsePath = offlinePage.getLicensingResponsePath();
				// Throws with a readable message for a missing, unreadable or rejected response
				// file, which is shown before returning without advancing.
				openLicensingResponse(responsePath);
			} catch (Exception e) {
				log.error(e);
				MessageDialog.openError(getShell(), Messages.LicensingWizardDialog_10, e.getMessage());
				return;
			}
		}

		super.nextPressed();
	}

	/**
	 * Copies every page value into final fields in its constructor, on the calling UI thread, so
	 * that run, which executes forked, works only from these fields and never touches the page.
	 */
	private class LicensingRunnable implements IRunnableWithProgress {

		final String email;
		final String accountEmail;
		final String password;
		final String firstName;
		final String lastName;
		final String language;
		final boolean allowEmail;
		final boolean hasAccount;
		final String purchaseId;
		final String licenseKey;

		public LicensingRunnable(InputPage inputPage) {
			email = inputPage.getEmail();
			accountEmail = inputPage.getAccountEmail();
			password = inputPage.getPassword();
			firstName = inputPage.getFirstName();
			lastName = inputPage.getLastName();

			// Three-letter ISO 639 code of the JVM default locale, for example "eng" for English.
			language = Locale.getDefault().getISO3Language();

			allowEmail = inputPage.isAllowEmail();
			hasAccount = inputPage.hasAccount();
			purchaseId = inputPage.getPurchaseId();
			licenseKey = inputPage.getLicenseKey();
		}

		@Override
		public void run(IProgressMonitor progressMonitor)
				throws InvocationTargetException, InterruptedException {

			try {
				SubMonitor monitor = SubMonitor.convert(progressMonitor);
				// Total of 10 units: 3 for registration or account creation and 7 for licensing;
				// when an existing account already has certificates the 3 units are never used,
				// and done() completes the task.
				monitor.beginTask(Messages.LicensingWizardDialog_11, 10);

				ActivationHandler activationHandler = new ActivationHandler();

				if (hasAccount) { // Login with current login information
					// Registering the node is needed only while no user certificates exist yet.
					if (!ActivationUtils.userHasCertificates()) {
						SubMonitor registrationMonitor = monitor.newChild(3);
						activationHandler.registerNode(accountEmail, password,
								registrationMonitor);
						registrationMonitor.done();
					}

				} else { // Create a new account
					SubMonitor accountMonitor = monitor.newChild(3);
					activationHandler.createAccount(accountEmail, email,
							password, allowEmail, firstName, lastName,
							language, accountMonitor);
					accountMonitor.done();

				}

				SubMonitor licenseMonitor = monitor.newChild(7);
				activationHandler.licenseNode(accountEmail, password,
						firstName, lastName, email, purchaseId, licenseKey,
						licenseMonitor);
				licenseMonitor.done();
				monitor.done();
				
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				throw new InvocationTargetException(e);
			} finally {
				progressMonitor.done();
			}
		}
	}

	/**
	 * Treats the message of the wrapped exception as an error code and, if that exception has a
	 * cause, appends the text for the cause's code; codes A and B give ErrorCode.getMessage(A) + "
	 * " + ErrorCode.getMessage(B).
	 */
	private void handleLicensingException(InvocationTargetException e) {
		Throwable primary = null;
		Throwable secondary = null;
		String primaryCode = null;
		String secondaryCode = null;

		primary = e.getCause();
		secondary = primary.getCause();
		primaryCode = primary.getMessage();
		if (secondary != null) {
			secondaryCode = secondary.getMessage();
		}

		String message = ErrorCode.getMessage(primaryCode);

		if (secondaryCode != null) {
			message = message + " " + ErrorCode.getMessage(secondaryCode);
		}

		MessageDialog.openError(getShell(), Messages.LicensingWizardDialog_13, message);
	}

	/**
	 * Builds the offline request from the input page and writes it encrypted to path inside a
	 * progress dialog. All values are read before the forked runnable starts, and failures reach
	 * the caller as InvocationTargetException.
	 */
	public void saveLicensingRequest(final String path)
			throws InvocationTargetException, InterruptedException {

		final InputPage input = (InputPage) getWizard().getPage("input"); //$NON-NLS-1$

		final String firstName = input.getFirstName();
		final String lastName = input.getLastName();
		final String email = input.getEmail();
		final String accountEmail = input.getAccountEmail();
		final String purchaseId = input.getPurchaseId();
		final String licenseKey = input.getLicenseKey();
		final Boolean allowEmail = input.isAllowEmail();
		final String password = input.getPassword();
		final Boolean hasAccount = input.hasAccount();
		final long nodeId = DB_Utils.getLocalNodeID();
		final String language = Locale.getDefault().getISO3Language();
		final String version = Platform.getProduct().getName();
		final GregorianCalendar dbCreationDate = DH_DatabaseInformation_Handler
				.getInstance().get().getDateOfCreation();

		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(
				getShell());

		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				try {
					monitor.beginTask(Messages.LicensingWizardDialog_6, 4);
					monitor.worked(1);
					// A new key store is generated here and shipped inside the request;
					// installKeyStore later replaces the local key store with the one returned in
					// the response.
					KeyStore keyStore = CertificateUtil.createKeyStore(
							firstName, lastName, accountEmail);
					monitor.worked(1);
					OfflineLicensingData request = new OfflineLicensingData(
							firstName, lastName, email, accountEmail,
							purchaseId, licenseKey, allowEmail, password,
							hasAccount, nodeId, language, version,
							dbCreationDate, keyStore);
					monitor.worked(1);
					EncryptedObject encryptedRequest = new EncryptedObject(
							request);
					// Only three of the four units are reported; the done() call in finally
					// completes the task.
					encryptedRequest.toFile(path);
				} catch (Exception e) {
					log.error(e);
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};

		progressDialog.run(true, false, runnable);

	}

	/**
	 * Installs the response's key store and stores its personal id only when isResponseValid
	 * accepts the data; otherwise it throws with ERR_INVALID_RESP as the message.
	 */
	public void openLicensingResponse(String path) throws Exception {
		OfflineLicensingData data = getLicenseResponse(path);
		if (isResponseValid(data)) {
			installKeyStore(data);
			setPersonalId(data.getPersonalId());
		} else {
			throw new Exception(ERR_INVALID_RESP);
		}

	}

	/**
	 * Parses the personal id as an int and saves it on the database owner; errors are only
	 * printed, so a failure here does not undo the key store that has already been installed.
	 */
	private void setPersonalId(String personalId) {
		try {
			DO_Database_Owner dbOwner = ActivationUtils.getDatabaseOwner();
			int pid = Integer.valueOf(personalId);
			dbOwner.setAccountPersonalID(pid);
			DH_Database_Owner_Handler.getInstance().store(dbOwner, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces the stored key store with the one from the response and reinitialises
	 * CertificateUtil with the same password. It succeeds only if an existing key store opens with
	 * that password; otherwise, or if storing fails, it throws ERR_COULDNT_INSTALL.
	 */
	private void installKeyStore(OfflineLicensingData data) throws Exception {
		char password[] = "password".toCharArray(); //$NON-NLS-1$
		KeyStore keyStore;

		try {
			keyStore = data.getKeyStore();
		} catch (Exception e) {
			throw new Exception(ERR_CANT_READ_RESP);
		}

		DH_KeyStore_Handler keyStoreHandler = DH_KeyStore_Handler.getInstance();
		DO_KeyStore doKeyStore = keyStoreHandler.get();
		KeyStore existingKeystore = doKeyStore.getKeyStore(password);

		if (existingKeystore != null) {
			try {
				doKeyStore.setKeyStore(keyStore, password);
				keyStoreHandler.store(doKeyStore, null);
				CertificateUtil.initInstance(password);
				return;
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}
		}

		throw new Exception(ERR_COULDNT_INSTALL);

	}

	/**
	 * The checks run in order and the first failure rejects: the personal id parses as an integer,
	 * the node id equals the local one, LicenseUtil validates the key against name, email and
	 * purchase id, the key equals the one stored by storeLicenseData, and the certificate under
	 * "user_certificate" is licensed.
	 */
	private boolean isResponseValid(OfflineLicensingData data) {
		DO_Database_Owner dbOwner = ActivationUtils.getDatabaseOwner();

		try {
			String personalId = data.getPersonalId();
			Integer.valueOf(personalId);
		} catch (NumberFormatException e) {
			return false;
		}

		long nodeId = DB_Utils.getLocalNodeID();
		if (nodeId != data.nodeId) {
			return false;
		}

		String firstName = data.firstName;
		String lastName = data.lastName;
		String email = data.email;
		String purchaseId = data.purchaseId;
		String licenseKey = data.licenseKey;

		if (!LicenseUtil.isValid(licenseKey, firstName, lastName, email,
				purchaseId)) {
			return false;
		}

		if (!licenseKey.equals(dbOwner.getLicenseKey())) {
			return false;
		}

		try {
			KeyStore keyStore = data.getKeyStore();
			X509Certificate userCert = (X509Certificate) keyStore
					.getCertificate("user_certificate"); //$NON-NLS-1$
			return CertificateUtil.isLicensed(userCert);
		} catch (Exception e) {
			log.error(e);
			return false;
		}
	}

	/**
	 * Gunzips the stream when the path ends in ".gz", reads one serialized EncryptedObject and
	 * decrypts it with the offline licensing key. A missing file gives ERR_FILE_NOT_FOUND, and any
	 * other read, cast or decryption failure gives ERR_CANT_READ_RESP.
	 */
	private OfflineLicensingData getLicenseResponse(String path)
			throws Exception {

		FileInputStream in;
		try {
			in = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new Exception(ERR_FILE_NOT_FOUND);
		}

		try {

			ObjectInputStream objectIn;
			if (path.endsWith(".gz")) { //$NON-NLS-1$
				GZIPInputStream zipIn = new GZIPInputStream(in);
				objectIn = new ObjectInputStream(zipIn);
			} else {
				objectIn = new ObjectInputStream(in);
			}

			EncryptedObject encrypted = (EncryptedObject) objectIn
					.readObject();
			Key pk = CertificateUtil.getOfflineLicensingPK();

			return (OfflineLicensingData) encrypted.getObject(pk);

		} catch (Exception e) {
			log.error(e);
			throw new Exception(ERR_CANT_READ_RESP);
		}

	}

	/**
	 * If launching the bundle-defined URL throws, a warning shows the URL so the user can open it
	 * by hand.
	 */
	public void doWebLicensing() {
		String url = Messages.LicensingWizardDialog_5;
		try {
			Program.launch(url);
		} catch (Exception e) {
			log.error(e);
			MessageDialog.openWarning(getShell(), Messages.LicensingWizardDialog_18,
					Messages.LicensingWizardDialog_19 + url);
		}
	}

	/**
	 * Creates a draft mail with the request file attached, stores it, then opens it modally in the
	 * application's email editor. Database errors are only logged, while a missing attachment or
	 * email configuration error is shown in an error dialog.
	 */
	public void doDaishoEmailLicensing(String attachmentPath) {
		try {
			EmailConfigurator config = new EmailConfigurator();

			DO_EmailAccount account = config.getDefaultEmailAccount();
			DO_Mail mail = DO_Mail_Type.getInstance().createNewObj();
			mail.setMessage(getEmailMessage());
			mail.setSubject(EMAIL_SUBJECT);
			mail.setTo(EMAIL_ADDRESS);
			mail.setEmailAccount(account);
			mail.setHtml(false);
			mail.setHasAttachments(true);
			mail.setRead(true);
			mail.setStatus(E_Mail_Status_Type.DRAFT);

			File file = new File(attachmentPath);
			FileInputStream fin = new FileInputStream(file);

			DO_Attach attachment = DO_Attach_Type.getInstance().createNewObj();
			attachment.setAttachment(file.getName(), fin);
			mail.addForStoring(attachment, null);
			DH_Mail_Handler.getInstance().store(mail, null);

			EmailEditor emailEditor = new EmailEditor(getShell(), mail, true);
			emailEditor.setBlockOnOpen(true);
			emailEditor.open();

		} catch (DaishoDB_Exception e) {
			log.error(e);
		} catch (FileNotFoundException e) {
			MessageDialog.openError(getShell(), Messages.LicensingWizardDialog_20, Messages.LicensingWizardDialog_21);
		} catch (ConfigurationException e) {
			MessageDialog.openError(getShell(), "Configuration Error", e.getMessage());
		}
	}

	/**
	 * Passes a mailto URL with subject, body and attachment path to the system handler, ignoring
	 * launch errors, then asks the user whether to show a preview of the subject, body and
	 * attachment path.
	 */
	public void doOtherEmailLicensing(String attachmentPath) {
		String body = getEmailMessage();
		String url = MAIL_URL_HEADER + EMAIL_SUBJECT + BODY + body + ATTACHMENT
				+ attachmentPath;
		try {
			Program.launch(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean showUserCompositionInfo = MessageDialog.openQuestion(getShell(), Messages.LicensingWizardDialog_22, Messages.LicensingWizardDialog_23);
		if (showUserCompositionInfo) {
			showUserCompositionInfo(attachmentPath);
		}
	}

	private void showUserCompositionInfo(String attachmentPath) {

		EmailContentsPreview preview = new EmailContentsPreview(getShell(),
				EMAIL_SUBJECT, getEmailMessage(), attachmentPath);

		preview.open();

	}

	/**
	 * Plain-text body of bundle texts around the first and last name, email and purchase id from
	 * the input page, each field line ending in a newline and a blank line before the closing
	 * texts.
	 */
	private String getEmailMessage() {
		InputPage inputPage = (InputPage) getWizard().getPage("input"); //$NON-NLS-1$

		String email = inputPage.getEmail();
		String firstName = inputPage.getFirstName();
		String lastName = inputPage.getLastName();
		String purchaseId = inputPage.getPurchaseId();

		String message = Messages.LicensingWizardDialog_24 + Messages.LicensingWizardDialog_25
				+ firstName + Messages.LicensingWizardDialog_26 + lastName + "\n" //$NON-NLS-1$
				+ Messages.LicensingWizardDialog_28 + email + "\n" //$NON-NLS-1$
				+ Messages.LicensingWizardDialog_30 + purchaseId + "\n\n" //$NON-NLS-1$
				+ Messages.LicensingWizardDialog_32 + Messages.LicensingWizardDialog_33;

		return message;
	}

	/**
	 * The account email is used as both email and login; whether the user has an account goes to
	 * UI preferences rather than the owner, and a store failure is only logged.
	 */
	private void storeLicenseData(InputPage inputPage) {

		DO_Database_Owner dbOwner = ActivationUtils.getDatabaseOwner();

		String firstName = inputPage.getFirstName();
		String lastName = inputPage.getLastName();
		String email = inputPage.getEmail();
		String purchaseId = inputPage.getPurchaseId();
		String licenseKey = inputPage.getLicenseKey();
		String accountEmail = inputPage.getAccountEmail();
		String password = inputPage.getPassword();

		dbOwner.setLicenseFirstname(firstName);
		dbOwner.setLicenseLastname(lastName);
		dbOwner.setLicenseEmail(email);
		dbOwner.setLicenseValue(purchaseId);
		dbOwner.setLicenseKey(licenseKey);

		dbOwner.setAccountEmail(accountEmail);
		dbOwner.setAccountLogin(accountEmail);
		dbOwner.setAccountPassword(password);
		ActivationUIPrefs.setUserHasAccount(inputPage.hasAccount());

		try {
			DH_Database_Owner_Handler.getInstance().store(dbOwner, null);
		} catch (DaishoDB_Exception e) {
			log.error(e);
		}
	}

}
