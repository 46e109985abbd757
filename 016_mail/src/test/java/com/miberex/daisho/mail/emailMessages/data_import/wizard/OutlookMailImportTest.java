/*
 * Runs the e-mail import wizard against an Outlook inbox kept in a fresh temporary directory and
 * checks that a seeded high-importance mail arrives in Daisho with HIGH priority. The test seeds
 * the inbox through the connector and opens the dialog without blocking. It then presses Connect,
 * Next, Select all and Next, waiting on the first page and on the importing page. pressNext and
 * waitUntilComplete pump the SWT display between steps, as in the contacts import test.
 */
package com.miberex.daisho.mail.emailMessages.data_import.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.interfaces.E_Mail_Importance;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.mail.obj.OutlookObj;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;
import com.moyosoft.connector.ms.outlook.recipient.MailRecipientType;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * A mail in the Outlook inbox (the connector stand-in's folder) comes into Daisho through the
 * e-mail import wizard, with its importance as the mail's priority.
 */
public class OutlookMailImportTest {

	@Test
	public void importsAMailFromOutlook() throws Exception {
		// The shared OutlookObj is disposed and outlook.standin.dir is set before new Outlook(),
		// so the mail goes into an empty temporary store.
		OutlookObj.getInstance().dispose();
		File store = Files.createTempDirectory("outlook").toFile();
		System.setProperty("outlook.standin.dir", store.getPath());
		OutlookMail mail = (OutlookMail) new Outlook().getDefaultFolder(FolderType.INBOX).createItem(ItemType.MAIL);
		mail.setSubject("Engine plans");
		mail.setBody("The plans are ready.");
		mail.setSenderName("Charles Babbage");
		mail.setSenderAddress("charles@example.org");
		mail.addRecipient("Ada Lovelace", "ada@example.org", MailRecipientType.TO);
		mail.setReceivedTime(new Date());
		mail.setSentOn(new Date());
		// HIGH importance is what the final assertion expects to find as E_Mail_Importance.HIGH.
		mail.setImportance(ImportanceType.HIGH);
		mail.save();

		W_EmailMessages wizard = new W_EmailMessages();
		ImportEmailMessagesWizardDialog dialog = new ImportEmailMessagesWizardDialog(UiTestUtil.windowShell(), wizard);
		// A non-blocking open lets the test press the dialog's buttons on the same thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		try {
			UiTestUtil.press(shell, "Connect");
			waitUntilComplete(wizard.getPage(E_WizardPageNames.EMAILMESSAGES_IMPORT_FIRSTPAGE.getString()));
			pressNext(shell);
			// Select all on the list page marks the listed mails before the last Next starts the
			// import.
			UiTestUtil.press(shell, "Select all");
			pressNext(shell);
			waitUntilComplete(wizard.getPage(E_WizardPageNames.EMAILMESSAGES_IMPORT_IMPORTING.getString()));
		} finally {
			dialog.close();
		}

		// The last stored mail with that subject wins; null after the loop means no mail with that
		// subject was stored.
		DO_Mail found = null;
		for (DO_DaishoObject object : DH_Mail_Handler.getInstance().getAll(DO_Mail_Type.getInstance())) {
			if ("Engine plans".equals(((DO_Mail) object).getSubject()))
				found = (DO_Mail) object;
		}
		assertNotNull("imported mail in Daisho", found);
		assertEquals("Outlook's importance as the priority", E_Mail_Importance.HIGH, found.getPriority());
	}

	/**
	 * Presses Next, matched by its label with & mnemonics removed, after asserting that it is
	 * enabled, then flushes the UI.
	 */
	private static void pressNext(Shell shell) {
		for (Button button : UiTestUtil.find(shell, Button.class)) {
			if (button.getText().replace("&", "").startsWith("Next")) {
				assertTrue("Next enabled", button.isEnabled());
				button.notifyListeners(SWT.Selection, new Event());
				UiTestUtil.flush();
				return;
			}
		}
		throw new AssertionError("no Next button");
	}

	/**
	 * Waits up to 20 seconds in 50 ms steps, pumping the display, then asserts that the page
	 * completed.
	 */
	private static void waitUntilComplete(IWizardPage page) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!page.isPageComplete() && System.currentTimeMillis() < end) {
			UiTestUtil.flush();
			Thread.sleep(50);
		}
		UiTestUtil.flush();
		assertTrue(page.getName() + " complete", page.isPageComplete());
	}
}
