/*
 * Deletes the selected folder node, or a whole email account, optionally together with its mails.
 * execute reads the first selected element and asks for confirmation through ConfirmDialog unless
 * preferences have turned confirmation off. It then removes a local node, marks an IMAP node as
 * deleted and locally modified, or deletes an account's mails, nodes and the account itself. Tag
 * and node listener notifications are paused for the run, and exceptions are logged, not thrown.
 */
package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.email.imap.IMAPFolderHandler;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.daisho.gui_core.dialogs.CheckboxMessageDialog;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class DeleteFolderFunction extends AbstractIMAPFunction {
	/**
	 * Shows a yes/no message box with two check boxes and records the answer in three flags that
	 * execute reads after showDialog returns.
	 */
	private class ConfirmDialog {
		private final String title;
		private final String message;

		private boolean doAction;
		private boolean deleteMessage;
		private boolean rememberSettings;

		public ConfirmDialog(String title, String message) {
			this.title = title;
			this.message = message;
		}

		public void showDialog() {
			final String _Del_Mail_MSG = Messages
					.getString("DeleteFolderFunction.0"); //$NON-NLS-1$
			final String _Rem_Setting = Messages
					.getString("DeleteFolderFunction.1"); //$NON-NLS-1$

			CheckboxMessageDialog dialog = new CheckboxMessageDialog(shell,
					title, message);

			CheckboxMessageDialog.CheckButton del_MSG = dialog.getCheckButton(_Del_Mail_MSG, false);
			CheckboxMessageDialog.CheckButton rem_Settings = dialog
					.getCheckButton(_Rem_Setting, false);

			dialog.addCheckBoxes(new CheckboxMessageDialog.CheckButton[] { del_MSG, rem_Settings });

			dialog.addButton(CheckboxMessageDialog.YES);
			dialog.addButton(CheckboxMessageDialog.NO);

			int retValue = dialog.open();

			// a return value of 2 confirms the deletion
			if (retValue != 2) {
				// Any other result cancels, and both check-box flags keep their default of false.
				doAction = false;
			} else {
				doAction = true;
				deleteMessage = del_MSG.getSelection();
				rememberSettings = rem_Settings.getSelection();
			}
		}

	}

	private static final Logger log = Logger
			.getLogger(DeleteFolderFunction.class);

	private static final DH_EmailAccount_Handler accHandler = DH_EmailAccount_Handler
			.getInstance();

	private static final DH_Mail_Handler mailHandler = DH_Mail_Handler
			.getInstance();

	private static final EmailPreferenceStore prefs = EmailPreferenceStore
			.getInstance();

	private static final IMAPFolderHandler handler = IMAPFolderHandler
			.getInstance();

	/**
	 * Hold the decision of the current run, taken either from the dialog or from the preferences.
	 */
	private boolean doit;
	private boolean delEmails;

	private final Shell shell;

	public DeleteFolderFunction(ISelectionProvider provider, Shell shell) {
		super(provider);
		this.shell = shell;
	}

	@Override
	public void execute() {
		if (!isValid()) {
			return;
		}
		try {
			stopListeners();
			StructuredSelection selection = (StructuredSelection) provider
					.getSelection();

			Object obj = selection.getFirstElement();

			if (obj instanceof DO_TagNode) {
				/* A Node */
				DO_TagNode node = (DO_TagNode) obj;
				// With confirmation on, the dialog decides. Ticking the remember box turns
				// confirmation off for later runs and saves the mail choice as the default that
				// the else branch reads.
				if (prefs.getDelFolderConfirmation()) {
					/* Show dialog */

					final String title = Messages
							.getString("DeleteFolderFunction.2") + node.getName(); //$NON-NLS-1$
					final String message = Messages
							.getString("DeleteFolderFunction.3") + node.getName() + Messages.getString("DeleteFolderFunction.4"); //$NON-NLS-1$ //$NON-NLS-2$

					ConfirmDialog dialog = new ConfirmDialog(title, message);
					dialog.showDialog();
					
					doit = dialog.doAction;
					delEmails = dialog.deleteMessage;

					if (dialog.rememberSettings) {
						prefs.setDelFolderConfirmation(false);
						prefs.setDelMessageWhenDelFolder(delEmails);
					}
				} else {
					doit = true;
					delEmails = prefs.getDelMessageWhenDelFolder();
				}

				if (doit) {
					if (delEmails) {
						deleteRelatedMails(node);
						
					}
					// A local folder is removed outright; an IMAP folder stays stored but is
					// unsubscribed and flagged as deleted and locally modified.
					if(node.isLocalFolder()){
						handler.deleteIMAPTagNode(node);
					} else {
						node.setIsSubscribed(false);
						node.setMarkedAsIMAPDeleted(true);
						node.setModifiedLocally(true);
						nodeHandler.store(node, null);
					}
				}
			} else if (obj instanceof DO_EmailAccount) {
				// Confirmation and remembering work as for a node, but once confirmed the
				// account's nodes and the account itself are always deleted, with mails deleted
				// only if chosen.
				DO_EmailAccount account = (DO_EmailAccount) obj;
				if (prefs.getDelFolderConfirmation()) {
					/* Show dialog */
					final String message = Messages
							.getString("DeleteFolderFunction.6") //$NON-NLS-1$
							+ account.getFromAddress() + Messages.getString("DeleteFolderFunction.7") + Messages.getString("DeleteFolderFunction.8"); //$NON-NLS-1$ //$NON-NLS-2$
					final String title = Messages
							.getString("DeleteFolderFunction.5") + account.getFromAddress(); //$NON-NLS-1$

					ConfirmDialog dialog = new ConfirmDialog(title, message);
					dialog.showDialog();
					
					doit = dialog.doAction;
					delEmails = dialog.deleteMessage;

					if (dialog.rememberSettings) {
						prefs.setDelFolderConfirmation(false);
						prefs.setDelMessageWhenDelFolder(delEmails);
					}
				} else {
					doit = true;
					delEmails = prefs.getDelMessageWhenDelFolder();
				}

				if (doit) {
					if (delEmails) {
						deleteRelatedMails(account);
					}
					// Nodes are deleted before the account record.
					deleteRelatedNodes(account);
					accHandler.delete(account, null);
				}

			}

			startListeners();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Through the mail handler, deletes either all mails of an account or the mails of one tag
	 * node; any other object is ignored.
	 */
	private void deleteRelatedMails(DO_DaishoObject object)
			throws DaishoDB_Exception {
		if (object instanceof DO_EmailAccount) {
			DO_EmailAccount account = (DO_EmailAccount) object;

			List<DO_DaishoObject> mails = account.getEmails();

			mailHandler.deleteList(mails, null);
		} else if (object instanceof DO_TagNode) {
			DO_TagNode node = (DO_TagNode) object;

			List<DO_DaishoObject> mails = node.getMails();

			mailHandler.deleteList(mails, null);
		}
	}

	/**
	 * Deletes every tag node the account returns, in one list call.
	 */
	private void deleteRelatedNodes(DO_EmailAccount account)
			throws DaishoDB_Exception {
		List<DO_DaishoObject> nodeList = account.getTagNodes();

		nodeHandler.deleteList(nodeList, null);
	}

	/**
	 * Only checks that something is selected; execute itself casts to StructuredSelection and
	 * skips elements that are neither node nor account.
	 */
	@Override
	public boolean isValid() {
		if (provider.getSelection()==null||provider.getSelection().isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

}
