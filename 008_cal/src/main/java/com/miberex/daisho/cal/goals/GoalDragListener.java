package com.miberex.daisho.cal.goals;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

/**
 * This is the drag event listener used to move goals from the view.
 *
 */
public class GoalDragListener implements DragSourceListener {
	private final StructuredViewer viewer;

	/**
	 * Create the drag listener
	 * @param viewer		the viewer from which this is a drag listener
	 * @param view			not used
	 */
	public GoalDragListener(StructuredViewer viewer,
			CompGoalsTree view) {
		this.viewer = viewer;
	}

	/**
	 * Method declared on DragSourceListener
	 */
	public void dragStart(DragSourceEvent event) {
		// A drag starts only when something is selected, and it is always a move.
		event.doit = !viewer.getSelection().isEmpty();
		event.detail = DND.DROP_MOVE;
		// The selection travels through the local transfer object, so drops only work inside the
		// same application.
		LocalSelectionTransfer.getTransfer().setSelection(viewer.getSelection());
	}

	/**
	 * Method declared on DragSourceListener
	 */
	public void dragSetData(DragSourceEvent event) {
		// Clear the selection when the requested data type is not supported
		LocalSelectionTransfer strasfer = LocalSelectionTransfer.getTransfer();
		// An unsupported data type clears the shared selection so a stale one cannot be dropped.
		if (!strasfer.isSupportedType(event.dataType)) {
			strasfer.setSelection(null);
		}
	}

	/**
	 * Method declared on DragSourceListener
	 */
	public void dragFinished(DragSourceEvent event) {
	}

}
