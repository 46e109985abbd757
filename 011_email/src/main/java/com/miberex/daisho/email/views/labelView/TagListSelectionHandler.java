/*
 * Merges two selection providers into one, so that only one of the two tables holds a selection at
 * a time. A change in either table reaches setSelection, which picks the table by the type of the
 * first selected element and clears the other table. It then stores the result and notifies this
 * handler's own listeners. The updatingSelection flag is on while the handler pushes selections
 * into the tables, and the selection events those tables send back are ignored during that time.
 */
package com.miberex.daisho.email.views.labelView;

import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * This Handler allow to have more than one <code>ISelectionProvider</code> and to keep only one selected at the time.
 * Is either the <code>E_PredefinedTag</code>:<br>
 * <ul>
 * <li> one <code>E_PredefinedTag</code>.</li>
 * </ul>
 * or the <code>DO_Tag</code>:<br>
 * <ul>
 * <li> multiple <code>DO_Tag</code> selectable.</li>
 * </ul>
 */
public class TagListSelectionHandler implements ISelectionChangedListener, ISelectionProvider {

	private final static ISelection EMPTY = StructuredSelection.EMPTY;

	/**
	 * A HashSet means a listener added twice is notified once, and the order of notification is
	 * not fixed.
	 */
	private final Set<ISelectionChangedListener> listeners = new HashSet<ISelectionChangedListener>();
	private final ISelectionProvider preDefinedTagViewer;
	private final ISelectionProvider userDefinedTagViewer;

	private ISelection currentSelection = StructuredSelection.EMPTY;
	/**
	 * This flag is true only inside setSelectionOnTables, and selectionChanged checks it to drop
	 * the tables' own echo events.
	 */
	private boolean updatingSelection = false;

	/**
	 * Constructor
	 * @param preDefinedTagViewer the TableViewer of the <code>PredefinedLabelViewer</code>
	 * @param userDefinedTagViewer the TableViewer of the <code>UserDefinedLabelViewer</code>
	 */
	public TagListSelectionHandler(final ISelectionProvider preDefinedTagViewer, final ISelectionProvider userDefinedTagViewer) {
		this.preDefinedTagViewer = preDefinedTagViewer;
		this.userDefinedTagViewer = userDefinedTagViewer;
		// Registration happens at construction and is never removed, so the handler lives as long
		// as the viewers.
		preDefinedTagViewer.addSelectionChangedListener(this);
		userDefinedTagViewer.addSelectionChangedListener(this);
	}

	// ///////////////////////////////////////////////////////
	// ISelectionProvider
	// ///////////////////////////////////////////////////////

	@Override
	public ISelection getSelection() {
		return currentSelection;
	}

	@Override
	public void selectionChanged(final SelectionChangedEvent event) {
		if (!updatingSelection)
			setSelection(event.getSelection());
	}

	@Override
	public void setSelection(final ISelection iselection) {
		boolean validSelection = true;
		if (iselection.isEmpty()) {
			setSelectionOnTables(EMPTY, EMPTY);
		} else {
			// Only the first element decides the table. For example, a user-table selection of two
			// DO_Tags sets EMPTY on the predefined table and sets the same two tags again on the
			// user table.
			final StructuredSelection selection = (StructuredSelection) iselection;
			final Object object = selection.getFirstElement();
			if (object instanceof E_PredefinedTag) {
				setSelectionOnTables(iselection, EMPTY);
			} else if (object instanceof DO_Tag) {
				setSelectionOnTables(EMPTY, iselection);
			} else {
				// For any other element type, the tables are left as they are, the stored
				// selection is kept, and no listener is notified.
				validSelection = false;
			}
		}
		if (validSelection) {
			currentSelection = iselection;
			notifyListeners();
		}
	}

	private void setSelectionOnTables(final ISelection predefinedTagSelection, final ISelection userDefinedtagSelection) {
		if (!updatingSelection) {
			updatingSelection = true;
			try {
				// Each call below fires selectionChanged back into this handler, and the flag
				// makes that a no-op.
				preDefinedTagViewer.setSelection(predefinedTagSelection);
				userDefinedTagViewer.setSelection(userDefinedtagSelection);
			} finally {
				// The finally block clears the flag even if a table throws, so later events are
				// not ignored forever.
				updatingSelection = false;
			}
		}
	}

	private void notifyListeners() {

		// One event is shared by all listeners, with this handler as its source, not the table the
		// change came from.
		final SelectionChangedEvent event = new SelectionChangedEvent(this, currentSelection);

		for (final ISelectionChangedListener listener : listeners) {
			listener.selectionChanged(event);
		}
	}

	@Override
	public void addSelectionChangedListener(final ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

}
