/*
 * Builds the SWT panel for an email account's basic settings: account name, sender address,
 * incoming server type and host, login, password, a remember-password check box, and the SMTP
 * host. Most text widgets are bound to attributes of one DO_EmailAccount through attachAttribute.
 * loadFromAttributes and storeInAttributes copy values between those widgets and the account. Each
 * text edit calls validate, which enables the owning dialog's OK button only while isComplete
 * holds. Choosing POP3 or IMAP rebinds the host, login and password widgets to that protocol's
 * attributes. The connection-test and advanced-settings buttons store the widgets first, then open
 * dialogs that work on the same account object.
 */
package com.miberex.daisho.email.pref.acc;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_EmailAccount_Type;
import com.miberex.daisho.core.business.obj.DO_EmailAccount_Type.E_DaishoEmailAccountAttr;
import com.miberex.daisho.core.business.obj.DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.gui_core.widgets.DW_CheckButton;
import com.miberex.daisho.gui_core.widgets.DW_Text;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Registers itself as the modify listener of five text fields. passwordText is not among them, so
 * editing only the password does not re-run validate.
 */
public class BasicSettings extends Composite implements ModifyListener {

	/**
	 * Width hint, in pixels, given to every text field.
	 */
	private static final int TEXT_WIDTH_HINT = 180;
	private static final int HORIZONTAL_SPACING = 15;
	private static final int VERTICAL_SPACING = 15;

	/**
	 * Widgets whose values go to and from the account's attributes, filled by attachAttributes.
	 * rememberPassword is not in this list, so its state is worked out in loadFromAttributes
	 * instead of being stored.
	 */
	private java.util.List<IDaishoWidget> lstDaishoGUIElements = new ArrayList<IDaishoWidget>();
	private DW_Text accNameText;
	private DW_Text accEmailText;
	private DW_Text usernameText;
	private DW_Text passwordText;
	private DW_CheckButton rememberPassword;
	private DW_Text incomingText;
	private DW_Text smtpText;
	private Button testConnection;
	private Button moreSettings;
	private Button pop;
	private Button imap;
	/**
	 * Set only by storeInAttributes, so it stays null until that method has run with a radio
	 * button selected.
	 */
	private E_Daisho_Incoming_Server_Type type;
	/**
	 * Server type found at construction from the radio selection. It is null when the stored type
	 * matched neither POP3 nor IMAP.
	 */
	private E_Daisho_Incoming_Server_Type oldType;
	/**
	 * The same account object is handed to AdvancedSettings and ConnectionTest, so their changes
	 * show up here after a reload.
	 */
	private final DO_EmailAccount emailAccount;
	private final DialogEmailAccount accDialog;

	/**
	 * The order matters: the init methods create every widget before listeners are added and
	 * before attachAttributes binds them. attachAttributes must come before loadFromAttributes,
	 * because loading walks lstDaishoGUIElements, which is empty until then.
	 */
	public BasicSettings(Composite parent, int style, final DO_EmailAccount emailAccount,
			DialogEmailAccount accDialog) {
		super(parent, style);

		this.emailAccount = emailAccount;
		this.accDialog = accDialog;
		final GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = HORIZONTAL_SPACING;
		layout.verticalSpacing = VERTICAL_SPACING;
		setLayout(layout);

		Group generalInfo = new Group(this, SWT.NONE);
		generalInfo.setLayout(new GridLayout(2, false));
		generalInfo.setLayoutData(new GridData(GridData.FILL_BOTH));
		generalInfo.setText(Messages.getString("BasicSettings.0")); //$NON-NLS-1$
		initGeneralInfo(generalInfo);

		Group serversInfo = new Group(this, SWT.NONE);
		serversInfo.setLayout(new GridLayout(2, false));
		serversInfo.setLayoutData(new GridData(GridData.FILL_BOTH));
		serversInfo.setText(Messages.getString("BasicSettings.1")); //$NON-NLS-1$
		// The servers group must be built before initTestAdvanced, which takes its width from this
		// group's preferred size.
		initserversInfo(serversInfo);

		Group loginInfo = new Group(this, SWT.NONE);
		loginInfo.setLayout(new GridLayout(2, false));
		loginInfo.setLayoutData(new GridData(GridData.FILL_BOTH));
		loginInfo.setText(Messages.getString("BasicSettings.2")); //$NON-NLS-1$
		initLoginInfo(loginInfo);
		Group testAdvanced = new Group(this, SWT.NONE);
		testAdvanced.setLayout(new GridLayout(2, false));
		testAdvanced.setLayoutData(new GridData(GridData.FILL_BOTH));
		testAdvanced.setText(Messages.getString("BasicSettings.3")); //$NON-NLS-1$
		initTestAdvanced(testAdvanced, serversInfo);
		accNameText.addModifyListener(this);
		accEmailText.addModifyListener(this);
		incomingText.addModifyListener(this);
		usernameText.addModifyListener(this);
		smtpText.addModifyListener(this);

		attachAttributes();
		loadFromAttributes();
	}

	private void initTestAdvanced(Group testAdvanced, final Group serverInfo) {
		final Label descriptionLabel = new Label(testAdvanced, SWT.WRAP);

		descriptionLabel.setText(Messages.getString("BasicSettings.4") + Messages.getString("BasicSettings.5") //$NON-NLS-1$ //$NON-NLS-2$
				+ Messages.getString("BasicSettings.6")); //$NON-NLS-1$
		GridData descriptionLabelGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		// The description label gets the server group's preferred width as its width hint, so the
		// label wraps at that width instead of stretching the column to fit one long line.
		descriptionLabelGridData.widthHint = serverInfo.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		descriptionLabel.setLayoutData(descriptionLabelGridData);

		testConnection = new Button(testAdvanced, SWT.NONE);
		testConnection.setText(Messages.getString("CompEmailSettings.23")); //$NON-NLS-1$
		testConnection.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		testConnection.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				testConnection();
			}
		});

		moreSettings = new Button(testAdvanced, SWT.NONE);
		moreSettings.setText(Messages.getString("BasicSettings.8")); //$NON-NLS-1$
		moreSettings.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		moreSettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Stores the current edits first so AdvancedSettings sees them. On OK the widgets
				// are reloaded so they show what the dialog left in the shared account's
				// attributes.
				storeInAttributes();
				AdvancedSettings dialog = new AdvancedSettings(getShell(), emailAccount);
				int closingStatus = dialog.open();
				if (closingStatus == Dialog.OK)
					loadFromAttributes();
			}
		});
	}

	private void initserversInfo(Group serversInfo) {
		pop = new Button(serversInfo, SWT.RADIO);
		pop.setText("POP3"); //$NON-NLS-1$
		pop.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		imap = new Button(serversInfo, SWT.RADIO);
		imap.setText("IMAP"); //$NON-NLS-1$
		imap.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		final Label incoming = new Label(serversInfo, SWT.LEFT);

		// The label text comes from the account's stored type, compared case-insensitively. If the
		// type is neither POP3 nor IMAP, the label keeps no text until a radio button is chosen.
		if (emailAccount.getIncomingServerType()
				.equalsIgnoreCase(DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.POP3.type))
			incoming.setText(Messages.getString("BasicSettings.9")); //$NON-NLS-1$
		else if (emailAccount.getIncomingServerType()
				.equalsIgnoreCase(DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.IMAP.type))
			incoming.setText(Messages.getString("BasicSettings.15")); //$NON-NLS-1$

		incoming.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));

		incomingText = new DW_Text(serversInfo, SWT.BORDER);

		GridData popTextGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		popTextGridData.widthHint = TEXT_WIDTH_HINT;
		incomingText.setLayoutData(popTextGridData);

		Label outgoing = new Label(serversInfo, SWT.END);
		outgoing.setText(Messages.getString("BasicSettings.10")); //$NON-NLS-1$
		outgoing.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));

		smtpText = new DW_Text(serversInfo, SWT.BORDER);
		GridData smtpTextGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		smtpTextGridData.widthHint = TEXT_WIDTH_HINT;
		smtpText.setLayoutData(smtpTextGridData);
		// SWT sends a selection event to the radio button being deselected as well as to the one
		// being selected. The getSelection check makes only the newly chosen button act.
		pop.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				if (pop.getSelection()) {
					incoming.setText(Messages.getString("BasicSettings.9")); //$NON-NLS-1$
					changeAttributeTo(E_Daisho_Incoming_Server_Type.POP3);
				}
			}
		});
		imap.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				if (imap.getSelection()) {
					incoming.setText(Messages.getString("BasicSettings.15")); //$NON-NLS-1$
					changeAttributeTo(E_Daisho_Incoming_Server_Type.IMAP);
				}
			}
		});
	}

	/**
	 * Writes the server type to the account at once and points the incoming host, login and
	 * password widgets at that protocol's three attributes. The SMTP binding is left as it is.
	 */
	private void changeAttributeTo(E_Daisho_Incoming_Server_Type type) {

		try {
			if (type.equals(E_Daisho_Incoming_Server_Type.POP3)) {
				emailAccount.setIncomingServerType(E_Daisho_Incoming_Server_Type.POP3);
				incomingText.attachAttribute(
						emailAccount.getAttr(E_DaishoEmailAccountAttr.POP3_HOST.def.getAttrID()));
				this.usernameText.attachAttribute(
						emailAccount.getAttr(E_DaishoEmailAccountAttr.POP3_LOGIN.def.getAttrID()));
				this.passwordText.attachAttribute(
						emailAccount.getAttr(E_DaishoEmailAccountAttr.POP3_PASSWORD.def.getAttrID()));
			} else if (type.equals(E_Daisho_Incoming_Server_Type.IMAP)) {
				emailAccount.setIncomingServerType(E_Daisho_Incoming_Server_Type.IMAP);
				incomingText.attachAttribute(
						emailAccount.getAttr(E_DaishoEmailAccountAttr.IMAP_HOST.def.getAttrID()));
				this.usernameText.attachAttribute(
						emailAccount.getAttr(E_DaishoEmailAccountAttr.IMAP_LOGIN.def.getAttrID()));
				this.passwordText.attachAttribute(
						emailAccount.getAttr(E_DaishoEmailAccountAttr.IMAP_PASSWORD.def.getAttrID()));
			}
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
	}

	private void initLoginInfo(Group loginInfo) {
		Label username = new Label(loginInfo, SWT.END);
		username.setText(Messages.getString("BasicSettings.11")); //$NON-NLS-1$
		GridData usernameGridData = new GridData(SWT.END, SWT.CENTER, true, false);
		username.setLayoutData(usernameGridData);

		usernameText = new DW_Text(loginInfo, SWT.BORDER);
		GridData usernameTextGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		usernameTextGridData.widthHint = TEXT_WIDTH_HINT;
		usernameText.setLayoutData(usernameTextGridData);

		Label password = new Label(loginInfo, SWT.END);
		password.setText(Messages.getString("BasicSettings.12")); //$NON-NLS-1$
		GridData passwordGridData = new GridData(SWT.END, SWT.CENTER, true, false);
		password.setLayoutData(passwordGridData);

		passwordText = new DW_Text(loginInfo, SWT.BORDER | SWT.PASSWORD);
		GridData passwordTextGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		passwordTextGridData.widthHint = TEXT_WIDTH_HINT;
		passwordText.setLayoutData(passwordTextGridData);

		// An empty label fills the first grid column, so the check box lines up under the text
		// fields.
		new Label(loginInfo, SWT.NONE);
		rememberPassword = new DW_CheckButton(loginInfo, SWT.CHECK);
		rememberPassword.setText(Messages.getString("BasicSettings.13")); //$NON-NLS-1$
		rememberPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
	}

	private void initGeneralInfo(Group generalInfo) {
		Label accName = new Label(generalInfo, SWT.NONE);
		accName.setText(Messages.getString("CompEmailSettings.0")); //$NON-NLS-1$
		accName.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));

		accNameText = new DW_Text(generalInfo, SWT.BORDER);
		GridData accNameTextGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		accNameTextGridData.widthHint = TEXT_WIDTH_HINT;
		accNameText.setLayoutData(accNameTextGridData);

		Label accEmail = new Label(generalInfo, SWT.NONE);
		accEmail.setText(Messages.getString("BasicSettings.14")); //$NON-NLS-1$
		accEmail.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));

		accEmailText = new DW_Text(generalInfo, SWT.BORDER);
		GridData accEmailTextGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		accEmailTextGridData.widthHint = TEXT_WIDTH_HINT;
		accEmailText.setLayoutData(accEmailTextGridData);
	}

	private void attachAttributes() {
		try {
			accNameText.attachAttribute(
					emailAccount.getAttr(E_DaishoEmailAccountAttr.ACCOUNT_NAME.def.getAttrID()));
			accEmailText.attachAttribute(
					emailAccount.getAttr(E_DaishoEmailAccountAttr.FROM_ADDRESS.def.getAttrID()));

			// The server type is read from the attribute's value string rather than from the radio
			// buttons, which have no selection yet at this point.
			String incomingServerType = emailAccount.getAttr(E_DaishoEmailAccountAttr.INCOMING_SERVER_TYPE.def.getAttrID())
					.get();

			// If the stored string matches neither type, no radio button is selected and the
			// incoming, login and password widgets stay unbound. They are still added to the list
			// below.
			if (incomingServerType
					.equalsIgnoreCase(DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.POP3.type)) {
				pop.setSelection(true);
				incomingText.attachAttribute(
						emailAccount.getAttr(E_DaishoEmailAccountAttr.POP3_HOST.def.getAttrID()));
				usernameText.attachAttribute(
						emailAccount.getAttr(E_DaishoEmailAccountAttr.POP3_LOGIN.def.getAttrID()));
				passwordText.attachAttribute(
						emailAccount.getAttr(E_DaishoEmailAccountAttr.POP3_PASSWORD.def.getAttrID()));
			} else if (incomingServerType
					.equalsIgnoreCase(DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.IMAP.type)) {
				imap.setSelection(true);
				incomingText.attachAttribute(
						emailAccount.getAttr(E_DaishoEmailAccountAttr.IMAP_HOST.def.getAttrID()));
				usernameText.attachAttribute(
						emailAccount.getAttr(E_DaishoEmailAccountAttr.IMAP_LOGIN.def.getAttrID()));
				passwordText.attachAttribute(
						emailAccount.getAttr(E_DaishoEmailAccountAttr.IMAP_PASSWORD.def.getAttrID()));
			}
			// Records the starting type from the radio state just set. For example, a stored
			// "pop3" selects pop, so oldType becomes POP3.
			oldType = pop.getSelection() ? E_Daisho_Incoming_Server_Type.POP3
					: imap.getSelection() ? E_Daisho_Incoming_Server_Type.IMAP : null;
			smtpText.attachAttribute(emailAccount.getAttr(E_DaishoEmailAccountAttr.SMTP_HOST.def.getAttrID()));

			// These additions come after every attach call in the try block. So any
			// Err_InvalidAttrType leaves the list empty, and both load and store then do nothing.
			lstDaishoGUIElements.add(accNameText);
			lstDaishoGUIElements.add(accEmailText);
			lstDaishoGUIElements.add(incomingText);
			lstDaishoGUIElements.add(usernameText);
			lstDaishoGUIElements.add(passwordText);
			lstDaishoGUIElements.add(smtpText);
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the selected protocol in type before saving. If neither radio button is selected,
	 * type keeps its previous value.
	 */
	public void storeInAttributes() {
		if (pop.getSelection()) {
			type = E_Daisho_Incoming_Server_Type.POP3;
		} else if (imap.getSelection()) {
			type = E_Daisho_Incoming_Server_Type.IMAP;
		}

		for (IDaishoWidget widget : lstDaishoGUIElements)
			widget.storeInAttr();
	}

	/**
	 * Loads every bound widget, then sets the check box from the results. An empty password with
	 * host "mail.example" clears the box. A new account with both fields empty leaves it checked.
	 */
	public void loadFromAttributes() {
		for (IDaishoWidget widget : lstDaishoGUIElements)
			widget.loadFromAttr();

		// A configured server without a stored password means the password is not remembered
		if (passwordText.getText().isEmpty() && !incomingText.getText().isEmpty())
			rememberPassword.setSelection(false);
		else
			rememberPassword.setSelection(true);

	}

	/**
	 * Called on OK after storeInAttributes: with the remember-password check box cleared, the
	 * incoming password, and an SMTP password that is the same one, are cleared so the account is
	 * stored without them; the mail jobs then ask for the password when they connect.
	 */
	public void forgetPasswordIfNotRemembered() {
		if (rememberPassword.getSelection())
			return;
		// The SMTP password is cleared only when it equals the incoming password shown. For
		// example, "abc" against "abc" clears it, while a different SMTP password is kept.
		if (passwordText.getText().equals(emailAccount.getSmtpPassword()))
			emailAccount.setSmtpPassword(""); //$NON-NLS-1$
		// A type that is still null, because storeInAttributes never ran with a selection, falls
		// to the POP3 branch.
		if (type == E_Daisho_Incoming_Server_Type.IMAP)
			emailAccount.setIMAPPassword(""); //$NON-NLS-1$
		else
			emailAccount.setPop3Password(""); //$NON-NLS-1$
	}

	/**
	 * Opens an empty shell and runs the SWT event loop until the shell is disposed. No
	 * BasicSettings is created.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.pack();
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	/**
	 * Returns true and shows an error dialog when another account already uses the name in the
	 * field.
	 */
	public boolean accountNameExists() {
		String accName = accNameText.getText();
		DA_DaishoAttrType nameType = DO_EmailAccount_Type.getInstance()
				.getAttrType(E_DaishoEmailAccountAttr.ACCOUNT_NAME.def.getAttrID());
		DA_DaishoAttrType pkType = DO_EmailAccount_Type.getInstance().getPrimaryKeyType();
		FilterExpr nameFilter = new BLeafFilter(nameType, E_FilterOp.EQ, accName);
		// Leaves out the account's own primary key, so an existing account does not count its own
		// saved name as a duplicate.
		FilterExpr pkFilter = new BLeafFilter(pkType, E_FilterOp.NE, emailAccount.getPrimaryKey());
		FilterComposition filter = new FilterComposition(pkFilter, E_LogOp.AND, nameFilter);
		try {
			DH_EmailAccount_Handler handler = DH_EmailAccount_Handler.getInstance();
			List<DO_DaishoObject> objects = handler.getAll(DO_EmailAccount_Type.getInstance(), filter);
			if (objects.isEmpty())
				return false;
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		MessageDialog.openError(getShell(), Messages.getString("CompEmailSettings.18"), //$NON-NLS-1$
				Messages.getString("CompEmailSettings.21") + accName //$NON-NLS-1$
						+ Messages.getString("CompEmailSettings.22")); //$NON-NLS-1$
		return true;

	}

	@Override
	public void modifyText(ModifyEvent e) {
		validate();
	}

	/**
	 * The dialog's OK button can be null before the dialog has created its buttons. In that case
	 * the check is skipped and nothing is enabled or disabled.
	 */
	public void validate() {

		Button okButton = accDialog.getOkButton();

		if (okButton != null) {
			okButton.setEnabled(isComplete());
		}
	}

	private boolean validateEmailAddresses() {
		try {
			// Strict parsing applies the full address syntax rules of JavaMail's InternetAddress.
			// Any AddressException makes the form incomplete.
			new InternetAddress(accEmailText.getText(), true);
		} catch (AddressException ae) {
			return false;
		}
		return true;
	}

	/**
	 * Requires a non-empty account name, username, incoming host and SMTP host, plus a sender
	 * address that parses. The password is not required, so an account can be saved without one.
	 */
	public boolean isComplete() {
		String accName = accNameText.getText();
		String userName = usernameText.getText();
		if (accName == null || accName.isEmpty() || (userName == null || userName.isEmpty()))
			return false;
		else if (!validateEmailAddresses())
			return false;

		String popServer = incomingText.getText();

		if (popServer == null || popServer.isEmpty())
			return false;

		String smtpServer = smtpText.getText();

		if (smtpServer == null || smtpServer.isEmpty())
			return false;

		return true;

	}

	/**
	 * Stores the on-screen values first so that ConnectionTest connects with what the user typed,
	 * not with the last saved values.
	 */
	protected void testConnection() {

		storeInAttributes();
		ConnectionTest dialog = new ConnectionTest(getShell(), emailAccount);
		dialog.open();
	}

	/**
	 * Returns the type from the last storeInAttributes call, or null if it has not run yet.
	 */
	public DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type getIncomingServerType() {

		return type;
	}

	/**
	 * Returns the server type from construction time, so callers can compare it with
	 * getIncomingServerType to see whether the protocol changed.
	 */
	public DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type getOldIncomingSeverType() {
		return oldType;
	}
}
