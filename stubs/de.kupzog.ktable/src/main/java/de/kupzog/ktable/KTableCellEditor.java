/* Stand-in for KTable (de.kupzog.ktable, a custom SWT table widget not served by any registry): the members Daisho uses, drawn on an SWT Table. */
package de.kupzog.ktable;

import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/** Edits one cell of a KTable in place. */
public abstract class KTableCellEditor {

  /** Opens the editor over the cell; it calls KTable.cellEdited with the new value. */
  public abstract void open(KTable table, Table swtTable, TableEditor editor, TableItem item, int col, int row, Object value);
}
