package com.miberex.daisho.sync.csv.mport.utils;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drags the selected CSV column name as text. The column leaves the CSV list when the Daisho
 * viewer takes it (see DaishoViewerDropAdaptor).
 */
public class CsvViewerDragAdaptor extends DragSourceAdapter {
	private final TableViewer viewer;

	public CsvViewerDragAdaptor(TableViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		// A drag starts only with a non-empty selection, so dragSetData can take the first element
		// without a null check.
		event.doit = !viewer.getSelection().isEmpty();
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		// Only the first element of the selection is sent.
		event.data = ((IStructuredSelection) viewer.getSelection()).getFirstElement().toString();
	}
}
