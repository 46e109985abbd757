/*
 * Supplies a JFace viewer with the contacts belonging to a contact group, sorted by last name and
 * then first name. getElements filters the group-to-contact relationship rows on the group's key,
 * inner-joins them to contacts, and returns the contact side of each joined pair as an array. Any
 * input other than a DO_ContactGroup, or a database failure, yields null.
 */
package com.miberex.daisho.dashboard.contacts;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.order.CompositeColumnOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.SingleColumnOrder;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Contact_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_RelationshipType;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;

public class ContactContentProvider extends ArrayContentProvider
{

	/**
	 * The type singletons and the two sort keys are built once when the class loads and shared by
	 * every call.
	 */
	private final static DO_ContactGroup_Contact_RelationshipType	relType			= DO_ContactGroup_Contact_RelationshipType
																							.getInstance();
	private final static DH_Contact_Handler							conHandler		= DH_Contact_Handler.getInstance();
	private final static DO_Contact_Type							contactType		= DO_Contact_Type.getInstance();
	// ORDERABLE
	private static final Orderable									ORD_FIRST_NAME	= contactType.getOrderableDef(
																							"FIRST_NAME")
																							.createOrderable(contactType);
	private static final Orderable									ORD_LAST_NAME	= contactType.getOrderableDef(
																							"LAST_NAME")
																							.createOrderable(contactType);

	@Override
	public Object[] getElements(Object inputElement)
	{
		if (inputElement instanceof DO_ContactGroup)
		{
			try
			{
				DO_ContactGroup group = (DO_ContactGroup) inputElement;

				// get group --- much harder then expected!
				DA_DaishoAttrType groupFKType = relType
						.getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_LEFT.def.getAttrID());
				// Keeps only relationship rows whose left foreign key equals the group's primary
				// key.
				BLeafFilter leftFilter = new BLeafFilter(groupFKType, E_FilterOp.EQ, group.getPrimaryKey());

				// prepare for join
				DA_DaishoAttrType contactFKType = relType
						.getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_RIGHT.def.getAttrID());
				DA_DaishoAttrType contactPKType = contactType.getPrimaryKeyType();

				SingleColumnOrder firstNameOrder = new SingleColumnOrder(ORD_FIRST_NAME, E_OrderModifier.ASC);
				SingleColumnOrder lastNameOrder = new SingleColumnOrder(ORD_LAST_NAME, E_OrderModifier.ASC);
				// Last name is the primary sort key and first name breaks ties, so two contacts
				// named Smith are ordered by their first names.
				CompositeColumnOrder order = new CompositeColumnOrder(lastNameOrder);
				order.addColumn(firstNameOrder);

				// Joins each matching relationship row to the contact whose primary key equals the
				// row's right foreign key; the loop below reads the contact from the second
				// element of each pair.
				List<Pair<DO_DaishoObject, DO_DaishoObject>> objects = conHandler.getInnerJoin(relType,
						contactFKType.getAttrID(), contactType, contactPKType.getAttrID(), leftFilter, order);

				DO_Contact[] contacts = new DO_Contact[objects.size()];
				for (int i = 0; i < contacts.length; i++)
				{
					contacts[i] = (DO_Contact) objects.get(i).getE2();
				}
				return contacts;
			}
			catch (DaishoDB_Exception e)
			{
				// The exception is only printed; control falls through and the method returns null
				// instead of an array.
				e.printStackTrace();
			}
		}
		return null;
	}
}
