package com.miberex.daisho.cal.planning;

import com.miberex.daisho.core.gui_related.ActionToGenericTodo;

/**
 * Basic interface design for an adapter allowing the todo view to obtain
 * requested information from a widget.
 */
public interface IDaisho_ToDoLineItemProvider {

	/**
	 * Method expected to return the current selection. This makes it interface
	 * neutral.
	 * 
	 * @return {@link ActionToGenericTodo}
	 */
	public ActionToGenericTodo getSelectedActionItem();

	/**
	 * Allows the delete of a selected item.
	 */
	public void deleteItem();

	/**
	 * Allow bypass of the list and go directly to editing the selected item.
	 */
	public void openEditDialog();

}
