/*
 * Builds a menu with one action per stored label, sorted, and rebuilds it every time the menu is
 * about to show so it follows the current labels. Each action creates a new filter node for its
 * label. With a selected filter node as parent, the node is added under it; otherwise it is stored
 * as a top-level filter. The no-argument constructor always yields top-level filters.
 */
package com.miberex.daisho.email.views.filterTreeView.actions;

import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.business.obj.DO_TagNode_Type;
import com.miberex.daisho.core.business.obj.DO_Tag_Type;
import com.miberex.daisho.email.actions.AbstractNameAction;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Sub menu listing the labels; choosing one creates a filter node for it. Without a provider the
 * node is a new main filter, with one it goes under the selected filter.
 */
public class NewFilterMenuManager extends MenuManager implements IMenuListener
{
	private static final Logger log = Logger.getLogger(NewFilterMenuManager.class);
	private static final DH_Tag_Handler tagHandler = DH_Tag_Handler.getInstance();
	private static final DH_TagNode_Handler tagNodeHandler = DH_TagNode_Handler.getInstance();

	private final ISelectionProvider provider;

	public NewFilterMenuManager()
	{
		this(null);
	}

	public NewFilterMenuManager(ISelectionProvider provider)
	{
		super(Messages.getString(provider == null ? "NewFilterMenuManager.0" : "NewFilterMenuManager.1")); //$NON-NLS-1$ //$NON-NLS-2$
		this.provider = provider;
		addMenuListener(this);
		createActions();
	}

	public void menuAboutToShow(IMenuManager manager)
	{
		// Removing first stops the labels from being listed twice when the menu opens again.
		removeAll();
		createActions();
	}

	private void createActions()
	{
		try
		{
			ConcreteOrder order = new ConcreteOrder();
			// Labels are sorted ascending by the tag type's DESC orderable.
			order.add(DO_Tag_Type.getInstance().getOrderable(DO_Tag_Type.E_TagOrderables.DESC.def), E_OrderModifier.ASC);
			for (DO_DaishoObject object : tagHandler.getAll(DO_Tag_Type.getInstance(), null, order))
			{
				add(new NewFilterAction((DO_Tag) object));
			}
		}
		catch (DaishoDB_Exception e)
		{
			// On a database error the menu keeps the actions added so far, possibly none, and the
			// error is only logged.
			log.error(e.getMessage(), e);
		}
	}

	private class NewFilterAction extends AbstractNameAction
	{
		private final DO_Tag tag;

		public NewFilterAction(DO_Tag tag)
		{
			super(tag);
			this.tag = tag;
		}

		@Override
		public void run()
		{
			DO_TagNode node = DO_TagNode_Type.getInstance().createNewObj();
			node.setTag(tag);
			// Only the first selected element counts; with no provider the parent is null.
			Object parent = provider == null ? null : ((StructuredSelection) provider.getSelection()).getFirstElement();
			if (parent instanceof DO_TagNode)
			{
				// stores the node under its parent
				((DO_TagNode) parent).addSubTagNode(node);
				return;
			}
			// Reached when there is no provider or the first selected element is not a filter
			// node, so the node becomes a main filter.
			node.setSuperTagNode(null);
			try
			{
				tagNodeHandler.store(node, null);
			}
			catch (DaishoDB_Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}
	}
}
