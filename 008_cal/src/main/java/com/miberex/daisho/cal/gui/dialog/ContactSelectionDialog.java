/*
 * A dialog for choosing the contacts taking part in an action. The left table lists all contacts,
 * narrowed by a filter. The right table lists the action's participants, and arrow buttons or
 * double-clicks move selected contacts between the two tables. The right table starts from the
 * participant pairs read in the constructor, and the left table starts from every contact minus
 * those. On OK the right table becomes relationship/contact pairs, and an e-mail selection step
 * may run when attendees are to be notified. Dropped participants are then deleted from the action
 * and all pairs are handed to it for storing, and callers read the outcome through
 * getNewListOfPairs and doNotifyAttendees.
 */
package com.miberex.daisho.cal.gui.dialog;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_Relationship;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.email.ical.EmailCalendarInterface;
import com.miberex.daisho.gui_core.actions.SimpleAddNewContactAction;
import com.miberex.daisho.gui_core.filters.DF_LaggingContactFilter;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.daisho.gui_core.filters.IFilterChangedListener;
import com.miberex.daisho.ical.E_ICalInvitation;
import com.miberex.daisho.ical.E_ICalRole;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ContactSelectionDialog extends Dialog {
	/**
	 * Button id for the extra add-contact button; buttonPressed handles it first and returns
	 * without closing the dialog.
	 */
	private static final int ADD_CONTACT_ID = 99;
	private static final String ADD_CONTACT_STRING = Messages.getString("ContactSelectionDialog.0"); //$NON-NLS-1$
	
	/**
	 * When true the notify box starts from the action's stored notify flag; otherwise it starts
	 * checked only for meetings.
	 */
	private final boolean onceOpened;
	private DF_LaggingContactFilter filter;
	private Table toTable;
	private Table fromtable;
	private TableViewer from;
	private TableViewer to;
	/**
	 * Participant pairs of the action as read in the constructor, never null; used to reuse
	 * existing relationships, to find removed participants, and as the result on Cancel.
	 */
	private List<Pair<DO_Relationship, DO_Contact>> initialRelations;
	private DO_Action action;
	/**
	 * Result list: null until OK or Cancel is pressed; on OK it is set before the e-mail step, so
	 * it holds the new pairs even if that step is cancelled and the dialog stays open.
	 */
	private	List<Pair<DO_Relationship, DO_Contact>> newListOfPairs;
	/**
	 * Mirror of the notify check box, read by callers after the dialog closes.
	 */
	private boolean checkboxStatus;

	public ContactSelectionDialog(Shell parentShell, DO_Action action, boolean onceOpened) {
		super(parentShell);
		this.action = action;
		this.onceOpened = onceOpened;
		initialRelations = action.getParticipantsWithSettings();
		// A null participant list becomes empty, so the loops over initialRelations need no null
		// checks.
		if (initialRelations == null) {
			initialRelations = new ArrayList<Pair<DO_Relationship,DO_Contact>>();
		}
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		// Three columns: source table, arrow button column, target table.
		gridLayout.numColumns = 3;
		container.setLayout(gridLayout);
		
		filter = new DF_LaggingContactFilter(container, SWT.BORDER);
		GridData gd_filter = new GridData(SWT.FILL, SWT.CENTER, true, false);
		filter.setLayoutData(gd_filter);
		
		// The two empty labels fill the rest of the filter's row so both tables start on the
		// second row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		from = new TableViewer(container, SWT.MULTI | SWT.BORDER);
		fromtable = from.getTable();
		fromtable.setLinesVisible(true);
		fromtable.setHeaderVisible(true);
		fromtable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		TableColumn newColumnTableColumn = new TableColumn(fromtable, SWT.NONE);
		newColumnTableColumn.setWidth(175);
		newColumnTableColumn.setText(Messages.getString("ContactSelectionDialog.1")); //$NON-NLS-1$
		
		TableColumn newColumnTableColumn_1 = new TableColumn(fromtable, SWT.NONE);
		newColumnTableColumn_1.setWidth(125);
		newColumnTableColumn_1.setText(Messages.getString("ContactSelectionDialog.2")); //$NON-NLS-1$
		from.setContentProvider(new ArrayContentProvider());
		from.setLabelProvider(new FromToLabelProvider());

		
		Composite composite = new Composite(container, SWT.NONE);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.marginWidth = 0;
		composite.setLayout(gridLayout_1);
		
			Button addButton = new Button(composite, SWT.ARROW | SWT.RIGHT);
			addButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					addEvent();
				}
			});
			addButton.setText(Messages.getString("ContactSelectionDialog.3")); //$NON-NLS-1$
			
			Button removeButton = new Button(composite, SWT.ARROW | SWT.LEFT);
			removeButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					removeEvent();
				}
			});
			removeButton.setText(Messages.getString("ContactSelectionDialog.4")); //$NON-NLS-1$
		
		to = new TableViewer(container, SWT.MULTI | SWT.BORDER);
		toTable = to.getTable();
		toTable.setLinesVisible(true);
		toTable.setHeaderVisible(true);
		toTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		TableColumn newColumnTableColumn_2 = new TableColumn(toTable, SWT.NONE);
		newColumnTableColumn_2.setWidth(175);
		newColumnTableColumn_2.setText(Messages.getString("ContactSelectionDialog.5")); //$NON-NLS-1$
		
		TableColumn newColumnTableColumn_3 = new TableColumn(toTable, SWT.NONE);
		newColumnTableColumn_3.setWidth(125);
		newColumnTableColumn_3.setText(Messages.getString("ContactSelectionDialog.6")); //$NON-NLS-1$
		to.setContentProvider(new ArrayContentProvider());
		to.setLabelProvider(new FromToLabelProvider());
		// The right table must get its input before setInitialFromInput, which removes those
		// contacts from the full list by reading to.getInput().
		to.setInput(getContactsFromPairs());
		setInitialFromInput();
		
		filter.addFilterChangedListener(new IFilterChangedListener() {
			@Override
			public void filterChanged(FilterChangedEvent event) {
				filterUpdated(filter.getFilter());
			}
		});
		
		from.addDoubleClickListener(new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {
				addEvent();
			}
		});
		
		to.addDoubleClickListener(new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {
				removeEvent();
			}
		});
		
		return container;
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
  	    // Replaces the default button bar so the notify check box can sit left of the buttons; the
  	    // composite built here is handed to createButtonsForButtonBar.
  	    Composite composite = new Composite(parent, SWT.LEFT_TO_RIGHT);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, false);
		composite.setLayoutData(gd_composite);
	    createButtonsForButtonBar(composite);
	    return composite;
	}
	

	protected void createButtonsForButtonBar(Composite parent) {
		GridLayout mainGridLayout = new GridLayout();
		mainGridLayout.numColumns = 2;
		parent.setLayout(mainGridLayout);
		
		Composite checkcmp = new Composite(parent, SWT.NONE);
		checkcmp.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		checkcmp.setLayout(new GridLayout());
		
		Composite buttoncmp = new Composite(parent, SWT.NONE);
		buttoncmp.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));
		buttoncmp.setLayout(new GridLayout());
		
		final Button notifyAttendeesButton = new Button(checkcmp, SWT.CHECK);
		notifyAttendeesButton.setText(Messages.getString("CompActionContacts.18")); //$NON-NLS-1$
	    // An untimed action can't notify, so the box is forced off and disabled; otherwise it
	    // starts from the action's flag or from the entry type.
	    if (action.isUntimed()) {
		    notifyAttendeesButton.setSelection(false);
		    notifyAttendeesButton.setEnabled(false);
	    }
	    else {
		    notifyAttendeesButton.setEnabled(true);
		    if (onceOpened) {
		        notifyAttendeesButton.setSelection(action.doNotifyAttendees());
		    }
		    else {
		    	notifyAttendeesButton.setSelection(getInitStatus());//TODO default value 
		    }
	    }
		notifyAttendeesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DO_EmailAccount emailAccount = DH_WorkEnvironment_Handler
						.getInstance()
						.getCurrentWorkEnvironment()
						.getDefaultEmailAccount();
				// Notifying needs a default e-mail account; without one the box is reset to off
				// and checkboxStatus is cleared with it.
				if (emailAccount == null) {
					MessageDialog
							.openInformation(
									getShell(),
									Messages.getString("CompActionContacts.10"), //$NON-NLS-1$
									Messages.getString("CompActionContacts.11")); //$NON-NLS-1$
					notifyAttendeesButton.setSelection(false);
					checkboxStatus = false;
					return;
				}
				checkboxStatus = notifyAttendeesButton.getSelection();
			}
		});
		// Seeds checkboxStatus from the box as set above, so the value holds even if the box is
		// never clicked; this also replaces any value given earlier through setNotifyAttendees.
		checkboxStatus = notifyAttendeesButton.getSelection();
		// createButton adds a column to buttoncmp's GridLayout for each button, so the three
		// buttons end in one row in this order, with OK as the default button.
		createButton(buttoncmp, ADD_CONTACT_ID, ADD_CONTACT_STRING, false);
		createButton(buttoncmp, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(buttoncmp, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	private boolean getInitStatus(){
		// Only meeting entries start with notification on.
		if(action.getEntryType()==E_Action_Entry_Type.MEETING){
		return true;}
		return false;
		
	}
	protected void filterUpdated(FilterExpr filter) {
	  	try {
	  		// Reloads the left table from every contact matching the filter, minus those in the
	  		// right table; on a database error the trace is printed and the left table keeps its
	  		// old rows.
	  		List<DO_DaishoObject> filteredList = DH_Contact_Handler.getInstance().getAll(DO_Contact_Type.getInstance(), filter);
	  		// Uses the right table's shown rows rather than its input, since to.add and to.remove
	  		// change only the viewer's items, not the input list.
	  		filteredList.removeAll(fillUpdatedList());
	  		from.setInput(filteredList);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void addEvent() {
		// Moves each selected contact from left to right; selected entries that are not DO_Contact
		// are skipped.
		StructuredSelection selections = (StructuredSelection) from.getSelection();
		for(Object obj : selections.toArray()){
			if(obj instanceof DO_Contact){
				DO_Contact contact = (DO_Contact) obj;
				to.add(contact);
				from.remove(contact);
			}
		}
	}
	protected void removeEvent() {
		// Mirror of addEvent: moves selected contacts back to the left table.
		StructuredSelection selections = (StructuredSelection) to.getSelection();
		for(Object obj : selections.toArray()){
			if(obj instanceof DO_Contact){
				DO_Contact contact = (DO_Contact) obj;
				from.add(contact);
				to.remove(contact);
			}
		}
	}
	
	private void setInitialFromInput() {
		List<DO_Contact> allNewContacts = getAllContacts();
		// Example: with contacts A, B and C where A is the only participant, the left table gets B
		// and C.
		allNewContacts.removeAll((Collection<?>) to.getInput());
		from.setInput(allNewContacts);
	}
	
	private List<DO_Contact> getAllContacts(){
		return DH_Contact_Handler.getInstance().getAllContact();
	}

  private List<DO_Contact> getContactsFromPairs(){
  	List<DO_Contact> alreadyInContacts = new ArrayList<DO_Contact>();
  	for(Pair<DO_Relationship, DO_Contact> aPair : initialRelations){
  		// E2 is the contact side of each pair; E1 holds the relationship.
  		DO_Contact currentContact = aPair.getE2();
  		alreadyInContacts.add(currentContact);
  	}
  	return alreadyInContacts;
  }
  
  	@Override
	protected Point getInitialSize() {
		// Fixed start size in pixels, wide enough for both tables with their 175 and 125 pixel
		// columns.
		return new Point(700, 375);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("ContactSelectionDialog.7")); //$NON-NLS-1$
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId==ADD_CONTACT_ID) {
			addingNewContact();
			return;
		}
		if (buttonId == IDialogConstants.OK_ID) {
			newListOfPairs = fillInNewPairs();
			// Contacts read once from the table and later used to find which initial participants
			// were dropped.
			List<DO_Contact> contacts = fillUpdatedList();
			// The attendee e-mail step runs before the action's participants are changed: if it
			// is cancelled, the action stays as it was and the dialog stays open, because
			// returning here skips super.buttonPressed. With an empty selection it asks nothing.
			if(this.checkboxStatus && !newListOfPairs.isEmpty() && !attendeesProcess()){
				return;
			}
			// Deletion works on the original pairs while storing uses newListOfPairs, which also
			// holds kept participants with their reused relationships, so each remaining
			// participant is handed to the action again.
			deleteObsoleteRelations(contacts);
			addListForStorage(newListOfPairs);
		}
		
		if (buttonId == IDialogConstants.CANCEL_ID) {
			// On Cancel the result is the unchanged initial pairs, so callers see no change.
			newListOfPairs = initialRelations;
		}
		// Dialog.buttonPressed maps OK and Cancel to okPressed and cancelPressed, which close the
		// dialog with that return code.
		super.buttonPressed(buttonId);
	}
	//TODO rename 
	public boolean doNotifyAttendees() {
		return this.checkboxStatus;
	}
    
	/**
	 * Only has effect after the button bar is built, because createButtonsForButtonBar resets
	 * checkboxStatus from the check box.
	 */
	public void setNotifyAttendees(boolean value) {
	   	 checkboxStatus = value;
	}
	
	private void addListForStorage(List<Pair<DO_Relationship, DO_Contact>> newListOfPairs){
		 for(Pair<DO_Relationship,DO_Contact> pair  : newListOfPairs){
			 // Every pair is passed on, whether its relationship is reused or newly created.
			 action.addParticipantForStoring(pair);
		 }
	}
	
	private List<Pair<DO_Relationship, DO_Contact>> fillInNewPairs() {
		List <Pair<DO_Relationship, DO_Contact>> newListOfPairs=new ArrayList<Pair<DO_Relationship, DO_Contact>>();
		List<DO_Contact>updatedList=this.fillUpdatedList();
		for(DO_Contact contact:updatedList){
			// Looks up the contact's relationship among the initial pairs; a found one is reused
			// as is, so its invitation, role and e-mail settings carry over.
			DO_ActionContacts_Relationship currel = EmailCalendarInterface.getRelationshipFromPairsList(this.initialRelations, contact);
			if (currel!=null){
				newListOfPairs.add(new Pair<DO_Relationship, DO_Contact>(currel, contact));
			}
			else{
				//TODO probably use Action relationship type instead?
				DO_ActionContacts_Relationship newrel = DO_ActionContacts_RelationshipType.getInstance().createNewObj();
				newrel.setInvitation(E_ICalInvitation.NOT_INVITED.getCode());
				newrel.setRole(E_ICalRole.REQ_PARTICIPANT.getCode());
				newrel.setKeyLeft(contact.getPrimaryKey());
				newrel.setKeyRight(action.getPrimaryKey());
				Pair<DO_Relationship, DO_Contact> pair = new Pair<DO_Relationship, DO_Contact>(newrel, contact);
				newListOfPairs.add(pair); 
			}
		}
		return newListOfPairs;
	}


	
	public List<DO_Contact>fillUpdatedList(){
		List<DO_Contact>updatedList = new ArrayList<DO_Contact>();
		// Reads the right table's rows in shown order; each row is cast to DO_Contact, since only
		// contacts are put there.
		for(int i=0;i<to.getTable().getItemCount();i++){
			updatedList.add((DO_Contact) to.getElementAt(i));
		}
		return updatedList;
	}
	
	public void deleteObsoleteRelations(List<DO_Contact>updatedList){
		// Example: with initial participants A and B and the table now holding B and C, only A's
		// pair is deleted; C gets a new pair in fillInNewPairs.
		for (Pair<DO_Relationship,DO_Contact> currentPair : this.initialRelations){
			DO_Contact theContact = currentPair.getE2();
			if(!updatedList.contains(theContact)){
				action.deleteParticipantFromDepObj(currentPair);
			}
		}
	}
	
	protected void addingNewContact() {
		// This local action shadows the field; it runs the contact creation flow with this
		// dialog's shell.
		SimpleAddNewContactAction action =new SimpleAddNewContactAction(this.getShell(), null, null);
		action.run();
		if (action.isAdded()){
			// After a successful add, the new contact is taken as the first element of the shared
			// contact selection and appended to the right table.
			StructuredSelection selection = (StructuredSelection) (Object) SelectionService.getInstance().getSelection(Id.CONTACT);
			Object obj = selection.getFirstElement();
			if (obj instanceof DO_Contact){
				addToToList((DO_Contact)obj);
			}
		} 
	}
	
	private void addToToList(DO_Contact newContact){
		if (newContact!=null){
			// Rebuilds the input from the shown rows plus the new contact, so contacts moved over
			// earlier are kept when setInput replaces the items.
			List<DO_Contact>newList = fillUpdatedList();
			newList.add(newContact);
			to.setInput(newList);
		}
	}
	public List<Pair<DO_Relationship, DO_Contact>> getNewListOfPairs()
	{
		return this.newListOfPairs;
		
	}

	private boolean attendeesProcess() {
		boolean hasNewAttendees = false;
		// Reads the field set by buttonPressed just before this call.
		List<Pair<DO_Relationship,DO_Contact>> newListOfPairs = this.getNewListOfPairs();
		if (newListOfPairs!=null&&!newListOfPairs.isEmpty()){
			hasNewAttendees = true;
			// Lets the user pick e-mail addresses for the new participant list; anything but OK
			// returns false, and buttonPressed then keeps the dialog open.
			SelectEmailsDialog sed = new SelectEmailsDialog(this.getShell(), newListOfPairs);
			int status = sed.open();
			if (status != SelectEmailsDialog.OK) {
				return false;
			}
		
		}
		// Reached only with a null or empty list. It scans the action's current participants and,
		// at the first one whose relationship has no e-mail address while the contact has some,
		// opens the selection for all of them. OK there queues them for storing and returns true,
		// and cancel returns false. With no such participant it returns true.
		if (!hasNewAttendees){
			List<Pair<DO_Relationship,DO_Contact>> pairsList = action.getParticipantsWithSettings();
			for(Pair<DO_Relationship, DO_Contact> currentPair : pairsList){
				DO_ActionContacts_Relationship acrel = (DO_ActionContacts_Relationship) currentPair.getE1();
				DO_Contact contact = currentPair.getE2();
				if(acrel.getAllEmailAddresses().length == 0 && !contact.getAssociatedEmailAddresses().isEmpty()){
					SelectEmailsDialog sed = new SelectEmailsDialog(this.getShell(), pairsList);
					int status = sed.open();
					if (status == SelectEmailsDialog.OK) {
						try{
						this.addListForStorage(pairsList);
						} catch(Exception e){
							e.printStackTrace();
						}
						return true;
					}
					else {
						return false;
					}
				}	
			} return true;
		} 
		else {
			return true;
		}	
	}
}
