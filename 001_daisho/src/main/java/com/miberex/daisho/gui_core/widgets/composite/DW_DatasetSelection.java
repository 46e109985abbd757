/*
 * An SWT composite that lists a contact's datasets in a two-column table, showing the name and a
 * default marker, with buttons to create, edit, delete and close. The create and edit buttons open
 * a DatasetModifyDialog while the parent shell is locked, and the results go through addDataset,
 * updateDataset or removeSelection. Each of these updates the viewer, reports the change to the
 * contact through addForStoring or deleteDependentObject, and reruns updateDefaults so that one
 * row stays marked as the default. setContact must be called before any of these run, because the
 * storage hooks dereference the contact.
 */
package com.miberex.daisho.gui_core.widgets.composite;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type;
import com.miberex.daisho.gui_core.dialogs.DatasetModifyDialog;
import com.miberex.daisho.gui_core.widgets.shell.NoTrimAutoCloseShell;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DW_DatasetSelection extends Composite {
    /**
     * Stays null until setContact is called; addForStoring and deleteDependentObject dereference
     * it, so any add, edit or delete before then throws a NullPointerException.
     */
    DO_Contact contact = null;
    /**
     * The type stamped on every dataset that newDataset creates; setBusiness switches it between
     * BUSINESS and PRIVATE.
     */
    DO_Dataset.DatasetType datasetType = DO_Dataset.DatasetType.BUSINESS;

    final TableViewer viewer;
    final Button editButton;
    final Button deleteButton;
    final NoTrimAutoCloseShell parent;
    final SmartColumnSizer columns;

    public DW_DatasetSelection(NoTrimAutoCloseShell parent, int style) {
        super(parent, style);
        this.parent = parent;
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        setLayout(gridLayout);

        this.viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
        final Table table = viewer.getTable();
        // The table spans one column and four rows, so the four buttons stack beside it in the
        // second grid column.
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4));
        viewer.setLabelProvider(new DatasetTableLabelProvider());
        viewer.setContentProvider(new ArrayContentProvider());
        // Keeps the edit and delete buttons enabled only while a row is selected.
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                checkContents();
            }
        });

        TableColumn col1 = new TableColumn(table, SWT.NONE);
        TableColumn col2 = new TableColumn(table, SWT.NONE);
        // The first column holds the dataset name and the second the default marker; the sizer
        // gives the first column any spare width.
        columns = new SmartColumnSizer(table, col1, col2);

        Button button = new Button(this, SWT.NONE);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        button.setText(Messages.getString("DatasetDetailComposite.0")); //$NON-NLS-1$
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                newDataset();
            }
        });

        editButton = new Button(this, SWT.NONE);
        editButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        editButton.setText(Messages.getString("DatasetDetailComposite.1")); //$NON-NLS-1$
        editButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                editDataset();
            }
        });

        deleteButton = new Button(this, SWT.NONE);
        deleteButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        deleteButton.setText(Messages.getString("DatasetDetailComposite.2")); //$NON-NLS-1$
        deleteButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                deleteDataset();
            }
        });

        button = new Button(this, SWT.NONE);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        button.setText(Messages.getString("DatasetDetailComposite.3")); //$NON-NLS-1$
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                close();
            }
        });

        // Nothing is selected yet, so this starts with edit and delete disabled.
        checkContents();
        // Sizing waits for the first paint, when the table has been laid out and fitColumns sees
        // its real width; the listener then removes itself so this runs only once.
        addPaintListener(new PaintListener() {
            
            @Override
            public void paintControl(PaintEvent e) {
                columns.fitColumns();
                removePaintListener(this);
            }
        });
    }
    
    private void checkContents() {
        enableButtons(!viewer.getSelection().isEmpty() );
    }
    
    private void enableButtons( boolean enabled ) {
        editButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
    }

    /**
     * Returns the first selected element if it is a DO_Dataset; an empty selection or any other
     * element type gives null.
     */
    public DO_Dataset getSelection() {
        StructuredSelection selection = (StructuredSelection) viewer.getSelection();
        if (!selection.isEmpty()) {
            Object obj = selection.getFirstElement();
            if (obj instanceof DO_Dataset) {
                return (DO_Dataset) obj;
            }
        }
        return null;
    }
    
    /**
     * After the row is removed, updateDefaults(null) picks a new default. For example, removing
     * the default A from [A, B] leaves [B], and B becomes the default. Returns the removed
     * dataset, or null if nothing was selected.
     */
    public DO_Dataset removeSelection() {
        DO_Dataset ds = getSelection();
        if (ds != null) {
            viewer.remove(ds);
            deleteDependentObject(ds);
            updateDefaults(null);
        }
        checkContents();
        columns.fitColumns();
        return ds;
    }

    /**
     * The row is added to the viewer first so that getItems, called inside updateDefaults, already
     * includes it.
     */
    public void addDataset(DO_Dataset ds) {
        viewer.add(ds);
        addForStoring(ds);
        updateDefaults(ds);
        columns.fitColumns();
        checkContents();
    }

    public void updateDataset(DO_Dataset ds) {
        viewer.update(ds, null);
        addForStoring(ds);
        updateDefaults(ds);
        columns.fitColumns();
    }

    public void setInput(Object input) {
        viewer.setInput(input);
        columns.fitColumns();
    }

    public void setContact(DO_Contact contact) {
        this.contact = contact;
    }
    
    public void setBusiness(boolean value) {
        datasetType = (value ? DO_Dataset.DatasetType.BUSINESS : DO_Dataset.DatasetType.PRIVATE);
    }

    /**
     * When ds is the default, every other default row is cleared. Otherwise the first default in
     * table order is kept and later ones are cleared, and if there is none the first row is
     * promoted. For example, [A, B*, C*] keeps B and clears C, while [A, B] makes A the default.
     * Each changed row is refreshed and passed to addForStoring; an empty table is left alone.
     */
    private void updateDefaults(DO_Dataset ds) {
        Object[] objs = getItems();
        if (ds != null && ds.isDefault()) {
            for (Object obj : objs) {
                // The cast assumes every row's data is a DO_Dataset.
                DO_Dataset dd = (DO_Dataset) obj;
                if (dd.isDefault() && dd != ds) {
                    dd.setDefault(false);
                    addForStoring(dd);
                    viewer.update(dd, null);
                }
            }
        } else {
            DO_Dataset dd = null;
            for (Object obj : objs) {
                DO_Dataset dl = (DO_Dataset) obj;
                if (dl.isDefault() && dd == null) {
                    dd = dl;
                } else if (dl.isDefault() && dl != dd) {
                    dl.setDefault(false);
                    viewer.update(dl, null);
                    addForStoring(dl);
                }
            }
            if (dd == null && objs.length > 0 ) {
                dd = (DO_Dataset)objs[0];
                dd.setDefault(true);
                viewer.update(dd, null);
                addForStoring(dd);
            }
        }
    }

    /**
     * Reads the data of each TableItem in displayed order, so rows added with viewer.add are
     * included; with no rows this returns an empty array.
     */
    public Object[] getItems() {
        Table table = viewer.getTable();
        TableItem[] items = table.getItems();
        Object[] objects = new Object[items.length];
        for (int i = 0; i < items.length; i++) {
            objects[i] = items[i].getData();
        }
        return objects;
    }

    /**
     * The parent shell is locked while the modal dialog runs and unlocked afterwards. A non-null
     * getDataset from the dialog counts as confirmation, and the object added is the one created
     * here.
     */
    protected void newDataset() {
        parent.setLocked(true);
        DO_Dataset dataset = DO_Dataset_Type.getInstance().createNewObj();
        // Sets a placeholder name and the current datasetType before the dialog opens.
        dataset.setDatasetName("New Dataset");
        dataset.setDatasetType(datasetType);
        DatasetModifyDialog dialog = new DatasetModifyDialog(getShell(), contact);
        dialog.setDataset(dataset);
        dialog.setNew(true);
        dialog.open();
        if (dialog.getDataset() != null) {
            addDataset(dataset);
        }
        parent.setLocked(false);
    }

    /**
     * The selection is non-null in normal use because the edit button is enabled only while a row
     * is selected.
     */
    protected void editDataset() {
        parent.setLocked(true);
        DO_Dataset dataset = getSelection();
        DatasetModifyDialog dialog = new DatasetModifyDialog(getShell(), contact);
        dialog.setDataset(dataset);
        dialog.setNew(false);
        dialog.open();
        if (dialog.getDataset() != null) {
            updateDataset(dataset);
        }
        parent.setLocked(false);
    }
    
    /**
     * Removing the row, picking a new default and refitting the columns all happen inside
     * removeSelection.
     */
    protected void deleteDataset() {
        DO_Dataset ds = removeSelection();
        deleteDependentObject(ds);
    }

    protected void close() {
        parent.close();
    }

    /**
     * Registers the dataset with the contact for saving and sets the dataset's back reference to
     * that contact.
     */
    protected void addForStoring(DO_Dataset ds) {
        this.contact.addForStoring(ds, null);
        ds.setDaishoContact(this.contact);
    }

    protected void deleteDependentObject(DO_Dataset ds) {
        this.contact.deleteFromDependentObj(ds, null);
    }

    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Column 0 shows the dataset name; column 1 shows "Default" only for the default row, and
     * every other case falls through to null, which leaves the cell empty.
     */
    private class DatasetTableLabelProvider extends LabelProvider implements ITableLabelProvider {

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            DO_Dataset ds = (DO_Dataset) element;
            switch (columnIndex) {
            case 0:
                return ds.getDatasetName();
            case 1:
                if (ds.isDefault()) return "Default";
            }
            return null;
        }

    }


}
