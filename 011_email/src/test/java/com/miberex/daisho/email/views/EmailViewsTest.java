package com.miberex.daisho.email.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.actions.ArchiveSelectorAction;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.handlers.IHandlerService;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.email.MailTestAccounts;
import com.miberex.daisho.email.TestMails;
import com.miberex.daisho.email.views.emailDetailView.DetailHeaderComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import com.miberex.daisho.gui_core.widgets.DW_Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.miberex.daisho.email.views.emailDetailView.EmailDetailView;
import com.miberex.daisho.email.views.emailListView.EmailListView;
import com.miberex.daisho.email.views.filterTreeView.FilterTreeView;
import com.miberex.daisho.email.views.folderTreeView.FolderTreeView;
import com.miberex.daisho.email.views.labelView.LabelView;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.UiTestUtil;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class EmailViewsTest {

	private static DO_EmailAccount account;

	@BeforeClass
	public static void setUp() throws Exception {
		org.apache.log4j.BasicConfigurator.configure(); org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.WARN); //DEBUG
		account = MailTestAccounts.create("Kim", "kim", false);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		MailTestAccounts.delete(account);
	}

	@Test
	public void labelListsItsMailsAndDetailShowsTheSelected() throws Exception {
		TestMails.receive(account, "Quarterly figures", "The figures are attached soon.");
		assertTrue(TestMails.clickLabel("Inbox"));
		assertTrue(MailTestAccounts.inbox().toString(), TestMails.clickMail("Quarterly figures"));
		Control header = UiTestUtil.find(UiTestUtil.windowShell(), DetailHeaderComposite.class).get(0);
		String texts = "" + com.miberex.daisho.core.selection.SelectionService.getInstance().getSelection(com.miberex.daisho.core.selection.Id.EMAIL_MESSAGE) + " detail=" + ((EmailDetailView) TestMails.page().findView(E_View.EMAIL_DETAIL.getViewId())).getSelectionProvider().getSelection() + " list=" + TestMails.list().getSelectionCount() + ((EmailListView) TestMails.page().findView(E_View.EMAIL_LIST.getViewId())).getSelectionProvider().getSelection();
		for (DW_Text t : UiTestUtil.find(UiTestUtil.windowShell(), DW_Text.class)) texts += "|" + t.getText() + t.isVisible();
		assertEquals(texts, "Quarterly figures", UiTestUtil.find(header, DW_Text.class).get(0).getText());
		boolean body = false;
		for (StyledText text : UiTestUtil.find(header.getParent(), StyledText.class))
			body |= text.getText().contains("The figures are attached soon.");
		assertTrue(body);
	}

	@Test
	public void perspectiveOpensItsFiveViews() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		assertTrue(page.getPerspective().getId().equals(E_Perspective.EMAIL.getStandardId()));
		Class<?>[] types = { EmailListView.class, EmailDetailView.class, LabelView.class, FilterTreeView.class, FolderTreeView.class };
		E_View[] views = { E_View.EMAIL_LIST, E_View.EMAIL_DETAIL, E_View.EMAIL_LABELS, E_View.EMAIL_FILTERS, E_View.EMAIL_FOLDER };
		for (int i = 0; i < views.length; i++) {
			page.showView(views[i].getViewId());
			UiTestUtil.flush();
			assertTrue(views[i] + ": " + page.findView(views[i].getViewId()), types[i].isInstance(page.findView(views[i].getViewId())));
		}
	}

	@Test
	public void commandsOnTheSelectedMail() throws Exception {
		String id = TestMails.receive(account, "Budget draft", "Please check.").getUID();
		assertTrue(TestMails.clickLabel("Inbox") && TestMails.clickMail("Budget draft"));
		run("markRead");
		assertTrue(mail(id).isRead());
		run("markUnread");
		assertFalse(mail(id).isRead());
		run("archive");
		assertTrue(mail(id).isArchived());
		assertFalse(TestMails.clickMail("Budget draft"));
		archiveSelector().run(); // current -> archived mails
		assertTrue(TestMails.clickMail("Budget draft"));
		run("current");
		assertFalse(mail(id).isArchived());
		archiveSelector().run(); // -> all
		archiveSelector().run(); // -> current mails again
		assertTrue(TestMails.clickLabel("Inbox") && TestMails.clickMail("Budget draft"));
		run("trash");
		assertTrue(mail(id).isDeleted());
		assertFalse(TestMails.clickMail("Budget draft"));
		assertTrue(TestMails.clickLabel("Trash"));
		Object lsel = com.miberex.daisho.core.selection.SelectionService.getInstance().getSelection(com.miberex.daisho.core.selection.Id.EMAIL_LABEL).getFirstElement();
		String dbg = " label=" + lsel + (lsel == null ? "" : ((com.miberex.daisho.email.views.labelView.LabelViewSelection) lsel).getTagList() + " trash? " + ((com.miberex.daisho.email.views.labelView.LabelViewSelection) lsel).isTrash() + " arch=" + ((com.miberex.daisho.email.views.labelView.LabelViewSelection) lsel).getArchiveFilter())
				+ " db=" + com.miberex.daisho.core.business.obj.DH_Mail_Handler.getInstance().getAll(com.miberex.daisho.core.business.obj.DO_Mail_Type.getInstance(), com.miberex.daisho.core.interfaces.E_PredefinedTag.TRASH.getFilterExprForFilter()).size()
				+ " items=" + TestMails.list().getItemCount() + dbgFilter() + " tagnode=" + mail(id).getTagNodeKey();
		assertTrue(MailTestAccounts.inbox().toString() + dbg, TestMails.clickMail("Budget draft"));
		run("restore");
		assertFalse(mail(id).isDeleted());
		assertTrue(TestMails.clickLabel("Inbox") && TestMails.clickMail("Budget draft"));
		boolean[] asked = UiTestUtil.onNextDialog(MessageDialog.class, shell -> UiTestUtil.press(shell, IDialogConstants.YES_LABEL));
		run("deletePermanently");
		assertTrue(asked[0]);
		assertNull(mail(id));
		assertFalse(TestMails.clickMail("Budget draft"));
	}

	static String dbgFilter() throws Exception {
		EmailListView v = (EmailListView) TestMails.page().findView(E_View.EMAIL_LIST.getViewId());
		Object evtv = v.getSelectionProvider();
		java.lang.reflect.Field f = evtv.getClass().getDeclaredField("emailListFilter"); f.setAccessible(true);
		Object flt = f.get(evtv);
		java.lang.reflect.Field g = flt.getClass().getDeclaredField("showDeletedEmails"); g.setAccessible(true);
		com.miberex.daisho.gui.tables.content.AbstractLazyContentProvider cp = (com.miberex.daisho.gui.tables.content.AbstractLazyContentProvider) ((com.miberex.daisho.email.views.emailListView.EmailVirtualTableViewer) evtv).getEmailContentProvider();
		return " showDel=" + g.get(flt) + " total=" + cp.getTotalRows();
	}

	private static DO_Mail mail(String uid) throws Exception {
		return TestMails.mail(uid);
	}

	/** The label view's toolbar button that steps through current, archived and all mails. */
	static IAction archiveSelector() {
		IViewPart labels = TestMails.page().findView(E_View.EMAIL_LABELS.getViewId());
		for (IContributionItem item : labels.getViewSite().getActionBars().getToolBarManager().getItems())
			if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction() instanceof ArchiveSelectorAction)
				return ((ActionContributionItem) item).getAction();
		throw new AssertionError("no archive selector");
	}

	/** Runs the command of the list view's toolbar/menu as a click does, with the list view active. */
	static void run(String command) throws Exception {
		TestMails.page().activate(TestMails.page().findView(E_View.EMAIL_LIST.getViewId()));
		TestMails.page().getWorkbenchWindow().getService(IHandlerService.class)
				.executeCommand("com.miberex.daisho.email.commands." + command, null);
		UiTestUtil.flush();
	}
}
