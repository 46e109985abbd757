/*
 * A table-and-buttons composite for IDatasetDetail items, with the same layout, selection handling
 * and single-default upkeep as the dataset list. Every button action and both storage hooks are
 * empty protected methods, so clicking does nothing until a subclass overrides newDetail,
 * editDetail, deleteDetail, detailClose, addForStoring and deleteDependentObject. Column 0 text
 * comes from IDatasetDetail's label provider and column 1 shows a localized default marker.
 * addDetail, updateDetail and removeSelection are the entry points through which a subclass feeds
 * results back into the table.
 */
package com.miberex.daisho.gui_core.widgets.composite;

import com.miberex.daisho.core.interfaces.IDatasetDetail;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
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

public class DatasetDetailComposite extends Composite {

    /**
     * Edit and delete are kept in fields because checkContents toggles them whenever the selection
     * changes.
     */
    private final TableViewer viewer;
    private final Button editButton;
    private final Button deleteButton;
    final SmartColumnSizer columns;

    public DatasetDetailComposite(Composite parent, int style) {
        super(parent, style);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        setLayout(gridLayout);

        this.viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
        final Table table = viewer.getTable();
        // Spans four rows so the table sits beside the stacked buttons.
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4));
        viewer.setLabelProvider(new DatasetDetailTableLabelProvider());
        viewer.setContentProvider(new ArrayContentProvider());
        // Edit and delete are enabled only while a row is selected.
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                checkContents();
            }
        });
        TableColumn col1 = new TableColumn(table, SWT.NONE);
        TableColumn col2 = new TableColumn(table, SWT.NONE);
        // The sizer packs both columns and gives the spare width to the first, text column.
        columns = new SmartColumnSizer(table, col1, col2);

        Button button = new Button(this, SWT.NONE);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        button.setText(Messages.getString("DatasetDetailComposite.0")); //$NON-NLS-1$
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                newDetail();
            }
        });

        editButton = new Button(this, SWT.NONE);
        editButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        editButton.setText(Messages.getString("DatasetDetailComposite.1")); //$NON-NLS-1$
        editButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                editDetail();
            }
        });

        deleteButton = new Button(this, SWT.NONE);
        deleteButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        deleteButton.setText(Messages.getString("DatasetDetailComposite.2")); //$NON-NLS-1$
        deleteButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                deleteDetail();
            }
        });

        button = new Button(this, SWT.NONE);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        button.setText(Messages.getString("DatasetDetailComposite.3")); //$NON-NLS-1$
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                detailClose();
            }
        });

        checkContents();
        // Fits the columns once, on the first paint, when the table has its laid-out width; then
        // the listener removes itself.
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
     * Returns the first selected element if it implements IDatasetDetail; an empty selection or
     * any other element gives null.
     */
    public IDatasetDetail getSelection() {
        StructuredSelection selection = (StructuredSelection) viewer.getSelection();
        if (!selection.isEmpty()) {
            Object obj = selection.getFirstElement();
            if (obj instanceof IDatasetDetail) {
                return (IDatasetDetail) obj;
            }
        }
        return null;
    }
    
    /**
     * Removes the selected row, hands it to the deleteDependentObject hook, and picks a new
     * default, so removing the default of two rows makes the other one the default. Returns null
     * when nothing is selected.
     */
    public IDatasetDetail removeSelection() {
        IDatasetDetail dld = getSelection();
        if (dld != null) {
            viewer.remove(dld);
            deleteDependentObject(dld);
            updateDefaults(null);
        }
        checkContents();
        columns.fitColumns();
        return dld;
    }

    /**
     * The add to the viewer must come first so that updateDefaults sees the new row through
     * getItems.
     */
    public void addDetail(IDatasetDetail dld) {
        viewer.add(dld);
        addForStoring(dld);
        updateDefaults(dld);
        checkContents();
        columns.fitColumns();
    }

    public void updateDetail(IDatasetDetail dld) {
        viewer.update(dld, null);
        addForStoring(dld);
        updateDefaults(dld);
        columns.fitColumns();
    }

    public void setInput(Object input) {
        viewer.setInput(input);
        columns.fitColumns();
    }

    /**
     * If dld is the default, every other default row is cleared. If not, the first default in
     * table order is kept and later ones are cleared, or the first row is promoted when none is
     * set: for example, [X, Y] makes X the default. Changed rows are refreshed and passed to
     * addForStoring.
     */
    private void updateDefaults(IDatasetDetail dld) {
        Object[] objs = getItems();
        if (dld != null && dld.isDefault()) {
            for (Object obj : objs) {
                IDatasetDetail dd = (IDatasetDetail) obj;
                if (dd.isDefault() && dd != dld) {
                    dd.setDefault(false);
                    addForStoring(dd);
                    viewer.update(dd, null);
                }
            }
        } else {
            IDatasetDetail dd = null;
            for (Object obj : objs) {
                IDatasetDetail dl = (IDatasetDetail) obj;
                if (dl.isDefault() && dd == null) {
                    dd = dl;
                } else if (dl.isDefault() && dl != dd) {
                    dl.setDefault(false);
                    viewer.update(dl, null);
                    addForStoring(dl);
                }
            }
            if (dd == null && objs.length > 0 ) {
                dd = (IDatasetDetail)objs[0];
                dd.setDefault(true);
                viewer.update(dd, null);
                addForStoring(dd);
            }
        }
    }

    /**
     * Collects row data in displayed order, including rows added with viewer.add; an empty table
     * gives an empty array.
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
     * Empty button handlers that a subclass fills in; they run on the SWT UI thread from the
     * button listeners.
     */
    protected void newDetail() {}

    protected void editDetail() {}
    
    protected void deleteDetail() {}

    protected void detailClose() {}

    /**
     * Empty storage hooks; updateDefaults also calls addForStoring for each row whose default flag
     * it changes.
     */
    protected void addForStoring(IDatasetDetail dld) {}

    protected void deleteDependentObject(IDatasetDetail dld) {}

    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Reuses the parent's getText for column 0 and adds column-specific text on top of it.
     */
    private class DatasetDetailTableLabelProvider extends IDatasetDetail.DatasetDetailLabelProvider implements ITableLabelProvider {

        @Override
        public String getColumnText(Object element, int columnIndex) {
            switch (columnIndex) {
            case 0:
                return super.getText(element);
            case 1:
                IDatasetDetail dld = (IDatasetDetail)element;
                if (dld.isDefault()) {
                    // Only the default row gets the localized marker; other rows break out of the
                    // switch and return null, which leaves the cell empty.
                    return Messages.getString("DatasetDetailComposite.4");
                }
                break;
            }
            return null;
        }

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

    }


}
