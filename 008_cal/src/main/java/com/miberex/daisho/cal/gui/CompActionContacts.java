/*
 * Shows the participants of a calendar action in a table and lets the user edit them. The
 * constructor copies the action's participant pairs into the shared list field and gives it to the
 * viewer; ContentProvider wraps each pair in MyData, and TableLabelProvider turns each wrapper
 * into column text. The Edit button opens a new ContactSelectionDialog, then reloads the table
 * from the action and keeps the dialog's notify flag. getNewListOfPairs, getCSD and
 * notificationEnabled report what the most recent dialog produced. The include-myself check box
 * writes straight to the action and also handles the attribute binding of IDaishoWidget.
 */
package com.miberex.daisho.cal.gui;

import com.miberex.daisho.cal.gui.dialog.ContactSelectionDialog;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_Relationship;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.business.obj.DO_Database_Owner_Type;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.business.obj.DO_RelationshipType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.gui_core.widgets.DW_CheckButton;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class CompActionContacts extends Composite implements IDaishoWidget{
	
	/**
	 * List of contacts used during work of calendar ...
	 */
	private List<Pair<DO_Relationship,DO_DaishoObject>> list;
	
	private DO_Action action;
	
	private final DH_Database_Owner_Handler dbOwnerHandler = DH_Database_Owner_Handler.getInstance();
	
	/**
	 * Set only when a database owner exists and has a contact. It then matches action-contact
	 * relationships whose right-hand key is not equal to the owner's primary key.
	 */
	private FilterExpr filter = null;
	
	/**
	 * Holds every database owner object, but only the first entry is read.
	 */
	private List<DO_DaishoObject> databaseOwner;
	
	private DO_Contact dbOwnerContact = null;
	
	/**
	 * Replaced by a new dialog on each Edit click and null until the first one.
	 */
	private ContactSelectionDialog csd;
	
	/**
	 * Read from the action before any editing, so callers can compare it with
	 * notificationEnabled().
	 */
	private boolean g_oldNotification;
	
	/**
	 * Copied from the dialog after each Edit click and false until then.
	 */
	private boolean doNotifyAttendees;
	
	/**
	 * Given to each new dialog, so every dialog after the first gets true.
	 */
	private boolean csdOnceOpened;

	/**
	 * Viewer of contacts on action. Class MyData assists in retrieving
	 * data from contacs/relation objects.
	 */
	private TableViewer tableViewer;
	private Table table;
	private int numOfContacts;
	private DW_CheckButton includeMyselfButton;
	
	
	/**
	 * Builds the text of a row cell from a MyData wrapper. Returns an empty string for any column
	 * index without a case.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider{
		public String getColumnText(Object element, int columnIndex) {
			assert element instanceof MyData : "element is not DO_ActionContacts_Relationship";
			String ret = "";
	 		MyData relation = ((MyData)element);
	 		switch (columnIndex) {
	 			case 0:
	 				ret =  relation.contact.getFullName(); 
	 			break;
	 			case 1:
	 				ret = "";
	 				// Each address is followed by a comma and a space, so a contact with two
	 				// addresses a and b gives "a, b, ".
	 				for (String email: relation.relation.getAllEmailAddresses()){
	 					ret += email + ", ";
	 				}
	 			break;
	 			case 2:
	 				ret = relation.relation.getInvitationKey();
	 				// Only the exact key "0" picks the first message, and any other key picks the
	 				// second. A null key throws here.
	 				if (ret.equals("0"))
	 					ret = Messages.getString("CompActionContacts.7"); //$NON-NLS-1$
	 				else
	 					ret = Messages.getString("CompActionContacts.8"); //$NON-NLS-1$
	 			break;
	 			case 3:
	 				ret = relation.relation.getInvitationKey();
	 				// Maps key "0" to empty text and "1", "2" and "4" each to their own text. Any
	 				// other key, for example "3", gets the fallback message.
	 				if (ret.equals("0"))
	 					ret = ""; //$NON-NLS-1$
	 				else 
	 					if (ret.equals("1"))
	 						ret = Messages.getString("CompActionContacts.12"); //$NON-NLS-1$
	 					else 
	 						if (ret.equals("2"))
	 							ret = Messages.getString("CompActionContacts.14"); //$NON-NLS-1$
	 						else
	 							if (ret.equals("4"))
	 								ret = "Did not repsond";
	 							else
	 								ret = Messages.getString("CompActionContacts.15"); //$NON-NLS-1$
	 			break;
	 			case 4:
	 				ret = relation.contact.getCompany();
	 			break;
	 			case 5: 
	 				ret = relation.relation.getPresence();
	 			break;
	 			case 6:
	 				ret = relation.relation.getInvitation();
	 			break;
	 			case 7:
	 				ret = relation.relation.getVia();
	 			break;
	 		}
	 		return ret;
		}
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	};
	
	class ContentProvider implements IStructuredContentProvider{
		public Object[] getElements(Object inputElement) {
			assert inputElement instanceof List<?>: Messages.getString("CompActionContacts.2"); //$NON-NLS-1$
			// Overwrites the outer list field with whatever input the viewer receives, so after an
			// edit it refers to the list from the action. The unchecked cast is not verified, and
			// a wrong element type fails only inside MyData.
			list = (List<Pair<DO_Relationship, DO_DaishoObject>>) inputElement;
			// One wrapper per pair, in the same order as the input list.
			Object[] data = new MyData[list.size()];
			for (int index = 0; index < list.size(); index++) {
				data[index] = new MyData(list.get(index));
			}
			return data;
		}

		public void dispose() {}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		
	}
		
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public CompActionContacts(Composite parent, int style, DO_Action acti) {
		
		super(parent, style);
		action = acti;
		// Captured before the dialog can change the action, so it keeps the value the action had
		// at construction.
		g_oldNotification = action.doNotifyAttendees();
		
		setLayout(new GridLayout(3, false));
		
		try {
			databaseOwner = dbOwnerHandler.getAll(DO_Database_Owner_Type.getInstance());
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		// If the lookup above threw, the exception is only printed and execution continues here.
		if (!(databaseOwner.size() == 0)) {
			dbOwnerContact = ((DO_Database_Owner)databaseOwner.get(0)).getContact();
			
			if (dbOwnerContact != null)
				filter = new BLeafFilter(
							DO_RelationshipType.E_DaishoRelationshipAttr.FK_RIGHT.def.createAttrType(DO_ActionContacts_RelationshipType.getInstance()), 
							E_FilterOp.NE, dbOwnerContact.getPrimaryKey());
		}

		/**
		 * List with actual records to be displayed
		 */
		List<Pair<DO_Relationship, DO_Contact>> tmpList = action.getParticipantsWithSettings();
		// Copies each pair into a pair typed with DO_DaishoObject because generic lists are
		// invariant and cannot be cast directly. The related objects themselves are not copied.
		list = new ArrayList<Pair<DO_Relationship, DO_DaishoObject>>();
		for (Pair<DO_Relationship, DO_Contact> item : tmpList) {
			
			Pair<DO_Relationship, DO_DaishoObject> pair = new Pair<DO_Relationship, DO_DaishoObject> 
															(item.getE1(), item.getE2());
			list.add(pair);
		}
		
		
		
		tableViewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.HIDE_SELECTION);
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				table.getSelectionCount();
			}
		});
				
		tableViewer.setLabelProvider(new TableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());
		
		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		
		// The table spans all three grid columns and takes the spare space, so the controls below
		// share the next row.
		GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		
		table.setLayoutData(gd_table);
		TableColumn tblclmnFullName = new TableColumn(table, SWT.NONE);
		tblclmnFullName.setWidth(100);
		tblclmnFullName.setText(Messages.getString("CompActionContacts.3")); //$NON-NLS-1$
		
		TableColumn tblclmnEmail = new TableColumn(table, SWT.NONE);
		tblclmnEmail.setWidth(231);
		tblclmnEmail.setText(Messages.getString("CompActionContacts.16")); //$NON-NLS-1$
		
		TableColumn tblclmnStatusInvitationSent = new TableColumn(table, SWT.NONE);
		tblclmnStatusInvitationSent.setWidth(100);
		tblclmnStatusInvitationSent.setText(Messages.getString("CompActionContacts.17")); //$NON-NLS-1$
		
		TableColumn tblclmnRsvp = new TableColumn(table, SWT.NONE);
		tblclmnRsvp.setWidth(100);
		tblclmnRsvp.setText(Messages.getString("CompActionContacts.4")); //$NON-NLS-1$
		
		includeMyselfButton = new DW_CheckButton(this, SWT.CHECK);
		includeMyselfButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Writes the check state to the action as soon as it is toggled, not when
				// storeInAttr runs.
				action.setMyAction(includeMyselfButton.getSelection());
			}
		});
		GridData gd_includeMyselfButton = new GridData(154, SWT.DEFAULT);
		
		includeMyselfButton.setLayoutData(gd_includeMyselfButton);
		
		includeMyselfButton.setText(Messages.getString("CompActionContacts.5")); //$NON-NLS-1$
		/**
		 * Set up include myself button according to db ...
		 */
		includeMyselfButton.setSelection(action.isMyAction());
			
		// Empty filler in the middle grid cell, so the Edit button lands in the third column.
		new Label(this, SWT.NONE);
		
		final Button editButton = new Button(this,SWT.NONE);
		GridData gd_editButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gd_editButton.widthHint = 85;
		editButton.setLayoutData(gd_editButton);
		editButton.setText(Messages.getString("CompActionContacts.6")); //$NON-NLS-1$
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				try {
					// csdOnceOpened is still false for the first dialog and true for every later
					// one.
					csd = new ContactSelectionDialog(editButton.getShell(), action, csdOnceOpened);
				    csd.open();
				    csdOnceOpened = true;
				    layout();
				    // Runs after the dialog so the table shows the participants as they now stand
				    // on the action. The new input also replaces the list field through
				    // ContentProvider.
				    tableViewer.setInput(action.getParticipantsWithSettings());
				    // If anything above throws, the catch below only prints it, and this flag and
				    // csdOnceOpened keep their earlier values.
				    doNotifyAttendees = csd.doNotifyAttendees();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
		tableViewer.setInput(list);
		
	}
	
	public List<Pair<DO_Relationship, DO_Contact>> getNewListOfPairs() {
		List<Pair<DO_Relationship, DO_Contact>> res;
		try {
			// If Edit was never clicked, csd is null and the resulting exception is caught, so
			// callers get null. The same happens when the dialog itself throws.
			res = csd.getNewListOfPairs();
		} catch (Exception e) {
			res = null;
		}
		return res;
	}
	public ContactSelectionDialog getCSD() {
		return csd;
	}
	public boolean notificationEnabled() {
		// Reflects the most recent dialog only.
		return doNotifyAttendees;
	}
	
	/**
	 * Getter of old notification about attendees.
	 * @return notification setting of the action when this composite was created
	 */
	public boolean getOldNotification() {
		return g_oldNotification;
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	@Override
	protected void checkSubclass() {}
	
	class MyData
	{
		public DO_ActionContacts_Relationship relation;
		public DO_Contact contact;
		
		public MyData(Pair<DO_Relationship, DO_DaishoObject> pair) {
			// The casts assume action-contact relationships paired with contacts. Any other types
			// throw ClassCastException when the viewer asks for elements.
			relation = (DO_ActionContacts_Relationship)pair.getE1();
			contact = (DO_Contact)pair.getE2();
		}
	}
	
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		// Attribute binding, loading and storing all go to the check box alone. The table contents
		// are not part of the attribute.
		includeMyselfButton.attachAttribute(attr);
		
	}

	@Override
	public void loadFromAttr() {
		includeMyselfButton.loadFromAttr();
		
	}

	@Override
	public void storeInAttr() {
		includeMyselfButton.storeInAttr();
		
	}
	
	private void getInitInviteStatus() {
	}
}
