/*
 * Edits one label. It reads the first element of the email-label selection from the selection
 * service as a LabelViewSelection and refuses with a warning when that element holds more than one
 * tag. Otherwise it asks for confirmation before reopening the tag dialog with that tag.
 */
package com.miberex.daisho.email.views.labelView.actions;

import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.views.labelView.LabelViewSelection;
import com.miberex.daisho.email.views.labelView.NewTagDialog;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class EditLabelAction extends Action {
	
	private final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	/**
	 * Taken from the selection service rather than passed in, so callers such as the double-click
	 * handler need no selection of their own.
	 */
	private final ISelectionProvider selectionProvider = SelectionService.getInstance().getSelectionProvider(Id.EMAIL_LABEL);
	
	public EditLabelAction() {
		setText(Messages.getString("TagMenuManager.1")); //$NON-NLS-1$
	}
	
	@Override
	public void run() {
		StructuredSelection selection = (StructuredSelection)selectionProvider.getSelection();
		if(!selection.isEmpty()){
			LabelViewSelection labelSelection = (LabelViewSelection)selection.getFirstElement();
			List<I_Tag> tags = labelSelection.getTagList();
			
			if(tags.size() > 1) {
				String title = Messages.getString("EditLabelAction.0"); //$NON-NLS-1$
				String message = Messages.getString("EditLabelAction.1"); //$NON-NLS-1$
				MessageDialog.openWarning(shell, title, message);
				return;
			}
			
			String title = Messages.getString("EditTagAction.1"); //$NON-NLS-1$
			String message = Messages.getString("EditTagAction.0"); //$NON-NLS-1$
			boolean edit = MessageDialog.openConfirm(shell, title, message);
			
			if(edit) {
				// The tag list has at most one entry here; it is cast to DO_Tag because the
				// dialog's edit constructor takes that type.
				DO_Tag tag = (DO_Tag)tags.get(0);
				NewTagDialog dialog = new NewTagDialog(shell, tag);
				dialog.open();
			}
		}
	}

}
