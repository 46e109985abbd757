/*
 * Shows the e-mail perspective once for the class, remembering the perspective that was active so
 * teardown can restore it, and creates one account shared by all tests. Tests store mails with
 * TestMails.receive, select them with TestMails.clickLabel and clickMail, and run the list view's
 * commands by id through IHandlerService via run(). After each command they read the mail again by
 * UID to check its stored flags. Mails are picked by subject, so each test uses subjects of its
 * own.
 */
package com.miberex.daisho.email.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.business.obj.DH_TagMail_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.business.obj.DO_TagNode_Type;
import com.miberex.daisho.core.business.obj.DO_Tag_Type;
import com.miberex.daisho.core.interfaces.E_Mail_Reaction;
import com.miberex.daisho.email.MailTestAccounts;
import com.miberex.daisho.email.TestMails;
import com.miberex.daisho.email.actions.ArchiveSelectorAction;
import com.miberex.daisho.email.composer.EmailEditor;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.daisho.email.util.EmailReactionUtil;
import com.miberex.daisho.email.views.emailDetailView.DetailHeaderComposite;
import com.miberex.daisho.email.views.emailDetailView.EmailDetailView;
import com.miberex.daisho.email.views.emailListView.EmailListView;
import com.miberex.daisho.email.views.filterTreeView.FilterTreeView;
import com.miberex.daisho.email.views.filterTreeView.TagNodeTreeComposite;
import com.miberex.daisho.email.views.folderTreeView.FolderTreeView;
import com.miberex.daisho.email.views.labelView.LabelView;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.gui_core.widgets.DW_Text;

import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The e-mail perspective's views on mails stored as a fetch stores them, and the list's commands on a selected mail. */
public class EmailViewsTest {

	private static DO_EmailAccount account;
	private static IPerspectiveDescriptor before;

	@BeforeClass
	public static void setUp() throws Exception {
		// Read before switching, so tearDown can put the earlier perspective back.
		before = TestMails.page().getPerspective();
		WorkbenchUtils.showPerspective(E_Perspective.EMAIL); // as the navigation's E-mail entry does
		account = MailTestAccounts.create("Kim", "kim", false);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		MailTestAccounts.delete(account);
		TestMails.page().setPerspective(before);
	}

	@Test
	public void perspectiveOpensItsFiveViews() throws Exception {
		IWorkbenchPage page = TestMails.page();
		assertEquals(E_Perspective.EMAIL.getStandardId(), page.getPerspective().getId());
		// The two arrays run in parallel: index i pairs a view id with the class its part must
		// have.
		Class<?>[] types = { EmailListView.class, EmailDetailView.class, LabelView.class, FilterTreeView.class, FolderTreeView.class };
		E_View[] views = { E_View.EMAIL_LIST, E_View.EMAIL_DETAIL, E_View.EMAIL_LABELS, E_View.EMAIL_FILTERS, E_View.EMAIL_FOLDER };
		for (int i = 0; i < views.length; i++) {
			// Shown and flushed before findView, so the view part exists when it is looked up.
			page.showView(views[i].getViewId());
			UiTestUtil.flush();
			assertTrue(views[i] + ": " + page.findView(views[i].getViewId()), types[i].isInstance(page.findView(views[i].getViewId())));
		}
	}

	@Test
	public void labelListsItsMailsAndDetailShowsTheSelected() throws Exception {
		TestMails.receive(account, "Quarterly figures", "The figures are attached soon.");
		assertTrue(TestMails.clickLabel("Inbox"));
		assertTrue(MailTestAccounts.inbox().toString(), TestMails.clickMail("Quarterly figures"));
		// The detail view's first DetailHeaderComposite, whose first DW_Text holds the subject.
		Control header = UiTestUtil.find(UiTestUtil.windowShell(), DetailHeaderComposite.class).get(0);
		assertEquals("Quarterly figures", UiTestUtil.find(header, DW_Text.class).get(0).getText());
		boolean body = false;
		// The body is searched in every StyledText under the header's parent, since the header
		// itself does not hold it.
		for (StyledText text : UiTestUtil.find(header.getParent(), StyledText.class))
			body |= text.getText().contains("The figures are attached soon.");
		assertTrue(body);
	}

	@Test
	public void commandsOnTheSelectedMail() throws Exception {
		// The UID is kept, so mail(id) can read the stored mail fresh after each command.
		String id = TestMails.receive(account, "Budget draft", "Please check.").getUID();
		assertTrue(TestMails.clickLabel("Inbox") && TestMails.clickMail("Budget draft"));
		run("markRead");
		assertTrue(mail(id).isRead());
		run("markUnread");
		assertFalse(mail(id).isRead());
		run("archive");
		assertTrue(mail(id).isArchived());
		// An archived mail leaves the current-mails listing, so it can no longer be clicked there.
		assertFalse(TestMails.clickMail("Budget draft"));
		archiveSelector().run(); // current -> archived mails
		assertTrue(TestMails.clickMail("Budget draft"));
		run("current");
		assertFalse(mail(id).isArchived());
		archiveSelector().run(); // -> all
		archiveSelector().run(); // -> current mails again
		// The label and the mail are clicked again because the listing changed with the selector.
		assertTrue(TestMails.clickLabel("Inbox") && TestMails.clickMail("Budget draft"));
		run("trash");
		assertTrue(mail(id).isDeleted());
		// A trashed mail leaves the Inbox and is found under the Trash label.
		assertFalse(TestMails.clickMail("Budget draft"));
		assertTrue(TestMails.clickLabel("Trash") && TestMails.clickMail("Budget draft"));
		run("restore");
		assertFalse(mail(id).isDeleted());
		assertTrue(TestMails.clickLabel("Inbox") && TestMails.clickMail("Budget draft"));
		// The permanent delete asks first; the handler answers Yes and the flag records that it
		// was asked.
		boolean[] asked = UiTestUtil.onNextDialog(MessageDialog.class, shell -> UiTestUtil.press(shell, IDialogConstants.YES_LABEL));
		run("deletePermanently");
		assertTrue(asked[0]);
		// Null from the store means the mail is gone, not just flagged.
		assertNull(mail(id));
		assertFalse(TestMails.clickMail("Budget draft"));
	}

	@Test
	public void replyAndForwardOpenTheComposerOnTheSelectedMail() throws Exception {
		DO_Mail original = TestMails.receive(account, "Meeting notes", "Notes inside.",
				TestMails.attachment("agenda.txt", "text/plain", "1. budget"));
		assertTrue(TestMails.clickLabel("Inbox") && TestMails.clickMail("Meeting notes"));
		// The array holds To, subject, In-Reply-To and attachment count, as composer() fills it.
		String[] reply = composer("reply");
		assertTrue(reply[0], reply[0].contains("ann@remote.example"));
		assertEquals(EmailReactionUtil.getSubjectLineReplyPrefix() + "Meeting notes", reply[1]);
		assertEquals(original.getMessageId(), reply[2]);
		// A reply carries no attachments; the forward below keeps the one attachment and starts
		// with an empty To.
		assertEquals("0", reply[3]);
		String[] forward = composer("forward");
		assertEquals("", forward[0]);
		assertEquals(EmailReactionUtil.getSubjectLineForwardPrefix() + "Meeting notes", forward[1]);
		assertEquals("1", forward[3]);
		assertFalse(mail(original.getUID()).getReaction() == E_Mail_Reaction.READ_ANSWERED); // cancelled: no reaction stored
	}

	@Test
	public void labelChangesAreStillAnnouncedAfterAFailedDropOnAFilter() throws Exception {
		DO_Mail mail = TestMails.receive(account, "Price list", "New prices.");
		DO_Tag tag = DO_Tag_Type.getInstance().createNewObj();
		tag.setName("Suppliers");
		DH_Tag_Handler.getInstance().store(tag, null);
		DO_TagNode node = DO_TagNode_Type.getInstance().createNewObj();
		node.setTag(tag);
		node.setSuperTagNode(null);
		// A null parent makes the node a top-level filter node.
		DH_TagNode_Handler.getInstance().store(node, null);
		TestMails.page().showView(E_View.EMAIL_FILTERS.getViewId());
		UiTestUtil.flush();
		TagNodeTreeComposite filters = UiTestUtil.find(UiTestUtil.windowShell(), TagNodeTreeComposite.class).get(0);
		EmailPreferenceStore prefs = EmailPreferenceStore.getInstance();
		// The confirmation setting is saved and turned off, so the drop runs without a dialog;
		// finally restores it.
		boolean confirm = prefs.getDragAndDropConfirmation();
		prefs.setDragAndDropConfirmation(false);
		try {
			// the dragged selection holds the mail and, after it, the label itself
			assertFalse(filters.performDrag(ViewerDropAdapter.LOCATION_ON, node, new StructuredSelection(new Object[] { mail, tag })));
		} finally {
			prefs.setDragAndDropConfirmation(confirm);
		}
		// An array, so the anonymous listener can set the flag.
		final boolean[] heard = { false };
		DO_ObjectTypeListener_Adapter listener = new DO_ObjectTypeListener_Adapter() {
			public void postStore_created(Long id, List<? extends DO_DaishoObject> created) {
				heard[0] = true;
			}
		};
		// The listener is on the tag-mail relationship handler and is removed in finally, so it
		// does not outlive the test.
		DH_TagMail_RelationshipHandler.getInstance().addObjectTypeListener(listener);
		try {
			DO_Tag other = DO_Tag_Type.getInstance().createNewObj();
			other.setName("Partners");
			DH_Tag_Handler.getInstance().store(other, null);
			mail.setTag(other, true); // as a label set on one mail is stored
			// Pending UI events are processed before the flag is read.
			UiTestUtil.flush();
			assertTrue(heard[0]);
		} finally {
			DH_TagMail_RelationshipHandler.getInstance().removeObjectTypeListener(listener);
		}
	}

	/** Runs the command and reads the composer it opens: To, subject, In-Reply-To, attachment count; then closes it unsent. */
	private static String[] composer(String command) throws Exception {
		// Filled inside the dialog handler, so the values are read while the composer is open.
		String[] seen = new String[4];
		boolean[] opened = UiTestUtil.onNextDialog(EmailEditor.class, shell -> {
			EmailEditor editor = (EmailEditor) shell.getData();
			DO_Mail mail = editor.getEmail();
			seen[0] = mail.getTo();
			seen[1] = mail.getSubject();
			seen[2] = mail.getInReplyToId();
			seen[3] = "" + editor.getAttachmentList().getAttachments().size();
			shell.dispose(); // closed without the save question
		});
		// The handler is registered above, before the command that opens the composer runs.
		run(command);
		assertTrue(command, opened[0]);
		return seen;
	}

	private static DO_Mail mail(String uid) throws Exception {
		return TestMails.mail(uid);
	}

	/** The label view's toolbar button that steps through current, archived and all mails. */
	static IAction archiveSelector() {
		// Looks in the label view's toolbar for the ArchiveSelectorAction; each run() moves it one
		// step.
		IViewPart labels = TestMails.page().findView(E_View.EMAIL_LABELS.getViewId());
		for (IContributionItem item : labels.getViewSite().getActionBars().getToolBarManager().getItems())
			if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction() instanceof ArchiveSelectorAction)
				return ((ActionContributionItem) item).getAction();
		throw new AssertionError("no archive selector");
	}

	/** Runs the command of the list view's toolbar/menu as a click does, with the list view active. */
	public static void run(String command) throws Exception {
		// The list view is activated first, so the command runs with that view active.
		TestMails.page().activate(TestMails.page().findView(E_View.EMAIL_LIST.getViewId()));
		TestMails.page().getWorkbenchWindow().getService(IHandlerService.class)
				.executeCommand("com.miberex.daisho.email.commands." + command, null);
		// Flushed so the command's effects on the views are done before the caller checks them.
		UiTestUtil.flush();
	}
}
