/*
 * Keeps one column as wide as its table's visible area. It can be registered as a ControlListener
 * or as an untyped Listener, and both routes call fitColumnToTable, which reads the table size
 * again on every event.
 */
package com.miberex.daisho.gui_core.listeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class FitColumnToTableResizeListener implements ControlListener, Listener {
	private final Table table;
	private final TableColumn column;
	
	public FitColumnToTableResizeListener(final Table table, final TableColumn column) {
		this.table = table;
		this.column = column;
	}

	/**
	 * A 400-pixel table with a visible 17-pixel vertical bar gives the column 383 pixels, while a
	 * hidden or absent bar leaves the full 400.
	 */
	public void fitColumnToTable() {
		int width = table.getSize().x;
		final ScrollBar bar = table.getVerticalBar();
		if (bar != null && bar.isVisible()) {
			width -= bar.getSize().x;
		}
		column.setWidth(width);
	}

	public void controlMoved(final ControlEvent e) {
	}

	public void controlResized(final ControlEvent e) {
		this.fitColumnToTable();
	}

	public void handleEvent(final Event e) {
		// Resize event
		if ((e.type & SWT.Resize) == SWT.Resize) {
			fitColumnToTable();
		}
	}

}
