/*
 * Opens the E-mail Accounts preference page in a non-blocking PreferenceDialog, or
 * DialogEmailAccount on its own, and fills the account dialog with MailTestAccounts.fill. A
 * handler for the next dialog is registered with UiTestUtil.onNextDialog before the button that
 * opens that dialog is pressed. Results are read from the page's table, from the current work
 * environment's account relations and from the accounts DH_EmailAccount_Handler has stored. Each
 * test deletes the accounts it makes, in a finally block or through the page's Delete.
 */
package com.miberex.daisho.email.pref.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.business.obj.DO_WorkEnvMail_Relationship;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.email.MailTestAccounts;
import com.miberex.daisho.gui_core.UiTestUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/** Preferences > E-mail Accounts: New stores the account in the current work environment, Delete removes it; names are unique. */
public class EmailAccountPageTest {

	/**
	 * Passed both as the page to show and as the only page in the filter, so the dialog shows just
	 * this page.
	 */
	private static final String PAGE = "com.miberex.daisho.email.prefs.emailaccount";

	@Test
	public void newAccountJoinsTheCurrentWorkEnvironmentAndDeleteRemovesIt() throws Exception {
		// A new account should become the environment's default only if it had no default before.
		boolean hadDefault = environment().getDefaultEmailAccount() != null;
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(UiTestUtil.windowShell(), PAGE, new String[] { PAGE }, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Shell shell = dialog.getShell();
			// Registered before New is pressed, because pressing New opens the account dialog; the
			// handler fills it and confirms with OK.
			UiTestUtil.onNextDialog(DialogEmailAccount.class, account -> {
				MailTestAccounts.fill(account, "Quinn", "quinn", false);
				UiTestUtil.press(account, IDialogConstants.OK_LABEL);
			});
			UiTestUtil.press(shell, Messages.getString("EmailAccountPreferencePage.5")); // New...
			UiTestUtil.flush();
			Table table = UiTestUtil.find(shell, Table.class).get(0);
			// Rows are found by account name in column 0; column 1 holds the address.
			int row = row(table, "Quinn");
			assertEquals("quinn@localhost", table.getItem(row).getText(1));
			DO_WorkEnvMail_Relationship relation = relation("Quinn");
			assertTrue(relation.isReceive());
			assertEquals(!hadDefault, relation.isDefault());

			table.setSelection(row);
			// Delete asks for confirmation, answered with OK by the handler registered just
			// before.
			UiTestUtil.onNextDialog(MessageDialog.class, confirm -> UiTestUtil.press(confirm, IDialogConstants.OK_LABEL));
			UiTestUtil.press(shell, Messages.getString("EmailAccountPreferencePage.10")); // Delete
			UiTestUtil.flush();
			// -1 from row() means the account is gone from the table; null from relation() means
			// it is gone from the work environment.
			assertEquals(-1, row(table, "Quinn"));
			assertEquals(null, relation("Quinn"));
		} finally {
			// Closing in finally keeps a failed test from leaving the preference dialog open.
			dialog.close();
		}
	}

	@Test
	public void aSecondAccountOfTheSameNameIsRefused() throws Exception {
		// The first account of the name is stored directly, not through the dialog.
		DO_EmailAccount first = MailTestAccounts.create("Rex", "rex", false);
		DialogEmailAccount dialog = new DialogEmailAccount(UiTestUtil.windowShell(), "New", null);
		try {
			dialog.setBlockOnOpen(false);
			dialog.open();
			MailTestAccounts.fill(dialog.getShell(), "Rex", "rex2", false);
			// The returned flag records that a MessageDialog opened while OK was pressed.
			boolean[] error = UiTestUtil.onNextDialog(MessageDialog.class, shell -> {});
			UiTestUtil.press(dialog.getShell(), IDialogConstants.OK_LABEL);
			assertTrue(error[0]);
			assertFalse(dialog.getShell().isDisposed()); // stays open for another name
			// Exactly one stored account named Rex shows that the refused one was not stored.
			assertEquals(1, DH_EmailAccount_Handler.getInstance().getAll().stream()
					.filter(a -> "Rex".equals(((DO_EmailAccount) a).getAccountName())).count());
		} finally {
			dialog.close();
			MailTestAccounts.delete(first);
		}
	}

	/** With Remember password cleared, OK stores the account without its password. */
	@Test
	public void aPasswordNotRememberedIsNotStored() throws Exception {
		DialogEmailAccount dialog = new DialogEmailAccount(UiTestUtil.windowShell(), "New", null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		MailTestAccounts.fill(dialog.getShell(), "Uma", "uma", false);
		// The checkbox is found by its label text from the page's messages.
		for (Button box : UiTestUtil.find(dialog.getShell(), Button.class))
			if (box.getText().equals(Messages.getString("BasicSettings.13"))) // Remember password
				box.setSelection(false);
		UiTestUtil.press(dialog.getShell(), IDialogConstants.OK_LABEL);
		DO_EmailAccount account = dialog.getEmailAccount();
		try {
			// The account is read again from the store, so the check sees the stored password, not
			// the one in the dialog's object.
			assertEquals("", ((DO_EmailAccount) DH_EmailAccount_Handler.getInstance().getOne_forced(account.getPrimaryKey()))
					.getPop3Password());
		} finally {
			MailTestAccounts.delete(account);
		}
	}

	private static DO_WorkEnvironment environment() {
		return DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment();
	}

	/**
	 * Scans the current work environment's relations to its accounts and returns the relation
	 * whose account has the given name, or null.
	 */
	private static DO_WorkEnvMail_Relationship relation(String account) {
		for (Pair<DO_Relationship, DO_DaishoObject> pair : environment().getEmailAccountRelations())
			if (account.equals(((DO_EmailAccount) pair.getE2()).getAccountName()))
				return (DO_WorkEnvMail_Relationship) pair.getE1();
		return null;
	}

	/**
	 * Row index of the first item whose first column equals the name, or -1.
	 */
	private static int row(Table table, String name) {
		for (int i = 0; i < table.getItemCount(); i++)
			if (name.equals(table.getItem(i).getText(0)))
				return i;
		return -1;
	}
}
