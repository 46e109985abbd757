/*
 * Drag source for the folder tree. At drag start it refuses unless the first selected element is a
 * DO_TagNode, and it publishes the viewer selection through the shared LocalSelectionTransfer for
 * the drop side to read. When the drag ends with any operation other than none, the first dragged
 * element is removed from this viewer. The transfer selection is cleared in every case.
 */
package com.miberex.daisho.email.imap.treeView;

import com.miberex.daisho.core.business.obj.DO_TagNode;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

public class FolderDragListener implements DragSourceListener {
	final TreeViewer viewer;
	public FolderDragListener(TreeViewer viewer) {
		this.viewer = viewer;
	}
	
	@Override
	public void dragStart(DragSourceEvent event) {
		ISelection iselection = viewer.getSelection();
		
		
		// Setting doit to false does not return, so the checks below still run on the same
		// selection.
		if(iselection == null || iselection.isEmpty()) {
			event.doit = false;
		}
		
		StructuredSelection selection = (StructuredSelection) iselection;
		
		Object obj = selection.getFirstElement();
		
		if(!(obj instanceof DO_TagNode)) {
			event.doit = false;
		}
		
		
		// FolderDropAdapter.dragEnter reads this transfer selection, so it must be set here.
		LocalSelectionTransfer.getTransfer().setSelection(viewer.getSelection());
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		final LocalSelectionTransfer transfer = LocalSelectionTransfer
		.getTransfer();
		// The shared selection is cleared when the drop side asks for a data type the local
		// transfer does not support.
		if (!transfer.isSupportedType(event.dataType))
			transfer.setSelection(null);
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		// Only the first element of the dragged selection is removed, even when several were
		// selected.
		if (event.detail != DND.DROP_NONE) {
			// Get the selection
			StructuredSelection selection = (StructuredSelection) LocalSelectionTransfer
			.getTransfer().getSelection();
			
			// Remove the item from the table
			viewer.remove(selection.getFirstElement());
		}
		// Cleared so that a later drag cannot pick up this drag's selection.
		LocalSelectionTransfer.getTransfer().setSelection(null);
	}



}
