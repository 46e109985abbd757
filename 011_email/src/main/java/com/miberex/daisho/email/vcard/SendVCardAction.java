/*
 * Sends the contact picked in a view as a vCard attachment. Run reads the first selected contact
 * from the shared selection service, writes it to a temporary vCard file and opens a new email
 * editor with that file attached, using the default account of the current work environment. Init
 * stores the view's shell, which run later uses as the parent of its error dialogs.
 * SelectionChanged ignores its events, so the selection is read only when the action runs.
 */
package com.miberex.daisho.email.vcard;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.composer.EmailEditor;
import com.miberex.daisho.email.net.config.ConfigurationException;
import com.miberex.daisho.email.net.config.EmailConfigurator;
import com.miberex.daisho.vcard.VCardConverter;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Sends a contact's informations as a vCard to someone.
 * 
 */
public class SendVCardAction implements IViewActionDelegate {
	
	/** Apache Log4J declaration     */
    private static final Logger     log                   = Logger.getLogger(SendVCardAction.class);
    
    /** Selection Service            */
    private static final SelectionService selectionService = SelectionService.getInstance();
    
    /** A Shell                      */
    private Shell shell = null;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(final IViewPart view) {
		// Run uses this shell as the parent of its error dialogs, so init is expected to be called
		// before run.
		shell = view.getSite().getShell();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(final IAction action) {
		// With no contact selected, the action ends quietly without any dialog.
		DO_Contact contact = getSelectedContact();
		if (contact != null) {
			try {
				final EmailConfigurator config = new EmailConfigurator();
				final DO_WorkEnvironment env = config.getCurrentWorkEnvironment();
				// Both configuration lookups come before the vCard is written, so a
				// ConfigurationException from either is reported with its own message and no
				// temporary file is created.
				final DO_EmailAccount account = config.getDefaultEmailAccount(env);
				
				File tempFile = VCardConverter.toTemporaryFile(contact);
				
				final EmailEditor editor = new EmailEditor(env, account, false);
				editor.addAttachment(tempFile);
				editor.open();
	        } catch (final ConfigurationException e) {
	        	MessageDialog.openError(shell, Messages.getString("SendVCardAction.0"), e.getMessage()); //$NON-NLS-1$
	        } catch (final Exception e) {
	            // Any other failure, such as writing the vCard, is logged with its stack trace and
	            // shown only as a generic localized message.
	            log.error(e.getMessage(), e);
	            MessageDialog.openError(shell, Messages.getString("SendVCardAction.1"), Messages.getString("SendVCardAction.2")); //$NON-NLS-1$ //$NON-NLS-2$
	        }
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(final IAction action, final ISelection selection) {
	}
	
	/**
	 * Queries the selection service for the current selected contact.
	 * @return The selected contact, or <code>null</code> if none is selected
	 */
	private DO_Contact getSelectedContact() {
        StructuredSelection structuredSelection = (StructuredSelection) selectionService.getSelection(Id.CONTACT);
        if (!structuredSelection.isEmpty()) {
            // When several contacts are selected, only the first one is sent.
            return (DO_Contact) structuredSelection.getFirstElement();
        }
        
        return null;
	}

}
