package com.miberex.daisho.gui_core.tables.sorting;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts a table by one column when its header is clicked: the first click sorts ascending, each
 * further click on the same column reverses the order.
 */
public class TableSortSelectionListener implements SelectionListener {

	private final TableViewer viewer;
	private final TableColumn column;
	private final InvertableSorter sorter;
	private InvertableSorter currentSorter;

	public TableSortSelectionListener(TableViewer viewer, TableColumn column, AbstractInvertableTableSorter sorter) {
		this.viewer = viewer;
		this.column = column;
		this.sorter = sorter;
		// It starts ascending, so calling chooseColumnForSorting before any click sorts upward.
		this.currentSorter = sorter;
		// The listener registers itself, so the caller must not add it to the column again.
		column.addSelectionListener(this);
	}

	/**
	 * Makes this column the sort column of the table, in its current direction.
	 */
	public void chooseColumnForSorting() {
		viewer.getTable().setSortColumn(column);
		viewer.getTable().setSortDirection(currentSorter.getSortDirection());
		viewer.setComparator(currentSorter);
	}

	public void widgetSelected(SelectionEvent e) {
		// A click on the column already sorted flips its direction. Switching to another column
		// always starts ascending with its base sorter.
		if (viewer.getTable().getSortColumn() == column) {
			currentSorter = currentSorter.getInverseSorter();
		} else {
			currentSorter = sorter;
		}
		chooseColumnForSorting();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}
}
