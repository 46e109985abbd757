/*
 * Shows a modal dialog that creates or edits a calendar action, binding each form widget to one
 * attribute of the action and writing the widgets back only when OK is accepted. For a new entry,
 * createDialogArea builds the action from the preset type, the calendar week view and the current
 * selections. buildContent then creates and registers the widgets, loads them and snapshots the
 * attributes. processUntimedSelection switches between timed, untimed and whole-day modes, saving
 * and restoring times. OK validates, stores and decides about invitation mail, while Cancel or
 * closing restores the snapshot. Repeating items should open through openEditDalog.
 */
package com.miberex.daisho.cal.gui.dialog;

import com.miberex.daisho.cal.gui.CompActionContacts;
import com.miberex.daisho.cal.gui.CompWeek;
import com.miberex.daisho.cal.gui.GuiElementBroker;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_ContactsHistory_Handler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DH_DayPresence_Handler;
import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DH_Presence_Handler;
import com.miberex.daisho.core.business.obj.DH_TimeslotHandler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_Relationship;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_Alarm_Type;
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
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.codestable.Cal_Codestables;
import com.miberex.daisho.core.err.InvalidDateFormat;
import com.miberex.daisho.core.gui_related.ActionToGUIMapper;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.email.ical.ExportCalendar;
import com.miberex.daisho.email.imap.DialogHistory;
import com.miberex.daisho.email.net.config.ConfigurationException;
import com.miberex.daisho.email.net.config.WorkEnvironmentConfigurator;
import com.miberex.daisho.gui.tables.util.ViewerUtils;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.utils.FontUtil;
import com.miberex.daisho.gui_core.widgets.DW_ActionTypeIcon;
import com.miberex.daisho.gui_core.widgets.DW_Alarm;
import com.miberex.daisho.gui_core.widgets.DW_CheckButton;
import com.miberex.daisho.gui_core.widgets.DW_ComboTimedType;
import com.miberex.daisho.gui_core.widgets.DW_Combo_CT_Fix;
import com.miberex.daisho.gui_core.widgets.DW_Combo_Presence;
import com.miberex.daisho.gui_core.widgets.DW_ContextSelection;
import com.miberex.daisho.gui_core.widgets.DW_EntryDateTime;
import com.miberex.daisho.gui_core.widgets.DW_EntryString;
import com.miberex.daisho.gui_core.widgets.DW_EntryText;
import com.miberex.daisho.gui_core.widgets.DW_GoalSelection;
import com.miberex.daisho.gui_core.widgets.DW_Priority;
import com.miberex.daisho.gui_core.widgets.DW_RepeatEntry;
import com.miberex.daisho.gui_core.widgets.DW_Text;
import com.miberex.daisho.gui_core.widgets.DW_TimeBeforeAfter;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;
import com.miberex.daisho.gui_core.widgets.IRepeatChangedListener;
import com.miberex.daisho.ical.E_ICalInvitation;
import com.miberex.daisho.ical.E_ICalRole;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.SWTResourceManager;

import java.sql.Date;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Dialog to edit activity/task/...
 * Use {@link #openEditDalog(ActionToGUIMapper, Shell)} to properly open this
 * dialog. Especially if the object represents a repeating dialog.
 * 
 * 
 */

public class Dialog_CalItem_Edit extends Dialog implements IContextProvider, IRepeatChangedListener {
	/**
	 * Red warning label shown when the start lies before the current time, or in whole-day mode
	 * the end. Its visibility is switched by the start modify listener and by
	 * processUntimedSelection.
	 */
	private Label txtDateInThePast;
	/**
	 * Time mode seen by the previous processUntimedSelection call. wasTimed or undef means the
	 * current start, end and setup/wrap-up minutes are saved before they are cleared or rounded,
	 * so a later switch back to timed can restore them.
	 */
	private enum E_PreviousTimeType{wasTimed, wasUntimed, wasWholeDay, undef};

	private Logger log = Logger.getLogger(Dialog_CalItem_Edit.class);

	/**
	 * Window title chosen by the constructor and applied in configureShell.
	 */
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
	private CTabFolder tabFolder; 
	private Composite groupTime;
	private Composite topComp;
	private CLabel patternLabel_1;
	private Label repeatText;
	private DW_EntryString wNote;
	private DW_Alarm comboRingAlarmDue;
	private DW_ActionTypeIcon wActionTypeIcon;
	private DW_TimeBeforeAfter w_TimeAfter;
	private DW_Alarm wPrepTimeAlarm;
	private DW_EntryText txtPrepComment;
	private DW_TimeBeforeAfter w_TimeBefore;
	private DW_GoalSelection txtGoal;
	private DW_EntryDateTime wStartDateTime;
	private DW_EntryDateTime wEndDateTime;
	private DW_Text wLocation;
	private DW_Combo_Presence combo_Presence;
	private DW_ContextSelection dw_ContextSelection;
	private DW_EntryText wDescription;
	private DW_Combo_CT_Fix combo_EntryType;
	/**
	 * Active week component looked up by preset_Values for new entries only. It stays null when
	 * the calendar perspective is not shown, and OK clears its selected range when it is set.
	 */
	private CompWeek compWeek;
	
	protected Object result;
	protected Shell shell;

	
	/**
	 * Action being edited. It is null until createDialogArea when a constructor taking an entry
	 * type was used, and a fresh object afterwards. The widgets bind to its attributes, and
	 * saving, deleting, backup and restore all work on it.
	 */
	private DO_Action daishoAction;
	/**
	 * Every attribute-bound widget, in creation order. loadFromAttr and storeAttr walk this list,
	 * so a widget that is not added here is neither filled nor saved.
	 */
	private List<IDaishoWidget> lstDaishoGUIElements;
	/**
	 * Shared calendar preference singleton, read for the alarm preset of new entries.
	 */
	private static final CalendarPreferenceStore prefs = CalendarPreferenceStore.getInstance();
	private GuiElementBroker guiElementBrooker;
	/**
	 * Set when the dialog created the action itself. Cancel then deletes that action if it already
	 * carries a real key, and storeAttr skips the repeat-pattern confirmation.
	 */
	private boolean bNewEntry;
	/**
	 * Entry type chosen by a constructor for new entries, and null when an existing action is
	 * edited. It picks the help context, the default duration and the whole-day preset.
	 */
	private E_Action_Entry_Type preset_new_type;
	private CLabel lblContext;
	private CLabel lblPresence;
	private CLabel lblLoaction;
	private CLabel btnGoal;
	private DW_CheckButton wPersonalButton;
	
	/**
	 * Contact to attach as a participant of a new action. The constructors drop it when it is the
	 * database owner's own contact.
	 */
	private DO_Contact contact = null;
	private CLabel lblStart;
	private CLabel lblDate;
	private CLabel lblEnd;
	private CLabel lblTime_2;
	private CLabel lblUntimed;
	private DW_ComboTimedType comboUntimed;
	private DW_EntryText txtWrapupComment;
	private Button createHistoryButton;
	private DW_RepeatEntry w_RepeatEntry;
	protected int oldSelectionInTab;
	/**
	 * Turns true only after buildContent has loaded every widget. The untimed combo listener and
	 * the repeat summary listener check it, so they ignore events fired while the dialog is being
	 * built.
	 */
	private boolean initialised = false;
	/**
	 * Start, end and setup/wrap-up minutes saved by processUntimedSelection before it clears or
	 * rounds them. They are reapplied when the user returns to timed mode.
	 */
	private GregorianCalendar oldStart;
	private GregorianCalendar oldEnd;
	private Integer oldMinBefore = 0;
	private Integer oldMinAfter = 0;
	private CTabItem tbtmAdvanced;
	/**
	 * Preset subject from setDescription. loadFromAttr writes it into an empty subject field while
	 * the dialog is created, so it must be set before open.
	 */
	private String description = null;
	/**
	 * Preset goal from setGoal. It is selected in loadFromAttr only when no goal is selected yet.
	 */
	private DO_Goal goal = null;
	/**
	 * Context passed to the fourth constructor. If it is null, buildContent fills it from the
	 * timeslot of the start time, or else from the selected context.
	 */
	private DO_Context predefinedContext=null;
	/**
	 * Bold variant of the label font, created in buildContent and disposed together with the
	 * shell.
	 */
	private Font bold;
	/**
	 * Maximum subject length in characters, applied to the description text area.
	 */
	private static final int DESC_LENGTH = 80;
	private static final SelectionService selectionService = SelectionService.getInstance();
	
	/**
	 * Returns the action the dialog works on. For new entries this is the object created in
	 * createDialogArea, so it is null before the dialog was opened.
	 */
	public DO_Action getAction(){
		return daishoAction;
	}
	
	
	/**
	 * Open edit dialog in context of repeating entry
	 * @param daisho_ActionToGuiMapper
	 * @param shell
	 */
	public static void openEditDalog(ActionToGUIMapper daisho_ActionToGuiMapper, Shell shell){
		// Repeat occurrences and repeat exceptions first ask whether only this occurrence or the
		// whole series is edited, and Cancel in that question opens nothing. The single choice
		// edits the mapper's repeat exception object, the series choice edits the series object.
		if(daisho_ActionToGuiMapper.isRepeatEntry() || daisho_ActionToGuiMapper.isRepeatException()){
			Dialog_SingleOrRepeatEdit singleEditDialog = new Dialog_SingleOrRepeatEdit(shell);
			singleEditDialog.setBlockOnOpen(true);
			singleEditDialog.open();
			if(singleEditDialog.getReturnCode() == Dialog.OK){
				boolean do_single = singleEditDialog.isSingleSelected();
				
				DO_Action action;
				if(do_single){
					action = daisho_ActionToGuiMapper.getRepeatException();
				}else{
					action = daisho_ActionToGuiMapper.getRepeatSeries();
				}
				Dialog_CalItem_Edit dialog_new = new Dialog_CalItem_Edit(shell,action);
				dialog_new.open();
			}
		}else{
			// Non-repeating items edit the mapped action directly.
			DO_Action action = daisho_ActionToGuiMapper.getAction();
			Dialog_CalItem_Edit dialog_new = new Dialog_CalItem_Edit(shell, action);
			dialog_new.open();
		}
	}
	

	
	
	/**
	 * Edits an existing action. The title joins a localized prefix, the decoded action type and
	 * the description. Because daishoAction is non-null, createDialogArea skips the new-entry
	 * presets.
	 */
	public Dialog_CalItem_Edit(Shell parent, DO_Action par_action) {
		super(parent);
		setShellStyle(SWT.CLOSE|SWT.PRIMARY_MODAL);
		daishoAction = par_action;
		title = Messages.getString("CalendarView.10") + " " + par_action.getActionTypeDecode() + ": " + par_action.getDesc();
		preset_new_type  = null;
	}

	/**
	 * Creates a new entry of the given type without attaching the selected contact.
	 */
	public Dialog_CalItem_Edit(Shell parent, E_Action_Entry_Type par_type) {
		this(parent, par_type, false);
	}
	
	/**
	 * Creates a new entry, with the title chosen by the type code. Codes 1 to 4 have titles, and
	 * any other code leaves the title null. With attachCurrentContact, the contact selected under
	 * Id.CONTACT is kept for createDialogArea, unless its primary key equals that of the database
	 * owner's contact.
	 */
	public Dialog_CalItem_Edit(Shell parent, E_Action_Entry_Type par_type, boolean attachCurrentContact){
		super(parent);
		setShellStyle(SWT.CLOSE|SWT.PRIMARY_MODAL);
		daishoAction = null;
		preset_new_type  = par_type;
		switch (par_type.code()) {
		case 1:title = Messages.getString("CalendarView.11");
			break;
		case 2:title = Messages.getString("CalendarView.15");
			break;
		case 3:title = Messages.getString("CalendarView.13");
			break;
		case 4:title = Messages.getString("CalendarView.26");
			break;
		}
		if (attachCurrentContact){
			// attach the currently selected contact.
			contact = getCurrentContact();
			if (contact != null){
				DO_Database_Owner dbOwner = DH_Database_Owner_Handler.getInstance().getDBOwner();
				if(dbOwner != null){
					if (contact.getPrimaryKey().equals(dbOwner.getContact().getPrimaryKey())){
						contact = null; // - don't attach the DB owner to an action
					}
				}
			}
		}
	}
	/**
	 * Same as the previous constructor, plus a context that takes priority over the timeslot and
	 * selection defaults in buildContent.
	 */
	public Dialog_CalItem_Edit(Shell parent, E_Action_Entry_Type par_type, boolean attachCurrentContact, DO_Context context) {
		super(parent);
		setShellStyle(SWT.CLOSE|SWT.PRIMARY_MODAL);
		daishoAction = null;
		preset_new_type  = par_type;
		switch (par_type.code()) {
		case 1:title = Messages.getString("CalendarView.11");
			break;
		case 2:title = Messages.getString("CalendarView.15");
			break;
		case 3:title = Messages.getString("CalendarView.13");
			break;
		case 4:title = Messages.getString("CalendarView.26");
			break;
		}
		if (attachCurrentContact){
			// attach the currently selected contact.
			contact = getCurrentContact();
			if (contact != null){
				DO_Database_Owner dbOwner = DH_Database_Owner_Handler.getInstance().getDBOwner();
				if(dbOwner != null){
					if (contact.getPrimaryKey().equals(dbOwner.getContact().getPrimaryKey())){
						contact = null; // - don't attach the DB owner to an action
					}
				}
			}
		}
		predefinedContext = context;
		
	}	
	
	/**
	 * Returns the object behind the current contact selection when it is a DO_Contact, and null
	 * for any other object or an empty selection.
	 */
	private DO_Contact getCurrentContact(){
		
		ISelection selection = selectionService.getSelection(Id.CONTACT);
		DO_DaishoObject object = ViewerUtils.getObject(selection);
		if(object != null && object instanceof DO_Contact){
			return (DO_Contact) object;
		}
		return null;
	}
	
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The dialog area uses two equal-width columns. The time group and the tab folder fill
		// them side by side under the header row spanning both.
		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout layout = new GridLayout(2, true);
		container.setLayout(layout);
		
		guiElementBrooker  = GuiElementBroker.getInstance();
		// Only new entries reach this branch. The action is created and preset before any widget
		// exists, so the widgets load the preset values.
		if(daishoAction == null){
			bNewEntry=true;
			daishoAction = DO_Action_Type.getInstance().createNewObj();

			// Set entry type and help
			if(preset_new_type != null){
				// The help ID depends on the preset type: meeting, call, and a task help for every
				// other type. Without a preset the action becomes a meeting and no help ID is set.
				daishoAction.setEntryType(preset_new_type, true);
				if(preset_new_type ==  E_Action_Entry_Type.MEETING){
					PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.miberex.daisho.cal.Cal_NewMeet_ActionID");
				}else if(preset_new_type ==  E_Action_Entry_Type.CALL){
					PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.miberex.daisho.cal.Cal_NewCall_ActionID");
				}else {
					PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.miberex.daisho.cal.Cal_NewTask_ActionID");
				}
			}else{
				daishoAction.setEntryType(E_Action_Entry_Type.MEETING, true);
			}
			// The globally selected context, if any, becomes the action's context.
			DO_Context context = selectionService.getSelectedContext();
			if(context != null){
				daishoAction.setContext(context);
			}
			
			// The first element of the project selection becomes the goal only when it is a
			// DO_Goal.
			StructuredSelection selection = (StructuredSelection)selectionService.getSelection(Id.PROJECT);
			Object goalObj = selection.getFirstElement();
			if(goalObj instanceof DO_Goal){
				DO_Goal goal = (DO_Goal) goalObj;
				daishoAction.setGoal(goal);
			}
			
			// The attached contact becomes a required participant who is not yet invited, linked
			// by contact key (left) and action key (right). The pair is queued on the action so it
			// is stored together with it.
			if (contact != null){
				DO_ActionContacts_Relationship newrel = DO_ActionContacts_RelationshipType.getInstance().createNewObj();
				newrel.setInvitation(E_ICalInvitation.NOT_INVITED.getCode());
				newrel.setRole(E_ICalRole.REQ_PARTICIPANT.getCode());
				newrel.setKeyLeft(contact.getPrimaryKey());
				newrel.setKeyRight(daishoAction.getPrimaryKey());
				Pair<DO_Relationship,DO_Contact> pair = new Pair<DO_Relationship, DO_Contact>(newrel, contact);
				daishoAction.addParticipantForStoring(pair);
			}
			
			// Runs after the selected context was set, so a time-based context found in the week
			// view replaces it.
			preset_Values(false);
		}
		// Must exist before buildContent, which registers each widget in it.
		lstDaishoGUIElements = new ArrayList<IDaishoWidget>(20);
		
		buildContent(container);

		container.layout();
		
		return container;
	}

	/**
	 * Fills start, end, context, presence and alarm of a new action from the week view and the
	 * preferences; dateOnly set to true skips context and presence. Week-view presets apply only
	 * when the calendar perspective is active and the broker returns a week component.
	 */
	private void preset_Values(boolean dateOnly) {
		if(isCalendarPerspectiveVisible()){
			if(guiElementBrooker != null){
				compWeek = guiElementBrooker.getActiveCompWeek();
				if(compWeek != null){
					GregorianCalendar dtFrom = compWeek.getSelectionFrom();
					GregorianCalendar dtTo = compWeek.getSelectionTo();
			
					// Without a dragged range, the last clicked cell (left or right click) is used
					// as the start. An end is then derived only when a preset type is known.
					if(dtTo == null){
						dtFrom = compWeek.getLastClickTime();
					}
					// A dragged range is taken as it is.
					if(dtFrom != null && dtTo != null){
						daishoAction.setStart(dtFrom);
						daishoAction.setEnd(dtTo);
					}else if(dtFrom != null && preset_new_type != null){
						// Whole-day example: a click on some time of day D floors to S, and the
						// end becomes S plus one day minus one second.
						if(preset_new_type == E_Action_Entry_Type.DAY_EVENT){
							dtFrom = DT_Utils.floorToWholeDay(dtFrom);
							dtTo = (GregorianCalendar) dtFrom.clone();
							dtTo.add(GregorianCalendar.DAY_OF_YEAR, 1);
							dtTo.add(GregorianCalendar.SECOND, -1);
							daishoAction.setStart(dtFrom);
							daishoAction.setEnd(dtTo);
						}else{
							// Other types get the default duration for their type from the
							// preferences. A click at 14:30 with a 45-minute default gives 14:30
							// to 15:15.
							daishoAction.setStart(dtFrom);
							dtTo = (GregorianCalendar) dtFrom.clone();
							Integer newDuration = CalendarPreferenceStore.getDefaultDuration_minutes(preset_new_type.code().toString());
							dtTo.add(GregorianCalendar.MINUTE, newDuration);
							daishoAction.setStart(dtFrom);
							daishoAction.setEnd(dtTo);
						}
					}
					
					// The context comes from the week's time-to-context mapping and the presence
					// from the date's presence entry. Each is applied only when one is found.
					if(dtFrom != null && !dateOnly){
						// Set context depending on time
						DO_Context context =  compWeek.getContextFromTime(dtFrom);
						if(context != null){
							daishoAction.setContext(context);
						}
						// Set presence depending on day 
						DO_Presence presence = getPresenceForDate(dtFrom);
						if(presence != null){
							daishoAction.setPresence(presence.getPrivDesc());
						}
					}
				}
			}
		}else{
			// Outside the calendar perspective no time is known, so calls and to-dos start
			// untimed. Other types keep the defaults of the new object.
			if(preset_new_type == E_Action_Entry_Type.CALL || preset_new_type == E_Action_Entry_Type.TODO){
				daishoAction.setUntimed(true);
			}
		}
		
		// Set alarm if specified in settings
		if(prefs.getAlarmOffset() != Cal_Codestables.NO_ALARM){
			daishoAction.setAlarm(prefs.getAlarmOffset(), DO_Alarm_Type.E_ALARM_TYPE.NORMAL_ALARM, prefs.getAlarmSilent());
		}
		// ...or keep the value defaulted by code/DB
		
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed initial dialog size of 750 by 583 pixels.
		return new Point(750, 583);
	}
	/**
	 * Create contents of the dialog.
	 * 
	 * 
	 */
	protected void buildContent(Composite comp) {
		// Header row with six columns: type label, type icon, type combo, private check, priority
		// label and priority combo. The subject label and a field spanning five columns fill the
		// next row.
		topComp = new Composite(comp, SWT.BORDER);
		topComp.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		topComp.setLayout(new GridLayout(6, false));

		lblEntryType = new CLabel(topComp, SWT.RIGHT);
		lblEntryType.setText(Messages.getString("Dialog_CalItem_Edit.3"));
		lblEntryType.setLayoutData(new GridData(SWT.RIGHT));

		bold = FontUtil.getBoldFont(lblEntryType.getFont());

		
		// Icon and combo both bind ENTRYTYPE, and the combo's selection listener keeps the icon in
		// step. Attribute type errors here and in every bind below are printed, and building
		// continues.
		wActionTypeIcon = new DW_ActionTypeIcon(topComp, SWT.NONE);
		try {
			wActionTypeIcon.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.ENTRYTYPE));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		wActionTypeIcon.setLayoutData(new GridData(SWT.RIGHT));
		lstDaishoGUIElements.add(wActionTypeIcon);
		
		combo_EntryType = new DW_Combo_CT_Fix(topComp, SWT.NONE);
		combo_EntryType.setLayoutData(new GridData(SWT.CENTER));
		try {
			combo_EntryType.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.ENTRYTYPE));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(combo_EntryType);
		
		wPersonalButton = new DW_CheckButton(topComp, SWT.SHADOW_NONE);
		wPersonalButton.setText(Messages.getString("Dialog_CalItem_Edit.6"));
		try {
			wPersonalButton.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.PRIVATE));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(wPersonalButton);
		
		lblPriority = new CLabel(topComp, SWT.RIGHT);
		lblPriority.setText(Messages.getString("Dialog_CalItem_Edit.18"));
		comboPriority = new DW_Priority(topComp, SWT.NONE);
		try {
			comboPriority.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.PRIORITY));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(comboPriority);

		
		lblSubject = new CLabel(topComp, SWT.RIGHT);
		lblSubject.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		lblSubject.setText(Messages.getString("Dialog_CalItem_Edit.5"));
		wDescription = new DW_EntryText(topComp, SWT.NONE, SWT.BORDER);
		wDescription.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 5, 1));
		try {
			wDescription.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.DESC));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		wDescription.getTextArea().setTextLimit(DESC_LENGTH);
		lstDaishoGUIElements.add(wDescription);

		// The time group is built before the tabs. The recurrence widget, the alarms and the
		// before/after widgets take wStartDateTime, wEndDateTime and comboUntimed as references.
		build_time_group(comp); 

		
		// tabs for detailed entries
		tabFolder = new CTabFolder(comp, SWT.BORDER | SWT.FLAT);
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// General tab
		CTabItem tbtmGeneral = new CTabItem(tabFolder, SWT.NONE);
		// The General tab holds context, goal, presence and location in two columns, with filler
		// labels spanning both columns as spacing rows.
		tbtmGeneral.setText(Messages.getString("Dialog_CalItem_Edit.7"));
		Composite compGeneral = new Composite(tabFolder, SWT.NONE);
		compGeneral.setLayout(new GridLayout(2, false));
		compGeneral.setBackgroundMode(SWT.INHERIT_FORCE);
		tbtmGeneral.setControl(compGeneral);
		Label filler = new Label(compGeneral,SWT.NONE);	
		filler.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false,2,1));

		lblContext = new CLabel(compGeneral, SWT.RIGHT);
		lblContext.setText(Messages.getString("Dialog_CalItem_Edit.8"));
		dw_ContextSelection = new DW_ContextSelection(compGeneral, 4);
		dw_ContextSelection.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		try {
			// Context priority: first the constructor's context, then the timeslot context for the
			// action's start, then the selected context. The chosen value is also kept in
			// predefinedContext.
			dw_ContextSelection.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.CONTEXT));
			if (this.predefinedContext!= null) {
				dw_ContextSelection.setContext(predefinedContext);
			}else{
				predefinedContext = DH_TimeslotHandler.getInstance().getContextForTime(daishoAction.getStart());				
				if(predefinedContext == null){
					predefinedContext = selectionService.getSelectedContext();
				}
				if(predefinedContext != null){
					dw_ContextSelection.setContext(predefinedContext);
				}									
			}
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(dw_ContextSelection);

		btnGoal = new CLabel(compGeneral, SWT.NONE);
		btnGoal.setLayoutData(new GridData(SWT.RIGHT));
		btnGoal.setText(Messages.getString("Dialog_CalItem_Edit.9"));
		
		txtGoal = new DW_GoalSelection(compGeneral, SWT.SINGLE | SWT.READ_ONLY);
		txtGoal.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		try {
			txtGoal.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.GOAL));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(txtGoal);

		filler = new Label(compGeneral,SWT.NONE);	
		filler.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false,2,1));
		// An empty cell in the first column, so the bold heading lands in the second column.
		new Label(compGeneral,SWT.NONE);	
		patternLabel_1 = new CLabel(compGeneral, SWT.CENTER);
		patternLabel_1.setFont(bold);
		patternLabel_1.setText(Messages.getString("Dialog_CalItem_Edit.13"));

		lblPresence = new CLabel(compGeneral, SWT.RIGHT);
		lblPresence.setText(Messages.getString("Dialog_CalItem_Edit.10"));
		combo_Presence = new DW_Combo_Presence(compGeneral, 0x800);
		combo_Presence.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		try {
			combo_Presence.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.PRESENCE));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(combo_Presence);
		
		lblLoaction = new CLabel(compGeneral, SWT.RIGHT);
		lblLoaction.setText(Messages.getString("Dialog_CalItem_Edit.11"));
		
		wLocation = new DW_Text(compGeneral, 0x800);
		wLocation.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		try {
			wLocation.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.LOCATION));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(wLocation);
		
		// Advanced tab - adjust number of columns, too !
		tbtmAdvanced = new CTabItem(tabFolder, SWT.NONE);
		// Advanced tab with three columns, holding setup time before and wrap-up time after, each
		// with a comment, plus the setup alarm.
		tbtmAdvanced.setText(Messages.getString("Dialog_CalItem_Edit.14"));
		Composite compAdvanced = new Composite(tabFolder, SWT.NONE);
		compAdvanced.setLayout(new GridLayout(3, false));
		tbtmAdvanced.setControl(compAdvanced);
		
		// recurrence tab
		CTabItem tbtmRecurring = new CTabItem(tabFolder, SWT.NONE);
		tbtmRecurring.setText(Messages.getString("Dialog_CalItem_Edit.15"));
		try {
			// The recurrence widget reads the start and untimed widgets, and this dialog receives
			// its changes through handleRepeatChanged. If the constructor throws, w_RepeatEntry
			// stays null and nothing is registered for this tab.
			w_RepeatEntry = new DW_RepeatEntry(tabFolder, 0, wStartDateTime, comboUntimed);
			tbtmRecurring.setControl(w_RepeatEntry);
			w_RepeatEntry.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.REPEAT));
			lstDaishoGUIElements.add(w_RepeatEntry);
			w_RepeatEntry.addRepeatChangedListener(this);
		} catch (InvalidDateFormat e2) {
			e2.printStackTrace();
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}

		// contacts tab
		CTabItem tbtmContacts = new CTabItem(tabFolder, SWT.NONE);
		tbtmContacts.setText(Messages.getString("Dialog_CalItem_Edit.16"));
		// The contacts tab works on the action itself for its participants and binds
		// INCLUDE_MYSELF.
		compContacts = new CompActionContacts(tabFolder, 0, daishoAction);
		
		try {
			compContacts.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.INCLUDE_MYSELF));
		} catch (Err_InvalidAttrType e3) {
			e3.printStackTrace();
		}
		lstDaishoGUIElements.add(compContacts);
		tbtmContacts.setControl(compContacts);

		// Note tab
		CTabItem noteTabItem = new CTabItem(tabFolder, SWT.NONE);
		noteTabItem.setText(Messages.getString("Dialog_CalItem_Edit.17"));
		Composite compNote = new Composite(tabFolder, SWT.NONE);
		compNote.setLayout(new GridLayout());
		noteTabItem.setControl(compNote);
		// Multi-line, wrapping note limited to 4000 characters.
		wNote = new DW_EntryString(compNote, SWT.NONE, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI, false);
		wNote.setTextLimit(4000);
		wNote.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		try {
			wNote.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.NOTE));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(wNote);

		// Entry type selection
		combo_EntryType.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Changing the type updates the icon and writes the type to the action at once,
				// not only on OK. Choosing a day event also forces whole-day mode, so start and
				// end are rounded immediately.
				E_Action_Entry_Type type = E_Action_Entry_Type.convert(combo_EntryType.getSelectedObj().getCode());
				wActionTypeIcon.select(type);
				daishoAction.setEntryType(type, false);
				if(combo_EntryType.getSelectedObj().getIntCode() == E_Action_Entry_Type.DAY_EVENT.code().intValue()){
					comboUntimed.setWholeDay();
					processUntimedSelection(false);
				}
			}
		});
		
		// Tab traversal in the header reaches only the subject field.
		topComp.setTabList(new Control[] { wDescription});

		// Due date
		CLabel lblDue = new CLabel(groupTime, SWT.RIGHT);
		// The due date sits in the time group. Its three-column grid fills in creation order, so
		// these controls appear below the untimed row built in build_time_group.
		lblDue.setText(Messages.getString("Dialog_CalItem_Edit.20"));
		lblDue.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		wDueDate = new DW_EntryDateTime(groupTime, SWT.NONE, null);
		wDueDate.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		try {
			wDueDate.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.DUE));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(wDueDate);

		repeatText = new Label(groupTime, SWT.CENTER | SWT.WRAP);
		repeatText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));
		// Stays empty until the repeat summary listeners or handleRepeatChanged write the repeat
		// description.
		repeatText.setText("");

		txtDateInThePast = new Label(groupTime, SWT.CENTER | SWT.WRAP);
		txtDateInThePast.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		txtDateInThePast.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false, 3, 1));
		// The warning is created visible, and the start listener and processUntimedSelection
		// toggle it.
		txtDateInThePast.setText(Messages.getString("Dialog_CalItem_Edit.35"));

		Label separator = new Label(groupTime, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));

		// Alarm
		CLabel patternLabel = new CLabel(groupTime, SWT.NONE);
		// Heading for the main alarm, spanning all three columns.
		patternLabel.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false, 3, 1));
		patternLabel.setFont(bold);
		patternLabel.setText(Messages.getString("Dialog_CalItem_Edit.27"));

		CLabel lblRingAlarm_1_1 = new CLabel(groupTime, SWT.RIGHT);
		lblRingAlarm_1_1.setLayoutData(new GridData(SWT.RIGHT));
		lblRingAlarm_1_1.setText(Messages.getString("Dialog_CalItem_Edit.25"));
		// Main alarm of type NORMAL_ALARM, measured against the start widget.
		comboRingAlarmDue = new DW_Alarm(groupTime, SWT.NONE, DO_Alarm_Type.E_ALARM_TYPE.NORMAL_ALARM);
		comboRingAlarmDue.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		try {
			comboRingAlarmDue.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.ALARMOBJ));
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
		lstDaishoGUIElements.add(comboRingAlarmDue);
		comboRingAlarmDue.setReferenceWidget(wStartDateTime);

		// Status
		groupStatus = new Composite(groupTime, SWT.BORDER);
		groupStatus.setLayout(new GridLayout(3, false));
		groupStatus.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1));

		patternLabel_2 = new CLabel(groupStatus, SWT.RIGHT);
		patternLabel_2.setLayoutData(new GridData(SWT.RIGHT));
		patternLabel_2.setText(Messages.getString("Dialog_CalItem_Edit.22"));

		// Done is a radio-style button bound to FINISHED. Its listener enables and pre-selects the
		// history button only while done is selected.
		final DW_CheckButton btnDone = new DW_CheckButton(groupStatus, SWT.RADIO);
		btnDone.setText(Messages.getString("Dialog_CalItem_Edit.21"));
		try {
			btnDone.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.FINISHED));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		btnDone.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// History can only be created for finished entries
				if(btnDone.getSelection()){
					createHistoryButton.setEnabled(true);
					createHistoryButton.setSelection(true);
				}else{
					createHistoryButton.setEnabled(false);
					createHistoryButton.setSelection(false);
				}
			}
		});
		lstDaishoGUIElements.add(btnDone);

		createHistoryButton = new Button(groupStatus, SWT.PUSH);
		createHistoryButton.setLayoutData(new GridData(SWT.RIGHT));
		createHistoryButton.setText(Messages.getString("Dialog_CalItem_Edit.24"));
		createHistoryButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the history dialog with the action and the result text as currently typed,
				// which may not have been written to the attribute yet.
				new DialogHistory(getShell(), daishoAction, wResult.getText()).open();
			}
		});

		patternLabel_3 = new CLabel(groupStatus, SWT.RIGHT);
		patternLabel_3.setLayoutData(new GridData(SWT.RIGHT));
		patternLabel_3.setText(Messages.getString("Dialog_CalItem_Edit.23"));
		wResult = new DW_EntryText(groupStatus, SWT.BORDER, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		// The result text is limited to 1000 characters and spans the two remaining columns.
		wResult.setTextLimit(1000);
		wResult.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
		try {
			wResult.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.RESULT));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(wResult);

		// Advanced tab: setup/travel time before
		CLabel lblSetuptravelTime = new CLabel(compAdvanced, SWT.NONE);
		lblSetuptravelTime.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, true, false, 3, 1));
		lblSetuptravelTime.setFont(bold);
		lblSetuptravelTime.setText(Messages.getString("Dialog_CalItem_Edit.32"));

		CLabel lblTime = new CLabel(compAdvanced, SWT.NONE);
		lblTime.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		lblTime.setText(Messages.getString("Dialog_CalItem_Edit.28"));
		// The setup time counts back from the start widget.
		w_TimeBefore = new DW_TimeBeforeAfter(compAdvanced, SWT.NONE, DW_TimeBeforeAfter.E_DW_TimeBeforeAfter.BEFORE, wStartDateTime);
		w_TimeBefore.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		try {
			w_TimeBefore.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.PREPTIME_START));
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
		lstDaishoGUIElements.add(w_TimeBefore);

		CLabel lblComment = new CLabel(compAdvanced, SWT.CENTER);
		lblComment.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		lblComment.setText(Messages.getString("Dialog_CalItem_Edit.29"));
		txtPrepComment = new DW_EntryText(compAdvanced, SWT.NONE, SWT.BORDER);
		txtPrepComment.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		try {
			txtPrepComment.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.PREP_COMMENT));
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
		lstDaishoGUIElements.add(txtPrepComment);

		CLabel lblRingAlarm = new CLabel(compAdvanced, SWT.CENTER);
		lblRingAlarm.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		lblRingAlarm.setText(Messages.getString("Dialog_CalItem_Edit.30"));
		// A second alarm widget bound to the same ALARMOBJ attribute but of type SETUP_ALARM. It
		// is referenced to the start and to the setup time before it.
		wPrepTimeAlarm = new DW_Alarm(compAdvanced, SWT.NONE, DO_Alarm_Type.E_ALARM_TYPE.SETUP_ALARM);
		wPrepTimeAlarm.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		try {
			wPrepTimeAlarm.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.ALARMOBJ));
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
		lstDaishoGUIElements.add(wPrepTimeAlarm);
		wPrepTimeAlarm.setReferenceWidget(wStartDateTime);
		wPrepTimeAlarm.setReferenceWidgetBefore(w_TimeBefore);

		Label spacer = new Label(compAdvanced, SWT.NONE);
		spacer.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false, 3, 1));

		// Advanced tab: wrap-up/travel time after
		CLabel lblWrapuptravelTimeAfter = new CLabel(compAdvanced, SWT.NONE);
		lblWrapuptravelTimeAfter.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));
		lblWrapuptravelTimeAfter.setFont(bold);
		lblWrapuptravelTimeAfter.setText(Messages.getString("Dialog_CalItem_Edit.34"));

		CLabel lblTimeAfter = new CLabel(compAdvanced, SWT.RIGHT);
		lblTimeAfter.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		lblTimeAfter.setText(Messages.getString("Dialog_CalItem_Edit.36"));
		// The wrap-up time counts on from the end widget.
		w_TimeAfter = new DW_TimeBeforeAfter(compAdvanced, SWT.NONE, DW_TimeBeforeAfter.E_DW_TimeBeforeAfter.AFTER, wEndDateTime);
		w_TimeAfter.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		// Traversal order in the time group: mode, start, end, due date, alarm.
		groupTime.setTabList(new Control[] { comboUntimed, wStartDateTime, wEndDateTime, wDueDate, comboRingAlarmDue});
		try {
			w_TimeAfter.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.WRAPUP_ENDS));
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
		lstDaishoGUIElements.add(w_TimeAfter);

		CLabel lblComment_1 = new CLabel(compAdvanced, SWT.RIGHT);
		lblComment_1.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		lblComment_1.setText(Messages.getString("Dialog_CalItem_Edit.37"));
		txtWrapupComment = new DW_EntryText(compAdvanced, SWT.NONE, SWT.BORDER);
		txtWrapupComment.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		try {
			txtWrapupComment.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.WRAPUP_COMMENT));
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
		lstDaishoGUIElements.add(txtWrapupComment);

		// The General tab is shown first.
		tabFolder.setSelection(0);
		// Loads every widget, then applies the time mode with initialLoad set to true, so empty
		// times are not replaced by defaults.
		loadFromAttr();
		// From here on the untimed combo and repeat summary listeners react to events.
		initialised = true;
		// A whole-day preset is applied after loading, so the rounding works on the loaded start
		// and end.
		if(preset_new_type == E_Action_Entry_Type.DAY_EVENT){
			comboUntimed.setWholeDay();
			processUntimedSelection(false);
		}
		// The history button starts in the state of the loaded done flag.
		createHistoryButton.setEnabled(btnDone.getSelection());

		// Release the bold font together with the dialog
		getShell().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(bold != null && !bold.isDisposed()){
					bold.dispose();
				}
			}
		});
		// Snapshot of the action's attributes after all presets and mode adjustments. Cancel
		// restores it, which also undoes the type and untimed changes that listeners write
		// directly to the action later.
		daishoAction.backupAttributes();
	}
	
	/**
	 * Time group in three columns: a header row (blank, date, time), then the start, end and
	 * untimed rows. Start and end are linked to each other as a pair.
	 */
	private void build_time_group(Composite shell){
		groupTime = new Composite(shell, SWT.BORDER);
		groupTime.setLayout(new GridLayout(3, false));
		groupTime.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		new Label(groupTime, SWT.NONE);
		
		lblDate = new CLabel(groupTime, SWT.CENTER);
		lblDate.setFont(bold);

		lblDate.setText(Messages.getString("Dialog_CalItem_Edit.40"));
		
		lblTime_2 = new CLabel(groupTime, SWT.CENTER);
		lblTime_2.setFont(bold);		
		lblTime_2.setText(Messages.getString("Dialog_CalItem_Edit.43"));		

		lblStart = new CLabel(groupTime, SWT.RIGHT);
		lblStart.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		lblStart.setBackgroundMode(SWT.INHERIT_FORCE);
		lblStart.setText(Messages.getString("Dialog_CalItem_Edit.38"));
		wStartDateTime = new DW_EntryDateTime(groupTime, SWT.NONE, DW_EntryDateTime.E_DW_EntryDateTime_Role.ACT_AS_START);
		wStartDateTime.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		try {
			wStartDateTime.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.START));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		wStartDateTime.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Shows the past-date warning whenever the start is earlier than now. An empty
				// start leaves the warning as it was.
				if(wStartDateTime.getDateTime()!=null){
					if(wStartDateTime.getDateTime().before(new GregorianCalendar())){
						txtDateInThePast.setVisible(true);
					}else{
						txtDateInThePast.setVisible(false);
					}
				}
				
			}
		});
		lstDaishoGUIElements.add(wStartDateTime);
		
		lblEnd = new CLabel(groupTime, SWT.RIGHT);
		lblEnd.setText(Messages.getString("Dialog_CalItem_Edit.41"));
		lblEnd.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		wEndDateTime = new DW_EntryDateTime(groupTime, SWT.NONE, DW_EntryDateTime.E_DW_EntryDateTime_Role.ACT_AS_END);
		wEndDateTime.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		try {
			wEndDateTime.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.END));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(wEndDateTime);
		// Each widget gets a reference to its counterpart.
		wEndDateTime.setCorresp_StartWiget(wStartDateTime);
		wStartDateTime.setCorresp_EndWiget(wEndDateTime);
		// The repeat summary follows every edit of the start or the end.
		ModifyListener repeatSummary = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// w_RepeatEntry is created later in buildContent, and initialised turns true only
				// after that, so this guard keeps the listener from reaching it too early.
				if(initialised){
					repeatText.setText(w_RepeatEntry.getRepeatString());
					groupTime.layout();
				}
			}
		};
		wStartDateTime.addModifyListener(repeatSummary);
		wEndDateTime.addModifyListener(repeatSummary);
		
		lblUntimed = new CLabel(groupTime, SWT.RIGHT);
		lblUntimed.setText(Messages.getString("Dialog_CalItem_Edit.44"));
		lblUntimed.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		comboUntimed = new DW_ComboTimedType(groupTime, SWT.NONE);
		comboUntimed.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		comboUntimed.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A mode change while a repeat is defined is refused: an error is shown, the combo
				// goes back to timed and nothing else changes. Otherwise the widgets are adjusted
				// and the action's untimed flag is set immediately.
				if(initialised){
					// Process untimed, only if not trying to re-set combo and only
					// if settings are possible
					if(w_RepeatEntry.isRepeat()){
						MessageDialog.openError(getShell(), 
								Messages.getString("Dialog_CalItem_Edit.46"), 
								Messages.getString("Dialog_CalItem_Edit.47"));
						comboUntimed.setTimed();
						return;
					}
					processUntimedSelection(false);
					daishoAction.setUntimed(comboUntimed.isUntimed());
				}
			}
		});
		try {
			comboUntimed.attachAttribute(daishoAction.getAttr(DO_Action_Type.E_DaishoActionAttr.UNTIMED));
		} catch (Err_InvalidAttrType e2) {
			e2.printStackTrace();
		}
		lstDaishoGUIElements.add(comboUntimed);
		
	}
	
	/**
	 * Sets the end to the start plus the default duration in minutes for the selected entry type;
	 * for example, start 09:00 with 60 minutes gives end 10:00. The start widget must hold a
	 * value.
	 */
	protected void setDefaultDuration(boolean reset){
		CT_Entry ctEntry = combo_EntryType.getSelectedObj();
		Integer newDuration = CalendarPreferenceStore.getDefaultDuration_minutes(ctEntry.getCode());
			GregorianCalendar newEndTime = wStartDateTime.getDateTime();
			newEndTime.add(GregorianCalendar.MINUTE, newDuration);
			wEndDateTime.setDateTime(newEndTime);
		
		
	}
	/**
	 * Static, so one value is shared by all dialog instances and carries over from one dialog to
	 * the next, while oldStart and the other saved values belong to each instance.
	 */
	static E_PreviousTimeType prevTimeType = E_PreviousTimeType.undef;
	/**
	 * Applies the mode shown in comboUntimed to the time widgets. All time-related widgets are
	 * enabled only in timed mode.
	 */
	protected void processUntimedSelection(boolean initialLoad){
		boolean isTimed = comboUntimed.isTimed();
		lblStart.setEnabled(isTimed);
		lblEnd.setEnabled(isTimed);
		lblUntimed.setEnabled(isTimed);
		wStartDateTime.setEnabled(isTimed);
		wEndDateTime.setEnabled(isTimed);
		w_TimeBefore.setEnabled(isTimed);
		w_TimeAfter.setEnabled(isTimed);
		txtPrepComment.setEnabled(isTimed);
		txtWrapupComment.setEnabled(isTimed);
		wPrepTimeAlarm.setEnabled(isTimed);
		
		// Whole day means enable only date
		if(comboUntimed.isWholeDay()){
			wStartDateTime.setEnabled_Time(false);
			wStartDateTime.setEnabled_Date(true);
			wEndDateTime.setEnabled_Time(false);
			wEndDateTime.setEnabled_Date(true);
			// Current values are saved when coming from timed mode or an unknown state, or when
			// nothing is saved yet. Without any start, the current time is used for both start and
			// end.
			if(prevTimeType == E_PreviousTimeType.undef || prevTimeType == E_PreviousTimeType.wasTimed || oldStart == null){
				// Store previous time, so that we can re-store it when user want's to set
				// the event timed again
				
				oldStart = wStartDateTime.getDateTime();
				oldEnd = wEndDateTime.getDateTime();
				oldMinBefore = w_TimeBefore.getDurMinutes();
				oldMinAfter = w_TimeAfter.getDurMinutes();
			}
			if(oldStart == null){
				oldStart = new GregorianCalendar();
				oldEnd = new GregorianCalendar();
			}
			if(oldEnd == null){
				oldEnd = (GregorianCalendar) oldStart.clone();
			}
			// Start is floored and end ceiled to whole days through DT_Utils. This works on
			// clones, so the saved values stay untouched for a later return to timed, and
			// setup/wrap-up times are cleared.
			GregorianCalendar tmp = (GregorianCalendar) oldStart.clone();
			wStartDateTime.setDateTime(DT_Utils.floorToWholeDay(tmp));
			tmp = (GregorianCalendar) oldEnd.clone();
			tmp= DT_Utils.ceilToWholeDay(tmp);
			wEndDateTime.setDateTime(tmp);
			w_TimeBefore.setNull();
			w_TimeAfter.setNull();
			prevTimeType = E_PreviousTimeType.wasWholeDay;
			
			// In whole-day mode the warning checks the rounded end, not the start.
			if(wEndDateTime.getDateTime().before(new GregorianCalendar())){
				txtDateInThePast.setVisible(true);
			}else{
				txtDateInThePast.setVisible(false);
			}
		}else{
			// Wrapup and Prep times are only relevant when activity is timed
			w_TimeBefore.setEnabled(isTimed);
			w_TimeAfter.setEnabled(isTimed);
			
			// Timed: saved values are restored when present. Otherwise, except during the initial
			// load, the action's default start and end are loaded into the widgets and the end is
			// recomputed from the type's default duration.
			if(isTimed){
				wStartDateTime.setEnabled_Time(true);
				wEndDateTime.setEnabled_Time(true);
				
				if(oldStart != null){
					wStartDateTime.setDateTime(oldStart);
					wEndDateTime.setDateTime(oldEnd);
					w_TimeBefore.setDurMinutes(oldMinBefore);
					w_TimeAfter.setDurMinutes(oldMinAfter);
				}else if(!initialLoad){
					daishoAction.setDefaultStartEndTime();
					wStartDateTime.loadFromAttr();
					wEndDateTime.loadFromAttr();
					w_TimeBefore.loadFromAttr();
					w_TimeAfter.loadFromAttr();
					setDefaultDuration(true);					
				}
				
				prevTimeType = E_PreviousTimeType.wasTimed;
			}else{
				txtDateInThePast.setVisible(false);
				if(prevTimeType == E_PreviousTimeType.undef || prevTimeType == E_PreviousTimeType.wasTimed){
					oldStart = wStartDateTime.getDateTime();
					oldEnd = wEndDateTime.getDateTime();
					oldMinBefore = w_TimeBefore.getDurMinutes();
					oldMinAfter = w_TimeAfter.getDurMinutes();
					
				}
				w_TimeBefore.setNull();
				w_TimeAfter.setNull();
				wStartDateTime.setDateTime(null);
				wEndDateTime.setDateTime(null);
				prevTimeType = E_PreviousTimeType.wasUntimed;
				
				
			}
		}
				
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * 
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, and Cancel uses a localized label.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getString("Dialog_CalItem_Edit.2"), false);
		
	}

	/**
	 * Writes every registered widget back into the action's attributes. It returns false without
	 * writing when the user declines the notice that a changed repeat pattern will be applied. New
	 * entries and non-repeating entries skip that question.
	 */
	protected boolean storeAttr() {
		boolean doStore = true;
		// User has changed the repeat pattern -> warn that new
		// pattern will be applied
		if(w_RepeatEntry.isRepeatPatternChanged() && 
				!bNewEntry && daishoAction.isRepeat()){
			if(!MessageDialog.openConfirm(getShell(), 
					"", 
					Messages.getString("Dialog_CalItem_Edit.49"))){
				doStore = false;
			}
		}
		Iterator<IDaishoWidget> it = null;
		if(doStore){
			it = lstDaishoGUIElements.iterator();
			while (it.hasNext()) {
				IDaishoWidget widget = it.next();
				widget.storeInAttr();
			}
			return doStore;
		}else{
			return doStore;
		}
	}

	/**
	 * Loads every registered widget, then applies the time mode without defaults. Preset subject
	 * and goal are applied only where the fields are empty.
	 */
	private void loadFromAttr() {
		Iterator<IDaishoWidget> it = lstDaishoGUIElements.iterator();
		while (it.hasNext()) {
			IDaishoWidget widget = it.next();
			widget.loadFromAttr();
		}
		
		processUntimedSelection(true);
		
		// The preset subject gets focus and is fully selected, so typing replaces it.
		if(description != null && wDescription.getText().isEmpty()){
			wDescription.setText(description);
			wDescription.setFocus();
			wDescription.getTextArea().setSelection(0, description.length());
		}
		if(goal != null && txtGoal.getSelection().isEmpty()){
			txtGoal.selectGoal(goal);
		}
		// For repeating actions only the times stay editable; the date parts of start and end are
		// locked.
		if(daishoAction!= null){			
			if(daishoAction.isRepeat()){
				wStartDateTime.setEnabled_Date(false);
				wEndDateTime.setEnabled_Date(false);
			}
		}
	}
	
	/**
	 * Configure the shell.
	 * 
	 * 
	 */
	@Override
	protected void configureShell(Shell newShell) {
		// Uses the title chosen by the constructor.
		super.configureShell(newShell);
		newShell.setText(title);
	}

	@Override
	public IContext getContext(Object target) {
		// Every target gets the same calendar help context.
		return HelpSystem.getContext("com.miberex.daisho.cal.CalendarHelp");
	}

	@Override
	public int getContextChangeMask() {
		// NONE: the help context does not change with selection.
		return NONE;
	}

	@Override
	public String getSearchExpression(Object target) {
		return null;
	}

	/**
	 * Called by the recurrence widget. It refreshes the repeat summary, locks the start and end
	 * dates while a repeat is set and unlocks them otherwise.
	 */
	@Override
	public void handleRepeatChanged(DW_RepeatEntry entry) {
		repeatText.setText(entry.getRepeatString());
		groupTime.layout();
		if(w_RepeatEntry.isRepeat()){
			wStartDateTime.setEnabled_Date(false);
			wEndDateTime.setEnabled_Date(false);
		}else{
			wStartDateTime.setEnabled_Date(true);
			wEndDateTime.setEnabled_Date(true);
		}
		
	}


	/**
	 * Finds the presence for a date: the first day-presence entry for that date, else the first
	 * presence whose range covers it, else null. Both lookups use the same date as start and end
	 * of the filter.
	 */
	private DO_Presence getPresenceForDate(GregorianCalendar dt){
		DO_Presence ret= null;
		DH_DayPresence_Handler dayPresenceHandler = DH_DayPresence_Handler.getInstance();
		FilterExpr filter = dayPresenceHandler.getDateFilter(dt, dt);
		List<DO_DaishoObject> dayPresences = null;
		try {
			dayPresences = dayPresenceHandler.getAll(DO_DayPresence_Type.getInstance(), filter);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		Iterator<DO_DaishoObject> it = dayPresences.iterator();
		if(it.hasNext()){
			DO_DayPresence dayPresence = (DO_DayPresence) it.next();
			ret = dayPresence.getPresence();
		}else{
			// No presence set for current day
			DH_Presence_Handler presenceHandler = DH_Presence_Handler.getInstance();
			List<DO_DaishoObject> defList = null;
			try {
				// Both range bounds are java.sql.Date values built from the same instant in
				// milliseconds.
				FilterExpr presenceFilter = presenceHandler.getFilterforRange(new Date(dt.getTimeInMillis()), new Date(dt.getTimeInMillis()));
				defList = presenceHandler.getAll(DO_Presence_Type.getInstance(), presenceFilter);
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}
			Iterator<DO_DaishoObject> it2 = defList.iterator();
			if(it2.hasNext()){
				DO_Presence presence = (DO_Presence) it2.next();
				ret = presence;
			}
		}
		return ret;
	}
	
	/**
	 * 
	 * @param buttonId
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		
		// Only OK and Cancel are routed here, and any other button ID does nothing.
		if(buttonId == IDialogConstants.OK_ID){
			ok_buttonPressed(buttonId);		
		}else if(buttonId == IDialogConstants.CANCEL_ID){
			cancel_button_pressed(buttonId);
		}
			
		
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing the window runs the same cleanup as Cancel.
		cancel_button_pressed(IDialogConstants.CANCEL_ID);
	}

	/**
	 * Cancel cleanup, in order: delete a new action that already has a non-placeholder key, detach
	 * unstored history entries and store them without the action, restore the attribute snapshot,
	 * and close with the cancel ID.
	 */
	private void cancel_button_pressed(int buttonId) {
		
		if(bNewEntry && !daishoAction.getPrimaryKey().equals(DO_DaishoObject.getPlaceholderKey())){
			DH_Action_Handler business_logic = DH_Action_Handler.getInstance();
			try {
				if (business_logic != null){
					business_logic.delete( daishoAction, null);
				}
			} catch (DaishoDB_Exception e) {
				Status status = new Status(IStatus.ERROR, "My Plug-in ID", 0, e.getMessage(), null);
				// A delete error is reported but does not stop the cancel.
				ErrorDialog.openError(shell, Messages.getString("Dialog_CalItem_Edit.56"), Messages.getString("Dialog_CalItem_Edit.57"), status);
			}

		}
		
		List<DO_ContactsHistory> unstoredHistory = daishoAction.getUnStoredHistory();
		if(unstoredHistory != null){
			// Remove object link to avoid re-creation of
			// history entries which were deleted
			DH_ContactsHistory_Handler historyHandler = DH_ContactsHistory_Handler.getInstance();
			// Each entry is stored with a null action link.
			for (DO_ContactsHistory hist : unstoredHistory) {
				hist.setAction(null);
				try {
					historyHandler.store(hist, null);
				} catch (DaishoDB_Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Undoes every in-memory change made since the snapshot in buildContent.
		daishoAction.restoreAttributes();			
		
		
		super.buttonPressed(buttonId);
		
	}

	/**
	 * OK flow: validate, normalise whole-day times, write the widgets, adjust invitation states,
	 * store, then decide about sending invitations. An exception anywhere is logged, and the
	 * dialog stays open.
	 */
	private void ok_buttonPressed(int buttonId) {
		if (verifySettings()){
			
			// Runs before storeAttr, so the widgets then write the normalised start and end.
			setWholeDayStartEndTime();
			
			try {
				boolean storer = storeAttr(); 
				// The user declined the repeat-pattern notice, so nothing is written or stored and
				// the dialog stays open.
				if (!storer){
					return;
				}
				
				if (daishoAction.isModified() && isThereAlreadyInvitedContacts()){
					resetContactsStatus(); //sets all invited contacts' status as tentative, when modifying an action for which contacts have already been invited
				} 

				//update notification flag
				daishoAction.setNotifyAttendees(compContacts.notificationEnabled());

				if (storer){
					// Store errors are reported inside storeAction and do not stop this flow.
					storeAction();
				}
				// The week view's selected range is cleared after storing.
				if(compWeek != null){
					// refresh 
					compWeek.clearSelectedTimeRange();
				}
				
				// Both are evaluated after storing and in this order, so the question about
				// updates comes before the one about new invitations.
				boolean updateInvitationToInvitedAttendees = updateInvitationToInvitedAttendees();
				boolean sendInvitationToNewAttendees = sendInvitationToNewAttendees();
				// When this check fails, the action is already stored but the dialog stays open.
				if (checkOrganizerConfiguration()){
					// Export happens only when at least one participant has an email address and
					// at least one of the two flags is set.
					if(participantEmailsExist() && (sendInvitationToNewAttendees || updateInvitationToInvitedAttendees)){
						// First boolean param. true means send the invitation to the not-yet-invited contacts
						//the second boolean parameter: true means send update of the ical to invited contacts
						new ExportCalendar(daishoAction, 0, sendInvitationToNewAttendees, updateInvitationToInvitedAttendees);
					}
					super.buttonPressed(buttonId);
				}

				
			}catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * The checks run in order and stop at the first failure, each with its own message: valid
	 * dates, times filled when timed, no untimed repeat, start not after end, and a repeat that
	 * occurs at least once. It returns true only when every check passes.
	 */
	private boolean verifySettings(){
		if (datesValid()){
			if(!checkUntimedConsistency()){
				MessageDialog.openInformation(getShell(), 	Messages.getString("Dialog_CalItem_Edit.19"), Messages.getString("Dialog_CalItem_Edit.54"));
			}else if(!checkUntimedRepeatConsistency()){
				MessageDialog.openWarning(getShell(), Messages.getString("Dialog_CalItem_Edit.33"), Messages.getString("Dialog_CalItem_Edit.39"));
			}else if(!checkEndDateTimeValid()){
				Status status = new Status(IStatus.ERROR, "My Plug-in ID", 0, null, null);
				ErrorDialog.openError(shell, Messages.getString("Dialog_CalItem_Edit.0"), Messages.getString("Dialog_CalItem_Edit.31"), status);
			}else{					
					// Check if the settings in the repeat tab will cause the activity to repeat itself at least once
					if(w_RepeatEntry.repeatShowsAtLeastOnce()){
						// A monthly repeat on a day above 28, for example 31, gets a warning
						// naming that day, but the entry is still accepted.
						int repeatDay = w_RepeatEntry.getRepeatOnLastDaysOfMonth();
						
						if (repeatDay > 28) {
							String msg = String.format(Messages.getString("Dialog_CalItem_Edit.60"), repeatDay);
							MessageDialog.openWarning(getShell(), msg, Messages.getString("Dialog_CalItem_Edit.63"));
						}
						return true;
					}else{
						MessageDialog.openWarning(getShell(), 
								Messages.getString("Dialog_CalItem_Edit.61"),
								Messages.getString("Dialog_CalItem_Edit.62"));
					}
					
										
					
				} 
		}
		return false;
	}
	/**
	 * Fails when the mode is timed and any of the four date/time text fields is empty.
	 */
	private boolean checkUntimedConsistency() {
		if(isDateTimeEntryEmpty() && comboUntimed.isTimed()){
			return false;
		}
		return true;
		
	}


	/**
	 * For whole-day entries the start is floored to its day, using today if empty, and the end is
	 * set to the end of its day. An empty end, or one before the start, takes the start's day. The
	 * action and the widgets both receive these values.
	 */
	private void setWholeDayStartEndTime() {
		// Make sure that start time is 00:00 when whole day event
		if(comboUntimed.isWholeDay()){
			GregorianCalendar start = wStartDateTime.getDateTime();
			if(start == null){
				start = new GregorianCalendar();
			}
			start = DT_Utils.floorToWholeDay(start);
			daishoAction.setStart(start);
			wStartDateTime.setDateTime(start);
			
			GregorianCalendar end = wEndDateTime.getDateTime();
			if(end == null){
				end = (GregorianCalendar) start.clone();
			}else if(end.before(start)){
				// Reads the start back from the widget, which already holds the floored value.
				end = wStartDateTime.getDateTime();
			}
			end =  DT_Utils.setToEndOfDay(end);
			daishoAction.setEnd(end);
			wEndDateTime.setDateTime(end);
			
		}
	}

	/**
	 * An untimed entry may not repeat.
	 */
	private boolean checkUntimedRepeatConsistency(){
		if(comboUntimed.isUntimed()){
			if(w_RepeatEntry.isRepeat()){
				return false;
			}
		}
		return true;
		
	}
	
	/**
	 * A start after the end fails, while an equal start and end passes. Untimed entries and empty
	 * fields skip the check.
	 */
	private boolean checkEndDateTimeValid(){
		
		boolean startEndDateValid = true;
		
		if(wStartDateTime.getDateTime() != null && wEndDateTime.getDateTime() != null && !comboUntimed.isUntimed()){

			startEndDateValid = (wStartDateTime.getDateTime().after(wEndDateTime.getDateTime()))? false : true;
		}
		
		if (!startEndDateValid){
			return false;
		}else{
			return true;
		}


	}

	/**
	 * 
	 * @return notifyAttendees flag Synchronized with checkbox status
	 */
	private boolean updateInvitationToInvitedAttendees(){
		// Applies only to a modified action with already invited contacts and notifications
		// enabled. Turning notifications on in this session sends updates without asking; if they
		// were already on, the user is asked.
		if(daishoAction.isModified() && isThereAlreadyInvitedContacts() && compContacts.notificationEnabled()){
			if (!compContacts.getOldNotification()){  //information was off, and now is on. Therefore, update invitations
				return true;
			}
			
			//Information was already on, ask whether updates should be sent
			if(MessageDialog.openQuestion(getParentShell(), Messages.getString("Dialog_CalItem_Edit.1"),
					Messages.getString("Dialog_CalItem_Edit.4"))){
				return true;
			}
		} 
		return false;
	}

	/**
	 *  
	 * @return notifyAttendees flag Synchronized with checkbox status
	 */
	private boolean sendInvitationToNewAttendees(){
		
		// Needs a contact whose invitation key is "0", the local user as organizer, and
		// notifications enabled. iAmOrganizer may set the organizer or open the preferences on the
		// way, and the same ask-or-send rule as for updates follows.
		if (isThereUninvitedContacts() && iAmOrganizer(daishoAction, shell) && compContacts.notificationEnabled()){
			if (!compContacts.getOldNotification()){  //information was off, and now is on. Therefore, send invitations
				return true;
			}
			//Information was already on, ask whether invitations should be sent
			if(MessageDialog.openQuestion(getParentShell(),  Messages.getString("Dialog_CalItem_Edit.12"),  Messages.getString("Dialog_CalItem_Edit.26"))){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True as soon as any participant relationship yields at least one email address; an empty
	 * list gives false.
	 */
	private boolean participantEmailsExist(){
		List<Pair<DO_Relationship,DO_Contact>> pairsList = daishoAction.getParticipantsWithSettings();
		for (Pair<DO_Relationship,DO_Contact> pair : pairsList){
			DO_ActionContacts_Relationship acRel = (DO_ActionContacts_Relationship) pair.getE1();
			String[] emails = acRel.getAllEmailAddresses();
			if(emails.length>0){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * True if any participant's invitation key is the string "0".
	 */
	private boolean isThereUninvitedContacts(){
		List<Pair<DO_Relationship,DO_Contact>> contactsList = daishoAction.getParticipantsWithSettings();
		for (Pair<DO_Relationship,DO_Contact> pair : contactsList){ 
			DO_ActionContacts_Relationship acRel = (DO_ActionContacts_Relationship) pair.getE1();
			if (acRel.getInvitationKey().equals("0")){
				return true;
			}
		}
		return false;
	}
	
	/*
	 * Reset the status of all invited contacts to tentative, since the activity was modified
	 * If local user is organizer, set status to activity as accepted
	 */
	private void resetContactsStatus(){
		// Every pair is queued again for storing. The organizer match is checked for all
		// participants, including those not invited, and iAmOrganizer runs once per participant.
		List<Pair<DO_Relationship,DO_Contact>> pairs = daishoAction.getParticipantsWithSettings();
		for(Pair<DO_Relationship,DO_Contact> pair : pairs){
			DO_ActionContacts_Relationship acrel = (DO_ActionContacts_Relationship) pair.getE1();
			if(!acrel.getInvitationKey().equals(E_ICalInvitation.NOT_INVITED.getCode()+""))
				acrel.setInvitation(E_ICalInvitation.TENTATIVE.getCode());
			if(iAmOrganizer(daishoAction, shell)){
				String[] addresses = acrel.getAllEmailAddresses();
				for (String address : addresses) {
					if(address.equalsIgnoreCase(daishoAction.getOrganizer())){
						acrel.setInvitation(E_ICalInvitation.ACCEPTED.getCode());
					}
				}
			}
			daishoAction.addParticipantForStoring(pair);
		}
	}
	/**
	 * Stores through the action handler. A database error is shown in an error dialog and is not
	 * rethrown.
	 */
	private void storeAction(){
		DH_Action_Handler business_logic = DH_Action_Handler.getInstance();
		try {
			if(business_logic!=null){
				business_logic.store(daishoAction, null);
			}
		} catch (DaishoDB_Exception e) {
			Status status = new Status(IStatus.ERROR, "My Plug-in ID", 0, e.getMessage(), null);
			ErrorDialog.openError(shell, Messages.getString("Dialog_CalItem_Edit.51"), Messages.getString("Dialog_CalItem_Edit.52"), status);
		}
	}
	
	
	
	/**
	 * True if any participant's invitation key differs from the NOT_INVITED code written as a
	 * string.
	 */
	private boolean isThereAlreadyInvitedContacts(){
		List<Pair<DO_Relationship, DO_Contact>> pairs = daishoAction.getParticipantsWithSettings();
		for (Iterator iterator = pairs.iterator(); iterator.hasNext();) {
			Pair<DO_Relationship, DO_Contact> currentPair = (Pair<DO_Relationship, DO_Contact>) iterator.next();
			DO_ActionContacts_Relationship aCRel = (DO_ActionContacts_Relationship) currentPair.getE1();
			if (!aCRel.getInvitationKey().equals(E_ICalInvitation.NOT_INVITED.getCode()+"")){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true if local user is organizer of this activity. 
	 * Used to determine if an invitation should be sent 
	 * In case the user is not organizer, the user should not be able to invite attendees or send updates.
	 * @param action being processed
	 * @param shell of Main application window
	 * @return
	 */
	public static boolean iAmOrganizer(DO_Action daishoAction, Shell shell) {
		if (shell == null){ //if shell is not sent, get the active window
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		} 
		// With an empty organizer, the default account's reply-to address becomes the organizer.
		// Without an account the user may open the email account preference page, and the account
		// is read again after OK. This branch returns true even when no organizer could be set.
		if(daishoAction.getOrganizer() == null || daishoAction.getOrganizer().isEmpty()){
			DO_EmailAccount emailAccount = getCurrentEmailAccount();
			if(emailAccount != null){
				String emailAddress = emailAccount.getReplyToAddress();
				daishoAction.setOrganizer(emailAddress);
			}else{
				boolean doU = MessageDialog.openQuestion(shell,Messages.getString("Dialog_CalItem_Edit.58"),Messages.getString("Dialog_CalItem_Edit.59"));
				if(doU){
					PreferenceDialog pref =PreferencesUtil.createPreferenceDialogOn(shell,"com.miberex.daisho.email.prefs.emailaccount", null, null);
					int exitStatus = pref.open();
					if (exitStatus==Dialog.OK){
						emailAccount = getCurrentEmailAccount();
						if(emailAccount != null){
							daishoAction.setOrganizer(emailAccount.getReplyToAddress());
						}
					}
				}
			}
			return true;
		}else{
			// With an organizer set, the result is true when it matches, ignoring case, the
			// reply-to or from address of any stored account, and false otherwise.
			try {
				List<DO_DaishoObject> allAccounts = DH_EmailAccount_Handler.getInstance().getAll();
				for (Iterator iterator = allAccounts.iterator(); iterator.hasNext();) {
					DO_DaishoObject currentItem = (DO_DaishoObject) iterator.next();
					DO_EmailAccount currentAccount = (DO_EmailAccount) currentItem;
					if (currentAccount.getReplyToAddress().equalsIgnoreCase(daishoAction.getOrganizer()) || currentAccount.getFromAddress().equalsIgnoreCase(daishoAction.getOrganizer())){
						return true;
					}
				}
			} catch (DaishoDB_Exception e) {
				// On a database error the organizer is replaced by the default account's reply-to
				// address, and true is returned.
				e.printStackTrace();
				daishoAction.setOrganizer(getCurrentEmailAccount().getReplyToAddress());
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Returns the default email account of the work environment, or null when none exists or the
	 * configuration cannot be read; in that case the error is printed.
	 */
	private static DO_EmailAccount getCurrentEmailAccount(){
		WorkEnvironmentConfigurator env = new WorkEnvironmentConfigurator();
		try {
			DO_EmailAccount emailAccount = env.getWorkEnvironment().getDefaultEmailAccount();
			if (emailAccount ==null){
				return null;
			}
			return emailAccount;
		} catch (ConfigurationException e1) {
			e1.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Keeps the dialog open when uninvited contacts would be notified but no organizer address is
	 * set. It runs after iAmOrganizer has had its chance to fill the organizer.
	 */
	private boolean checkOrganizerConfiguration(){
		if (isThereUninvitedContacts() && compContacts.notificationEnabled() && (daishoAction.getOrganizer()==null || daishoAction.getOrganizer().isEmpty()) ){
			MessageDialog.openError(shell, "No Email Account is Configured", "You cannot invite attendees without having a configured account");
			return false;
		}
		return true;
		
	}
	/**
	 * Must be called before open, since the value is applied while the dialog is created.
	 */
	public void setDescription(String description){
		this.description = description;
	}
	
	/**
	 * Must be called before open; the goal is selected only if none is selected yet.
	 */
	public void setGoal(DO_Goal goal){
		this.goal = goal;
	}
	
	/**
	 * Compares the active perspective's ID by prefix with the calendar perspective ID.
	 */
	private boolean isCalendarPerspectiveVisible(){
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		return page.getPerspective().getId().startsWith(E_Perspective.CALENDAR.id);
	}

	/**
	 * True if any of the four text parts is empty. Whether the text parses is left to datesValid.
	 */
	private boolean isDateTimeEntryEmpty(){
		if(!wStartDateTime.getDate().getText().isEmpty() &&
				!wStartDateTime.getTime().getText().isEmpty() &&
				!wEndDateTime.getDate().getText().isEmpty() &&
				!wEndDateTime.getTime().getText().isEmpty()){
			return false;
		}else{
			return true;
		}
		
	
	}
	
	
	/**
	 * All three widgets are checked every time, and the result is true only when each reports
	 * valid.
	 */
	private boolean datesValid(){

		boolean startValid = wStartDateTime.isValid();
		boolean endValid = wEndDateTime.isValid();
		boolean dueValid = wDueDate.isValid();
		
		if (startValid && endValid && dueValid){
			return true;
		}else{
			return false;
		}
	}
}
