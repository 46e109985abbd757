/*
 * Shows a table of sync items and, for the selected one, four side-by-side tables holding field
 * name, original value, updated value and suggested value for one shared list of FieldMergeData.
 * When the page becomes visible, a run step clears the delegate's merge data and loads the item
 * list, and finished then sets that input and selects the first row, which loads its merge data
 * through the selection listener. Selecting a row in the original or updated table sets that
 * field's acceptUpdate flag and refreshes the suggested column. Apply hands the list back to the
 * delegate, removes the item and moves to the next row, and the page is marked complete once no
 * rows remain. Scroll and resize listeners keep the four tables aligned row for row and keep each
 * single column as wide as its table.
 */
package com.miberex.daisho.sync.view;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.AbstractMergeDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.model.FieldMergeData;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Wizard page for merging changes from converged records.
 *
 */
public class MergeChangesPage extends SyncWizardPage {
	
	/** Content provider for TableViewer */
	final ArrayContentProvider contentProvider = new ArrayContentProvider();
	
	/** Delegate class for this page */
	final AbstractMergeDelegate delegate;
	
	/** TableConfig for merge table */
	final TableConfig tableConfig;
	
	/**
	 * Holds the sync items, and its selection decides which item's merge data the four lower
	 * tables show.
	 */
	TableViewer objectTableViewer;
	/**
	 * The four viewers below share one content provider and get the same data list as input, so
	 * row i in every table is the same FieldMergeData element.
	 */
	TableViewer fieldNameTableViewer;
	TableViewer originalTableViewer;
	TableViewer updatedTableViewer;
	TableViewer resultTableViewer;
	/**
	 * Kept as a field so finished() can fit the columns again after new input is loaded.
	 */
	TableResizeListener resizeListener;
	/**
	 * Disabled after an apply that empties the item table, and enabled again each time the page
	 * becomes visible.
	 */
	Button applyButton;

	/** Merge data to display */
	List<FieldMergeData> data = null;

	public MergeChangesPage(AbstractMergeDelegate delegate) {
		super(delegate, false);
		
		this.delegate = delegate;
		// The table config is read once, so every later call on this page uses the same config
		// object.
		this.tableConfig = delegate.getTableConfig();
	}

	@Override
	public void createContents(Composite container) {
		
		container.setLayout(new GridLayout());
		
		// Object table
		final Table objectTable = new Table(container, SWT.BORDER | SWT.FULL_SELECTION);
		objectTable.setHeaderVisible(true);
		objectTable.setLinesVisible(true);
		objectTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Columns come from the table config and must exist before the viewer is built on the
		// table.
		this.tableConfig.createColumns(objectTable);
		this.objectTableViewer = new TableViewer(objectTable);
		this.objectTableViewer.setLabelProvider(tableConfig.getLabelProvider());
		this.objectTableViewer.setContentProvider(tableConfig.getContentProvider());
		
		this.objectTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Every selection change reloads merge data from the delegate, so choices made for
				// the previous item are dropped. With nothing selected, the item passed is null.
				showMergeDataFor(getSelectedSyncItem());
				
			}});
		
		// Merge data
		final Group group = new Group(container, SWT.NONE);
		final GridData groupGD = new GridData(SWT.FILL, SWT.FILL, true, true);
		groupGD.minimumHeight = 180;
		group.setLayoutData(groupGD);
		// Four equal-width columns, one per table; the button bar spans all four.
		group.setLayout(new GridLayout(4, true));
		
		// Field name column
		final Table fieldNameTable = new Table(group, SWT.BORDER | SWT.FULL_SELECTION);
		fieldNameTable.setHeaderVisible(true);
		fieldNameTable.setLinesVisible(true);
		fieldNameTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TableColumn fieldNameCol = new TableColumn(fieldNameTable, SWT.NONE);
		fieldNameCol.setText(Messages.getString("MergeChangesPage.0"));
		fieldNameCol.setWidth(100);
		
		this.fieldNameTableViewer = new TableViewer(fieldNameTable);
		this.fieldNameTableViewer.setLabelProvider(delegate.getFieldNameLabelProvider());
		this.fieldNameTableViewer.setContentProvider(contentProvider);

		// Original data column
		final Table originalTable = new Table(group, SWT.BORDER | SWT.FULL_SELECTION);
		originalTable.setHeaderVisible(true);
		originalTable.setLinesVisible(true);
		originalTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TableColumn originalCol = new TableColumn(originalTable, SWT.NONE);
		originalCol.setText(Messages.getString("MergeChangesPage.1"));
		originalCol.setWidth(100);
		
		this.originalTableViewer = new TableViewer(originalTable);
		this.originalTableViewer.setLabelProvider(delegate.getOriginalLabelProvider());
		this.originalTableViewer.setContentProvider(contentProvider);
		// false here and true on the updated table, so clicking a row chooses which side's value
		// that field keeps.
		this.originalTableViewer.addSelectionChangedListener(new DataSelectionListener(false));

		// Updated data column
		final Table updatedTable = new Table(group, SWT.BORDER | SWT.FULL_SELECTION);
		updatedTable.setHeaderVisible(true);
		updatedTable.setLinesVisible(true);
		updatedTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TableColumn updatedCol = new TableColumn(updatedTable, SWT.NONE);
		updatedCol.setText(Messages.getString("MergeChangesPage.2"));
		updatedCol.setWidth(100);
		
		this.updatedTableViewer = new TableViewer(updatedTable);
		this.updatedTableViewer.setLabelProvider(delegate.getUpdatedLabelProvider());
		this.updatedTableViewer.setContentProvider(contentProvider);
		this.updatedTableViewer.addSelectionChangedListener(new DataSelectionListener(true));

		// Suggested value column
		final Table resultTable = new Table(group, SWT.BORDER | SWT.HIDE_SELECTION);
		resultTable.setHeaderVisible(true);
		resultTable.setLinesVisible(true);
		resultTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TableColumn resultCol = new TableColumn(resultTable, SWT.NONE);
		resultCol.setText(Messages.getString("MergeChangesPage.3"));
		resultCol.setWidth(100);
		
		this.resultTableViewer = new TableViewer(resultTable);
		this.resultTableViewer.setLabelProvider(delegate.getSuggestedLabelProvider());
		this.resultTableViewer.setContentProvider(contentProvider);

		// Button bar
		Composite buttonBar = new Composite(group, SWT.NONE);
		buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		// Three columns, where the spacer grabs the spare width and pushes the two buttons to the
		// right.
		buttonBar.setLayout(new GridLayout(3, false));
		
		Label spacer = new Label(buttonBar, SWT.NONE);
		spacer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Button resetButton = new Button(buttonBar, SWT.PUSH);
		resetButton.setText(Messages.getString("MergeChangesPage.4")); //$NON-NLS-1$
		resetButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// the choices were made on the shown list, so it is read again from the delegate
				showMergeDataFor(getSelectedSyncItem());
			}
		});
		
		applyButton = new Button(buttonBar, SWT.PUSH);
		applyButton.setText(Messages.getString("MergeChangesPage.5")); //$NON-NLS-1$
		applyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				apply();
				// Disable when no objects are left to merge
				if (objectTable.getItemCount() == 0) applyButton.setEnabled(false);
			}
		});
		
		// Sync scrolling of table controls
		new ScrollListener(fieldNameTable, originalTable, updatedTable, resultTable);
		// The scroll listener needs no field because it stays registered on the scroll bars; the
		// resize listener is stored for resizeColumns() in finished().
		resizeListener = new TableResizeListener(fieldNameTable, originalTable, updatedTable, resultTable);
	}
	
	@Override
	protected IRunnableCallback pageWasSetVisible() {
		// run fetches the item list with a progress monitor and keeps it in input; finished then
		// passes it to the widgets.
		IRunnableCallback callback = new RunnableCallbackAdapter() {
			Object input;
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				SubMonitor sub = SubMonitor.convert(monitor);
				// Merge data held by the delegate is cleared each time before the item list is
				// fetched again.
				delegate.clearMergeData();
				input = tableConfig.getInput(sub);
			}
			
			@Override
			public void finished() {
				objectTableViewer.setInput(input);
				tableConfig.layout();
				// Runs after tableConfig.layout() so the single columns are fitted to the tables'
				// current client width.
				resizeListener.resizeColumns();
				applyButton.setEnabled(true);
				// Selects the first item, which loads its merge data, or marks the page complete
				// if the list came back empty.
				checkMergeComplete();
			}
		};
		
		return callback;
	}

	/**
	 * Show the merge interface for the specified item.
	 * 
	 * @param item the sync item to show merge data for
	 */
	private void showMergeDataFor(ISyncItemMapping item) {
		// Replaces the shown list with the delegate's list for this item; if the delegate returns
		// null, reset() puts an empty list in its place.
		data = this.delegate.getFieldMergeData(item);
		reset();
	}

	/**
	 * Apply the current merge data to the sync item.
	 */
	private void apply() {
		ISyncItemMapping item = getSelectedSyncItem();
		// Uses whatever row is selected; with no selection the item passed is null.
		delegate.applyFieldMergeData(item, data);
		
		// Delete object from table and select the first item
		item = getSelectedSyncItem();
		if (item != null){
			objectTableViewer.remove(item);
			checkMergeComplete();
		}

	}

	/**
	 * Check if this is the end of the merge.
	 */
	private void checkMergeComplete() {
		// getElementAt(0) is null when the table has no rows left.
		Object element = objectTableViewer.getElementAt(0);
		if (element != null) {
			objectTableViewer.setSelection(new StructuredSelection(element));
		} else {
			// Only reached when no items remain; this page never sets completion back to false.
			setPageComplete(true);
		}
	}

	/**
	 * Restore the displayed merge data back to the current state.
	 */
	private void reset() {
		// An empty list lets the viewers show no rows instead of taking a null input.
		if (data == null) data = new ArrayList<FieldMergeData>();
		this.fieldNameTableViewer.setInput(data);
		this.originalTableViewer.setInput(data);
		this.updatedTableViewer.setInput(data);
		this.resultTableViewer.setInput(data);
	}

	/**
	 * Get the sync item for the current object selection.
	 * 
	 * @return the first selected sync item, or null if nothing is selected
	 */
	private ISyncItemMapping getSelectedSyncItem() {
		IStructuredSelection selection = (IStructuredSelection)objectTableViewer.getSelection();
		// The cast assumes the object table only holds ISyncItemMapping elements; an empty
		// selection yields null.
		ISyncItemMapping object = (ISyncItemMapping)selection.getFirstElement();
		
		return object;
	}

	/**
	 * The flag is fixed at construction: true for the updated table, false for the original table.
	 */
	private class DataSelectionListener implements ISelectionChangedListener {
		boolean acceptUpdate;
	
		public DataSelectionListener(boolean acceptUpdate) {
			this.acceptUpdate = acceptUpdate;
		}
		
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection selection = (IStructuredSelection)event.getSelection();
			if (!selection.isEmpty()){
				// This local shadows the page's data field, but it is an element of that same
				// list, because both viewers were given the one list.
				FieldMergeData data = (FieldMergeData)selection.getFirstElement();
				data.setAcceptUpdate(acceptUpdate);
							
				// The suggested column is refreshed so its label provider reads the changed
				// acceptUpdate flag.
				resultTableViewer.refresh();
				// Clearing the other table's selection fires this listener again with an empty
				// selection, and the isEmpty check above ends that second call at once.
				if (event.getSource() == originalTableViewer) {
					updatedTableViewer.setSelection(StructuredSelection.EMPTY);
				} else {
					originalTableViewer.setSelection(StructuredSelection.EMPTY);
				}
			}
			
		}
		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
	 */
	public IWizardPage getNextPage() {
		// The delegate decides the next page, and its toString result is the name the wizard looks
		// the page up by.
		String nextPage = delegate.getNextPage().toString();
		return getWizard().getPage(nextPage);
	}

	/**
	 * Listener to sync scrolling in tables.
	 *
	 */
	private class ScrollListener extends SelectionAdapter {
		private final Table[] tables;
		
		public ScrollListener(Table... tables) {
			this.tables = tables;
			for (Table table : tables) {
				ScrollBar scrollBar = table.getVerticalBar();
				// Every table's vertical bar gets this same listener, so scrolling any of them
				// moves the rest.
				scrollBar.addSelectionListener(this);
			}
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			ScrollBar bar = (ScrollBar)e.widget;
			// The scrolled table is found as the bar's parent, and its top row is copied to the
			// others. Example: scrolling the field name table so row 5 is on top puts row 5 on top
			// in the other three.
			Table selected = (Table)bar.getParent();
			int topIndex = selected.getTopIndex();
			
			for (Table table : tables) {
				if (table != selected ) table.setTopIndex(topIndex);
			}
		}
		
	}
	
	/**
	 * Listener to ensure first column always fills the table.
	 *
	 */
	private class TableResizeListener extends ControlAdapter {
		/**
		 * Set while a width is being changed, so a fitColumn call made during that change returns
		 * without doing anything.
		 */
		private boolean working = false;
		private final Table[] tables;
		
		public TableResizeListener(Table... tables) {
			this.tables = tables;
			for(Table table : tables) {
				table.addControlListener(this);
			}
		}
		
		public void resizeColumns() {
			for (Table table : tables) {
				fitColumn(table);
			}
		}
		
		public void controlResized(ControlEvent e) {
			Table table = (Table)e.widget;
			fitColumn(table);
		}
		
		/**
		 * Sets column 0 to the table's client width; each table given here has exactly one column,
		 * so that column fills the table.
		 */
		public void fitColumn(Table table) {
			if (!working) {
				working = true;
				TableColumn column = table.getColumn(0);
				// Example: a client area 240 pixels wide gives the column a width of 240.
				int available = table.getClientArea().width;
				column.setWidth(available);
				working = false;
			}
		}
	}

}
