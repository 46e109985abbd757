/*
 * Supplies contact-history records to a lazily loaded table and turns a column sort request into a
 * database ordering. The static orderables are built once, when the class loads, from the history,
 * contact and context types. sortColumn maps the column to one of them and the direction to an
 * order modifier, then passes a single-column order to the inherited sort. The constructor also
 * registers the provider with the context handler singleton as an object-type listener.
 */
package com.miberex.daisho.gui.tables.impl.history;

import com.miberex.daisho.core.attributes.DA_ContactNameType;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.attributes.order.SingleColumnOrder;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory_Type;
import com.miberex.daisho.core.business.obj.DO_ContextType;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.daisho.gui.tables.content.AbstractLazyContentProvider;
import com.miberex.daisho.gui.tables.content.ISortableLazyContentProvider;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.eclipse.jface.viewers.TableViewer;

public class ContactHistoryContentProvider extends AbstractLazyContentProvider<E_ContactHistoryColumn, DO_ContactsHistory_Type> {
	
	private static final DO_ContactsHistory_Type historyType = DO_ContactsHistory_Type.getInstance();
	private static final DO_Contact_Type contactType = DO_Contact_Type.getInstance();
	/**
	 * The cast name type is used only to look up the attribute ID of the contact's full name for
	 * CONTACT_ORD.
	 */
	private static final DA_ContactNameType nameType = (DA_ContactNameType) DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME.def.createAttrType(DO_Contact_Type.getInstance());
	
	private static final Orderable ENTRY_TYPE_ORD = DO_ContactsHistory_Type.E_ContactsHistoryOrderables.CONTACT_TYPE.createOrderable(historyType);
	private static final Orderable DESCRIPTION_ORD = DO_ContactsHistory_Type.E_ContactsHistoryOrderables.TOPIC.createOrderable(historyType);
	private static final Orderable DATE_ORD = DO_ContactsHistory_Type.E_ContactsHistoryOrderables.DATE.createOrderable(historyType);
	private static final Orderable COMMENT_ORD = DO_ContactsHistory_Type.E_ContactsHistoryOrderables.NOTE.createOrderable(historyType);
	/**
	 * Sorting by contact uses the contact type's full-name attribute rather than an orderable of
	 * the history type, unlike the other history columns.
	 */
	private static final Orderable CONTACT_ORD = contactType.getAttrType(nameType.getFullNameAttrDef().getAttrID());
	private static final Orderable CONTEXT_ORD = DO_ContextType.E_ContextOrderables.NAME.createOrderable(DO_ContextType.getInstance());
	
	public ContactHistoryContentProvider(TableViewer tableViewer, DO_ContactsHistory_Type type,  boolean populateInitial) throws DaishoDB_Exception {
		super(tableViewer, type, null, null, populateInitial, type.getPagingConnectionType());
		
		DH_ContextHandler.getInstance().addObjectTypeListener(this);
	}
	
	@Override
	public void sortColumn(E_ContactHistoryColumn column, ISortableLazyContentProvider.Order direction) {
		
		// GOAL and DURATION have no orderable and are not sorted
		Orderable orderable = null;
		// GOAL and DURATION match no case, so orderable stays null.
		switch (column) {
			case ENTRY_TYPE:	orderable = ENTRY_TYPE_ORD; break;
			case DESCRIPTION:	orderable = DESCRIPTION_ORD; break;
			case CONTEXT:		orderable = CONTEXT_ORD; break;
			case CONTACT:		orderable = CONTACT_ORD; break;
			case DATE:			orderable = DATE_ORD; break;
			case COMMENT:		orderable = COMMENT_ORD; break;
			default: break;
		}
		
		E_OrderModifier modifier = null;
		switch (direction) {
			case ASC:	modifier = E_OrderModifier.ASC; break;
			case DESC:	modifier = E_OrderModifier.DESC; break;
			default: break;
		}
		
		// If either mapping gave null, the call does nothing and the current order stays; for
		// example, sorting DURATION ascending leaves the table as it was.
		if (orderable != null && modifier != null) {
			IConcreteOrder order = new SingleColumnOrder(orderable, modifier);
			try {
				super.sort(order);
			} catch (DaishoDB_Exception e) {
				// A database failure during sorting is only printed, so the caller gets no signal
				// that the sort failed.
				e.printStackTrace();
			}
		}				
	}
	
}
