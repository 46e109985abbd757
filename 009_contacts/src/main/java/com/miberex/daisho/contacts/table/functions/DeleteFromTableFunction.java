/*
 * Deletes the contacts selected in a table. A single contact is passed to DeleteContactFunction.
 * Several contacts are deleted after a yes/no question, in a cancelable background job shown in a
 * progress dialog. While the job runs, contact change notifications are paused, then resumed on
 * the UI thread with one bulk notification. The job never deletes the database owner's contact; if
 * that contact was selected, a warning appears after the dialog closes.
 */
package com.miberex.daisho.contacts.table.functions;

import com.miberex.daisho.contacts.functions.DeleteContactFunction;
import com.miberex.daisho.contacts.functions.IContactFunction;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class DeleteFromTableFunction implements IContactFunction {
	private static final Logger log = Logger.getLogger(DeleteFromTableFunction.class);
	
	private static final DH_Database_Owner_Handler doOwnerHandler = DH_Database_Owner_Handler.getInstance();
	private static final DH_Contact_Handler contactHandler = DH_Contact_Handler.getInstance();
	private final DeleteContactFunction deleteSingleContactFunction = new DeleteContactFunction();
	
	@Override
	public boolean isValidSelection(List<DO_Contact> contacts) {
		// Any non-empty selection is valid, including a single contact.
		return !contacts.isEmpty();
	}

	@Override
	public void execute(List<DO_Contact> contacts, Shell shell) {
		// A single contact is delegated without this method's question or progress dialog. Any
		// other size, including zero, asks first.
		if(contacts.size()==1){
			deleteSingleContact(contacts, shell);
		}else if(canDeleteContacts(shell)){
			try{
				DeleteRunnable runnable = getRunnable(contacts);
				runWithProgress(shell, runnable);
				
				// The flag is read only after run has returned, which happens once the background
				// job has ended.
				if(runnable.foundDatabaseOwner()){
					showSkippedDatabaseOwnerMessage(shell);
				}
			}catch(InvocationTargetException e){
				log.error(e.getMessage(), e);
			}catch(InterruptedException e){
				
			}
			
		}
	}

	private void showSkippedDatabaseOwnerMessage(Shell shell) {
		String title = Messages.getString("DeleteFromTableFunction.0"); //$NON-NLS-1$
		String message = Messages.getString("DeleteFromTableFunction.1"); //$NON-NLS-1$
		MessageDialog.openWarning(shell, title, message);
	}

	private void deleteSingleContact(List<DO_Contact> contacts, Shell shell) {
		deleteSingleContactFunction.execute(contacts, shell);
	}

	private boolean canDeleteContacts(Shell shell) {
		String title = Messages.getString("DeleteFromTableFunction.2"); //$NON-NLS-1$
		String message = Messages.getString("DeleteFromTableFunction.3"); //$NON-NLS-1$
		return MessageDialog.openQuestion(shell, title, message);
	}

	private DeleteRunnable getRunnable(List<DO_Contact> contacts) {
		return new DeleteRunnable(contacts);
	}

	private void runWithProgress(Shell shell, IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
		ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
		// Runs the job off the UI thread and allows it to be cancelled. The call returns only
		// after the job ends.
		pmd.run(true, true, runnable);
	}
	
	private class DeleteRunnable implements IRunnableWithProgress{
		private final List<DO_Contact> contacts;
		/**
		 * Set when the owner's contact is among the selected contacts. Read by execute after the
		 * job.
		 */
		private boolean foundDatabaseOwner = false;
		private DO_Contact ownerContact;
		/**
		 * monitor and total are filled in by initMonitor, which must run before deleteContacts.
		 */
		private SubMonitor monitor;
		private int total;
		
		public DeleteRunnable(List<DO_Contact> contacts) {
			this.contacts = contacts;
		}
		
		/**
		 * Deletes all contacts in turn, but does not remove the database owner.
		 * Instead of receiving one notification of change for each deletion, the front end
		 * is notified in bulk once all of the selected contacts have been deleted.
		 */
		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			// Pausing notifications first means the deletions do not trigger per-contact updates.
			stopTypeListenerNotifications();
			
			try{
				initMonitor(monitor);
				// The owner is fetched before the loop so that isDatabaseOwner has a contact to
				// compare against.
				getDatabaseOwner();
				deleteContacts();

			}finally{
				// Notifications are resumed even if a deletion throws an unchecked exception.
				startTypeListenerNotifications();
			}
		}

		private void initMonitor(IProgressMonitor monitor) {
			total = contacts.size();
			// Uses one unit of work per contact, so each worked(1) moves the bar by 1/total; with
			// five contacts that is a fifth.
			this.monitor = SubMonitor.convert(monitor, total);
		}

		private void deleteContacts() throws InterruptedException {
			// Cancellation is checked before each contact. A deletion already under way finishes,
			// and the remaining contacts are left untouched.
			for(int index = 0; index<total && notCancelled(); index++){
				// The label joins message 4, the 1-based position, message 5 and the total, so the
				// third of five contacts shows 3 and 5.
				monitor.setTaskName(Messages.getString("DeleteFromTableFunction.4")+(index+1)+Messages.getString("DeleteFromTableFunction.5")+total); //$NON-NLS-1$ //$NON-NLS-2$
				deleteContact(index);
				monitor.worked(1);
			}
		}

		private boolean notCancelled() throws InterruptedException {
			return !monitor.isCanceled();
		}

		private void deleteContact(int index) {
			try {
				DO_Contact contact = contacts.get(index);
				if(!isDatabaseOwner(contact)){
					contactHandler.delete(contact, null);
				}else{
					foundDatabaseOwner = true;
				}
			} catch (DaishoDB_Exception e) {
				log.error(e.getMessage(), e);
			}
		}

		private void getDatabaseOwner() {
			DO_Database_Owner owner = doOwnerHandler.getDBOwner();
			ownerContact = owner.getContact();
		}

		private boolean isDatabaseOwner(DO_Contact contact) {
			// Relies on DO_Contact.equals to match a selected contact against the owner's contact.
			return ownerContact.equals(contact);
		}
		
		public boolean foundDatabaseOwner(){
			return foundDatabaseOwner;
		}
		
	}

	private void stopTypeListenerNotifications() {
		contactHandler.stopTypeListenerNotifications();
	}
	
	private void startTypeListenerNotifications(){
		// Resumption is posted to the UI thread because the job runs on a worker thread. asyncExec
		// returns without waiting for it.
		Display.getDefault().asyncExec(new Runnable(){

			@Override
			public void run() {
				contactHandler.startTypeListener_andNotifyForBulkUpdate(null);
			}
		});

	}

}
