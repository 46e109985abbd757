/* Stand-in for KTable (de.kupzog.ktable, a custom SWT table widget not served by any registry): the members Daisho uses, drawn on an SWT Table. */
package de.kupzog.ktable;

import org.eclipse.swt.graphics.Point;

/** The table's data: subclasses answer the do* methods. */
public abstract class KTableDefaultModel {

  public abstract Object doGetContentAt(int col, int row);

  public abstract void doSetContentAt(int col, int row, Object value);

  public abstract KTableCellEditor doGetCellEditor(int col, int row);

  public abstract KTableCellRenderer doGetCellRenderer(int col, int row);

  public abstract int doGetRowCount();

  public abstract int doGetColumnCount();

  public abstract int getFixedHeaderRowCount();

  public abstract int getFixedHeaderColumnCount();

  public abstract int getFixedSelectableRowCount();

  public abstract int getFixedSelectableColumnCount();

  public abstract boolean isColumnResizable(int col);

  public abstract boolean isRowResizable(int row);

  public abstract int getRowHeightMinimum();

  public abstract Point doBelongsToCell(int col, int row);

  public abstract int getInitialColumnWidth(int column);

  public abstract int getInitialRowHeight(int row);

  public void initialize() {
  }

  public Object getContentAt(int col, int row) {
    return doGetContentAt(col, row);
  }

  public void setContentAt(int col, int row, Object value) {
    doSetContentAt(col, row, value);
  }

  public KTableCellEditor getCellEditor(int col, int row) {
    return isFixedCell(col, row) ? null : doGetCellEditor(col, row);
  }

  public int getRowCount() {
    return doGetRowCount();
  }

  public int getColumnCount() {
    return doGetColumnCount();
  }

  public boolean isFixedCell(int col, int row) {
    return row < getFixedHeaderRowCount() + getFixedSelectableRowCount()
        || col < getFixedHeaderColumnCount() + getFixedSelectableColumnCount();
  }
}
