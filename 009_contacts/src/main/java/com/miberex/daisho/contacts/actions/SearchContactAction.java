/*
 * Action and command handler that starts a fresh search in the contact table. It shows the contact
 * details view and then calls newSearch on the contact table view. execute only calls run, and
 * handler listeners are ignored. A WorkbenchException from either step is logged and printed, and
 * the user sees no message.
 */
package com.miberex.daisho.contacts.actions;

import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.WorkbenchException;

//**********************************************************************************
//Class  : SearchContactAction
//Package: com.miberex.daisho.contacts.actions
//**********************************************************************************
/**
 * Starts a new search in the contact table, as opposed to the advanced contact search.
 */
  public class SearchContactAction extends ContactAction implements IViewActionDelegate, IHandler 
   {
	  /**
	   * Sets only the text, tooltip and icon. The label uses bundle key 1 and the tooltip uses key
	   * 0.
	   */
	  public SearchContactAction()
	   {
        super();
        
        this.setText(Messages.getString("SearchContactAction.1")); //$NON-NLS-1$
        this.setToolTipText(Messages.getString("SearchContactAction.0")); //$NON-NLS-1$
        this.setIcon("icons/searching_16-px.png");
	   }

	  
		//**************************************************************************************
	    public void run() 
	     {
	    	try 
	    	{ 
				// The details view is shown first; if that throws, newSearch is never called.
				WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);
                this.getContactTableView().newSearch();		    	
	    	}
	    	catch (WorkbenchException e)
	    	{
                Logger.getLogger(this.getClass()).error(e.getMessage(),e);
	    		e.printStackTrace();
	    	}        
	     }

	    
	    public void init(IViewPart view)
	    {        
	    }
	    
        @Override
        public void addHandlerListener(IHandlerListener handlerListener) { /* not supported */ }

	    /**
	     * Lets the action be bound to a command. The event is not read, and null is always
	     * returned.
	     */
	    @Override
	    public Object execute(ExecutionEvent event) throws ExecutionException
	    {
	    	this.run();
			return null;
	    }

	    @Override
	    public void removeHandlerListener(IHandlerListener handlerListener) { /* not supported */ }

   }
