/*
 * Runs a local GreenMail SMTP and IMAP server with one user whose mailbox holds Beta and its
 * subfolder Beta.Sub, creates the account through the new-account dialog with every folder
 * checked, and then runs the folder actions directly with a fixed selection. The rename test
 * checks the tree in the program first and the server only after a Send/Receive; the other tests
 * cover a refused drop, a subscription change and nested local folders. All tests share the
 * account and the server, so the drop test looks for Beta or Gamma depending on whether the rename
 * ran before it. At the end the class waits for the sync work to finish before it deletes the
 * account and stops the server.
 */
package com.miberex.daisho.email.imap;

import static com.miberex.daisho.email.MailTestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.business.obj.DO_Tag_Type;
import com.miberex.daisho.email.MailTestAccounts;
import com.miberex.daisho.email.imap.actions.AddLabelAsFolderAction;
import com.miberex.daisho.email.imap.actions.NewFolderAction;
import com.miberex.daisho.email.imap.actions.RenameAction;
import com.miberex.daisho.email.imap.actions.SubscribeAction;
import com.miberex.daisho.email.imap.actions.UnsubscribeAction;
import com.miberex.daisho.email.imap.functions.FolderNameDialog;
import com.miberex.daisho.email.imap.treeView.FolderDropAdapter;
import com.miberex.daisho.email.imap.treeView.FolderTreeComposite;
import com.miberex.daisho.email.net.FetchIMAPEmailJob;
import com.miberex.daisho.email.net.actions.SendAndReceiveAction;
import com.miberex.daisho.email.pref.acc.DialogEmailAccount;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.gui_core.widgets.DW_Text;
import com.miberex.daisho.jobs.JobManager;

import java.lang.reflect.Constructor;

import javax.mail.internet.MimeMessage;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** An IMAP folder renamed in the folder view, with its subfolder: at once in the program, on the server at the next Send/Receive. */
public class FolderRenameTest {

	/**
	 * Started once for the class and stopped in stop, after the account is deleted.
	 */
	private static GreenMail server;
	private static GreenMailUser una;
	private static DO_EmailAccount account;

	@BeforeClass
	public static void start() throws Exception {
		server = new GreenMail(new ServerSetup[] { MailTestAccounts.SMTP, MailTestAccounts.IMAP });
		server.start();
		// The user, its folders and their subscriptions are made on the server side before the
		// account exists, so the account sees them from its first folder load.
		una = server.setUser("una@localhost", "una", "pw-una");
		server.getManagers().getImapHostManager().createMailbox(una, "Beta");
		server.getManagers().getImapHostManager().subscribe(una, "Beta");
		server.getManagers().getImapHostManager().createMailbox(una, "Beta.Sub");
		server.getManagers().getImapHostManager().subscribe(una, "Beta.Sub");
		MimeMessage message = GreenMailUtil.createTextEmail("una@localhost", "ann@remote.example", "Kept in Beta", "", MailTestAccounts.SMTP);
		// One message in Beta lets the rename test check that the message moves with the folder on
		// the server.
		server.getManagers().getImapHostManager().getFolder(una, "Beta").store(message);
		// the new account's folder dialog (opened by OK) gets every folder checked
		DialogEmailAccount dialog = new DialogEmailAccount(UiTestUtil.windowShell(), "New", null);
		// Without blocking, open returns at once, so the test can fill the fields and press OK
		// itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		MailTestAccounts.fill(dialog.getShell(), "Una", "una", true);
		account = dialog.getEmailAccount();
		// The ports come from the test server setup so the account connects to the local server.
		account.setIMAPPort(MailTestAccounts.IMAP.getPort());
		account.setSmtpPort(MailTestAccounts.SMTP.getPort());
		// Registered before OK is pressed, because OK opens the folder selection dialog, which
		// would otherwise block the test.
		UiTestUtil.onNextDialog(FolderSelectionDialog.class, shell -> {
			for (TableItem item : UiTestUtil.find(shell, Table.class).get(0).getItems())
				item.setChecked(true);
			UiTestUtil.press(shell, IDialogConstants.OK_LABEL);
		});
		UiTestUtil.press(dialog.getShell(), IDialogConstants.OK_LABEL);
	}

	@AfterClass
	public static void stop() throws Exception {
		try {
			// Waiting first means no queued sync job or registered mail task is left for the
			// account when it is deleted.
			idle();
			MailTestAccounts.delete(account);
		} finally {
			// In finally so the server stops even if waiting or deleting fails.
			server.stop();
		}
	}

	@Test
	public void renamedFolderShowsAtOnceAndIsRenamedOnTheServer() throws Exception {
		DO_TagNode beta = account.getFolderWithFullName("Beta");
		assertNotNull(beta);
		UiTestUtil.onNextDialog(FolderNameDialog.class, shell -> {
			UiTestUtil.find(shell, DW_Text.class).get(0).setText("Gamma");
			UiTestUtil.press(shell, IDialogConstants.OK_LABEL);
		});
		// The action gets a selection provider that always returns the Beta node, so it runs
		// without selecting anything in the view.
		new RenameAction(selection(beta), UiTestUtil.windowShell()).run(); // the folder view's Rename
		UiTestUtil.flush();

		DO_TagNode gamma = account.getFolderWithFullName("Gamma");
		assertNotNull(gamma);
		assertEquals("Gamma", gamma.getName());
		// The subfolder's full name follows its parent's new name at once, before the server is
		// contacted.
		DO_TagNode sub = account.getFolderWithFullName("Gamma.Sub");
		assertNotNull(sub);

		// The rename reaches the server only with this sync; idle waits for the job and the mail
		// tasks before the server is checked.
		new SendAndReceiveAction().run(true);
		assertTrue(idle());
		// The old folder is gone on the server and its one message now counts in Gamma.
		assertNull(server.getManagers().getImapHostManager().getFolder(una, "Beta"));
		assertEquals(1, server.getManagers().getImapHostManager().getFolder(una, "Gamma").getMessageCount());
		assertNull(account.getFolderWithFullName("Beta")); // the sync finds the renamed folder, adds none
		assertTrue(server.getManagers().getImapHostManager().listSubscribedMailboxes(una, "*").stream()
				.anyMatch(folder -> folder.getName().equals("Gamma")));
		assertEquals(sub, account.getFolderWithFullName("Gamma.Sub")); // the subfolder stays, subscribed on the server
		assertEquals(gamma, sub.getSuperTagNode());
		assertTrue(server.getManagers().getImapHostManager().listSubscribedMailboxes(una, "*")
				.contains(server.getManagers().getImapHostManager().getFolder(una, "Gamma.Sub")));
	}

	/** A folder dragged in the folder view onto its own subfolder is refused: the folders keep their places. */
	@Test
	public void folderDroppedOnItsOwnSubfolderIsRefused() throws Exception {
		// The rename test may have run before this one, so the subfolder is found under whichever
		// parent name exists now.
		DO_TagNode sub = account.getFolderWithFullName(account.getFolderWithFullName("Beta") != null ? "Beta.Sub" : "Gamma.Sub");
		DO_TagNode folder = sub.getSuperTagNode();
		WorkbenchUtils.showView(E_Perspective.EMAIL, E_View.EMAIL_FOLDER);
		TreeViewer viewer = UiTestUtil.find(UiTestUtil.windowShell(), FolderTreeComposite.class).get(0).getTreeViewer();
		viewer.expandAll();
		TreeItem item = (TreeItem) viewer.testFindItem(sub);
		LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(folder));
		// the events SWT gives a drop target while the folder is dragged over the subfolder and let go there
		Constructor<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		dndEvent.setAccessible(true);
		Event e = (Event) dndEvent.newInstance();
		e.widget = item.getParent();
		DropTargetEvent event = (DropTargetEvent) DropTargetEvent.class.getConstructors()[0].newInstance(e);
		Rectangle bounds = item.getBounds();
		event.item = item;
		// The drop point is the middle of the subfolder's row, converted to display coordinates as
		// SWT gives them to a drop target.
		event.x = item.getParent().toDisplay(bounds.x + bounds.width / 2, 0).x;
		event.y = item.getParent().toDisplay(0, bounds.y + bounds.height / 2).y;
		event.detail = DND.DROP_MOVE;
		event.currentDataType = LocalSelectionTransfer.getTransfer().getSupportedTypes()[0];
		event.data = new StructuredSelection(folder);
		FolderDropAdapter adapter = new FolderDropAdapter(viewer);
		// The adapter gets the calls SWT makes during a drag: enter, two moves over the subfolder,
		// then the drop.
		adapter.dragEnter(event);
		adapter.dragOver(event);
		adapter.dragOver(event);
		adapter.drop(event);

		// A refused drop leaves the dragged folder at top level and the subfolder still under it.
		assertNull(folder.getSuperTagNode_refresh());
		assertEquals(folder, sub.getSuperTagNode_refresh());
	}

	/** A folder unsubscribed, then subscribed again, is stored so. */
	@Test
	public void subscriptionChangeIsStored() throws Exception {
		// INBOX must drop out of the subscribed nodes after the unsubscribe and come back after
		// the subscribe.
		DO_TagNode inbox = account.getFolderWithFullName("INBOX");
		new UnsubscribeAction(selection(inbox), UiTestUtil.windowShell()).run();
		assertFalse(account.getAllSubscribedTagNodes().contains(inbox));
		new SubscribeAction(selection(inbox), UiTestUtil.windowShell()).run();
		assertTrue(account.getAllSubscribedTagNodes().contains(inbox));
	}

	/** Local folders (they have no account) nest: a new folder and a label filed as a folder below one, and its rename. */
	@Test
	public void localFolderTakesSubfoldersAndIsRenamed() throws Exception {
		// Local folders are found by full names joined with a slash, as the lookups below show,
		// while IMAP folder names here use a dot.
		DH_TagNode_Handler nodes = DH_TagNode_Handler.getInstance();
		name("Receipts");
		// The selection is the text of the Local Folders row, not a node, so the new folder is
		// made at top level.
		new NewFolderAction(selection("Local Folders"), UiTestUtil.windowShell()).run(); // on the Local Folders row
		name("2024");
		new NewFolderAction(selection(nodes.getTagNodeByFullName("Receipts")), UiTestUtil.windowShell()).run();
		DO_TagNode year = nodes.getTagNodeByFullName("Receipts/2024");
		assertNotNull(year);
		// The label is stored first so it can be filed as a folder below 2024.
		DO_Tag label = DO_Tag_Type.getInstance().createNewObj();
		label.setName("Invoices");
		DH_Tag_Handler.getInstance().store(label, null);
		new AddLabelAsFolderAction(selection(year), UiTestUtil.windowShell(), label).run();
		assertNotNull(nodes.getTagNodeByFullName("Receipts/2024/Invoices"));
		name("2025");
		new RenameAction(selection(year), UiTestUtil.windowShell()).run();
		// After 2024 is renamed to 2025, the label folder below it is found under the new path, so
		// the rename reaches its children's full names.
		assertNotNull(nodes.getTagNodeByFullName("Receipts/2025/Invoices"));
	}

	/** Types the name into the next folder name dialog and presses OK. */
	private static void name(String name) {
		// Registered before the action runs, because the action opens the dialog modally.
		UiTestUtil.onNextDialog(FolderNameDialog.class, shell -> {
			UiTestUtil.find(shell, DW_Text.class).get(0).setText(name);
			UiTestUtil.press(shell, IDialogConstants.OK_LABEL);
		});
	}

	/**
	 * Each call to getSelection returns a new StructuredSelection of the given object; setting a
	 * selection and adding or removing listeners do nothing.
	 */
	private static ISelectionProvider selection(Object selected) {
		return new ISelectionProvider() {
			public ISelection getSelection() {
				return new StructuredSelection(selected);
			}

			public void setSelection(ISelection selection) {}

			public void addSelectionChangedListener(ISelectionChangedListener listener) {}

			public void removeSelectionChangedListener(ISelectionChangedListener listener) {}
		};
	}

	/** The sync job and the fetch tasks it leaves to the mail service are done. */
	private static boolean idle() throws InterruptedException {
		// A new job for the same account and work environment is passed to isJobQueued to ask
		// whether such a sync is still queued.
		FetchIMAPEmailJob job = new FetchIMAPEmailJob(account, DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment());
		// Both conditions must hold together: no sync job queued and no task registered with the
		// mail service.
		return waitFor(() -> !JobManager.getInstance().isJobQueued(job) && !MailService.getInstance().hasTaskRegistered());
	}
}
