/*
 * Opens a dialog for changing the groups of a single contact taken from a selection provider. The
 * provider is either passed to the constructor or taken on the first run from the contact details
 * view, after that view is shown. Once found, it is kept for later runs. A selection of more than
 * one element is refused with an information dialog, and an object that is not a contact is
 * ignored. The class works both as an action delegate and as a command handler, whose execute
 * calls run.
 */
package com.miberex.daisho.contacts.actions;

import com.miberex.daisho.contacts.gui.ModifyContactGroupsDialog;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.gui.tables.util.ViewerUtils;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * 
 * Allows the user to modify the contact groups for an existing contact.
 *
 */
public class ModifyContactGroupsAction extends ContactAction implements IViewActionDelegate, IHandler
{

    /**
     * Source of the contact to edit. It stays null until the constructor sets it or run fills it
     * in.
     */
    private ISelectionProvider provider = null;
    
    //--------------------------------------------------------------------------------
	public ModifyContactGroupsAction() 
	{
	    super();
	}

	
    //--------------------------------------------------------------------------------
    public ModifyContactGroupsAction(ISelectionProvider provider)
    {
        super();
        
        this.setIcon("icons/p2p-group_16-px.png");
        setText(Messages.getString("ModifyContactGroupsAction.0")); //$NON-NLS-1$
        setToolTipText(Messages.getString("ModifyContactGroupsAction.1")); //$NON-NLS-1$
 
        this.provider = provider;
    }
	
	
    //--------------------------------------------------------------------------------
    public void run() 
	{
        // If the details view cannot be shown, the exception is swallowed, provider stays null,
        // and the rest of run is skipped.
        if (provider == null)
        {
            try 
            {
                WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);
                provider = this.getDetailView().getSelectionProvider();
            }
            catch (WorkbenchException e)
            {   
            	//contact detail pane cannot be opened, do nothing
            }
        }
        
	    if (provider != null)
	    {	    
	    	try {
	    		// The details view is shown on every run, including when the provider came from
	    		// the constructor.
	    		WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);				
	    	} catch (WorkbenchException e) {
	    		e.printStackTrace();
	    	}

			// The cast requires the provider to hand back a StructuredSelection.
			StructuredSelection selection = 
				(StructuredSelection) provider.getSelection();

			Object[] objArray = selection.toArray();
			// For example, two selected rows give a length of 2 and the information dialog. Zero
			// or one row falls through to the single-object path, where an empty selection yields
			// no contact and no dialog.
			if (objArray.length > 1)
			{
			    MessageDialog.openInformation(this.getShell(), 
			               Messages.getString("ModifyContactGroupsAction.2"),    //$NON-NLS-1$
			               Messages.getString("ModifyContactGroupsAction.3"));   //$NON-NLS-1$
			}
			else
			{
			    DO_DaishoObject obj = ViewerUtils.getObject(selection);
			    
			    
			    if (obj instanceof DO_Contact)
			    {
			        DO_Contact contact = (DO_Contact) obj;
                    Shell shell = 
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			        ModifyContactGroupsDialog modifyGroups = 
			            new ModifyContactGroupsDialog(shell, contact);
			        
			        modifyGroups.open();			        			        
			    }
			}
	        
	    }
      }

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		this.run();
		return null;
	}
	
	
	public void init(IViewPart view)
	{
	}

	public void addHandlerListener(IHandlerListener handlerListener)
	{
	}

	
	public void removeHandlerListener(IHandlerListener handlerListener)
	{
	}  
}
