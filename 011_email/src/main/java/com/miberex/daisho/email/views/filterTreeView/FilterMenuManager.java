/*
 * Builds a context menu whose contents are rebuilt each time it is about to open, based on the
 * current selection of the given provider. The three entries are created once in the constructor
 * and added again on every opening. The new-filter submenu is always added. The second new-filter
 * submenu, which is given the provider, and the delete action are added only when something is
 * selected.
 */
package com.miberex.daisho.email.views.filterTreeView;

import com.miberex.daisho.email.views.filterTreeView.actions.DeleteFilterAction;
import com.miberex.daisho.email.views.filterTreeView.actions.NewFilterMenuManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;

public class FilterMenuManager
	extends MenuManager
	implements IMenuListener
{
//	-------------------------------------------------------------------------------
//	non-static member variables
//	-------------------------------------------------------------------------------
	private final ISelectionProvider provider;
	private final MenuManager newFilterMenuManager;
	private final MenuManager newSubFilterMenuManager;
	private final Action deleteFilterAction;
	
//	-------------------------------------------------------------------------------
//	public methods
//	-------------------------------------------------------------------------------
	public FilterMenuManager(ISelectionProvider provider)
	{
		this.provider = provider;

		newFilterMenuManager = new NewFilterMenuManager();
		newSubFilterMenuManager = new NewFilterMenuManager(provider);
		deleteFilterAction = new DeleteFilterAction(provider);

		// Registering itself as a listener makes menuAboutToShow run before each display, so the
		// entries match the selection at that moment.
		addMenuListener(this);
	}

	
//	-------------------------------------------------------------------------------
//	overridden methods
//	-------------------------------------------------------------------------------
	public void menuAboutToShow(IMenuManager manager)
	{
		// Clears the entries from the previous opening first, because otherwise the items would
		// pile up with every display.
		removeAll();
		
		ISelection selection = provider.getSelection();
		
		//we always show this, as a submenu
		add(this.newFilterMenuManager);
		if(selection.isEmpty() == false)
		{
			//show these options only when we have a filter to work with
			add(this.newSubFilterMenuManager);
			add(deleteFilterAction);
		}
	}
}
