/*
 * Supplies contact rows to a lazy table viewer, starting sorted by last name ascending. When a
 * column header is sorted, sortColumn maps the table column and direction to a single-column
 * database order and asks the base class to reload with it. Orderables are built once per class
 * from named definitions of the contact type.
 */
package com.miberex.daisho.gui.tables.impl.contact;

import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.attributes.order.SingleColumnOrder;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.daisho.gui.tables.content.AbstractLazyContentProvider;
import com.miberex.daisho.gui.tables.content.ISortableLazyContentProvider;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.eclipse.jface.viewers.TableViewer;

public class ContactContentProvider extends AbstractLazyContentProvider<E_ContactColumn, DO_Contact_Type>
{
    private static final DO_Contact_Type contactType = DO_Contact_Type.getInstance();
    private static final DO_Dataset_Type datasetType = DO_Dataset_Type.getInstance();

    private static final Orderable ORD_FULL_NAME =
        contactType.getOrderableDef("FULL_NAME").createOrderable(contactType); //$NON-NLS-1$
    private static final Orderable ORD_FIRST_NAME =
        contactType.getOrderableDef("FIRST_NAME").createOrderable(contactType); //$NON-NLS-1$
    private static final Orderable ORD_MIDDLE_NAME =
        contactType.getOrderableDef("MIDDLE_NAME").createOrderable(contactType); //$NON-NLS-1$
    private static final Orderable ORD_LAST_NAME =
        contactType.getOrderableDef("LAST_NAME").createOrderable(contactType); //$NON-NLS-1$
    /**
     * Unlike the name orderables, COMPANY is created against the dataset type rather than the
     * contact type.
     */
    private static final Orderable ORD_COMPANY =
        contactType.getOrderableDef("COMPANY").createOrderable(datasetType); //$NON-NLS-1$

    /**
     * Shared by all instances and passed to the base class as the first order applied.
     */
    private static final IConcreteOrder initialOrder = new SingleColumnOrder(ORD_LAST_NAME, E_OrderModifier.ASC);

    public ContactContentProvider(
        TableViewer tableViewer, DO_Contact_Type type)
        throws DaishoDB_Exception
    {
        super(tableViewer, type, initialOrder, null);
    }

    /**
     * Builds a SingleColumnOrder from the column and direction; for example, LAST_NAME with DESC
     * reloads rows by last name descending.
     */
    @Override
    public void sortColumn(E_ContactColumn column, ISortableLazyContentProvider.Order direction)
    {
        Orderable orderable = null;
        switch (column) {
            case FULL_NAME:
                orderable = ORD_FULL_NAME;
                break;

            case FIRST_NAME:
                orderable = ORD_FIRST_NAME;
                break;

            case MIDDLE_NAME:
                orderable = ORD_MIDDLE_NAME;
                break;

            case LAST_NAME:
                orderable = ORD_LAST_NAME;
                break;

            case COMPANY:
                orderable = ORD_COMPANY;
                break;

        }

        E_OrderModifier modifier = null;
        switch (direction) {
            case ASC:
                modifier = E_OrderModifier.ASC;
                break;

            case DESC:
                modifier = E_OrderModifier.DESC;
                break;

        }

        // Any column or direction without a case above leaves its value null, and the call returns
        // without re-sorting.
        if (orderable == null || modifier == null) return;

        IConcreteOrder order = new SingleColumnOrder(orderable, modifier);

        try {
            super.sort(order);
        } catch (DaishoDB_Exception e) {
            // A database failure while re-sorting is only printed; no exception reaches the
            // caller.
            e.printStackTrace();
        }
    }
}
