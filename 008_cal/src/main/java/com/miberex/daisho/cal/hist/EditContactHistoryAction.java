/*
 * Menu action that opens the history dialog for the contact-history object selected in a table
 * viewer, or shows a warning when nothing is selected. The dialog's parent shell is the workbench
 * window that was active when the action was built.
 */
package com.miberex.daisho.cal.hist;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.email.imap.DialogHistory;
import com.miberex.daisho.gui.tables.util.ViewerUtils;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Handles editing contact history items.
 */
public class EditContactHistoryAction extends Action {

	private final TableViewer tableViewer;
	private final Shell shell;

	public EditContactHistoryAction(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
		setText(Messages.getString("EditContactHistoryAction.0")); //$NON-NLS-1$
		setToolTipText(Messages.getString("EditContactHistoryAction.1")); //$NON-NLS-1$
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Daisho_Calendar.getDefault(), "images/edit-2.png")); //$NON-NLS-1$
		shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		ISelection selection = this.tableViewer.getSelection();
		if (selection.isEmpty()) { // Check if user selected a node
			MessageDialog.openWarning(shell, Messages.getString("EditContactHistoryAction.2"), //$NON-NLS-1$
					Messages.getString("EditContactHistoryAction.3") + Messages.getString("EditContactHistoryAction.4")); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// open edit dialog
			DO_DaishoObject object = ViewerUtils.getObject(selection);
			// A selected object of any other type opens nothing and shows no message.
			if (object instanceof DO_ContactsHistory) {
				DO_ContactsHistory history = (DO_ContactsHistory) object;
				// The dialog gets the existing history object, unlike the new-history action,
				// which passes a contact and a goal.
				new DialogHistory(shell, history).open();
			}
		}
	}
}
