/*
 * Edits the description of one code-table variable in a small modal SWT shell. The caller sets the
 * variable with setCodestableVar and then calls open, which builds the shell, binds the variable's
 * attributes to the input widget, places the shell and runs an event loop until the shell is
 * disposed. OK rejects an empty entry; otherwise it copies widget values into the attributes and
 * saves the variable through the handler, closing the shell only when the save succeeds. Cancel
 * closes without saving. The variable type from the constructor supplies the window title and the
 * type code written into the variable.
 */
package com.miberex.daisho.gui_core.dialogs;

import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.business.obj.DH_CodeTableVar_Handler;
import com.miberex.daisho.core.business.obj.DO_CodeTableVar;
import com.miberex.daisho.core.business.obj.DO_CodeTableVar_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.gui_core.widgets.DW_CodestableVar;
import com.miberex.daisho.gui_core.widgets.DW_EntryText;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CodestableVarAddEdit extends Dialog {
    private DW_EntryText inputText;
    private Button cancelButton;
    private Button okButton;
    /**
     * Returned by open; only the constructor assigns it here.
     */
    String result;
    
    protected Shell shell;
    private DO_CodeTableVar daishoCodestableVar;
    private DW_CodestableVar.E_CodestableVarType varType;

    /**
     * Widgets bound to attributes of the variable; loadFromAttr and store walk this list to move
     * values in each direction.
     */
    private List<IDaishoWidget> lstDaishoGUIElements;      // list of GUI elements for handling default behaviour



    public CodestableVarAddEdit(Shell parent, int style, DW_CodestableVar.E_CodestableVarType varType) {
        super(parent, style);

        this.varType = varType;
        result = null;
    }

    /**
     * Subtracting the shell width puts the shell's right edge at x, so it opens to the left of the
     * given point with its top at y. The loop blocks the caller, dispatching events until OK or
     * Cancel disposes the shell.
     */
    public String open(int x, int y) {
        createContents();
        shell.setLocation(x - shell.getSize().x, y);
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }
    /**
     * Create contents of the dialog.
     */
    protected void createContents() {
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
        // Four equal columns: the label plus the input spanning three fill the first row, and a
        // spacer spanning two plus OK and Cancel fill the second.
        shell.setLayout(new GridLayout(4, true));
        shell.setSize(345, 99);
        shell.setText(varType.getHeading());
        
        Label nameLabel = new Label(shell, SWT.NONE);
        nameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        nameLabel.setText(Messages.getString("CodestableVarAddEdit.5")); //$NON-NLS-1$
        
        inputText = new DW_EntryText(shell, SWT.BORDER, 0, false);
        inputText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        
        Label spacer = new Label(shell, SWT.NONE);
        spacer.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));

        okButton = new Button(shell, SWT.NONE);
        okButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        okButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // An empty entry shows an error and keeps the shell open; nothing is written to
                // the attributes.
                if(inputText.getText().equals(""))
                    MessageDialog.openError(shell, Messages.getString("CodestableVarAddEdit.1"), Messages.getString("CodestableVarAddEdit.2"));
                else
                    store();
            }
        });
        okButton.setText(Messages.getString("CodestableVarAddEdit.3")); //$NON-NLS-1$
        
        cancelButton = new Button(shell, SWT.NONE);
        cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                shell.close();
            }
        });
        cancelButton.setText(Messages.getString("CodestableVarAddEdit.4")); //$NON-NLS-1$

        attachAttributes();
        // Enter in the input triggers OK.
        shell.setDefaultButton(okButton);
        // Tab moves only between the input and the two buttons.
        shell.setTabList(new Control[] { inputText, okButton, cancelButton });

        // Registers the help context on the parent shell, not on this dialog's shell.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getParent(), "com.miberex.daisho.cal.Help_ContactNewEditDetail");
    }

    /**
     * Attaches the attributes of the codestable variable to the widgets and loads their data
     */
    private void attachAttributes() {
        //---------------------
        // Init attributes list length
        //---------------------
        lstDaishoGUIElements = new ArrayList<IDaishoWidget>(1);

        // Fill attribute with codestable var type
 
        ((DA_Int)daishoCodestableVar.getAttr(DO_CodeTableVar_Type.E_CodeTableVarAttr.TYPE_ID)).set(varType.getCode());

        // The type code written just above means the stored variable carries the type this dialog
        // was opened for. If the description attribute cannot be bound, the error is only printed
        // and the widget is still added to the list.
        try {
            inputText.attachAttribute(daishoCodestableVar.getAttr(DO_CodeTableVar_Type.E_CodeTableVarAttr.DESCRIPTION));
        } catch (Err_InvalidAttrType e) {
            e.printStackTrace();
        }
        lstDaishoGUIElements.add(inputText);
        

        // Fills the input with the variable's current description, so editing an existing variable
        // starts from its stored text.
        loadFromAttr();
    }

    private void loadFromAttr() {
        // load data from DAO
        for(IDaishoWidget widget: lstDaishoGUIElements) {
            widget.loadFromAttr() ;
        }

    }


    /**
     * Validates input and stores widget in DAO
     */
    protected void store() {
        // store data in DAO
        for(IDaishoWidget widget: lstDaishoGUIElements) {
            // Attributes are updated before validation and saving, so after a failed save they
            // still hold the entered text.
            widget.storeInAttr() ;
        }
        
        // The handler is asked to save only after validation passes; a successful save closes the
        // shell, which ends the event loop in open.
        if (validateCareer()) {
            DH_CodeTableVar_Handler handler = DH_CodeTableVar_Handler.getInstance();
            try {
                // A database failure is reported to the user, and the shell stays open.
                handler.store(daishoCodestableVar, null);
            } catch (DaishoDB_Exception e) {
                e.printStackTrace();
                MessageDialog.openError(shell, Messages.getString("CodestableVarAddEdit.6"), e.getMessage());
                return;
            } 
            shell.close();
        }
    }
    
    /**
     *  Sets the codestable variable, which is edited in the window
     *  
     * @param daishoCodestableVar
     */
    public void setCodestableVar(DO_CodeTableVar daishoCodestableVar){
        // Must be called before open, because attachAttributes reads this variable while the
        // contents are built.
        this.daishoCodestableVar = daishoCodestableVar;
    
    }


    /**
     * Validation hook for the entered data; currently accepts every input.
     * 
     * @return always true
     */
    private boolean validateCareer() {

        return true;
    }

}
