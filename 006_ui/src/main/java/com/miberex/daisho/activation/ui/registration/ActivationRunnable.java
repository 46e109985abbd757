/*
 * Creates a user account on the activation service while a progress dialog is shown, then reports
 * success or a translated error. The constructor captures the credentials, the database owner's
 * first and last name and the default locale's three-letter language code. run(Shell) runs this
 * same object as the progress task through run(IProgressMonitor), which wraps any failure in an
 * InvocationTargetException. run(Shell) then unwraps that exception and chooses which error dialog
 * to show.
 */
package com.miberex.daisho.activation.ui.registration;

import com.miberex.daisho.core.activation.ActivationHandler;
import com.miberex.daisho.core.activation.common.ErrorCode;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class ActivationRunnable implements IRunnableWithProgress {

	private static final Logger log = Logger.getLogger(ActivationRunnable.class);

	private static final String SUCCESS_TITLE =			
		Messages.getString("ActivationRunnable.0"); //$NON-NLS-1$
	private static final String SUCCESS_MESSAGE_ACCOUNT =			
		Messages.getString("ActivationRunnable.1"); //$NON-NLS-1$
	private static final String ERROR_TITLE = 
		Messages.getString("ActivationRunnable.2"); //$NON-NLS-1$
	private static final String ERROR_UNKNOWN =
		Messages.getString("ActivationRunnable.3"); //$NON-NLS-1$

	final String email, password, firstName, lastName, language;
	final boolean allowEmail;
	
	public ActivationRunnable(final String email, final String password, 
			final boolean allowEmail) {
		this.email = email;
		this.password = password;
		this.allowEmail = allowEmail;
		
		final DO_Database_Owner owner = DH_Database_Owner_Handler.getInstance().getDBOwner();
		final DO_Contact contact = owner.getContact();
		this.firstName = contact.getFirstName();
		this.lastName = contact.getLastName();
		// ISO 639-2 three-letter code of the default locale, for example "eng" for English.
		this.language = Locale.getDefault().getISO3Language();
	}
	
	public boolean run(Shell shell) {
		try {
			final ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
			// fork=false runs the task on the calling UI thread and cancelable=false disables
			// cancelling; showSuccess is reached only if the task returns normally.
			pmd.run(false, false, this);
			showSuccess(shell);
   			return true;
		} catch (Exception e) {
			// getCause() unwraps the InvocationTargetException; a null cause or any exception that
			// is not a RemoteException falls back to the generic unknown-error message.
			handleException(shell, e.getCause());
			log.error(e.getMessage(), e);
			return false;
		}
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException,
	InterruptedException {
		try {
			final ActivationHandler handler = new ActivationHandler();
			handler.createAccount(email, email, password, allowEmail, firstName, 
					lastName, language, monitor);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new InvocationTargetException(e);
		}
	}
	
	private void showSuccess(Shell shell) {
			MessageDialog.openInformation(shell, SUCCESS_TITLE, SUCCESS_MESSAGE_ACCOUNT);
	}

	/**
	 * Reports an exception raised during account creation to the user.
	 */
	private void handleException(final Shell shell, final Throwable e) {
		//error dialog
		if (e instanceof RemoteException) {
			handleAccountCreationException(shell, (RemoteException) e);
		} else {
			MessageDialog.openError(shell, ERROR_TITLE, ERROR_UNKNOWN); 
		}
	}
	
	private void handleAccountCreationException(final Shell shell, 
			final RemoteException e) {
		Throwable primary = null;
		Throwable secondary = null;
		String primaryCode = null;
		String secondaryCode = null;
		
		// Each message starts with an error code, possibly followed by
		// further text after a ';'.
		primary = e;
		secondary = primary.getCause();
				
		primaryCode = primary.getMessage();
		primaryCode = cleanErrorCode(primaryCode);
				
		if (secondary != null) {
			secondaryCode = secondary.getMessage();
			secondaryCode = cleanErrorCode(secondaryCode);	
		}

		// The message starts with the primary code's text; when the exception has a cause, the
		// cause's translated code is appended after a space.
		String message = ErrorCode.getMessage(primaryCode);
		
		if (secondaryCode != null) {
			message += " " + ErrorCode.getMessage(secondaryCode);
		}
		
		MessageDialog.openError(shell, ERROR_TITLE, message);
	}
	
	/**
	 * Keeps only the text before the first ';' as the code, so "AB12;details" becomes "AB12"; a
	 * message with no ';', or with ';' at index 0, is returned unchanged.
	 */
	private String cleanErrorCode(String code) {
		String result = code;
		
		if (code.contains(";")) {
			int index = code.indexOf(';');
			if (index > 0) {
				result = code.substring(0, index);
			}
		}
		
		return result;
	}
}
