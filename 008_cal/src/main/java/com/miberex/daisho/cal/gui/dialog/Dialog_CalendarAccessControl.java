/*
 * Edits one contact's calendar-access attribute through a single DW_CalendarAccess widget.
 * createDialogArea builds the widget and calls attachAndLoadData. That method attaches the
 * attribute, registers the widget in guiElements and fills it through updateWidgets. Pressing OK
 * runs storeData, which writes each registered widget back into its attribute before the dialog
 * closes; Cancel skips that step.
 */
package com.miberex.daisho.cal.gui.dialog;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.gui_core.widgets.DW_CalendarAccess;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog - set access permissions to owned calendars for others.
 */
public class Dialog_CalendarAccessControl extends Dialog {
    /** Main container. */
    private Composite container;
    /** Calendar access control widget - ACL edit window. */
    private DW_CalendarAccess calendarAccessWidget;
    /** Contact currently opened for calendar sharing configuration. */
    private DO_Contact currentContact;
    /** Data access GUI elements. */
    private List<IDaishoWidget> guiElements;

    /**
     * Create the dialog.
     * @param parentShell This dialog's parent
     * @param contact The contact whose calendar access is edited
     */
    public Dialog_CalendarAccessControl(Shell parentShell, DO_Contact contact) {
        super(parentShell);
        // A null contact is accepted: the widget is then never attached and OK stores nothing.
        currentContact = contact;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        container = (Composite) super.createDialogArea(parent);
        container.setLayout(new FormLayout());

        calendarAccessWidget = new DW_CalendarAccess(container, SWT.NONE);
        FormData fd_calendarAccessWidget = new FormData();
        // The widget starts 255 pixels from the top and stretches to 5 pixels from the other three
        // edges.
        fd_calendarAccessWidget.top = new FormAttachment(0, 255);
        fd_calendarAccessWidget.left = new FormAttachment(0, 5);
        fd_calendarAccessWidget.bottom = new FormAttachment(100, -5);
        fd_calendarAccessWidget.right = new FormAttachment(100, -5);
        calendarAccessWidget.setLayoutData(fd_calendarAccessWidget);

        // Any exception while loading is printed and the dialog still opens.
        try {
            attachAndLoadData();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return container;
    }

    protected void createButtonsForButtonBar(Composite parent) {

        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    protected Point getInitialSize() {
        // Fixed initial size of 699 by 581 pixels.
        return new Point(699, 581);
    }

    @Override
    protected void buttonPressed(int id) {
        if (id == IDialogConstants.OK_ID) {
            storeData();
        }
        super.buttonPressed(id);
    }

    public void attachAndLoadData() {

        // Without a contact guiElements stays null; storeData tests the same condition before
        // using it.
        if (currentContact != null) {

            // guiElements is created only here, so updateWidgets throws NullPointerException if
            // called before a contact has been attached.
            guiElements = new ArrayList<IDaishoWidget>(1);

            // If attaching fails, the trace is printed but the widget is still registered and
            // loadFromAttr is still called on it.
            try {
                calendarAccessWidget.attachAttribute(currentContact
                        .getAttr(DO_Contact_Type.E_DaishoContactAttr.CAL_ACCESS.def.getAttrID()));
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            guiElements.add(calendarAccessWidget);

            updateWidgets();
        }
    }

    /**
     * Update widgets with attribute data.
     */
    public void updateWidgets() {
        // Each registered widget copies its attribute's current value into its controls.
        Iterator<IDaishoWidget> it = guiElements.iterator();

        while (it.hasNext()) {
            IDaishoWidget widget = it.next();

            widget.loadFromAttr();
        }
    }

    /**
     * Runs from buttonPressed before the base class closes the dialog, so widget values are
     * written while the controls still exist.
     */
    public void storeData() {
        if (currentContact != null) {

            Iterator<IDaishoWidget> it = guiElements.iterator();

            while (it.hasNext()) {
                IDaishoWidget widget = it.next();

                widget.storeInAttr();
            }
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        // Only the base setup runs; no title text is set on the shell.
        super.configureShell(newShell);
    }
}
