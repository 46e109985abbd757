/*
 * Opens the budget dialog to create a budget under the context currently selected in the
 * application. Unlike the edit and delete actions, it takes the selection from the shared
 * selection service under the context id rather than from a viewer. It stores the dialog's return
 * code for getCreationStatus.
 */
package com.miberex.daisho.cal.planning.menu;

import com.miberex.daisho.cal.planning.BudgetDialog;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class NewBudget extends Action implements IViewActionDelegate {

	private final Shell shell;
	/**
	 * Return code of the last opened dialog; it is 0 until one opens and stays unchanged when run
	 * only warns or the first element is not a context.
	 */
	private int status;

	public NewBudget(Shell shell) {
		this.shell = shell;
		setText(Messages.getString("CompBudgetDetails.25")); //$NON-NLS-1$
		setToolTipText(Messages.getString("CompBudgetDetails.24")); //$NON-NLS-1$

	}

	@Override
	public void run() {
		StructuredSelection selection = (StructuredSelection) (Object) SelectionService.getInstance().getSelection(Id.CONTEXT);

		if (selection.isEmpty()) {
			MessageBox mb = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING);
			mb.setMessage(Messages.getString("CompBudgetDetails.23")); //$NON-NLS-1$
			mb.open();
		} else {
			Object obj = selection.getFirstElement();
			// A null budget and the selected context are passed, mirroring the edit action, which
			// passes a budget and no context.
			if (obj instanceof DO_Context) {
				DO_Context context = (DO_Context) obj;

				status = new BudgetDialog(shell, Messages
						.getString("CompBudgetDetails.24"), null, context) //$NON-NLS-1$
						.open();
			}
		}
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void init(IViewPart view) {
	}

	public int getCreationStatus() {
		return status;
	}
}
