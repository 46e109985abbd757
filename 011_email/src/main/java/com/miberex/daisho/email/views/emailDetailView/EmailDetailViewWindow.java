/*
 * Opens a mail in its own top-level window: a menu bar and a cool bar of mail actions sit above an
 * EmailDetailViewComposite. The constructor must create the actions before addCoolBar and
 * addMenuBar, because ApplicationWindow builds those managers at once and they add the action
 * fields. The window is the selection provider passed to the actions and always reports its one
 * mail as the selection. Reply, reply-all and forward are offered only when the mail has a sent or
 * received date. Attachments given to setAttachments reach the header only when the window is not
 * nested, and the mail is put in the view after the window is shown.
 */
package com.miberex.daisho.email.views.emailDetailView;

import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.actions.AddLabelManager;
import com.miberex.daisho.email.actions.RemoveLabelManager;
import com.miberex.daisho.email.views.actions.ComposeEmailAction;
import com.miberex.daisho.email.views.actions.ForwardEmailAction;
import com.miberex.daisho.email.views.actions.MarkAsUnreadAction;
import com.miberex.daisho.email.views.actions.MoveToTrashAction;
import com.miberex.daisho.email.views.actions.PrintEmailAction;
import com.miberex.daisho.email.views.actions.ReplyToAllAction;
import com.miberex.daisho.email.views.actions.ReplyToSenderAction;
import com.miberex.daisho.email.views.actions.SaveEmailAsAction;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class EmailDetailViewWindow extends ApplicationWindow implements ISelectionProvider {

	private Action newEmailAction;

	private Action replyEmail;
	private Action replyAllEmail;
	private Action fwdEmail;
	private Action markAsUnread;
	private Action moveToTrash;
	private Action saveEmailAs;
	private Action printEmail;
	private AddLabelManager addLabelManager;

	private List<DO_Attach> attachmentList;
	private ToolBarManager toolBarManager;
	/**
	 * Fixed at construction. The menus, tool bar, title and selection all read it, so it must not
	 * be null.
	 */
	private final DO_Mail email;
	/**
	 * Passed to the detail composite and its header. When false, the stored attachment list is
	 * also handed to the header.
	 */
	private final boolean nested;
	private RemoveLabelManager removeLabelManager;

	public EmailDetailViewWindow(Shell parentShell, DO_Mail email,
			boolean nested) {
		super(parentShell);
		this.email = email;
		this.nested = nested;
		createActions();
		addCoolBar(SWT.NONE);
		addMenuBar();
	}

	/**
	 * Uses true for nested.
	 */
	public EmailDetailViewWindow(Shell parentShell, DO_Mail email) {
		this(parentShell, email, true);
	}

	/**
	 * No parent shell, so the window is top-level.
	 */
	public EmailDetailViewWindow(DO_Mail email) {
		this(null, email);
	}

	public EmailDetailViewWindow(DO_Mail email, boolean nested) {

		this(null, email, nested);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.WRAP);
		container.setLayout(new FillLayout());
		final EmailDetailViewComposite detail = new EmailDetailViewComposite(container, SWT.NONE, nested);
		// setAttachments must be called before the window opens, because the list is read only
		// here, when the contents are created.
		if (!nested) {
			detail.setAttachMents(attachmentList);
		}
		// Set once the window is shown, as in the docked view: the header fits its rows to the
		// width they have when the mail is set
		parent.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The window can be closed before the deferred run, so a disposed composite is
				// skipped.
				if (!detail.isDisposed()) {
					detail.setEmail(email);
					detail.setFocus();
				}
			}
		});
		return container;
	}

	public void setAttachments(List<DO_Attach> attachmentList) {
		this.attachmentList = attachmentList;

	}

	/**
	 * Each mail action receives this window, which reports the one mail as its selection; the
	 * compose action is given only the shell.
	 */
	private void createActions() {
		newEmailAction = new ComposeEmailAction(getShell());
		replyEmail = new ReplyToSenderAction(this, getShell());
		replyAllEmail = new ReplyToAllAction(this, getShell());
		fwdEmail = new ForwardEmailAction(this, getShell());
		markAsUnread = new MarkAsUnreadAction(this, getShell());
		saveEmailAs = new SaveEmailAsAction(this, getShell());
		moveToTrash = new MoveToTrashAction(this, getShell());
		printEmail = new PrintEmailAction(this, getShell());
		addLabelManager = new AddLabelManager(this);
		removeLabelManager = new RemoveLabelManager(this);
	}

	@Override
	protected MenuManager createMenuManager() {
		// Menu texts are looked up in Messages by key, while the label submenu title is a literal.
		MenuManager menuManager = new MenuManager(
				Messages.getString("EmailDetailViewWindow.0"));
		MenuManager fileMenuManager = new MenuManager(
				Messages.getString("EmailDetailViewWindow.1"));

		fileMenuManager.add(newEmailAction);

		fileMenuManager.add(new Separator());
		fileMenuManager.add(saveEmailAs);

		// A mail with neither date gets no reply, reply-all or forward entries, and the separator
		// before them is left out as well.
		if (email.getSent() != null || email.getReceived() != null) {
			fileMenuManager.add(new Separator());
			fileMenuManager.add(replyEmail);
			fileMenuManager.add(replyAllEmail);
			fileMenuManager.add(fwdEmail);
		}
		fileMenuManager.add(new Separator());
		fileMenuManager.add(printEmail);

		fileMenuManager.add(new Separator());
		fileMenuManager.add(markAsUnread);
		fileMenuManager.add(moveToTrash);
		MenuManager labelMenuManager = new MenuManager("Labels");
		labelMenuManager.add(addLabelManager);
		labelMenuManager.add(removeLabelManager);

		menuManager.add(fileMenuManager);
		menuManager.add(labelMenuManager);

		return menuManager;
	}

	@Override
	protected CoolBarManager createCoolBarManager(int style) {
		toolBarManager = new ToolBarManager(SWT.WRAP | SWT.MULTI);

		toolBarManager = new ToolBarManager(SWT.WRAP);

		if (email.getSent() != null || email.getReceived() != null) {
			toolBarManager.add(replyEmail);
			toolBarManager.add(replyAllEmail);

			toolBarManager.add(fwdEmail);
			toolBarManager.add(new Separator());
		}

		toolBarManager.add(printEmail);
		toolBarManager.add(new Separator());

		toolBarManager.add(markAsUnread);
		toolBarManager.add(new Separator());
		toolBarManager.add(moveToTrash);
		toolBarManager.add(new Separator());
		toolBarManager.add(saveEmailAs);
		// Makes each action item show its text and not only an icon. It runs after all items are
		// added, so every action item above is covered.
		for (IContributionItem item : toolBarManager.getItems()) {
			if (item instanceof ActionContributionItem) {
				ActionContributionItem actionItem = (ActionContributionItem) item;
				actionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			}
		}

		// The tool bar is wrapped in a cool bar because addCoolBar makes ApplicationWindow ask for
		// a CoolBarManager.
		CoolBarManager coolBarManager = new CoolBarManager(SWT.NONE);
		coolBarManager.add(toolBarManager);

		return coolBarManager;
	}

	/**
	 * Configure the shell.
	 *
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// An empty subject is replaced by a fallback text before the prefix is added; the subject
		// must not be null.
		String title = email.getSubject();
		if (title.isEmpty()) {
			title = Messages.getString("EmailDetailViewWindow.3");
		}
		title = Messages.getString("EmailDetailViewWindow.4") + title;
		newShell.setText(title);

		// Escape closes the window. Clearing detail and doit stops SWT from also running its
		// default traversal for the key.
		newShell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				switch (event.detail) {
				case SWT.TRAVERSE_ESCAPE:
					close();
					event.detail = SWT.TRAVERSE_NONE;
					event.doit = false;
					break;
				}
			}
		});

	}

	/**
	 * Return the initial size of the window.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(887, 719);
	}

	/**
	 * The selection never changes, so listeners are not kept.
	 */
	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
	}

	@Override
	public ISelection getSelection() {
		// Returns a new one-element selection on each call, wrapping the fixed mail.
		return new StructuredSelection(email);
	}

	@Override
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {

	}

	/**
	 * Ignored: the window always shows the one mail it was created with.
	 */
	@Override
	public void setSelection(ISelection selection) {

	}

}
