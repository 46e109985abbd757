/*
 * Lists the sender name and address of DO_Mail rows in a two-column table, adding headed columns
 * to the viewer table that DW_SimpleMailAddressTable provides. getColumnText fills column 0 with
 * the sender name and column 1 with the sender address.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.business.obj.DO_Mail;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Table showing the sender name and address of DO_Mail elements.
 *
 */
public class DW_MailAddressTable extends DW_SimpleMailAddressTable {

    /**
     * Instantiates a new mail address table.
     *
     * @param parent
     *            the parent
     * @param style
     *            the style
     */
    public DW_MailAddressTable(Composite parent, int style) {

        super(parent, style);

        // tableViewer comes from the superclass, so super must run before the columns are added.
        Table table = tableViewer.getTable();

        // The columns are numbered in the order they are created, and getColumnText relies on this
        // order.
        TableColumn firstNameColumn = new TableColumn(table, SWT.NONE);
        firstNameColumn.setWidth(250);
        firstNameColumn.setText("Name");

        TableColumn lastNameColumn = new TableColumn(table, SWT.NONE);
        lastNameColumn.setWidth(550);
        lastNameColumn.setText("Email Address");

        table.setHeaderVisible(true);
    }

    @Override
	protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    //-----------------------------------------------------------------------------------------
    @Override
	protected String getColumnText(Object element, int columnIndex) {

        if (element instanceof DO_Mail) {

            DO_Mail email = (DO_Mail) element;

            switch (columnIndex) {
            case 0:
                return email.getFromName();
            case 1:
                return email.getFromAddress();
            }

        }
        // Elements that are not DO_Mail, and column indexes other than 0 and 1, get null.
        return null;
    }

    //-----------------------------------------------------------------------------------------
    @Override
	public void dispose() {

        super.dispose();
    }

}
