/*
 * Lets a contact table act as a drag source: a drag begins only when the viewer has a selection.
 * The data sent is the selected contacts' primary keys joined by underscores.
 */
package com.miberex.daisho.contacts.table;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.gui.tables.impl.contact.ContactVirtualTableViewer;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

public class ContactTableDragAdaptor extends DragSourceAdapter {

	private ContactVirtualTableViewer viewer;

	public ContactTableDragAdaptor(ContactVirtualTableViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		// An empty selection cancels the drag.
		event.doit = !viewer.getSelection().isEmpty();
		event.detail = DND.DROP_TARGET_MOVE;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		ISelection selection = viewer.getSelection();
		// A selection that is not a StructuredSelection sends an empty string.
		event.data = "";

		if (selection instanceof StructuredSelection) {
			StructuredSelection structuredSelection = (StructuredSelection) selection;

			Iterator<? extends DO_DaishoObject> iterator = structuredSelection
					.iterator();

			String transferData = "";

			while (iterator.hasNext()) {
				// Every selected element is assumed to be a DO_Contact.
				DO_Contact contact = (DO_Contact) iterator.next();

				transferData += contact.getPrimaryKey().toString() + "_";
			}

			// Drops the trailing separator. Example: keys 12 and 7 build "12_7_", which becomes
			// "12_7".
			if (transferData.endsWith("_")) {
				transferData = transferData.substring(0, transferData.length() - 1);
			}

			event.data = transferData;
		}
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
	}
}
