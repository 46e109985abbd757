/*
 * Menu action that deletes the contact-history rows selected in a table viewer after the user
 * confirms. An empty selection gets a warning dialog instead. A confirmed selection is walked, and
 * each contact-history object in it is deleted through the history handler. Listener notifications
 * are paused for the loop and resumed with one bulk notification afterwards.
 */
package com.miberex.daisho.cal.hist;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.miberex.daisho.core.business.obj.DH_ContactsHistory_Handler;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.gui.tables.util.ViewerUtils;
import com.swtdesigner.ResourceManager;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Handles deleting contact history items.
 */
public class DeleteContactHistoryAction extends Action {

		private final TableViewer tableViewer;
		private final Shell shell;

		public DeleteContactHistoryAction(TableViewer tableViewer) {
			this.tableViewer = tableViewer;
			setText(Messages.getString("DeleteContactHistoryAction.0")); //$NON-NLS-1$
			setToolTipText(Messages.getString("DeleteContactHistoryAction.1")); //$NON-NLS-1$
			setImageDescriptor(ResourceManager.getPluginImageDescriptor(Daisho_Calendar.getDefault(), "images/cross.png")); //$NON-NLS-1$
			// The shell is taken once, from the workbench window active when the action is built,
			// and is the parent of every dialog this action opens.
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			ISelection selection = tableViewer.getSelection();
			if (selection.isEmpty()) { // Check if user selected a node
				MessageDialog.openWarning(shell, Messages.getString("DeleteContactHistoryAction.2"), //$NON-NLS-1$
						Messages.getString("DeleteContactHistoryAction.3") + Messages.getString("DeleteContactHistoryAction.4")); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				boolean delete = MessageDialog.openQuestion(shell, Messages.getString("DeleteContactHistoryAction.5"), Messages.getString("DeleteContactHistoryAction.6")); //$NON-NLS-1$ //$NON-NLS-2$
				if (delete) {
					DH_ContactsHistory_Handler handler = DH_ContactsHistory_Handler.getInstance();
					
					List<DO_DaishoObject> objects = ViewerUtils.getObjectList(selection);
					if (!objects.isEmpty()) {
						// Pausing notifications means listeners see one bulk update instead of one
						// event per deleted row.
						handler.stopTypeListenerNotifications();
						try {
							for (Object object : objects) {
								DO_DaishoObject obj = (DO_DaishoObject) object;
								// Objects of other types in the selection are skipped without a
								// message.
								if (obj instanceof DO_ContactsHistory) {
									handler.delete(obj, null);
								}
							}
						} catch (Exception e) {
							Logger.getLogger(this.getClass()).error(e.getMessage(), e);
							e.printStackTrace();
						}
						// The resume call sits after the catch, so notifications restart even when
						// a delete throws; an exception ends the loop early and is logged and
						// printed.
						handler.startTypeListener_andNotifyForBulkUpdate(null);
					}
				}
			}
		}

	}
