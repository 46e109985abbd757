/*
 * Contact action that brings up the contact search view. It can run as a plain action through run,
 * or as a command handler through execute, which only calls run. If the view cannot be shown, the
 * error is printed and nothing else happens.
 */
package com.miberex.daisho.contacts.actions;

import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.WorkbenchException;

public class AdvancedContactSearchAction extends ContactAction implements IHandler
{

    /**
     * Sets the icon, tooltip and label. The tooltip comes from the message bundle, but the label
     * is a fixed string.
     */
    public AdvancedContactSearchAction()
    {
        super();
        
        this.setIcon("icons/add-contact_16-px.png");
        setToolTipText(Messages.getString("AdvancedContactSearchAction.0")); //$NON-NLS-1$
        setText("Advanced Contact Search");
    }
    
    
    public void run()
    {
        try
        {
            WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_SEARCH);
        }
        catch (WorkbenchException e)
        {
            e.printStackTrace();
        }
        
    }


    /**
     * Listener registration is ignored, so changes in handler state are never reported to anyone.
     */
    public void addHandlerListener(IHandlerListener handlerListener)
    {
        
    }


    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        this.run();
        return null;
    }


    public void removeHandlerListener(IHandlerListener handlerListener)
    {
        
    }


}
