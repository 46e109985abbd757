/*
 * Menu action that opens SelectLabelsDialog for one selected mail, using the active workbench
 * window's shell as parent. The no-argument constructor takes the provider registered under
 * Id.EMAIL_MESSAGE.
 */
package com.miberex.daisho.email.actions;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.views.labelView.SelectLabelsDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

public class AddMultipleLabels extends Action  {
	
	private final ISelectionProvider provider;
	public AddMultipleLabels(){
		this(SelectionService.getInstance().getSelectionProvider(Id.EMAIL_MESSAGE));
	}
	
	public AddMultipleLabels(ISelectionProvider selection) {
		this.provider = selection;
		setText(Messages.getString("AddMultipleLabels.0"));
	}

	public void run() {
		ISelection selection = provider.getSelection();
		if(selection.isEmpty()) return;
		StructuredSelection sel = (StructuredSelection) selection;
		DO_Mail email = null;
		// The dialog opens only when exactly one element is selected; an empty selection or a
		// selection of several mails does nothing.
		if (sel.size() == 1) { // only one Mail is selected
			email = (DO_Mail) sel.getFirstElement();
			SelectLabelsDialog dialog = new SelectLabelsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),email);
			dialog.open();
		}
	}
}
