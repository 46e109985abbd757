/*
 * Lets the user pick, by check boxes, which editable groups a contact belongs to, and on OK writes
 * only the differences. The constructor loads the candidate groups and the contact's current
 * memberships into two lists. createDialogArea shows the candidates and checks the current ones.
 * okPressed compares each candidate's check state with memberOf, then stores a new relationship or
 * deletes one, keeping memberOf in step with what was written.
 */
package com.miberex.daisho.contacts.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.miberex.daisho.core.business.obj.DH_ContactGroup_Contact_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DH_ContactGroup_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Contact_Relationship;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Contact_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DaishoDB_Exception;

/**
 * Lists the groups a contact can belong to (not dynamic, not predefined) with a check box each;
 * on OK the contact is added to the checked groups and removed from the unchecked ones.
 */
public class ModifyContactGroupsDialog extends Dialog {

	private final DO_Contact contact;
	/**
	 * Candidate groups, filled once in the constructor; only these are shown and compared on OK.
	 */
	private final List<DO_ContactGroup> groups = new ArrayList<DO_ContactGroup>();
	/**
	 * Groups the contact belongs to; updated after each successful store or delete, so it matches
	 * the database even if OK fails partway.
	 */
	private final List<DO_ContactGroup> memberOf = new ArrayList<DO_ContactGroup>();
	private CheckboxTableViewer viewer;

	public ModifyContactGroupsDialog(Shell shell, DO_Contact contact) {
		super(shell);
		this.contact = contact;
		try {
			// A load failure only prints the trace and leaves the candidate list empty, so the
			// dialog offers no groups.
			for (DO_DaishoObject obj : DH_ContactGroup_Handler.getInstance().getAll(DO_ContactGroup_Type.getInstance())) {
				DO_ContactGroup group = (DO_ContactGroup) obj;
				if (!group.isDymanic() && !group.isPredefined()) {
					groups.add(group);
				}
			}
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		// Memberships are not filtered, so dynamic or predefined groups may land here; they are
		// never shown, and okPressed skips them because it loops over the candidates only.
		for (Pair<DO_Relationship, DO_DaishoObject> pair : contact.getGroups()) {
			if (pair.getE2() instanceof DO_ContactGroup) {
				memberOf.add((DO_ContactGroup) pair.getE2());
			}
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getString("ModifyContactGroupsDialog.0")); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());
		Label label = new Label(container, SWT.WRAP);
		label.setText(Messages.getString("ModifyContactGroupsDialog.1") + " " + contact.getFullName()); //$NON-NLS-1$ //$NON-NLS-2$
		viewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 200;
		gd.widthHint = 250;
		viewer.getTable().setLayoutData(gd);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((DO_ContactGroup) element).getGroupName();
			}
		});
		viewer.setInput(groups.toArray());
		viewer.setCheckedElements(memberOf.toArray());
		return container;
	}

	@Override
	protected void okPressed() {
		DH_ContactGroup_Contact_RelationshipHandler handler = DH_ContactGroup_Contact_RelationshipHandler.getInstance();
		try {
			for (DO_ContactGroup group : groups) {
				// A checked box on a non-member creates a relationship, an unchecked box on a
				// member deletes it, and an unchanged box does nothing. For example, a contact in
				// A and B with only B and C checked loses A and gains C.
				boolean checked = viewer.getChecked(group);
				boolean member = memberOf.contains(group);
				if (checked && !member) {
					DO_ContactGroup_Contact_Relationship relation = DO_ContactGroup_Contact_RelationshipType.getInstance().createNewObj();
					// The group is the left key and the contact the right key of the new
					// relationship.
					relation.setKeyLeft(group.getPrimaryKey());
					relation.setKeyRight(contact.getPrimaryKey());
					handler.store(relation, null);
					memberOf.add(group);
				} else if (!checked && member) {
					handler.deleteRelation(group, contact);
					memberOf.remove(group);
				}
			}
		} catch (DaishoDB_Exception e) {
			// Changes made before the failure stay stored and memberOf reflects them; the dialog
			// stays open, so pressing OK again completes the rest.
			e.printStackTrace();
			MessageDialog.openError(getShell(), Messages.getString("ModifyContactGroupsDialog.0"), String.valueOf(e.getMessage())); //$NON-NLS-1$
			return;
		}
		super.okPressed();
	}
}
