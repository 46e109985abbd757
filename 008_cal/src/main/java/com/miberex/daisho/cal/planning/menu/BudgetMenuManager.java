/*
 * Builds a JFace menu of three budget actions, in the order create, edit, delete. The edit and
 * delete actions read the budget from the shared selection provider, while the create action needs
 * only the shell for its dialogs.
 */
package com.miberex.daisho.cal.planning.menu;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class BudgetMenuManager extends MenuManager {

	private final ISelectionProvider selectionProvider;
	private final Shell shell;

	private NewBudget newBudget;
	private EditBudget editBudget;
	private DeleteBudget deleteBudget;

	public BudgetMenuManager(ISelectionProvider selectionProvider, Shell shell) {
		this.selectionProvider = selectionProvider;
		this.shell = shell;
		// The actions must exist before they are added, because the add step reads the fields.
		createActions();
		addAdtions();
	}

	private void createActions() {
		newBudget = new NewBudget(shell);
		editBudget = new EditBudget(selectionProvider, shell);
		deleteBudget = new DeleteBudget(selectionProvider, shell);
	}

	private void addAdtions() {
		add(newBudget);
		add(editBudget);
		add(deleteBudget);
	}

}
