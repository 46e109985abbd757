/*
 * Shows a titled, non-resizable message dialog with a caller-defined set of buttons and check
 * boxes. Before opening, callers add id/label pairs with addButton and pass check boxes built by
 * getCheckButton to addCheckBoxes. Pressing any button saves each check box state, sets the return
 * code to that button's id and closes the dialog. After open returns, the caller reads the id and
 * each CheckButton's getSelection.
 */
package com.miberex.daisho.gui_core.dialogs;

import com.miberex.daisho.core.utils.Pair;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CheckboxMessageDialog extends Dialog {

    /**
     * Inner class tied to a dialog instance, which is why getCheckButton exists to create one. The
     * SWT button exists only between initButton and the dialog closing, so its state is copied
     * into checkValue while the widgets are still alive.
     */
    public class CheckButton {
        private final String checkMessage;
        private final boolean defalutSelection;
        private Button button = null;
        private boolean checkValue;
        
        public CheckButton(String message, boolean defaultSelection) {
            checkMessage = message;
            this.defalutSelection = defaultSelection;
        }
        
        public String getCheckBoxMessage() {
            return checkMessage;
        }

        public boolean getDefaultValue() {
            return defalutSelection;
        }
        
        public void initButton(Composite parent) {
            button = new Button(parent, SWT.CHECK);
            button.setText(checkMessage);
            button.setSelection(defalutSelection);
            button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            button.setSelection(defalutSelection);
        }
        
        public Button getButton() {
            return button;
        }
        
        /**
         * Must run before the dialog closes; afterwards the disposed button can no longer be
         * queried.
         */
        public void storeChekcedValue() {
            checkValue = button.getSelection();
        }
        
        public boolean getSelection() {
            return checkValue;
        }
    }
    
    /**
     * These ids become the dialog's return code, so callers compare the result of open against
     * them.
     */
    public static int OK_ID = 0;
    public static int CANCEL_ID = 1;
    public static int YES_ID = 2;
    public static int NO_ID = 3;
    

    public static String OK_LABEL = IDialogConstants.OK_LABEL;
    public static String CANCEL_LABEL = IDialogConstants.CANCEL_LABEL;
    public static String YES_LABEL = IDialogConstants.YES_LABEL;
    public static String NO_LABEL = IDialogConstants.NO_LABEL;

    /**
     * Ready-made id/label pairs for addButton.
     */
    public static final Pair<Integer, String> OK = new Pair<Integer, String>(
            CheckboxMessageDialog.OK_ID, CheckboxMessageDialog.OK_LABEL);

    public static final Pair<Integer, String> CANCEL = new Pair<Integer, String>(
            CheckboxMessageDialog.CANCEL_ID, CheckboxMessageDialog.CANCEL_LABEL);

    public static final Pair<Integer, String> YES = new Pair<Integer, String>(
            CheckboxMessageDialog.YES_ID, CheckboxMessageDialog.YES_LABEL);

    public static final Pair<Integer, String> NO = new Pair<Integer, String>(
            CheckboxMessageDialog.NO_ID, CheckboxMessageDialog.NO_LABEL);

    private final List<Pair<Integer, String>> buttons = new LinkedList<Pair<Integer, String>>();
    /**
     * Stays null until addCheckBoxes is called; createDialogArea and buttonPressed iterate it, so
     * addCheckBoxes must be called before the dialog opens, even with no arguments.
     */
    private CheckButton [] checkBoxes; 
    private String title;
    private String message;

    public CheckboxMessageDialog(Shell parentShell, String title, String message) {
        super(parentShell);
        this.title = title;
        this.message = message;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        
        Label label = new Label(container, SWT.WRAP);
        label.setText(message);
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Each check box goes below the message in the same container.
        for(CheckButton checkBox : checkBoxes)
            checkBox.initButton(container);
        return container;
    }

    public void addButton(Pair<Integer, String> button) {
        buttons.add(button);
    }
    
    public void addCheckBoxes(CheckButton ... checkBoxes) {
        this.checkBoxes = checkBoxes;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
    }

    /**
     * Create contents of the button bar.
     * 
     * @param parent
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        for (int i = 0; i < buttons.size(); i++) {
            Pair<Integer, String> pair = buttons.get(i);
            // Passing i == 0 makes the first added button the default one, triggered by Enter.
            createButton(parent, pair.getE1(), pair.getE2(), i == 0);
        }
    }

    /**
     * Return the initial size of the dialog.
     */
    @Override
    protected Point getInitialSize() {
        return super.getInitialSize();
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    /**
     * Replaces Dialog's handling for every id, so neither okPressed nor cancelPressed runs; check
     * box states are stored first because close disposes the widgets.
     */
    @Override
    protected void buttonPressed(int buttonId) {
        for(CheckButton button : checkBoxes ) {
            button.storeChekcedValue();
        }
        setReturnCode(buttonId);
        close();
    }
    
    /**
     * Needed from outside because a CheckButton needs an enclosing dialog instance; the new
     * instance is not registered, so it must still be passed to addCheckBoxes.
     */
    public CheckButton getCheckButton(String checkBoxMessage, boolean defaultValue) {
        return new CheckButton(checkBoxMessage, defaultValue);
    }
}
