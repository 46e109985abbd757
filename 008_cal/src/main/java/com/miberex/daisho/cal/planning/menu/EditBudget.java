/*
 * Opens the budget dialog on the budget chosen in a viewer. run reads the provider's selection
 * when it is invoked and warns if the selection is empty. For a DO_Budget first element it opens
 * the dialog with that budget and no context, and keeps the dialog's return code for
 * getEditStatus.
 */
package com.miberex.daisho.cal.planning.menu;

import com.miberex.daisho.cal.planning.BudgetDialog;
import com.miberex.daisho.core.business.obj.DO_Budget;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class EditBudget extends Action implements IViewActionDelegate {

	private final ISelectionProvider selectionProvider;
	private final Shell shell;
	/**
	 * Return code of the last opened dialog; it is 0 until a dialog has opened and keeps its old
	 * value when run only warns or finds no budget.
	 */
	private int status;

	public EditBudget(ISelectionProvider selectionProvider, Shell shell) {
		this.selectionProvider = selectionProvider;
		this.shell = shell;
		setText(Messages.getString("CompBudgetDetails.22")); //$NON-NLS-1$
		setToolTipText(Messages.getString("CompBudgetDetails.21")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		StructuredSelection selection = (StructuredSelection) selectionProvider
				.getSelection();

		if (selection.isEmpty()) {
			MessageBox mb = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING);
			mb.setMessage(Messages.getString("CompBudgetDetails.20")); //$NON-NLS-1$
			mb.open();
		} else {
			Object obj = selection.getFirstElement();
			if (obj instanceof DO_Budget) {
				DO_Budget budget = (DO_Budget) obj;

				// The budget goes in with a null context, the reverse of the create action, which
				// passes only a context.
				status = new BudgetDialog(shell, Messages.getString("CompBudgetDetails.21"), budget, null) //$NON-NLS-1$
						.open();
			}
		}
	}

	public void run(IAction action) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void init(IViewPart view) {
	}

	public int getEditStatus() {
		return status;
	}

}
