/*
 * Drives the e-mail perspective through the compose command, finds the composer shell, fills a
 * recipient and a subject, saves through the composer's menu bar and then checks the stored draft
 * both in the account and in the Drafts label of the list view. The second test checks address
 * completion on an EmailAddressText in a throwaway shell, without the workbench. Each test puts
 * back what it changed (perspective, account, shells) in a finally block, so later tests start
 * from the same workbench state.
 */
package com.miberex.daisho.email.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.email.MailTestAccounts;
import com.miberex.daisho.email.TestMails;
import com.miberex.daisho.email.composer.widgets.DW_EmailAddressEntryText;
import com.miberex.daisho.email.composer.widgets.EmailAddressText;
import com.miberex.daisho.email.views.EmailViewsTest;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.gui_core.widgets.DW_Text;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.junit.Test;

/** The list's New e-mail command opens the composer; its File > Save stores a draft that the Drafts label lists. */
public class ComposerDraftTest {

	@Test
	public void composerSavesADraft() throws Exception {
		// The perspective is remembered before anything changes so the finally block can restore
		// it even when an assertion fails.
		IPerspectiveDescriptor before = TestMails.page().getPerspective();
		WorkbenchUtils.showPerspective(E_Perspective.EMAIL);
		DO_EmailAccount account = MailTestAccounts.create("Max", "max", false);
		Shell editor = null;
		try {
			EmailViewsTest.run("compose");
			// The composer opens as its own shell and is recognised by the EmailEditor object set
			// as its data; if several match, the last one found is used.
			for (Shell shell : Display.getCurrent().getShells())
				if (shell.getData() instanceof EmailEditor)
					editor = shell;
			assertNotNull(editor);
			UiTestUtil.find(editor, DW_EmailAddressEntryText.class).get(0).setText("pat@remote.example");
			UiTestUtil.find(editor, DW_Text.class).get(0).setText("Offer draft");
			// Saving goes through the menu path as a user would, so clickMenu sends the show
			// events to File before Save is selected.
			TestMails.clickMenu(editor.getMenuBar(), "File", "Save");

			DO_Mail draft = null;
			// The draft is looked up in the account by its subject rather than through the list,
			// so the storage check does not depend on the view.
			for (DO_DaishoObject object : account.getEmails())
				if ("Offer draft".equals(((DO_Mail) object).getSubject()))
					draft = (DO_Mail) object;
			assertNotNull(draft);
			assertEquals(E_Mail_Status_Type.DRAFT, draft.getStatus());
			assertTrue(draft.getTo(), draft.getTo().contains("pat@remote.example"));
			// Both helpers return false when no row shows the text, so this fails if the Drafts
			// label or the draft's row is missing.
			assertTrue(TestMails.clickLabel("Drafts") && TestMails.clickMail("Offer draft"));
		} finally {
			if (editor != null)
				editor.dispose();
			MailTestAccounts.delete(account);
			TestMails.page().setPerspective(before);
		}
	}

	@Test
	public void completionAfterASeparatorAddsTheAddress() {
		Shell shell = new Shell(Display.getCurrent());
		try {
			EmailAddressText text = new EmailAddressText(shell, SWT.SINGLE);
			text.setText("pat@remote.example,");
			text.setSelection(text.getText().length());
			// After a trailing comma the completion is added as a new address instead of replacing
			// the first one; the expected text has both addresses joined by a comma and a space,
			// with one more separator after the last.
			text.replaceCurrentTyping("Ann <ann@remote.example>");
			assertEquals("pat@remote.example, Ann <ann@remote.example>, ", text.getText());
		} finally {
			shell.dispose();
		}
	}
}
