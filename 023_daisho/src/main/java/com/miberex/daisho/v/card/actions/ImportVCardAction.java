/*
 * Lets the user pick a vCard file, turns its cards into contacts, and stores each one. It then
 * selects the first contact and reports how many were imported. The delegate can sit in a view or
 * in a workbench window. Only the view init supplies a shell; otherwise getShell() takes the
 * active window's shell on first use. A failure while reading, parsing or storing ends the import
 * with an error dialog and a log entry, and skips both the selection change and the summary.
 */
package com.miberex.daisho.v.card.actions;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.vcard.VCardConverter;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.vcard.VCard;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class ImportVCardAction implements IViewActionDelegate, IWorkbenchWindowActionDelegate {

	private final Logger log = Logger.getLogger(ImportVCardAction.class);
	private final static String title 			 = Messages.getString("ImportVCardAction.0"); //$NON-NLS-1$
	private final static String[] filterNames = {Messages.getString("ImportVCardAction.1"),  //$NON-NLS-1$
				                                        Messages.getString("ImportVCardAction.2")}; //$NON-NLS-1$
	/**
	 * "*.*" lets a file with any extension be chosen.
	 */
	private final static String[] filterExt   = {"*.vcf", "*.*"};  //$NON-NLS-1$//$NON-NLS-2$
	private Shell shell = null;
			
	public void run(IAction action) {
		Shell shell = getShell();
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setText(title);
		dialog.setFilterNames(filterNames);
		dialog.setFilterExtensions(filterExt);
		// Null means the dialog was cancelled, and the import is then skipped without a message.
		String path = dialog.open();
		
		try {
			if(path != null) {
				List<VCard> vcards = VCardConverter.read(new File(path));
				List<DO_Contact> contacts = VCardConverter.toContactList(vcards);
				
				
				DH_Contact_Handler handler = DH_Contact_Handler.getInstance();
				for(DO_Contact contact : contacts) {
					// Contacts are stored in file order with a null second argument. A failure
					// stops the loop at that contact.
					handler.store(contact, null);
				}
				
				if(!contacts.isEmpty()) {
					DO_Contact contact = contacts.get(0);
					StructuredSelection selection = new StructuredSelection(contact);
					// Only the first imported contact becomes the selection under Id.CONTACT.
					SelectionService.getInstance().setSelection(Id.CONTACT, selection);
				}
				
				showFinishMessage(contacts.size());
			}
		
		} catch(FileNotFoundException e) {
			// This branch must stay before the IOException one, because FileNotFoundException is
			// its subclass and would be unreachable after it. The dialogs use the shell field,
			// which getShell() has already set by this point.
			MessageDialog.openError(shell, Messages.getString("ImportVCardAction.5"), Messages.getString("ImportVCardAction.6") + path + Messages.getString("ImportVCardAction.7")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			log.error(e.getMessage(), e);
		} catch(DaishoDB_Exception e) {	
			MessageDialog.openError(shell, Messages.getString("ImportVCardAction.8"), Messages.getString("ImportVCardAction.9")); //$NON-NLS-1$ //$NON-NLS-2$
			log.error(e.getMessage(), e);	
		} catch (IOException e) {
			MessageDialog.openError(shell, Messages.getString("ImportVCardAction.10"), Messages.getString("ImportVCardAction.11") + path); //$NON-NLS-1$ //$NON-NLS-2$
			log.error(e.getMessage(), e);
		} catch (ParserException e) {
			MessageDialog.openError(shell, Messages.getString("ImportVCardAction.12"), Messages.getString("ImportVCardAction.13") + path); //$NON-NLS-1$ //$NON-NLS-2$
			log.error(e.getMessage(), e);
		} catch (Exception e) {
			// Any other exception is only printed, with no dialog and no log entry.
			e.printStackTrace();
		}
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
    }

	public void init(IViewPart view) {
		// Gives the file and error dialogs the view's own shell instead of the active window's.
		shell = view.getSite().getShell();
	}

	private Shell getShell() {
		if (shell == null) {
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}
		return shell;
	}

	public void dispose() {
		// intentionally empty
	}

	public void init(IWorkbenchWindow window) {
		// intentionally empty
	}
	
	private void showFinishMessage(int count) {
		// Example: a count of 3 gives "3", a space, the first text, a space and the second text.
		String message = String.valueOf(count) + " " + Messages.getString("ImportVCardAction.15") + " " + Messages.getString("ImportVCardAction.17");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		// Looks up the active window's shell on each call rather than using the cached field.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		MessageDialog.openInformation(shell, Messages.getString("ImportVCardAction.18"), message);		 //$NON-NLS-1$
	}
}
