/* Stand-in for KTable (de.kupzog.ktable, a custom SWT table widget not served by any registry): the members Daisho uses, drawn on an SWT Table. */
package de.kupzog.ktable.editors;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/** A read-only combo box over the cell. */
public class KTableCellEditorCombo extends KTableCellEditor {
  private String[] items = new String[0];

  public void setItems(String[] items) {
    this.items = items;
  }

  @Override
  public void open(final KTable table, Table swtTable, TableEditor editor, TableItem item, final int col, final int row, Object value) {
    final CCombo combo = new CCombo(swtTable, SWT.READ_ONLY);
    combo.setItems(items);
    combo.setText(value == null ? "" : value.toString());
    combo.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        String text = combo.getText();
        combo.dispose();
        table.cellEdited(col, row, text);
      }
    });
    combo.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        combo.dispose();
      }
    });
    editor.grabHorizontal = true;
    editor.setEditor(combo, item, col);
    combo.setFocus();
  }
}
