/*
 * Modal dialog that creates a new calendar action or edits an existing one, binding each input
 * widget to one attribute of the action. The constructors only fix the title and either the action
 * to edit or the entry type for a new one. createDialogArea then builds a fresh action if needed,
 * presets it from the active week view's selection, and calls buildContent, which creates the
 * widgets, registers every bound one in lstDaishoGUIElements and loads their values last.
 * processUntimedSelection keeps the time widgets in line with the timed, untimed or whole-day
 * choice, saving and restoring earlier times in shared fields. On OK, buttonPressed checks
 * licensing, dates and repeat rules, writes the widgets back, updates participant invitation
 * states, stores the action and may export iCalendar invitations; on Cancel it deletes a new
 * action already stored and keeps unstored history entries.
 */
package com.miberex.daisho.cal.gui;

import com.miberex.daisho.core.activation.internal.LicensingImpl;
import com.miberex.daisho.core.activation.internal.RegistrationImpl;
import com.miberex.daisho.cal.Daisho_Calendar;
import com.miberex.daisho.cal.actions.ExportICalendarAction;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_ContactsHistory_Handler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DH_DayPresence_Handler;
import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DH_Presence_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_Relationship;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.business.obj.DO_DayPresence;
import com.miberex.daisho.core.business.obj.DO_DayPresence_Type;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.business.obj.DO_Presence;
import com.miberex.daisho.core.business.obj.DO_Presence_Type;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.err.InvalidDateFormat;
import com.miberex.daisho.core.gui_related.ActionToGUIMapper;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.prefs.Cal_Preferences;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.gui.tables.util.ViewerUtils;
import com.miberex.daisho.gui_core.ChosenGUISettings;
import com.miberex.daisho.gui_core.dialogs.DialogHistory;
import com.miberex.daisho.gui_core.trial.TrialExpiredDialog;
import com.miberex.daisho.gui_core.widgets.DW_ActionTypeIcon;
import com.miberex.daisho.gui_core.widgets.DW_Alarm;
import com.miberex.daisho.gui_core.widgets.DW_CheckButton;
import com.miberex.daisho.gui_core.widgets.DW_ComboTimedType;
import com.miberex.daisho.gui_core.widgets.DW_Combo_CT_Fix;
import com.miberex.daisho.gui_core.widgets.DW_Combo_Presence;
import com.miberex.daisho.gui_core.widgets.DW_ContextSelection;
import com.miberex.daisho.gui_core.widgets.DW_Duration;
import com.miberex.daisho.gui_core.widgets.DW_EntryDateTime;
import com.miberex.daisho.gui_core.widgets.DW_EntryString;
import com.miberex.daisho.gui_core.widgets.DW_EntryText;
import com.miberex.daisho.gui_core.widgets.DW_GoalSelection;
import com.miberex.daisho.gui_core.widgets.DW_Priority;
import com.miberex.daisho.gui_core.widgets.DW_RepeatEntry;
import com.miberex.daisho.gui_core.widgets.DW_TimeBeforeAfter;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;
import com.miberex.daisho.gui_core.widgets.IRepeatChangedListener;
import com.miberex.daisho.ical.E_ICalInvitation;
import com.miberex.daisho.ical.E_ICalRole;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class Dialog_CalItem_Edit extends Dialog implements IContextProvider, IRepeatChangedListener {
	/**
	 * Read-only warning text in the time group; the start widget's modify listener shows it when
	 * the start lies before the current moment and hides it otherwise.
	 */
	private Text txtDateInThePast;

	/**
	 * Records which time mode processUntimedSelection applied last, so a switch can tell whether
	 * the widgets still hold real timed values worth saving before they are cleared.
	 */
	private enum E_PreviousTimeType {wasTimed, wasUntimed, wasWholeDay, undef};
	
	private Logger log =  Logger.getLogger(Dialog_CalItem_Edit.class);
	
	private String title;
	private DW_EntryText wResult;
	private CLabel patternLabel_3;
	private CLabel patternLabel_2;
	private CompActionContacts compContacts;
	private DW_Priority comboPriority;
	private CLabel lblPriority;
	private DW_EntryDateTime wDueDate;
	private CLabel lblSubject;
	private CLabel lblEntryType;
	private Composite groupStatus;
	private TabFolder tabFolder;
	private Composite groupTime;
	private Composite topComp;
	private CLabel patternLabel_1;
	private StyledText repeatText;
	private DW_EntryString wNote;
	private DW_Alarm comboRingAlarmDue;
	private DW_Duration wDuration;
	private DW_ActionTypeIcon wActionTypeIcon;
	private DW_TimeBeforeAfter w_TimeAfter;
	private DW_Alarm wPrepTimeAlarm;
	private DW_EntryText txtPrepComment;
	private DW_TimeBeforeAfter w_TimeBefore;
	private DW_GoalSelection txtGoal;
	private DW_EntryDateTime wStartDateTime;
	private DW_EntryDateTime wEndDateTime;
	private DW_EntryText wLocation;
	private DW_Combo_Presence combo_Presence;
	private Text txtProject;
	private DW_ContextSelection dw_ContextSelection;
	private DW_EntryText wDescription;
	private DW_Combo_CT_Fix combo_EntryType;
	private CompWeek compWeek;
    protected Object result;
    protected Shell shell;
    private DO_Action daishoAction;
	/**
	 * Every widget bound to an action attribute. loadFromAttr and storeAttr walk this list in
	 * insertion order, so a widget that is never added here is neither filled from nor written
	 * back to the action. It is created in createDialogArea just before buildContent fills it.
	 */
	private List<IDaishoWidget> lstDaishoGUIElements;
	private Cal_Preferences prefs;
	private GuiElementBroker guiElementBrooker;
	/**
	 * True for a new entry until preset_Values finds a selected range or a preset type. While it
	 * is true and the duration widget still holds its default, changing the entry type recomputes
	 * the end time in setDefaultDuration.
	 */
	private boolean bPreSetData;
	/**
	 * Set only when createDialogArea had to create the action. It suppresses the repeat-change
	 * confirmation in storeAttr and lets Cancel delete a new action that was already stored.
	 */
	private boolean bNewEntry;
	/**
	 * Besides marking a new entry, it picks the help context, the default duration in
	 * preset_Values and forces whole-day mode for a day event after loading.
	 */
	private E_Action_Entry_Type preset_new_type;  //null, if edit
	private CLabel lblContext;
	private Button btnProject;
	private CLabel lblPresence;
	private CLabel lblLoaction;
	private CLabel btnGoal;
	private DW_CheckButton wPersonalButton;
	private DO_Contact contact = null;  // when called from Contact detail view which attaches actions to the contact
	private CLabel lblStart;
	private CLabel lblDate;
	private CLabel lblEnd;
	private CLabel lblTime_2;
	private CLabel lblDuration;
	/**
	 * Chooses between timed, untimed and whole-day; every change is routed through
	 * processUntimedSelection, which enables or clears the start, end, duration and buffer
	 * widgets.
	 */
	private DW_ComboTimedType comboUntimed;
	private DW_EntryText txtWrapupComment;
	private Button createHistoryButton;
	private DW_RepeatEntry w_RepeatEntry;
	protected int oldSelectionInTab;

	/**
	 * Stays false while buildContent loads the widgets, so selection events fired during loading
	 * skip the repeat check in the untimed combo listener; set to true right after loadFromAttr.
	 */
	private boolean initialised=false;
	/**
	 * Start and end saved before switching to whole-day or untimed mode and written back when the
	 * user returns to timed mode; null until the first such save.
	 */
	private GregorianCalendar oldStart;
	private GregorianCalendar oldEnd;
	/**
	 * Preparation and wrap-up minutes saved together with oldStart and oldEnd, restored into the
	 * before and after widgets on the way back to timed mode.
	 */
	private Integer oldMinBefore = 0;
	private Integer oldMinAfter = 0;
	private TabItem tbtmAdvanced;
	/**
	 * Optional presets set through the setters before the dialog opens; loadFromAttr applies
	 * description and goal only to empty fields and the context whenever it is non-null.
	 */
	private String description=null;
	private DO_Goal goal=null;
	private DO_Context context=null; 
	
	
	/**
	 * For a new entry this is null until createDialogArea has created the action; afterwards it is
	 * the same object the widgets write into.
	 */
	public DO_Action getAction() {
		return daishoAction;
	}

	/**
	 * All three date widgets must report valid input; buttonPressed returns without closing the
	 * dialog and without any message when this is false.
	 */
	private boolean datesValid() {
		if ((wStartDateTime.isValid()) && (wEndDateTime.isValid()) && (wDueDate.isValid())) return true;
		return false;
	}

	/**
	 * Opens the editor for an entry shown in a calendar view. For a repeated entry or an exception
	 * of one, a first dialog asks whether to edit only this occurrence or the whole series.
	 */
	public static void openEditDalog(ActionToGUIMapper daisho_ActionToGuiMapper, Shell shell) {
		if (daisho_ActionToGuiMapper.isRepeatEntry() || daisho_ActionToGuiMapper.isRepeatException()) {
			Dialog_SingleOrRepeatEdit singleEditDialog = new Dialog_SingleOrRepeatEdit(shell);
			singleEditDialog.setBlockOnOpen(true);
			singleEditDialog.open();
			// Only OK continues; closing the choice dialog any other way opens no editor.
			if (singleEditDialog.getReturnCode() == Dialog.OK) {
				boolean do_single = singleEditDialog.isSingleSelected();
				DO_Action action;
				// A single-occurrence edit works on the exception object, otherwise the series
				// object is edited.
				if (do_single) 
					action = daisho_ActionToGuiMapper.getRepeatException();
				else
					action = daisho_ActionToGuiMapper.getRepeatSeries();
				Dialog_CalItem_Edit dialog_new = new Dialog_CalItem_Edit(shell, action);
				dialog_new.open();
			}
		}
		else {
			// A plain entry is edited directly through the action held by the mapper.
			DO_Action action = daisho_ActionToGuiMapper.getAction();
			Dialog_CalItem_Edit dialog_new = new Dialog_CalItem_Edit(shell, action);
			dialog_new.open();
		}
	}
	
	/**
	 * Edit constructor. The title joins a message text, the decoded action type and the
	 * description of the given action, which must therefore be non-null. preset_new_type stays
	 * null, marking an edit.
	 */
	public Dialog_CalItem_Edit(Shell parent, DO_Action par_action) {
		super(parent);
		setShellStyle(SWT.CLOSE | SWT.PRIMARY_MODAL);
		this.daishoAction = par_action;
		title = Messages.getString("CalendarView.10")+" "+ par_action.getActionTypeDecode()+": "+par_action.getDesc();
		preset_new_type = null;
	}

	/**
	 * New-entry constructor that never attaches the contact selected in the contact detail view.
	 */
	public Dialog_CalItem_Edit(Shell parent, E_Action_Entry_Type par_type) {
		this(parent, par_type, false);
	}
	
	public Dialog_CalItem_Edit(Shell parent, E_Action_Entry_Type par_type, boolean attachCurrentContact) {
		super(parent);
		setShellStyle(SWT.CLOSE | SWT.PRIMARY_MODAL);
		daishoAction = null;
		this.preset_new_type = par_type;
		// Only codes 1 to 4 set a title; any other code leaves title null, and configureShell then
		// passes null to setText.
		switch(par_type.code()) {
		case 1: title =  Messages.getString("CalendarView.11");
			break;
		case 2: title = Messages.getString("CalendarView.15");
			break;
		case 3: title = Messages.getString("CalendarView.13");
			break;
		case 4: title = Messages.getString("CalendarView.26");
			break;
		}
		// When asked, the contact currently selected in the contact detail view becomes a
		// participant of the new entry, unless it is the database owner's own contact, which is
		// dropped so the owner is not added as an attendee.
		if (attachCurrentContact) {
			contact = this.getCurrentContact();
			if (contact != null) {
				DO_Database_Owner dbOwner = DH_Database_Owner_Handler.getInstance().getDBOwner();
				if (dbOwner != null)
					if (contact.getPrimaryKey().equals(dbOwner.getContact().getPrimaryKey()))
						contact = null;
			}
		}
	}

	/**
	 * Finds the contact detail view in the active workbench page and returns its selected object
	 * when that is a contact; null when the view is not open or the selection holds something
	 * else.
	 */
	private DO_Contact getCurrentContact() {
		DO_Contact ret=null;
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.miberex.daisho.contacts.gui.ContactDetailView");
		if (view != null) {
			ISelection selection= view.getSite().getSelectionProvider().getSelection();
			DO_DaishoObject object= ViewerUtils.getObject(selection);
			if (object != null)
				if (object instanceof DO_Contact) 
					ret = (DO_Contact)object;
		}
		return ret;
	}

	@Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new FormLayout());

        prefs = Cal_Preferences.getInstance();
		guiElementBrooker = GuiElementBroker.getInstance();

		// No action passed in means a new entry; bPreSetData starts true so the entry type's
		// default duration may still shape the end time.
		if (daishoAction==null) {  //new entry to be created
			bPreSetData = true;
			bNewEntry = true;
			DO_Action_Type action_type = DO_Action_Type.getInstance(); 
			// The fresh action is created through the action type singleton and still carries the
			// placeholder primary key until it is stored.
			daishoAction = (DO_Action) action_type.createNewObj();
			if (preset_new_type != null) {
				daishoAction.setEntryType(preset_new_type);
				// Meetings, calls and every other preset type each get their own help context on
				// the dialog shell.
				if (preset_new_type == E_Action_Entry_Type.MEETING)
					PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(),"com.miberex.daisho.cal.Cal_NewMeet_ActionID");
				else if (preset_new_type == E_Action_Entry_Type.CALL)
					PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(),"com.miberex.daisho.cal.Cal_NewCall_ActionID");
				else
					PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(),"com.miberex.daisho.cal.Cal_NewTask_ActionID");
			}
			else
				daishoAction.setEntryType(E_Action_Entry_Type.MEETING);  // will determine default duration
			//--
			DO_Context context = ChosenGUISettings.getInstance().getActiveContext();
			// The context and goal active in the main window become the defaults for the new
			// entry; a null value leaves the attribute untouched. These locals shadow the fields
			// of the same names.
			if (context!=null)
				daishoAction.setContext(context);
			//--
			DO_Goal goal = ChosenGUISettings.getInstance().getActiveGoal();
			if (goal!=null)
				daishoAction.setGoal(goal);
			//--
			if (contact != null) {
				// Builds a contact-to-action relationship with the contact on the left key and the
				// new action on the right, marked not invited and as a required participant, and
				// queues it so it is stored together with the action.
				DO_ActionContacts_Relationship newrel = DO_ActionContacts_RelationshipType.getInstance().createNewObj();
				newrel.setInvitation(E_ICalInvitation.NOT_INVITED.getCode());
				newrel.setRole(E_ICalRole.REQ_PARTICIPANT.getCode());
				newrel.setKeyLeft(contact.getPrimaryKey());
				newrel.setKeyRight(daishoAction.getPrimaryKey());
				Pair<DO_Relationship,DO_Contact> pair=new Pair<DO_Relationship,DO_Contact>(newrel,contact);
				daishoAction.addParticipantForStoring(pair);
			}
			//--
			preset_Values(false);
		}
		else
			bPreSetData = false;
		// Created on both paths right before buildContent, which adds every bound widget to it.
		lstDaishoGUIElements = new ArrayList(20);

		// After building, the container is laid out once so the FormData attachments set late in
		// buildContent take effect.
		buildContent(container);
		container.layout();
		return container;
	}
	
	/**
	 * Derives start, end, context and presence of a new action from the active week view. With a
	 * selected range both ends are taken as they are; with only a start, the end is derived when a
	 * type was preset. dateOnly true would skip context and presence.
	 */
	private void preset_Values(boolean dateOnly) {
		if (guiElementBrooker != null) {
			compWeek = guiElementBrooker.getActiveCompWeek();
			if (compWeek != null) {
				// Without a selected range the time of the last click in the week view is used as
				// the start.
				GregorianCalendar dtFrom = compWeek.getSelectionFrom();
				if (dtFrom==null) 
					dtFrom = compWeek.getLastClickTime();

				GregorianCalendar dtTo = compWeek.getSelectionTo();
				// A full selected range wins over any default duration, so bPreSetData is cleared
				// and a later type change will not move the end.
				if ((dtFrom != null) && (dtTo != null)) {
					bPreSetData = false;
					daishoAction.setStart(dtFrom);
					daishoAction.setEnd(dtTo);
				}
				else if (dtFrom != null) {
					// Only a start is known; without a preset type the end stays as the new action
					// had it.
					daishoAction.setStart(dtFrom);

					if (preset_new_type != null) {
						bPreSetData = false;
						// A day event spans the whole day: a start at 10:15 is floored to
						// 00:00:00, and the end becomes one day later minus one second, 23:59:59
						// of the same day.
						if (preset_new_type ==  E_Action_Entry_Type.DAY_EVENT) {
								dtFrom = DT_Utils.floorToWholeDay(dtFrom);
								dtTo = (GregorianCalendar) dtFrom.clone();
								dtTo.add(Calendar.DAY_OF_YEAR, 1);
								dtTo.add(Calendar.SECOND, -1);
						} else {
							// Other types end after the preference's default duration for their
							// code; a click at 09:00 with a default of 30 minutes gives an end of
							// 09:30.
							dtTo = (GregorianCalendar) dtFrom.clone();
							Integer newDuration = prefs.getDefaultDuration_minutes(preset_new_type.code().toString()); 
							dtTo.add(Calendar.MINUTE, newDuration);
						}
						daishoAction.setStart(dtFrom);
						daishoAction.setEnd(dtTo);
					}
				}
				// The context comes from the week view's mapping of that time, and the presence
				// from getPresenceForDate; a null presence leaves the attribute unchanged.
				if ((dtFrom != null) && (!dateOnly)) {
					daishoAction.setContext(compWeek.getContextFromTime(dtFrom));
					DO_Presence presence = getPresenceForDate(dtFrom);
					if (presence != null) {
						daishoAction.setPresence(presence.getPrivDesc());
					}
				}
			}
		}
	}

	/**
     * Return the initial size of the dialog.
     */
    @Override
    protected Point getInitialSize() {
        // Fixed pixel size matching the absolute bounds and form offsets used in buildContent.
        return new Point(750, 583);
    }

    /**
     * Creates all widgets, binds each to its action attribute and registers it. build_time_group
     * must run first because the repeat widget, the buffer widgets and both alarms take the start
     * or end widget as reference, and wEndDateTime is linked to wDuration further down.
     * loadFromAttr runs only at the end, once every widget is in the list.
     */
    protected void buildContent(Composite comp) {
    	topComp = new Composite(comp, SWT.BORDER);
    	FormData fd_topComp = new FormData();
    	fd_topComp.bottom = new FormAttachment(0, 87);
    	fd_topComp.top = new FormAttachment(0, 11);
    	fd_topComp.right = new FormAttachment(0, 733);
    	fd_topComp.left = new FormAttachment(0, 9);
    	topComp.setLayoutData(fd_topComp);

    	lblEntryType = new CLabel(topComp, SWT.RIGHT);
    	lblEntryType.setBounds(15, 10, 75, 20);
    	lblEntryType.setText(Messages.getString("Dialog_CalItem_Edit.3"));

    	combo_EntryType = new DW_Combo_CT_Fix(topComp, SWT.BORDER);
    	combo_EntryType.setBounds(131, 10, 160, 20);
    	   	
    	try {
    		// If binding fails, the stack trace is printed and building goes on; the widget is
    		// still added to the list, just without an attribute. The same pattern repeats for
    		// every bound widget below.
    		combo_EntryType.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.ENTRYTYPE));
    	} catch (Err_InvalidAttrType e1) {
    		e1.printStackTrace();
    	}
    	lstDaishoGUIElements.add(combo_EntryType);

    	wDescription = new DW_EntryText(topComp, SWT.BORDER,SWT.NONE);
    	wDescription.setBounds(95, 40, 580, 20);
    	try {
    		wDescription.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.DESC));
    	} catch (Err_InvalidAttrType e1) {
    		e1.printStackTrace();
    	}
    	lstDaishoGUIElements.add(wDescription);
    	
    	lblSubject = new CLabel(topComp, SWT.RIGHT);
    	lblSubject.setBounds(15, 40, 75, 20);
        lblSubject.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
    	lblSubject.setText(Messages.getString("Dialog_CalItem_Edit.5"));

    	wPersonalButton = new DW_CheckButton(topComp, SWT.CHECK);
    	wPersonalButton.setBounds(336, 10, 62, 20);
    	wPersonalButton.setText(Messages.getString("Dialog_CalItem_Edit.6"));  //private";
    	try {
    		wPersonalButton.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.PRIVATE));
    	} catch (Err_InvalidAttrType e1) {
    		e1.printStackTrace();
    	}
    	lstDaishoGUIElements.add(wPersonalButton);
    	
    	wActionTypeIcon = new DW_ActionTypeIcon(topComp, SWT.NONE);
    	wActionTypeIcon.setBounds(95, 10, 30, 20);
    	try {
    		// The icon is bound to the same entry type attribute as the combo; the combo's
    		// selection listener keeps the icon in step while editing.
    		wActionTypeIcon.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.ENTRYTYPE));
    	} catch (Err_InvalidAttrType e1) {
    		e1.printStackTrace();
    	}
    	lstDaishoGUIElements.add(wActionTypeIcon);
    				   	
    	//Group "When"
    	build_time_group(comp);

    	// The tab folder fills the right column; its bottom edge is attached later to the bottom
    	// of groupStatus, once that composite exists.
    	tabFolder = new TabFolder(comp, SWT.BORDER);
    	FormData fd_tabFolder = new FormData();
    	fd_tabFolder.top = new FormAttachment(0, 103);
    	fd_tabFolder.right = new FormAttachment(0, 733);
    	fd_tabFolder.left = new FormAttachment(0, 347);
    	tabFolder.setLayoutData(fd_tabFolder);

    	TabItem tbtmGeneral = new TabItem(tabFolder, SWT.NONE);
    	tbtmGeneral.setText(Messages.getString("Dialog_CalItem_Edit.7"));  //General

    	Composite compGeneral = new Composite(tabFolder, SWT.NONE);
    	compGeneral.setLayout(new FormLayout());
    	compGeneral.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
    	// INHERIT_FORCE makes every child of the General tab draw on the widget background colour
    	// set just above.
    	compGeneral.setBackgroundMode(SWT.INHERIT_FORCE);
    	tbtmGeneral.setControl(compGeneral);
    	    	
    	lblContext = new CLabel(compGeneral, SWT.RIGHT);
    	FormData fd_lblContext = new FormData();
    	fd_lblContext.bottom = new FormAttachment(0, 60);
    	fd_lblContext.top = new FormAttachment(0, 40);
    	fd_lblContext.right = new FormAttachment(0, 95);
    	fd_lblContext.left = new FormAttachment(0, 25);
		lblContext.setLayoutData(fd_lblContext);
		lblContext.setText(Messages.getString("Dialog_CalItem_Edit.8"));  //Context:

		dw_ContextSelection = new DW_ContextSelection(compGeneral, SWT.NONE);
    	FormData fd_dw_ContextSelection = new FormData();
		fd_dw_ContextSelection.bottom = new FormAttachment(0, 60);
		fd_dw_ContextSelection.top = new FormAttachment(0, 40);
		fd_dw_ContextSelection.left = new FormAttachment(0, 100);
		dw_ContextSelection.setLayoutData(fd_dw_ContextSelection);
    	try {
    		dw_ContextSelection.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.CONTEXT));
    	} catch (Err_InvalidAttrType e1) {
    		e1.printStackTrace();
    	}
    	lstDaishoGUIElements.add(dw_ContextSelection);
    	
		btnGoal = new CLabel(compGeneral, SWT.NONE);
		btnGoal.setAlignment(SWT.RIGHT);
		FormData fd_btnGoal = new FormData();
		fd_btnGoal.bottom = new FormAttachment(0, 85);
		fd_btnGoal.top = new FormAttachment(0, 65);
		fd_btnGoal.right = new FormAttachment(0, 95);
		fd_btnGoal.left = new FormAttachment(0, 25);
		btnGoal.setLayoutData(fd_btnGoal);
		btnGoal.setText(Messages.getString("Dialog_CalItem_Edit.9"));  //Goal
    			
		// Read-only goal picker whose right edge follows the context selection widget, so both
		// line up.
		txtGoal = new DW_GoalSelection(compGeneral, SWT.READ_ONLY);
    	FormData fd_txtGoal = new FormData();
    	fd_txtGoal.right = new FormAttachment(dw_ContextSelection, 0, SWT.RIGHT);
		fd_txtGoal.bottom = new FormAttachment(0, 85);
		fd_txtGoal.top = new FormAttachment(0, 65);
		fd_txtGoal.left = new FormAttachment(0, 100);
		txtGoal.setLayoutData(fd_txtGoal);
    	try {
    		txtGoal.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.GOAL));
    	} catch (Err_InvalidAttrType e1) {
    		e1.printStackTrace();
    	}
    	lstDaishoGUIElements.add(txtGoal);

    	// The presence combo's FormData edges are filled in further down, after lblPresence,
    	// wLocation and patternLabel_1 have been created, because a FormAttachment can only point
    	// at an existing control.
    	combo_Presence = new DW_Combo_Presence(compGeneral, SWT.BORDER);
    	combo_Presence.setLayout(new FillLayout());
    	FormData fd_combo_Presence = new FormData();
		combo_Presence.setLayoutData(fd_combo_Presence);
    	try {
    		combo_Presence.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.PRESENCE));
    	} catch (Err_InvalidAttrType e1) {
    		e1.printStackTrace();
    	}
    	lstDaishoGUIElements.add(combo_Presence);

		lblPresence = new CLabel(compGeneral, SWT.RIGHT);
		fd_combo_Presence.left = new FormAttachment(lblPresence, 5, SWT.RIGHT);
		FormData fd_lblPresence = new FormData();
		fd_lblPresence.bottom = new FormAttachment(0, 200);
		fd_lblPresence.top = new FormAttachment(0, 180);
		fd_lblPresence.right = new FormAttachment(0, 95);
		fd_lblPresence.left = new FormAttachment(0, 20);
		lblPresence.setLayoutData(fd_lblPresence);
		lblPresence.setText(Messages.getString("Dialog_CalItem_Edit.10")); //Presence:

		wLocation = new DW_EntryText(compGeneral, SWT.BORDER, SWT.NONE);
		wLocation.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_BACKGROUND));
    	fd_combo_Presence.bottom = new FormAttachment(wLocation, -5, SWT.TOP);
    	fd_combo_Presence.right = new FormAttachment(wLocation, 0, SWT.RIGHT);
    	FormData fd_wLocation = new FormData();
		fd_wLocation.bottom = new FormAttachment(0, 225);
		fd_wLocation.top = new FormAttachment(0, 205);
		fd_wLocation.right = new FormAttachment(0, 335);
		fd_wLocation.left = new FormAttachment(0, 100);
		wLocation.setLayoutData(fd_wLocation);
    	try {
    		wLocation.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.LOCATION));
    	} catch (Err_InvalidAttrType e1) {
    		e1.printStackTrace();
    	}
     	lstDaishoGUIElements.add(wLocation);
     	
     	lblLoaction = new CLabel(compGeneral, SWT.RIGHT);
     	FormData fd_lblLoaction = new FormData();
     	fd_lblLoaction.bottom = new FormAttachment(0, 225);
     	fd_lblLoaction.top = new FormAttachment(0, 205);
     	fd_lblLoaction.right = new FormAttachment(0, 95);
     	fd_lblLoaction.left = new FormAttachment(0, 25);
		lblLoaction.setLayoutData(fd_lblLoaction);
		lblLoaction.setText(Messages.getString("Dialog_CalItem_Edit.11")); //Location:

    	patternLabel_1 = new CLabel(compGeneral, SWT.CENTER);
    	fd_combo_Presence.top = new FormAttachment(patternLabel_1, 5, SWT.BOTTOM);
    	FormData fd_patternLabel_1 = new FormData();
    	fd_patternLabel_1.bottom = new FormAttachment(0, 175);
        fd_patternLabel_1.top = new FormAttachment(0, 155);
        fd_patternLabel_1.right = new FormAttachment(0, 176);
        fd_patternLabel_1.left = new FormAttachment(0, 100);
        patternLabel_1.setLayoutData(fd_patternLabel_1);
        patternLabel_1.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD));
        patternLabel_1.setText(Messages.getString("Dialog_CalItem_Edit.13"));

        Label label = new Label(compGeneral, SWT.SEPARATOR | SWT.HORIZONTAL);
        fd_dw_ContextSelection.right = new FormAttachment(label, 0, SWT.RIGHT);
        FormData fd_label = new FormData();
        fd_label.bottom = new FormAttachment(0, 158);
        fd_label.top = new FormAttachment(0, 150);
        fd_label.right = new FormAttachment(0, 335);
        fd_label.left = new FormAttachment(0, 25);
        label.setLayoutData(fd_label);
        
        // The Advanced tab holds the preparation and wrap-up buffers built later in this method.
        tbtmAdvanced = new TabItem(tabFolder, SWT.NONE);
        tbtmAdvanced.setText(Messages.getString("Dialog_CalItem_Edit.14")); //Advanced

    	Composite compAdvanced = new Composite(tabFolder, SWT.NONE);
    	compAdvanced.setLayout(new FormLayout());
    	compAdvanced.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
    	tbtmAdvanced.setControl(compAdvanced);

    	TabItem tbtmRecurring = new TabItem(tabFolder, SWT.NONE);
    	tbtmRecurring.setText(Messages.getString("Dialog_CalItem_Edit.15"));  //Recurring
    	try {
    		// The repeat widget receives the start and end widgets to compute its pattern. It is
    		// added to the list and registered as listener only when construction and binding both
    		// succeed.
    		w_RepeatEntry = new DW_RepeatEntry(tabFolder, SWT.NONE, this.wStartDateTime, this.wEndDateTime);
    		tbtmRecurring.setControl(w_RepeatEntry);
    		w_RepeatEntry.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.REPEAT));
    		lstDaishoGUIElements.add(w_RepeatEntry);
    		// Each pattern change reaches handleRepeatChanged, which shows the new summary in
    		// repeatText.
    		w_RepeatEntry.addRepeatChangedListener(this);
    	} catch (InvalidDateFormat e2) {
    		e2.printStackTrace();
    	} catch (Err_InvalidAttrType e) {
    		e.printStackTrace();
    	}

    	TabItem tbtmContacts = new TabItem(tabFolder, SWT.NONE);
    	tbtmContacts.setText(Messages.getString("Dialog_CalItem_Edit.16"));  //Contacts

    	// The contacts tab works on the action itself for its participant list, while its bound
    	// attribute is only INCLUDE_MYSELF.
    	compContacts = new CompActionContacts(tabFolder, SWT.NONE, this.daishoAction);
    	try {
    		compContacts.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.INCLUDE_MYSELF));
    	} catch (Err_InvalidAttrType e3) {
    		e3.printStackTrace();
    	}
    	lstDaishoGUIElements.add(compContacts);
        compContacts.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
        tbtmContacts.setControl(compContacts);

        TabItem noteTabItem = new TabItem(tabFolder, SWT.NONE);
        noteTabItem.setText(Messages.getString("Dialog_CalItem_Edit.17")); //Note
        
        Composite compNote = new Composite(tabFolder, SWT.NONE);
        compNote.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
        noteTabItem.setControl(compNote);
        
        // The note allows up to 4000 characters in a wrapped, scrollable multi-line field.
        wNote = new DW_EntryString(compNote, SWT.NONE, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL, false);
        wNote.setTextLimit(4000);
        wNote.setBounds(10, 10, 338, 315);
    	try {
    		wNote.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.NOTE));
    	} catch (Err_InvalidAttrType e1) {
    		e1.printStackTrace();
    	}
    	lstDaishoGUIElements.add(wNote);

		FormData formData_10 = new FormData();
		formData_10.top = new FormAttachment(txtPrepComment, -22, SWT.BOTTOM);
		formData_10.bottom = new FormAttachment(txtPrepComment, 0, SWT.BOTTOM);
		formData_10.left = new FormAttachment(0, 211);
		formData_10.right = new FormAttachment(0, 260);

		// On a new entry type the duration default is re-applied, the icon follows the combo, and
		// choosing a day event switches the time mode to whole-day at once.
		combo_EntryType.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setDefaultDuration(false);
				wActionTypeIcon.select(E_Action_Entry_Type.convert(combo_EntryType.getSelectedObj().getCode()));
				// The selected code table entry is compared by integer code with the day event
				// type.
				if (combo_EntryType.getSelectedObj().getIntCode() == E_Action_Entry_Type.DAY_EVENT.code()) {
					comboUntimed.setWholeDay();
					processUntimedSelection(false);
				}
			}

		});

		lblPriority = new CLabel(topComp, SWT.RIGHT);
		lblPriority.setBounds(392, 10, 53, 18);
		lblPriority.setText(Messages.getString("Dialog_CalItem_Edit.18"));  //Priority:

		comboPriority = new DW_Priority(topComp, SWT.BORDER);
		comboPriority.setBounds(450, 10, 95, 20);
		try {
			comboPriority.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.PRIORITY));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(comboPriority);
        
        // Inside the top composite only the description takes part in keyboard tab traversal.
        topComp.setTabList(new Control[]{wDescription});
		// Linking the end widget to the duration lets an edited end time update the shown
		// duration.
		wEndDateTime.setCorresp_duration(wDuration);
        	                                    	    	
     	// Read-only repeat summary inside the time group; its initial message is replaced by
     	// handleRepeatChanged once the pattern changes.
     	repeatText = new StyledText(groupTime, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
     	FormData fd_repeatText = new FormData();
     	fd_repeatText.top = new FormAttachment(0, 143);
     	fd_repeatText.right = new FormAttachment(0, 303);
     	fd_repeatText.left = new FormAttachment(0, 10);
		repeatText.setLayoutData(fd_repeatText);
		repeatText.setEnabled(false);
		repeatText.setEditable(false);
		repeatText.setText(Messages.getString("Dialog_CalItem_Edit.19"));
		repeatText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
     	
     	CLabel lblDue = new CLabel(groupTime, SWT.RIGHT);
     	FormData fd_lblDue = new FormData();
     	fd_lblDue.top = new FormAttachment(0, 117);
     	fd_lblDue.right = new FormAttachment(0, 95);
     	fd_lblDue.left = new FormAttachment(0, 15);
		lblDue.setLayoutData(fd_lblDue);
		lblDue.setText(Messages.getString("Dialog_CalItem_Edit.20"));  //Due

		// The due date widget gets no start or end role, so it is not linked to the other date
		// widgets.
		wDueDate = new DW_EntryDateTime(groupTime, SWT.NONE, null);
		FormData fd_wDueDate = new FormData();
		fd_wDueDate.top = new FormAttachment(0, 117);
		fd_wDueDate.right = new FormAttachment(0, 291);
		fd_wDueDate.left = new FormAttachment(0, 95);
		wDueDate.setLayoutData(fd_wDueDate);
		try {
			wDueDate.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.DUE));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(wDueDate);

		// The status box sits under the time group with the same width, and its bottom also ends
		// the tab folder.
		groupStatus = new Composite(comp, SWT.BORDER);
		fd_tabFolder.bottom = new FormAttachment(groupStatus, 0, SWT.BOTTOM);
		groupStatus.setLayout(new FormLayout());
		FormData fd_groupStatus = new FormData();
		fd_groupStatus.bottom = new FormAttachment(0, 490);
		fd_groupStatus.top = new FormAttachment(0, 395);
		fd_groupStatus.right = new FormAttachment(groupTime, 317, SWT.LEFT);
		fd_groupStatus.left = new FormAttachment(groupTime, 0, SWT.LEFT);
		groupStatus.setLayoutData(fd_groupStatus);

		// The Done radio is bound to FINISHED and also drives the history button: checking it
		// enables and preselects the button, unchecking disables and deselects it.
		final DW_CheckButton btnDone = new DW_CheckButton(groupStatus, SWT.RADIO);
		FormData fd_btnDone = new FormData();
		fd_btnDone.top = new FormAttachment(0, 15);
		fd_btnDone.left = new FormAttachment(0, 95);
		btnDone.setLayoutData(fd_btnDone);
		btnDone.setText(Messages.getString("Dialog_CalItem_Edit.21"));  //Done
		try {
			btnDone.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.FINISHED));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		btnDone.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (btnDone.getSelection()) {
					createHistoryButton.setEnabled(true);
					createHistoryButton.setSelection(true);
				}
				else {
					createHistoryButton.setEnabled(false);
					createHistoryButton.setSelection(false);
				}
			}
		});
		lstDaishoGUIElements.add(btnDone);
        
		patternLabel_2 = new CLabel(groupStatus, SWT.RIGHT);
		FormData fd_patternLabel_2 = new FormData();
		fd_patternLabel_2.left = new FormAttachment(0, 15);
		fd_patternLabel_2.right = new FormAttachment(0, 90);
		fd_patternLabel_2.top = new FormAttachment(0, 15);
		patternLabel_2.setLayoutData(fd_patternLabel_2);
		patternLabel_2.setText(Messages.getString("Dialog_CalItem_Edit.22"));

		patternLabel_3 = new CLabel(groupStatus, SWT.RIGHT);
		FormData fd_patternLabel_2_1 = new FormData();
	    fd_patternLabel_2_1.width = 80;
	    fd_patternLabel_2_1.left = new FormAttachment(0, 15);
		fd_patternLabel_2_1.top = new FormAttachment(0, 40);
		patternLabel_3.setLayoutData(fd_patternLabel_2_1);
		patternLabel_3.setText(Messages.getString("Dialog_CalItem_Edit.23"));  //Result:

		// The result text allows 1000 characters.
		wResult = new DW_EntryText(groupStatus, SWT.BORDER, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		wResult.setTextLimit(1000);
		FormData fd_textResult = new FormData();
		fd_textResult.right = new FormAttachment(0, 295);
		fd_textResult.top = new FormAttachment(0, 40);
		fd_textResult.bottom = new FormAttachment(0, 85);
		fd_textResult.left = new FormAttachment(btnDone, 0, SWT.LEFT);
		wResult.setLayoutData(fd_textResult);
		try {
			wResult.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.RESULT));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(wResult);
        
		// Opens the history dialog with the result text as currently typed, which has not been
		// written back to the action yet.
		createHistoryButton = new Button(groupStatus, SWT.PUSH);
		FormData fd_createHistoryButton = new FormData();
		fd_createHistoryButton.top = new FormAttachment(0, 10);
		fd_createHistoryButton.left = new FormAttachment(0, 208);
		createHistoryButton.setLayoutData(fd_createHistoryButton);
		createHistoryButton.setText(Messages.getString("Dialog_CalItem_Edit.24"));  //create Historic entry
		createHistoryButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new DialogHistory(getShell(), daishoAction, wResult.getText()).open();
			}
		});
        
		CLabel lblRingAlarm_1_1 = new CLabel(groupTime, SWT.RIGHT);
		FormData fd_lblRingAlarm_1_1 = new FormData();
		fd_lblRingAlarm_1_1.bottom = new FormAttachment(0, 259);
		fd_lblRingAlarm_1_1.top = new FormAttachment(0, 237);
		fd_lblRingAlarm_1_1.right = new FormAttachment(0, 95);
		fd_lblRingAlarm_1_1.left = new FormAttachment(0, 15);
		lblRingAlarm_1_1.setLayoutData(fd_lblRingAlarm_1_1);
		lblRingAlarm_1_1.setText(Messages.getString("Dialog_CalItem_Edit.25"));  //Ring Alarm:

		// Alarm for the entry itself, bound to the alarm object attribute and measured from the
		// start widget. The preparation alarm below binds to the same attribute but is constructed
		// with a different last argument.
		comboRingAlarmDue = new DW_Alarm(groupTime, SWT.NONE, 0);
        FormData fd_comboRingAlarmDue = new FormData();
		fd_comboRingAlarmDue.bottom = new FormAttachment(0, 263);
		fd_comboRingAlarmDue.top = new FormAttachment(0, 237);
		fd_comboRingAlarmDue.right = new FormAttachment(0, 280);
		fd_comboRingAlarmDue.left = new FormAttachment(0, 95);
		comboRingAlarmDue.setLayoutData(fd_comboRingAlarmDue);
        try {
			comboRingAlarmDue.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.ALARMOBJ));
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
        lstDaishoGUIElements.add(comboRingAlarmDue);
        
        comboRingAlarmDue.setReferenceWidget(this.wStartDateTime);
        
        CLabel patternLabel = new CLabel(groupTime, SWT.NONE);
        FormData fd_patternLabel = new FormData();
        fd_patternLabel.bottom = new FormAttachment(0, 231);
        fd_patternLabel.top = new FormAttachment(0, 209);
        fd_patternLabel.right = new FormAttachment(0, 271);
        fd_patternLabel.left = new FormAttachment(0, 95);
        patternLabel.setLayoutData(fd_patternLabel);
        patternLabel.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD));
        patternLabel.setText(Messages.getString("Dialog_CalItem_Edit.27"));
        
        
        Composite grpPreparationtravel = new Composite(compAdvanced, SWT.NONE);
        grpPreparationtravel.setLayout(new FormLayout());
        FormData fd_grpPreparationtravel = new FormData();
        fd_grpPreparationtravel.bottom = new FormAttachment(0, 272);
        fd_grpPreparationtravel.top = new FormAttachment(0, 0);
        fd_grpPreparationtravel.right = new FormAttachment(0, 342);
        fd_grpPreparationtravel.left = new FormAttachment(0, 10);
        grpPreparationtravel.setLayoutData(fd_grpPreparationtravel);
        
        CLabel lblTime = new CLabel(grpPreparationtravel, SWT.CENTER);
        FormData fd_lblTime = new FormData();
        fd_lblTime.top = new FormAttachment(0, 35);
        fd_lblTime.right = new FormAttachment(0, 71);
        lblTime.setLayoutData(fd_lblTime);
        lblTime.setAlignment(SWT.RIGHT);
        lblTime.setText(Messages.getString("Dialog_CalItem_Edit.28"));  //Time:
        
        // Preparation buffer before the start; it is given the start widget and bound to
        // PREPTIME_START.
        w_TimeBefore = new DW_TimeBeforeAfter(grpPreparationtravel, SWT.NONE, DW_TimeBeforeAfter.E_DW_TimeBeforeAfter.BEFORE, wStartDateTime);
        FormData fd_w_TimeBefore = new FormData();
        fd_w_TimeBefore.top = new FormAttachment(lblTime, 0, SWT.TOP);
        fd_w_TimeBefore.right = new FormAttachment(0, 330);
        fd_w_TimeBefore.left = new FormAttachment(0, 77);
        w_TimeBefore.setLayoutData(fd_w_TimeBefore);
        try {
			w_TimeBefore.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.PREPTIME_START));
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
        lstDaishoGUIElements.add(w_TimeBefore);
        
        CLabel lblComment = new CLabel(grpPreparationtravel, SWT.CENTER);
        FormData fd_lblComment = new FormData();
        fd_lblComment.top = new FormAttachment(w_TimeBefore, 5, SWT.BOTTOM);
        fd_lblComment.right = new FormAttachment(0, 71);
        lblComment.setLayoutData(fd_lblComment);
        lblComment.setAlignment(SWT.RIGHT);
        lblComment.setText(Messages.getString("Dialog_CalItem_Edit.29"));  //Comment:
        
        txtPrepComment = new DW_EntryText(grpPreparationtravel, SWT.NONE, SWT.BORDER);
        FormData fd_txtPrepComment = new FormData();
        fd_txtPrepComment.top = new FormAttachment(w_TimeBefore, 5, SWT.BOTTOM);
        fd_txtPrepComment.right = new FormAttachment(0, 330);
        fd_txtPrepComment.left = new FormAttachment(0, 77);
        txtPrepComment.setLayoutData(fd_txtPrepComment);
        try {
			txtPrepComment.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.PREP_COMMENT));
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
        lstDaishoGUIElements.add(txtPrepComment);
        
        CLabel lblRingAlarm = new CLabel(grpPreparationtravel, SWT.CENTER);
        FormData fd_lblRingAlarm = new FormData();
        fd_lblRingAlarm.top = new FormAttachment(txtPrepComment, 5, -1);
        fd_lblRingAlarm.right = new FormAttachment(0, 71);
        fd_lblRingAlarm.left = new FormAttachment(0, -1);
        lblRingAlarm.setLayoutData(fd_lblRingAlarm);
        lblRingAlarm.setAlignment(SWT.RIGHT);
        lblRingAlarm.setText(Messages.getString("Dialog_CalItem_Edit.30"));  //Ring Alarm:
        
        wPrepTimeAlarm = new DW_Alarm(grpPreparationtravel, SWT.NONE, 1);
        FormData fd_wPrepTimeAlarm = new FormData();
        fd_wPrepTimeAlarm.top = new FormAttachment(txtPrepComment, 5, SWT.BOTTOM);
        fd_wPrepTimeAlarm.right = new FormAttachment(0, 330);
        fd_wPrepTimeAlarm.left = new FormAttachment(0, 77);
        wPrepTimeAlarm.setLayoutData(fd_wPrepTimeAlarm);
        try {
			wPrepTimeAlarm.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.ALARMOBJ));
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
        lstDaishoGUIElements.add(wPrepTimeAlarm);
        
        // The preparation alarm refers to both the start widget and the before-buffer widget.
        wPrepTimeAlarm.setReferenceWidget(this.wStartDateTime);
        this.wPrepTimeAlarm.setReferenceWidgetBefore(this.w_TimeBefore);
        
        CLabel lblSetuptravelTime = new CLabel(grpPreparationtravel, SWT.NONE);
        FormData fd_lblSetuptravelTime = new FormData();
        fd_lblSetuptravelTime.top = new FormAttachment(0, 5);
        fd_lblSetuptravelTime.right = new FormAttachment(0, 211);
        fd_lblSetuptravelTime.left = new FormAttachment(0, 0);
        lblSetuptravelTime.setLayoutData(fd_lblSetuptravelTime);
        lblSetuptravelTime.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD));
        lblSetuptravelTime.setText(Messages.getString("Dialog_CalItem_Edit.32"));  //Set up preparation time before the start time.
        
        CLabel lblWrapuptravelTimeAfter = new CLabel(grpPreparationtravel, SWT.NONE);
        FormData fd_lblWrapuptravelTimeAfter = new FormData();
        fd_lblWrapuptravelTimeAfter.bottom = new FormAttachment(0, 162);
        fd_lblWrapuptravelTimeAfter.top = new FormAttachment(0, 140);
        fd_lblWrapuptravelTimeAfter.right = new FormAttachment(0, 210);
        fd_lblWrapuptravelTimeAfter.left = new FormAttachment(0, 5);
        lblWrapuptravelTimeAfter.setLayoutData(fd_lblWrapuptravelTimeAfter);
        lblWrapuptravelTimeAfter.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD));
        lblWrapuptravelTimeAfter.setText(Messages.getString("Dialog_CalItem_Edit.34"));
        
        CLabel lblTimeAfter = new CLabel(grpPreparationtravel, SWT.RIGHT);
        FormData fd_lblTimeAfter = new FormData();
        fd_lblTimeAfter.top = new FormAttachment(0, 172);
        fd_lblTimeAfter.right = new FormAttachment(0, 71);
        lblTimeAfter.setLayoutData(fd_lblTimeAfter);
        lblTimeAfter.setText(Messages.getString("Dialog_CalItem_Edit.36"));  //Time:
        
        // Wrap-up buffer after the end; it is given the end widget and bound further down to
        // WRAPUP_ENDS, after the past-date warning is created.
        this.w_TimeAfter = new DW_TimeBeforeAfter(grpPreparationtravel, SWT.NONE,  DW_TimeBeforeAfter.E_DW_TimeBeforeAfter.AFTER, wEndDateTime);
        FormData fd_w_TimeAfter = new FormData();
        fd_w_TimeAfter.top = new FormAttachment(lblTimeAfter, 0, SWT.TOP);
        fd_w_TimeAfter.right = new FormAttachment(0, 330);
        fd_w_TimeAfter.left = new FormAttachment(0, 77);
        w_TimeAfter.setLayoutData(fd_w_TimeAfter);
        
		// Past-date warning in dark red, read-only; its visibility is switched by the start
		// widget's modify listener.
		txtDateInThePast = new Text(groupTime, SWT.BORDER | SWT.CENTER);
		FormData fd_txtDateInThePast = new FormData();
		fd_txtDateInThePast.bottom = new FormAttachment(0, 200);
		fd_txtDateInThePast.top = new FormAttachment(0, 180);
		fd_txtDateInThePast.right = new FormAttachment(0, 291);
		fd_txtDateInThePast.left = new FormAttachment(0, 64);
		this.txtDateInThePast.setLayoutData(fd_txtDateInThePast);
		this.txtDateInThePast.setText(Messages.getString("Dialog_CalItem_Edit.35"));
		this.txtDateInThePast.setForeground(SWTResourceManager.getColor(128, 0, 0));
		this.txtDateInThePast.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		this.txtDateInThePast.setEditable(false);

		// Keyboard order within the time group, top to bottom.
		groupTime.setTabList(new Control[]{comboUntimed, wStartDateTime, wEndDateTime, wDuration, repeatText, wDueDate, comboRingAlarmDue});
		try {
			w_TimeAfter.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.WRAPUP_ENDS));
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
		lstDaishoGUIElements.add(w_TimeAfter);
        
        txtWrapupComment = new DW_EntryText(grpPreparationtravel, SWT.NONE, SWT.BORDER);
        FormData fd_txtWrapupComment = new FormData();
        fd_txtWrapupComment.top = new FormAttachment(w_TimeAfter, 5, -1);
        fd_txtWrapupComment.right = new FormAttachment(0, 330);
        fd_txtWrapupComment.left = new FormAttachment(0, 77);
        txtWrapupComment.setLayoutData(fd_txtWrapupComment);
        try {
			txtWrapupComment.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.WRAPUP_COMMENT));
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
        lstDaishoGUIElements.add(txtWrapupComment);
        
        CLabel lblComment_1 = new CLabel(grpPreparationtravel, SWT.RIGHT);
        FormData fd_lblComment_1 = new FormData();
        fd_lblComment_1.top = new FormAttachment(w_TimeAfter, 5, -1);
        fd_lblComment_1.right = new FormAttachment(0, 71);
        lblComment_1.setLayoutData(fd_lblComment_1);
        lblComment_1.setText(Messages.getString("Dialog_CalItem_Edit.37"));  //Comment:

        // The dialog always opens on the General tab.
        tabFolder.setSelection(0);
    	
		// Loading sets every widget from the action before initialised becomes true. A preset day
		// event is then forced to whole-day mode, overriding what the untimed attribute loaded.
		loadFromAttr();
		initialised  = true;
		if (preset_new_type == E_Action_Entry_Type.DAY_EVENT) {
			comboUntimed.setWholeDay();
			processUntimedSelection(false);
		}
		// The history button starts enabled only when the loaded entry is already marked done.
		createHistoryButton.setEnabled(btnDone.getSelection());
    }

    
    /**
     * Builds the time group: type combo, start and end date-time widgets and duration. Start, end
     * and duration receive references to each other, so editing one can update the other two.
     */
    private void build_time_group(Composite shell) {
    	groupTime = new Composite(shell, SWT.BORDER);
    	groupTime.setLayout(new FormLayout());
    	FormData fd_groupTime = new FormData();
    	fd_groupTime.bottom = new FormAttachment(0, 380);
    	fd_groupTime.top = new FormAttachment(0, 103);
    	fd_groupTime.right = new FormAttachment(0, 326);
    	fd_groupTime.left = new FormAttachment(0, 9);
    	groupTime.setLayoutData(fd_groupTime);
    	
    	lblStart = new CLabel(groupTime, SWT.RIGHT);
    	FormData fd_lblStart = new FormData();
    	fd_lblStart.top = new FormAttachment(0, 35);
    	fd_lblStart.right = new FormAttachment(0, 95);
    	fd_lblStart.left = new FormAttachment(0, 15);
    	lblStart.setLayoutData(fd_lblStart);
    	lblStart.setBackgroundMode(SWT.INHERIT_FORCE);
    	lblStart.setText(Messages.getString("Dialog_CalItem_Edit.38"));  //Start:

    	lblDate = new CLabel(groupTime, SWT.CENTER);
		FormData fd_lblDate = new FormData();
		fd_lblDate.top = new FormAttachment(0, 10);
		fd_lblDate.right = new FormAttachment(0, 190);
		fd_lblDate.left = new FormAttachment(0, 95);
		lblDate.setLayoutData(fd_lblDate);
		lblDate.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD));
		lblDate.setText(Messages.getString("Dialog_CalItem_Edit.40"));  //Date

		lblEnd = new CLabel(groupTime, SWT.RIGHT);
		FormData fd_lblEnd = new FormData();
		fd_lblEnd.top = new FormAttachment(0, 60);
		fd_lblEnd.right = new FormAttachment(0, 95);
		fd_lblEnd.left = new FormAttachment(0, 15);
		lblEnd.setLayoutData(fd_lblEnd);
		lblEnd.setText(Messages.getString("Dialog_CalItem_Edit.41"));  //End:

		lblTime_2 = new CLabel(groupTime, SWT.CENTER);
		FormData fd_lblTime_2 = new FormData();
		fd_lblTime_2.top = new FormAttachment(0, 10);
		fd_lblTime_2.right = new FormAttachment(0, 258);
		fd_lblTime_2.left = new FormAttachment(0, 210);
		lblTime_2.setLayoutData(fd_lblTime_2);
		lblTime_2.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD));
		lblTime_2.setText(Messages.getString("Dialog_CalItem_Edit.43"));  //Time

		lblDuration = new CLabel(groupTime, SWT.RIGHT);
		FormData fd_lblDuration = new FormData();
		fd_lblDuration.top = new FormAttachment(0, 85);
		fd_lblDuration.right = new FormAttachment(0, 95);
		fd_lblDuration.left = new FormAttachment(0, 15);
		lblDuration.setLayoutData(fd_lblDuration);
		lblDuration.setText(Messages.getString("Dialog_CalItem_Edit.44"));  //Duration:

		comboUntimed = new DW_ComboTimedType(groupTime, SWT.BORDER);
		FormData fd_comboUntimed = new FormData();
		fd_comboUntimed.top = new FormAttachment(0, 85);
		fd_comboUntimed.right = new FormAttachment(0, 291);
		fd_comboUntimed.left = new FormAttachment(0, 200);
		comboUntimed.setLayoutData(fd_comboUntimed);

		comboUntimed.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Events before initialised are ignored. A repeated entry must stay timed: the
				// user is told so and the combo is set back to timed without processing the
				// change.
				if (initialised) {
					if (w_RepeatEntry.isRepeat()) {
						MessageDialog.openError(getShell(), 
								Messages.getString("Dialog_CalItem_Edit.46"),  //Entry cannot be untimed!
								Messages.getString("Dialog_CalItem_Edit.47"));
						comboUntimed.setTimed();
						return;
					}
					processUntimedSelection(false);
					}
			}

		});
		try {
			comboUntimed.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.UNTIMED));
		} catch (Err_InvalidAttrType e2) {
			e2.printStackTrace();
		}
		lstDaishoGUIElements.add(comboUntimed);

		wStartDateTime = new DW_EntryDateTime(groupTime, SWT.NONE, DW_EntryDateTime.E_DW_EntryDateTime_Role.ACT_AS_START);
		FormData fd_wStartDateTime = new FormData();
		fd_wStartDateTime.top = new FormAttachment(lblDate, 5, -1);
		fd_wStartDateTime.right = new FormAttachment(0, 291);
		fd_wStartDateTime.left = new FormAttachment(0, 95);
		wStartDateTime.setLayoutData(fd_wStartDateTime);
		wStartDateTime.moveAbove(null);
		try {
			wStartDateTime.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.START));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		wStartDateTime.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// Whenever the start text changes and parses to a date-time, the past-date warning
				// follows whether that start is before now; an unparsable start leaves it as it
				// was.
				if (wStartDateTime.getDateTime() != null)
					if (wStartDateTime.getDateTime().before(new GregorianCalendar())) 
						txtDateInThePast.setVisible(true);
					else
						txtDateInThePast.setVisible(false);

			}

		});    	
		lstDaishoGUIElements.add(wStartDateTime);

		wEndDateTime = new DW_EntryDateTime(groupTime, SWT.NONE, DW_EntryDateTime.E_DW_EntryDateTime_Role.ACT_AS_END);
		FormData fd_wEndDateTime = new FormData();
		fd_wEndDateTime.top = new FormAttachment(0, 60);
		fd_wEndDateTime.right = new FormAttachment(0, 291);
		fd_wEndDateTime.left = new FormAttachment(0, 95);
		wEndDateTime.setLayoutData(fd_wEndDateTime);

		try {
			wEndDateTime.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.END));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(wEndDateTime);
		// Start and end know each other, so edits to one can adjust the other.
		wEndDateTime.setCorresp_StartWiget(wStartDateTime);
		wStartDateTime.setCorresp_EndWiget(wEndDateTime);

		wDuration = new DW_Duration(groupTime, SWT.BORDER);
		FormData fd_wDuration = new FormData();
		fd_wDuration.top = new FormAttachment(0, 85);
		fd_wDuration.right = new FormAttachment(0, 190);
		fd_wDuration.left = new FormAttachment(0, 95);
		wDuration.setLayoutData(fd_wDuration);
		// Marked as default so setDefaultDuration may still replace it while the widget reports a
		// default value.
		wDuration.markAsDefaultValue(true);
		wDuration.setCorresp_StartWiget(wStartDateTime);
		wStartDateTime.setCorresp_duration(wDuration);
		wDuration.setCorresp_EndWiget(wEndDateTime);
    }

    
    /**
     * Sets the duration to the selected type's preference and moves the end to start plus that
     * many minutes. It acts when reset is true, or for a new preset entry whose duration is still
     * the default. Example: start 14:00, default 45 minutes, end becomes 14:45.
     */
    protected void setDefaultDuration(boolean reset) {
		CT_Entry ctEntry = combo_EntryType.getSelectedObj();
		Integer newDuration = prefs.getDefaultDuration_minutes(ctEntry.getCode());
    	if ((wDuration.isDefaultValue() && bPreSetData) || (reset)) {
    		wDuration.setDurMinutes(newDuration);
    		GregorianCalendar newEndTime = wStartDateTime.getDateTime();
    		newEndTime.add(Calendar.MINUTE,newDuration);
    		wEndDateTime.setDateTime(newEndTime);
    		wDuration.markAsDefaultValue(true);
    	}
    }

	/**
	 * Static, so the last applied mode is shared by all instances of this dialog and carries over
	 * from one opened dialog to the next.
	 */
	static E_PreviousTimeType prevTimeType=E_PreviousTimeType.undef;
    
    /**
     * Applies the time mode chosen in the combo. Timed enables all time widgets; whole-day keeps
     * only the dates editable and spans full days; untimed clears start, end, duration and
     * buffers. Values are saved before leaving timed mode and restored on return. initialLoad
     * true, used by loadFromAttr, stops defaults from replacing missing times.
     */
    protected void processUntimedSelection(boolean initialLoad) {
    	boolean isTimed = comboUntimed.isTimed();
    	lblStart.setEnabled(isTimed);
    	lblEnd.setEnabled(isTimed);
    	lblDuration.setEnabled(isTimed);
    	wStartDateTime.setEnabled(isTimed);
    	wEndDateTime.setEnabled(isTimed);
    	wDuration.setEnabled(isTimed);
    	w_TimeBefore.setEnabled(isTimed);
    	w_TimeAfter.setEnabled(isTimed);
    	txtPrepComment.setEnabled(isTimed);
    	txtWrapupComment.setEnabled(isTimed);
    	wPrepTimeAlarm.setEnabled(isTimed);
    		
    	// Whole-day mode: time parts disabled, date parts kept editable even though the combo
    	// disabled the widgets just above.
    	if (comboUntimed.isWholeDay()) {
    		wStartDateTime.setEnabled_Time(false);
    		wStartDateTime.setEnabled_Date(true);
    		wEndDateTime.setEnabled_Time(false);
    		wEndDateTime.setEnabled_Date(true);
    		// Current values are saved only when they are real timed values, or when nothing was
    		// saved yet, so switching between whole-day and untimed does not overwrite them.
    		if (prevTimeType == E_PreviousTimeType.undef || (prevTimeType == E_PreviousTimeType.wasTimed) || (oldStart == null)) {
    			oldStart = wStartDateTime.getDateTime();
    			oldEnd = wEndDateTime.getDateTime();
    			oldMinBefore = w_TimeBefore.getDurMinutes();
    			oldMinAfter = w_TimeAfter.getDurMinutes();
    		}
    		// With no start at all, the current time serves as the base for both ends.
    		if (oldStart == null) {
    			oldStart = new GregorianCalendar();
    			oldEnd = new GregorianCalendar();
    		}
  			// Clones keep the saved values intact. The start is floored to midnight, and one
  			// second is taken off the rounded end, so an end rounded to a midnight becomes
  			// 23:59:59 of the day before.
  			GregorianCalendar tmp = (GregorianCalendar) oldStart.clone();
			wStartDateTime.setDateTime(DT_Utils.floorToWholeDay(tmp));
			tmp = (GregorianCalendar) oldEnd.clone();
			tmp = DT_Utils.ceilToWholeDay(tmp);
			tmp.add(Calendar.SECOND, -1);
			wEndDateTime.setDateTime(tmp);
			// Whole-day entries carry no buffers and no duration.
			w_TimeBefore.setNull();
			w_TimeAfter.setNull();
			wDuration.setDurMinutes(null);
			prevTimeType = E_PreviousTimeType.wasWholeDay;
		}
    	else {
    		this.w_TimeBefore.setEnabled(isTimed);
	    	this.w_TimeAfter.setEnabled(isTimed);
    		// Back to timed: saved values are restored when any exist.
    		if (isTimed) {
	    		wStartDateTime.setEnabled_Time(true);
	    		wEndDateTime.setEnabled_Time(true);
	    		if (oldStart != null) {
	    			wStartDateTime.setDateTime(oldStart);
	    			wEndDateTime.setDateTime(oldEnd);
	    			w_TimeBefore.setDurMinutes(oldMinBefore);
	    			w_TimeAfter.setDurMinutes(oldMinAfter);
	    		} else
	    			if (!initialLoad) {
		    			daishoAction.setDefaultStartEndTime();
		    			wStartDateTime.loadFromAttr();
		    			wEndDateTime.loadFromAttr();
		    			w_TimeBefore.loadFromAttr();
		    			w_TimeAfter.loadFromAttr();
			    		setDefaultDuration(true);
	    			}
	    			// Recorded even when nothing was restored, so the next switch away saves the
	    			// timed values.
	    			prevTimeType = E_PreviousTimeType.wasTimed;
	    		}
	    		else {
	    			// Untimed: timed values are saved as in whole-day mode, then every time field
	    			// is set to null.
	    			if (prevTimeType == E_PreviousTimeType.undef || (prevTimeType == E_PreviousTimeType.wasTimed)) {
	    				oldStart = wStartDateTime.getDateTime();
	    				oldEnd = wEndDateTime.getDateTime();
	    				oldMinBefore = w_TimeBefore.getDurMinutes();
	    				oldMinAfter = w_TimeAfter.getDurMinutes();
	    			}
	    			w_TimeBefore.setNull();
	    			w_TimeAfter.setNull();
	    			wStartDateTime.setDateTime(null);
	    			wEndDateTime.setDateTime(null);
	    			wDuration.setDurMinutes(null);
	    			prevTimeType = E_PreviousTimeType.wasUntimed;
	    		}
    	}
    }

	@Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                Messages.getString("Dialog_CalItem_Edit.2"), false);
    }

	/**
	 * Writes all widgets back into the action. An existing repeating entry whose pattern was
	 * changed needs confirmation first; declining writes nothing and returns false, which
	 * buttonPressed uses to skip storing while still closing the dialog.
	 */
	protected boolean storeAttr() {	
		boolean doStore = true;
		Iterator<IDaishoWidget> it;
		if ((w_RepeatEntry.isRepeatPatternChanged()) && (!bNewEntry) && (daishoAction.isRepeat())) {
			if (!MessageDialog.openConfirm(getShell(), "", Messages.getString("Dialog_CalItem_Edit.49"))) {
				doStore = false;
			}
		}
		if (doStore) {
			// Each widget is written in the order it was added in buildContent.
			it = lstDaishoGUIElements.iterator();
			while(it.hasNext()) {
				IDaishoWidget widget = it.next();
				widget.storeInAttr();
			}
		}
		return doStore;
	}

	/**
	 * Fills every registered widget from the action, then applies the time mode without defaults,
	 * then the optional presets from the setters.
	 */
	private void loadFromAttr() {
		Iterator<IDaishoWidget> it;
		it = lstDaishoGUIElements.iterator();
		while(it.hasNext()) {
			IDaishoWidget widget = it.next();
			widget.loadFromAttr();
		}
		processUntimedSelection(true);
		if (this.description != null)
			if (this.wDescription.getText().isEmpty()) {
				this.wDescription.setText(description);
				this.wDescription.setFocus();
				this.wDescription.getTextArea().setSelection(0, description.length());
			}
		if (goal != null) {
			// The preset goal is applied only when no goal is selected yet.
			if (this.txtGoal.getSelection().isEmpty()) {
				this.txtGoal.selectGoal(goal);
			}
		}
		if (context != null) {
			// The preset context replaces whatever was loaded and is then loaded again into the
			// selection widget.
			this.dw_ContextSelection.setContext(context);
			this.dw_ContextSelection.loadFromAttr();
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The window shows the plug-in icon and the title built by the constructor.
		newShell.setImage(ResourceManager.getPluginImage(Daisho_Calendar.getDefault(), "icons/samurai_16x16.gif" ));
		newShell.setText(title);
	}

	public IContext getContext(Object target) {
		// Every target gets the same calendar help context.
		return HelpSystem.getContext("com.miberex.daisho.cal.CalendarHelp");
	}

	public int getContextChangeMask() {
		// The help context never changes while the dialog is open.
		return NONE;
	}

	public String getSearchExpression(Object target) {
		return null;
	}

	/**
	 * Called by the repeat widget after each pattern change; only the read-only summary text is
	 * updated.
	 */
	public void handleRepeatChanged(DW_RepeatEntry entry) {
		repeatText.setText(entry.getRepeatString());
	}

	/**
	 * Finds the presence for a date: a day presence entry for that date wins; otherwise the first
	 * presence definition whose range covers the date is used. Null when neither exists.
	 */
	private DO_Presence getPresenceForDate(GregorianCalendar dt) {
		DO_Presence ret = null;
		DH_DayPresence_Handler dayPresenceHandler = DH_DayPresence_Handler.getInstance();
		FilterExpr filter = DH_DayPresence_Handler.getInstance().getDateFilter(dt, dt);
		List<DO_DaishoObject> dayPresences = null;
		try {
			dayPresences = dayPresenceHandler.getAll(DO_DayPresence_Type.getInstance(), filter);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		Iterator<DO_DaishoObject> it = dayPresences.iterator();
		// Only the first matching day presence is used; any further ones are ignored.
		if (it.hasNext()) {
			DO_DayPresence dayPresence = (DO_DayPresence) it.next();
			ret = dayPresence.getPresence();
		}
		else {
			DH_Presence_Handler presenceHandler = DH_Presence_Handler.getInstance();
			List<DO_DaishoObject> defList = null;
			try {
				// The same instant is passed as both ends of the range, so only definitions
				// covering that moment match.
				FilterExpr presenceFilter = presenceHandler.getFilterforRange(new java.sql.Date((dt.getTimeInMillis())), new Date(dt.getTimeInMillis()));
				defList = presenceHandler.getAll(DO_Presence_Type.getInstance(), presenceFilter);
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}
			Iterator<DO_DaishoObject> it2 = defList.iterator();
			if (it2.hasNext()) {
				ret = (DO_Presence) it2.next();
			}			
		}   	
		return ret;
	}
	
	private boolean isThereUninvitedContacts() {
		// True as soon as one participant relationship has invitation key "0"; an empty
		// participant list gives false.
		List<Pair<DO_Relationship,DO_Contact>> contactsList = daishoAction.getParticipantsWithSettings();
		for (Pair<DO_Relationship,DO_Contact> pair : contactsList) {
			DO_ActionContacts_Relationship acrel = (DO_ActionContacts_Relationship) pair.getE1();
			if (acrel.getInvitationKey().equals("0")) {  //"0" = not invited
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId==IDialogConstants.OK_ID) {
			//unlicensed after the trial period
			if (!LicensingImpl.getInstance().isLicensed()) {
				// An unlicensed copy after the trial can still save entries starting within the
				// next 14 days. Example: today plus 14 days is the limit; a start on day 15 shows
				// the trial dialog and returns.
				if (RegistrationImpl.getInstance().daysLeftInTrial()<=0) {
					//allow adding new entries up to 2 weeks ahead
					GregorianCalendar daysAhead = new GregorianCalendar();
					daysAhead.add(Calendar.DAY_OF_YEAR,14);
					if (daysAhead.before(this.wStartDateTime.getDateTime())) {
						TrialExpiredDialog.showTrialDialogWithMessage(Messages.getString("Dialog_CalItem_Edit.42")+Messages.getString("Dialog_CalItem_Edit.48")+Messages.getString("Dialog_CalItem_Edit.50"));
						return;
					}
				}
			}
			
			// Invalid date input aborts silently; the widgets themselves are left to signal the
			// error.
			if (!datesValid()) return;

			// For a day event the start falls back to the start widget and then to now. The stored
			// start is floored to midnight; the end is the read start plus one day minus one
			// second, so a start at midnight ends at 23:59:59 the same day.
			if (daishoAction.getActionType() == E_Action_Entry_Type.DAY_EVENT.code()) {
				GregorianCalendar dayOfWholeDay = daishoAction.getStart();
				if (dayOfWholeDay == null) 
					if ((dayOfWholeDay = wStartDateTime.getDateTime()) == null)
							dayOfWholeDay = new GregorianCalendar();
				daishoAction.setStart(DT_Utils.floorToWholeDay(dayOfWholeDay));
				GregorianCalendar endDate = (GregorianCalendar)dayOfWholeDay.clone();
				endDate.add(Calendar.DATE, 1);
				endDate.add(Calendar.SECOND, -1);
				daishoAction.setEnd(endDate);
				wEndDateTime.setDateTime(endDate);
			}
			// Repeats require a timed or whole-day entry; the warning leaves the dialog open for
			// correction.
			if (comboUntimed.isUntimed() && w_RepeatEntry.isRepeat()) {
				MessageDialog.openWarning(getShell(),
						Messages.getString("Dialog_CalItem_Edit.33"), //Incorrect data" 
						Messages.getString("Dialog_CalItem_Edit.39")  //"Untimed entries cannot be repeated."
						);  
				return;
			}
			boolean startEndDateValid = true;
			// Start and end are compared only when both are set and the entry is timed or
			// whole-day; equal times pass, only a start after the end fails.
			if ((wStartDateTime.getDateTime() != null ) && (wEndDateTime.getDateTime() !=null) &&
					(!comboUntimed.isUntimed()))
				startEndDateValid = !wStartDateTime.getDateTime().after(wEndDateTime.getDateTime()); 
			if (!startEndDateValid) {
				Status status = new Status(Status.ERROR,
						"My Plug-in ID", 0,
						null,
						null);
				ErrorDialog.openError(
						shell,
						Messages.getString("Dialog_CalItem_Edit.0"),//title,
						Messages.getString("Dialog_CalItem_Edit.31"),//message,
						status);						                          
				return;
			}
			// sendoutnew asks for invitations to not yet invited participants, sendoutold for
			// updates to those already invited; both go to the iCalendar export.
			boolean sendoutnew = false;
			boolean sendoutold = false;
				
			try {
				
				// Widgets are written back first so the participant checks below see the edited
				// action.
				boolean storer = this.storeAttr();

				boolean alreadyChecked = false;
				// When notification was just switched on, the participants new to this edit are
				// offered for address selection. With an empty list status stays -1, which differs
				// from Window.OK, so nothing is queued.
				if (compContacts.notificationEnabled()) {
					if (!compContacts.getOldNotification()){
						if (compContacts != null) {
							List<Pair<DO_Relationship, DO_Contact>> newListOfPairs = compContacts.getNewListOfPairs();
							if (newListOfPairs != null) {
								alreadyChecked = true;
								int status = -1;
								if (!newListOfPairs.isEmpty()) {
									SelectEmailsDialog sed = new SelectEmailsDialog(getShell(), newListOfPairs);
									status = sed.open();
								}
								if (status == Window.OK){
									try {
										// On OK, relations removed in the contacts tab are deleted
										// and the selected pairs are queued for storage;
										// exceptions from either step are dropped without notice.
										compContacts.getCSD().deleteObsoleteRelations(compContacts.getCSD().fillUpdatedList());
									}
									catch (Exception e) {} 
									try {
										this.addListForStorage(newListOfPairs);
									} catch (Exception e) {}
								}
							}
						}
						// Without a new list, all participants are checked and the address dialog
						// opens at most once for the whole list.
						if (!alreadyChecked) {
							List<Pair<DO_Relationship, DO_Contact>> pairsList = daishoAction.getParticipantsWithSettings();
							// ask for addresses once, if any participant with known addresses has none selected
							search_loop:
								for (Pair<DO_Relationship, DO_Contact> currentPair : pairsList) {
									DO_ActionContacts_Relationship acrel = (DO_ActionContacts_Relationship) currentPair.getE1();
									DO_Contact contact = (DO_Contact) currentPair.getE2();
									int status = -1;
									// Asked only when a participant has no address selected yet
									// although the contact has associated addresses.
									if (acrel.getAllEmailAddresses().length==0) {
										if (!contact.getAssociatedEmailAddresses().isEmpty()) {
											SelectEmailsDialog sed = new SelectEmailsDialog(getShell(), pairsList);
											status = sed.open();
											if (status == Window.OK) {
												try {
													this.addListForStorage(pairsList);
												} catch (Exception e){}
											}
											break search_loop;
										}
									}
								}
						}
					}
				}
				
				// Any change to an entry that was already sent out puts all invited participants
				// back to tentative. The organizer's own address is kept as accepted.
				if (daishoAction.isModified()) {
					// This must precede the notification question below, because resetting
					// statuses changes what is stored.
					if (isThereAlreadyInvitedContacts()) {
						resetContactsStatus();
					}
				}
				
				// For already invited participants, an update is sent without asking when
				// notification was just enabled, and only after confirmation when it was enabled
				// before.
				if (daishoAction.isModified() && isThereAlreadyInvitedContacts() && compContacts.notificationEnabled()) {

					if (compContacts.getOldNotification()) {
						boolean ans = MessageDialog.openQuestion(getParentShell(), 
								Messages.getString("Dialog_CalItem_Edit.1"), //"Notify Contacts" 
								Messages.getString("Dialog_CalItem_Edit.4")//"There are changes for this entry on your calendar. Do you wish to notify the attendees?" 
						);
						if (ans) {
							sendoutold = true;
						}
					}
					else {
						sendoutold = true;
					}

				}
				// The notification setting is copied onto the action so it is stored with it.
				daishoAction.setNotifyAttendees(compContacts.notificationEnabled());
				//stores data in the DB
				if (storer) {
					// Runs only when storeAttr wrote the widgets; storeAction reports database
					// errors itself.
					storeAction();
				}

				
			} catch (Exception e) {
				// Any other exception in this block is only printed; the dialog still goes on to
				// close.
				e.printStackTrace();
			}
			// The week view's time selection is cleared so the next new entry does not reuse it.
			if (compWeek != null) compWeek.clearSelectedTimeRange();

				// New invitations go out only when someone is uninvited, this user organizes the
				// entry and notification is on. iAmOrganizer may set the organizer on the action
				// as a side effect.
				if ( ( isThereUninvitedContacts() ) && iAmOrganizer(daishoAction) && compContacts.notificationEnabled()) {
					if (compContacts.getOldNotification()) {
						boolean ans = MessageDialog.openQuestion(getParentShell(), 
								Messages.getString("Dialog_CalItem_Edit.12"), //"Notify Contacts" 
								Messages.getString("Dialog_CalItem_Edit.26")//"Edit on your calendar. Do you wish to notify the attendees?" 
						);
						if (ans) {
							sendoutnew = true;
						}
					}
					else {
						sendoutnew = true;
					}
				} 
			
			if (sendoutnew || sendoutold) {
				// One export run covers both new invitations and updates.
				new ExportICalendarAction(daishoAction, sendoutnew, sendoutold).run();
			}
			// Closes the dialog with the OK return code after all steps above.
			super.buttonPressed(buttonId);
		}
		else if (buttonId==IDialogConstants.CANCEL_ID) {  //cancel
			// A placeholder key means the new action was never stored. Any other key shows it was
			// stored while the dialog was open, so Cancel deletes it again.
			if ((bNewEntry) && (!daishoAction.getPrimaryKey().equals(DO_DaishoObject.getPlaceholderKey())) ){  //if added by accident and then key set up -> remove from DB
				DH_Action_Handler business_logic = DH_Action_Handler.getInstance();
				try {
					if (business_logic != null) business_logic.delete(daishoAction, null);
				} catch (DaishoDB_Exception e) {
					Status status = new Status(Status.ERROR,
							"My Plug-in ID", 0,
							e.getMessage(),
							null);
					ErrorDialog.openError(
							shell,
							Messages.getString("Dialog_CalItem_Edit.56"),
							Messages.getString("Dialog_CalItem_Edit.57"),
							status);						                          
				}
			}					
			// History entries created during this edit but not stored are detached from the action
			// and stored on their own, so they survive Cancel; a failure for one is printed and
			// the rest are still tried.
			List<DO_ContactsHistory> unstoredHistory = daishoAction.getUnStoredHistory();
			if (unstoredHistory != null) {
				DH_ContactsHistory_Handler historyHandler = DH_ContactsHistory_Handler.getInstance();
				for (DO_ContactsHistory hist : unstoredHistory) {
					hist.setAction(null);
					try {
						historyHandler.store(hist,null);
					} catch (DaishoDB_Exception e) {
						e.printStackTrace();
					}
				}
			}
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Marks every invited participant tentative again, except a participant whose address matches the
	 * organizer when this user organizes the entry. That one is set to accepted. Each pair is
	 * queued again so the changed status is stored.
	 */
	private void resetContactsStatus() {
		List<Pair<DO_Relationship, DO_Contact>> pairs = daishoAction.getParticipantsWithSettings();
		for (Pair<DO_Relationship, DO_Contact> pair : pairs) {
			DO_ActionContacts_Relationship acrel = (DO_ActionContacts_Relationship)pair.getE1();
			// Participants who were never invited keep that state; all others become tentative.
			if (!acrel.getInvitationKey().equals(""+E_ICalInvitation.NOT_INVITED.getCode()))
				acrel.setInvitation(E_ICalInvitation.TENTATIVE.getCode());
			// iAmOrganizer runs once for every pair; when it holds, a participant with any address
			// equal to the organizer, ignoring case, is set back to accepted.
			if (iAmOrganizer(daishoAction)) 
				for(String address : acrel.getAllEmailAddresses()) {
					if (address.equalsIgnoreCase(daishoAction.getOrganizer())) {
						acrel.setInvitation(E_ICalInvitation.ACCEPTED.getCode());
					}
				}
			// Each pair is queued again, including unchanged ones, so the statuses are stored with
			// the action.
			daishoAction.addParticipantForStoring(pair);
		}
	}

	/**
	 * Stores the action through the action handler; a database error is shown in an error dialog,
	 * and the caller still closes the editor afterwards.
	 */
	private void storeAction() {
		DH_Action_Handler business_logic = DH_Action_Handler.getInstance();
		try {
			if (business_logic != null) business_logic.store(daishoAction, null);
		} catch (DaishoDB_Exception e) {
			Status status = new Status(Status.ERROR,
					"My Plug-in ID", 0,
					e.getMessage(),
					null);
			ErrorDialog.openError(
					shell,
					Messages.getString("Dialog_CalItem_Edit.51"),//title,
					Messages.getString("Dialog_CalItem_Edit.52"),//message,
					status);						                          
		}
	}
	
	/**
	 * True when at least one participant relationship has an invitation key other than the
	 * not-invited code.
	 */
	private boolean isThereAlreadyInvitedContacts() {
		List<Pair<DO_Relationship,DO_Contact>> pairs = daishoAction.getParticipantsWithSettings();
		for (Pair<DO_Relationship,DO_Contact> pair : pairs) {
			DO_ActionContacts_Relationship aCRel = (DO_ActionContacts_Relationship)pair.getE1();
			if (!aCRel.getInvitationKey().equals(""+E_ICalInvitation.NOT_INVITED.getCode()))
				return true;
		}
		return false;
	}

	/**
	 * Decides whether this user organizes the action. With no organizer, the default account's
	 * reply-to address is set when an account exists and true is returned either way. Otherwise
	 * the organizer is matched, ignoring case, against each account's reply-to and from address; a
	 * database error resets the organizer to the default reply-to and returns true.
	 */
	public static boolean iAmOrganizer(DO_Action daishoAction) {
		// no organizer yet: the default account becomes the organizer
		if ((daishoAction.getOrganizer()==null ) || (daishoAction.getOrganizer().isEmpty())) {
			DO_EmailAccount emailAccount = DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment().getDefaultEmailAccount();
			if (emailAccount != null) 
				daishoAction.setOrganizer(emailAccount.getReplyToAddress());
			return true;
		}
		
		try {
			List<DO_DaishoObject> allAccounts = DH_EmailAccount_Handler.getInstance().getAll();
			for (DO_DaishoObject currentItem : allAccounts) {
				DO_EmailAccount currentAccount = (DO_EmailAccount) currentItem;
				if (currentAccount.getReplyToAddress().equalsIgnoreCase(daishoAction.getOrganizer())) {
					return true;
				}
				else {
					if (currentAccount.getFromAddress().equalsIgnoreCase(daishoAction.getOrganizer())) {
						return true;
					}
				}
			}
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
			daishoAction.setOrganizer(DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment().getDefaultEmailAccount().getReplyToAddress());
			return true;
		}
		return false;
	}

	/**
	 * Queues each pair on the action for storing, in list order.
	 */
	private void addListForStorage(List<Pair<DO_Relationship, DO_Contact>> newListOfPairs) {
		for (Pair<DO_Relationship, DO_Contact> pair : newListOfPairs) {
			daishoAction.addParticipantForStoring(pair);
		}

	}

	/**
	 * Must be called before the dialog opens, since loadFromAttr applies it; it fills only an
	 * empty description.
	 */
	public void setDescription(String description) {
		this.description = description;
		
	}

	/**
	 * Applied at load time only when the goal widget has no selection yet.
	 */
	public void setGoal(DO_Goal goal) {
		this.goal  = goal;
		
	}
	
	/**
	 * Applied at load time even over a context already loaded from the action.
	 */
	public void  setContext(DO_Context context) {
		this.context = context;
	}
}
