/*
 * Supplies a four-column KTable model for contact conflicts: one header row, then one row per
 * conflicting entry showing data type, conflicting data, chosen action and replacement value. Cell
 * values are cached in a map keyed "col/row". Reading the action column stores ADD as its default.
 * Setting the action through doSetContentAt rewrites column 3 via updateRowData and then redraws
 * the row. Column 3's content and editor read the stored action for their row, so that action cell
 * must have been read or set first.
 */
package com.miberex.daisho.mail.viewer;

import com.miberex.daisho.mail.interfaces.E_ConflictDatatypes;
import com.miberex.daisho.mail.interfaces.E_ConflictResolveOptions;
import com.miberex.daisho.mail.obj.Contact_ConflictingEntry;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.editors.KTableCellEditorCombo;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.graphics.Point;

public class TextModelTable extends KTableDefaultModel {

	/**
	 * Holds every cell value written by putContect, keyed as column and row joined by a slash,
	 * e.g. "2/1" for the action of the first entry.
	 */
	private HashMap<String, Object> content = new HashMap<String, Object>();
	private KTable table;

	private List<Contact_ConflictingEntry> conflictingEntries;

	private final FixedCellRenderer m_fixedRenderer = new FixedCellRenderer(36);
	private final TextCellRenderer m_textRenderer = new TextCellRenderer(32);

	public TextModelTable(KTable table, List<Contact_ConflictingEntry> conflictingEntries) {
		super();
		this.table = table;
		this.conflictingEntries = conflictingEntries;
		initialize();
	}

	@Override
	public Object doGetContentAt(int col, int row) {
		//COL 0 being data type, 1 being Data, 2 being action, 3 being replacement data
		if (row == 0) {
			switch (col) {
			case 0:
				return Messages.getString("TextModelTable.0");
			case 1:
				return Messages.getString("TextModelTable.1");
			case 2:
				return Messages.getString("TextModelTable.2");
			case 3:
				return Messages.getString("TextModelTable.3");
			}
		} else if (conflictingEntries != null) {			
			// Subtracts the single header row to get the list index, so table row 1 maps to entry
			// 0.
			Contact_ConflictingEntry currentConflictingEntry = conflictingEntries.get(row - this.getFixedHeaderRowCount());
			switch (col) {
			case 0:
				String dataTypeDecode = E_ConflictDatatypes.convert(currentConflictingEntry.getDatatype()); 
				// The decoded type is written back so the map mirrors what is displayed.
				putContect(col, row, dataTypeDecode);
				return dataTypeDecode;
			case 1:
				String conflictingData = currentConflictingEntry.getConflictingData();
				putContect(col, row, conflictingData);
				return conflictingData;
			case 2:
				//Selected action, defaults to add
				String choice = (String) content.get(col + "/" + row); //$NON-NLS-1$
				// A choice from an earlier edit is kept; otherwise ADD is stored, so later lookups
				// of "2/row" by column 3 and by the editor find a value.
				if (choice != null) {
					putContect(col, row, choice);
					return choice;
				} else {
					putContect(col, row, E_ConflictResolveOptions.ADD.getDecode());
					return E_ConflictResolveOptions.ADD.getDecode();
				}
			case 3: //Replace combo box, if action is set to replace
				String replacement = (String)content.get(col + "/" + row); //$NON-NLS-1$
				String selectedOption = (String)content.get("2/" + row); //$NON-NLS-1$
				// Column 3 shows a value only when the action is REPLACE; any other action breaks
				// out to the empty string.
				if (selectedOption.equals(E_ConflictResolveOptions.REPLACE.getDecode())) {
					if (replacement == null) {
						// Until the user picks one, the first replacement option is shown.
						return getDefaultReplacementValue(row);
					}
					return replacement;
				}
				break;
			}
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public KTableCellEditor doGetCellEditor(int col, int row) {
		KTableCellEditor e;
		// Only data rows (row 1 and up) get editors; the header row returns null.
		if (row > (getFixedHeaderRowCount()-1)) {
			if (col == 2) { //Combo box for selection of action
				e = new KTableCellEditorCombo();
				Contact_ConflictingEntry currentConflictingEntry = conflictingEntries.get(row - this.getFixedHeaderRowCount());
				// Entries without replacement data offer only ADD and IGNORE, so REPLACE cannot be
				// chosen with nothing to replace with.
				if (currentConflictingEntry.getReplacementData().length == 0) {
					((KTableCellEditorCombo)e).setItems(new String[]{E_ConflictResolveOptions.ADD.getDecode(), E_ConflictResolveOptions.IGNORE.getDecode()});
				} else {
					((KTableCellEditorCombo)e).setItems(new String[]{E_ConflictResolveOptions.ADD.getDecode(), E_ConflictResolveOptions.REPLACE.getDecode(), E_ConflictResolveOptions.IGNORE.getDecode()});
				}
				return e;
			} else if (col == 3) {
				String selectedOption = (String)content.get("2/" + row); //$NON-NLS-1$
				// The replacement column is editable only under REPLACE; otherwise null is
				// returned and no editor opens.
				if (selectedOption.equals(E_ConflictResolveOptions.REPLACE.getDecode())) { //Check if replace is selected
					e = new KTableCellEditorCombo(); 
					Contact_ConflictingEntry currentConflictingEntry = conflictingEntries.get(row - this.getFixedHeaderRowCount());
					((KTableCellEditorCombo) e).setItems(currentConflictingEntry.getReplacementData());
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public void doSetContentAt(int col, int row, Object value) {
		putContect(col, row, value);
		//If the action manipulator is adjusted, also adjust the replacement setting
		if (col == 2) {
			// Changing the action recomputes column 3; that nested call uses col 3, so it stores
			// and redraws without recursing again.
			updateRowData(row, value.toString());
		}
		// Redraws all four columns of the changed row only.
		table.redraw(0, row, doGetColumnCount(), 1);
	}

	/**
	 * Update the replacement cell based on the action selected in combo box
	 * @param row
	 * @param value
	 */
	private void updateRowData(int row, String value) {
		if (value.equals("")) { //$NON-NLS-1$
			this.doSetContentAt(3, row, "");
		} else if (value.equals(E_ConflictResolveOptions.ADD.getDecode()) || value.equals(E_ConflictResolveOptions.IGNORE.getDecode())) {
			this.doSetContentAt(3, row, "");
		} else {

			// Any other non-empty action, in practice REPLACE, preselects the first replacement
			// option.
			this.doSetContentAt(3, row, getDefaultReplacementValue(row));
		}
	}

	private String getDefaultReplacementValue(int row) {
		Contact_ConflictingEntry tempConflictingEntry = conflictingEntries.get(row - this.getFixedHeaderRowCount());
		String[] tempConflictingArray = tempConflictingEntry.getReplacementData();
		// A null or empty replacement array yields "", e.g. for entries that only allowed ADD or
		// IGNORE.
		if (tempConflictingArray != null && tempConflictingArray.length > 0) { 
			return tempConflictingArray[0];
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public int doGetRowCount() {
		int conflictingEntriesCount = 0;
		if (conflictingEntries != null) {
			conflictingEntriesCount = conflictingEntries.size(); 
		}
		// Three entries give four rows; a null list leaves only the header.
		return getFixedHeaderRowCount() + conflictingEntriesCount;
	}

	@Override
	public int getFixedHeaderRowCount() {
		return 1;
	}

	@Override
	public int doGetColumnCount() {
		return 4;
	}

	@Override
	public int getFixedHeaderColumnCount() {
		return 0;
	}

	@Override
	public int getFixedSelectableRowCount() {
		return 0;
	}

	@Override
	public int getFixedSelectableColumnCount() {
		return 0;
	}

	@Override
	public boolean isColumnResizable(int col)
	{
		return true;
	}

	@Override
	public boolean isRowResizable(int row)
	{
		return true;
	}

	@Override
	public int getRowHeightMinimum()
	{
		return 18;
	}

	@Override
	public KTableCellRenderer doGetCellRenderer(int col, int row) {
		// The header row counts as fixed because getFixedHeaderRowCount returns 1, so it gets the
		// fixed renderer.
		if (isFixedCell(col, row)) {
			return m_fixedRenderer;
		}
		return m_textRenderer;
	}

	@Override
	public Point doBelongsToCell(int col, int row) {
		return null;
	}

	@Override
	public int getInitialColumnWidth(int column) {
		return 90;
	}

	@Override
	public int getInitialRowHeight(int row) {
		// The header row is 22 pixels high, and data rows use the 18-pixel minimum.
		if (row == 0) {
			return 22;
		}
		return 18;
	}

	/**
	 * Add the object to cell at given column, row
	 * @param col
	 * @param row
	 * @param value
	 */
	private void putContect(int col, int row, Object value) {
		// For example, column 3 of row 2 is stored under "3/2", replacing any earlier value.
		content.put(col + "/" + row, value); //$NON-NLS-1$
	}
}
