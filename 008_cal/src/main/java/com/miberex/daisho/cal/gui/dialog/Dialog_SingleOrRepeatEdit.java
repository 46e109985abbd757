package com.miberex.daisho.cal.gui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Simple Dialog for selecting whether to edit/delete a single or multiple action or meeting.
 */
public class Dialog_SingleOrRepeatEdit extends TitleAreaDialog {

    /** Single instance radio button on the dialog. */
    private Button singleInstanceButton;
    /** Flag indicating selected choice. */
    private boolean isSingleSelected;

    /**
     * Create the dialog.
     * @param parentShell Parent shell of the dialog
     */
    public Dialog_SingleOrRepeatEdit(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);

        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        singleInstanceButton = new Button(container, SWT.RADIO);
        // The flag is set together with the selection, because setSelection fires no listener and
        // the flag would otherwise miss the default.
        singleInstanceButton.setSelection(true);
        isSingleSelected = true;
        singleInstanceButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                isSingleSelected = singleInstanceButton.getSelection();
            }
        });
        singleInstanceButton.setText(Messages.getString("Dialog_SingleOrRepeatEdit.0")); //$NON-NLS-1$
        // Absolute bounds are used because the container has no layout set.
        singleInstanceButton.setBounds(25, 10, 142, 16);

        final Button repeatSeriesButton = new Button(container, SWT.RADIO);
        repeatSeriesButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                isSingleSelected = !repeatSeriesButton.getSelection();
            }
        });
        repeatSeriesButton.setText(Messages.getString("Dialog_SingleOrRepeatEdit.1")); //$NON-NLS-1$
        repeatSeriesButton.setBounds(25, 35, 131, 16);

        setMessage(Messages.getString("Dialog_SingleOrRepeatEdit.2")); //$NON-NLS-1$
        setTitle(Messages.getString("Dialog_SingleOrRepeatEdit.3")); //$NON-NLS-1$

        return area;
    }

    protected void createButtonsForButtonBar(Composite parent) {

        // Cancel is the default button, so pressing Enter does not confirm an edit.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
    }

    protected Point getInitialSize() {
        return new Point(313, 214);
    }

    /**
     * Method to inquire whether one instance or the series was selected.
     * @return true if one instance has been selected, false if all instances selected.
     */
    public boolean isSingleSelected() {
        // This stays true if the dialog is cancelled, so callers must check the return code of
        // open as well.
        return isSingleSelected;
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getString("Dialog_SingleOrRepeatEdit.5")); //$NON-NLS-1$
    }

}
