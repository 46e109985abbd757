/*
 * Keeps the latest non-empty selection as a contact list. When run, it hands that list to
 * ExportVCardAction as a view source. selectionChanged() enables the action only while the
 * selection is non-empty.
 */
package com.miberex.daisho.v.card.actions;

import com.miberex.daisho.core.business.obj.DO_Contact;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SaveVCardAsAction implements IViewActionDelegate, IWorkbenchWindowActionDelegate {
	private List<DO_Contact> contacts;

	public void init(IViewPart view) {
	}
	public void init(IWorkbenchWindow window) {
	}
	
	public void run(IAction action) {
		// This guard also covers run() being called before any selection has arrived.
		if (contacts != null && !(contacts.isEmpty())) {
			ExportVCardAction export = new ExportVCardAction(contacts, ExportVCardAction.Source.CONTACT_VIEW);
			export.export();
		}
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection != null && !selection.isEmpty()) {
			StructuredSelection sel = (StructuredSelection)selection;
			// The cast expects a StructuredSelection. A later empty selection disables the action
			// but leaves this list in place.
			contacts = sel.toList();
			action.setEnabled(true);
		} else {
			action.setEnabled(false);
		}
    }
	
	public void dispose() {
	}
}
