/*
 * Opens the external email client addressed to the contact selected in the detail view, with the
 * contact's email greeting as the subject. The address comes from the default email of the default
 * business dataset, or of the default private dataset when there is no business one. If that path
 * gives no non-empty address, an error dialog tells the user. Any exception is logged and printed.
 */
package com.miberex.daisho.contacts.actions;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.utils.LaunchExternalProgram;
import com.miberex.daisho.gui.tables.util.ViewerUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.WorkbenchException;

public class SendEmailAction extends ContactAction
{
    
    public SendEmailAction()
    {
        this.setIcon("icons/send-e-mail_16-px.png");
        this.setText(Messages.getString("SendEmailAction.0")); //$NON-NLS-1$
        this.setToolTipText(Messages.getString("SendEmailAction.1")); //$NON-NLS-1$
    }
    
    
    
    //-----------------------------------------------------------------------------------
    public void run() 
    {
    	try 
    	{
			ISelection selection = this.getDetailView().getSelectionProvider().getSelection();
			DO_DaishoObject obj = ViewerUtils.getObject(selection);
			if ((obj != null) &&
					(obj instanceof DO_Contact))
			  {
				DO_Contact c = (DO_Contact) obj;
				
				// For example, a contact with no business dataset but with a private one whose
				// default email is set gets mail sent to the private address.
				DO_Dataset ds = c.getDefaultBusinessDataset();
				if (ds == null)
					ds = c.getDefaultPrivateDataset(); 
				
				if (ds != null) 
					{
					DO_Email email = ds.getDefaultEmail();
					if (email != null) {
						String to = email.getEmailAddress();
						if (!to.equals("")) //$NON-NLS-1$
						  {
							String subj = c.getGreetingEmails();
							LaunchExternalProgram lep = LaunchExternalProgram.getInstance();
							lep.launchEmailClient(to, subj);
							// Returning here skips the error dialog below, which every path
							// without a usable address reaches.
							return;
						  }
					 }					
				}
				
				MessageDialog.openError(this.getShell(), "No Email Address", //$NON-NLS-1$
				  "The selected contact does not have an email address.\nPlease specify one and try again."); //$NON-NLS-1$
			}
    	}
    	catch (WorkbenchException e)
    	{
    		Logger.getLogger(this.getClass()).error(e.getMessage(),e);
            e.printStackTrace();
    	}
    	catch (Exception e)
    	{
    		Logger.getLogger(this.getClass()).error(e.getMessage(),e);
    		e.printStackTrace();
    	}
     }						
}
