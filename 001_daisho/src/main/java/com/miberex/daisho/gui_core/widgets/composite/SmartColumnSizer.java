/*
 * Fits two table columns so that both shrink to their content, then the first column absorbs the
 * remaining table width.
 */
package com.miberex.daisho.gui_core.widgets.composite;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SmartColumnSizer {

    final Table table;
    final TableColumn col1;
    final TableColumn col2;
    
    public SmartColumnSizer(Table table, TableColumn col1, TableColumn col2) {
        super();
        this.col1 = col1;
        this.col2 = col2;
        this.table = table;
    }

    public void fitColumns() {
        col1.pack();
        col2.pack();
        int tableWidth = table.getSize().x;
        int colsWidth = col1.getWidth() + col2.getWidth();
        // For example, a 400 px table with col2 at 60 and col1 at 100 makes col1 335 (400 − 5 −
        // 60); if the columns are already wider, their packed widths stay.
        if (tableWidth - 5 > colsWidth) {
            col1.setWidth(tableWidth - 5 - col2.getWidth());
        }
    }
    
}
