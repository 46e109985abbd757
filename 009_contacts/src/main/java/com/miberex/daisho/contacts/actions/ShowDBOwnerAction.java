/*
 * Brings the database owner's own contact into focus. It shows the contact details view, clears
 * the search in the contact table view, and publishes the owner's contact as the Id.CONTACT
 * selection through the shared selection service. CopyContactAction also reads its input from that
 * service. The class works as a window or view action delegate and as a command handler whose
 * execute calls run. A WorkbenchException is logged and printed, and the selection is left
 * untouched.
 */
package com.miberex.daisho.contacts.actions;

import com.miberex.daisho.contacts.table.ContactTableView;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.WorkbenchException;

//**********************************************************************************
//Class  : ShowDBOwnerAction
//Package: com.miberex.daisho.contacts.actions
//**********************************************************************************
  public class ShowDBOwnerAction extends ContactAction implements IWorkbenchWindowActionDelegate, IViewActionDelegate, IHandler
   {
	    
	   public ShowDBOwnerAction()
	   {
		   super();
		   
		   this.setText(Messages.getString("ShowDBOwnerAction.2")); //$NON-NLS-1$
		   this.setToolTipText(Messages.getString("ShowDBOwnerAction.1")); //$NON-NLS-1$
		   this.setIcon("icons/samurai_16x16.gif");
	   }
	  
		//**************************************************************************************
	    public void run() 
	     {
	    	try
	    	{
				WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);
				
				// The owner and its contact are looked up on each run, not cached.
				DO_Database_Owner owner = DH_Database_Owner_Handler.getInstance().getDBOwner();
				ISelection selection = new StructuredSelection(owner.getContact());
		    	ContactTableView view = getContactTableView();
		    	// The search is cleared before the selection is published, so the table's search
		    	// state is reset first.
		    	view.clearSearch();
		    	SelectionService.getInstance().setSelection(Id.CONTACT, selection);
		    }
		    	catch (WorkbenchException e)
		    	{
                    Logger.getLogger(this.getClass()).error(e.getMessage(),e);
		    		e.printStackTrace();
		    	}
	     }
	    
	    
	    /**
	     * No state is taken from the view, so the delegate behaves the same in any hosting view.
	     */
	    public void init(IViewPart view)
	    {
	    }
	    
        @Override
        public void addHandlerListener(IHandlerListener handlerListener) { /* not supported */ }

	    @Override
	    public Object execute(ExecutionEvent event) throws ExecutionException
	    {
	    	this.run();
	    	return null;
	    }

	    @Override
	    public void removeHandlerListener(IHandlerListener handlerListener) { /* not supported */ }
   }
