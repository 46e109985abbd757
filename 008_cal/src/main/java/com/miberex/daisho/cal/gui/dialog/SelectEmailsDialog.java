/*
 * Shows a checkbox tree with the given contacts as roots and their email addresses as children, so
 * the user can choose which addresses each action-contact relationship carries. When the dialog
 * area is built, the tree is filled from the pairs and pre-checked from each relationship's stored
 * addresses. A contact is grayed when only some of its children are checked. The user edits the
 * checks by hand or with the default/all buttons, and the check-state listener keeps each contact
 * consistent with its emails. On OK the relationships' address lists are rewritten from the
 * checked children, and a relationship left empty triggers a confirmation that decides whether the
 * dialog closes.
 */
package com.miberex.daisho.cal.gui.dialog;

import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_Relationship;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

/**
 * Registers itself as the tree's check-state listener, so user clicks on tree checkboxes arrive in
 * checkStateChanged.
 */
public class SelectEmailsDialog extends Dialog implements ICheckStateListener{

	private Tree tree;
	private CheckboxTreeViewer checkboxTreeViewer;
	private Button defaultButton;
	private Button allButton;
	
	/**
	 * The list reference is kept as given and never copied. Each pair's first element is cast to
	 * DO_ActionContacts_Relationship and mutated on OK, and its second element is a contact shown
	 * as a tree root.
	 */
	private List<Pair<DO_Relationship, DO_Contact>> newPairs;
	private EmailSelectionContentProvider escp;
	private EmailSelectionLabelProvider eslp;
	private DO_Action action;
	
	public SelectEmailsDialog(Shell parentShell, List<Pair<DO_Relationship, DO_Contact>> newPairs) {
		super(parentShell);
		this.newPairs = newPairs;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Two equal columns put the two buttons side by side, and the tree below spans both
		// columns.
		GridLayout layout = new GridLayout(2,true);
		container.setLayout(layout);
		
		defaultButton = new Button(container, SWT.NULL);
		defaultButton.setText(Messages.getString("SelectEmailsDialog.1")); //$NON-NLS-1$
		defaultButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1));
		defaultButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				allButton.setSelection(false);
				// Only adds checks; emails the user checked earlier stay checked.
				selectDefaultEmails();	
			}
		});
		
		allButton = new Button(container, SWT.NULL);
		allButton.setText(Messages.getString("SelectEmailsDialog.2")); //$NON-NLS-1$
		allButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1));
		allButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				defaultButton.setSelection(false);
				// Like the default selection, this only adds checks and never clears any.
				selectAllEmails();
			}
		});

		checkboxTreeViewer = new CheckboxTreeViewer(container, SWT.BORDER);
		tree = checkboxTreeViewer.getTree();
		tree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
		
		escp = new EmailSelectionContentProvider();
		checkboxTreeViewer.setContentProvider(escp);
		eslp = new EmailSelectionLabelProvider();
		checkboxTreeViewer.setLabelProvider(eslp);

		checkboxTreeViewer.addCheckStateListener(this);
		
		// Must follow the content provider setup, because the initial checks ask escp for each
		// contact's children.
		setInitialInput();
		
		return container;
	}
	
	private void setInitialInput(){
		// The tree input is a flat list of contacts, and the content provider supplies their email
		// children.
		List<DO_Contact> bigList = new ArrayList<DO_Contact>();
		
		for(Pair<DO_Relationship, DO_Contact> pair:newPairs){
			bigList.add(pair.getE2());
		}
		checkboxTreeViewer.setInput(bigList);
		setInitialCheckBoxes();
	}
	
	private void selectDefaultEmails(){
		for(Pair<DO_Relationship, DO_Contact> pair:newPairs){
			DO_Contact contact = pair.getE2();
			
			// Both datasets are dereferenced without a null test. The business default wins over
			// the private one, and a contact with neither is left untouched.
			DO_Email defaultBusinessEmail = contact.getDefaultBusinessDataset().getDefaultEmail();
			DO_Email defaultPrivateEmail = contact.getDefaultPrivateDataset().getDefaultEmail();
			
			if(defaultBusinessEmail != null){
				checkboxTreeViewer.setChecked(defaultBusinessEmail, true);
				checkboxTreeViewer.setChecked(contact, true);
			}else if(defaultPrivateEmail != null){
				checkboxTreeViewer.setChecked(defaultPrivateEmail, true);
				checkboxTreeViewer.setChecked(contact, true);
			}
		}
	}

	private void selectAllEmails(){
		for(Pair<DO_Relationship, DO_Contact> pair:newPairs){
			DO_Contact contact = pair.getE2();
			List<DO_Email> allEmails = contact.getAssociatedEmailAddresses();
			// A contact without addresses is not checked, so an empty root never looks selected.
			if(!allEmails.isEmpty()){
				checkboxTreeViewer.setChecked(contact, true);
				for(DO_Email email:allEmails){
					checkboxTreeViewer.setChecked(email, true);
				}
			}
		}
	}

	private void setInitialCheckBoxes(){
		for(Pair<DO_Relationship, DO_Contact> pair:newPairs){
			DO_Contact contact = pair.getE2();
			// Throws ClassCastException if the pair holds any other relationship type.
			DO_ActionContacts_Relationship acrel = (DO_ActionContacts_Relationship) pair.getE1();
			
			Object[] doEmails = escp.getChildren(contact);
			String[] allAttachedEmails = acrel.getAllEmailAddresses();
			
			// Expanding first creates the child tree items, which setChecked needs in order to
			// find the email elements.
			checkboxTreeViewer.setExpandedState(contact, true);
			for(Object mail:doEmails){
				DO_Email email = (DO_Email) mail;
				String address = email.getEmailAddress();
				// Matching is exact, case-sensitive string equality. For example, with stored
				// {"a@x"} and children "a@x" and "b@x", only a@x and the contact get checked, and
				// the contact is then grayed.
				for(String attachedEmail:allAttachedEmails){
					if(address.equals(attachedEmail)){
						checkboxTreeViewer.setChecked(email, true);
						checkboxTreeViewer.setChecked(contact, true);
					}
				}
			}
			boolean halfSelected = isHalfSelected(contact);
			// The flag is computed here directly, because programmatic setChecked calls do not
			// fire checkStateChanged.
			checkboxTreeViewer.setGrayed(contact, halfSelected);
		}
	}
	
	protected void createButtonsForButtonBar(Composite parent) {

        createButton(
                parent,
                IDialogConstants.OK_ID,
                IDialogConstants.OK_LABEL,
                true);
        createButton(
                parent,
                IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL,
                false);
    }
	
	protected Point getInitialSize() {
		return new Point(500, 375);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("SelectEmailsDialog.0")); //$NON-NLS-1$

	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if(buttonId == IDialogConstants.OK_ID) {
			// Runs before validation, so the relationships are already rewritten even when the
			// user then declines the confirmation.
			addEmailsToRelations();
			if(this.checkEmailsOfParticipants()){
				super.buttonPressed(buttonId);
			}
			else{
				return;
			}
		}
		super.buttonPressed(buttonId);
	}
	
	private void addEmailsToRelations(){
		for(Pair<DO_Relationship, DO_Contact> pair:newPairs){
			DO_Contact contact = pair.getE2();
			DO_ActionContacts_Relationship acrel = (DO_ActionContacts_Relationship) pair.getE1();
			// Each list is cleared and rebuilt only from checked children. The stored string is
			// the label text, so the label provider's text for an email is what gets saved.
			acrel.clearAllEmailAddresses();
			
			Object[] mails = escp.getChildren(contact);
			for(Object mail:mails){
				if(checkboxTreeViewer.getChecked(mail)){
					acrel.addEmailAddress(eslp.getText(mail));
				}
			}
		}
	}
	
	private void saveAction(){
		try {
			DH_Action_Handler.getInstance().store(action, null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void checkStateChanged(CheckStateChangedEvent event) {
		Object changedElement = event.getElement();
		boolean checkState = event.getChecked();
		
		updateCheckState(changedElement, checkState);
	}
	
	private void updateCheckState(Object changedElement, boolean isSelected){
		
		if(changedElement instanceof DO_Contact){
			// Toggling a contact first clears its gray state and then applies the same state to
			// every email under it.
			Object[] emails = escp.getChildren(changedElement);
			checkboxTreeViewer.setGrayChecked(changedElement, false);
			checkboxTreeViewer.setChecked(changedElement, isSelected);
			for(Object email:emails){
				checkboxTreeViewer.setChecked(email, isSelected);
			}
		}
		
		if(changedElement instanceof DO_Email){
			checkboxTreeViewer.setChecked(changedElement, isSelected);
			// Recomputes the parent from its children. With two emails where one is checked, the
			// parent ends gray and checked. If the other is then unchecked, neither child is
			// checked, so the parent is set to unchecked.
			Object contact = escp.getParent(changedElement);
			boolean halfSelected = isHalfSelected(contact);
			checkboxTreeViewer.setGrayed(contact, halfSelected);
			if(halfSelected){
				checkboxTreeViewer.setChecked(contact, halfSelected);
			}
			else{
				checkboxTreeViewer.setChecked(contact, isSelected);
			}
			
		}
	}
	
	private boolean isHalfSelected(Object contact){
		// A contact with zero or one email can never be half selected, because both flags need at
		// least two children.
		Object[] emails = escp.getChildren(contact);
		boolean falseExists = false;
		boolean trueExists = false;
		
		for(Object email:emails){
			if(checkboxTreeViewer.getChecked(email)) trueExists = true;
			else {
				falseExists = true;
			}
		}
		
		if(trueExists && falseExists) return true;
		
		return false;
	}
	
	/**
	 * Check if all Contacts of a relation have at least one email attached
	 * 
	 * @return true - each relation has at least one email address attached
	 * 	false - at least one contact has no email address attached
	 */
	private boolean checkEmailsOfParticipants(){
		for(Pair<DO_Relationship, DO_Contact> pair:newPairs){
			DO_ActionContacts_Relationship acrel = (DO_ActionContacts_Relationship) pair.getE1();
			String[] emails = acrel.getAllEmailAddresses();
			// Stops at the first relationship with no address. The user's confirm answer becomes
			// the result, so any later empty relationships are not reported.
			if(emails.length == 0){
				return MessageDialog.openConfirm(this.getShell(), 
						Messages.getString("Dialog_CalItem_Edit.53"),  //$NON-NLS-1$
						Messages.getString("Dialog_CalItem_Edit.55")); //$NON-NLS-1$
			}
		}
		
		return true;
	}


}
