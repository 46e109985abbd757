/*
 * Builds a modal dialog where the user chooses and orders the parts of a contact greeting, watches
 * a live sample, and gets a GreetingPatternObject back on OK. The table rows are the seven shared
 * static component objects. fillInValues loads them either all unchecked or, when editing, with
 * the stored components first and checked. The text, check-state, selection and arrow-button
 * listeners all end in updateFullNamePreview, which rebuilds the sample from the checked rows in
 * table order. Pressing OK turns the checked rows into a space-separated code string and display
 * string, and getGreetingObject() hands the result to the caller.
 */
package com.miberex.daisho.contacts.preferences;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class GreetingPatternComponentsDialog extends Dialog {

    /**
     * Sample values shown in the preview group; updateFullNamePreview reads their current text, so
     * changing what these labels hold changes the preview.
     */
    private Label titleAfterLabel;
    private Label lastLabel;
    private Label middleLabel;
    private Label firstLabel;
    private Label titleBeforeLabel;
    private Label salutationLabel;
    private Label fullNamePreview;
    private CheckboxTableViewer componentsCheckboxTableViewer;
    private Table componentsCheckboxTable;
    private Text manualSalutationText;

    /**
     * The pattern being edited; null when the one-argument constructor was used, and replaced by a
     * newly built object only when OK is pressed.
     */
    private GreetingPatternObject greetingObj;
    /**
     * Makes fillInValues choose between listing every component unchecked and restoring the stored
     * order and check marks from greetingObj.
     */
    private boolean newEntry;

    /**
     * One set of instances shared by every dialog; table rows hold these exact objects, and
     * because GreetingPrefPageObject does not override equals, fillInValues matches rows to them
     * by identity.
     */
    private static final GreetingPrefPageObject manualSalut = new GreetingPrefPageObject(
            GreetingPrefPageObject.MANUAL_SALUTATION,
            Messages.getString("GreetingPreferencePage.0")); //$NON-NLS-1$
    private static final GreetingPrefPageObject salutField = new GreetingPrefPageObject(
            GreetingPrefPageObject.SALUTATION_FIELD, Messages
                    .getString("GreetingPreferencePage.1")); //$NON-NLS-1$
    private static final GreetingPrefPageObject titleBefore = new GreetingPrefPageObject(
            GreetingPrefPageObject.TITLE_BEFORE_NAME, Messages
                    .getString("GreetingPreferencePage.2")); //$NON-NLS-1$
    private static final GreetingPrefPageObject firstName = new GreetingPrefPageObject(
            GreetingPrefPageObject.FIRST_NAME, Messages
                    .getString("GreetingPreferencePage.3")); //$NON-NLS-1$
    private static final GreetingPrefPageObject middleName = new GreetingPrefPageObject(
            GreetingPrefPageObject.MIDDLE_NAME, Messages
                    .getString("GreetingPreferencePage.4")); //$NON-NLS-1$
    private static final GreetingPrefPageObject lastName = new GreetingPrefPageObject(
            GreetingPrefPageObject.LAST_NAME, Messages
                    .getString("GreetingPreferencePage.5")); //$NON-NLS-1$
    private static final GreetingPrefPageObject titleAfter = new GreetingPrefPageObject(
            GreetingPrefPageObject.TITLE_AFTER_NAME, Messages
                    .getString("GreetingPreferencePage.6")); //$NON-NLS-1$

    /**
     * Default order of the components; fillInValues appends missing components in this order, and
     * getGreetingObject(String) searches it by code.
     */
    private static final GreetingPrefPageObject[] greetingObjects = new GreetingPrefPageObject[] {
        manualSalut, salutField, titleBefore, firstName, middleName,
        lastName, titleAfter};

    private class TableLabelProvider extends LabelProvider implements
            ITableLabelProvider {

        /**
         * Every column shows the component's fixed text; the manual salutation row's text is
         * instead overwritten directly on its TableItem by updateManualSalutationTableItem.
         */
        public String getColumnText(Object element, int columnIndex) {
            GreetingPrefPageObject obj = (GreetingPrefPageObject) element;
            return obj.getText();
        }

        public Image getColumnImage(Object element, int columnIndex) {
            // no images to provide
            return null;
        }
    }

    /**
     * For a new pattern: greetingObj stays null, so after Cancel getGreetingObject() returns null.
     */
    public GreetingPatternComponentsDialog(Shell parentShell) {
        super(parentShell);
        newEntry = true;
    }

    /**
     * For editing: if the dialog is cancelled, getGreetingObject() returns this same passed
     * object.
     */
    public GreetingPatternComponentsDialog(Shell parentShell,
            GreetingPatternObject greetingObj) {
        super(parentShell);
        this.greetingObj = greetingObj;
        newEntry = false;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        // Three columns hold a caption, an input and the arrow buttons; the empty Labels below
        // fill cells so later widgets land in the intended column.
        container.setLayout(new GridLayout(3, false));

        Label manualSalutationLabel = new Label(container, SWT.NONE);
        manualSalutationLabel.setLayoutData(new GridData(SWT.RIGHT,
                SWT.CENTER, false, false));
        manualSalutationLabel.setText(Messages
                .getString("GreetingPatternComponentsDialog.0")); //$NON-NLS-1$

        manualSalutationText = new Text(container, SWT.BORDER);
        manualSalutationText.setLayoutData(new GridData(SWT.FILL,
                SWT.CENTER, true, false));
        manualSalutationText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // the text contents have changed so reflect this in the table
                // below
                updateManualSalutationTableItem();
                // Runs after the row update so the preview sees the manual salutation row's new
                // check state and text.
                updateFullNamePreview();
            }
        });
        // Spacer filling the third column of the first row.
        new Label(container, SWT.NONE);

        Label greetingComponentsLabel = new Label(container, SWT.NONE);
        greetingComponentsLabel.setLayoutData(new GridData(SWT.RIGHT,
                SWT.CENTER, false, false));
        greetingComponentsLabel.setText(Messages
                .getString("GreetingPatternComponentsDialog.1")); //$NON-NLS-1$

        componentsCheckboxTableViewer = CheckboxTableViewer.newCheckList(
                container, SWT.BORDER);
        componentsCheckboxTable = componentsCheckboxTableViewer.getTable();

        componentsCheckboxTableViewer
                .setLabelProvider(new TableLabelProvider());

        // Spanning two rows lets the up and down arrows sit in the third column of two stacked
        // rows beside the table.
        componentsCheckboxTable.setLayoutData(new GridData(SWT.FILL,
                SWT.CENTER, true, false, 1, 2));
        componentsCheckboxTable.setHeaderVisible(true);
        componentsCheckboxTableViewer
                .addCheckStateListener(new ICheckStateListener() {

                    @Override
                    public void checkStateChanged(CheckStateChangedEvent event) {
                        updateFullNamePreview();
                    }
                });

        componentsCheckboxTableViewer
                .addSelectionChangedListener(new ISelectionChangedListener() {
                    @Override
                    public void selectionChanged(SelectionChangedEvent event) {
                        updateFullNamePreview();
                    }
                });

        Button upArrowButton = new Button(container, SWT.ARROW);
        upArrowButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // getSelectionIndex gives -1 when nothing is selected; that value passes on to
                // performPositionChange, which does nothing for an empty selection.
                int selectedIndex = componentsCheckboxTableViewer.getTable()
                        .getSelectionIndex();
                // The first row cannot move further up.
                if(selectedIndex == 0) {
                    return;
                }
                performPositionChange(selectedIndex, -1);
            }
        });
        upArrowButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false,
                false));

        // Spacer in the first column of the down arrow's row; the table already fills the middle
        // column there.
        new Label(container, SWT.NONE);

        Button downArrowButton = new Button(container, SWT.ARROW | SWT.DOWN);
        downArrowButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int selectedIndex = componentsCheckboxTableViewer.getTable()
                        .getSelectionIndex();
                // The last row cannot move further down; with no selection the index is -1, which
                // equals the last index only when the table is empty.
                if(selectedIndex == componentsCheckboxTableViewer.getTable()
                        .getItemCount() - 1) {
                    return;
                }
                performPositionChange(selectedIndex, +1);
            }
        });
        downArrowButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false,
                false));

        Group previewGroup = new Group(container, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        previewGroup.setLayout(gridLayout);
        // Spans all three columns below the table and takes the remaining space.
        previewGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        previewGroup.setText(Messages
                .getString("GreetingPatternComponentsDialog.4")); //$NON-NLS-1$
        
        fullNamePreview = new Label(previewGroup, SWT.CENTER | SWT.BORDER);
        fullNamePreview.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
                true, false, 2, 1));
        fullNamePreview.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD)); //$NON-NLS-1$
        
        Label previewSeparator = new Label(previewGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        previewSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

        Label salutationNameLabel = new Label(previewGroup, SWT.NONE);
        salutationNameLabel.setText(Messages
                .getString("GreetingPatternComponentsDialog.8")); //$NON-NLS-1$

        salutationLabel = new Label(previewGroup, SWT.NONE);
        salutationLabel.setText(Messages
                .getString("GreetingPreferencePage.10")); //$NON-NLS-1$

        Label titleBeforeNameLabel = new Label(previewGroup, SWT.NONE);
        titleBeforeNameLabel.setText(Messages
                .getString("GreetingPatternComponentsDialog.9")); //$NON-NLS-1$

        titleBeforeLabel = new Label(previewGroup, SWT.NONE);
        titleBeforeLabel.setText(Messages
                .getString("GreetingPreferencePage.17")); //$NON-NLS-1$

        Label firstNameLabel = new Label(previewGroup, SWT.NONE);
        firstNameLabel.setText(Messages
                .getString("GreetingPatternComponentsDialog.10")); //$NON-NLS-1$

        firstLabel = new Label(previewGroup, SWT.NONE);
        firstLabel.setText(Messages.getString("GreetingPreferencePage.18")); //$NON-NLS-1$

        Label middleNameLabel = new Label(previewGroup, SWT.NONE);
        middleNameLabel.setText(Messages
                .getString("GreetingPatternComponentsDialog.11")); //$NON-NLS-1$

        middleLabel = new Label(previewGroup, SWT.NONE);
        middleLabel.setText("M."); //$NON-NLS-1$

        Label lastNameLabel = new Label(previewGroup, SWT.NONE);
        lastNameLabel.setText(Messages
                .getString("GreetingPatternComponentsDialog.12")); //$NON-NLS-1$

        lastLabel = new Label(previewGroup, SWT.NONE);
        lastLabel.setText(Messages.getString("GreetingPreferencePage.19")); //$NON-NLS-1$

        Label titleAfterNameLabel = new Label(previewGroup, SWT.NONE);
        titleAfterNameLabel.setText(Messages
                .getString("GreetingPatternComponentsDialog.13")); //$NON-NLS-1$

        titleAfterLabel = new Label(previewGroup, SWT.NONE);
        titleAfterLabel.setText("PhD"); //$NON-NLS-1$
        
        // Rows must exist before either update runs. Setting the manual salutation text inside
        // fillInValues fires the modify listener while the new table is still empty, so the
        // explicit call that follows relabels and checks the manual salutation row.
        fillInValues();
        updateFullNamePreview();
        updateManualSalutationTableItem();

        return container;
    }

    private void fillInValues() {
        componentsCheckboxTable.clearAll();
        if (!newEntry) {
            // fill in manual salutation text
            manualSalutationText.setText(greetingObj.getSalutation());

            // fill in table
            String[] dividedCode = greetingObj.getPrefsFormat().split(" "); //$NON-NLS-1$
            // The stored format lists only checked components, e.g. "SF1 FN1 LN1" as written by
            // prepareGreetingPatternObject, so each token becomes a row in that order.
            for (String st : dividedCode) {
                // checked components are stored with a trailing "1"
                if (st.endsWith("1")) {
                    // Keeps the two-letter code, e.g. "FN1" becomes "FN"; a token without the
                    // trailing 1 is looked up as it stands.
                    st = st.substring(0, 2);
                }

                // An unknown or empty code yields null, which is skipped rather than added as a
                // row.
                GreetingPrefPageObject tempObj = getGreetingObject(st);
                if (tempObj != null) {
                    componentsCheckboxTableViewer.add(tempObj);
                }
            }

            // Only rows from the stored string exist at this point, so all of them are checked;
            // components added after this stay unchecked.
            componentsCheckboxTableViewer.setAllChecked(true);

            // fill in remaining objects
            TableItem[] tableItems = componentsCheckboxTable.getItems();
            // Appends, unchecked and in default order, each component the stored string did not
            // mention, so it stays available to tick. E.g. stored "FN1 LN1" gives FN and LN
            // checked, then MS, SF, TB, MN and TA unchecked.
            for (GreetingPrefPageObject greetingObj : greetingObjects) {
                boolean exists = false;
                for (TableItem t : tableItems) {
                    // Identity comparison, since rows hold the shared static instances.
                    if (t.getData().equals(greetingObj)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    componentsCheckboxTableViewer.add(greetingObj);

                }

            }
        } else {
            // fill in all the values
            for (GreetingPrefPageObject greetingObj : greetingObjects) {
                componentsCheckboxTableViewer.add(greetingObj);
            }
        }

    }

    /**
     * Linear search of the seven components by two-letter code; an unmatched key returns null,
     * which fillInValues skips.
     */
    private GreetingPrefPageObject getGreetingObject(String key) {
        for (GreetingPrefPageObject tempObj : greetingObjects) {
            if (key.equals(tempObj.getCode())) {
                return tempObj;
            }
        }
        return null;
    }

    /**
     * Builds the sample by walking the checked rows in table order, as getCheckedElements returns
     * them, and appending each row's sample value plus a space, so the result keeps a trailing
     * space. E.g. checked SF, FN and LN in that order give the salutation, first-name and
     * last-name samples in that order. The manual salutation row adds the typed text as it stands.
     */
    private void updateFullNamePreview() {
        String manualSalutation = manualSalutationText.getText();
        Object[] checkedElements = componentsCheckboxTableViewer
                .getCheckedElements();
        GreetingPrefPageObject[] checkedObjects = new GreetingPrefPageObject[checkedElements.length];
        for (int i = 0; i < checkedElements.length; i++) {
            checkedObjects[i] = (GreetingPrefPageObject) checkedElements[i];
        }

        String finalPreview = "";
        for (GreetingPrefPageObject obj : checkedObjects) {
            if (obj.getId() == GreetingPrefPageObject.MANUAL_SALUTATION) {
                finalPreview += manualSalutation + " ";
            } else if (obj.getId() == GreetingPrefPageObject.SALUTATION_FIELD) {
                finalPreview += salutationLabel.getText() + " ";
            } else if (obj.getId() == GreetingPrefPageObject.TITLE_BEFORE_NAME) {
                finalPreview += titleBeforeLabel.getText() + " ";
            } else if (obj.getId() == GreetingPrefPageObject.FIRST_NAME) {
                finalPreview += firstLabel.getText() + " ";
            } else if (obj.getId() == GreetingPrefPageObject.MIDDLE_NAME) {
                finalPreview += middleLabel.getText() + " ";
            } else if (obj.getId() == GreetingPrefPageObject.LAST_NAME) {
                finalPreview += lastLabel.getText() + " ";
            } else if (obj.getId() == GreetingPrefPageObject.TITLE_AFTER_NAME) {
                finalPreview += titleAfterLabel.getText() + " ";
            }
        }

        fullNamePreview.setText(finalPreview);
    }

    /**
     * Moves the selected row by positionDifference, -1 for up and +1 for down. The row is removed
     * and re-inserted at selectedIndex + positionDifference, e.g. row 3 moving up lands at index
     * 2. Removal drops its check mark, so the state is read first and restored afterwards. The row
     * is then reselected so repeated clicks keep moving it. The arrow handlers keep the target
     * index inside the table.
     */
    private void performPositionChange(int selectedIndex, int positionDifference) {
        ISelection sel = componentsCheckboxTableViewer.getSelection();
        // An empty or non-structured selection leaves the table unchanged, which covers the -1
        // index passed when no row is selected.
        if (sel instanceof StructuredSelection) {
            StructuredSelection selection = (StructuredSelection) sel;
            if (!selection.isEmpty()) {
                Object object = selection.getFirstElement();
                if (object instanceof GreetingPrefPageObject) {
                    GreetingPrefPageObject selectedObj = (GreetingPrefPageObject) object;
                    boolean checked = componentsCheckboxTableViewer
                            .getChecked(selectedObj);

                    componentsCheckboxTableViewer.remove(selectedObj);
                    componentsCheckboxTableViewer.insert(selectedObj,
                            selectedIndex + positionDifference);
                    componentsCheckboxTableViewer.setChecked(selectedObj,
                            checked);
                    componentsCheckboxTableViewer.getTable().select(
                            selectedIndex + positionDifference);
                    updateFullNamePreview();
                }
            }
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Point getInitialSize() {
        // Sizes the dialog to the shell's preferred size so that all content fits.
        return getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Only OK builds a new object; Cancel leaves greetingObj as passed in, or null for a new
        // entry. It is built before super.buttonPressed because OK then closes the dialog and
        // disposes the widgets read here.
        if (buttonId == IDialogConstants.OK_ID) {
            // save data from greeting pattern components object
            // into a greeting pattern object
            greetingObj = prepareGreetingPatternObject();
        }

        super.buttonPressed(buttonId);
    }

    /**
     * Read after the dialog closes: the object built on OK, otherwise the one given to the
     * constructor, which is null for a new entry.
     */
    public GreetingPatternObject getGreetingObject() {
        return greetingObj;
    }

    /**
     * Walks the rows in table order and keeps only checked ones. Each adds its code plus "1 " to
     * the code string and its fixed text plus a space to the display string, then both are
     * trimmed. E.g. checked MS, FN and LN give code "MS1 FN1 LN1". Unchecked rows are left out,
     * which is why fillInValues checks every stored row on reload. The display uses getText(), so
     * the manual salutation contributes its fixed text, not the typed text shown in its row.
     */
    private GreetingPatternObject prepareGreetingPatternObject() {
        String code = ""; //$NON-NLS-1$
        String display = ""; //$NON-NLS-1$
        TableItem[] elements = componentsCheckboxTableViewer.getTable()
                .getItems();
        for (TableItem item : elements) {
            GreetingPrefPageObject tempObj = (GreetingPrefPageObject) item
                    .getData();
            String tempCode = tempObj.getCode();
            if (item.getChecked()) {
                tempCode = tempCode + "1 ";
                code = code + tempCode;
                display = display + tempObj.getText() + " ";
            }
        }
        code = code.trim();
        display = display.trim();

        GreetingPatternObject newObj = new GreetingPatternObject(display, code,
                manualSalutationText.getText());

        return newObj;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages
                .getString("GreetingPatternComponentsDialog.22")); //$NON-NLS-1$
    }

    /**
     * Updates the displayed manual salutation table item to reflect the manual
     * salutation as it is reflected in the manual salutation text given by the
     * user
     * 
     */
    private void updateManualSalutationTableItem() {
        // Finds the manual salutation row by its code, wherever the arrows have moved it.
        TableItem[] tableItems = componentsCheckboxTableViewer.getTable()
                .getItems();
        String greetingCode = "";
        for (TableItem item : tableItems) {
            GreetingPrefPageObject tempGreetingObj = (GreetingPrefPageObject) item
                    .getData();
            greetingCode = tempGreetingObj.getCode();
            // Trims a trailing 1 the same way fillInValues does with stored tokens, so only the
            // two-letter code is compared.
            if (greetingCode.endsWith("1")) {
                greetingCode = greetingCode.substring(0, 2);
            }

            if (!greetingCode.equals(manualSalut.getCode())) {
                continue;
            } else {
                // Non-empty text checks the row and shows the text as its label. Empty text
                // unchecks it and restores the default label, so a blank manual salutation drops
                // out of the pattern saved on OK.
                if (!manualSalutationText.getText().equals("")) {
                    item.setChecked(true);
                    item.setText(manualSalutationText.getText());
                } else {
                    item.setChecked(false);
                    item
                            .setText(Messages
                                    .getString("GreetingPreferencePage.0"));
                }
                // Stops at the first matching row.
                break;
            }
        }
    }

}
