/*
 * Provides the context submenu for a selected contact group. Each time the menu opens, it rebuilds
 * its items from the active contexts sorted by name, plus a "none" entry, and checks the group's
 * current context. Choosing an item sets that context on the group and stores the group through
 * the group handler. A placeholder item fills the menu until the first rebuild, and when no group
 * is selected the existing items are left unchanged.
 */
package com.miberex.daisho.contacts.table;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DH_ContactGroup_Handler;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_ContextType;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.gui_core.utils.ImageUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class GroupContextMenuManager extends MenuManager implements IMenuListener {

	/**
	 * The selection is read from this provider each time the menu opens, and its first element
	 * must be a DO_ContactGroup for the menu to be rebuilt.
	 */
	private final ISelectionProvider provider;
	
	public GroupContextMenuManager(ISelectionProvider provider) {
		super(com.miberex.daisho.contacts.table.Messages.getString("GroupContextMenuManager.0"));
		this.provider = provider;
		// Because the menu registers itself as a listener, menuAboutToShow runs on every opening.
		this.addMenuListener(this);
		// The placeholder gives the submenu one item before the first rebuild replaces it.
		this.add(new ActionPlaceholder());
	}

	
	/**
	 * {@inheritDoc}
	 * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
	 */
	public void menuAboutToShow(IMenuManager manager) {
		DO_ContactGroup group = this.getCurrentGroup();
		if (group != null) {
			// Clearing the items first stops repeated openings from piling up duplicate items; it
			// also removes the placeholder.
			this.removeAll();
			DO_Context current = group.getContext();
			try {
				DO_ContextType type = DO_ContextType.getInstance();
				DA_DaishoAttrType activeType = type.getAttrType(DO_ContextType.E_DaishoContextAttr.ACTIVE.def.getAttrID());
				ConcreteOrder order = new ConcreteOrder();
				order.add(type.getOrderable(DO_ContextType.E_ContextOrderables.NAME.def), E_OrderModifier.ASC);
				// Only contexts whose ACTIVE attribute equals true are offered, so a group whose
				// current context is inactive shows no checked item.
				FilterExpr activeFilter = new BLeafFilter(activeType, E_FilterOp.EQ, true);
				List<DO_DaishoObject> objects = DH_ContextHandler.getInstance().getAll(type, activeFilter, order);
				
				//none
				Action action = new SetContextAction(null, group);
				action.setChecked(current == null);
				this.add(action);
				
				//objects
				for (DO_DaishoObject object : objects) {
					DO_Context context = (DO_Context)object;
					action = new SetContextAction(context, group);
					// The item is checked when the context equals the group's current one, as
					// decided by equals.
					if (context.equals(current)) {
						action.setChecked(true);
					}
					this.add(action);
				}
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	private DO_ContactGroup getCurrentGroup() {
		// The selection is assumed to be a StructuredSelection; when it is empty, getFirstElement
		// gives null, so this method returns null.
		StructuredSelection selection = (StructuredSelection)this.provider.getSelection();
		Object object = selection.getFirstElement();
		if (object instanceof DO_ContactGroup) {
			return (DO_ContactGroup)object;
		}
		return null;
	}
	
	
	/**
	 * A menu item that assigns one context, or none when the context is null, to a single group
	 * when chosen.
	 */
	private class SetContextAction extends Action {
		private final DO_Context context;
		private final DO_ContactGroup group;
		
		SetContextAction(DO_Context context, DO_ContactGroup group) {
			this.group = group;
			if (context != null) {
				this.context = context;
				this.setText(context.getNameForMenu());
				this.setImageDescriptor(getImageDescriptor(context));
			} else {
				this.setText(com.miberex.daisho.contacts.table.Messages.getString("GroupContextMenuManager.1"));
				this.context = null;
			}
		}

		/**
		 * {@inheritDoc}
		 * @see org.eclipse.jface.action.Action#run()
		 */
		@Override
		public void run() {
			// The context is set on the group in memory before it is stored, so if the store fails
			// the in-memory change remains.
			this.group.setContext(this.context);
			try {
				DH_ContactGroup_Handler.getInstance().store(this.group, null);
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}
		}
	    
	    /**
	     * The item icon is a swatch made from the context's colour.
	     */
	    private ImageDescriptor getImageDescriptor(DO_Context context) {
	    	Color color = context.getColor();
	    	Image image = ImageUtils.getContextColorIcon(color);
	    	return ImageDescriptor.createFromImage(image);
	    }
	}
	
	private class ActionPlaceholder extends Action {
		public ActionPlaceholder() {
			super(com.miberex.daisho.contacts.table.Messages.getString("GroupContextMenuManager.2"));
		}
	}
}
