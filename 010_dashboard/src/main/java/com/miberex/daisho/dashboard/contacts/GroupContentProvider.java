package com.miberex.daisho.dashboard.contacts;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.business.obj.DH_ContactGroup_Handler;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Type;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_ContextType;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.daisho.dashboard.prefs.DashboardPrefs;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

public class GroupContentProvider extends ArrayContentProvider implements ISelectionChangedListener, SelectionListener
{
	/**
	 * Built once when the class loads, so every getElements call reuses the same quick-contacts
	 * filter and name order.
	 */
	private static final FilterExpr filter = getGroupFilter();
	private static final IConcreteOrder order = getGroupOrderable();
	private final QuickContactView quickContactView;
	private boolean activeContextOnly;
	private DO_Context activeContext;

	/**
	 * Keeps the QuickContactView so it can be refreshed when the selection
	 * or the filter setting changes.
	 * @param quickContactView
	 */
	public GroupContentProvider(QuickContactView quickContactView)
	{
		// Starts from the saved preference; afterwards only the toggle button changes it, and the
		// preference is not written back here.
		this.activeContextOnly = DashboardPrefs.getOnlyShowGroupsForActiveContext();
		// No context is known until the first selection event arrives.
		this.activeContext = null;
		this.quickContactView = quickContactView;
	}

	/**
	 * This is what is actually responsible for populating the GroupViewer.  The
	 * search criteria is dependent upon user selection.
	 * @param inputElement
	 * @return the matching contact groups, or null if none could be loaded
	 */
	public Object[] getElements(Object inputElement)
	{
		// Any input that is not a DO_Context yields null rather than an empty array.
		if (inputElement instanceof DO_Context)
		{
			DO_Context context = (DO_Context) inputElement;

			try
			{
				List<DO_DaishoObject> daishoList;

				if (this.activeContextOnly)
				{
					// Only the groups related to the input context are searched, still narrowed to
					// quick-contact groups and sorted by name.
					DA_RelatedList contactGroupRList =
							(DA_RelatedList) context.getAttr(DO_ContextType.E_DaishoContextAttr.CONTACT_GROUP.
									def.getAttrID());
					daishoList = contactGroupRList.getObjects(filter, order);

				}
				else
				{
					DH_ContactGroup_Handler groupH = DH_ContactGroup_Handler.getInstance();
					// Searches every contact group of the type, not just those tied to the input
					// context.
					daishoList = groupH.getAll(DO_ContactGroup_Type.getInstance(), filter, order);
				}

				return daishoList.toArray();
			}
			catch (DaishoDB_Exception e) //TODO - Add to log
			{
				// On a database error the stack trace is printed and control falls through to
				// return null.
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Used to determine the active context to show in the group list.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event)
	{
		// The cast assumes the selection provider always hands over a StructuredSelection.
		StructuredSelection sel = (StructuredSelection) event.getSelection();
		// Only the first selected element counts; with nothing selected this is null, which clears
		// the active context.
		Object selectedObj = sel.getFirstElement();
		DO_Context ctxt;

		if (selectedObj instanceof DO_Context)
		{
			ctxt = (DO_Context) selectedObj;
		}
		else
		{
			ctxt = null;
		}

		// Refreshes only when the context really changed, whichever side is null; selecting the
		// same context twice, or nothing after nothing, does not refresh.
		if (activeContext != null  && !activeContext.equals(ctxt)
				|| ctxt != null && !ctxt.equals(activeContext))
		{
			activeContext = ctxt;
			this.quickContactView.refresh();
		}
	}

	/**
	 * Switches between showing only the groups of the selected context and
	 * showing all groups, according to the state of the button.
	 * @param e
	 */
	public void widgetSelected(SelectionEvent e)
	{
		// Assumes this listener is only attached to a Button, such as a check box, whose selection
		// state is the flag.
		Button b = (Button) e.widget;

		this.activeContextOnly = b.getSelection();

		// Refreshes so getElements runs again with the new flag.
		this.quickContactView.refresh();
	}

	public void widgetDefaultSelected(SelectionEvent e)
	{
		//No default selection in this object.
	}

	/**
	 * Get Group Filter
	 *
	 * This is a home-grown filter based on the QuickContacts displayed flag.
	 *
	 * @return returns a filter expression that can be passed to the getAll method
	 *         of the contact group handler.
	 */
	private static FilterExpr getGroupFilter()
	{
		DO_ContactGroup_Type groupT = DO_ContactGroup_Type.getInstance();

		// The filter keeps groups whose QUICK_CONTACTS attribute equals true.
		DA_DaishoAttrType daishoAttr = groupT.getAttrType(DO_ContactGroup_Type.E_DaishoContactGroupAttr.QUICK_CONTACTS.def.getAttrID());

		return new BLeafFilter(daishoAttr, E_FilterOp.EQ, true);
	}

	/**
	 * Get Group Orderable
	 *
	 * This method is responsible for returning a concrete order object that represents
	 * the ordering to be provided to the getAll method of the ContactGroupHandler.
	 *
	 * @return a ConcreteOrder object ordering the groups by name, ascending
	 */
	private static IConcreteOrder getGroupOrderable()
	{
		//This is currently static.
		Orderable o = DO_ContactGroup_Type.E_ContactGroupOrderables.GROUP_NAME.def.createOrderable(DO_ContactGroup_Type.getInstance());

		// One ascending key on the group name; more keys added here would sort in the order they
		// were added.
		ConcreteOrder coordMap = new ConcreteOrder();

		coordMap.add(o, E_OrderModifier.ASC);

		return coordMap;
	}
}
