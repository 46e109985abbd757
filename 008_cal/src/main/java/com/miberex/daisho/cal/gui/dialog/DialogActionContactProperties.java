/*
 * Shows a modal dialog with three radio groups for the contact-to-action relationships held in
 * list: presence, invitation and channel. On OK it writes the chosen codes back into those
 * relationships. The contacts constructor builds one fresh relationship per contact through
 * initializeProps. The single-pair constructor edits an existing relationship and, when doSave is
 * set, also stores it through the action's contacts attribute. createDialogArea preselects the
 * radios from the first relationship, buttonPressed turns the radios back into integer codes, and
 * callers read the result through getList after the dialog closes.
 */
package com.miberex.daisho.cal.gui.dialog;

import com.miberex.daisho.core.attributes.DA_NMRelatedList;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_Relationship;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.codestable.Cal_Codestables;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Class DialogActionContactProperties creates a popup to set a contact attendance properties
 * - required/optional
 * - invited/not invited
 * - invitation channel (daisho over email/ only email)
 */

public class DialogActionContactProperties extends Dialog {

    /** List containing selected Contacts. */
    private ArrayList<DO_Contact> contacts = new ArrayList<DO_Contact>();
    /** List with Contacts relationship properties. */
    private ArrayList<Pair<DO_Relationship, DO_DaishoObject>> list =
            new ArrayList<Pair<DO_Relationship, DO_DaishoObject>>();
    /** Flag whether store properties in database. */
    private boolean save = false;
    /** Current action; necessary to write to database. */
    private DO_Action action = null;

    /**
     * Constructor. Creates relationship properties for the given Contacts.
     * @param parentShell Shell to display dialog to.
     * @param contacts Contacts to edit properties for.
     */
    public DialogActionContactProperties(Shell parentShell, ArrayList<DO_Contact> contacts) {
        super(parentShell);
        // The caller's list itself is kept, not a copy, and initializeProps must run after this
        // assignment because it iterates contacts.
        this.contacts = contacts;
        // Fills list with one new relationship per contact, so the dialog opens with list
        // non-empty unless contacts is empty.
        initializeProps();
    }

    /**
     * Constructor. Edits the properties of an existing relationship.
     * @param parentShell Shell to display dialog to.
     * @param property Relationship to edit properties for.
     * @param doSave Boolean indicating if properties have to be stored to database.
     * @param act Action - information necessary to store to database.
     */
    public DialogActionContactProperties(Shell parentShell,
            Pair<DO_Relationship, DO_DaishoObject> property, boolean doSave, DO_Action act) {

        super(parentShell);
        // The pair is kept as given, so buttonPressed changes that same relationship object in
        // place.
        this.list.add(property);
        this.save = doSave;
        // action is read only when save is true, and it must then be non-null.
        this.action = act;
        // contacts is still the empty list from its initializer here, so this call adds nothing
        // and list holds just the given pair.
        initializeProps();
    }

    /** Widget for presence - required button. */
    private Button requiredButton;
    /** Widget for presence - optional button. */
    private Button optionalButton;
    /** Widget for invitation - invited button. */
    private Button invitedButton;
    /** Widget for invitation - accepted button. */
    private Button acceptedButton;
    /** Widget for invitation - not invited button. */
    private Button notinvitedButton;
    /** Widget for via - email button. */
    private Button emailButton;
    /** Widget for via - daisho button. */
    private Button daishoButton;

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite)super.createDialogArea(parent);
        // FormAttachment(0, n) pins an edge n pixels from the container's left or top, so
        // presenceLabel spans x 40..96 and y 35..49.
        container.setLayout(new FormLayout());

        Label presenceLabel = new Label(container, SWT.NONE);
        FormData fd_presenceLabel = new FormData();
        fd_presenceLabel.bottom = new FormAttachment(0, 49);
        fd_presenceLabel.top = new FormAttachment(0, 35);
        fd_presenceLabel.right = new FormAttachment(0, 96);
        fd_presenceLabel.left = new FormAttachment(0, 40);
        presenceLabel.setLayoutData(fd_presenceLabel);
        presenceLabel.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD));
        presenceLabel.setText(Messages.getString("DialogActionContactProperties.1"));  //$NON-NLS-1$

        Label invitationLabel = new Label(container, SWT.RIGHT);
        FormData fd_invitationLabel = new FormData();
        fd_invitationLabel.bottom = new FormAttachment(0, 90);
        fd_invitationLabel.right = new FormAttachment(presenceLabel, 0, SWT.RIGHT);
        fd_invitationLabel.top = new FormAttachment(0, 75);
        // Taking both side edges from presenceLabel keeps the two labels in the same 40..96
        // column.
        fd_invitationLabel.left = new FormAttachment(presenceLabel, 0, SWT.LEFT);
        invitationLabel.setLayoutData(fd_invitationLabel);
        invitationLabel.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD));
        invitationLabel.setText(Messages.getString("DialogActionContactProperties.3"));  //$NON-NLS-1$

        Composite composite = new Composite(container, SWT.NONE);
        // SWT lets only one radio per parent be selected, so each group needs its own composite to
        // stay independent. The composite is created disabled, which in SWT also blocks input to
        // its buttons.
        composite.setEnabled(false);
        FormData fd_composite = new FormData();
        fd_composite.right = new FormAttachment(0, 275);
        fd_composite.bottom = new FormAttachment(0, 60);
        fd_composite.top = new FormAttachment(0, 25);
        fd_composite.left = new FormAttachment(presenceLabel, 5, SWT.RIGHT);
        composite.setLayoutData(fd_composite);
        composite.setLayout(new FormLayout());

        requiredButton = new Button(composite, SWT.RADIO);
        FormData fd_requiredButton = new FormData();
        fd_requiredButton.bottom = new FormAttachment(100, -5);
        fd_requiredButton.top = new FormAttachment(0, 5);
        fd_requiredButton.left = new FormAttachment(0, 10);
        requiredButton.setLayoutData(fd_requiredButton);
        requiredButton.setText(Messages.getString("DialogActionContactProperties.4"));  //$NON-NLS-1$

        optionalButton = new Button(composite, SWT.RADIO);
        // requiredButton's right edge can only be set once optionalButton exists; it ends 5 pixels
        // left of it.
        fd_requiredButton.right = new FormAttachment(optionalButton, -5, SWT.LEFT);
        FormData fd_optionalButton = new FormData();
        fd_optionalButton.bottom = new FormAttachment(requiredButton, 0, SWT.BOTTOM);
        fd_optionalButton.right = new FormAttachment(100, -5);
        fd_optionalButton.top = new FormAttachment(requiredButton, 0, SWT.TOP);
        fd_optionalButton.left = new FormAttachment(0, 85);
        optionalButton.setLayoutData(fd_optionalButton);
        optionalButton.setText(Messages.getString("DialogActionContactProperties.5"));  //$NON-NLS-1$

        Composite composite_1 = new Composite(container, SWT.NONE);
        composite_1.setEnabled(false);
        FormData fd_composite_1 = new FormData();
        fd_composite_1.right = new FormAttachment(0, 360);
        fd_composite_1.bottom = new FormAttachment(0, 100);
        // Stacks the invitation group 5 pixels below the presence group, sharing its left edge at
        // presenceLabel's right plus 5.
        fd_composite_1.top = new FormAttachment(composite, 5, SWT.BOTTOM);
        fd_composite_1.left = new FormAttachment(composite, 0, SWT.LEFT);
        composite_1.setLayoutData(fd_composite_1);
        composite_1.setLayout(new FormLayout());

        invitedButton = new Button(composite_1, SWT.RADIO);
        FormData fd_invitedButton = new FormData();
        fd_invitedButton.bottom = new FormAttachment(100, -5);
        fd_invitedButton.top = new FormAttachment(0, 5);
        fd_invitedButton.left = new FormAttachment(0, 10);
        invitedButton.setLayoutData(fd_invitedButton);
        invitedButton.setText(Messages.getString("DialogActionContactProperties.6"));  //$NON-NLS-1$

        acceptedButton = new Button(composite_1, SWT.RADIO);
        fd_invitedButton.right = new FormAttachment(acceptedButton, -5, SWT.LEFT);
        FormData fd_acceptedButton = new FormData();
        // acceptedButton ends 104 pixels in from the group's right edge, leaving that strip for
        // notinvitedButton.
        fd_acceptedButton.right = new FormAttachment(100, -104);
        fd_acceptedButton.bottom = new FormAttachment(invitedButton, 0, SWT.BOTTOM);
        fd_acceptedButton.top = new FormAttachment(invitedButton, 0, SWT.TOP);
        fd_acceptedButton.left = new FormAttachment(0, 85);
        acceptedButton.setLayoutData(fd_acceptedButton);
        acceptedButton.setText(Messages.getString("DialogActionContactProperties.7"));  //$NON-NLS-1$

        notinvitedButton = new Button(composite_1, SWT.RADIO);
        FormData fd_notinvitedButton = new FormData();
        fd_notinvitedButton.right = new FormAttachment(100, -5);
        fd_notinvitedButton.bottom = new FormAttachment(acceptedButton, 0, SWT.BOTTOM);
        fd_notinvitedButton.top = new FormAttachment(acceptedButton, 0, SWT.TOP);
        fd_notinvitedButton.left = new FormAttachment(acceptedButton, 5, SWT.RIGHT);
        notinvitedButton.setLayoutData(fd_notinvitedButton);
        notinvitedButton.setText(Messages.getString("DialogActionContactProperties.8"));  //$NON-NLS-1$

        Label invitationLabel_1 = new Label(container, SWT.RIGHT);
        FormData fd_invitationLabel_1 = new FormData();
        fd_invitationLabel_1.left = new FormAttachment(0, 60);
        fd_invitationLabel_1.bottom = new FormAttachment(0, 135);
        fd_invitationLabel_1.top = new FormAttachment(0, 120);
        fd_invitationLabel_1.right = new FormAttachment(0, 95);
        invitationLabel_1.setLayoutData(fd_invitationLabel_1);
        invitationLabel_1.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD));
        invitationLabel_1.setText(Messages.getString("DialogActionContactProperties.10"));  //$NON-NLS-1$

        Composite composite_2 = new Composite(container, SWT.NONE);
        composite_2.setEnabled(false);
        FormData fd_composite_2 = new FormData();
        fd_composite_2.bottom = new FormAttachment(0, 145);
        // The channel group takes its right edge from the presence group (x 275), not from
        // composite_1 (x 360).
        fd_composite_2.right = new FormAttachment(composite, 0, SWT.RIGHT);
        fd_composite_2.top = new FormAttachment(composite_1, 5, SWT.BOTTOM);
        fd_composite_2.left = new FormAttachment(composite_1, 0, SWT.LEFT);
        composite_2.setLayoutData(fd_composite_2);
        composite_2.setLayout(new FormLayout());
        // emailButton is created before its layout data so that the default branch below can
        // already select it.
        emailButton = new Button(composite_2, SWT.RADIO);

        // Defaults (required, invited, email) apply only when list is empty. That happens when the
        // contacts constructor got no contacts, or when setList supplied an empty list before the
        // dialog opened.
        if (list.isEmpty()) {
            emailButton.setSelection(true);
            invitedButton.setSelection(true);
            requiredButton.setSelection(true);
        }

        FormData fd_emailButton = new FormData();
        fd_emailButton.bottom = new FormAttachment(100, -5);
        fd_emailButton.top = new FormAttachment(0, 5);
        fd_emailButton.right = new FormAttachment(0, 70);
        fd_emailButton.left = new FormAttachment(0, 10);
        emailButton.setLayoutData(fd_emailButton);
        emailButton.setText(Messages.getString("DialogActionContactProperties.11"));  //$NON-NLS-1$


        daishoButton = new Button(composite_2, SWT.RADIO);
        FormData fd_daishoButton = new FormData();
        fd_daishoButton.bottom = new FormAttachment(emailButton, 0, SWT.BOTTOM);
        fd_daishoButton.top = new FormAttachment(emailButton, 0, SWT.TOP);
        fd_daishoButton.right = new FormAttachment(100, -5);
        fd_daishoButton.left = new FormAttachment(0, 85);
        daishoButton.setLayoutData(fd_daishoButton);
        daishoButton.setText(Messages.getString("DialogActionContactProperties.12"));  //$NON-NLS-1$

        // Otherwise the radios mirror only the first relationship. Each value is compared with the
        // decode of a codestable entry: entry 0 of meet_part_roles selects required, and anything
        // else optional. Entry 0 of meet_part_status selects not invited, entry 1 invited, and
        // anything else accepted.
        if (!list.isEmpty()) {
            String str = "";  //$NON-NLS-1$
            DO_ActionContacts_Relationship relation = (DO_ActionContacts_Relationship) list.get(0)
                    .getE1();

            str = relation.getPresence();
            if (str.equals(Cal_Codestables.getInstance().getCodestable("meet_part_roles").get(0) //$NON-NLS-1$
                    .getDecode()))
                requiredButton.setSelection(true);
            else
                optionalButton.setSelection(true);
            str = relation.getInvitation();
            if (str.equals(Cal_Codestables.getInstance().getCodestable("meet_part_status").get(0) //$NON-NLS-1$
                    .getDecode()))
                notinvitedButton.setSelection(true);
            else if (str.equals(Cal_Codestables.getInstance().getCodestable("meet_part_status") //$NON-NLS-1$
                    .get(1).getDecode()))
                invitedButton.setSelection(true);
            else
                acceptedButton.setSelection(true);
            // Only emailButton is selected here. When via equals entry 0 of meet_invit_channel
            // neither channel radio is set, and buttonPressed then reads via as 0.
            str = relation.getVia();
            if (!str.equals(Cal_Codestables.getInstance().getCodestable("meet_invit_channel") //$NON-NLS-1$
                    .get(0).getDecode()))
                emailButton.setSelection(true);
        }

        Label labelWarning = new Label(container, SWT.NONE);
        labelWarning.setForeground(SWTResourceManager.getColor(255, 0, 0));
        labelWarning.setFont(SWTResourceManager.getFont("", 11, SWT.ITALIC));
        FormData fd_labelWarning = new FormData();
        // The warning fills the 20-pixel band just above the presence group; with the group's top
        // at 25, that is y 5..25.
        fd_labelWarning.top = new FormAttachment(composite, -20, SWT.TOP);
        fd_labelWarning.bottom = new FormAttachment(composite, 0, SWT.TOP);
        fd_labelWarning.left = new FormAttachment(0, 70);
        fd_labelWarning.right = new FormAttachment(0, 365);
        labelWarning.setLayoutData(fd_labelWarning);
        labelWarning.setText(Messages.getString("DialogActionContactProperties.19"));  //$NON-NLS-1$

        return container;
    }

    protected void createButtonsForButtonBar(Composite parent) {

        // OK is the default button, so Enter triggers it. Cancel gets a label from Messages
        // instead of the stock one.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, Messages
                .getString("DialogActionContactProperties.0"), false); //$NON-NLS-1$

    }


    protected Point getInitialSize() {
        // The fixed size fits the absolute offsets above, whose widest right edge is the warning
        // label at x 365.
        return new Point(384, 230);
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getString("DialogActionContactProperties.20")); //$NON-NLS-1$
    }

    @Override
    protected void buttonPressed(int id) {
        // The codes are read from the buttons, in the order of their codestables.
        if (id == IDialogConstants.OK_ID) {
            // Presence 0 is required and 1 optional. Invitation 0 is not invited, 1 invited and 2
            // accepted. Via 1 is email and 0 otherwise. Example: optional, accepted and email give
            // 1, 2, 1.
            int presence = optionalButton.getSelection() ? 1 : 0;
            int invitation = invitedButton.getSelection() ? 1 : acceptedButton.getSelection() ? 2 : 0;
            int via = emailButton.getSelection() ? 1 : 0;

            // One timestamp is shared by every relationship changed in this press.
            GregorianCalendar now = new GregorianCalendar();
            // With an empty list, one relationship per contact is created with the chosen codes;
            // with no contacts as well, nothing is added.
            if (list.isEmpty()) {
                for (final DO_Contact contact : contacts) {
                    DO_ActionContacts_Relationship rel = DO_ActionContacts_RelationshipType
                            .getInstance().createNewObj();

                    rel.setInvitation(invitation);
                    rel.setPresence(presence);
                    rel.setVia(via);
                    rel.setChanged(now);
                    // The raw Pair holds the relationship as E1 and the contact as E2, the order
                    // the store loop below reads.
                    list.add(new Pair(rel, contact));
                }
            }
            else {
                // Only the first relationship is set; any further entries in list keep their
                // values.
                DO_ActionContacts_Relationship rel = (DO_ActionContacts_Relationship) list.get(0)
                        .getE1();

                // The object is changed in place, so a pair passed to the edit constructor sees
                // the new codes even when save is false.
                rel.setInvitation(invitation);
                rel.setPresence(presence);
                rel.setVia(via);
                rel.setChanged(now);
            }
            // Only the edit constructor can set save; the contacts constructor leaves it false and
            // writes nothing here.
            if (save) {
                // The action's contacts attribute is cast to DA_NMRelatedList, and each pair is
                // passed contact first, relationship second.
                DA_NMRelatedList attr =
                        (DA_NMRelatedList) action.getAttr(DO_Action_Type.E_DaishoActionAttr.CONTACTS.def
                                .getAttrID());

                try {
                    for (final Pair<DO_Relationship, DO_DaishoObject> pair : list) {
                        attr.storeRelation(pair.getE2(), pair.getE1(), false);
                    }
                }
                catch (DaishoDB_Exception e) {
                    // A database failure is only printed. The loop stops at the failing pair, and
                    // the dialog still closes as OK because super.buttonPressed runs afterwards.
                    e.printStackTrace();
                }
            }
        }
        // The JFace base maps OK to okPressed and Cancel to cancelPressed, which set the return
        // code and close the dialog. Cancel leaves list untouched.
        super.buttonPressed(id);
    }

    /**
     * Method to return properties list.
     * @return List containing properties set with a set of GUI controls.
     */
    public List<Pair<DO_Relationship, DO_DaishoObject>> getList() {
        // Returns the live list, not a copy, so caller changes affect what buttonPressed edits and
        // stores.
        return list;
    }

    /**
     * Method to set properties list.
     * @param l ArrayList containing properties to be configured and edited.
     */
    public void setList(List<Pair<DO_Relationship, DO_DaishoObject>> l) {
        // The argument must be an ArrayList or the cast throws ClassCastException. It replaces the
        // pairs built by the constructor and is shared, not copied.
        list = (ArrayList) l;
    }

    /**
     * Method to prepare list with contacts and relationships' information.
     */
    private void initializeProps() {
        // Every new relationship starts with code 0 for presence, invitation and via, and all of
        // them share one timestamp.
        int presence = 0;
        int invitation = 0;
        int via = 0;

        GregorianCalendar now = new GregorianCalendar();
        for (final DO_Contact contact : contacts) {
            DO_ActionContacts_Relationship rel = DO_ActionContacts_RelationshipType.getInstance()
                    .createNewObj();

            rel.setInvitation(invitation);
            rel.setPresence(presence);
            rel.setVia(via);
            rel.setChanged(now);
            list.add(new Pair(rel, contact));
        }
    }
}
