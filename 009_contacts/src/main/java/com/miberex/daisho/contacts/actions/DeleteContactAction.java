/*
 * Deletes the contact selected in the detail view once the user confirms; the question names the
 * contact. The database owner's contact cannot be deleted, and an information dialog is shown
 * instead. Workbench and database failures are logged and printed, and the user sees no dialog for
 * them. init does nothing, so run depends only on the detail view and shell provided by the parent
 * action.
 */
package com.miberex.daisho.contacts.actions;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.gui.tables.util.ViewerUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.WorkbenchException;

public class DeleteContactAction extends ContactAction implements IViewActionDelegate
{ 

	  //**************************************************************************************
	  public DeleteContactAction() 
	  {
        super();
		
        this.setIcon("icons/delete-contact_16-px.png");
		this.setText(Messages.getString("DeleteContactAction.2")); //$NON-NLS-1$
		this.setToolTipText(Messages.getString("DeleteContactAction.3")); //$NON-NLS-1$
      }

	  
		//**************************************************************************************
	    public void run() 
	     {
	    	try 
	    	{
				// The selection is read from the detail view's own provider, not from the shared
				// selection service used by the copy and show-owner actions.
				ISelection selection = this.getDetailView().getSelectionProvider().getSelection();
				DO_DaishoObject obj = ViewerUtils.getObject(selection);
				// The instanceof test also rejects a null object, so an empty selection returns
				// quietly.
				if (!(obj instanceof DO_Contact)) return;
				
				DO_Contact contact = (DO_Contact) obj;
				DO_Contact dbOwner = DH_Database_Owner_Handler.getInstance().getDBOwner().getContact();

				if (!contact.equals(dbOwner)) 
				{
				   boolean ask = MessageDialog.openQuestion(this.getShell(), Messages.getString("DeleteContactAction.0"),   //$NON-NLS-1$
						Messages.getString("DeleteContactAction.1") + contact.getFullName());         //$NON-NLS-1$
				   // The delete runs only when the user answers yes, and null is passed as its
				   // second argument.
				   if(ask)
					   DH_Contact_Handler.getInstance().delete(contact, null);
				}
				else              
				  MessageDialog.openInformation(this.getShell(), Messages.getString("DeleteAction.0"),  //$NON-NLS-1$
						Messages.getString("DeleteAction.1")); //$NON-NLS-1$
				
	    	}
	    	catch (WorkbenchException e)
	    	{
                Logger.getLogger(this.getClass()).error(e.getMessage(),e);
	    		e.printStackTrace();
	    	} 
	    	catch (DaishoDB_Exception e)
            {
                Logger.getLogger(this.getClass()).error(e.getMessage(),e);
                e.printStackTrace();
            }        
	     }

	    
	    public void init(IViewPart view)
	    {        
	    	 	    }}
