/*
 * Shows each pair's contact in a checkbox tree with that contact's emails beneath it, and
 * pre-checks the emails whose addresses the pair's relationship already holds. User clicks go
 * through checkStateChanged, which keeps each contact's checked and grayed state in step with its
 * emails. On OK, each relationship's addresses are replaced by the emails checked at that moment.
 * The providers are created in createDialogArea, so every method that walks the tree only works
 * after the dialog area exists.
 */
package com.miberex.daisho.cal.gui;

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
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

public class SelectEmailsDialog extends Dialog implements ICheckStateListener {
	private Tree tree;
	private CheckboxTreeViewer checkboxTreeViewer;
	/**
	 * Each pair's first element is cast to DO_ActionContacts_Relationship and its second to
	 * DO_Contact, so any other types throw ClassCastException; the relationships in this list are
	 * edited in place when OK is pressed.
	 */
	private List<Pair<DO_Relationship, DO_Contact>> newPairs;
    private EmailSelectionContentProvider escp;
    private EmailSelectionLabelProvider eslp;
    private DO_Action action;

	public SelectEmailsDialog(Shell parentShell,
			List<Pair<DO_Relationship, DO_Contact>> newPairs) {
		super(parentShell);
		this.newPairs = newPairs;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

        checkboxTreeViewer = new CheckboxTreeViewer(container, SWT.BORDER);
        this.tree = checkboxTreeViewer.getTree();
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Both providers are set before setInitialInput because setInitialCheckBoxes and the
		// listener rely on escp.getChildren to find a contact's emails.
		this.escp = new EmailSelectionContentProvider();
        checkboxTreeViewer.setContentProvider(escp);
        this.eslp = new EmailSelectionLabelProvider();
        checkboxTreeViewer.setLabelProvider(eslp);

        checkboxTreeViewer.addCheckStateListener(this);

        setInitialInput();

		return container;
	}

	private void setInitialInput() {
		// The tree input is a flat list of contacts, one per pair in list order; their emails come
		// from the content provider.
		List<DO_Contact> bigList = new ArrayList<DO_Contact>();

		for (Pair<DO_Relationship, DO_Contact> pair : newPairs) {
			bigList.add( (DO_Contact)pair.getE2());
		}

		checkboxTreeViewer.setInput(bigList);

		setInitialCheckBoxes();

	}

	private void setInitialCheckBoxes() {
		for (Pair<DO_Relationship, DO_Contact> pair : newPairs) {
			DO_Contact contact = (DO_Contact) pair.getE2();
			DO_ActionContacts_Relationship acrel = (DO_ActionContacts_Relationship) pair.getE1();
			Object[] doEmails = escp.getChildren(contact);
			String[] allAttachedEmails = acrel.getAllEmailAddresses();
			// Each contact is expanded so its emails are visible together with their preset state.
			checkboxTreeViewer.setExpandedState(contact, true);

			for (Object mail : doEmails ) {
				DO_Email email = (DO_Email) mail;
				String address = email.getEmailAddress();
				// An email is checked when its address equals any attached address, and its
				// contact is checked as soon as one email matches; for emails a and b with
				// attached [b], only b and the contact are checked.
				for (String attachedEmail : allAttachedEmails) {
					if (address.equals(attachedEmail)) {
						checkboxTreeViewer.setChecked(email, true);
						checkboxTreeViewer.setChecked(contact, true);
					}
				}
			}
			// In that example a is unchecked and b is checked, so the contact is also grayed to
			// show a partial selection.
			boolean halfSelected = isHalfSelected(contact);
			checkboxTreeViewer.setGrayed(contact, halfSelected);
		}

	}
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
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
		
		// The write-back runs before super.buttonPressed closes the dialog, so Cancel leaves every
		// relationship unchanged.
		if (buttonId == IDialogConstants.OK_ID) {
			addEmailsToRelations();
		}
		super.buttonPressed(buttonId);
	}

	private void addEmailsToRelations() {
		for (Pair<DO_Relationship, DO_Contact> pair : newPairs) {
			DO_Contact contact = (DO_Contact) pair.getE2();
			DO_ActionContacts_Relationship acrel = (DO_ActionContacts_Relationship) pair.getE1();
			// Existing addresses are cleared before the checked ones are re-added, so unchecking
			// every email leaves the relationship with none.
			acrel.clearAllEmailAddresses();
			Object[] mails =escp.getChildren(contact);
			for (Object mail : mails) {
					if (checkboxTreeViewer.getChecked(mail)) {
						// The stored value is the label provider's text for the email, not
						// getEmailAddress, so the label must show the bare address.
						acrel.setAllEmails(eslp.getText(mail));
					}
			}
		}
	}

	private void saveAction() {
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
	/**
	 * Clicking a contact clears its gray state and gives all of its emails the same state, so a
	 * partly checked contact becomes fully checked or fully unchecked.
	 */
	private void updateCheckState(Object changedElement, boolean isSelected) {
		if (changedElement instanceof DO_Contact) {
			Object[] emails = escp.getChildren(changedElement);
			checkboxTreeViewer.setGrayChecked(changedElement, false);
			checkboxTreeViewer.setChecked(changedElement, isSelected);
			for (Object email : emails) {
				checkboxTreeViewer.setChecked(email, isSelected);
			}
		}
		if (changedElement instanceof DO_Email) {
			checkboxTreeViewer.setChecked(changedElement, isSelected);
			// Clicking an email recomputes its contact: a mixed set grays and checks the contact,
			// otherwise the contact follows this email; unchecking the last checked of three
			// emails leaves the contact unchecked.
			Object contact = escp.getParent(changedElement);
			boolean halfSelected = isHalfSelected(contact);
			checkboxTreeViewer.setGrayed(contact, halfSelected);
			if (halfSelected)
				checkboxTreeViewer.setChecked(contact, halfSelected);
			else
				checkboxTreeViewer.setChecked(contact, isSelected);
		}
	}

	/**
	 * Returns true only when at least one email is checked and at least one is not, so a contact
	 * with no emails, or with one, is never half selected.
	 */
	private boolean isHalfSelected(Object contact) {
		Object[] emails = escp.getChildren(contact);
		boolean falseExists = false;
		boolean trueExists = false;
		for (Object email : emails) {
			if (checkboxTreeViewer.getChecked(email))
				trueExists = true;
			else
				falseExists = true;
		}
		if (trueExists && falseExists)
			return true;
		else 
			return false;
	}
}
