package com.miberex.daisho.cal.actions;

import com.miberex.daisho.cal.planning.menu.NewBudget;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/**
 * Planning view toolbar button: creates a budget for the selected context (see NewBudget).
 */
public class NewBudgetAction extends Action {

	public NewBudgetAction() {
		// This shell-less instance only supplies the text and tooltip. run builds a fresh one with
		// the active shell.
		NewBudget newBudget = new NewBudget(null);
		setText(newBudget.getText());
		setToolTipText(newBudget.getToolTipText());
	}

	@Override
	public void run() {
		new NewBudget(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()).run();
	}
}
