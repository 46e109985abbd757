package com.miberex.daisho.gui_core.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * Simple extension of the standard-control to ensure that always an element is
 * selected. But: The program will select the row with the same position (e.g.
 * second element) rather than the default-behavior which will select the
 * neighbour-row of the element (e.g.first.
 * 
 * Because one or more row may not be deleted by the user deletion one row will
 * always select the row under (in same position)
 */
public class ForcedSelectionTable
	extends Table {

	private final ForceSelectionListener listener = new ForceSelectionListener();

	public ForcedSelectionTable(Composite parent, int style) {
		super(parent, style);
		addSelectionListener(listener);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	private class ForceSelectionListener
		extends SelectionAdapter {

		/**
		 * Last index before selection
		 */
		private int	lastIndex	= 0;

		public void widgetSelected(SelectionEvent e) {

			// With no row selected, getSelectionIndex returns -1.
			int index = ForcedSelectionTable.this.getSelectionIndex();
			int itemCount = ForcedSelectionTable.this.getItemCount();

			if (itemCount > 0) {

				if (index < 0) {
					// No row selected: restore the last selected position
					if (lastIndex >= itemCount) {
						// Clamped after rows were removed: with 3 rows and lastIndex 5, row 2 is
						// selected.
						lastIndex = (itemCount - 1);
					}
					// Cancels the event and selects the remembered row again, so some row always
					// stays selected.
					e.doit = false;
					ForcedSelectionTable.this.setSelection(lastIndex);
				} else {
					lastIndex = index;
				}
			} else {
				// Nothing to select
				lastIndex = 0;
			}
		}
	}
}
