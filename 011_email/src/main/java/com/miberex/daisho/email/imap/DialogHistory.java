/*
 * Modal JFace dialog for filling in one contacts-history record and saving it, either directly or
 * through an action it belongs to. A constructor picks the record to edit: an existing history, a
 * new one prefilled from a goal, the current selection and a contact, or one tied to an action and
 * its participants. createDialogArea builds the widgets, attachAttributes binds each one to an
 * attribute of the current history and registers it in lstDaishoGUIElements, and loadFromAttr
 * fills them. On OK, buttonPressed validates dates and contact type, then store has every
 * registered widget write back and saves. That save goes through DH_ContactsHistory_Handler, or is
 * queued on the action once per participant.
 */
package com.miberex.daisho.email.imap;

import com.miberex.daisho.core.business.obj.DH_ContactsHistory_Handler;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory_Type;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.codestable.Contact_Codestables;
import com.miberex.daisho.core.interfaces.E_Contact_History_Type;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.email.views.emailDetailView.EmailDetailViewWindow;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.gui_core.widgets.DW_Combo_CT_Fix;
import com.miberex.daisho.gui_core.widgets.DW_ContextSelection;
import com.miberex.daisho.gui_core.widgets.DW_Duration;
import com.miberex.daisho.gui_core.widgets.DW_EntryDateTime;
import com.miberex.daisho.gui_core.widgets.DW_EntryString;
import com.miberex.daisho.gui_core.widgets.DW_EntryText;
import com.miberex.daisho.gui_core.widgets.DW_GoalSelection;
import com.miberex.daisho.gui_core.widgets.DW_RadioButton;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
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
import org.eclipse.ui.IViewPart;

/**
 * Contains a working area where a {@link DO_ContactsHistory} can be filled
 * with data.
 *
 */
public class DialogHistory extends Dialog {

  private DW_EntryDateTime wEndDate;
  /**
   * Widgets bound to attributes of history, in binding order; loadFromAttr and both store paths
   * walk this list, so a widget missing from it is never loaded or saved.
   */
  private List<IDaishoWidget> lstDaishoGUIElements;
  private DW_EntryDateTime wStartDate;
  private DW_EntryString wNote;
  private DW_Combo_CT_Fix comboContactType;
  private DW_RadioButton inboundButton;
  private DW_RadioButton outboundButton;
  /**
   * The record being edited; createHistoryForContacts reassigns it once per participant, so
   * afterwards it holds the last participant's record.
   */
  private DO_ContactsHistory history;
  private DO_Action action;
  private DO_Goal goal;
  private List<DO_Contact> contacts = new ArrayList<DO_Contact>();
  private DW_EntryText wTopic;
  private DW_GoalSelection wGoal;
  private String parNoteText;
  private DW_ContextSelection wContext;
  private DW_EntryString wContact;
  /**
   * True only when the action constructor found an already stored history for the action; store
   * then updates that record instead of creating one per participant.
   */
  private boolean doUpdateHistory;
  private final SelectionService selectionService = SelectionService.getInstance();
  /**
   * Controls whether the contact-type combo is editable; it is read only in createDialogArea, so
   * setCreateManually must be called before the dialog opens.
   */
  private boolean createdManually = true;
  /**
   * Set by store when the handler throws; buttonPressed keeps the dialog open while it is true.
   */
  private boolean storeFailed;

  /**
   * Constructor for dialog always linked on a history.
   * @param parentShell
   * @param hist
   */
  public DialogHistory(Shell parentShell, DO_ContactsHistory hist) {
    super(parentShell);
    setShellStyle(SWT.PRIMARY_MODAL | SWT.CLOSE);
    setBlockOnOpen(true);
    this.history = hist;
    // An existing record decides for itself whether its contact type may be edited.
    createdManually = history.isCreatedManually();
  }

  /**
   * Constructor for dialog with no link.
   * @param parentShell
   */
  public DialogHistory(Shell parentShell, DO_Contact selContact) {
    this(parentShell, selContact, null);
  }

  /**
   * Constructor for dialog with no link.
   * @param parentShell
   */
  public DialogHistory(Shell parentShell, DO_Goal selGoal) {
    this(parentShell, null, selGoal);
  }

  /**
   * Constructor for dialog with no link.
   * @param parentShell
   */
  public DialogHistory(Shell parentShell, DO_Contact selContact, DO_Goal selGoal) {
    super(parentShell);
    setShellStyle(SWT.PRIMARY_MODAL | SWT.CLOSE);
    this.goal = selGoal;
    // goal is assigned first because createNewHistory reads it to choose the context; action is
    // still null here, so the selection-based branch of createNewHistory runs.
    this.history = createNewHistory();
    this.history.setGoal(goal);
    // With no contact passed in, the first selected element of the contact list view is used if it
    // is a DO_Contact; any other selection leaves selContact unchanged.
    if (selContact == null) {
      IViewPart view = WorkbenchUtils.findView(E_View.CONTACT_LIST);
      if (view != null) {
        StructuredSelection selection = (StructuredSelection) view.getSite().getSelectionProvider().getSelection();
        DO_DaishoObject object = (DO_DaishoObject) selection.getFirstElement();
        if (object != null) {
          if (object instanceof DO_Contact) {
            selContact = (DO_Contact) object;
          }
        }
      }
    }
    // The contact resolved here takes precedence over any contact createNewHistory took from the
    // contact-details selection.
    history.setContact(selContact);
  }

  
  /**
   * Specifies if the history was created manually.
   * @param manually
   */
  public void setCreateManually(boolean manually) {
    this.createdManually = manually;
  }
  
  public void setType(int setType) {
    // This and the other setters only change the history object; the widgets read it once in
    // createDialogArea, so calls after the dialog area exists are not shown until the dialog is
    // rebuilt.
    history.setContactType(setType);
  }
  
  /**
   * Sets the date and time and inbound data from a mail object to the dialog.
   * @param date
   */
  public void setDataFromEmail(GregorianCalendar date, boolean inBound) {
    // Start and end get the same instant, so the record has zero duration unless the user edits
    // the dates.
    history.setStartDate(date);
    history.setEndDate(date);
    history.setInbound(inBound);
  }

  /**
   * Creates a new history, prefilled from the current selection or from the
   * linked action.
   */
  private DO_ContactsHistory createNewHistory() {
    // Start and end default to now; the action branch below overwrites them with the action's
    // times.
    DO_ContactsHistory ret = new DO_ContactsHistory(DO_ContactsHistory_Type.getInstance());
    ret.setStartDate(new GregorianCalendar());
    ret.setEndDate(new GregorianCalendar());
    DO_Context context = null;
    // Context choice: the goal's context if a goal with a context is set, otherwise the globally
    // selected context; for example, a goal without a context falls back to the selection. A null
    // result leaves the context unset.
    if (goal == null) {
      context = selectionService.getSelectedContext();
    }
    else {
      if (goal.getContext() == null) {
        context = selectionService.getSelectedContext();
      }
      else {
        context = goal.getContext();
      }
    }
    if (context != null) {
      ret.setContext(context.getPrimaryKey());
    }
    // Without an action, the contact comes from the SelectionService contact selection, but only
    // while the contact-details view is open; if it is open and nothing suitable is selected, an
    // error is shown and the history has no contact.
    if (action == null) {
      IViewPart view = WorkbenchUtils.findView(E_View.CONTACT_DETAILS);
      if (view != null) {
        ISelection iselection = SelectionService.getInstance().getSelection(Id.CONTACT);
        StructuredSelection selection = (StructuredSelection) iselection;
        DO_DaishoObject object = (DO_DaishoObject) selection.getFirstElement();
        if (object != null && object instanceof DO_Contact) {
          DO_Contact contact = (DO_Contact) object;
          ret.setContact(contact);
        }
        else {
          MessageDialog.openError(getShell(), Messages.getString("DialogHistory.0"), Messages.getString("DialogHistory.1") + Messages.getString("DialogHistory.2")); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }      
    }
    
    else {
      // Only MEETING and CALL entries map to a history type; any other entry type leaves the
      // contact type as the new object has it.
      switch (action.getEntryType())  {
        case MEETING:
          ret.setContactType(E_Contact_History_Type.MEETING.code());
          break;
        case CALL:
          ret.setContactType(E_Contact_History_Type.CALL.code());
          break;
        default:
          break;
      }
      ret.setStartDate(action.getStart());
      ret.setEndDate(action.getEnd());
      ret.setTopic(action.getDesc());
      // parNoteText is set by the action constructor before it calls this method, so the passed
      // note text is copied in; createHistoryForContacts reuses the same text for every
      // participant.
      ret.setNote(parNoteText);
      if (action.getGoal() != null) {
        ret.setGoal(action.getGoal());
      }
      if (action.getContext() != null) {
        ret.setContext(action.getContext().getPrimaryKey());
      }
    }   
    // Defaults to true; store replaces it with action.isMyAction() when the history belongs to an
    // action.
    ret.setMyHistory(true);
    return ret;
  }
  
  public void setTopic(String topic) {
    history.setTopic(topic);
  }
  /** 
   * Constructor for dialog linked with an action.
   */
  public DialogHistory(Shell parentShell, DO_Action act, String noteText) {    
    super(parentShell);
    setShellStyle(SWT.PRIMARY_MODAL | SWT.CLOSE);
    setBlockOnOpen(true);
    parNoteText = noteText;
    action = act;
    // A history already queued on the action but not stored takes priority; next comes the first
    // stored history, which switches store into update mode; only when neither exists is a new
    // history created and linked to the action.
    if (action.getUnStoredHistory() != null) {
      history = action.getUnStoredHistory().get(0);
    }
    else {
      history = action.getFirstHistory();
      if (history != null) {
        doUpdateHistory = true;
      }
      else {
        doUpdateHistory = false;        
        history = createNewHistory();
        history.setAction(action.getPrimaryKey());
      }
    }
    // The participants decide how many histories a new action history becomes when saved, and what
    // the contact field shows.
    contacts = action.getParticipants();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);
    // Three columns: label, then fields spanning two cells; empty labels below fill single cells
    // to keep rows aligned.
    container.setLayout(new GridLayout(3, false));
    
    lstDaishoGUIElements = new ArrayList<IDaishoWidget>();
    
    Label contactTypeLabel = new Label(container, SWT.RIGHT);
    contactTypeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    contactTypeLabel.setText(Messages.getString("DialogHistory.3")); //$NON-NLS-1$
    comboContactType = new DW_Combo_CT_Fix(container, SWT.BORDER);
    comboContactType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    comboContactType.setCodestable(Contact_Codestables.getInstance().getCodestable("contact_type")); //$NON-NLS-1$
    // Type is editable only for manually created histories; other records keep the type they were
    // given.
    comboContactType.setEnabled(createdManually);
    // Empty first cell so the two radio buttons sit under the field column.
    new Label(container, SWT.NONE);    
    inboundButton = new DW_RadioButton(container, SWT.RADIO);
    inboundButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    // Inbound is the preset choice; loadFromAttr runs later and sets the buttons from the INBOUND
    // attribute.
    inboundButton.setSelection(true);
    inboundButton.setText(Messages.getString("DialogHistory.11")); //$NON-NLS-1$
    outboundButton = new DW_RadioButton(container, SWT.RADIO);
    outboundButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    outboundButton.setText(Messages.getString("DialogHistory.12")); //$NON-NLS-1$
    Label spacer = new Label(container, SWT.NONE);
    spacer.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
    Label contactLabel = new Label(container, SWT.NONE);
    contactLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    contactLabel.setText(Messages.getString("DialogHistory.15")); //$NON-NLS-1$
    wContact = new DW_EntryString(container, SWT.NONE, SWT.BORDER, true);
    wContact.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    // Read-only; the contact is never edited here and no widget binds it to an attribute.
    wContact.setEditable(false);
    // One participant shows its name, several show a fixed message, and with no participants the
    // history's own contact name is shown, if any.
    if (!contacts.isEmpty()) {
      if (contacts.size() == 1) {
        wContact.setText(contacts.get(0).getFullName());
      }
      else {
        wContact.setText(Messages.getString("DialogHistory.16")); //$NON-NLS-1$
      }
    }
    else if (history.getContact() != null) {
      wContact.setText(history.getContact().getFullName());
    }
    Label subjectLabel = new Label(container, SWT.RIGHT);
    subjectLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    subjectLabel.setText(Messages.getString("DialogHistory.10")); //$NON-NLS-1$
    wTopic = new DW_EntryText(container, SWT.NONE, SWT.BORDER);
    wTopic.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    // Only email-type histories get a button that opens the linked mail; the empty labels before
    // and after it fill the other two cells of that row.
    if (history.getContactType().equalsIgnoreCase("Email")) {
      new Label(container, SWT.NONE);
      Button button = new Button(container, SWT.NONE);
      button.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      button.setText(Messages.getString("DialogHistory.27")); //$NON-NLS-1$
      button.addSelectionListener(new SelectionAdapter() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          try {
            PrimaryKey mailPK = history.getMailPK();
            // The mail is loaded by the primary key stored on the history; a database error is
            // only printed and no window opens.
            DO_Mail mail = (DO_Mail) DH_Mail_Handler.getInstance().getOne(mailPK);
            EmailDetailViewWindow window = new EmailDetailViewWindow(mail);
            window.open();
          }
          catch (DaishoDB_Exception ex) {
            ex.printStackTrace();
          }
        }
        
      });
      new Label(container, SWT.NONE);
    }
    Label contextlabel = new Label(container, SWT.NONE);
    contextlabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    contextlabel.setText(Messages.getString("DialogHistory.14")); //$NON-NLS-1$
    wContext = new DW_ContextSelection(container, SWT.NONE);
    wContext.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));    
    Label goalLabel = new Label(container, SWT.NONE);
    goalLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    goalLabel.setText(Messages.getString("DialogHistory.13")); //$NON-NLS-1$
    wGoal = new DW_GoalSelection(container, SWT.NONE);
    wGoal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));    
    spacer = new Label(container, SWT.NONE);
    spacer.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
    Label startLabel = new Label(container, SWT.RIGHT);
    startLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    startLabel.setText(Messages.getString("DialogHistory.5")); //$NON-NLS-1$
    wStartDate = new DW_EntryDateTime(container, SWT.NONE, DW_EntryDateTime.E_DW_EntryDateTime_Role.ACT_AS_START);
    wStartDate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    Label endLabel = new Label(container, SWT.RIGHT);
    endLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    endLabel.setText(Messages.getString("DialogHistory.6")); //$NON-NLS-1$
    wEndDate = new DW_EntryDateTime(container, SWT.NONE, DW_EntryDateTime.E_DW_EntryDateTime_Role.ACT_AS_END);
    wEndDate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    // Start, end and duration widgets get references to one another; the start and end widgets are
    // also given their roles at construction.
    wEndDate.setCorresp_StartWiget(wStartDate);
    wStartDate.setCorresp_EndWiget(wEndDate);
    Label durationLabel = new Label(container, SWT.RIGHT);
    durationLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    durationLabel.setText(Messages.getString("DialogHistory.7")); //$NON-NLS-1$
    DW_Duration duration = new DW_Duration(container, SWT.NONE);
    duration.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    duration.setCorresp_StartWiget(wStartDate);
    duration.setCorresp_EndWiget(wEndDate);
    wStartDate.setCorresp_duration(duration);
    wEndDate.setCorresp_duration(duration);
    Label commentLabel = new Label(container, SWT.NONE);
    commentLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    commentLabel.setText(Messages.getString("DialogHistory.4")); //$NON-NLS-1$
    Label emptyLabel = new Label(container, SWT.NONE);
    emptyLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
    // Multi-line, wrapping note field spanning all three columns and taking the remaining vertical
    // space.
    wNote = new DW_EntryString(container, SWT.BORDER, SWT.MULTI | SWT.WRAP, false);
    wNote.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
    // Binding must follow widget creation and come before loadFromAttr, which uses the list that
    // attachAttributes fills.
    attachAttributes();
    // Preselects code "0" before loadFromAttr runs, so this is what the combo shows if loading
    // does not change the selection.
    comboContactType.selectByCode("0"); //$NON-NLS-1$
    loadFromAttr();
    return container;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // create OK and Cancel buttons
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    // Cancel uses a localized label instead of the standard one.
    createButton(parent, IDialogConstants.CANCEL_ID, Messages.getString("DialogHistory.21"), false); //$NON-NLS-1$
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Point getInitialSize() {
    // Fixed starting size in pixels, width 350 by height 547.
    return new Point(350, 547);
  }

  /**
   * Attaches the attributes to the corresponding widgets in the dialog area.
   *
   */
  private void attachAttributes() {
    // Cleared first because createHistoryForContacts calls this once per participant; without it
    // each call would add the widgets again, and the loops would run them several times.
    lstDaishoGUIElements.clear();
    try {
      // A failed binding is only printed; the widget is still added to the list.
      wStartDate.attachAttribute(history.getAttr(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.STARTDATE.def.getAttrID()));
    } catch (Err_InvalidAttrType e) {
      e.printStackTrace();
    }
    lstDaishoGUIElements.add(wStartDate);
    try {
      wEndDate.attachAttribute(history.getAttr(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.ENDDATE.def.getAttrID()));
    } catch (Err_InvalidAttrType e) {
      e.printStackTrace();
    }
    lstDaishoGUIElements.add(wEndDate);
    try {
      comboContactType.attachAttribute(history.getAttr(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.TYPECONTACT.def.getAttrID()));
    } catch (Err_InvalidAttrType e) {
      e.printStackTrace();
    }
    lstDaishoGUIElements.add(comboContactType);
    try {
      // Both radio buttons are bound to the single INBOUND attribute, with true passed for the
      // inbound button and false for the outbound one.
      inboundButton.attachAttribute(history.getAttr(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.INBOUND.def.getAttrID()), true);
    } catch (Err_InvalidAttrType e) {
      e.printStackTrace();
    }
    lstDaishoGUIElements.add(inboundButton);
    try {
      outboundButton.attachAttribute(history.getAttr(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.INBOUND.def.getAttrID()), false);
    } catch (Err_InvalidAttrType e) {
      e.printStackTrace();
    }
    lstDaishoGUIElements.add(outboundButton);
    try {
      wTopic.attachAttribute(history.getAttr(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.TOPIC.def.getAttrID()));
    } catch (Err_InvalidAttrType e) {
      e.printStackTrace();
    }
    lstDaishoGUIElements.add(wTopic);    
    try {
      wGoal.attachAttribute(history.getAttr(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.GOAL.def.getAttrID()));
    } catch (Err_InvalidAttrType e) {
      e.printStackTrace();
    }
    lstDaishoGUIElements.add(wGoal);
    try {
      wContext.attachAttribute(history.getAttr(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.CONTEXT.def.getAttrID()));
    } catch (Err_InvalidAttrType e) {
      e.printStackTrace();
    }
    lstDaishoGUIElements.add(wContext);
    try {
      wNote.attachAttribute(history.getAttr(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.NOTE.def.getAttrID()));
    } catch (Err_InvalidAttrType e) {
      e.printStackTrace();
    }
    lstDaishoGUIElements.add(wNote);
  }
  
  /**
   * Commands all GUI elements to load their data from there contained attributes.
   */
  private void loadFromAttr() {
    // Each registered widget copies its attribute's value into its display, in the order
    // attachAttributes added them.
    Iterator<IDaishoWidget> it = lstDaishoGUIElements.iterator();
    while (it.hasNext()) {
      IDaishoWidget widget = it.next();
      widget.loadFromAttr();
    }
  }
  
  /**
   * Stores the history object.
   */
  private void store() {
    // Every path starts by clearing storeFailed, so only an error in this call can keep the dialog
    // open.
    DH_ContactsHistory_Handler handler = DH_ContactsHistory_Handler.getInstance();
    storeFailed = false;
    if (action != null) {
      // The action's key, goal and context are copied again so the record matches the action at
      // save time, not when the dialog opened.
      history.setAction(action.getPrimaryKey());
      if (action.getGoal() != null) {
        history.setGoal(action.getGoal());
      }
      if (action.getContext() != null) {
        history.setContext(action.getContext().getPrimaryKey());
      }
      history.setMyHistory(action.isMyAction());
      Iterator<IDaishoWidget> iterator = lstDaishoGUIElements.iterator();
      while (iterator.hasNext()) {
        IDaishoWidget widget = iterator.next();
        widget.storeInAttr();
      }
      // With no participants, the single history is queued on the action as it is.
      if (contacts.isEmpty()) {
        action.addForStoring(history, null);
      }
      // Update mode writes the existing stored history through the handler. Otherwise one new
      // history is created per participant; with no participants that loop does nothing.
      if (doUpdateHistory) {
        try {
          handler.updateHistoryForAction(history, action);
        } catch (DaishoDB_Exception e) {
          e.printStackTrace();
          storeFailed = true;
          MessageDialog.openError(getShell(), getShell().getText(), e.getLocalizedMessage());
        }
      }
      else {
        createHistoryForContacts();
      }
    }
    else {
      // The note text is copied directly, then every widget, wNote included, writes its value into
      // its bound attribute.
      history.setNote(wNote.getText());
      Iterator<IDaishoWidget> ite = lstDaishoGUIElements.iterator();
      while (ite.hasNext()) {
        IDaishoWidget widget = ite.next();
        widget.storeInAttr();
      }
      try {
        // Database errors are reported to the user and the dialog stays open with its input.
        handler.store(history, null);
      } catch (DaishoDB_Exception e) {
        e.printStackTrace();
        storeFailed = true;
        MessageDialog.openError(getShell(), getShell().getText(), e.getLocalizedMessage());
      }
    }
  }

  /**
   * Builds one queued history per participant, sharing the values the user entered. For example, 3
   * participants give 3 new histories, each with one contact, and all are passed to
   * action.addForStoring.
   */
  private void createHistoryForContacts() {
    Iterator<DO_Contact> iter = contacts.iterator();
    while(iter.hasNext()) {
      DO_Contact contact = iter.next();
      // Replaces the field, so attachAttributes below binds the widgets to this new record.
      history = createNewHistory();
      history.setAction(action.getPrimaryKey());
      history.setContact(contact);
      history.setMyHistory(action.isMyAction());
      if (action.getGoal() != null) {
        history.setGoal(action.getGoal());
      }
      if (action.getContext() != null) {
        history.setContext(action.getContext().getPrimaryKey());
      }
      // The combo index is read before rebinding and applied again afterwards, so the type the
      // user chose is written to each new history whatever attaching the fresh attribute does to
      // the combo.
      int index = comboContactType.getSelectionIndex();
      attachAttributes();
      comboContactType.select(index);
      // loadFromAttr is not called, so the widgets still show the user's input and storeInAttr
      // copies those values into this record.
      Iterator<IDaishoWidget> ite = lstDaishoGUIElements.iterator();
      while (ite.hasNext()) {
        IDaishoWidget widget = ite.next();
        widget.storeInAttr();
      }
      action.addForStoring(history, null);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void buttonPressed(int buttonId) {
    if (buttonId == IDialogConstants.OK_ID) {
      // Checks run in order, and the first failure shows an error and keeps the dialog open: start
      // date is required, start must not be after end, and a contact type must be chosen.
      if (!wStartDate.isEmpty()) {
        if (wEndDate.isEmpty()) {
          // An empty end takes the start value, so start 10:00 with no end becomes 10:00 to 10:00
          // and passes the next check.
          wEndDate.setDateTime(wStartDate.getDateTime());
        }
        if (wStartDate.getDateTime().after(wEndDate.getDateTime())) {
          MessageDialog.openError(getShell(), Messages.getString("DialogHistory.23"), Messages.getString("DialogHistory.24")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else {
          // An index of -1 means no entry in the combo is selected.
          if (comboContactType.getSelectionIndex() == -1) {
            MessageDialog.openError(getShell(), Messages.getString("DialogHistory.25"), Messages.getString("DialogHistory.26")); //$NON-NLS-1$ //$NON-NLS-2$
          }
          else {
            // Confirming through the dialog marks the record as created manually, whatever it was
            // before.
            history.setCreatedManually(true);
            store();
            // The dialog closes only if saving succeeded; otherwise the error has been shown and
            // the input stays.
            if (!storeFailed) {
              super.buttonPressed(buttonId);
            }
          }
        }
      }
      else {
        MessageDialog.openError(getShell(), Messages.getString("DialogHistory.18"), Messages.getString("DialogHistory.19")); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
    else if (buttonId == IDialogConstants.CANCEL_ID) {
      // Cancel closes without saving; the history may still hold values from the setters, but no
      // widget has written to it.
      super.buttonPressed(buttonId);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    // Window title comes from the localized messages.
    shell.setText(Messages.getString("DialogHistory.20")); //$NON-NLS-1$
  }
}
