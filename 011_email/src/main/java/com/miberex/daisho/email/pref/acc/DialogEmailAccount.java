/*
 * Creates or edits an email account in a modal dialog. When no account is passed in, it builds a
 * fresh account object and shows a work-environment panel above the basic settings panel; an
 * existing account gets only the settings panel. On OK it copies the widget values into the
 * account, saves it through the account handler, stores the work-environment choice and, for IMAP
 * accounts, sets up local folders. A failed step returns early and leaves the dialog open. The
 * extra signature button opens a second dialog on the same account object.
 */
package com.miberex.daisho.email.pref.acc;

import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_EmailAccount_Type;
import com.miberex.daisho.email.imap.IMAPFolderProcessor;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DialogEmailAccount extends Dialog {
	
	private final String title;
	private final DO_EmailAccount emailaccount;
	private final boolean newAccount;
	/**
	 * Set by store() and read by okPressed right after that call; store() resets it first, so an
	 * earlier failure does not block a later retry.
	 */
	private boolean storeFailed = false;

    /**
     * Built in createDialogArea. createButtonsForButtonBar calls it, which relies on JFace
     * building the dialog area before the button bar.
     */
    private BasicSettings compEmailSettings = null;
	/**
	 * Stays null when editing an existing account, so okPressed checks for null before storing it.
	 */
	private CompWorkEnvSelection compWorkEnvSelection = null;

    
    /**
     * Custom button id handled in buttonPressed; it must differ from the standard OK and CANCEL
     * ids.
     */
    private static final int EDIT_SIGNATURE_ID = 99;
    private static final String EDIT_SIGNATURE = Messages.getString("DialogEmailAccount.1"); //$NON-NLS-1$
    /**
     * Read only to check whether the application is working offline before folder setup.
     */
    private static final EmailPreferenceStore store = EmailPreferenceStore.getInstance();


	public DialogEmailAccount(Shell parentShell, String title, DO_EmailAccount acc) {
		super(parentShell);
		this.title = title;
		// A null account means create mode, which newAccount records for the UI and the OK logic.
		if (acc == null) {
			emailaccount = DO_EmailAccount_Type.getInstance().createNewObj();
			newAccount = true;
		} else {
			emailaccount = acc;
			newAccount = false;
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());
		
		Composite compSettings = new Composite(container, SWT.NONE);
		compSettings.setLayout(new GridLayout());
		
		if (newAccount) {
			compWorkEnvSelection = new CompWorkEnvSelection(compSettings, SWT.NONE, emailaccount);
			compWorkEnvSelection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		}
		// The settings panel gets the account it writes into and a reference to this dialog.
		compEmailSettings = new BasicSettings(compSettings, SWT.NONE, emailaccount, this);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.miberex.daisho.email.DialogEmailAccount"); //$NON-NLS-1$

		return container;
	}
	
	/**
	 * Returns null until createButtonsForButtonBar has run, because getButton only finds buttons
	 * that already exist.
	 */
	public Button getOkButton() {
		return getButton(OK);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, EDIT_SIGNATURE_ID, EDIT_SIGNATURE, false);
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
		// Validation runs only after the OK button exists. pack then resizes the shell to the
		// finished contents.
		compEmailSettings.validate();
		getShell().pack(); 
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == EDIT_SIGNATURE_ID) {
			new DialogSignature(getShell(), emailaccount).open();
		} else if (buttonId == OK) {
			okPressed();
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	@Override
	protected void okPressed() {
		// If the account name already exists, nothing is saved and the dialog stays open.
		if(!compEmailSettings.accountNameExists()) {
			// The reply-to address is settled before store() so that the saved record includes it.
			checkReplyTo();
			store();
			if (storeFailed) {
				return;
			}
			if (compWorkEnvSelection!=null && !compWorkEnvSelection.store()) {
				return;
			}
			// A new IMAP account always gets local folders. An existing account that was switched
			// to IMAP gets them only when working online; for example, a POP account changed to
			// IMAP while offline skips this step.
			if(newAccount && emailaccount.isIMAP()) {
				IMAPFolderProcessor.initLocalFolders(emailaccount);
			} else if(emailaccount.isTypeChanged() && emailaccount.isIMAP()){
				if(!store.isWorkOffline()) IMAPFolderProcessor.initLocalFolders(emailaccount);
			}
			super.okPressed();
		}
	}
	
	private void checkReplyTo() {
		// Either an empty reply-to address or a null related-objects value makes the reply-to
		// address equal to the from address.
		if(emailaccount.getReplyToAddress().isEmpty() || emailaccount.getRelatedObjects() == null) {
			emailaccount.setReplyToAddress(emailaccount.getFromAddress().toString());
		}
	}
	
	private void store() {
		compEmailSettings.storeInAttributes();
		compEmailSettings.forgetPasswordIfNotRemembered();
		DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type type = compEmailSettings.getIncomingServerType();
		DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type oldType = compEmailSettings.getOldIncomingSeverType();
		// New accounts are never flagged as changed. An existing account is flagged when its type
		// differs from the one the panel started with; for example, old POP and new IMAP gives
		// true.
		emailaccount.setTypeChanged(emailaccount.isNew() ? false : !type.equals(oldType));
		emailaccount.setIncomingServerType(type);
		
		DH_EmailAccount_Handler mailhandler = DH_EmailAccount_Handler.getInstance();
		storeFailed = false;
		try {
			mailhandler.store(emailaccount, null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
			storeFailed = true;
			// The error box reuses the dialog title and shows the exception text; the caller then
			// sees storeFailed and returns.
			MessageDialog.openError(getShell(), title, e.toString());
		}
	}
	

	@Override
	protected Point getInitialSize() {
		// Sizes the dialog to the shell's preferred size instead of a fixed size.
		return getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	public DO_EmailAccount getEmailAccount() {
		return emailaccount;
	}
}
