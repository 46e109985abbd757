package com.miberex.daisho.contacts.groups.functions;

import com.miberex.daisho.core.business.obj.DH_ContactGroup_Handler;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Delete a list of contacts groups. 
 */
public class DeleteContactGroupFunction extends ContactGroupFunction {

	/**
	 * Missing keys come back as "!key!", so the dialogs still open with placeholder text.
	 */
	private static final String TITLE = Messages.getString("DeleteContactGroupFunction.0"); //$NON-NLS-1$
	private static final String MESSAGE_1 = Messages.getString("DeleteContactGroupFunction.1"); //$NON-NLS-1$
	private static final String MESSAGE_2 = Messages.getString("DeleteContactGroupFunction.2"); //$NON-NLS-1$
	private static final String MESSAGE_3 = Messages.getString("DeleteContactGroupFunction.3"); //$NON-NLS-1$
	private static final String MESSAGE_4 = Messages.getString("DeleteContactGroupFunction.4"); //$NON-NLS-1$
	
	private static final String QUESTION_MARK = "?"; //$NON-NLS-1$
	private static final String NEWLINE = "\n"; //$NON-NLS-1$
	private static final String SPACE = " "; //$NON-NLS-1$
	private static final String QUOTATION = "\""; //$NON-NLS-1$
	

	private final Logger log = Logger.getLogger(DeleteContactGroupFunction.class);
	
	/**
	 * For this contact group function, it will only provide one pop up dialog to delete
	 * the contact group. For delete more than one group, it will show the dialog with too many 
	 * to delete information without break down to individual contact group. 
	 */
	public void execute(List<DO_ContactGroup> selectionGroups, Shell shell){
		
		try {
			boolean canDelete = false;
			// A single group gets a confirmation naming it. Any other size gets the generic text,
			// which would include zero if isValidSelection were bypassed.
			if(selectionGroups.size() == 1){
							
				DO_ContactGroup group = selectionGroups.get(0);				
				canDelete = canDelete(group, shell);
				
			}else{
				canDelete = canDelete(shell);
			}
			

			if(canDelete){
				Iterator<DO_ContactGroup> it = selectionGroups.iterator();
	
				DH_ContactGroup_Handler groupHandler = DH_ContactGroup_Handler.getInstance();
				
				// Deletion stops at the first group that throws. Groups already deleted stay
				// deleted, and the rest are skipped.
				while(it.hasNext()){					
					groupHandler.delete(it.next(), null);				
				}	
			}
			
		} catch (Exception e) {
			
			// Failures are only logged, so the user gets no error dialog.
			log.error(e.getMessage(), e);
			
		}
		
	}

	/**
	 * Both null and empty lists are rejected, which keeps execute from being reached with nothing
	 * to delete.
	 */
	public boolean isValidSelection(List<DO_ContactGroup> selectionGroups) {
		
		if(selectionGroups == null || selectionGroups.isEmpty()){
			return false;
		}

		return true;
	}
	
	private boolean canDelete(DO_ContactGroup group, Shell shell){
		
		StringBuilder message = new StringBuilder();
		// The text is MESSAGE_1, MESSAGE_2, the quoted group name and "?", then MESSAGE_4 on a new
		// line.
		message.append(MESSAGE_1).append(SPACE)
			   .append(MESSAGE_2).append(SPACE)
			   .append(QUOTATION).append(group.getGroupName()).append(QUOTATION)
			   .append(QUESTION_MARK)
			   .append(NEWLINE)
			   .append(MESSAGE_4);
		
		
		return MessageDialog.openConfirm(shell, TITLE,message.toString());

	
	}
	
	private boolean canDelete(Shell shell){
		
		StringBuilder message = new StringBuilder();
		message.append(MESSAGE_1).append(SPACE)
			   .append(MESSAGE_3)
			   .append(NEWLINE)
			   .append(MESSAGE_4);
		
		return MessageDialog.openConfirm(shell, TITLE, message.toString());
	}

}
