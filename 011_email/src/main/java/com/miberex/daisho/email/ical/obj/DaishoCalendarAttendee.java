/*
 * Wraps one ATTENDEE property and turns its role, participation status, name and address into
 * application values, then maps the address to a stored contact. The lookup checks the stored
 * email addresses first, then the user's own accounts, and finally asks the user whether to create
 * a new contact. The static helpers also work without an attendee instance and share one shell for
 * their dialogs.
 */
package com.miberex.daisho.email.ical.obj;

import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DH_EmailAddress_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui_core.actions.SimpleAddNewContactAction;

import java.util.List;

import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.parameter.PartStat;
import net.fortuna.ical4j.model.parameter.Role;
import net.fortuna.ical4j.model.property.Attendee;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DaishoCalendarAttendee {
	
	private Attendee attendee = null;
	private String name = null;
	private String emailAddress = null;
	/**
	 * Fetched once when the class is first loaded and shared by every dialog and action here, so
	 * the class must first be used while the workbench has an active window.
	 */
	private static final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	
	/**
	 * Name and address are computed once here so that getContact can pass them to searchContacts.
	 */
	public DaishoCalendarAttendee(Attendee attendee){
		
		this.attendee = attendee;
		this.name = getName();
		this.emailAddress = getEmailAddress();
		
	}
	
	public String getName(){
		String name = attendee.getName();
		if(name == null)
			name = "";
		
		return name;
	}
	
	public int getRole(){
		
		// Without a ROLE parameter the attendee counts as a required participant.
		Role role = (Role) attendee.getParameter(Parameter.ROLE);
		
		if(role == null){
			role = Role.REQ_PARTICIPANT;
		}
		
		return DaishoCalendarHelper.iCal2DaishoRoleAdapter(role.getValue());
	}

	public String getEmailAddress(){

		return DaishoCalendarHelper.iCal2DaishoEmailAddressAdapter(attendee.getValue());
		
	}
	
	public int getPStat(){
		
		// Without PARTSTAT the attendee is treated as tentative; the helper maps accepted and
		// declined to their own codes and any other status to tentative.
		PartStat status = (PartStat) attendee.getParameter(Parameter.PARTSTAT);
		
		if(status == null)
			status = PartStat.TENTATIVE;
		
		return DaishoCalendarHelper.iCal2DaishoPStatAdapter(status.getValue());
	}
	
	public DO_Contact getContact(){
		return searchContacts(emailAddress,name);
	}
	
	/**
	 * Resolves an address to a contact in three steps. A case-insensitive match among all stored
	 * email addresses returns that address's contact. An address equal to the from-address of one
	 * of the current work environment's accounts belongs to the user, and gives null without
	 * asking. Otherwise a yes/no dialog offers to create the contact. On yes, the add-contact
	 * action runs and the first element of the current contact selection is returned if it is a
	 * contact. A no, a non-contact selection or any exception gives null.
	 */
	public static DO_Contact searchContacts(String attendeeUrl, String attendeeName) {
		
		DO_WorkEnvironment currentEnv = DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment();
		List<DO_EmailAccount> allAccounts = currentEnv.getAllEmailAccounts(); 
		List<DO_Email> allEmails = DH_EmailAddress_Handler.getInstance().getAllEmails();
		
		for(DO_Email currentEmail: allEmails){
			if(currentEmail.getEmailAddress().equalsIgnoreCase(attendeeUrl))
				return currentEmail.getDaishoDataset().getDaishoContact();
		}
		
		for(DO_EmailAccount account:allAccounts){
			if(account.getFromAddress().equalsIgnoreCase(attendeeUrl))
				return null;
		}
		String title = Messages.getString("DaishoCalendarAttendee.0"); //$NON-NLS-1$
		String message = Messages.getString("DaishoCalendarAttendee.1")+attendeeUrl+Messages.getString("DaishoCalendarAttendee.2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if(MessageDialog.openQuestion(shell, title, message)){
			try{
				createAndSaveContact(attendeeUrl, attendeeName);
				StructuredSelection selection = (StructuredSelection) SelectionService.getInstance().getSelection(Id.CONTACT);
				Object obj = selection.getFirstElement();
				if(obj instanceof DO_Contact)
					return (DO_Contact) obj;
				
				return null;
			}catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	public static void createAndSaveContact(String attendeeUrl, String attendeeName) {
		
		SimpleAddNewContactAction action = new SimpleAddNewContactAction(shell, attendeeUrl, attendeeName);
		action.run();
	}

	/**
	 * Check whether email address already exists in database
	 * 
	 * @param attendeeUrl An email address
	 * @return True if email address is in database otherwise false.
	 */
	public static boolean contactExists(String attendeeUrl) {

		// The comparison ignores case, as in searchContacts.
		List<DO_Email> allEmails = DH_EmailAddress_Handler.getInstance().getAllEmails();
		
		for(DO_Email currentEmail: allEmails){
			if(currentEmail.getEmailAddress().equalsIgnoreCase(attendeeUrl))
				return true;
		}

		return false;
	}
	
	/**
	 * Check whether the current contact has the same e-mail address is for 
	 * one of the current users accounts.
	 * 
	 * @param currentContact A contact
	 * @return True if contact is lilely to be user otherwise false
	 * @throws Exception
	 */
	public static boolean contactIsUser(DO_Contact currentContact) throws Exception {
		
		// Each of the contact's addresses is compared, ignoring case, with both the reply-to and
		// the from address of every account; the first hit returns true. Unlike searchContacts,
		// which checks only the current work environment, this checks all accounts known to the
		// account handler.
		List<DO_Email> emails = currentContact.getAssociatedEmailAddresses();
		
		List<DO_DaishoObject> allAccounts = 
			DH_EmailAccount_Handler.getInstance().getAll();
		
		for(DO_DaishoObject currentItem:allAccounts){
			DO_EmailAccount currentAccount = (DO_EmailAccount) currentItem;
			for(DO_Email email:emails){
				String address = email.getEmailAddress();
				if(currentAccount.getReplyToAddress().equalsIgnoreCase(address) ||
						currentAccount.getFromAddress().equalsIgnoreCase(address) ){
					return true;
				}
			}
		}
		return false;
	}
	
}
