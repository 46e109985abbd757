/*
 * Drag source of the Daisho field table. dragStart remembers the selected field in dragged,
 * dragSetData sends that field's CSV column name, and dragFinished clears the field's mapping only
 * when the drop was a move.
 */
package com.miberex.daisho.sync.csv.mport.utils;

import com.miberex.daisho.sync.csv.utils.MappingColumnsItem;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drags the CSV column mapped onto the selected Daisho field; after a move the field is unmapped.
 */
public class DaishoViewerDragAdaptor extends DragSourceAdapter {
	private final TableViewer viewer;
	private MappingColumnsItem dragged;

	public DaishoViewerDragAdaptor(TableViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		dragged = selected instanceof MappingColumnsItem ? (MappingColumnsItem) selected : null;
		// A field whose CSV column is empty has nothing to drag, so the drag is refused.
		event.doit = dragged != null && !"".equals(dragged.getCsvColumnName()); //$NON-NLS-1$
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		event.data = dragged.getCsvColumnName();
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		// A drop onto the same field returns false, and JFace's ViewerDropAdapter then reports no
		// move, so the field keeps its column.
		if (event.doit && event.detail == DND.DROP_MOVE && dragged != null) {
			dragged.setCsvColumnName(""); //$NON-NLS-1$
			viewer.refresh();
			viewer.setSelection(viewer.getSelection());
		}
		// Reset after every drag, so a later drag never reuses this field.
		dragged = null;
	}
}
