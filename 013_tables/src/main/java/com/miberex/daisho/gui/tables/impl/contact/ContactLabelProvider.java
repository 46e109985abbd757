/*
 * Produces cell text for contact rows by mapping the column index to an E_ContactColumnList entry
 * through the shared ColumnProvider and returning the matching contact field. Any element that is
 * not a DO_Contact, or any column without a case, gets null text.
 */
package com.miberex.daisho.gui.tables.impl.contact;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.gui.tables.column.ColumnProvider;
import com.miberex.daisho.gui.tables.label.AbstractLabelProvider;

public class ContactLabelProvider extends AbstractLabelProvider
{
    private final ColumnProvider<E_ContactColumn, E_ContactColumnList> columnProvider;

    public ContactLabelProvider(ColumnProvider<E_ContactColumn, E_ContactColumnList> columnProvider)
    {
        this.columnProvider = columnProvider;
    }

    @Override
    public String getColumnText(Object element, int columnIndex)
    {
        if (element instanceof DO_Contact) {
            DO_Contact contact = (DO_Contact) element;
            // The index is resolved through the column provider rather than used directly, so text
            // follows the provider's column mapping.
            E_ContactColumnList column = columnProvider.getColumn(columnIndex);

            switch (column) {
                case FULL_NAME:
                    return contact.getFullName();

                case FIRST_NAME:
                    return contact.getFirstName();

                case MIDDLE_NAME:
                    return contact.getMiddleName();

                case LAST_NAME:
                    return contact.getLastName();

                case COMPANY:
                    return contact.getCompany();

            }

        }

        return null;
    }
}
