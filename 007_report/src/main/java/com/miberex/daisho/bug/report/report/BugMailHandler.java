/*
 * Builds one bug-report mail and hands it to the mail handler, all through a single mail object
 * created with the instance. setupMail binds that mail to the current work environment's default
 * account and stores it as a plain-text draft; it returns false, storing nothing, when there is no
 * default account. setTo, setSubject, setMessage and setAttachments change only the in-memory
 * object. sendMail stores it again with status WAITING, and deleteEmail deletes it.
 */
package com.miberex.daisho.bug.report.report;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

public class BugMailHandler {
	/**
	 * Every method works on this one object, so a handler instance serves one report.
	 */
	DO_Mail mail = DO_Mail_Type.getInstance().createNewObj();
	
	private static String TITLE_HEADER = "[BUG REPORT]: ";
	private static String SUPPORT_ADDRESS = "support@helpdesk.example";
	
	// Create a draft mail
	public boolean setupMail() {
		// Get the default email account
		DO_EmailAccount emailAcc = DH_WorkEnvironment_Handler.getInstance()
			.getCurrentWorkEnvironment().getDefaultEmailAccount();
		// If is there no emailaccount, we cannot send any mail
		if (emailAcc == null)
			return false;
		mail.setEmailAccount(emailAcc);
		mail.setHtml(false);
		mail.setStatus(E_Mail_Status_Type.DRAFT);
		try {
			DH_Mail_Handler.getInstance().store(mail, null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public void setTo() {
		mail.setTo(SUPPORT_ADDRESS);
	}
	
	public void setSubject(String subject) {
		// Example: the subject "Crash on save" becomes "[BUG REPORT]: Crash on save".
		mail.setSubject(TITLE_HEADER + subject);
	}
	
	public void setMessage(String message) {
		mail.setMessage(message);
	}
	
	public void setAttachments(List<DO_Attach> attachments) {
		// The flag is set even for an empty list, and a null list throws NullPointerException;
		// attachments are only passed to addForStoring here, with no store call.
		mail.setHasAttachments(true);
	    for(DO_Attach attach : attachments) {
	    	mail.addForStoring(attach, null);
	    }
	}
	
	public void sendMail() {
		mail.setRead(true);
		// Moving from DRAFT to WAITING and storing the same object again also saves every field
		// set since setupMail.
		mail.setStatus(E_Mail_Status_Type.WAITING);
		try {
			DH_Mail_Handler.getInstance().store(mail, null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteEmail() {
		try {
			DH_Mail_Handler.getInstance().delete(mail, null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}
}
