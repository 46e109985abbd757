/*
 * Builds the right-click menu for the email list and rebuilds it from scratch each time it is
 * about to open. The constructor creates one instance of each action and submenu, tied to the same
 * selection provider and shell, and registers the manager as its own menu listener. On each
 * opening, menuAboutToShow reads the selected mails, and the add helpers choose entries by
 * selection size, read, archive and tag state, and whether the label view shows the trash.
 * Separators split the menu into groups: opening, replying and saving, then read state and trash,
 * then labels and flags, then archiving.
 */
package com.miberex.daisho.email.views.emailListView.menu;

import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_Tag_Type;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.actions.AddLabelManager;
import com.miberex.daisho.email.actions.AddMultipleLabels;
import com.miberex.daisho.email.actions.FlagMenuManager;
import com.miberex.daisho.email.actions.RemoveLabelManager;
import com.miberex.daisho.email.views.actions.ForwardEmailAction;
import com.miberex.daisho.email.views.actions.MarkAsArchivedAction;
import com.miberex.daisho.email.views.actions.MarkAsCurrentAction;
import com.miberex.daisho.email.views.actions.MarkAsReadAction;
import com.miberex.daisho.email.views.actions.MarkAsUnreadAction;
import com.miberex.daisho.email.views.actions.MoveToTrashAction;
import com.miberex.daisho.email.views.actions.OpenEmailInNewWindowAction;
import com.miberex.daisho.email.views.actions.PermanentlyDeleteAction;
import com.miberex.daisho.email.views.actions.PrintEmailAction;
import com.miberex.daisho.email.views.actions.RemoveFromFolderAction;
import com.miberex.daisho.email.views.actions.ReplyToAllAction;
import com.miberex.daisho.email.views.actions.ReplyToSenderAction;
import com.miberex.daisho.email.views.actions.RestoreFromTrashAction;
import com.miberex.daisho.email.views.actions.SaveEmailAsAction;
import com.miberex.daisho.email.views.labelView.LabelViewSelection;
import com.miberex.daisho.email.views.labelView.actions.AddNewLabelAction;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class EmailMenuManager extends MenuManager implements IMenuListener {

	/**
	 * A shared tag handler, queried on each opening to learn whether any tags exist at all.
	 */
	private static final DH_Tag_Handler tagHandler = DH_Tag_Handler.getInstance();
	private final ISelectionProvider selectionProvider;
	private final Shell shell;

	private Action openEmail;
	private Action replyEmail;
	private Action replyAllEmail;
	private Action fwdEmail;
	private Action saveEmailAs;
	private Action markAsUnread;
	private Action markAsRead;
	private Action moveToTrash;
	private Action removeFromTrash;
	private Action permenantDelete;
	private Action printEmail;

	private Action createLabel;
	private Action addMultipleLabels;

	private MarkAsArchivedAction archiveMail;
	private MarkAsCurrentAction unarchiveMail;
	private RemoveFromFolderAction removeFromFolder;

	private AddLabelManager addLabelManager;
	private RemoveLabelManager removeLabelManager;
	private FlagMenuManager flagManager;

	/**
	 * Actions are built before the manager registers itself, so every field that menuAboutToShow
	 * adds is set by the time the menu first opens.
	 */
	public EmailMenuManager(final ISelectionProvider selectionProvider,
			final Shell shell) {
		this.selectionProvider = selectionProvider;
		this.shell = shell;

		createActions();

		addMenuListener(this);
	}

	/**
	 * Each action is built once here, and the same instances are added again on every opening
	 * rather than recreated.
	 */
	private void createActions() {
		openEmail = new OpenEmailInNewWindowAction(selectionProvider, shell);

		replyEmail = new ReplyToSenderAction(selectionProvider, shell);
		replyAllEmail = new ReplyToAllAction(selectionProvider, shell);
		fwdEmail =  new ForwardEmailAction(selectionProvider, shell);
		saveEmailAs = new SaveEmailAsAction(selectionProvider, shell);

		markAsRead = new MarkAsReadAction(selectionProvider, shell);
		markAsUnread =  new MarkAsUnreadAction(selectionProvider, shell);
		
		moveToTrash = new MoveToTrashAction(selectionProvider, shell);
		removeFromTrash = new RestoreFromTrashAction(selectionProvider, shell);

		printEmail= new PrintEmailAction(selectionProvider, shell);
		permenantDelete = new PermanentlyDeleteAction(selectionProvider, shell);

		archiveMail=new MarkAsArchivedAction(selectionProvider,shell);
		unarchiveMail = new MarkAsCurrentAction(selectionProvider, shell);
		
		createLabel = new AddNewLabelAction();
		addLabelManager = new AddLabelManager(selectionProvider);
		addMultipleLabels =new AddMultipleLabels(selectionProvider);
		removeLabelManager = new RemoveLabelManager(selectionProvider);
		
		flagManager = new FlagMenuManager(selectionProvider);
	}

	public void menuAboutToShow(final IMenuManager manager) {
		// Clears the items of the previous opening; without this, each opening would append
		// another copy of every entry.
		this.removeAll();

		final ISelection currentSelection = selectionProvider.getSelection();
		
		// An empty selection leaves the menu with no items.
		if (!currentSelection.isEmpty()) {
			final StructuredSelection selection = (StructuredSelection) currentSelection;
			// Assumes every selected element is a DO_Mail; the list is used as it stands, with no
			// check on each element.
			List<DO_Mail> emails = (List<DO_Mail>) selection.toList();

			hasPOPMail(emails);
			addOpen(emails);

			addReplyAndForward(emails);
			addSaveAndPrint(emails);
			add(new Separator());
			addMarkAsReadUnread(emails);
			addTrashUntrash(true);
			add(new Separator());
			addLabels(emails);
			addFlags(emails);
			add(new Separator());
			addArchiveUnarchive(emails);
		}
	}

	/**
	 * Returns true as soon as one mail is not IMAP. For example, [IMAP, POP, IMAP] stops at the
	 * second entry, and an empty list gives false.
	 */
	private boolean hasPOPMail(List<DO_Mail> mails) {
		boolean hasPopMail =false;
		
		for(DO_Mail mail : mails) {
			if(!mail.isIMAPMail()) {
				hasPopMail =true;
				break;
			}
		}
		
		return hasPopMail;
	}

	/**
	 * A single mail gets only the toggle that changes its state. With several mails, whose states
	 * may differ, both entries are offered.
	 */
	private void addArchiveUnarchive(List<DO_Mail> emails) {
		if (emails.size() == 1) {
			DO_Mail email = emails.get(0);
			if (email.isArchived()) {
				add(unarchiveMail);
			} else {
				add(archiveMail);
			}
		} else {
			
			add(archiveMail);
			add(unarchiveMail);
		}
	}

	private void addFlags(List<DO_Mail> emails) {
		add(flagManager);
	}

	/**
	 * The new-label entry is always shown, but the add and remove entries need at least one tag to
	 * exist. For one mail, remove appears only if that mail already has a tag relation; for
	 * several mails, both appear.
	 */
	private void addLabels(List<DO_Mail> emails) {
		add(createLabel);
		try {
			List<DO_DaishoObject> tags = tagHandler.getAll(DO_Tag_Type
					.getInstance());

			if (!tags.isEmpty()) {
				if (emails.size() == 1) {
					add(addMultipleLabels);
					add(addLabelManager);

					DO_Mail email= emails.get(0);
					if(!email.getAllTagRelations().isEmpty()) {
						add(removeLabelManager);
					}
				} else {
					add(addLabelManager);
					add(removeLabelManager);
				}
			}
		} catch (DaishoDB_Exception e) {
			Logger.getLogger(EmailMenuManager.class).error(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * While the label view shows trash, restore and permanent delete take the place of the trash
	 * entry; otherwise a true flag adds move-to-trash.
	 */
	private void addTrashUntrash(boolean hasPopMailSelected) {
		if (isTrashLabelSelected()) {
			add(removeFromTrash);
			add(permenantDelete);
		} else {
			if(hasPopMailSelected) {
				add(moveToTrash);
			} else {
				add(removeFromFolder);
			}
		}
	}

	/**
	 * Follows the same single-or-multiple rule as archiving: one read mail gets mark-unread, one
	 * unread mail gets mark-read, and several mails get both.
	 */
	private void addMarkAsReadUnread(List<DO_Mail> emails) {
		if (emails.size() == 1) {
			DO_Mail email = emails.get(0);
			if (email.isRead()) {
				add(markAsUnread);
			} else {
				add(markAsRead);
			}
		} else {
			add(markAsRead);
			add(markAsUnread);
		}
	}

	/**
	 * Saving and printing are offered for a single mail only.
	 */
	private void addSaveAndPrint(List<DO_Mail> emails) {
		if (emails.size() == 1) {
			add(saveEmailAs);
			add(printEmail);
		}
	}

	/**
	 * Opening in a new window is offered only when exactly one mail is selected.
	 */
	private void addOpen(List<DO_Mail> emails) {
		if (emails.size() == 1) {
			add(openEmail);
		}
	}

	/**
	 * Reply, reply-all and forward need one mail with a sent or received date; a mail with neither
	 * date gets none of the three.
	 */
	private void addReplyAndForward(List<DO_Mail> emails) {
		if (emails.size() == 1) {
			DO_Mail email = emails.get(0);
			if ((email.getSent() != null) || email.getReceived() != null) {
				add(replyEmail);
				add(replyAllEmail);
				add(fwdEmail);
			}
		}
	}

	private boolean isTrashLabelSelected() {
		if (isTrashSelectedOnLabelView() || isTrashSelectedOnFilterView()) {
			return true;
		}

		return false;
	}

	/**
	 * Reads the label view's selection from the shared selection service and checks only its first
	 * element, cast to LabelViewSelection. A first tag equal to the predefined trash tag counts as
	 * trash, and so does a DO_Tag with a trash email-type filter; any other tag, or an empty
	 * selection, gives false.
	 */
	private boolean isTrashSelectedOnLabelView() {
		StructuredSelection selection = (StructuredSelection) SelectionService
				.getInstance().getSelection(Id.EMAIL_LABEL);

		if (!selection.isEmpty()) {
			final LabelViewSelection labelSelection = (LabelViewSelection) selection
					.getFirstElement();

			final I_Tag tag = labelSelection.getFirstTag();
			if (tag == E_PredefinedTag.TRASH) {
				return true;
			} else if (tag instanceof DO_Tag) {
				final E_PredefinedTag emailType = labelSelection
						.getEmailTypeFilter();
				if (emailType == E_PredefinedTag.TRASH) {
					return true;
				}
				return false;
			}
		}

		return false;
	}

	private boolean isFolderSelected() {
		StructuredSelection selection = (StructuredSelection) SelectionService
				.getInstance().getSelection(Id.EMAIL_FOLDER);

		if (selection != null && !selection.isEmpty()) {
			return true;
		}

		return false;
	}

	private boolean isTrashSelectedOnFilterView() {
		return false;
	}

}
