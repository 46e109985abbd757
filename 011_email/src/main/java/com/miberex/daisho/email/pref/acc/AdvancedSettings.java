/*
 * Edits an email account's advanced settings in a three-tab JFace dialog: general addresses and
 * mail-deletion options, the incoming server (POP3 or IMAP), and SMTP. createDialogArea builds the
 * tabs, attachAttributes binds each widget to one attribute of the DO_EmailAccount and records it
 * in a list, and loadFromAttributes fills the widgets. loadFromAttributes also sets the controls
 * that have no attribute of their own: the no-security boxes, SMTP authentication and reuse of the
 * incoming login. Selection listeners keep the security check boxes mutually exclusive and write
 * default ports. On OK, storeInAttributes writes every bound widget back only after isComplete
 * passes, and the account's incoming server type string decides which attributes and default ports
 * apply.
 */
package com.miberex.daisho.email.pref.acc;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_EmailAccount_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.gui_core.widgets.DW_CheckButton;
import com.miberex.daisho.gui_core.widgets.DW_Text;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class AdvancedSettings extends Dialog {

	/**
	 * Pixel width hints for GridData: the narrow one is for port fields, the wide one for host,
	 * login, password and address fields.
	 */
	private static final int NUMBER_TEXT_WIDTH_HINT = 30;
	private static final int TEXT_WIDTH_HINT = 180;
	/**
	 * Default ports written into the port fields by the standard buttons and by toggling incoming
	 * security; the SSL variants apply only while the incoming SSL box is checked.
	 */
	private static final int SMTP_DEFAULT_PORT = 25;
	private static final int POP_DEFAULT_PORT = 110;
	private static final int POP_SSL_DEFAULT_PORT = 995;
	private static final int IMAP_DEFAULT_PORT = 143;
	private static final int IMAP_SSL_DEFAULT_PORT = 993;
	/**
	 * Widgets bound to account attributes in attachAttributes; loadFromAttributes and
	 * storeInAttributes iterate this list, so a widget missing from it is neither loaded nor
	 * saved. smtpRequiresAuthentication, smtpUsePopLogin and both no-security boxes are never
	 * added; their state is derived in loadFromAttributes.
	 */
	private java.util.List<IDaishoWidget> lstDaishoGUIElements = new ArrayList<IDaishoWidget>();
	/**
	 * Account whose attributes the dialog edits; its incoming server type picks the tab title, the
	 * bound attributes and the default ports.
	 */
	private DO_EmailAccount emailAccount;
	private TabFolder folder;
	private Composite general;
	private DW_Text sendingAddressText;
	private DW_Text replytoAddressText;
	private CompDeleteMail compDeleteMail;
	private Composite server;
	private DW_Text serverText;
	private DW_Text loginText;
	private DW_Text passwordText;
	private DW_CheckButton noSecurityButton;
	private DW_CheckButton sslSecurityButton;
	private DW_Text portNumberText;
	private Button standardButton;
	private Composite smtp;
	/**
	 * Holds every SMTP control except the requires-authentication box, including the server field,
	 * so toggling authentication also enables or disables the server, port and security controls.
	 */
	private Group authenticationGroup;
	private DW_CheckButton smtpRequiresAuthentication;
	private DW_Text smtpServerText;
	private DW_CheckButton smtpUsePopLogin;
	private DW_Text smtpLoginText;
	private DW_Text smtpPasswordText;
	private DW_CheckButton smtpNoSecurityButton;
	private DW_CheckButton smtpSslSecurityButton;
	private DW_CheckButton smtpTlsSecurityButton;
	private DW_CheckButton smtpTlsReqSecurityButton;
	private DW_Text smtpPortNumberText;
	private Button smtpStandardButton;

	/**
	 * Only keeps the account; the widgets are created later, when the dialog opens and
	 * createDialogArea runs.
	 */
	protected AdvancedSettings(Shell parentShell, DO_EmailAccount emailAccount) {
		super(parentShell);
		this.emailAccount = emailAccount;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout());

		folder = new TabFolder(parent, SWT.FLAT);

		general = new Composite(folder, SWT.NONE);
		general.setLayout(new GridLayout(2, false));
		initGeneral();
		TabItem generalItem = new TabItem(folder, SWT.NONE);
		generalItem.setText(Messages.getString("AdvancedSettings.0")); //$NON-NLS-1$
		generalItem.setControl(general);

		server = new Composite(folder, SWT.NONE);
		server.setLayout(new GridLayout(4, false));
		initPop();
		TabItem popItem = new TabItem(folder, SWT.NONE);
		// The title follows the incoming type, compared case-insensitively with the enum constant
		// name; a type matching neither POP3 nor IMAP leaves this tab without a title.
		if (emailAccount.getIncomingServerType().equalsIgnoreCase(
				DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.POP3.name())) {
			popItem.setText("POP3"); //$NON-NLS-1$
		} else if (emailAccount.getIncomingServerType().equalsIgnoreCase(
				DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.IMAP.name())) {
			popItem.setText("IMAP"); //$NON-NLS-1$
		}
		popItem.setControl(server);

		smtp = new Composite(folder, SWT.NONE);
		smtp.setLayout(new GridLayout());
		initSmtp();
		TabItem smtpItem = new TabItem(folder, SWT.NONE);
		smtpItem.setText("SMTP"); //$NON-NLS-1$
		smtpItem.setControl(smtp);

		attachAttributes();
		loadFromAttributes();

		return parent;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getString("AdvancedSettings.3")); //$NON-NLS-1$
	}

	/**
	 * Builds the SMTP tab: the authentication box on top, then a four-column group whose rows are
	 * server, reuse-login box, login, password, and then security boxes interleaved with the port
	 * field and standard button.
	 */
	private void initSmtp() {
		smtpRequiresAuthentication = new DW_CheckButton(smtp, SWT.CHECK);
		smtpRequiresAuthentication.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		smtpRequiresAuthentication.setText(Messages.getString("AdvancedSettings.4")); //$NON-NLS-1$
		// The group and each child take the box's state. If reuse is on, the incoming login and
		// password are copied in and the SMTP fields disabled again, because the loop just enabled
		// them. Unchecking clears login and password and reverts security to none; since
		// loadFromAttributes treats an empty stored SMTP login as no authentication, this choice
		// still holds when the dialog is reopened.
		smtpRequiresAuthentication.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				authenticationGroup.setEnabled(smtpRequiresAuthentication.getSelection());
				for (Control child : authenticationGroup.getChildren()) {
					child.setEnabled(smtpRequiresAuthentication.getSelection());
				}
				if (smtpUsePopLogin.getSelection()) {
					smtpLoginText.setEnabled(false);
					smtpPasswordText.setEnabled(false);
					smtpLoginText.setText(loginText.getText());
					smtpPasswordText.setText(passwordText.getText());
				}
				if (!smtpRequiresAuthentication.getSelection()) {
					smtpLoginText.setText(""); //$NON-NLS-1$
					smtpPasswordText.setText(""); //$NON-NLS-1$
					smtpNoSecurityButton.setSelection(true);
					smtpSslSecurityButton.setSelection(false);
					smtpTlsSecurityButton.setSelection(false);
					smtpTlsReqSecurityButton.setSelection(false);
				}
			}
		});

		authenticationGroup = new Group(smtp, SWT.NONE);
		authenticationGroup.setText(Messages.getString("AdvancedSettings.7")); //$NON-NLS-1$
		authenticationGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(4, false);
		authenticationGroup.setLayout(layout);

		Label smtpServer = new Label(authenticationGroup, SWT.NONE);
		smtpServer.setText(Messages.getString("AdvancedSettings.8")); //$NON-NLS-1$
		GridData smtpServerGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		smtpServer.setLayoutData(smtpServerGridData);
		smtpServerText = new DW_Text(authenticationGroup, SWT.BORDER);
		GridData smtpServerTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		smtpServerTextGridData.widthHint = TEXT_WIDTH_HINT;
		smtpServerText.setLayoutData(smtpServerTextGridData);

		// Checking copies the incoming tab's current login and password into the SMTP fields and
		// locks them; unchecking only unlocks them and keeps the copied text. The copy is taken at
		// click time, so later edits on the incoming tab are not followed.
		smtpUsePopLogin = new DW_CheckButton(authenticationGroup, SWT.NONE);
		smtpUsePopLogin.setText(Messages.getString("AdvancedSettings.9")); //$NON-NLS-1$
		GridData smtpUsePopLoginGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		smtpUsePopLogin.setLayoutData(smtpUsePopLoginGridData);
		smtpUsePopLogin.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (smtpUsePopLogin.getSelection()) {
					smtpLoginText.setText(loginText.getText());
					smtpPasswordText.setText(passwordText.getText());
				}
				smtpLoginText.setEnabled(!smtpUsePopLogin.getSelection());
				smtpPasswordText.setEnabled(!smtpUsePopLogin.getSelection());
			}
		});

		Label smtpLogin = new Label(authenticationGroup, SWT.NONE);
		smtpLogin.setText(Messages.getString("AdvancedSettings.10")); //$NON-NLS-1$
		GridData smtpLoginGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		smtpLogin.setLayoutData(smtpLoginGridData);
		smtpLoginText = new DW_Text(authenticationGroup, SWT.BORDER);
		GridData smtpLoginTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		smtpLoginTextGridData.widthHint = TEXT_WIDTH_HINT;
		smtpLoginText.setLayoutData(smtpLoginTextGridData);

		Label smtpPassword = new Label(authenticationGroup, SWT.PASSWORD);
		smtpPassword.setText(Messages.getString("AdvancedSettings.11")); //$NON-NLS-1$
		GridData smtpPasswordGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		smtpPassword.setLayoutData(smtpPasswordGridData);
		smtpPasswordText = new DW_Text(authenticationGroup, SWT.PASSWORD | SWT.BORDER);
		GridData smtpPasswordTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		smtpPasswordTextGridData.widthHint = TEXT_WIDTH_HINT;
		smtpPasswordText.setLayoutData(smtpPasswordTextGridData);

		Label security = new Label(authenticationGroup, SWT.NONE);
		security.setText(Messages.getString("AdvancedSettings.12")); //$NON-NLS-1$
		GridData securityGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		security.setLayoutData(securityGridData);
		smtpNoSecurityButton = new DW_CheckButton(authenticationGroup, SWT.CHECK);
		smtpNoSecurityButton.setText(Messages.getString("AdvancedSettings.13")); //$NON-NLS-1$
		GridData noSecurityButtonGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		smtpNoSecurityButton.setLayoutData(noSecurityButtonGridData);
		// Each of the four SMTP security boxes clears the other three when it becomes checked;
		// unchecking a box changes nothing else, so none may end up selected.
		smtpNoSecurityButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (smtpNoSecurityButton.getSelection()) {
					smtpSslSecurityButton.setSelection(false);
					smtpTlsSecurityButton.setSelection(false);
					smtpTlsReqSecurityButton.setSelection(false);
				}
			}
		});

		// The four columns fill row by row, so the empty Labels below pad the grid to keep every
		// security box in column two and the port field and standard button in column four.
		Label port = new Label(authenticationGroup, SWT.NONE);
		port.setText(Messages.getString("CompEmailSettings.15")); //$NON-NLS-1$
		GridData portGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		port.setLayoutData(portGridData);
		smtpPortNumberText = new DW_Text(authenticationGroup, SWT.BORDER);
		GridData portNumberTextGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		portNumberTextGridData.widthHint = NUMBER_TEXT_WIDTH_HINT;
		smtpPortNumberText.setLayoutData(portNumberTextGridData);
		new Label(authenticationGroup, SWT.NONE);
		smtpSslSecurityButton = new DW_CheckButton(authenticationGroup, SWT.CHECK);
		smtpSslSecurityButton.setText("SSL"); //$NON-NLS-1$
		GridData sslSecurityButtonGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		smtpSslSecurityButton.setLayoutData(sslSecurityButtonGridData);
		smtpSslSecurityButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (smtpSslSecurityButton.getSelection()) {
					smtpNoSecurityButton.setSelection(false);
					smtpTlsSecurityButton.setSelection(false);
					smtpTlsReqSecurityButton.setSelection(false);
				}
			}
		});
		new Label(authenticationGroup, SWT.NONE);
		// Always writes 25, whichever security box is selected.
		smtpStandardButton = new Button(authenticationGroup, SWT.PUSH);
		smtpStandardButton.setText(Messages.getString("CompEmailSettings.10")); //$NON-NLS-1$
		GridData standardPopButtonGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		smtpStandardButton.setLayoutData(standardPopButtonGridData);
		smtpStandardButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				smtpPortNumberText.setText(String.valueOf(SMTP_DEFAULT_PORT));
			}
		});
		new Label(authenticationGroup, SWT.NONE);
		smtpTlsSecurityButton = new DW_CheckButton(authenticationGroup, SWT.CHECK);
		smtpTlsSecurityButton.setText("TLS"); //$NON-NLS-1$
		GridData smtpTslSecurityButtonGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		smtpTlsSecurityButton.setLayoutData(smtpTslSecurityButtonGridData);
		smtpTlsSecurityButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (smtpTlsSecurityButton.getSelection()) {
					smtpNoSecurityButton.setSelection(false);
					smtpSslSecurityButton.setSelection(false);
					smtpTlsReqSecurityButton.setSelection(false);
				}
			}
		});
		new Label(authenticationGroup, SWT.NONE);
		new Label(authenticationGroup, SWT.NONE);
		new Label(authenticationGroup, SWT.NONE);
		smtpTlsReqSecurityButton = new DW_CheckButton(authenticationGroup, SWT.CHECK);
		smtpTlsReqSecurityButton.setText(Messages.getString("AdvancedSettings.1")); //$NON-NLS-1$
		GridData smtpTslReqSecurityButtonGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		smtpTlsReqSecurityButton.setLayoutData(smtpTslReqSecurityButtonGridData);
		smtpTlsReqSecurityButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (smtpTlsReqSecurityButton.getSelection()) {
					smtpNoSecurityButton.setSelection(false);
					smtpTlsSecurityButton.setSelection(false);
					smtpSslSecurityButton.setSelection(false);
				}
			}
		});
	}

	/**
	 * Builds the incoming tab as a four-column grid: login, password and server each take a label
	 * plus a three-column field, then a port row with the standard button, then the security pair.
	 * The same widgets serve POP3 and IMAP; only the bound attributes differ.
	 */
	private void initPop() {
		Label popLogin = new Label(server, SWT.NONE);
		popLogin.setText(Messages.getString("AdvancedSettings.19")); //$NON-NLS-1$
		GridData popLoginGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		popLogin.setLayoutData(popLoginGridData);
		loginText = new DW_Text(server, SWT.BORDER);
		GridData popLoginTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		popLoginTextGridData.widthHint = TEXT_WIDTH_HINT;
		loginText.setLayoutData(popLoginTextGridData);

		Label popPassword = new Label(server, SWT.PASSWORD);
		popPassword.setText(Messages.getString("AdvancedSettings.20")); //$NON-NLS-1$
		GridData popPasswordGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		popPassword.setLayoutData(popPasswordGridData);
		passwordText = new DW_Text(server, SWT.PASSWORD | SWT.BORDER);
		GridData popPasswordTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		popPasswordTextGridData.widthHint = TEXT_WIDTH_HINT;
		passwordText.setLayoutData(popPasswordTextGridData);

		Label popServer = new Label(server, SWT.NONE);
		popServer.setText(Messages.getString("AdvancedSettings.18")); //$NON-NLS-1$
		GridData popServerGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		popServer.setLayoutData(popServerGridData);
		serverText = new DW_Text(server, SWT.BORDER);
		GridData popServerTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		popServerTextGridData.widthHint = TEXT_WIDTH_HINT;
		serverText.setLayoutData(popServerTextGridData);

		Label port = new Label(server, SWT.NONE);
		port.setText(Messages.getString("CompEmailSettings.15")); //$NON-NLS-1$
		GridData portGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		port.setLayoutData(portGridData);
		portNumberText = new DW_Text(server, SWT.BORDER);
		GridData portNumberTextGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		portNumberTextGridData.widthHint = NUMBER_TEXT_WIDTH_HINT;
		portNumberText.setLayoutData(portNumberTextGridData);
		standardButton = new Button(server, SWT.PUSH);
		standardButton.setText(Messages.getString("CompEmailSettings.10")); //$NON-NLS-1$
		GridData standardPopButtonGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		standardButton.setLayoutData(standardPopButtonGridData);
		// The default depends on the SSL box and the incoming type: SSL with POP3 gives 995 and
		// SSL with IMAP gives 993, otherwise 110 or 143. For any other type the field is left as
		// it is.
		standardButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (sslSecurityButton.getSelection()) {
					if (emailAccount.getIncomingServerType().equalsIgnoreCase(
							DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.POP3.name())) {
						portNumberText.setText(String.valueOf(POP_SSL_DEFAULT_PORT));
					} else if (emailAccount.getIncomingServerType().equalsIgnoreCase(
							DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.IMAP.name())) {
						portNumberText.setText(String.valueOf(IMAP_SSL_DEFAULT_PORT));
					}
				} else {
					if (emailAccount.getIncomingServerType().equalsIgnoreCase(
							DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.POP3.name())) {
						portNumberText.setText(String.valueOf(POP_DEFAULT_PORT));
					} else if (emailAccount.getIncomingServerType().equalsIgnoreCase(
							DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.IMAP.name())) {
						portNumberText.setText(String.valueOf(IMAP_DEFAULT_PORT));
					}
				}
			}
		});

		Label security = new Label(server, SWT.NONE);
		security.setText(Messages.getString("AdvancedSettings.21")); //$NON-NLS-1$
		GridData securityGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		security.setLayoutData(securityGridData);
		noSecurityButton = new DW_CheckButton(server, SWT.NONE);
		noSecurityButton.setText(Messages.getString("AdvancedSettings.22")); //$NON-NLS-1$
		GridData noSecurityButtonGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		noSecurityButton.setLayoutData(noSecurityButtonGridData);
		// Sets the SSL box to the opposite of this one, then rewrites the port with the default
		// for the resulting SSL state, so toggling security replaces any custom port. Example: on
		// an IMAP account, checking this box clears SSL and sets the port to 143.
		noSecurityButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sslSecurityButton.setSelection(!noSecurityButton.getSelection());
				if (sslSecurityButton.getSelection()) {
					if (emailAccount.getIncomingServerType().equalsIgnoreCase(
							DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.POP3.name())) {
						portNumberText.setText(String.valueOf(POP_SSL_DEFAULT_PORT));
					} else if (emailAccount.getIncomingServerType().equalsIgnoreCase(
							DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.IMAP.name())) {
						portNumberText.setText(String.valueOf(IMAP_SSL_DEFAULT_PORT));
					}
				} else {
					if (emailAccount.getIncomingServerType().equalsIgnoreCase(
							DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.POP3.name())) {
						portNumberText.setText(String.valueOf(POP_DEFAULT_PORT));
					} else if (emailAccount.getIncomingServerType().equalsIgnoreCase(
							DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.IMAP.name())) {
						portNumberText.setText(String.valueOf(IMAP_DEFAULT_PORT));
					}
				}
			}
		});
		sslSecurityButton = new DW_CheckButton(server, SWT.NONE);
		sslSecurityButton.setText(Messages.getString("AdvancedSettings.23")); //$NON-NLS-1$
		GridData sslSecurityButtonGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		sslSecurityButton.setLayoutData(sslSecurityButtonGridData);
		// Mirrors the listener above with the roles swapped; checking SSL on a POP3 account
		// unchecks none and sets the port to 995.
		sslSecurityButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				noSecurityButton.setSelection(!sslSecurityButton.getSelection());
				if (sslSecurityButton.getSelection()) {
					if (emailAccount.getIncomingServerType().equalsIgnoreCase(
							DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.POP3.name())) {
						portNumberText.setText(String.valueOf(POP_SSL_DEFAULT_PORT));
					} else if (emailAccount.getIncomingServerType().equalsIgnoreCase(
							DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.IMAP.name())) {
						portNumberText.setText(String.valueOf(IMAP_SSL_DEFAULT_PORT));
					}
				} else {
					if (emailAccount.getIncomingServerType().equalsIgnoreCase(
							DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.POP3.name())) {
						portNumberText.setText(String.valueOf(POP_DEFAULT_PORT));
					} else if (emailAccount.getIncomingServerType().equalsIgnoreCase(
							DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.IMAP.name())) {
						portNumberText.setText(String.valueOf(IMAP_DEFAULT_PORT));
					}
				}
			}
		});
	}

	/**
	 * Two-column grid: sending and reply-to address rows, then an empty Label in column one so the
	 * delete-mail composite starts in column two, spanning three rows.
	 */
	private void initGeneral() {
		Label sendingAddress = new Label(general, SWT.NONE);
		sendingAddress.setText(Messages.getString("AdvancedSettings.28")); //$NON-NLS-1$
		GridData sendingAddressGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		sendingAddress.setLayoutData(sendingAddressGridData);
		sendingAddressText = new DW_Text(general, SWT.BORDER);
		GridData sendingAddressTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		sendingAddressTextGridData.widthHint = TEXT_WIDTH_HINT;
		sendingAddressText.setLayoutData(sendingAddressTextGridData);

		Label replytoAddress = new Label(general, SWT.NONE);
		replytoAddress.setText(Messages.getString("AdvancedSettings.29")); //$NON-NLS-1$
		GridData replytoAddressGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		replytoAddress.setLayoutData(replytoAddressGridData);
		replytoAddressText = new DW_Text(general, SWT.BORDER);
		GridData replytoAddressTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		replytoAddressTextGridData.widthHint = TEXT_WIDTH_HINT;
		replytoAddressText.setLayoutData(replytoAddressTextGridData);
		new Label(general, SWT.NONE);

		compDeleteMail = new CompDeleteMail(general, SWT.NONE);
		GridData compDeleteMailGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 3);
		replytoAddressTextGridData.widthHint = TEXT_WIDTH_HINT;
		compDeleteMail.setLayoutData(compDeleteMailGridData);
	}

	@Override
	protected void okPressed() {
		if (isComplete()) {
			storeInAttributes();
			super.okPressed();
		} else {
			String title = Messages.getString("AdvancedSettings.30"); //$NON-NLS-1$
			String message = Messages.getString("AdvancedSettings.31"); //$NON-NLS-1$
			MessageDialog.openError(getShell(), title, message);
		}
	}

	/**
	 * Each widget is bound to one account attribute looked up by attribute ID. The incoming
	 * widgets get POP3 or IMAP attributes depending on the type string compared with the enum
	 * constant's type field; if neither matches, they stay unbound but are still added to the
	 * list. compDeleteMail is bound to two attributes in turn.
	 */
	private void attachAttributes() {
		try {
			sendingAddressText.attachAttribute(emailAccount
					.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.FROM_ADDRESS.def.getAttrID()));
			replytoAddressText.attachAttribute(emailAccount
					.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.REPLY_TO_ADDRESS.def.getAttrID()));
			if (emailAccount.getIncomingServerType().equalsIgnoreCase(
					DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.POP3.type)) {
				serverText.attachAttribute(emailAccount
						.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_HOST.def.getAttrID()));
				portNumberText.attachAttribute(emailAccount
						.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_PORT.def.getAttrID()));
				sslSecurityButton.attachAttribute(emailAccount
						.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_SSL.def.getAttrID()));
				loginText.attachAttribute(emailAccount
						.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_LOGIN.def.getAttrID()));
				passwordText.attachAttribute(emailAccount
						.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_PASSWORD.def.getAttrID()));
			} else if (emailAccount.getIncomingServerType().equalsIgnoreCase(
					DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.IMAP.type)) {
				serverText.attachAttribute(emailAccount
						.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IMAP_HOST.def.getAttrID()));
				portNumberText.attachAttribute(emailAccount
						.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IMAP_PORT.def.getAttrID()));
				sslSecurityButton.attachAttribute(emailAccount
						.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IMAP_SSL.def.getAttrID()));
				loginText.attachAttribute(emailAccount
						.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IMAP_LOGIN.def.getAttrID()));
				passwordText.attachAttribute(emailAccount
						.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IMAP_PASSWORD.def.getAttrID()));
			}
			smtpServerText.attachAttribute(emailAccount
					.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_HOST.def.getAttrID()));
			smtpPortNumberText.attachAttribute(emailAccount
					.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_PORT.def.getAttrID()));
			smtpSslSecurityButton.attachAttribute(emailAccount
					.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_SSL.def.getAttrID()));
			smtpTlsSecurityButton.attachAttribute(emailAccount
					.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_STARTTLS.def.getAttrID()));
			smtpTlsReqSecurityButton.attachAttribute(emailAccount
					.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_STARTTLS_REQUIRED.def.getAttrID()));
			smtpLoginText.attachAttribute(emailAccount
					.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_LOGIN.def.getAttrID()));
			smtpPasswordText.attachAttribute(emailAccount
					.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_PASSWORD.def.getAttrID()));
			compDeleteMail.attachAttribute(emailAccount
					.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.LEAVE_MESSAGES.def.getAttrID()));
			compDeleteMail.attachAttribute(emailAccount
					.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SYNC_DELETED.def.getAttrID()));
			// The list additions come after all attach calls, so their order here sets the order
			// of loading and storing.
			lstDaishoGUIElements.add(sendingAddressText);
			lstDaishoGUIElements.add(replytoAddressText);
			lstDaishoGUIElements.add(serverText);
			lstDaishoGUIElements.add(portNumberText);
			lstDaishoGUIElements.add(sslSecurityButton);
			lstDaishoGUIElements.add(loginText);
			lstDaishoGUIElements.add(passwordText);
			lstDaishoGUIElements.add(smtpServerText);
			lstDaishoGUIElements.add(smtpPortNumberText);
			lstDaishoGUIElements.add(smtpSslSecurityButton);
			lstDaishoGUIElements.add(smtpTlsSecurityButton);
			lstDaishoGUIElements.add(smtpTlsReqSecurityButton);
			lstDaishoGUIElements.add(smtpLoginText);
			lstDaishoGUIElements.add(smtpPasswordText);
			lstDaishoGUIElements.add(compDeleteMail);
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes each bound widget's value into its attribute, in list order. okPressed calls it only
	 * after isComplete, but the method is public and does no checking of its own.
	 */
	public void storeInAttributes() {
		for (IDaishoWidget widget : lstDaishoGUIElements) {
			widget.storeInAttr();
		}
	}

	/**
	 * After each bound widget loads its attribute, the controls without an attribute are set from
	 * the loaded values.
	 */
	public void loadFromAttributes() {
		for (IDaishoWidget widget : lstDaishoGUIElements) {
			widget.loadFromAttr();
		}

		// An empty reply-to is filled with the sending address, so pressing OK without editing
		// stores the sending address as the reply-to.
		if (replytoAddressText.getText().isEmpty()) {
			String sendingText = sendingAddressText.getText();
			replytoAddressText.setText(sendingText);
		}
		// Neither no-security box is bound, so its state is derived: incoming none when SSL is
		// off, SMTP none when none of the three stored SMTP options is set.
		if (!sslSecurityButton.getSelection()) {
			noSecurityButton.setSelection(true);
		}

		if (!smtpSslSecurityButton.getSelection() && !smtpTlsSecurityButton.getSelection()
				&& !smtpTlsReqSecurityButton.getSelection()) {
			smtpNoSecurityButton.setSelection(true);
		}

		// Authentication is inferred from the stored SMTP login: an empty login means no
		// authentication, and the whole group, including the SMTP server field, is disabled.
		if (smtpLoginText.getText().isEmpty()) {
			smtpRequiresAuthentication.setSelection(false);
			authenticationGroup.setEnabled(false);
			for (Control child : authenticationGroup.getChildren()) {
				child.setEnabled(false);
			}
		} else {
			smtpRequiresAuthentication.setSelection(true);
			authenticationGroup.setEnabled(true);
			// Reuse of the incoming login is inferred when the SMTP login and password both equal
			// the incoming ones, and the SMTP fields are locked as if the user had checked the
			// box.
			if (smtpLoginText.getText().equals(loginText.getText())
					&& smtpPasswordText.getText().equals(passwordText.getText())) {
				smtpUsePopLogin.setSelection(true);
				smtpLoginText.setEnabled(false);
				smtpPasswordText.setEnabled(false);
			}
		}
	}

	/**
	 * Returns false at the first failed check: both addresses must parse strictly, the incoming
	 * server, port and login must be non-empty, and the SMTP server must be non-empty. The SMTP
	 * port and login are required only while authentication is checked; passwords and the numeric
	 * form of ports are not checked.
	 */
	public boolean isComplete() {

		if (!validateEmailAddresses()) {
			return false;
		}

		String popServer = serverText.getText();
		String popPort = portNumberText.getText();
		String popUser = loginText.getText();

		if (popServer == null || popServer.isEmpty() || popPort == null || popPort.isEmpty() || popUser == null
				|| popUser.isEmpty()) {
			return false;
		}

		String smtpServer = smtpServerText.getText();
		if (smtpServer == null || smtpServer.isEmpty()) {
			return false;
		}

		if (smtpRequiresAuthentication.getSelection()) {
			String smtpPort = smtpPortNumberText.getText();
			String smtpUser = smtpLoginText.getText();

			if (smtpPort == null || smtpPort.isEmpty() || smtpUser == null || smtpUser.isEmpty()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Both addresses are parsed with InternetAddress in strict mode; an AddressException from
	 * either returns false, and its detail is dropped, so the user sees only the generic message
	 * from okPressed.
	 */
	private boolean validateEmailAddresses() {
		try {
			new InternetAddress(sendingAddressText.getText(), true);
			new InternetAddress(replytoAddressText.getText(), true);
			return true;
		} catch (AddressException e) {
			return false;
		}
	}
}
