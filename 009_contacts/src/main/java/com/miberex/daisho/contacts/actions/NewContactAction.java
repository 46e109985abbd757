/*
 * Prepares a blank contact for editing. It shows the contact details view, creates a new contact
 * through the contact type singleton, and sets that contact as the selection of the detail view's
 * selection provider. The view is shown first, and only then is getDetailView asked for its
 * provider. The class can act as a view delegate, a window action delegate or a command handler,
 * whose execute calls run. Handler listeners are not supported.
 */
package com.miberex.daisho.contacts.actions;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.WorkbenchException;

//**********************************************************************************
//Class  : NewContactAction
//Package: com.miberex.daisho.contacts.actions
//**********************************************************************************
public class NewContactAction extends ContactAction implements IViewActionDelegate, IWorkbenchWindowActionDelegate, IHandler
 { 
	  //**************************************************************************************
	  public NewContactAction()
	   {
        super();
        
        this.setIcon("icons/add-contact_16-px.png");
		this.setToolTipText(Messages.getString("NewContactAction.0")); //$NON-NLS-1$
		this.setText(Messages.getString("NewContactAction.1")); //$NON-NLS-1$
	   }

	  
		//**************************************************************************************
	    public void run() 
	     {
	    	try 
	    	{ 
				WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);
		    	
		    	DO_Contact_Type typ = DO_Contact_Type.getInstance();
                // No save is made here; the new contact only becomes the detail view's selection.
                DO_Contact contact = typ.createNewObj();

                StructuredSelection selection = new StructuredSelection(contact);
                this.getDetailView().getSelectionProvider().setSelection(selection);
				
	    	}
	    	catch (WorkbenchException e)
	    	{
                // If showing the view fails, no contact is created or selected, and the error is
                // logged and printed.
                Logger.getLogger(this.getClass()).error(e.getMessage(),e);
	    		e.printStackTrace();
	    	}        
	     }

	    
	    /**
	     * Nothing is cached from the view, because run finds the details view itself on each call.
	     */
	    public void init(IViewPart view)
	    {        
	     }
	    
	    @Override
	    public void addHandlerListener(IHandlerListener handlerListener) { /*not supported*/ }

	    @Override
	    public Object execute(ExecutionEvent event) throws ExecutionException
	    {
	    	this.run();
			return null;
	    }

	    @Override
	    public void removeHandlerListener(IHandlerListener handlerListener) { /*not supported*/ }
   }
