/*
 * Action that asks the contact detail view to save the contact it currently shows. If the view
 * cannot be reached, the error is logged and printed.
 */
package com.miberex.daisho.contacts.actions;

import org.apache.log4j.Logger;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.WorkbenchException;

public class SaveContactAction extends ContactAction implements IViewActionDelegate
{

    //**************************************************************************************
    public SaveContactAction()
    {
	    super();
	  
		this.setIcon("icons/save_16-px.png");
		this.setText(Messages.getString("SaveContactAction.0")); //$NON-NLS-1$
		this.setToolTipText(Messages.getString("SaveContactAction.1")); //$NON-NLS-1$
	}

	  
	//**************************************************************************************
	public void run() 
    {
		try {
			this.getDetailView().saveCurrentContact();
		}
		catch (WorkbenchException e) 
		{
    		Logger.getLogger(this.getClass()).error(e.getMessage(),e);
	    	e.printStackTrace();
	    }
     }
	    
	    
	/**
	 * Nothing is taken from the view, because run reaches the detail view through the parent
	 * action each time.
	 */
	public void init(IViewPart view)
	{        
	}
}
