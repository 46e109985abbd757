/*
 * Starts a new contact from the contact that the shared selection service holds under Id.CONTACT.
 * The selected contact is copied, the copy has its person information cleared, and the copy is
 * published back as the new contact selection. The database owner's contact is refused with a
 * warning dialog. init caches the view's shell, and getShell falls back to the active workbench
 * window's shell when init has not run.
 */
package com.miberex.daisho.contacts.actions;

import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui.tables.util.ViewerUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Copies the selected contact and allows the user to create a new contact from the selected one.
 */
public class CopyContactAction implements IViewActionDelegate
{
    private static final SelectionService selectionService = SelectionService.getInstance();
    private Shell shell = null;

    
    public void init(IViewPart view)
    {
        this.shell = view.getSite().getShell();
    }

    
    public void run(IAction action)
    {

		Shell shell = this.getShell();
        ISelection selection = selectionService.getSelection(Id.CONTACT);
        DO_DaishoObject obj = ViewerUtils.getObject(selection);
        // Nothing happens when the selection is empty or holds something other than a contact.
        if ((obj != null) && (obj instanceof DO_Contact))
        {            
            DO_Contact contact = (DO_Contact) obj;
            DO_Contact dbOwner = DH_Database_Owner_Handler.getInstance().getDBOwner().getContact();

            // Equality with the owner's contact decides the refusal, so the owner is never used as
            // the source of a copy.
            if (contact.equals(dbOwner)) {
		 	  MessageDialog.openWarning(shell, Messages.getString("CopyContactAction.0"),  Messages.getString("CopyContactAction.1"));
            } else {
            	
            	// The copy is made with the argument true. The clone, not the original, gets
            	// clearPersonInformation and becomes the new selection.
            	DO_Contact clone = (DO_Contact) contact.copy(true);
            	
                clone.clearPersonInformation();
            	selectionService.setSelection(Id.CONTACT,new StructuredSelection(clone));
            }
        }
    }
    

    private Shell getShell()
    {
        if (this.shell == null)
        {
            this.shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        }
        return this.shell;
    }
    
    
    public void selectionChanged(IAction action, ISelection selection)
    {
    }

    
    
}
