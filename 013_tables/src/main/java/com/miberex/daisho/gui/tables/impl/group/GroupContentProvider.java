/*
 * Lazily supplies the group table rows for one object type and handles header sort requests. When
 * the type is a contact group type, the constructor builds an Orderable for the group name, then
 * registers with the context handler as an object type listener. sortColumn turns the column and
 * direction into a SingleColumnOrder and passes it to the superclass sort. If either mapping
 * fails, it does nothing.
 */
package com.miberex.daisho.gui.tables.impl.group;

import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.attributes.order.SingleColumnOrder;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.daisho.gui.tables.content.AbstractLazyContentProvider;
import com.miberex.daisho.gui.tables.content.ISortableLazyContentProvider;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Provides the contents of the group table, using a lazy loading mechanism.
 */
public class GroupContentProvider extends AbstractLazyContentProvider<E_GroupColumn, DO_DaishoObjectType>
{
    /**
     * Stays null unless the object type is a contact group type; in that case every GROUP_NAME
     * sort request is ignored.
     */
    private Orderable GROUP_NAME_ORD;

    /**
     * Constructor for the GroupContentProvider class
     * 
     * @param viewer
     *            The table viewer for the group table
     * @param daishoObjectType
     *            The DaishoObjectType to which the objects in the table are
     *            associated
     * @throws DaishoDB_Exception
     *             DatabaseException
     */
    public GroupContentProvider(final TableViewer viewer, final DO_DaishoObjectType daishoObjectType) throws DaishoDB_Exception
    {
        super(viewer, daishoObjectType);
        if (daishoObjectType instanceof DO_ContactGroup_Type)
        {
            GROUP_NAME_ORD = DO_ContactGroup_Type.E_ContactGroupOrderables.GROUP_NAME.createOrderable(daishoObjectType);
        }
        // Registered after the orderable is set up, so updates about the object type reach this
        // provider.
        DH_ContextHandler.getInstance().addObjectTypeListener(this);
    }

    @Override
    public void sortColumn(final E_GroupColumn column, final ISortableLazyContentProvider.Order direction)
    {
        Orderable orderable = null;
        switch (column)
        {
            // Only GROUP_NAME maps to an orderable; CONTEXT and any other column leave it null.
            case GROUP_NAME:
                orderable = GROUP_NAME_ORD;
                break;
            default:
                break;
        }
        E_OrderModifier modifier = null;
        switch (direction)
        {
            case ASC:
                modifier = E_OrderModifier.ASC;
                break;

            case DESC:
                modifier = E_OrderModifier.DESC;
                break;
            default:
                break;
        }
        // A missing orderable or direction leaves the current order unchanged rather than building
        // a partial order.
        if(orderable == null || modifier == null)
        {
            return;
        }
        final IConcreteOrder order = new SingleColumnOrder(orderable, modifier);
        try
        {
            super.sort(order);
        }
        catch (DaishoDB_Exception e)
        {
            // A database failure during sorting is printed and not rethrown, so the table keeps
            // its previous order.
            e.printStackTrace();
        }
    }
}
