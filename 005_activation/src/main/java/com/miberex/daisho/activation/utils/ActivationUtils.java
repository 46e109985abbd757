package com.miberex.daisho.activation.utils;

import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ActivationUtils {

	/** Logger for this class */
	static Logger log = Logger.getLogger(ActivationUtils.class);

	/**
	 * Gets the information of the database owner {@link DO_Database_Owner}
	 * @return {@link DO_Database_Owner} database owner
	 */
	public static DO_Database_Owner getDatabaseOwner() {
		// Stays null if the handler throws, so callers get null both when no owner exists and when
		// the lookup fails.
		DO_Database_Owner result = null;
		try {
			result = DH_Database_Owner_Handler.getInstance().getDBOwner();
			if (result == null)
				throw new DaishoDB_Exception("Database owner is null");
			return result;
		} catch (DaishoDB_Exception e) {
			log.debug("Unable to retrieve database owner");
		}
		return result;
	}
	
	/**
	 * Get the messages of the innermost cause of the exception and of its parent
	 * 
	 * @param e {@link Exception} that happened
	 * @return exception messages
	 */
	public static String[] getExceptionMessages(Exception e) {
		// Walks to the deepest cause while keeping parent one link behind it, so for A caused by B
		// caused by C the result is C and B.
		Throwable cause = e;
		Throwable parent = e;
		// What cause was it?
		if (parent.getCause() != null) {
			cause = parent.getCause();
		}
		while (cause.getCause() != null) {
			cause = cause.getCause();
			parent = parent.getCause();
		}
		// Build array of messages
		String parentMessage = parent.getMessage();
		String[] result = new String[]{parentMessage != null ? parentMessage.split(";")[0] : null, cause.getMessage()};
		return result;
	}
	

	/**
	 * Helper method to handle a given exception  
	 * @param e the thrown exception
	 */
	public static void handleException(Exception e) {
		
		// Message
		Shell shell = Display.getCurrent().getActiveShell();
		// The full stack trace is logged before any dialog, so it is kept even if building the
		// dialog text fails.
		log.error("Unable to finish the activation", e);
		if (e.getCause() != null) {
			String[] messages = getExceptionMessages(e);
			if (messages[0] != null) {
				// The exception messages are used as bundle keys. Messages.getString never returns
				// null, so an unknown key shows as the key wrapped in '!' rather than the
				// fallback.
				String localizedMsg = Messages.getString(messages[0]);
				if (localizedMsg != null) {
					messages[0] = localizedMsg;
				} else {
					messages[0] = Messages.getString("failed.operation.standard.title");
				}
			}
			if (messages[1] != null) {
				String localizedMsg = Messages.getString(messages[1]);
				if (localizedMsg != null) {
					messages[1] = localizedMsg;
				} else {
					messages[0] = Messages.getString("failed.operation.standard.text");
				}
			}
			MessageDialog.openError(shell, messages[0], messages[1]);
		} else {
			// With no cause there is no chain to walk, so the raw message is shown under a fixed
			// title.
			MessageDialog.openError(shell, Messages.getString("ActivationUtils.0"), e.getMessage());
		}
	}
	
}
