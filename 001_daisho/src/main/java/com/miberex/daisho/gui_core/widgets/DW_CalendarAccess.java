/*
 * Edits one contact's calendar-access record in an SWT composite: a row per weekday with an allow
 * checkbox, a pair of radio buttons and a from/To time field, plus an all-access checkbox and five
 * permission checkboxes. attachAttribute must run first; it picks or creates the DO_CalAccess
 * object, binds twenty-two child widgets to its attributes and collects them in guiElements.
 * loadFromAttr then fills those widgets, reads the access rights, picks one radio button per day
 * and sets enabled states and To-field limits. storeInAttr writes the widgets and rights back and
 * stores the record through DH_CalAccess_Handler. Between those calls, the selection and shell
 * listeners keep enabled states and time pairs consistent.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.DaishoAccessControlRights;
import com.miberex.daisho.core.attributes.DaishoAccessControlRights.E_DaishoAccessControlPermissions;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.DH_CalAccess_Handler;
import com.miberex.daisho.core.business.obj.DO_CalAccess;
import com.miberex.daisho.core.business.obj.DO_CalAccess_Type;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This Class displays the Calendar Access Object and provides details about the days in which a contact can be reached as well as the 
 * Daisho Access Rights that go along with each object. The Calendar Object determines when a person is available and what kind of access 
 * objects are given to other contacts
 */
public class DW_CalendarAccess extends Composite implements IDaishoWidget {
    /**
     * The calendar-access record being edited. attachAttribute sets it to the first object of the
     * attribute's related list, or to a newly created object when that list is null or empty, and
     * storeInAttr hands it to DH_CalAccess_Handler. It is null until attachAttribute runs, so
     * loadFromAttr and storeInAttr depend on that call coming first.
     */
    private DO_CalAccess calAccessDaishoObject = null;
    /**
     * Working copy of the permissions. loadFromAttr takes it from calAccessDaishoObject, or
     * creates a fresh DaishoAccessControlRights when that returns null; the five permission
     * checkboxes and the AccessToAll handler change it; storeInAttr writes it back with
     * setAccessRights. The listeners that touch it expect loadFromAttr to have run.
     */
    private DaishoAccessControlRights accessRights;
    /**
     * Radio pairs for the days after Monday, each pair in its own child composite. Choosing the W
     * button of a pair writes the whole-day window 00:00 to 23:30 into that day's fields and
     * disables them; choosing the S button re-enables the fields. checkWholeSpecial picks one
     * button of each pair from the loaded times.
     */
    private DW_RadioButton TuWbutton;
    private DW_RadioButton TuSbutton;
    private DW_RadioButton WedWbutton;
    private DW_RadioButton WedSbutton;
    private DW_RadioButton ThuWbutton;
    private DW_RadioButton ThuSbutton;
    private DW_RadioButton FriWbutton;
    private DW_RadioButton FriSbutton;
    private DW_RadioButton SaWbutton;
    private DW_RadioButton SaSbutton;
    private DW_RadioButton SuWbutton;
    private DW_RadioButton SuSbutton;
    private DW_RadioButton radioButton;
    /**
     * End-of-window time fields, one per day, bound to the *_TO attributes in attachAttribute.
     * Their start time and, when needed, their value are derived from the matching from field by
     * that field's shell handler and by initialValue.
     */
    private DW_EntryTime SoentryTime_To;
    private DW_EntryTime SaentryTime_To;
    private DW_EntryTime FrentryTime_To;
    private DW_EntryTime DoentryTime_To;
    private DW_EntryTime MientryTime_To;
    private DW_EntryTime DientryTime_To;
    private DW_EntryTime MoentryTime_To;
    /**
     * Start-of-window time fields bound to the *_FROM attributes. Each carries a shell listener
     * that re-derives its day's To field when the shell registered through addCustomeShellListener
     * is deactivated.
     */
    private DW_EntryTime SoentryTime_from;
    private DW_EntryTime SaentryTime_from;
    private DW_EntryTime FrentryTime_from;
    private DW_EntryTime DoentryTime_from;
    private DW_EntryTime MientryTime_from;
    private DW_EntryTime DientryTime_from;
    private DW_EntryTime MoEntryTime_from;
    /**
     * Per-day allow checkboxes bound to the ALLOW_<day> attributes. The handlers and initialValue
     * keep a day's radio pair and time fields enabled only while its checkbox is selected and
     * AccessToAll is not.
     */
    private DW_CheckButton SoButton;
    private DW_CheckButton SaButton;
    private DW_CheckButton FrButton;
    private DW_CheckButton DoButton;
    private DW_CheckButton MiButton;
    private DW_CheckButton DiButton;
    private DW_CheckButton MoButton;
    /**
     * Bound to ALL_CALENDAR_ACCESS. While it is selected, every day control is disabled and the
     * permission checkboxes can be edited; while it is clear, the day controls are editable and
     * the permission checkboxes are disabled.
     */
    private DW_CheckButton AccessToAll;
    /**
     * Plain SWT check buttons for the VISIBLE, READ, CREATE, UPDATE and DELETE rights. They are
     * not in guiElements: loadAccessRightCheckBoxValues sets their checkmarks from accessRights,
     * and their listeners write straight into accessRights.
     */
    private Button deleteButton;
    private Button updateButton;
    private Button createButton;
    private Button readButton;
    private Button viewButton;
    /**
     * List of the Daisho Widget types that are on this Widget, the Widget loops through each of these Daisho Widgets when doing initialization 
     * and loading and storing data to the Daisho objects
     */
    private List<IDaishoWidget> guiElements;
    /**
     * Monday's radio pair, declared apart from the other days' pairs; checkWholeSpecial, the
     * AccessToAll handler and initialValue treat it like the others. Of the two, only
     * MondayWbutton carries a selection listener.
     */
    private DW_RadioButton MondayWbutton;
    private DW_RadioButton MondaySbutton;

    /**
     * Create the composite.
     * @param parent
     * @param style
     */
    public DW_CalendarAccess(Composite parent, int style) {
        super(parent, style);
        
        // Layout uses absolute bounds: day rows step about 24 pixels from y=73 (Monday) to y=218
        // (Sunday), with day checkboxes at x=53, radio composites at x=116, from fields at x=214
        // and To fields at x=277. Inside each radio composite the W button sits at x=0 and the S
        // button at x=38.
        Composite mondayRadiocomposite = new Composite(this, SWT.NONE);
        mondayRadiocomposite.setBounds(116, 73, 54, 18);
        
        MondayWbutton = new DW_RadioButton(mondayRadiocomposite, SWT.NONE);
        // Acts only while MoButton is selected. Choosing the W button writes 00:00 to the from
        // field and 23:30 to the To field via getGregorianHour8 and getGregorianHour18, the same
        // pair of times that checkWholeSpecial recognises when it loads a record.
        MondayWbutton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (MoButton.getSelection()) {
                    if (MondayWbutton.getSelection()) {
                        MoEntryTime_from.setTime(getGregorianHour8());
                        MoentryTime_To.setTime(getGregorianHour18());
                        
                    } else {
                        calAccessDaishoObject.getStartTime(Calendar.MONDAY);
                        calAccessDaishoObject.getEndTime(Calendar.MONDAY);
                    }
                }
            }
        });
        MondayWbutton.setBounds(0, 2, 14, 16);
        
        // Placed at x=38 inside mondayRadiocomposite, so in the panel it lands at x=154, under
        // wholeDayLabel_1, while the W button at x=116 ends under the right-aligned wholeDayLabel.
        MondaySbutton = new DW_RadioButton(mondayRadiocomposite, SWT.NONE);
        MondaySbutton.setBounds(38, 2, 14, 16);
        
        // Tuesday row, tied in the code to DiButton and to DientryTime_from and DientryTime_To;
        // Wednesday to Sunday repeat the same pattern with their own checkbox and time fields, 24
        // pixels lower each.
        Composite tuesdayRadiocomposite = new Composite(this, SWT.NONE);
        tuesdayRadiocomposite.setBounds(116, 97, 54, 18);
        
        TuWbutton = new DW_RadioButton(tuesdayRadiocomposite, SWT.RADIO);
        TuWbutton.setBounds(0, 0, 14, 16);
        // Does nothing unless DiButton is selected, so a disallowed day never gets its times
        // rewritten by this button.
        TuWbutton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (DiButton.getSelection()) {
                    // W chosen: the fixed window 00:00 to 23:30 is written and both time fields
                    // are disabled, so the whole-day span cannot be edited while W stays selected.
                    if (TuWbutton.getSelection()) {
                        DientryTime_from.setTime(getGregorianHour8());
                        DientryTime_from.setEnabled(false);
                        DientryTime_To.setTime(getGregorianHour18());
                        DientryTime_To.setEnabled(false);
                    } else {
                        calAccessDaishoObject.getStartTime(Calendar.TUESDAY);
                        calAccessDaishoObject.getEndTime(Calendar.TUESDAY);
                    }
                }
            }
        });
        
        TuSbutton = new DW_RadioButton(tuesdayRadiocomposite, SWT.RADIO);
        // Choosing S only re-enables the two Tuesday time fields; the times W wrote stay in place
        // until the user edits them.
        TuSbutton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (TuSbutton.getSelection()) {
                    DientryTime_from.setEnabled(true);
                    DientryTime_To.setEnabled(true);
                }
            }
        });
        TuSbutton.setBounds(38, 0, 14, 16);
        
        Composite WednesdayRadiocomposite = new Composite(this, SWT.NONE);
        WednesdayRadiocomposite.setBounds(116, 121, 54, 18);
        
        WedWbutton = new DW_RadioButton(WednesdayRadiocomposite, SWT.RADIO);
        WedWbutton.setBounds(0, 0, 14, 16);
        // Wednesday's W handler, guarded by MiButton; it writes the times first and then disables
        // both Mientry fields, so the values are in place before the fields lock.
        WedWbutton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (MiButton.getSelection()) {
                    if (WedWbutton.getSelection()) {
                        MientryTime_from.setTime(getGregorianHour8());
                        MientryTime_To.setTime(getGregorianHour18());
                        MientryTime_from.setEnabled(false);
                        MientryTime_To.setEnabled(false);
                    } else {
                        calAccessDaishoObject.getStartTime(Calendar.WEDNESDAY);
                        calAccessDaishoObject.getEndTime(Calendar.WEDNESDAY);
                    }
                }
            }
        });
        
        // Re-enables the Wednesday time fields when S is chosen; the fields' contents are left
        // unchanged.
        WedSbutton = new DW_RadioButton(WednesdayRadiocomposite, SWT.RADIO);
        WedSbutton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (WedSbutton.getSelection()) {
                    MientryTime_from.setEnabled(true);
                    MientryTime_To.setEnabled(true);
                }
            }
        });
        WedSbutton.setBounds(38, 0, 14, 16);
        
        Composite thursdayRadiocomposite = new Composite(this, SWT.NONE);
        thursdayRadiocomposite.setBounds(116, 145, 54, 18);
        
        ThuWbutton = new DW_RadioButton(thursdayRadiocomposite, SWT.RADIO);
        ThuWbutton.setBounds(0, 0, 14, 16);
        // Thursday's W handler, guarded by DoButton; same whole-day window and locking as the
        // other days.
        ThuWbutton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (DoButton.getSelection()) {
                    if (ThuWbutton.getSelection()) {
                        DoentryTime_from.setTime(getGregorianHour8());
                        DoentryTime_To.setTime(getGregorianHour18());
                        DoentryTime_from.setEnabled(false);
                        DoentryTime_To.setEnabled(false);
                    } else {
                        calAccessDaishoObject.getStartTime(Calendar.THURSDAY);
                        calAccessDaishoObject.getEndTime(Calendar.THURSDAY);
                    }
                }
            }
        });
        
        // S for Thursday unlocks DoentryTime_from and DoentryTime_To so a special window can be
        // typed.
        ThuSbutton = new DW_RadioButton(thursdayRadiocomposite, SWT.RADIO);
        ThuSbutton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (ThuSbutton.getSelection()) {
                    DoentryTime_from.setEnabled(true);
                    DoentryTime_To.setEnabled(true);
                }
            }
        });
        ThuSbutton.setBounds(38, 0, 14, 16);
        
        Composite fridayRadiocomposite = new Composite(this, SWT.NONE);
        fridayRadiocomposite.setBounds(116, 169, 54, 18);
        
        FriWbutton = new DW_RadioButton(fridayRadiocomposite, SWT.RADIO);
        FriWbutton.setBounds(0, 0, 14, 16);
        // Friday's W handler, guarded by FrButton; writes 00:00 and 23:30 and disables the two
        // Frentry fields.
        FriWbutton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (FrButton.getSelection()) {
                    if (FriWbutton.getSelection()) {
                        FrentryTime_from.setTime(getGregorianHour8());
                        FrentryTime_To.setTime(getGregorianHour18());
                        FrentryTime_from.setEnabled(false);
                        FrentryTime_To.setEnabled(false);
                    } else {
                        calAccessDaishoObject.getStartTime(Calendar.FRIDAY);
                        calAccessDaishoObject.getEndTime(Calendar.FRIDAY);
                    }
                }
            }
        });
        
        // Unlocks the Friday time fields when S is chosen, keeping whatever times they hold.
        FriSbutton = new DW_RadioButton(fridayRadiocomposite, SWT.RADIO);
        FriSbutton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (FriSbutton.getSelection()) {
                    FrentryTime_from.setEnabled(true);
                    FrentryTime_To.setEnabled(true);
                }
            }
        });
        FriSbutton.setBounds(38, 0, 14, 16);
        
        Composite saturdayRadiocomposite = new Composite(this, SWT.NONE);
        saturdayRadiocomposite.setBounds(116, 193, 54, 18);
        
        SaWbutton = new DW_RadioButton(saturdayRadiocomposite, SWT.RADIO);
        SaWbutton.setBounds(0, 0, 14, 16);
        // Saturday's W handler, guarded by SaButton; writes the whole-day window and disables both
        // Saentry fields.
        SaWbutton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (SaButton.getSelection()) {
                    if (SaWbutton.getSelection()) {
                        SaentryTime_from.setTime(getGregorianHour8());
                        SaentryTime_To.setTime(getGregorianHour18());
                        SaentryTime_from.setEnabled(false);
                        SaentryTime_To.setEnabled(false);
                    } else {
                        calAccessDaishoObject.getStartTime(Calendar.SATURDAY);
                        calAccessDaishoObject.getEndTime(Calendar.SATURDAY);
                    }
                }
            }
        });
        
        // S for Saturday re-enables SaentryTime_from and SaentryTime_To.
        SaSbutton = new DW_RadioButton(saturdayRadiocomposite, SWT.RADIO);
        SaSbutton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (SaSbutton.getSelection()) {
                    SaentryTime_from.setEnabled(true);
                    SaentryTime_To.setEnabled(true);
                }
            }
        });
        SaSbutton.setBounds(38, 0, 14, 16);
        
        Composite sundayRadioComposite = new Composite(this, SWT.NONE);
        sundayRadioComposite.setBounds(116, 218, 54, 18);
        
        SuWbutton = new DW_RadioButton(sundayRadioComposite, SWT.RADIO);
        // Sunday's W handler, guarded by SoButton; writes the whole-day window and disables both
        // Soentry fields.
        SuWbutton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (SoButton.getSelection()) {
                    if (SuWbutton.getSelection()) {
                        SoentryTime_from.setTime(getGregorianHour8());
                        SoentryTime_To.setTime(getGregorianHour18());
                        SoentryTime_from.setEnabled(false);
                        SoentryTime_To.setEnabled(false);
                    } else {
                        calAccessDaishoObject.getStartTime(Calendar.SUNDAY);
                        calAccessDaishoObject.getEndTime(Calendar.SUNDAY);
                    }
                }
            }
        });
        SuWbutton.setBounds(0, 0, 14, 16);
        
        // S for Sunday re-enables the two Soentry time fields, completing the seventh row.
        SuSbutton = new DW_RadioButton(sundayRadioComposite, SWT.RADIO);
        SuSbutton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (SuSbutton.getSelection()) {
                    SoentryTime_from.setEnabled(true);
                    SoentryTime_To.setEnabled(true);
                }
            }
        });
        SuSbutton.setBounds(38, 0, 14, 16);
        
        AccessToAll = new DW_CheckButton(this, SWT.NONE);
        // Switches the panel between two modes: checking asks for confirmation before moving to
        // all-access mode, unchecking sets NO_PERMISSION and returns to per-day mode.
        AccessToAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (AccessToAll.getSelection()) {
                    // Title and text come from Messages. openConfirm returns true only when the
                    // user confirms, so cancelling or closing the dialog counts as a refusal.
                    boolean yesClicked = MessageDialog.openConfirm(getShell(), Messages.getString("DW_CalendarAccess.0"), Messages.getString("DW_CalendarAccess.1")); //$NON-NLS-1$ //$NON-NLS-2$
                    if (yesClicked) {
                        // Confirmed: the five permission checkboxes become editable with their
                        // checkmarks unchanged, and every day checkbox, radio button and time
                        // field is disabled, the same state initialValue produces for a loaded
                        // all-access record.
                        viewButton.setEnabled(true);
                        readButton.setEnabled(true);
                        createButton.setEnabled(true);
                        updateButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                        
                        MoButton.setEnabled(false);
                        DiButton.setEnabled(false);
                        MiButton.setEnabled(false);
                        DoButton.setEnabled(false);
                        FrButton.setEnabled(false);
                        SaButton.setEnabled(false);
                        SoButton.setEnabled(false);
                        MondayWbutton.setEnabled(false);
                        MondaySbutton.setEnabled(false);
                        TuWbutton.setEnabled(false);
                        TuSbutton.setEnabled(false);
                        WedWbutton.setEnabled(false);
                        WedSbutton.setEnabled(false);
                        ThuWbutton.setEnabled(false);
                        ThuSbutton.setEnabled(false);
                        FriWbutton.setEnabled(false);
                        FriSbutton.setEnabled(false);
                        SaWbutton.setEnabled(false);
                        SaSbutton.setEnabled(false);
                        SuWbutton.setEnabled(false);
                        SuSbutton.setEnabled(false);
                        MoEntryTime_from.setEnabled(false);
                        DientryTime_from.setEnabled(false);
                        MientryTime_from.setEnabled(false);
                        DoentryTime_from.setEnabled(false);
                        FrentryTime_from.setEnabled(false);
                        SaentryTime_from.setEnabled(false);
                        SoentryTime_from.setEnabled(false);
                        MoentryTime_To.setEnabled(false);
                        DientryTime_To.setEnabled(false);
                        MientryTime_To.setEnabled(false);
                        DoentryTime_To.setEnabled(false);
                        FrentryTime_To.setEnabled(false);
                        SaentryTime_To.setEnabled(false);
                        SoentryTime_To.setEnabled(false);
                        
                    } else {
                        // Refused: the checkbox is cleared again so it agrees with the day
                        // controls, which are still in per-day mode; accessRights is not changed
                        // on this path.
                        AccessToAll.setSelection(false);
                    }
                    
                } else {
                    // NO_PERMISSION
                    accessRights.setAccessRight(E_DaishoAccessControlPermissions.NO_PERMISSION);
                    // Unchecked: after accessRights gets NO_PERMISSION, each day checkbox is
                    // re-enabled and that day's radio pair and time fields follow the checkbox's
                    // own selection, the same rule initialValue applies in per-day mode.
                    MoButton.setEnabled(true);
                    if (MoButton.getSelection()) {
                        MondayWbutton.setEnabled(true);
                        MondaySbutton.setEnabled(true);
                        MoEntryTime_from.setEnabled(true);
                        MoentryTime_To.setEnabled(true);
                    } else {
                        MondayWbutton.setEnabled(false);
                        MondaySbutton.setEnabled(false);
                        MoEntryTime_from.setEnabled(false);
                        MoentryTime_To.setEnabled(false);
                    }
                    DiButton.setEnabled(true);
                    if (DiButton.getSelection()) {
                        TuWbutton.setEnabled(true);
                        TuSbutton.setEnabled(true);
                        DientryTime_from.setEnabled(true);
                        DientryTime_To.setEnabled(true);
                    } else {
                        TuWbutton.setEnabled(false);
                        TuSbutton.setEnabled(false);
                        DientryTime_from.setEnabled(false);
                        DientryTime_To.setEnabled(false);
                    }
                    MiButton.setEnabled(true);
                    if (MiButton.getSelection()) {
                        WedWbutton.setEnabled(true);
                        WedSbutton.setEnabled(true);
                        MientryTime_from.setEnabled(true);
                        MientryTime_To.setEnabled(true);
                    } else {
                        WedWbutton.setEnabled(false);
                        WedSbutton.setEnabled(false);
                        MientryTime_from.setEnabled(false);
                        MientryTime_To.setEnabled(false);
                    }
                    DoButton.setEnabled(true);
                    if (DoButton.getSelection()) {
                        ThuWbutton.setEnabled(true);
                        ThuSbutton.setEnabled(true);
                        DoentryTime_from.setEnabled(true);
                        DoentryTime_To.setEnabled(true);
                    } else {
                        ThuWbutton.setEnabled(false);
                        ThuSbutton.setEnabled(false);
                        DoentryTime_from.setEnabled(false);
                        DoentryTime_To.setEnabled(false);
                    }
                    FrButton.setEnabled(true);
                    if (FrButton.getSelection()) {
                        FriWbutton.setEnabled(true);
                        FriSbutton.setEnabled(true);
                        FrentryTime_from.setEnabled(true);
                        FrentryTime_To.setEnabled(true);
                    } else {
                        FriWbutton.setEnabled(false);
                        FriSbutton.setEnabled(false);
                        FrentryTime_from.setEnabled(false);
                        FrentryTime_To.setEnabled(false);
                    }
                    SaButton.setEnabled(true);
                    if (SaButton.getSelection()) {
                        SaWbutton.setEnabled(true);
                        SaSbutton.setEnabled(true);
                        SaentryTime_from.setEnabled(true);
                        SaentryTime_To.setEnabled(true);
                    } else {
                        SaWbutton.setEnabled(false);
                        SaSbutton.setEnabled(false);
                        SaentryTime_from.setEnabled(false);
                        SaentryTime_To.setEnabled(false);
                    }
                    SoButton.setEnabled(true);
                    if (SoButton.getSelection()) {
                        SuWbutton.setEnabled(true);
                        SuSbutton.setEnabled(true);
                        SoentryTime_from.setEnabled(true);
                        SoentryTime_To.setEnabled(true);
                    } else {
                        SuWbutton.setEnabled(false);
                        SuSbutton.setEnabled(false);
                        SoentryTime_from.setEnabled(false);
                        SoentryTime_To.setEnabled(false);
                    }
                    // The permission checkboxes are disabled without touching their selection;
                    // only loadAccessRightCheckBoxValues sets their checkmarks from accessRights.
                    viewButton.setEnabled(false);
                    readButton.setEnabled(false);
                    createButton.setEnabled(false);
                    updateButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                }
            }
        });
        AccessToAll.setBounds(4, 13, 171, 29);
        AccessToAll.setText(Messages.getString("DW_CalendarAccess.2")); //$NON-NLS-1$
        
        // Column headings for the five permission checkboxes below them at y=24; each label's x
        // lines up with its checkbox, for example viewLabel at 175 over viewButton at 179.
        Label viewLabel = new Label(this, SWT.NONE);
        viewLabel.setBounds(175, 5, 45, 13);
        viewLabel.setText(Messages.getString("DW_CalendarAccess.3")); //$NON-NLS-1$
        
        Label ReadLabel = new Label(this, SWT.NONE);
        ReadLabel.setBounds(226, 5, 36, 13);
        ReadLabel.setText(Messages.getString("DW_CalendarAccess.4")); //$NON-NLS-1$
        
        Label CreateLabel = new Label(this, SWT.NONE);
        CreateLabel.setAlignment(SWT.CENTER);
        CreateLabel.setBounds(270, 5, 41, 13);
        CreateLabel.setText(Messages.getString("DW_CalendarAccess.5")); //$NON-NLS-1$
        
        Label EditLabel = new Label(this, SWT.NONE);
        EditLabel.setAlignment(SWT.CENTER);
        EditLabel.setBounds(316, 5, 61, 13);
        EditLabel.setText(Messages.getString("DW_CalendarAccess.6")); //$NON-NLS-1$
        
        Label DeleteLabel = new Label(this, SWT.NONE);
        DeleteLabel.setBounds(382, 5, 45, 13);
        DeleteLabel.setText(Messages.getString("DW_CalendarAccess.7")); //$NON-NLS-1$
        
        viewButton = new Button(this, SWT.CHECK);
        // Sets or clears VISIBLE in accessRights as soon as the box is toggled; nothing reaches
        // the record until storeInAttr calls setAccessRights.
        viewButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                
                if (viewButton.getSelection()) {
                    accessRights.setAccessRight(E_DaishoAccessControlPermissions.VISIBLE);
                } else {
                    accessRights.clearAccessRight(E_DaishoAccessControlPermissions.VISIBLE);
                }
            }
        });
        viewButton.setBounds(179, 24, 20, 18);
        
        readButton = new Button(this, SWT.CHECK);
        // Mirrors the READ checkmark into accessRights on each toggle.
        readButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                
                if (readButton.getSelection()) {
                    accessRights.setAccessRight(E_DaishoAccessControlPermissions.READ);
                } else {
                    accessRights.clearAccessRight(E_DaishoAccessControlPermissions.READ);
                }
            }
        });
        readButton.setBounds(230, 24, 20, 18);
        
        createButton = new Button(this, SWT.CHECK);
        // Mirrors the CREATE checkmark into accessRights on each toggle.
        createButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                
                if (createButton.getSelection()) {
                    accessRights.setAccessRight(E_DaishoAccessControlPermissions.CREATE);
                } else {
                    accessRights.clearAccessRight(E_DaishoAccessControlPermissions.CREATE);
                }
            }
        });
        createButton.setBounds(281, 24, 20, 18);
        
        updateButton = new Button(this, SWT.CHECK);
        // Mirrors the UPDATE checkmark into accessRights on each toggle.
        updateButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                
                if (updateButton.getSelection()) {
                    accessRights.setAccessRight(E_DaishoAccessControlPermissions.UPDATE);
                } else {
                    accessRights.clearAccessRight(E_DaishoAccessControlPermissions.UPDATE);
                }
            }
        });
        updateButton.setBounds(332, 24, 20, 18);
        
        deleteButton = new Button(this, SWT.CHECK);
        // Mirrors the DELETE checkmark into accessRights on each toggle.
        deleteButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                
                if (deleteButton.getSelection()) {
                    accessRights.setAccessRight(E_DaishoAccessControlPermissions.DELETE);
                } else {
                    accessRights.clearAccessRight(E_DaishoAccessControlPermissions.DELETE);
                }
            }
        });
        deleteButton.setBounds(383, 24, 20, 18);
        
        // Heading above the day rows, placed between the permission row (y=24) and the column
        // headings (y=48 to 59).
        Label accessDatesAndLabel = new Label(this, SWT.NONE);
        accessDatesAndLabel.setBounds(21, 42, 144, 13);
        accessDatesAndLabel.setText(Messages.getString("DW_CalendarAccess.8")); //$NON-NLS-1$
        
        MoButton = new DW_CheckButton(this, SWT.NONE);
        // Uses SelectionListener rather than SelectionAdapter, so widgetDefaultSelected must be
        // implemented; it is left empty and only widgetSelected matters.
        MoButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                
            }
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                
                // Cleared: Monday's radio pair and both time fields are disabled; checked: all
                // four are enabled again, whatever the radio choice is.
                if (!MoButton.getSelection()) {
                    MondayWbutton.setEnabled(false);
                    MondaySbutton.setEnabled(false);
                    MoEntryTime_from.setEnabled(false);
                    MoentryTime_To.setEnabled(false);
                } else {
                    MondayWbutton.setEnabled(true);
                    MondaySbutton.setEnabled(true);
                    MoEntryTime_from.setEnabled(true);
                    MoentryTime_To.setEnabled(true);
                }
            }
        });
        MoButton.setBounds(53, 73, 20, 18);
        
        DiButton = new DW_CheckButton(this, SWT.NONE);
        // Tuesday's checkbox; enabling here re-enables the time fields even when TuWbutton is
        // selected, since the radio state is not consulted.
        DiButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                
            }
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                
                if (!DiButton.getSelection()) {
                    TuWbutton.setEnabled(false);
                    TuSbutton.setEnabled(false);
                    DientryTime_from.setEnabled(false);
                    DientryTime_To.setEnabled(false);
                } else {
                    TuWbutton.setEnabled(true);
                    TuSbutton.setEnabled(true);
                    DientryTime_from.setEnabled(true);
                    DientryTime_To.setEnabled(true);
                }
            }
        });
        
        DiButton.setBounds(53, 97, 20, 18);
        
        MiButton = new DW_CheckButton(this, SWT.NONE);
        // Wednesday's checkbox toggles WedWbutton, WedSbutton and both Mientry fields together.
        MiButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                
            }
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!MiButton.getSelection()) {
                    WedWbutton.setEnabled(false);
                    WedSbutton.setEnabled(false);
                    MientryTime_from.setEnabled(false);
                    MientryTime_To.setEnabled(false);
                } else {
                    WedWbutton.setEnabled(true);
                    WedSbutton.setEnabled(true);
                    MientryTime_from.setEnabled(true);
                    MientryTime_To.setEnabled(true);
                }
            }
        });
        MiButton.setBounds(53, 121, 20, 18);
        
        DoButton = new DW_CheckButton(this, SWT.NONE);
        // Thursday's checkbox toggles ThuWbutton, ThuSbutton and both Doentry fields together.
        DoButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                
            }
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                
                if (!DoButton.getSelection()) {
                    ThuWbutton.setEnabled(false);
                    ThuSbutton.setEnabled(false);
                    DoentryTime_from.setEnabled(false);
                    DoentryTime_To.setEnabled(false);
                } else {
                    ThuWbutton.setEnabled(true);
                    ThuSbutton.setEnabled(true);
                    DoentryTime_from.setEnabled(true);
                    DoentryTime_To.setEnabled(true);
                }
            }
        });
        
        DoButton.setBounds(53, 145, 20, 18);
        
        FrButton = new DW_CheckButton(this, SWT.NONE);
        // Friday's checkbox toggles FriWbutton, FriSbutton and both Frentry fields together.
        FrButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                
            }
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                
                if (!FrButton.getSelection()) {
                    FriWbutton.setEnabled(false);
                    FriSbutton.setEnabled(false);
                    FrentryTime_from.setEnabled(false);
                    FrentryTime_To.setEnabled(false);
                } else {
                    FriWbutton.setEnabled(true);
                    FriSbutton.setEnabled(true);
                    FrentryTime_from.setEnabled(true);
                    FrentryTime_To.setEnabled(true);
                }
            }
        });
        
        FrButton.setBounds(53, 169, 20, 18);
        
        SaButton = new DW_CheckButton(this, SWT.NONE);
        // Saturday's checkbox toggles SaWbutton, SaSbutton and both Saentry fields together.
        SaButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                
            }
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!SaButton.getSelection()) {
                    SaWbutton.setEnabled(false);
                    SaSbutton.setEnabled(false);
                    SaentryTime_from.setEnabled(false);
                    SaentryTime_To.setEnabled(false);
                } else {
                    SaWbutton.setEnabled(true);
                    SaSbutton.setEnabled(true);
                    SaentryTime_from.setEnabled(true);
                    SaentryTime_To.setEnabled(true);
                }
            }
        });
        SaButton.setBounds(53, 194, 20, 18);
        
        SoButton = new DW_CheckButton(this, SWT.NONE);
        // Sunday's checkbox toggles SuWbutton, SuSbutton and both Soentry fields together.
        SoButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                
            }
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                
                if (!SoButton.getSelection()) {
                    SuWbutton.setEnabled(false);
                    SuSbutton.setEnabled(false);
                    SoentryTime_from.setEnabled(false);
                    SoentryTime_To.setEnabled(false);
                } else {
                    SuWbutton.setEnabled(true);
                    SuSbutton.setEnabled(true);
                    SoentryTime_from.setEnabled(true);
                    SoentryTime_To.setEnabled(true);
                }
            }
        });
        SoButton.setBounds(53, 219, 20, 18);
        
        // Headings over the from column (x=214) and the To column (x=276), just above the first
        // day row.
        Label FromLabel = new Label(this, SWT.NONE);
        FromLabel.setBounds(214, 48, 30, 13);
        FromLabel.setText(Messages.getString("DW_CalendarAccess.9")); //$NON-NLS-1$
        
        Label FromLabel_1 = new Label(this, SWT.NONE);
        FromLabel_1.setBounds(276, 48, 25, 13);
        FromLabel_1.setText(Messages.getString("DW_CalendarAccess.10")); //$NON-NLS-1$
        
        // Headings over the two radio columns; the first is right-aligned so its text ends near
        // the W buttons at x=116.
        Label wholeDayLabel = new Label(this, SWT.NONE);
        wholeDayLabel.setAlignment(SWT.RIGHT);
        wholeDayLabel.setText(Messages.getString("DW_CalendarAccess.11")); //$NON-NLS-1$
        wholeDayLabel.setBounds(65, 59, 77, 13);
        
        Label wholeDayLabel_1 = new Label(this, SWT.NONE);
        wholeDayLabel_1.setBounds(148, 59, 51, 13);
        wholeDayLabel_1.setText(Messages.getString("DW_CalendarAccess.12")); //$NON-NLS-1$
        
        MoEntryTime_from = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
        // Keeps Monday's To field after its from field: when the registered shell deactivates, the
        // handler recomputes the To field's start time and, if needed, its value. The other four
        // ShellListener callbacks are left empty.
        MoEntryTime_from.addCustomeShellListener(new ShellListener() {
            public void shellActivated(ShellEvent e) {
                
            }
            
            public void shellClosed(ShellEvent e) {
                
            }
            
            public void shellDeactivated(ShellEvent e) {
                // endHour is read before the To field is touched, and only hours are compared
                // below; the from minutes decide whether the next step is the half hour or the
                // next full hour.
                int startHour = MoEntryTime_from.getTime().get(Calendar.HOUR_OF_DAY);
                int endHour = MoentryTime_To.getTime().get(Calendar.HOUR_OF_DAY);
                int startMin = MoEntryTime_from.getTime().get(Calendar.MINUTE);
                // With from at 09:30 the To field's start time becomes 10:00; with 09:00 it
                // becomes 09:30. Any non-zero minute counts like :30, so 09:15 also yields 10:00.
                if (startMin != 0) {
                    GregorianCalendar startGregorian = new GregorianCalendar();
                    // From 23:30 asks for hour 24; GregorianCalendar is lenient by default, so
                    // that rolls over to 00:00 of the next day.
                    startGregorian.set(Calendar.HOUR_OF_DAY, startHour + 1);
                    startGregorian.set(Calendar.MINUTE, 0);
                    startGregorian.set(Calendar.SECOND, 0);
                    MoentryTime_To.setStartTime(startGregorian);
                } else {
                    GregorianCalendar startGregorian = new GregorianCalendar();
                    startGregorian.set(Calendar.HOUR_OF_DAY, startHour);
                    startGregorian.set(Calendar.MINUTE, 30);
                    startGregorian.set(Calendar.SECOND, 0);
                    MoentryTime_To.setStartTime(startGregorian);
                    
                }
                // The To value is replaced only when its hour is not after the start hour: from
                // 14:00 with To 13:30 or 14:45 gives To 14:30, while To 15:00 is kept. Because
                // minutes are ignored, from 14:30 with To 14:45 is moved as well, to 15:00.
                if ((startHour >= endHour)) {
                    if (startMin != 0) {
                        GregorianCalendar endGregorian = new GregorianCalendar();
                        endGregorian.set(Calendar.HOUR_OF_DAY, startHour + 1);
                        endGregorian.set(Calendar.MINUTE, 0);
                        MoentryTime_To.setTime(endGregorian);
                    } else {
                        GregorianCalendar endGregorian = new GregorianCalendar();
                        endGregorian.set(Calendar.HOUR_OF_DAY, startHour);
                        endGregorian.set(Calendar.MINUTE, 30);
                        MoentryTime_To.setTime(endGregorian);
                    }
                }
                
            }
            
            public void shellDeiconified(ShellEvent e) {
                
            }
            
            public void shellIconified(ShellEvent e) {
                
            }
        });
        MoEntryTime_from.setBounds(214, 73, 54, 20);
        
        DientryTime_from = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
        // Same derivation for Tuesday, between DientryTime_from and DientryTime_To.
        DientryTime_from.addCustomeShellListener(new ShellListener() {
            public void shellActivated(ShellEvent e) {
                
            }
            
            public void shellClosed(ShellEvent e) {
                
            }
            
            public void shellDeactivated(ShellEvent e) {
                int startHour = DientryTime_from.getTime().get(Calendar.HOUR_OF_DAY);
                int endHour = DientryTime_To.getTime().get(Calendar.HOUR_OF_DAY);
                int startMin = DientryTime_from.getTime().get(Calendar.MINUTE);
                // Example: from 11:00 gives a To start time of 11:30; from 11:30 gives 12:00.
                if (startMin != 0) {
                    GregorianCalendar startGregorian = new GregorianCalendar();
                    startGregorian.set(Calendar.HOUR_OF_DAY, startHour + 1);
                    startGregorian.set(Calendar.MINUTE, 0);
                    startGregorian.set(Calendar.SECOND, 0);
                    DientryTime_To.setStartTime(startGregorian);
                } else {
                    GregorianCalendar startGregorian = new GregorianCalendar();
                    startGregorian.set(Calendar.HOUR_OF_DAY, startHour);
                    startGregorian.set(Calendar.MINUTE, 30);
                    startGregorian.set(Calendar.SECOND, 0);
                    DientryTime_To.setStartTime(startGregorian);
                    
                }
                // With from 11:00 and To 10:00 the hours compare 11 >= 10, so To becomes 11:30; a
                // To of 18:00 is kept.
                if ((startHour >= endHour)) {
                    if (startMin != 0) {
                        GregorianCalendar endGregorian = new GregorianCalendar();
                        endGregorian.set(Calendar.HOUR_OF_DAY, startHour + 1);
                        endGregorian.set(Calendar.MINUTE, 0);
                        DientryTime_To.setTime(endGregorian);
                    } else {
                        GregorianCalendar endGregorian = new GregorianCalendar();
                        endGregorian.set(Calendar.HOUR_OF_DAY, startHour);
                        endGregorian.set(Calendar.MINUTE, 30);
                        DientryTime_To.setTime(endGregorian);
                    }
                }
            }
            
            public void shellDeiconified(ShellEvent e) {
                
            }
            
            public void shellIconified(ShellEvent e) {
                
            }
        });
        DientryTime_from.setBounds(214, 97, 54, 20);
        
        MientryTime_from = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
        // Same derivation for Wednesday, between MientryTime_from and MientryTime_To.
        MientryTime_from.addCustomeShellListener(new ShellListener() {
            public void shellActivated(ShellEvent e) {
                
            }
            
            public void shellClosed(ShellEvent e) {
                
            }
            
            public void shellDeactivated(ShellEvent e) {
                int startHour = MientryTime_from.getTime().get(Calendar.HOUR_OF_DAY);
                int endHour = MientryTime_To.getTime().get(Calendar.HOUR_OF_DAY);
                int startMin = MientryTime_from.getTime().get(Calendar.MINUTE);
                // Example: from 07:45, a non-zero minute, gives a To start time of 08:00.
                if (startMin != 0) {
                    GregorianCalendar startGregorian = new GregorianCalendar();
                    startGregorian.set(Calendar.HOUR_OF_DAY, startHour + 1);
                    startGregorian.set(Calendar.MINUTE, 0);
                    startGregorian.set(Calendar.SECOND, 0);
                    MientryTime_To.setStartTime(startGregorian);
                } else {
                    GregorianCalendar startGregorian = new GregorianCalendar();
                    startGregorian.set(Calendar.HOUR_OF_DAY, startHour);
                    startGregorian.set(Calendar.MINUTE, 30);
                    startGregorian.set(Calendar.SECOND, 0);
                    MientryTime_To.setStartTime(startGregorian);
                    
                }
                // With from 07:45 and To 07:50 the hours are both 7, so To is reset to 08:00 even
                // though it was already later than the start.
                if ((startHour >= endHour)) {
                    if (startMin != 0) {
                        GregorianCalendar endGregorian = new GregorianCalendar();
                        endGregorian.set(Calendar.HOUR_OF_DAY, startHour + 1);
                        endGregorian.set(Calendar.MINUTE, 0);
                        MientryTime_To.setTime(endGregorian);
                    } else {
                        GregorianCalendar endGregorian = new GregorianCalendar();
                        endGregorian.set(Calendar.HOUR_OF_DAY, startHour);
                        endGregorian.set(Calendar.MINUTE, 30);
                        MientryTime_To.setTime(endGregorian);
                    }
                }
                
            }
            
            public void shellDeiconified(ShellEvent e) {
                
            }
            
            public void shellIconified(ShellEvent e) {
                
            }
        });
        MientryTime_from.setBounds(214, 121, 54, 20);
        
        DoentryTime_from = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
        // Same derivation for Thursday, between DoentryTime_from and DoentryTime_To.
        DoentryTime_from.addCustomeShellListener(new ShellListener() {
            public void shellActivated(ShellEvent e) {
                
            }
            
            public void shellClosed(ShellEvent e) {
                
            }
            
            public void shellDeactivated(ShellEvent e) {
                int startHour = DoentryTime_from.getTime().get(Calendar.HOUR_OF_DAY);
                int endHour = DoentryTime_To.getTime().get(Calendar.HOUR_OF_DAY);
                int startMin = DoentryTime_from.getTime().get(Calendar.MINUTE);
                // Example: from 13:00 gives a To start time of 13:30.
                if (startMin != 0) {
                    GregorianCalendar startGregorian = new GregorianCalendar();
                    startGregorian.set(Calendar.HOUR_OF_DAY, startHour + 1);
                    startGregorian.set(Calendar.MINUTE, 0);
                    startGregorian.set(Calendar.SECOND, 0);
                    DoentryTime_To.setStartTime(startGregorian);
                } else {
                    GregorianCalendar startGregorian = new GregorianCalendar();
                    startGregorian.set(Calendar.HOUR_OF_DAY, startHour);
                    startGregorian.set(Calendar.MINUTE, 30);
                    startGregorian.set(Calendar.SECOND, 0);
                    DoentryTime_To.setStartTime(startGregorian);
                    
                }
                // With from 13:00 and To 12:30, 13 >= 12, so To becomes 13:30.
                if ((startHour >= endHour)) {
                    if (startMin != 0) {
                        GregorianCalendar endGregorian = new GregorianCalendar();
                        endGregorian.set(Calendar.HOUR_OF_DAY, startHour + 1);
                        endGregorian.set(Calendar.MINUTE, 0);
                        DoentryTime_To.setTime(endGregorian);
                    } else {
                        GregorianCalendar endGregorian = new GregorianCalendar();
                        endGregorian.set(Calendar.HOUR_OF_DAY, startHour);
                        endGregorian.set(Calendar.MINUTE, 30);
                        DoentryTime_To.setTime(endGregorian);
                    }
                }
            }
            
            public void shellDeiconified(ShellEvent e) {
                
            }
            
            public void shellIconified(ShellEvent e) {
                
            }
        });
        DoentryTime_from.setBounds(214, 145, 54, 20);
        
        FrentryTime_from = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
        // Same derivation for Friday, between FrentryTime_from and FrentryTime_To.
        FrentryTime_from.addCustomeShellListener(new ShellListener() {
            public void shellActivated(ShellEvent e) {
                
            }
            
            public void shellClosed(ShellEvent e) {
                
            }
            
            public void shellDeactivated(ShellEvent e) {
                int startHour = FrentryTime_from.getTime().get(Calendar.HOUR_OF_DAY);
                int endHour = FrentryTime_To.getTime().get(Calendar.HOUR_OF_DAY);
                int startMin = FrentryTime_from.getTime().get(Calendar.MINUTE);
                // Example: from 16:30 gives a To start time of 17:00.
                if (startMin != 0) {
                    GregorianCalendar startGregorian = new GregorianCalendar();
                    startGregorian.set(Calendar.HOUR_OF_DAY, startHour + 1);
                    startGregorian.set(Calendar.MINUTE, 0);
                    startGregorian.set(Calendar.SECOND, 0);
                    FrentryTime_To.setStartTime(startGregorian);
                } else {
                    GregorianCalendar startGregorian = new GregorianCalendar();
                    startGregorian.set(Calendar.HOUR_OF_DAY, startHour);
                    startGregorian.set(Calendar.MINUTE, 30);
                    startGregorian.set(Calendar.SECOND, 0);
                    FrentryTime_To.setStartTime(startGregorian);
                    
                }
                // With from 16:30 and To 16:00, 16 >= 16, so To becomes 17:00; a To of 20:00 is
                // left alone.
                if ((startHour >= endHour)) {
                    if (startMin != 0) {
                        GregorianCalendar endGregorian = new GregorianCalendar();
                        endGregorian.set(Calendar.HOUR_OF_DAY, startHour + 1);
                        endGregorian.set(Calendar.MINUTE, 0);
                        FrentryTime_To.setTime(endGregorian);
                    } else {
                        GregorianCalendar endGregorian = new GregorianCalendar();
                        endGregorian.set(Calendar.HOUR_OF_DAY, startHour);
                        endGregorian.set(Calendar.MINUTE, 30);
                        FrentryTime_To.setTime(endGregorian);
                    }
                }
            }
            
            public void shellDeiconified(ShellEvent e) {
                
            }
            
            public void shellIconified(ShellEvent e) {
                
            }
        });
        FrentryTime_from.setBounds(214, 169, 54, 20);
        
        SaentryTime_from = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
        // Same derivation for Saturday, between SaentryTime_from and SaentryTime_To.
        SaentryTime_from.addCustomeShellListener(new ShellListener() {
            public void shellActivated(ShellEvent e) {
                
            }
            
            public void shellClosed(ShellEvent e) {
                
            }
            
            public void shellDeactivated(ShellEvent e) {
                int startHour = SaentryTime_from.getTime().get(Calendar.HOUR_OF_DAY);
                int endHour = SaentryTime_To.getTime().get(Calendar.HOUR_OF_DAY);
                int startMin = SaentryTime_from.getTime().get(Calendar.MINUTE);
                // Example: from 00:00 gives a To start time of 00:30.
                if (startMin != 0) {
                    GregorianCalendar startGregorian = new GregorianCalendar();
                    startGregorian.set(Calendar.HOUR_OF_DAY, startHour + 1);
                    startGregorian.set(Calendar.MINUTE, 0);
                    startGregorian.set(Calendar.SECOND, 0);
                    SaentryTime_To.setStartTime(startGregorian);
                } else {
                    GregorianCalendar startGregorian = new GregorianCalendar();
                    startGregorian.set(Calendar.HOUR_OF_DAY, startHour);
                    startGregorian.set(Calendar.MINUTE, 30);
                    startGregorian.set(Calendar.SECOND, 0);
                    SaentryTime_To.setStartTime(startGregorian);
                    
                }
                // With from 00:00 and any To of 00:xx the hours are equal, so To becomes 00:30;
                // the whole-day To of 23:30 is kept.
                if ((startHour >= endHour)) {
                    if (startMin != 0) {
                        GregorianCalendar endGregorian = new GregorianCalendar();
                        endGregorian.set(Calendar.HOUR_OF_DAY, startHour + 1);
                        endGregorian.set(Calendar.MINUTE, 0);
                        SaentryTime_To.setTime(endGregorian);
                    } else {
                        GregorianCalendar endGregorian = new GregorianCalendar();
                        endGregorian.set(Calendar.HOUR_OF_DAY, startHour);
                        endGregorian.set(Calendar.MINUTE, 30);
                        SaentryTime_To.setTime(endGregorian);
                        
                    }
                }
            }
            
            public void shellDeiconified(ShellEvent e) {
                
            }
            
            public void shellIconified(ShellEvent e) {
                
            }
        });
        SaentryTime_from.setBounds(214, 193, 54, 20);
        
        SoentryTime_from = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
        // Same derivation for Sunday, between SoentryTime_from and SoentryTime_To.
        SoentryTime_from.addCustomeShellListener(new ShellListener() {
            
            public void shellActivated(ShellEvent e) {
                
            }
            
            public void shellClosed(ShellEvent e) {
                
            }
            
            public void shellDeactivated(ShellEvent e) {
                int startHour = SoentryTime_from.getTime().get(Calendar.HOUR_OF_DAY);
                int endHour = SoentryTime_To.getTime().get(Calendar.HOUR_OF_DAY);
                int startMin = SoentryTime_from.getTime().get(Calendar.MINUTE);
                // Example: from 20:30 gives a To start time of 21:00.
                if (startMin != 0) {
                    GregorianCalendar startGregorian = new GregorianCalendar();
                    startGregorian.set(Calendar.HOUR_OF_DAY, startHour + 1);
                    startGregorian.set(Calendar.MINUTE, 0);
                    startGregorian.set(Calendar.SECOND, 0);
                    SoentryTime_To.setStartTime(startGregorian);
                } else {
                    GregorianCalendar startGregorian = new GregorianCalendar();
                    startGregorian.set(Calendar.HOUR_OF_DAY, startHour);
                    startGregorian.set(Calendar.MINUTE, 30);
                    startGregorian.set(Calendar.SECOND, 0);
                    SoentryTime_To.setStartTime(startGregorian);
                    
                }
                // With from 20:30 and To 19:00, 20 >= 19, so To becomes 21:00.
                if ((startHour >= endHour)) {
                    if (startMin != 0) {
                        GregorianCalendar endGregorian = new GregorianCalendar();
                        endGregorian.set(Calendar.HOUR_OF_DAY, startHour + 1);
                        endGregorian.set(Calendar.MINUTE, 0);
                        SoentryTime_To.setTime(endGregorian);
                    } else {
                        GregorianCalendar endGregorian = new GregorianCalendar();
                        endGregorian.set(Calendar.HOUR_OF_DAY, startHour);
                        endGregorian.set(Calendar.MINUTE, 30);
                        SoentryTime_To.setTime(endGregorian);
                    }
                }
            }
            
            public void shellDeiconified(ShellEvent e) {
                
            }
            
            public void shellIconified(ShellEvent e) {
                
            }
        });
        SoentryTime_from.setBounds(214, 217, 54, 20);
        
        // The To fields have no listener of their own; they are changed from their from field's
        // shell handler, from the W radio handlers and from initialValue.
        MoentryTime_To = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
        MoentryTime_To.setBounds(277, 73, 54, 20);
        
        DientryTime_To = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
        DientryTime_To.setBounds(277, 97, 54, 20);
        
        MientryTime_To = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
        MientryTime_To.setBounds(277, 121, 54, 20);
        
        DoentryTime_To = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
        DoentryTime_To.setBounds(277, 145, 54, 20);
        
        FrentryTime_To = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
        FrentryTime_To.setBounds(277, 169, 54, 20);
        
        SaentryTime_To = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
        SaentryTime_To.setBounds(277, 193, 54, 20);
        
        SoentryTime_To = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
        SoentryTime_To.setBounds(277, 217, 54, 20);
        
        // Day name labels in a column at x=18, each about 5 pixels lower than its row's checkbox
        // so the text lines up with it.
        Label MoLabel = new Label(this, SWT.NONE);
        MoLabel.setBounds(18, 78, 29, 13);
        MoLabel.setAlignment(SWT.CENTER);
        MoLabel.setText(Messages.getString("DW_CalendarAccess.28")); //$NON-NLS-1$
        
        Label DiLabel = new Label(this, SWT.NONE);
        DiLabel.setBounds(18, 102, 29, 13);
        DiLabel.setAlignment(SWT.CENTER);
        DiLabel.setText(Messages.getString("DW_CalendarAccess.29")); //$NON-NLS-1$
        
        Label MiLabel = new Label(this, SWT.NONE);
        MiLabel.setBounds(18, 126, 29, 13);
        MiLabel.setAlignment(SWT.CENTER);
        MiLabel.setText(Messages.getString("DW_CalendarAccess.30")); //$NON-NLS-1$
        
        Label DoLabel = new Label(this, SWT.NONE);
        DoLabel.setBounds(18, 150, 29, 13);
        DoLabel.setAlignment(SWT.CENTER);
        DoLabel.setText(Messages.getString("DW_CalendarAccess.31")); //$NON-NLS-1$
        
        Label FrLabel = new Label(this, SWT.NONE);
        FrLabel.setBounds(18, 174, 29, 13);
        FrLabel.setAlignment(SWT.CENTER);
        FrLabel.setText(Messages.getString("DW_CalendarAccess.32")); //$NON-NLS-1$
        
        Label SaLabel = new Label(this, SWT.NONE);
        SaLabel.setBounds(18, 199, 29, 13);
        SaLabel.setAlignment(SWT.CENTER);
        SaLabel.setText(Messages.getString("DW_CalendarAccess.33")); //$NON-NLS-1$
        
        Label SoLabel = new Label(this, SWT.NONE);
        SoLabel.setBounds(18, 223, 29, 13);
        SoLabel.setAlignment(SWT.CENTER);
        SoLabel.setText(Messages.getString("DW_CalendarAccess.34")); //$NON-NLS-1$

    }
    
    @Override
    public void dispose() {
        // Only delegates to Composite.dispose; SWT disposes the child widgets together with this
        // composite.
        super.dispose();
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /* (non-Javadoc)
     * @see com.miberex.daisho.gui_core.widgets.IDaishoWidget#attachAttribute(com.miberex.daisho.core.attributes.DA_DaishoAttr)
     */
    public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
        // Daisho Calendars must be related list Attributes
        if (attr.getE_Type() != E_DA_AttrType.RELATED_LIST) {
            // Rejected before any field changes, so an attribute of the wrong type leaves
            // calAccessDaishoObject and guiElements as they were.
            throw new Err_InvalidAttrType(attr.getE_Type().toString());
        }

        // Grab the Attribute object to only display the calendar related to this contact
        DA_RelatedList relatedListAttr = (DA_RelatedList) attr;
        List<DO_DaishoObject> objectsList = relatedListAttr.getObjects();
        // Only the first related object is used and any further entries are ignored; a null or
        // empty list falls through to creating a new record.
        if (objectsList != null && objectsList.size() > 0) {
            // The cast assumes the list holds DO_CalAccess objects; any other type fails here with
            // a ClassCastException.
            calAccessDaishoObject = (DO_CalAccess) objectsList.get(0);
        }
        else {
            // the day timer for this contact has not yet been entered
            calAccessDaishoObject = (DO_CalAccess) DO_CalAccess_Type.getInstance().createNewObj();
            // The new record is tied to the object owning the attribute, cast to DO_Contact, and
            // is written through DH_CalAccess_Handler in storeInAttr.
            calAccessDaishoObject.setContact((DO_Contact) attr.getDO_DaishoObject());
        }
        
        // Set up the widgets to reference the attributes of the Calendar Access
        guiElements = new ArrayList<IDaishoWidget>(30);
        // Each binding has its own try block, so a missing or mismatched attribute is printed and
        // skipped while the rest still bind. The widget is added to guiElements either way, so it
        // still takes part in loadFromAttr and storeInAttr. The list is rebuilt on every call,
        // replacing earlier bindings.
        try {
            // Attribute IDs come from the E_DaishoCalAccessAttr definitions. Binding order here,
            // the Monday to Sunday from/To pairs, then the day checkboxes, then AccessToAll, is
            // also the order in which loadFromAttr and storeInAttr visit the widgets.
            MoEntryTime_from.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.MON_FROM.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added after the try so that a failed binding does not drop the widget from the list.
        guiElements.add(MoEntryTime_from);

        
        try {
            MoentryTime_To.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.MON_TO.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(MoentryTime_To);

        
        try {
            DientryTime_from.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.TUE_FROM.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(DientryTime_from);

        
        try {
            DientryTime_To.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.TUE_TO.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(DientryTime_To);

        
        try {
            MientryTime_from.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.WED_FROM.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(MientryTime_from);

        
        try {
            MientryTime_To.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.WED_TO.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(MientryTime_To);

        
        try {
            DoentryTime_from.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.THU_FROM.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(DoentryTime_from);

        
        try {
            DoentryTime_To.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.THU_TO.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(DoentryTime_To);

        
        try {
            FrentryTime_from.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.FRI_FROM.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(FrentryTime_from);

        
        try {
            FrentryTime_To.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.FRI_TO.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(FrentryTime_To);

        
        try {
            SaentryTime_from.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.SAT_FROM.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(SaentryTime_from);

        
        try {
            SaentryTime_To.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.SAT_TO.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(SaentryTime_To);

        
        try {
            SoentryTime_from.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.SUN_FROM.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(SoentryTime_from);

        
        try {
            SoentryTime_To.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.SUN_TO.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(SoentryTime_To);

        // Day checkboxes are bound after all fourteen time fields, so their values load after the
        // times.
        try {
            MoButton.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.ALLOW_MONDAY.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(MoButton);

        
        try {
            DiButton.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.ALLOW_TUESDAY.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(DiButton);

        
        try {
            MiButton.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.ALLOW_WEDNESDAY.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(MiButton);

        
        try {
            DoButton.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.ALLOW_THURSDAY.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(DoButton);

        
        try {
            FrButton.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.ALLOW_FRIDAY.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(FrButton);

        
        try {
            SaButton.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.ALLOW_SATURDAY.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(SaButton);

        
        try {
            SoButton.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.ALLOW_SUNDAY.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(SoButton);

        // AccessToAll is bound last, bringing guiElements to twenty-two entries, within the
        // initial capacity of 30; its loaded value is what initialValue reads to choose between
        // all-access and per-day mode.
        try {
            AccessToAll.attachAttribute(calAccessDaishoObject.getAttr(DO_CalAccess_Type.E_DaishoCalAccessAttr.ALL_CALENDAR_ACCESS.def.getAttrID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        guiElements.add(AccessToAll);
        
        
    }

    /* (non-Javadoc)
     * @see com.miberex.daisho.gui_core.widgets.IDaishoWidget#loadFromAttr()
     */
    public void loadFromAttr() {
        // Needs attachAttribute first, since guiElements is null before it. The widgets load
        // before anything else because checkWholeSpecial reads the time fields' text and
        // initialValue reads the checkbox selections and times.
        Iterator<IDaishoWidget> it = guiElements.iterator();
        while (it.hasNext()) {
            IDaishoWidget widget = it.next();
            widget.loadFromAttr();
        }
        // A record without rights gets a fresh DaishoAccessControlRights, so after this step
        // accessRights is non-null for the checkbox code below and for the permission listeners.
        accessRights = calAccessDaishoObject.getAccessRights();
        if (accessRights == null) {
            accessRights = new DaishoAccessControlRights();
        }
        // Checkmarks are set from the rights before initialValue decides which permission
        // checkboxes are enabled.
        loadAccessRightCheckBoxValues();
        // Must follow the widget load, because it picks W or S from the loaded text of the time
        // fields.
        checkWholeSpecial();

        // Runs last, because it works from the loaded checkbox states and from/To times.
        initialValue();
    }
    
    /**
     * Copies five has*Access flags onto the checkboxes one to one. Setting a selection from code
     * does not fire an SWT Button's selection listener, so accessRights is not rewritten here.
     */
    private void loadAccessRightCheckBoxValues() {
        if (accessRights.hasVisibleAccess()) {
            viewButton.setSelection(true);
        } else {
            viewButton.setSelection(false);
        }
        if (accessRights.hasReadAccess()) {
            readButton.setSelection(true);
        } else {
            readButton.setSelection(false);
        }
        if (accessRights.hasCreateAccess()) {
            createButton.setSelection(true);
        } else {
            createButton.setSelection(false);
        }
        if (accessRights.hasUpdateAccess()) {
            updateButton.setSelection(true);
        } else {
            updateButton.setSelection(false);
        }
        if (accessRights.hasDeleteAccess()) {
            deleteButton.setSelection(true);
        } else {
            deleteButton.setSelection(false);
        }
    }

    /* (non-Javadoc)
     * @see com.miberex.daisho.gui_core.widgets.IDaishoWidget#storeInAttr()
     */
    public void storeInAttr() {
        // Each bound widget writes back first, then the rights are attached, then the record is
        // stored; storing before the loop would save the old values. Like loadFromAttr, this needs
        // attachAttribute to have run, since it walks guiElements.
        Iterator<IDaishoWidget> it = guiElements.iterator();
        while (it.hasNext()) {
            IDaishoWidget widget = it.next();
            widget.storeInAttr();
        }
        // The permission checkboxes are not in guiElements; their state reaches the record only
        // through this accessRights object.
        calAccessDaishoObject.setAccessRights(accessRights);
        try {
            // A database failure is rethrown unchecked, so the caller learns that the store did
            // not happen.
            DH_CalAccess_Handler.getInstance().store(calAccessDaishoObject, null);
        } catch (DaishoDB_Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Checks if the start time of each day is 00:00 and the end time is 23:30.
     * Selects the whole day radio button for those days and the special time radio button otherwise.
     */

    private void checkWholeSpecial() {
        
        // Compares text with exactly 00:00 and 23:30, the values getGregorianHour8 and
        // getGregorianHour18 produce. A day from 00:00 to 23:00 counts as special. For each day
        // only one button gets setSelection(true); the other is not touched.
        if ((MoEntryTime_from.getText().toString().equals("00:00") && MoentryTime_To.getText().toString().equals("23:30"))) {
            MondayWbutton.setSelection(true);
        }
        else {
            // Any other combination, including an empty field, selects Monday's S button.
            MondaySbutton.setSelection(true);
        }
        if ((DientryTime_from.getText().toString().equals("00:00") && DientryTime_To.getText().toString().equals("23:30"))) {
            TuWbutton.setSelection(true);
        }
        else {
            TuSbutton.setSelection(true);
        }
        if ((MientryTime_from.getText().toString().equals("00:00") && MientryTime_To.getText().toString().equals("23:30"))) {
            WedWbutton.setSelection(true);
        }
        else {
            WedSbutton.setSelection(true);
        }
        if ((DoentryTime_from.getText().toString().equals("00:00") && DoentryTime_To.getText().toString().equals("23:30"))) {
            ThuWbutton.setSelection(true);
        }
        else {
            ThuSbutton.setSelection(true);
        }
        if ((FrentryTime_from.getText().toString().equals("00:00") && FrentryTime_To.getText().toString().equals("23:30"))) {
            FriWbutton.setSelection(true);
        }
        else {
            FriSbutton.setSelection(true);
        }
        if ((SaentryTime_from.getText().toString().equals("00:00") && SaentryTime_To.getText().toString().equals("23:30"))) {
            SaWbutton.setSelection(true);
        }
        else {
            SaSbutton.setSelection(true);
        }
        if ((SoentryTime_from.getText().toString().equals("00:00") && SoentryTime_To.getText().toString().equals("23:30"))) {
            SuWbutton.setSelection(true);
        }
        else {
            SuSbutton.setSelection(true);
        }
    }
    /**
     * Initializes the Widget when it is loaded into GUI 
     */
    private void initialValue() {
        // Works in three stages: enable each day's controls from its checkbox, then let
        // AccessToAll override that and set the permission checkboxes, then align each To field
        // with its from field the same way the shell handlers do.
        if (MoButton.getSelection()) {
            
            MondayWbutton.setEnabled(true);
            MondaySbutton.setEnabled(true);
            MoEntryTime_from.setEnabled(true);
            MoentryTime_To.setEnabled(true);
        }
        else {
            MondayWbutton.setEnabled(false);
            MondaySbutton.setEnabled(false);
            MoEntryTime_from.setEnabled(false);
            MoentryTime_To.setEnabled(false);
        }
        if (DiButton.getSelection()) {
            TuWbutton.setEnabled(true);
            TuSbutton.setEnabled(true);
            DientryTime_from.setEnabled(true);
            DientryTime_To.setEnabled(true);
        } else {
            TuWbutton.setEnabled(false);
            TuSbutton.setEnabled(false);
            DientryTime_from.setEnabled(false);
            DientryTime_To.setEnabled(false);
        }
        if (MiButton.getSelection()) {
            WedWbutton.setEnabled(true);
            WedSbutton.setEnabled(true);
            MientryTime_from.setEnabled(true);
            MientryTime_To.setEnabled(true);
        }
        else {
            WedWbutton.setEnabled(false);
            WedSbutton.setEnabled(false);
            MientryTime_from.setEnabled(false);
            MientryTime_To.setEnabled(false);
        }  if (DoButton.getSelection()) {
            ThuWbutton.setEnabled(true);
            ThuSbutton.setEnabled(true);
            DoentryTime_from.setEnabled(true);
            DoentryTime_To.setEnabled(true);
        }
        else {
            ThuWbutton.setEnabled(false);
            ThuSbutton.setEnabled(false);
            DoentryTime_from.setEnabled(false);
            DoentryTime_To.setEnabled(false);
        } if (FrButton.getSelection()) {
            FriWbutton.setEnabled(true);
            FriSbutton.setEnabled(true);
            FrentryTime_from.setEnabled(true);
            FrentryTime_To.setEnabled(true);          
        }
        else {
            FriWbutton.setEnabled(false);
            FriSbutton.setEnabled(false);
            FrentryTime_from.setEnabled(false);
            FrentryTime_To.setEnabled(false);
        } if (SaButton.getSelection()) {
            SaWbutton.setEnabled(true);
            SaSbutton.setEnabled(true);
            SaentryTime_from.setEnabled(true);
            SaentryTime_To.setEnabled(true);
        }
        else {
            SaWbutton.setEnabled(false);
            SaSbutton.setEnabled(false);
            SaentryTime_from.setEnabled(false);
            SaentryTime_To.setEnabled(false);
        } if (SoButton.getSelection()) {
            SuWbutton.setEnabled(true);
            SuSbutton.setEnabled(true);
            SoentryTime_from.setEnabled(true);
            SoentryTime_To.setEnabled(true);
        }
        else {
            SuWbutton.setEnabled(false);
            SuSbutton.setEnabled(false);
            SoentryTime_from.setEnabled(false);
            SoentryTime_To.setEnabled(false);
        }
        // All-access: every day checkbox, radio button and time field is disabled, overriding the
        // first stage whatever the day checkboxes hold.
        if (AccessToAll.getSelection()) {
            
            MoButton.setEnabled(false);
            DiButton.setEnabled(false);
            MiButton.setEnabled(false);
            DoButton.setEnabled(false);
            FrButton.setEnabled(false);
            SaButton.setEnabled(false);
            SoButton.setEnabled(false);
            MondayWbutton.setEnabled(false);
            MondaySbutton.setEnabled(false);
            TuWbutton.setEnabled(false);
            TuSbutton.setEnabled(false);
            WedWbutton.setEnabled(false);
            WedSbutton.setEnabled(false);
            ThuWbutton.setEnabled(false);
            ThuSbutton.setEnabled(false);
            FriWbutton.setEnabled(false);
            FriSbutton.setEnabled(false);
            SaWbutton.setEnabled(false);
            SaSbutton.setEnabled(false);
            SuWbutton.setEnabled(false);
            SuSbutton.setEnabled(false);
            MoEntryTime_from.setEnabled(false);
            DientryTime_from.setEnabled(false);
            MientryTime_from.setEnabled(false);
            DoentryTime_from.setEnabled(false);
            FrentryTime_from.setEnabled(false);
            SaentryTime_from.setEnabled(false);
            SoentryTime_from.setEnabled(false);
            MoentryTime_To.setEnabled(false);
            DientryTime_To.setEnabled(false);
            MientryTime_To.setEnabled(false);
            DoentryTime_To.setEnabled(false);
            FrentryTime_To.setEnabled(false);
            SaentryTime_To.setEnabled(false);
            SoentryTime_To.setEnabled(false);
        }
        else {
            // Per-day mode: the day checkboxes become editable and each day's pair and time fields
            // follow its checkbox, matching the AccessToAll handler's unchecked branch.
            MoButton.setEnabled(true);
            if (MoButton.getSelection()) {
                MondayWbutton.setEnabled(true);
                MondaySbutton.setEnabled(true);
                MoEntryTime_from.setEnabled(true);
                MoentryTime_To.setEnabled(true);
            }
            else {
                MondayWbutton.setEnabled(false);
                MondaySbutton.setEnabled(false);
                MoEntryTime_from.setEnabled(false);
                MoentryTime_To.setEnabled(false);
            }
            DiButton.setEnabled(true);
            if (DiButton.getSelection()) {
                TuWbutton.setEnabled(true);
                TuSbutton.setEnabled(true);
                DientryTime_from.setEnabled(true);
                DientryTime_To.setEnabled(true);
            } else {
                TuWbutton.setEnabled(false);
                TuSbutton.setEnabled(false);
                DientryTime_from.setEnabled(false);
                DientryTime_To.setEnabled(false);
            }
            MiButton.setEnabled(true);
            if (MiButton.getSelection()) {
                WedWbutton.setEnabled(true);
                WedSbutton.setEnabled(true);
                MientryTime_from.setEnabled(true);
                MientryTime_To.setEnabled(true);
            }
            else {
                WedWbutton.setEnabled(false);
                WedSbutton.setEnabled(false);
                MientryTime_from.setEnabled(false);
                MientryTime_To.setEnabled(false);
            }  
            DoButton.setEnabled(true);
            if (DoButton.getSelection()) {
                ThuWbutton.setEnabled(true);
                ThuSbutton.setEnabled(true);
                DoentryTime_from.setEnabled(true);
                DoentryTime_To.setEnabled(true);
            }
            else {
                ThuWbutton.setEnabled(false);
                ThuSbutton.setEnabled(false);
                DoentryTime_from.setEnabled(false);
                DoentryTime_To.setEnabled(false);
            } 
            FrButton.setEnabled(true);
            if (FrButton.getSelection()) {
                FriWbutton.setEnabled(true);
                FriSbutton.setEnabled(true);
                FrentryTime_from.setEnabled(true);
                FrentryTime_To.setEnabled(true);          
            }
            else {
                FriWbutton.setEnabled(false);
                FriSbutton.setEnabled(false);
                FrentryTime_from.setEnabled(false);
                FrentryTime_To.setEnabled(false);
            } 
            SaButton.setEnabled(true);
            if (SaButton.getSelection()) {
                SaWbutton.setEnabled(true);
                SaSbutton.setEnabled(true);
                SaentryTime_from.setEnabled(true);
                SaentryTime_To.setEnabled(true);
            }
            else {
                SaWbutton.setEnabled(false);
                SaSbutton.setEnabled(false);
                SaentryTime_from.setEnabled(false);
                SaentryTime_To.setEnabled(false);
            }
            SoButton.setEnabled(true);
            if (SoButton.getSelection()) {
                SuWbutton.setEnabled(true);
                SuSbutton.setEnabled(true);
                SoentryTime_from.setEnabled(true);
                SoentryTime_To.setEnabled(true);
            }
            else {
                SuWbutton.setEnabled(false);
                SuSbutton.setEnabled(false);
                SoentryTime_from.setEnabled(false);
                SoentryTime_To.setEnabled(false);
            }
            // In per-day mode the permission checkboxes are disabled with their loaded checkmarks
            // kept; they can be edited only in all-access mode.
            viewButton.setEnabled(false);
            readButton.setEnabled(false);
            createButton.setEnabled(false);
            updateButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
        // Same derivation as the from fields' shell handlers, run once at load so a stored record
        // starts with a consistent To start time. Example: stored Monday 08:00 to 07:30 gives a To
        // start time of 08:30 and replaces To with 08:30.
        int MostartHour = MoEntryTime_from.getTime().get(Calendar.HOUR_OF_DAY);
        int MoendHour = MoentryTime_To.getTime().get(Calendar.HOUR_OF_DAY);
        int MostartMin = MoEntryTime_from.getTime().get(Calendar.MINUTE);
        if (MostartMin != 0) {
            GregorianCalendar startGregorian = new GregorianCalendar();
            startGregorian.set(Calendar.HOUR_OF_DAY, MostartHour + 1);
            startGregorian.set(Calendar.MINUTE, 0);
            startGregorian.set(Calendar.SECOND, 0);
            MoentryTime_To.setStartTime(startGregorian);
        } else {
            GregorianCalendar startGregorian = new GregorianCalendar();
            startGregorian.set(Calendar.HOUR_OF_DAY, MostartHour);
            startGregorian.set(Calendar.MINUTE, 30);
            startGregorian.set(Calendar.SECOND, 0);
            MoentryTime_To.setStartTime(startGregorian);
            
        }
        // Example: Monday 10:30 to 10:45 has equal hours 10 and 10, so To becomes 11:00.
        if ((MostartHour >= MoendHour)) {
            if (MostartMin != 0) {
                GregorianCalendar endGregorian = new GregorianCalendar();
                endGregorian.set(Calendar.HOUR_OF_DAY, MostartHour + 1);
                endGregorian.set(Calendar.MINUTE, 0);
                MoentryTime_To.setTime(endGregorian);
            } else {
                GregorianCalendar endGregorian = new GregorianCalendar();
                endGregorian.set(Calendar.HOUR_OF_DAY, MostartHour);
                endGregorian.set(Calendar.MINUTE, 30);
                MoentryTime_To.setTime(endGregorian);
            }
        }
      //**************************Tuesday********************************************
        int TustartHour = DientryTime_from.getTime().get(Calendar.HOUR_OF_DAY);
        // Example: whole-day Tuesday 00:00 to 23:30 gives a To start time of 00:30 and keeps
        // 23:30, since 0 < 23.
        int TuendHour = DientryTime_To.getTime().get(Calendar.HOUR_OF_DAY);
        int TustartMin = DientryTime_from.getTime().get(Calendar.MINUTE);
        if (TustartMin != 0) {
            GregorianCalendar startGregorian = new GregorianCalendar();
            startGregorian.set(Calendar.HOUR_OF_DAY, TustartHour + 1);
            startGregorian.set(Calendar.MINUTE, 0);
            startGregorian.set(Calendar.SECOND, 0);
            DientryTime_To.setStartTime(startGregorian);
        } else {
            GregorianCalendar startGregorian = new GregorianCalendar();
            startGregorian.set(Calendar.HOUR_OF_DAY, TustartHour);
            startGregorian.set(Calendar.MINUTE, 30);
            startGregorian.set(Calendar.SECOND, 0);
            DientryTime_To.setStartTime(startGregorian);
            
        }
        if ((TustartHour >= TuendHour)) {
            if (TustartMin != 0) {
                GregorianCalendar endGregorian = new GregorianCalendar();
                endGregorian.set(Calendar.HOUR_OF_DAY, TustartHour + 1);
                endGregorian.set(Calendar.MINUTE, 0);
                DientryTime_To.setTime(endGregorian);
            } else {
                GregorianCalendar endGregorian = new GregorianCalendar();
                endGregorian.set(Calendar.HOUR_OF_DAY, TustartHour);
                endGregorian.set(Calendar.MINUTE, 30);
                DientryTime_To.setTime(endGregorian);
            }
        }
      //**************************Wednesday********************************************
        int WedstartHour = MientryTime_from.getTime().get(Calendar.HOUR_OF_DAY);
        // Example: Wednesday 12:30 to 17:00 gives a To start time of 13:00 and keeps 17:00.
        int WedendHour = MientryTime_To.getTime().get(Calendar.HOUR_OF_DAY);
        int WedstartMin = MientryTime_from.getTime().get(Calendar.MINUTE);
        if (WedstartMin != 0) {
            GregorianCalendar startGregorian = new GregorianCalendar();
            startGregorian.set(Calendar.HOUR_OF_DAY, WedstartHour + 1);
            startGregorian.set(Calendar.MINUTE, 0);
            startGregorian.set(Calendar.SECOND, 0);
            MientryTime_To.setStartTime(startGregorian);
        } else {
            GregorianCalendar startGregorian = new GregorianCalendar();
            startGregorian.set(Calendar.HOUR_OF_DAY, WedstartHour);
            startGregorian.set(Calendar.MINUTE, 30);
            startGregorian.set(Calendar.SECOND, 0);
            MientryTime_To.setStartTime(startGregorian);
            
        }
        if ((WedstartHour >= WedendHour)) {
            if (WedstartMin != 0) {
                GregorianCalendar endGregorian = new GregorianCalendar();
                endGregorian.set(Calendar.HOUR_OF_DAY, WedstartHour + 1);
                endGregorian.set(Calendar.MINUTE, 0);
                MientryTime_To.setTime(endGregorian);
            } else {
                GregorianCalendar endGregorian = new GregorianCalendar();
                endGregorian.set(Calendar.HOUR_OF_DAY, WedstartHour);
                endGregorian.set(Calendar.MINUTE, 30);
                MientryTime_To.setTime(endGregorian);
            }
        }
      //**************************Thursday********************************************
        
        int ThustartHour = DoentryTime_from.getTime().get(Calendar.HOUR_OF_DAY);
        // Example: Thursday 16:00 to 09:00 gives a To start time of 16:30, and since 16 >= 9, To
        // is replaced with 16:30.
        int ThuendHour = DoentryTime_To.getTime().get(Calendar.HOUR_OF_DAY);
        int ThustartMin = DoentryTime_from.getTime().get(Calendar.MINUTE);
        if (ThustartMin != 0) {
            GregorianCalendar startGregorian = new GregorianCalendar();
            startGregorian.set(Calendar.HOUR_OF_DAY, ThustartHour + 1);
            startGregorian.set(Calendar.MINUTE, 0);
            startGregorian.set(Calendar.SECOND, 0);
            DoentryTime_To.setStartTime(startGregorian);
        } else {
            GregorianCalendar startGregorian = new GregorianCalendar();
            startGregorian.set(Calendar.HOUR_OF_DAY, ThustartHour);
            startGregorian.set(Calendar.MINUTE, 30);
            startGregorian.set(Calendar.SECOND, 0);
            DoentryTime_To.setStartTime(startGregorian);
            
        }
        if ((ThustartHour >= ThuendHour)) {
            if (ThustartMin != 0) {
                GregorianCalendar endGregorian = new GregorianCalendar();
                endGregorian.set(Calendar.HOUR_OF_DAY, ThustartHour + 1);
                endGregorian.set(Calendar.MINUTE, 0);
                DoentryTime_To.setTime(endGregorian);
            } else {
                GregorianCalendar endGregorian = new GregorianCalendar();
                endGregorian.set(Calendar.HOUR_OF_DAY, ThustartHour);
                endGregorian.set(Calendar.MINUTE, 30);
                DoentryTime_To.setTime(endGregorian);
            }
        }
      //**************************Friday********************************************
        int FrstartHour = FrentryTime_from.getTime().get(Calendar.HOUR_OF_DAY);
        // Example: Friday from 07:15 has a non-zero minute, so the To start time is 08:00, and a
        // To hour of 7 or less is replaced with 08:00.
        int FrendHour = FrentryTime_To.getTime().get(Calendar.HOUR_OF_DAY);
        int FrstartMin = FrentryTime_from.getTime().get(Calendar.MINUTE);
        if (FrstartMin != 0) {
            GregorianCalendar startGregorian = new GregorianCalendar();
            startGregorian.set(Calendar.HOUR_OF_DAY, FrstartHour + 1);
            startGregorian.set(Calendar.MINUTE, 0);
            startGregorian.set(Calendar.SECOND, 0);
            FrentryTime_To.setStartTime(startGregorian);
        } else {
            GregorianCalendar startGregorian = new GregorianCalendar();
            startGregorian.set(Calendar.HOUR_OF_DAY, FrstartHour);
            startGregorian.set(Calendar.MINUTE, 30);
            startGregorian.set(Calendar.SECOND, 0);
            FrentryTime_To.setStartTime(startGregorian);
            
        }
        if ((FrstartHour >= FrendHour)) {
            if (FrstartMin != 0) {
                GregorianCalendar endGregorian = new GregorianCalendar();
                endGregorian.set(Calendar.HOUR_OF_DAY, FrstartHour + 1);
                endGregorian.set(Calendar.MINUTE, 0);
                FrentryTime_To.setTime(endGregorian);
            } else {
                GregorianCalendar endGregorian = new GregorianCalendar();
                endGregorian.set(Calendar.HOUR_OF_DAY, FrstartHour);
                endGregorian.set(Calendar.MINUTE, 30);
                FrentryTime_To.setTime(endGregorian);
            }
        }
      //**************************Saturday********************************************
        int SatstartHour = SaentryTime_from.getTime().get(Calendar.HOUR_OF_DAY);
        // This stage does not look at the day checkboxes, so the times of a disallowed day are
        // adjusted as well.
        int SatendHour = SaentryTime_To.getTime().get(Calendar.HOUR_OF_DAY);
        int SatstartMin = SaentryTime_from.getTime().get(Calendar.MINUTE);
        if (SatstartMin != 0) {
            GregorianCalendar startGregorian = new GregorianCalendar();
            startGregorian.set(Calendar.HOUR_OF_DAY, SatstartHour + 1);
            startGregorian.set(Calendar.MINUTE, 0);
            startGregorian.set(Calendar.SECOND, 0);
            SaentryTime_To.setStartTime(startGregorian);
        } else {
            GregorianCalendar startGregorian = new GregorianCalendar();
            startGregorian.set(Calendar.HOUR_OF_DAY, SatstartHour);
            startGregorian.set(Calendar.MINUTE, 30);
            startGregorian.set(Calendar.SECOND, 0);
            SaentryTime_To.setStartTime(startGregorian);
            
        }
        if ((SatstartHour >= SatendHour)) {
            if (SatstartMin != 0) {
                GregorianCalendar endGregorian = new GregorianCalendar();
                endGregorian.set(Calendar.HOUR_OF_DAY, SatstartHour + 1);
                endGregorian.set(Calendar.MINUTE, 0);
                SaentryTime_To.setTime(endGregorian);
            } else {
                GregorianCalendar endGregorian = new GregorianCalendar();
                endGregorian.set(Calendar.HOUR_OF_DAY, SatstartHour);
                endGregorian.set(Calendar.MINUTE, 30);
                SaentryTime_To.setTime(endGregorian);
            }
        }
      //**************************Sunday********************************************
        int SunstartHour = SoentryTime_from.getTime().get(Calendar.HOUR_OF_DAY);
        // Sunday from 23:30 sets hour 24, which the lenient calendar rolls over to 00:00 of the
        // next day before it is passed on.
        int SunendHour = SoentryTime_To.getTime().get(Calendar.HOUR_OF_DAY);
        int SunstartMin = SoentryTime_from.getTime().get(Calendar.MINUTE);
        if (SunstartMin != 0) {
            GregorianCalendar startGregorian = new GregorianCalendar();
            startGregorian.set(Calendar.HOUR_OF_DAY, SunstartHour + 1);
            startGregorian.set(Calendar.MINUTE, 0);
            startGregorian.set(Calendar.SECOND, 0);
            SoentryTime_To.setStartTime(startGregorian);
        } else {
            GregorianCalendar startGregorian = new GregorianCalendar();
            startGregorian.set(Calendar.HOUR_OF_DAY, SunstartHour);
            startGregorian.set(Calendar.MINUTE, 30);
            startGregorian.set(Calendar.SECOND, 0);
            SoentryTime_To.setStartTime(startGregorian);
            
        }
        if ((SunstartHour >= SunendHour)) {
            if (SunstartMin != 0) {
                GregorianCalendar endGregorian = new GregorianCalendar();
                endGregorian.set(Calendar.HOUR_OF_DAY, SunstartHour + 1);
                endGregorian.set(Calendar.MINUTE, 0);
                SoentryTime_To.setTime(endGregorian);
            } else {
                GregorianCalendar endGregorian = new GregorianCalendar();
                endGregorian.set(Calendar.HOUR_OF_DAY, SunstartHour);
                endGregorian.set(Calendar.MINUTE, 30);
                SoentryTime_To.setTime(endGregorian);
            }
        }
    }
    /**
     * Builds the start time used for a whole day.
     * @return Gregorian Calendar set to 00:00
     */
    private GregorianCalendar getGregorianHour8() {
        // Only the time of day is set; the date and milliseconds come from the moment of the call.
        // Returns 00:00, the start time that checkWholeSpecial and the W radio handlers treat as
        // whole-day.
        GregorianCalendar tempGregorianStart = new GregorianCalendar();
        tempGregorianStart.set(Calendar.HOUR_OF_DAY, 00);
        tempGregorianStart.set(Calendar.MINUTE, 00);
        tempGregorianStart.set(Calendar.SECOND, 00);
        return tempGregorianStart;

    }
    /**
     * Builds the end time used for a whole day.
     * @return Gregorian Calendar set to 23:30
     */
    private GregorianCalendar getGregorianHour18() {
        // Returns 23:30 with seconds zeroed, the end time that checkWholeSpecial requires together
        // with 00:00 before it selects a day's W button.
        GregorianCalendar tempGregorianStart = new GregorianCalendar();
        tempGregorianStart.set(Calendar.HOUR_OF_DAY, 23);
        tempGregorianStart.set(Calendar.MINUTE, 30);
        tempGregorianStart.set(Calendar.SECOND, 00);
        return tempGregorianStart;
    }

}
