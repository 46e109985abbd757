/*
 * Describes one wizard table: subclasses give labels, input and columns, and may replace the
 * default array content provider and null comparator. Columns made with createColumn keep an
 * integer weight. After autoSizeColumns, a resize listener spreads the client width minus any
 * checkbox column over the columns in proportion to those weights. layout can also be called
 * directly and does nothing until autoSizeColumns has run.
 */
package com.miberex.daisho.sync.delegate;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public abstract class TableConfig {
	public abstract IBaseLabelProvider getLabelProvider();
	public abstract Object getInput(SubMonitor child);
	public IStructuredContentProvider getContentProvider() {
		// ArrayContentProvider takes an array or a collection, so getInput should return one of
		// these unless this is overridden.
		return new ArrayContentProvider();
	}
	public ViewerComparator getComparator() {
		return null;
	}
	public abstract void createColumns(Table tableObject);

	/**
	 * Pixels held back for the checkbox column in tables with the CHECK style.
	 */
	private static final int CHECKBOX_WIDTH = 20;

	private LayoutHandler layoutHandler = null;

	/**
	 * Each call registers one more resize listener on the table, so call it once per table.
	 */
	public void autoSizeColumns(Table table) {
		layoutHandler = new LayoutHandler(table);
	}

	// The weight is kept as column data and used by the layout handler.
	protected void createColumn(Table table, String name, int weight) {
		TableColumn c = new TableColumn(table, SWT.LEFT);
		c.setText(name);
		// Until the first layout, the weight is used directly as a pixel width.
		c.setWidth(weight);
		c.setData(weight);
	}
	
	public void layout() {
		if (layoutHandler != null) layoutHandler.layout();		
	}

	private class LayoutHandler extends ControlAdapter {
		final Table table;
		final int checkBoxWidth;
		boolean working = false;
		public LayoutHandler(Table table) {
			this.table = table;
			// Only tables with the CHECK style bit lose width to the checkbox.
			checkBoxWidth = ( (table.getStyle() & SWT.CHECK) == SWT.CHECK) ? CHECKBOX_WIDTH : 0;
			table.addControlListener(this);
		}

		@Override
		public void controlResized(ControlEvent e) {
			// Setting column widths can fire further resize events; the flag stops layout from
			// re-entering itself.
			if (!working) {
				working = true;
				layout();
				working = false;
			}
		}

		// Spreads the available width over the columns in proportion to their weights.
		public void layout() {
			TableColumn[] columns = table.getColumns();
			int totalWeight = 0;
			for (TableColumn column : columns) {
				// Every column must carry Integer data, as createColumn sets. A column without
				// data makes the unboxing throw.
				totalWeight += (Integer)column.getData();
			}
			float available = (float)(table.getClientArea().width - checkBoxWidth);
			// Example: a client width of 520 in a checkbox table leaves 500, and weights 30 and 70
			// give 5.0 per unit, so the widths are 150 and 350. Truncation can leave a few pixels
			// unused; with weights 1 and 2 over 100, the widths are 33 and 66.
			float percent = available/(float)totalWeight;
			for (TableColumn column : columns) {
				int width = (Integer)column.getData();
				width = (int)(width * percent);
				column.setWidth(width);
			}
		}

	}

}
