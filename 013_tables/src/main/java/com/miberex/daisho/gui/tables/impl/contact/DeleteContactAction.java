/*
 * Deletes the contacts selected in a table viewer when run as a JFace action. It stops before
 * asking anything if the selection holds the database owner's contact, and otherwise asks the user
 * to confirm first. Each contact is deleted through the contact handler, with its type listener
 * notifications stopped around the batch.
 */
package com.miberex.daisho.gui.tables.impl.contact;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DeleteContactAction extends Action
{
    private final TableViewer tableViewer;

    private final Shell       shell;

    public DeleteContactAction(
            TableViewer tableViewer)
    {
        this.tableViewer = tableViewer;
        // The shell is captured once, at construction, from the workbench window active at that
        // time, and both dialogs use it as their parent.
        this.shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        setText(Messages.getString("DeleteContactAction.0")); //$NON-NLS-1$
    }

    @Override
    public void run()
    {
        ISelection sel = tableViewer.getSelection();
        if (sel instanceof StructuredSelection)
        {
            StructuredSelection selection = (StructuredSelection) sel;
            if (!selection.isEmpty())
            {
                Object[] objects = selection.toArray();
                // Only the first element's type decides whether the action goes on; both loops
                // below then cast every selected element to a contact.
                if (objects[0] instanceof DO_Contact)
                {
                    // The contact of the database owner must not be deleted
                    DO_Contact dbOwner = DH_Database_Owner_Handler.getInstance().getDBOwner()
                            .getContact();
                    // Every selected contact is checked before any delete, so one owner contact in
                    // a selection of, say, five cancels the whole batch and deletes none.
                    for (Object object : objects)
                    {
                        DO_Contact contact = (DO_Contact) object;
                        if (contact.equals(dbOwner))
                        {
                            MessageDialog
                                    .openInformation(shell, Messages.getString("DeleteAction.0"), //$NON-NLS-1$
                                            Messages.getString("DeleteAction.1")); //$NON-NLS-1$
                            return;
                        }
                    }
                    // The result is true only when the user accepts the confirmation; cancelling
                    // leaves everything untouched.
                    boolean delete = MessageDialog.openConfirm(shell,
                            Messages.getString("DeleteContactAction.1"), //$NON-NLS-1$
                            Messages.getString("DeleteContactAction.2")); //$NON-NLS-1$
                    if (delete)
                    {
                        DH_Contact_Handler handler = DH_Contact_Handler.getInstance();
                        // Notifications are stopped for the batch and restarted after the loop, so
                        // deleting several contacts is followed by one notify call.
                        handler.stopTypeListenerNotifications();
                        for (Object object : objects)
                        {
                            try
                            {
                                DO_Contact contact = (DO_Contact) object;
                                handler.delete(contact, null);
                            }
                            catch (DaishoDB_Exception e)
                            {
                                // A failed delete is logged and the loop goes on with the
                                // remaining contacts, so some may be deleted while others stay.
                                Logger.getLogger(DeleteContactAction.class).error(e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        // This is reached even when deletes failed, because each failure is caught
                        // inside the loop.
                        handler.startTypeListener_andNotify(null);
                    }
                }
            }
        }
    }
}
