/*
 * Stores two received mails, opens the search dialog through its command, types a word from one
 * body in lower case and reads the result table. Only the mail whose body holds that word may be
 * listed.
 */
package com.miberex.daisho.email.emailsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.email.MailTestAccounts;
import com.miberex.daisho.email.TestMails;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

/** The label view's Search button opens the search dialog, which finds a mail by a word of its body. */
public class EmailSearchTest {

	@Test
	public void searchFindsTheMailByItsBody() throws Exception {
		IPerspectiveDescriptor before = TestMails.page().getPerspective();
		WorkbenchUtils.showPerspective(E_Perspective.EMAIL);
		DO_EmailAccount account = MailTestAccounts.create("Sam", "sam", false);
		try {
			TestMails.receive(account, "Invoice March", "Payment reference XK-42 is due.");
			TestMails.receive(account, "Lunch", "Pizza at noon?");
			assertTrue(TestMails.clickLabel("Inbox"));
			List<String> found = new ArrayList<String>();
			// The handler is registered before the command runs, because the dialog opens modally
			// inside executeCommand; opened[0] records whether it appeared at all.
			boolean[] opened = UiTestUtil.onNextDialog(EmailSearchDialog.class, shell -> {
				// The body holds the word in upper case, so this lower-case query only matches if
				// the search ignores case.
				UiTestUtil.find(shell, Text.class).get(0).setText("xk-42");
				UiTestUtil.press(shell, "Search");
				try {
					// Pumping gives the search time to fill the result table; an interrupt only
					// ends the wait early.
					TestMails.pump(300);
				} catch (InterruptedException e) {
				}
				Table table = UiTestUtil.find(shell, Table.class).get(0);
				for (TableItem item : table.getItems())
					found.add(item.getText(2));
			});
			TestMails.page().getWorkbenchWindow().getService(IHandlerService.class)
					.executeCommand("com.miberex.daisho.email.commands.searchEmail", null);
			assertTrue(opened[0]);
			assertEquals("[Invoice March]", found.toString());
		} finally {
			MailTestAccounts.delete(account);
			TestMails.page().setPerspective(before);
		}
	}
}
