/*
 * Command handler that shows the contact list view and opens a dialog for creating a group of the
 * contact group type. execute takes the shell of the active workbench window, stores it in a field
 * and then calls run, which needs that field to be set first.
 */
package com.miberex.daisho.contacts.actions;

import com.miberex.daisho.contacts.actions.groups.NewGroupDialog;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Type;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.handlers.HandlerUtil;

public class NewContactGroupAction extends AbstractHandler
{
    /**
     * Set by each execute call before run, so the dialog's parent is the window that issued the
     * command.
     */
    private Shell shell;
    
    //**************************************************************************************
    private void run() 
    {
    	try 
    	{ 
			WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_LIST);				
        	NewGroupDialog dlg = new NewGroupDialog(shell, 
        	    DO_ContactGroup_Type.getInstance());
        	dlg.open();		
    	} catch (WorkbenchException e) {
    		e.printStackTrace();
    	}        
    }

    @Override
    public void addHandlerListener(IHandlerListener handlerListener) { /*not supported*/ }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
    	// The Checked variant throws ExecutionException when there is no active window, so run is
    	// never reached without a shell.
    	Shell shell = HandlerUtil.getActiveWorkbenchWindowChecked(event).getShell();
    	
    	this.shell = shell;
    	
    	this.run();
    	return null;
    }

    @Override
    public void removeHandlerListener(IHandlerListener handlerListener) {}
}
