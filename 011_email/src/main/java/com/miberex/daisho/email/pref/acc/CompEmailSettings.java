/*
 * Builds the form that edits one e-mail account: display name, sender details, POP3 and SMTP
 * server settings and mail deletion options, laid out on a five-column grid. The constructor
 * creates the widgets and wires listeners that copy the from address into reply-to and the POP3
 * login into the SMTP login. It then binds the data widgets to attributes of the given account and
 * loads the stored values into them. Each edit of a watched text field re-runs validate, which
 * enables the owning dialog's OK button only while isComplete holds. storeInAttributes writes the
 * screen back into the account object, which testConnection does before opening its dialog;
 * accountNameExists queries the account store for a clashing name.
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
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.gui_core.widgets.DW_CheckButton;
import com.miberex.daisho.gui_core.widgets.DW_Text;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Registers itself as the ModifyListener of the required text fields, so every edit of them
 * reaches modifyText and re-checks whether the form may be confirmed.
 */
public class CompEmailSettings extends Composite implements ModifyListener {

	static Logger log = Logger.getLogger(CompEmailSettings.class);

	/**
	 * Keep a list of the DW_* widgets associated with this composite. This way we
	 * can set the attribute of each field on the screen.
	 */
	private List<IDaishoWidget> lstDaishoGUIElements = new ArrayList<IDaishoWidget>();

	/**
	 * Bound to account attributes in attachAttributes. Both password fields use SWT.PASSWORD, and
	 * the SMTP login and password start disabled to match the copy-login box, which starts
	 * checked.
	 */
	private final DW_Text accountNameText, userNameText, fromAddressText, replyToAddressText, pop3ServerText,
			pop3PortText, pop3UserText, pop3PasswordText, smtpServerText, smtpPortText, smtpUserText,
			smtpPasswordText;
	private final DW_CheckButton pop3SslButton;
	private final Button copySmtpLoginDetailsButton;
	private final DW_CheckButton smtpSslButton, smtpStartTlsButton, smtpStartTlsReqButton;
	private final Label smtpPasswordLabel, smtpLoginLabel;
	/**
	 * Nested composite bound to two attributes (leave messages and sync deleted) but stored and
	 * loaded as a single entry of lstDaishoGUIElements.
	 */
	private final CompDeleteMail deleteSettings;
	/**
	 * The account whose attributes back the widgets; storeInAttributes writes into it, and its
	 * primary key keeps accountNameExists from matching the account against itself.
	 */
	private final DO_EmailAccount emailAccount;
	private final DialogEmailAccount accDialog;
	/**
	 * Fetched lazily from accDialog in validate and cached once it is non-null.
	 */
	private Button okButton;

	public CompEmailSettings(final Composite parent, final int style, final DO_EmailAccount emailAccount,
	        final DialogEmailAccount accDialog) {
		super(parent, style);
		this.emailAccount = emailAccount;
		this.accDialog = accDialog;
		final GridLayout gridLayout_1 = new GridLayout();
		// Every row must fill exactly five cells. For example, the account name row is label, text
		// field and three empty labels: 1 + 1 + 3 = 5.
		gridLayout_1.numColumns = 5;
		setLayout(gridLayout_1);

		final Label accountNameLabel = new Label(this, SWT.RIGHT);
		accountNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		accountNameLabel.setText(Messages.getString("CompEmailSettings.0")); //$NON-NLS-1$
		accountNameText = new DW_Text(this, SWT.BORDER);
		accountNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// Empty labels are placeholders that pad a row to five cells. Removing one shifts every
		// later widget into the wrong column.
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		final Label userNameLabel = new Label(this, SWT.RIGHT);
		final GridData gd_userNameLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		userNameLabel.setLayoutData(gd_userNameLabel);
		userNameLabel.setText(Messages.getString("CompEmailSettings.1")); //$NON-NLS-1$
		userNameText = new DW_Text(this, SWT.BORDER);
		userNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		final Label emailAddressLabel = new Label(this, SWT.RIGHT);
		final GridData gd_emailAddressLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		emailAddressLabel.setLayoutData(gd_emailAddressLabel);
		emailAddressLabel.setText(Messages.getString("CompEmailSettings.2")); //$NON-NLS-1$
		fromAddressText = new DW_Text(this, SWT.BORDER);
		fromAddressText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		final Label replyToAddressLabel = new Label(this, SWT.RIGHT);
		final GridData gd_replyToAddressLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		replyToAddressLabel.setLayoutData(gd_replyToAddressLabel);
		replyToAddressLabel.setText(Messages.getString("CompEmailSettings.3")); //$NON-NLS-1$
		replyToAddressText = new DW_Text(this, SWT.BORDER);
		replyToAddressText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		// Add a mod listener to the from text box, that sets the replyto text to the same.
		fromAddressText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				String text = fromAddressText.getText();
				if (text == null) {
					text = ""; // $NON-NLS-1$
				}
				// Every edit of the from field overwrites reply-to, so a reply-to typed earlier is
				// lost once the from address changes again.
				replyToAddressText.setText(text);
			}
		});

		// A label holding two spaces plus four empty labels makes a blank five-cell spacer row.
		final Label label = new Label(this, SWT.NONE);
		label.setText("  "); //$NON-NLS-1$
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		final Label pop3ServerLabel = new Label(this, SWT.RIGHT);
		final GridData gd_pop3ServerLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		pop3ServerLabel.setLayoutData(gd_pop3ServerLabel);
		pop3ServerLabel.setText(Messages.getString("CompEmailSettings.5")); //$NON-NLS-1$
		pop3ServerText = new DW_Text(this, SWT.BORDER);
		// Only the server fields grab extra horizontal space (true), so widening the dialog widens
		// the server column rather than the port column.
		final GridData gd_entryText_ServerLogin = new GridData(SWT.FILL, SWT.CENTER, true, false);
		pop3ServerText.setLayoutData(gd_entryText_ServerLogin);

		final Label pop3PortLabel = new Label(this, SWT.NONE);
		pop3PortLabel.setText(Messages.getString("CompEmailSettings.6")); //$NON-NLS-1$
		pop3PortText = new DW_Text(this, SWT.BORDER);
		final GridData gd_entryText_POP3Port = new GridData(SWT.FILL, SWT.CENTER, false, false);
		pop3PortText.setLayoutData(gd_entryText_POP3Port);

		pop3SslButton = new DW_CheckButton(this, SWT.CHECK);
		pop3SslButton.setVisible(true);
		pop3SslButton.setText(Messages.getString("CompEmailSettings.7")); //$NON-NLS-1$
		pop3SslButton.addSelectionListener(new SelectionAdapter() {
			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.
			 *      eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Sets the port to the well-known POP3 port for the chosen transport: checked
				// gives 995 (POP3 over SSL), unchecked gives 110. A custom port typed earlier is
				// replaced.
				if (pop3SslButton.getSelection()) {
					pop3PortText.setText("995"); //$NON-NLS-1$
				}
				else {
					pop3PortText.setText("110"); //$NON-NLS-1$
				}
			}
		});

		final Label pop3LoginLabel = new Label(this, SWT.RIGHT);
		final GridData gd_pop3LoginLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		pop3LoginLabel.setLayoutData(gd_pop3LoginLabel);
		pop3LoginLabel.setText(Messages.getString("CompEmailSettings.8")); //$NON-NLS-1$
		pop3UserText = new DW_Text(this, SWT.BORDER);
		pop3UserText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		new Label(this, SWT.NONE);
		final Button defaultButton = new Button(this, SWT.NONE);
		defaultButton.addSelectionListener(new SelectionAdapter() {
			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.
			 *      eclipse .swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Resets to 110 whatever the SSL box shows, so with SSL checked the default button
				// leaves port and SSL out of step.
				pop3PortText.setText("110"); //$NON-NLS-1$
			}
		});
		defaultButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		defaultButton.setText(Messages.getString("CompEmailSettings.10")); //$NON-NLS-1$
		new Label(this, SWT.NONE);

		final Label pop3PasswordLabel = new Label(this, SWT.RIGHT);
		final GridData gd_pop3PasswordLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		pop3PasswordLabel.setLayoutData(gd_pop3PasswordLabel);
		pop3PasswordLabel.setText(Messages.getString("CompEmailSettings.11")); //$NON-NLS-1$
		pop3PasswordText = new DW_Text(this, SWT.PASSWORD | SWT.BORDER);
		pop3PasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// The password row is label, text field and three of these four empty labels. The fourth
		// starts the next row, which continues with the copy-login box spanning two cells and two
		// more empty labels (1 + 2 + 2 = 5), placing the box under the text fields.
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		copySmtpLoginDetailsButton = new Button(this, SWT.CHECK);
		// Starts checked, which is why the SMTP login widgets are created disabled;
		// loadFromAttributes clears it when the stored SMTP login differs from the POP3 login.
		copySmtpLoginDetailsButton.setSelection(true);
		final GridData gd_smtpLoginButton = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		copySmtpLoginDetailsButton.setLayoutData(gd_smtpLoginButton);
		copySmtpLoginDetailsButton.setText(Messages.getString("CompEmailSettings.12")); //$NON-NLS-1$
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		final Label label_1 = new Label(this, SWT.NONE);
		label_1.setText("  "); //$NON-NLS-1$
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		final Label smtpServerLabel = new Label(this, SWT.RIGHT);
		final GridData gd_smtpServerLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		smtpServerLabel.setLayoutData(gd_smtpServerLabel);
		smtpServerLabel.setText(Messages.getString("CompEmailSettings.14")); //$NON-NLS-1$
		smtpServerText = new DW_Text(this, SWT.BORDER);
		smtpServerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		final Label smtpPortLabel = new Label(this, SWT.NONE);
		final GridData gd_smtpPortLabel = new GridData();
		smtpPortLabel.setLayoutData(gd_smtpPortLabel);
		smtpPortLabel.setText(Messages.getString("CompEmailSettings.15")); //$NON-NLS-1$
		smtpPortText = new DW_Text(this, SWT.BORDER);
		final GridData gd_entryText_SMTPPort = new GridData(SWT.FILL, SWT.CENTER, false, false);
		smtpPortText.setLayoutData(gd_entryText_SMTPPort);

		smtpSslButton = new DW_CheckButton(this, SWT.CHECK);
		smtpSslButton.setVisible(true);
		smtpSslButton.setLayoutData(new GridData());
		smtpSslButton.setText(Messages.getString("CompEmailSettings.16")); //$NON-NLS-1$
		smtpSslButton.addSelectionListener(new SelectionAdapter() {

			@Override
            public void widgetSelected(SelectionEvent e) {
	            // The three SMTP security boxes act as a one-of group: checking one clears the
	            // other two, while unchecking leaves the rest alone. In SWT, setSelection does not
	            // fire selection events, so clearing a box here does not trigger its own listener.
	            if (smtpSslButton.getSelection()){
	            	smtpStartTlsButton.setSelection(false);
	            	smtpStartTlsReqButton.setSelection(false);
	            }
            }
		});

		smtpLoginLabel = new Label(this, SWT.RIGHT);
		// Disabled from the start, in step with the checked copy-login box; enableSmtpUserSettings
		// toggles it together with the SMTP fields.
		smtpLoginLabel.setEnabled(false);
		final GridData gd_smtpLoginLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		smtpLoginLabel.setLayoutData(gd_smtpLoginLabel);
		smtpLoginLabel.setText(Messages.getString("CompEmailSettings.17")); //$NON-NLS-1$
		smtpUserText = new DW_Text(this, SWT.BORDER);
		smtpUserText.setEnabled(false);
		smtpUserText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		// Add a listener to copy the POP3 user name to the SMTP user name if copy details box is
		// checked.
		pop3UserText.addModifyListener(new ModifyListener() {
			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.
			 *      ModifyEvent)
			 */
			@Override
			public void modifyText(final ModifyEvent e) {
				// Copies only while the box is checked, so each POP3 login edit overwrites the
				// SMTP login. Once unchecked, the two logins are edited separately.
				if (copySmtpLoginDetailsButton.getSelection()) {
					String text = pop3UserText.getText();
					if (text == null) {
						text = ""; // $NON-NLS-1$
					}
					smtpUserText.setText(text);
				}
			}
		});

		new Label(this, SWT.NONE);
		final Button setDefaultButton = new Button(this, SWT.NONE);
		setDefaultButton.addSelectionListener(new SelectionAdapter() {
			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.
			 *      eclipse .swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Puts the standard SMTP port 25 in the field, whatever the SSL and STARTTLS boxes
				// show.
				smtpPortText.setText("25"); //$NON-NLS-1$
			}
		});
		setDefaultButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		setDefaultButton.setText(Messages.getString("CompEmailSettings.19")); //$NON-NLS-1$

		smtpStartTlsButton = new DW_CheckButton(this, SWT.CHECK);
		smtpStartTlsButton.setVisible(true);
		smtpStartTlsButton.setLayoutData(new GridData());
		smtpStartTlsButton.setText("STARTTLS");
		smtpStartTlsButton.addSelectionListener(new SelectionAdapter() {

			@Override
            public void widgetSelected(SelectionEvent e) {
	            // Same exclusion as the SSL box: choosing STARTTLS clears SSL and STARTTLS
	            // Required.
	            if (smtpStartTlsButton.getSelection()){
	            	smtpSslButton.setSelection(false);
	            	smtpStartTlsReqButton.setSelection(false);
	            }
            }
		});

		smtpPasswordLabel = new Label(this, SWT.RIGHT);
		smtpPasswordLabel.setEnabled(false);
		final GridData gd_smtpPasswordLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		smtpPasswordLabel.setLayoutData(gd_smtpPasswordLabel);
		smtpPasswordLabel.setText(Messages.getString("CompEmailSettings.20")); //$NON-NLS-1$
		smtpPasswordText = new DW_Text(this, SWT.PASSWORD | SWT.BORDER);
		smtpPasswordText.setEnabled(false);
		smtpPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Add a listener to copy the POP3 password to the SMTP password field if copy details box
		// is
		// checked.
		pop3PasswordText.addModifyListener(new ModifyListener() {
			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.
			 *      ModifyEvent)
			 */
			@Override
			public void modifyText(final ModifyEvent e) {
				if (copySmtpLoginDetailsButton.getSelection()) {
					String text = pop3PasswordText.getText();
					if (text == null) {
						text = ""; // $NON-NLS-1$
					}
					// The password copy follows the same rule as the login copy. The POP3 password
					// field is not watched by validate, because isComplete does not need
					// passwords.
					smtpPasswordText.setText(text);
				}
			}
		});

		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		smtpStartTlsReqButton = new DW_CheckButton(this, SWT.CHECK);
		smtpStartTlsReqButton.setVisible(true);
		smtpStartTlsReqButton.setLayoutData(new GridData());
		smtpStartTlsReqButton.setText("STARTTLS Required"); //$NON-NLS-1$
		smtpStartTlsReqButton.addSelectionListener(new SelectionAdapter() {

			@Override
            public void widgetSelected(SelectionEvent e) {
	            // Choosing STARTTLS Required clears SSL and plain STARTTLS, completing the
	            // three-way exclusion.
	            if (smtpStartTlsReqButton.getSelection()){
	            	smtpSslButton.setSelection(false);
	            	smtpStartTlsButton.setSelection(false);
	            }
            }
		});

		final Label label_2 = new Label(this, SWT.NONE);
		label_2.setText("  "); //$NON-NLS-1$
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		final Label label_3 = new Label(this, SWT.NONE);
		label_3.setText("  "); //$NON-NLS-1$
		// This row has six cells: label, deleteSettings and four empty labels. The last empty
		// label wraps, so the test button below, spanning four cells, starts in the second column
		// under deleteSettings.
		deleteSettings = new CompDeleteMail(this, SWT.NONE);
		final GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, false, false);
		deleteSettings.setLayoutData(gd_composite);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		final Button testConnectionButton = new Button(this, SWT.NONE);
		final GridData gd_testConnectionButton = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		gd_testConnectionButton.widthHint = 142;
		testConnectionButton.setLayoutData(gd_testConnectionButton);
		testConnectionButton.addSelectionListener(new SelectionAdapter() {
			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.
			 *      eclipse .swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Stores the current screen values into the account first (see testConnection), so
				// the test uses unsaved edits.
				testConnection();
			}
		});
		testConnectionButton.setText(Messages.getString("CompEmailSettings.23")); //$NON-NLS-1$

		// //////////////////////////////////////////////////
		// Add the rest of the event listeners //
		// //////////////////////////////////////////////////

		copySmtpLoginDetailsButton.addSelectionListener(new SelectionAdapter() {
			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.
			 *      eclipse .swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final boolean selection = copySmtpLoginDetailsButton.getSelection();
				if (selection) {
					// The modify listeners only copy on later edits, so checking the box copies
					// the current POP3 login and password at once before locking the SMTP fields.
					// Unchecking keeps the copied values but lets them be edited.
					smtpUserText.setText(pop3UserText.getText());
					smtpPasswordText.setText(pop3PasswordText.getText());
					enableSmtpUserSettings(false);
				}
				else {
					enableSmtpUserSettings(true);
				}
			}
		});

		// Ten text fields are watched: the four identity fields plus server, port and login for
		// POP3 and SMTP. These are exactly the fields isComplete reads. Passwords and check
		// buttons are not watched.
		accountNameText.addModifyListener(this);
		userNameText.addModifyListener(this);
		fromAddressText.addModifyListener(this);
		replyToAddressText.addModifyListener(this);

		pop3ServerText.addModifyListener(this);
		pop3PortText.addModifyListener(this);
		pop3UserText.addModifyListener(this);

		smtpServerText.addModifyListener(this);
		smtpPortText.addModifyListener(this);
		smtpUserText.addModifyListener(this);

		// Must precede loadFromAttributes, because attachAttributes fills lstDaishoGUIElements and
		// loading walks that list; in the other order nothing would load.
		attachAttributes();
		loadFromAttributes();

	} // end of CompEmailSettings()

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
	 */
	@Override
	public void modifyText(final ModifyEvent e){
		// Any change to a watched field, typed or copied by another listener, re-evaluates the OK
		// button.
		validate();
	}

	public void validate(){
		// accDialog may not have an OK button yet when early modify events arrive, so the lookup
		// is retried on each call until it returns a button.
		if (okButton == null) {
			okButton = accDialog.getOkButton();
		}
		if (okButton != null) {
			// OK is enabled only while isComplete is true, so it turns off again as soon as a
			// required field is cleared.
			okButton.setEnabled(isComplete());
		}
	}

	/**
	 * Returns true when another stored account already uses the typed name, and shows an error
	 * dialog naming it; returns false without any dialog when the name is free.
	 */
	public boolean accountNameExists(){
		final String accName = accountNameText.getText();
		final DA_DaishoAttrType nameAttr = DO_EmailAccount_Type.getInstance().getAttrType(
		        DO_EmailAccount_Type.E_DaishoEmailAccountAttr.ACCOUNT_NAME.def.getAttrID());
		final DA_DaishoAttrType pKeyType = DO_EmailAccount_Type.getInstance().getPrimaryKeyType();

		final FilterExpr self = new BLeafFilter(nameAttr, E_FilterOp.EQ, accName);
		// Excludes the edited account by primary key. Renaming an account to its own current name
		// therefore finds nothing and counts as free.
		final FilterExpr other = new BLeafFilter(pKeyType, E_FilterOp.NE, emailAccount.getPrimaryKey());

		// Matches accounts whose key differs AND whose name equals accName, so only other accounts
		// with this exact name are found.
		final FilterComposition filter = new FilterComposition(other, E_LogOp.AND, self);
		try {
			final DH_EmailAccount_Handler handler = DH_EmailAccount_Handler.getInstance();
			final List<DO_DaishoObject> res = handler.getAll(DO_EmailAccount_Type.getInstance(), filter);
			// An empty result is the only path that returns false.
			if (res.isEmpty()) {
				return false; // not found, so this account name has not been used before.
			}
		} catch (final DaishoDB_Exception e) {
			// After a database error the stack trace is printed and control falls through to the
			// error dialog, so the name is reported as taken.
			e.printStackTrace();
		}
		MessageDialog.openError(
		        getShell(),
		        Messages.getString("CompEmailSettings.18"), Messages.getString("CompEmailSettings.21") + accName + Messages.getString("CompEmailSettings.22")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return true;
	}

	/**
	 * The form is complete when account name and user name are non-empty, both addresses parse,
	 * and POP3 and SMTP each have non-empty server, port and login. Passwords are not required,
	 * and ports are checked only for being non-empty.
	 */
	public boolean isComplete(){
		final String accName = accountNameText.getText();
		final String userName = userNameText.getText();
		if (accName == null || accName.isEmpty() || userName == null || userName.isEmpty()) {
			return false;
		}
		// Address parsing runs before the server checks, so an invalid from or reply-to address
		// blocks OK even when every server field is filled.
		if (!validateEmailAddresses()){
			return false;
		}
		final String popServer = pop3ServerText.getText();
		final String popPort = pop3PortText.getText();
		final String popUser = pop3UserText.getText();
		if (popServer == null || popServer.isEmpty() || popPort == null || popPort.isEmpty() || popUser == null
		        || popUser.isEmpty()) {
			return false;
		}

		final String smtpServer = smtpServerText.getText();
		final String smtpPort = smtpPortText.getText();
		final String smtpUser = smtpUserText.getText();
		if (smtpServer == null || smtpServer.isEmpty() || smtpPort == null || smtpPort.isEmpty() || smtpUser == null
		        || smtpUser.isEmpty()) {
			return false;
		}

		return true;
	}

	/**
	 * Each address is parsed in strict mode by InternetAddress; an AddressException from either
	 * one makes the method return false. Because reply-to copies the from field, both usually hold
	 * the same text.
	 */
	private boolean validateEmailAddresses(){
		try {
			new InternetAddress(fromAddressText.getText(), true);
			new InternetAddress(replyToAddressText.getText(), true);
		} catch (final AddressException e) {
			return false;
		}
		return true;
	}

	/**
	 * Store the current field values in the account and open the connection test dialog.
	 */
	protected void testConnection(){
		// Storing first writes the screen values into emailAccount, so ConnectionTest sees current
		// edits. The account object stays changed after the dialog closes.
		storeInAttributes();
		final ConnectionTest dialog = new ConnectionTest(getShell(),this.emailAccount);
		dialog.open();
	}

	/**
	 * Link the display elements to their corresponding attributes.
	 */
	private void attachAttributes(){
		// All attaches come before any add to lstDaishoGUIElements inside one try. If any attach
		// throws Err_InvalidAttrType, no widget is listed and both storeInAttributes and
		// loadFromAttributes do nothing.
		try {
			accountNameText.attachAttribute(emailAccount.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.ACCOUNT_NAME.def
			        .getAttrID()));
			userNameText.attachAttribute(emailAccount.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.USER_NAME.def
			        .getAttrID()));
			fromAddressText.attachAttribute(emailAccount.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.FROM_ADDRESS.def
			        .getAttrID()));
			replyToAddressText.attachAttribute(emailAccount
			        .getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.REPLY_TO_ADDRESS.def.getAttrID()));
			pop3ServerText.attachAttribute(emailAccount.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_HOST.def
			        .getAttrID()));
			pop3PortText.attachAttribute(emailAccount.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_PORT.def
			        .getAttrID()));
			pop3SslButton.attachAttribute(emailAccount.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_SSL.def
			        .getAttrID()));
			pop3UserText.attachAttribute(emailAccount.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_LOGIN.def
			        .getAttrID()));
			pop3PasswordText.attachAttribute(emailAccount.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_PASSWORD.def
			        .getAttrID()));
			smtpServerText.attachAttribute(emailAccount.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_HOST.def
			        .getAttrID()));
			smtpPortText.attachAttribute(emailAccount.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_PORT.def
			        .getAttrID()));
			smtpSslButton.attachAttribute(emailAccount.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_SSL.def
			        .getAttrID()));
			smtpStartTlsButton.attachAttribute(emailAccount.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_STARTTLS.def.getAttrID()));
			smtpStartTlsReqButton.attachAttribute(emailAccount.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_STARTTLS_REQUIRED.def.getAttrID()));
			smtpUserText.attachAttribute(emailAccount.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_LOGIN.def
			        .getAttrID()));
			smtpPasswordText.attachAttribute(emailAccount.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_PASSWORD.def
			        .getAttrID()));
			// deleteSettings receives two attributes through two calls, and both are bound before
			// it is added to the list once.
			deleteSettings.attachAttribute(emailAccount
			        .getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.LEAVE_MESSAGES.def.getAttrID()));
			deleteSettings.attachAttribute(emailAccount
			        .getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SYNC_DELETED.def.getAttrID()));

			// Add the attached elements to the list that needs to be stored/updated
			lstDaishoGUIElements.add(accountNameText);
			lstDaishoGUIElements.add(userNameText);
			lstDaishoGUIElements.add(fromAddressText);
			// Insertion order is the load order: reply-to comes after from, and the SMTP login and
			// password come after the POP3 ones. If loading fires the copy listeners, the stored
			// reply-to and SMTP values are written last and survive.
			lstDaishoGUIElements.add(replyToAddressText);
			lstDaishoGUIElements.add(pop3ServerText);
			lstDaishoGUIElements.add(pop3PortText);
			lstDaishoGUIElements.add(pop3SslButton);
			lstDaishoGUIElements.add(pop3UserText);
			lstDaishoGUIElements.add(pop3PasswordText);
			lstDaishoGUIElements.add(smtpServerText);
			lstDaishoGUIElements.add(smtpPortText);
			lstDaishoGUIElements.add(smtpSslButton);
			lstDaishoGUIElements.add(smtpStartTlsButton);
			lstDaishoGUIElements.add(smtpStartTlsReqButton);
			lstDaishoGUIElements.add(smtpUserText);
			lstDaishoGUIElements.add(smtpPasswordText);
			lstDaishoGUIElements.add(deleteSettings);

		} catch (final Err_InvalidAttrType e) {
			// On failure only the stack trace is printed; the form still opens, but its widgets
			// are not bound.
			e.printStackTrace();
		}
	}

	/**
	 * Write a value from each GUI element into the corresponding attribute.
	 */
	public void storeInAttributes(){
		// Walks the widgets in list order, each writing its own value into its attached attribute.
		// It touches only emailAccount in memory; this method does not save to the database.
		for (final IDaishoWidget widget : lstDaishoGUIElements) {
			widget.storeInAttr();
		}
	}

	/**
	 * Load a value from each associated attribute into it's corresponding DW_* widget.
	 */
	public void loadFromAttributes(){
		// Each listed widget reads its attached attribute and shows its value.
		for (final IDaishoWidget widget : lstDaishoGUIElements) {
			widget.loadFromAttr();
		}
		// Work out whether the login/password fields for the SMTP are identical to the POP3
		// login/password. If they are not, uncheck the copy login/password button and enable
		// the SMTP login fields.
		final String smtpUser = smtpUserText.getText();
		final String pop3User = pop3UserText.getText();
		// Decides the copy-login box from the loaded values. For example, POP3 login "mail1" with
		// SMTP login "mail2" unchecks the box and unlocks the SMTP fields.
		if (smtpUser == null || !smtpUser.equals(pop3User)) {
			copySmtpLoginDetailsButton.setSelection(false);
			enableSmtpUserSettings(true);
			return;
		}
		final String smtpPass = smtpPasswordText.getText();
		final String pop3Pass = pop3PasswordText.getText();
		// Reached only when the logins match. Differing passwords also unlock the SMTP fields;
		// when both pairs match, the box keeps its checked start state and the SMTP fields stay
		// locked.
		if (smtpPass == null || !smtpPass.equals(pop3Pass)) {
			copySmtpLoginDetailsButton.setSelection(false);
			enableSmtpUserSettings(true);
			return;
		}
	}

	/**
	 * Toggles the SMTP login and password fields together with their labels, so the labels always
	 * look as enabled or disabled as the fields.
	 */
	private void enableSmtpUserSettings(final boolean enabled){
		smtpUserText.setEnabled(enabled);
		smtpPasswordText.setEnabled(enabled);
		smtpLoginLabel.setEnabled(enabled);
		smtpPasswordLabel.setEnabled(enabled);
	}

	@Override
	public void dispose(){
		super.dispose();
	}

	/**
	 * An empty body skips SWT's subclass check, so extending Composite never makes that check
	 * throw.
	 */
	@Override
	protected void checkSubclass(){
	}
}
