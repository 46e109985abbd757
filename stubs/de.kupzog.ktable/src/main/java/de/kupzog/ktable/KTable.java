/* Stand-in for KTable (de.kupzog.ktable, a custom SWT table widget not served by any registry): the members Daisho uses, drawn on an SWT Table. */
package de.kupzog.ktable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The grid: the model's fixed header row becomes the column headers, the other rows table rows;
 * a click on a cell with an editor opens it.
 */
public class KTable extends Composite {
  private final Table table;
  private final TableEditor editor;
  private KTableDefaultModel model;

  public KTable(Composite parent, int style) {
    // The style argument is ignored in this stub; the real KTable takes it as its own widget
    // style.
    super(parent, SWT.NONE);
    setLayout(new FillLayout());
    table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    editor = new TableEditor(table);
    table.addListener(SWT.MouseDown, new Listener() {
      public void handleEvent(Event e) {
        editCellAt(new Point(e.x, e.y));
      }
    });
  }

  public KTableDefaultModel getModel() {
    return model;
  }

  public void setModel(KTableDefaultModel model) {
    this.model = model;
    for (TableColumn c : table.getColumns())
      c.dispose();
    for (int col = 0; col < model.getColumnCount(); col++) {
      TableColumn column = new TableColumn(table, SWT.LEFT);
      column.setWidth(model.getInitialColumnWidth(col));
      column.setResizable(model.isColumnResizable(col));
      column.setText(model.getFixedHeaderRowCount() > 0 ? String.valueOf(model.getContentAt(col, 0)) : "");
    }
    refresh();
  }

  /** Re-reads the cells from the model (the stand-in redraws whole rows). */
  public void redraw(int col, int row, int numOfCols, int numOfRows) {
    refresh();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    table.setEnabled(enabled);
  }

  /** Called by a cell editor with the value chosen. */
  public void cellEdited(int col, int row, Object value) {
    model.setContentAt(col, row, value);
    refresh();
  }

  private void refresh() {
    if (model == null || table.isDisposed())
      return;
    int first = model.getFixedHeaderRowCount();
    int rows = model.getRowCount() - first;
    table.setItemCount(rows);
    for (int r = 0; r < rows; r++) {
      TableItem item = table.getItem(r);
      for (int col = 0; col < model.getColumnCount(); col++) {
        Object value = model.getContentAt(col, r + first);
        item.setText(col, value == null ? "" : value.toString());
      }
    }
  }

  private void editCellAt(Point p) {
    if (model == null)
      return;
    TableItem item = table.getItem(p);
    if (item == null)
      return;
    int row = table.indexOf(item) + model.getFixedHeaderRowCount();
    for (int col = 0; col < model.getColumnCount(); col++) {
      if (item.getBounds(col).contains(p)) {
        KTableCellEditor cellEditor = model.getCellEditor(col, row);
        if (cellEditor != null)
          cellEditor.open(this, table, editor, item, col, row, model.getContentAt(col, row));
        return;
      }
    }
  }
}
