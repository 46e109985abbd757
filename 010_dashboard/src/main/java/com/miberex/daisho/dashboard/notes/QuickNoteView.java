/*
 * Shows the stored quick notes in a table and lets the user add, edit and delete them, each change
 * stored through the quick note handler singleton. createLockablePartControl builds the input line
 * and its button, the table with double click, Delete key and context menu, and a check box bound
 * to a dashboard preference. It then registers one listener on the note handler and one on context
 * selection changes. Every user change and every notification ends in refresh, which queries all
 * notes with an optional context filter, newest first, and replaces the table input. dispose
 * removes both listeners again.
 */
package com.miberex.daisho.dashboard.notes;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DH_QuickNote_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.business.obj.DO_QuickNote;
import com.miberex.daisho.core.business.obj.DO_QuickNote_Type;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.dashboard.prefs.DashboardPrefs;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.views.DaishoAbstractViewPart;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Quick notes (the notes the note sync carries), newest first: a line to add one, the list to edit
 * (double click) and delete them. With the check box on, only the notes of the active context show,
 * as the quick contacts do with their groups.
 */
public class QuickNoteView extends DaishoAbstractViewPart {

	private final DH_QuickNote_Handler handler = DH_QuickNote_Handler.getInstance();
	/**
	 * Registered on the handler at part creation and removed in dispose; the same instance is also
	 * handed to every store and delete call this view makes.
	 */
	private final NoteListener listener = new NoteListener();
	/**
	 * Refreshes on every context change, even with the check box off, when the resulting list is
	 * the same.
	 */
	private final ISelectionChangedListener contextListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			refresh();
		}
	};
	/**
	 * Null until createLockablePartControl runs, which is why refresh checks it before touching
	 * the table.
	 */
	private TableViewer viewer;
	private Text newNoteText;

	@Override
	public void createLockablePartControl(Composite parent) {
		// Two columns: the text field and Add button share the first row, while the table and the
		// check box span both columns.
		parent.setLayout(new GridLayout(2, false));

		newNoteText = new Text(parent, SWT.BORDER);
		newNoteText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Return in the line adds the note, as the button does
		newNoteText.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				addNote(newNoteText.getText());
			}
		});
		Button addButton = new Button(parent, SWT.PUSH);
		addButton.setText(Messages.getString("QuickNoteView.0")); //$NON-NLS-1$
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addNote(newNoteText.getText());
			}
		});

		// MULTI lets deleteNotes remove several rows at once; editNote only ever takes the first
		// selected one.
		viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// The input is the List returned by handler.getAll, so each row is one DO_QuickNote.
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// The cast assumes the input holds only DO_QuickNote objects, which holds as long
				// as refresh is the only caller of setInput.
				return ((DO_QuickNote) element).getText();
			}
		});
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				editNote();
			}
		});
		// Delete on the table goes through the same confirmation as the context menu entry.
		viewer.getTable().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					deleteNotes();
				}
			}
		});
		MenuManager menu = new MenuManager();
		Action edit = new Action(Messages.getString("QuickNoteView.1")) { //$NON-NLS-1$
			@Override
			public void run() {
				editNote();
			}
		};
		Action delete = new Action(Messages.getString("QuickNoteView.2")) { //$NON-NLS-1$
			@Override
			public void run() {
				deleteNotes();
			}
		};
		menu.add(edit);
		menu.add(delete);
		viewer.getTable().setMenu(menu.createContextMenu(viewer.getTable()));

		final Button onlyActiveContext = new Button(parent, SWT.CHECK);
		onlyActiveContext.setText(Messages.getString("QuickNoteView.3")); //$NON-NLS-1$
		onlyActiveContext.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		// The check box starts from the stored preference; toggling it writes the preference
		// first, so the refresh that follows reads the new value.
		onlyActiveContext.setSelection(DashboardPrefs.getOnlyShowNotesForActiveContext());
		onlyActiveContext.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DashboardPrefs.setOnlyShowNotesForActiveContext(onlyActiveContext.getSelection());
				refresh();
			}
		});

		// Publishing the table as the site's selection provider lets other parts see which notes
		// are selected.
		getSite().setSelectionProvider(viewer);
		// Listeners are registered only after the viewer exists; the final refresh fills the table
		// for the first time.
		handler.addObjectTypeListener(listener);
		SelectionService.getInstance().addSelectionChangedListener(Id.CONTEXT, contextListener);
		refresh();
	}

	@Override
	public void dispose() {
		// Without this, the handler and the selection service would keep calling refresh on a
		// closed part.
		handler.removeObjectTypeListener(listener);
		SelectionService.getInstance().removeSelectionChangedListener(Id.CONTEXT, contextListener);
		super.dispose();
	}

	/**
	 * Lists the notes newest first, only those of the active context when the check box is on.
	 */
	public void refresh() {
		// Notifications can arrive before the control exists or after its widgets are disposed;
		// both cases do nothing.
		if (viewer == null || viewer.getControl().isDisposed()) {
			return;
		}
		DO_QuickNote_Type type = DO_QuickNote_Type.getInstance();
		FilterExpr filter = null;
		// With the check box on, only notes whose CONTEXT attribute equals the selected context's
		// primary key are fetched. This needs a selected context, since its key is read
		// unconditionally.
		if (DashboardPrefs.getOnlyShowNotesForActiveContext()) {
			filter = new BLeafFilter(type.getAttrType(DO_QuickNote_Type.E_DaishoQuickNoteAttr.CONTEXT.def.getAttrID()),
					E_FilterOp.EQ, SelectionService.getInstance().getSelectedContext().getPrimaryKey());
		}
		ConcreteOrder order = new ConcreteOrder();
		// Descending timestamp puts the newest note in the first row.
		order.add(DO_QuickNote_Type.E_QuickNoteOrderables.TIMESTAMP.def.createOrderable(type), E_OrderModifier.DESC);
		try {
			// On a database error the stack trace is printed and the table keeps its previous
			// rows.
			viewer.setInput(handler.getAll(type, filter, order));
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a new note of the active context with the time it was written; blank text adds nothing.
	 */
	public void addNote(String text) {
		// Only whitespace adds nothing; otherwise the text is stored trimmed, so "  Call the bank
		// " becomes "Call the bank".
		if (text.trim().isEmpty()) {
			return;
		}
		DO_QuickNote note = new DO_QuickNote();
		note.setText(text.trim());
		// The note takes the context selected at this moment, whether or not the list is filtered
		// by context.
		note.setContext(SelectionService.getInstance().getSelectedContext());
		note.setTimestamp(new GregorianCalendar());
		try {
			handler.store(note, listener);
			// The field is cleared only after a successful store, so a failing store leaves the
			// typed text in place for another try.
			newNoteText.setText(""); //$NON-NLS-1$
			refresh();
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}

	private void editNote() {
		// getFirstElement returns null on an empty selection, which ends the method below.
		DO_QuickNote note = (DO_QuickNote) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		if (note == null) {
			return;
		}
		InputDialog dialog = new InputDialog(getSite().getShell(), Messages.getString("QuickNoteView.4"), //$NON-NLS-1$
				Messages.getString("QuickNoteView.5"), note.getText(), null); //$NON-NLS-1$
		// Cancel or a blank entry leaves the note untouched; an accepted value is stored trimmed.
		if (dialog.open() == Window.OK && !dialog.getValue().trim().isEmpty()) {
			note.setText(dialog.getValue().trim());
			try {
				handler.store(note, listener);
				refresh();
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void deleteNotes() {
		List<?> notes = ((IStructuredSelection) viewer.getSelection()).toList();
		// Short-circuit: with nothing selected the question dialog is never opened; answering No
		// also returns without deleting.
		if (notes.isEmpty() || !MessageDialog.openQuestion(getSite().getShell(), Messages.getString("QuickNoteView.6"), //$NON-NLS-1$
				Messages.getString("QuickNoteView.7"))) { //$NON-NLS-1$
			return;
		}
		try {
			// The first failing delete ends the loop, so the notes after it in the selection stay
			// stored.
			for (Object note : notes) {
				handler.delete((DO_DaishoObject) note, listener);
			}
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		// Runs after a failure too, so the table shows what really remains.
		refresh();
	}

	/**
	 * Lets callers outside the view, such as tests, inspect and drive the table.
	 */
	public TableViewer getViewer() {
		return viewer;
	}

	@Override
	protected HelpContext getHelpContext() {
		return HelpContext.DASHBOARD_NOTES;
	}

	/**
	 * Notes stored elsewhere (the note sync, another view) refresh the list.
	 */
	private class NoteListener extends DO_ObjectTypeListener_Adapter {
		/**
		 * Each kind of store notification triggers a full re-query rather than patching single
		 * rows.
		 */
		@Override
		public void postStore_bulkModified(Long id) {
			refresh();
		}

		@Override
		public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
			refresh();
		}

		@Override
		public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList) {
			refresh();
		}

		@Override
		public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectsList) {
			refresh();
		}
	}
}
