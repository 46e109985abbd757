/*
 * Deletes the budget chosen in a viewer once the user confirms. run reads the provider's current
 * selection when it is invoked and warns if the selection is empty. Otherwise it asks OK or Cancel
 * and passes the first element to the budget handler when that element is a DO_Budget. The
 * workbench delegate entry point forwards to the same run method.
 */
package com.miberex.daisho.cal.planning.menu;

import com.miberex.daisho.core.business.obj.DH_Budget_Handler;
import com.miberex.daisho.core.business.obj.DO_Budget;
import com.miberex.tools.DB.DaishoDB_Exception;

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

public class DeleteBudget extends Action implements IViewActionDelegate {

	private final ISelectionProvider selectionProvider;
	private final Shell shell;

	public DeleteBudget(ISelectionProvider selectionProvider, Shell shell) {
		this.selectionProvider = selectionProvider;
		this.shell = shell;
		setText(Messages.getString("CompBudgetDetails.19")); //$NON-NLS-1$
		setToolTipText(Messages.getString("CompBudgetDetails.19")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		StructuredSelection selection = (StructuredSelection) selectionProvider
				.getSelection();

		if (selection.isEmpty()) {
			MessageBox mb = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING);
			mb.setMessage(Messages.getString("CompBudgetDetails.17")); //$NON-NLS-1$
			mb.open();
		} else {
			MessageBox warning = new MessageBox(shell, SWT.OK | SWT.CANCEL
					| SWT.ICON_QUESTION);
			warning.setMessage(Messages.getString("CompBudgetDetails.18")); //$NON-NLS-1$

			int ret = warning.open();
			// Only an explicit OK deletes; Cancel or closing the box ends here with nothing
			// changed.
			if (ret == SWT.OK) {

				DH_Budget_Handler handler = DH_Budget_Handler.getInstance();
				try {
					Object obj = selection.getFirstElement();
					// Only the first selected element is used, so a multi-selection deletes one
					// budget, and a non-budget element is passed over without a message.
					if (obj instanceof DO_Budget) {
						DO_Budget budget = (DO_Budget) obj;
						handler.delete(budget, null);
					}
				} catch (DaishoDB_Exception e) {
					// A database failure is printed to standard error, and the user sees no dialog
					// for it.
					e.printStackTrace();
				}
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
}
