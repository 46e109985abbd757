/*
 * Builds the right-click menu for an attachment list. The eight actions are created once, but the
 * menu contents are rebuilt every time the menu is about to show. What appears depends on the
 * read-only flag and on the list's current selection. Items are placed under three group markers,
 * so they stay grouped in FILE, EDIT, VCARD order regardless of the order in which they are
 * appended.
 */
package com.miberex.daisho.email.attach.widgets;

import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.email.attach.CopyFilesToClipboardAction;
import com.miberex.daisho.email.attach.NewAttachmentAction;
import com.miberex.daisho.email.attach.OpenAttachmentAction;
import com.miberex.daisho.email.attach.PasteAttachmentsAction;
import com.miberex.daisho.email.attach.RemoveSelectedAttachments;
import com.miberex.daisho.email.attach.SaveAttachmentAsAction;
import com.miberex.daisho.email.vcard.AttachVCardAction;
import com.miberex.daisho.email.vcard.ImportVCardAttachmentAction;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

public class AttachmentListMenuManager extends MenuManager implements IMenuListener {

	
	private enum Group {
		FILE, EDIT, VCARD
	}
	
	private enum Id {
		NEW, OPEN, SAVE, REMOVE, COPY, PASTE, INSERT_VCARD, IMPORT_VCARD
	}

	private final AttachmentList attachmentList;
	private final Action newAttachmentAction;
	private final Action openAction;
	private final Action saveAttachmentAs;
	private final Action removeAttachmentsAction;
	private final Action copyToClipboardAction;
	private final Action pasteAttachmentsAction;

	private final Action insertVCardAction;
	private final Action importVCardAction;

	private final Action noSelectionAction;

	private final boolean readOnly;

	public AttachmentListMenuManager(final AttachmentList attachmentList, boolean readOnly) {
		this.attachmentList = attachmentList;
		// Registering itself as listener is what makes menuAboutToShow run before each display.
		addMenuListener(this);
		
		this.readOnly = readOnly;

		newAttachmentAction = new NewAttachmentAction(attachmentList);
		openAction = new OpenAttachmentAction(attachmentList);
		saveAttachmentAs = new SaveAttachmentAsAction(attachmentList);
		removeAttachmentsAction = new RemoveSelectedAttachments(attachmentList);
		copyToClipboardAction = new CopyFilesToClipboardAction(attachmentList);
		pasteAttachmentsAction = new PasteAttachmentsAction(attachmentList);

		insertVCardAction = new AttachVCardAction(attachmentList);
		importVCardAction = new ImportVCardAttachmentAction(attachmentList);
		
		// Each action gets the name of its Id constant as its id, for example "OPEN".
		newAttachmentAction.setId(Id.NEW.name());
		openAction.setId(Id.OPEN.name());
		saveAttachmentAs.setId(Id.SAVE.name());
		removeAttachmentsAction.setId(Id.REMOVE.name());
		copyToClipboardAction.setId(Id.COPY.name());
		pasteAttachmentsAction.setId(Id.PASTE.name());
		insertVCardAction.setId(Id.INSERT_VCARD.name());
		importVCardAction.setId(Id.IMPORT_VCARD.name());
		
		// A disabled entry that only carries a label; it is shown when a read-only list has
		// nothing selected.
		noSelectionAction = new NoSelectionAction();
	}

	/**
	 * Handle showing the menu
	 */
	@Override
	public void menuAboutToShow(final IMenuManager manager) {
		// Clears the previous build so actions are not duplicated across repeated showings.
		removeAll();
		
		// Add the categories of functions that will show in the menu
		this.add(new GroupMarker(Group.FILE.name()));
		this.add(new GroupMarker(Group.EDIT.name()));
		this.add(new GroupMarker(Group.VCARD.name()));

		// Add the create and paste actions to the menu
		if (!readOnly) {
			this.appendToGroup(Group.FILE.name(), newAttachmentAction);
			this.appendToGroup(Group.EDIT.name(), pasteAttachmentsAction);
			
			this.appendToGroup(Group.VCARD.name(), insertVCardAction);
			
		}

		// Worked cases: an empty read-only selection shows only the disabled entry. An empty
		// editable selection shows New, Paste and Insert vCard. One ".vcf" adds Import vCard plus
		// Copy. One ".ics" gets only Copy (and Remove when editable). Several items get Copy, plus
		// Remove when editable.
		List<AttachmentListItem> attachmentListItems = attachmentList.getSelection();
		if (attachmentListItems.isEmpty()) {
			if (readOnly) {
				// add, rather than appendToGroup, places the entry at the end, after the VCARD
				// marker.
				add(noSelectionAction);
			}
		}
		else if (attachmentListItems.size() == 1) {
			AttachmentListItem item = attachmentListItems.get(0);
			DO_Attach attachment = item.getAttachment();
			if (attachment != null) {
				String name = attachment.getName();
				// Suffix checks are case-sensitive, so "card.VCF" falls through to the Open/Save
				// branch.
				if (name != null && name.endsWith(".vcf")) {
					appendToGroup(Group.VCARD.name(), importVCardAction);
				}
				else if (name == null || !name.endsWith(".ics")) {
					// open and save as are not offered for ical attachments
					if (!attachment.getPrimaryKey().isPlaceHolder()) {
						// Appending Save As before Open puts it above Open within the FILE group.
						this.appendToGroup(Group.FILE.name(), saveAttachmentAs);
						this.appendToGroup(Group.FILE.name(), openAction);
					}
					else {
						this.appendToGroup(Group.FILE.name(), openAction);
					}
				}
			}
		}
		
		// Copy is offered for any non-empty selection, even in read-only mode; Remove only when
		// editable.
		if (!attachmentListItems.isEmpty()) {
			this.appendToGroup(Group.EDIT.name(), copyToClipboardAction);
			
			if (!readOnly) {
				this.appendToGroup(Group.FILE.name(), removeAttachmentsAction);
			}
		}
		
		// Separators are appended after each group's items, splitting FILE from EDIT and EDIT from
		// VCARD.
		appendToGroup(Group.FILE.name(), new Separator());
		appendToGroup(Group.EDIT.name(), new Separator());
	}

	/**
	 * Return the instances created in the constructor, the same ones this menu shows.
	 */
	public Action getOpenAction() {
		return openAction;
	}
	
	public Action getImportAction() {
		return importVCardAction;
	}
	
	private class NoSelectionAction extends Action {
		
		public NoSelectionAction() {
			super();
			// If the key is missing from the bundle, the label shows
			// "!AttachmentListMenuManager.2!".
			setText(Messages.getString("AttachmentListMenuManager.2"));
			setEnabled(false);
		}
	}
}
