/*
 * Wraps a DeleteContactGroupFunction in a JFace action, so running it asks for confirmation and
 * deletes the contact groups selected in the given provider.
 */
package com.miberex.daisho.contacts.groups.functions;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

/**
 * Delete contact groups from ContactTableView.
 *
 */
public class DeleteGroupFromTableAction extends GroupFunctionActionAdapter{

	/**
	 * @param shell
	 * @param selectionProvider
	 */
	public DeleteGroupFromTableAction(Shell shell, ISelectionProvider selectionProvider) {
		super(shell, new DeleteContactGroupFunction(), selectionProvider);
		// The label comes from the package message bundle; a missing key shows as !key!.
		this.setText(Messages.getString("DeleteGroupFromTableAction.0")); //$NON-NLS-1$
	}

}
