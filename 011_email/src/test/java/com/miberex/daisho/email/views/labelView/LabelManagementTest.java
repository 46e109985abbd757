/*
 * Walks one label through its whole life in the e-mail perspective, where each step depends on the
 * one before. The label is created through name, set on a received mail from the list's menu,
 * renamed through a confirmation and then the naming dialog, refused as a case-insensitive
 * duplicate, and finally deleted. Dialog handlers are registered before the menu click that opens
 * them. The helpers read labels from DH_Tag_Handler. The finally block deletes the account and
 * restores the earlier perspective.
 */
package com.miberex.daisho.email.views.labelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.email.MailTestAccounts;
import com.miberex.daisho.email.TestMails;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.gui_core.widgets.DW_Text;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.junit.Test;

/** Labels made, set on a mail, renamed and deleted through the label view's and the e-mail list's menus. */
public class LabelManagementTest {

	@Test
	public void labelIsAddedSetOnAMailRenamedAndDeleted() throws Exception {
		// Saved so the finally block can restore it.
		IPerspectiveDescriptor before = TestMails.page().getPerspective();
		WorkbenchUtils.showPerspective(E_Perspective.EMAIL);
		DO_EmailAccount account = MailTestAccounts.create("Lee", "lee", false);
		try {
			String uid = TestMails.receive(account, "Order 4711", "Please deliver.").getUID();
			// The table inside the first UserDefinedLabelViewer of the workbench window.
			Table labels = UiTestUtil.find(UiTestUtil.find(UiTestUtil.windowShell(), UserDefinedLabelViewer.class).get(0), Table.class).get(0);
			name(labels, "New label", "Customers");
			DO_Tag tag = tag("Customers");
			assertNotNull(tag);
			// click returns whether a row with that text was found.
			assertTrue(TestMails.click(labels, "Customers"));

			assertTrue(TestMails.clickLabel("Inbox") && TestMails.clickMail("Order 4711"));
			TestMails.clickMenu(TestMails.list().getMenu(), "Add label", "Customers");
			assertTrue(TestMails.mail(uid).getAllTags().contains(tag));
			assertTrue(TestMails.clickLabel("Customers") && TestMails.clickMail("Order 4711"));

			// The confirmation's handler registers the naming dialog's handler before pressing OK,
			// since OK opens that dialog; asked[0] records that the confirmation appeared.
			boolean[] asked = UiTestUtil.onNextDialog(MessageDialog.class, shell -> {
				UiTestUtil.onNextDialog(NewTagDialog.class, dialog -> type(dialog, "Clients"));
				UiTestUtil.press(shell, IDialogConstants.OK_LABEL);
			});
			TestMails.clickMenu(labels.getMenu(), "Edit label");
			assertTrue(asked[0]);
			// Renaming keeps the label object: no label is named Customers, and the mail carries
			// the renamed one.
			assertNull(tag("Customers"));
			assertTrue(TestMails.mail(uid).getAllTags().contains(tag("Clients")));

			// count ignores case, so 1 means "clients" was refused next to "Clients"; name cancels
			// the warning and then the still-open dialog.
			name(labels, "New label", "clients"); // taken, in any case
			assertEquals(1, count("clients"));

			assertTrue(TestMails.click(labels, "Clients"));
			asked = UiTestUtil.onNextDialog(MessageDialog.class, shell -> UiTestUtil.press(shell, IDialogConstants.OK_LABEL));
			TestMails.clickMenu(labels.getMenu(), "Delete label");
			assertTrue(asked[0]);
			assertNull(tag("Clients"));
			// False because the row is gone from the table.
			assertFalse(TestMails.click(labels, "Clients"));
			assertTrue(TestMails.mail(uid).getAllTags().isEmpty()); // the mail is kept, without the label
		} finally {
			MailTestAccounts.delete(account);
			TestMails.page().setPerspective(before);
		}
	}

	/** Clicks the menu item that opens the label dialog and types the name; a taken name is answered by the warning. */
	private static void name(Table labels, String item, String name) {
		// The warning handler is registered before typing, because OK on a taken name opens it. If
		// the naming dialog is still open afterwards, the name was refused and the dialog is
		// cancelled.
		UiTestUtil.onNextDialog(NewTagDialog.class, dialog -> {
			UiTestUtil.onNextDialog(MessageDialog.class, warning -> UiTestUtil.press(warning, IDialogConstants.CANCEL_LABEL));
			type(dialog, name);
			if (!dialog.isDisposed())
				UiTestUtil.press(dialog, IDialogConstants.CANCEL_LABEL);
		});
		TestMails.clickMenu(labels.getMenu(), item);
	}

	private static void type(org.eclipse.swt.widgets.Shell dialog, String name) {
		// Types into the dialog's first DW_Text, then presses OK.
		UiTestUtil.find(dialog, DW_Text.class).get(0).setText(name);
		UiTestUtil.press(dialog, IDialogConstants.OK_LABEL);
	}

	/**
	 * Exact, case-sensitive match among DO_Tag instances only; returns null when none matches.
	 */
	private static DO_Tag tag(String name) {
		for (I_Tag tag : DH_Tag_Handler.getInstance().getAll())
			if (tag instanceof DO_Tag && tag.getName().equals(name))
				return (DO_Tag) tag;
		return null;
	}

	/**
	 * Counts labels of any I_Tag kind whose name matches ignoring case.
	 */
	private static int count(String name) {
		int n = 0;
		for (I_Tag tag : DH_Tag_Handler.getInstance().getAll())
			n += tag.getName().equalsIgnoreCase(name) ? 1 : 0;
		return n;
	}
}
