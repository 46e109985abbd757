/*
 * A wizard page on which the user pairs remote sync items with local objects by hand, using three
 * tables: unmapped remote items, unmapped local objects and confirmed mappings. Each table's
 * columns, providers, sorting and input come from a TableConfig supplied by the delegate. When the
 * page is shown, the callback's run step fetches all three inputs under one progress monitor, and
 * its finished step puts them into the viewers. Map, unmap and best-match actions move or select
 * rows only in the viewers. On next, the current rows of all three tables are read back and handed
 * to the delegate.
 */
package com.miberex.daisho.sync.view;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.AbstractMapDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.model.Mapping;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;

public class MapRemoteObjectsPage extends SyncWizardPage {

    /**
     * One listener is shared by all three viewers. It recomputes the button states on every
     * selection change and records which unmapped table (remote or local) changed last. Changes in
     * the mapping table are ignored, so findBestMatch can tell which direction to search.
     */
    final ISelectionChangedListener listener = new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event) {
            checkSelection();
            ISelectionProvider source = event.getSelectionProvider();
            if (source != mappingViewer) {
                lastSelectedProvider = source;
            }
        }
    };

    /**
     * The delegate supplies the table configs, titles and matching logic, and receives the final
     * result in nextPressed.
     */
    final AbstractMapDelegate delegate;
    /**
     * The three configs are fetched once in the constructor and reused for building columns,
     * loading input and laying out.
     */
    final TableConfig remoteConfig;
    final TableConfig localConfig;
    final TableConfig mappingConfig;

    TableViewer remoteItemViewer;
    TableViewer localObjectViewer;
    TableViewer mappingViewer;

    Button mapButton;
    Button unmapButton;
    Button findBestMatchButton;
    Button compareButton;

    /**
     * Stays null until the user selects in the remote or local table. While it is null,
     * findBestMatch does nothing.
     */
    private ISelectionProvider lastSelectedProvider = null;

    public MapRemoteObjectsPage(AbstractMapDelegate delegate) {
        super(delegate);
        this.delegate = delegate;
        this.remoteConfig = delegate.getRemoteItemTableConfig();
        this.localConfig = delegate.getLocalObjectTableConfig();
        this.mappingConfig = delegate.getMappingObjectTableConfig();
    }

    @Override
    public void createContents(Composite container) {

        // The container stacks two groups vertically: unmapped tables above and mappings below.
        container.setLayout(new GridLayout());

        final Group unmappedGroup = new Group(container, SWT.NONE);
        // Two equal-width columns put the remote table on the left and the local table on the
        // right.
        GridLayout gl_unmappedGroup = new GridLayout(2, true);
        unmappedGroup.setLayout(gl_unmappedGroup);
        final GridData gd_unmappedGroup = new GridData(SWT.FILL, SWT.FILL, true, true);
        unmappedGroup.setLayoutData(gd_unmappedGroup);
        unmappedGroup.setText(delegate.getUnmappedTablesTitle());

        final Table remoteTable = new Table(unmappedGroup,
                SWT.FULL_SELECTION | SWT.BORDER);
        remoteTable.setHeaderVisible(true);
        remoteTable.setLinesVisible(true);
        remoteTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Columns are created on the raw Table before the TableViewer wraps it.
        remoteConfig.createColumns(remoteTable);

        remoteItemViewer = new TableViewer(remoteTable);
        remoteItemViewer.setLabelProvider(remoteConfig.getLabelProvider());
        remoteItemViewer.setContentProvider(remoteConfig.getContentProvider());
        remoteItemViewer.setComparator(remoteConfig.getComparator());
        remoteItemViewer.addSelectionChangedListener(listener);

        final Table localTable = new Table(unmappedGroup,
                SWT.FULL_SELECTION | SWT.BORDER);
        localTable.setHeaderVisible(true);
        localTable.setLinesVisible(true);
        localTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        localConfig.createColumns(localTable);

        localObjectViewer = new TableViewer(localTable);
        localObjectViewer.setLabelProvider(localConfig.getLabelProvider());
        localObjectViewer.setContentProvider(localConfig.getContentProvider());
        localObjectViewer.setComparator(localConfig.getComparator());
        localObjectViewer.addSelectionChangedListener(listener);

        // The button bar spans both columns of the group, aligned to the right, with one
        // equal-width column for each of its three buttons.
        final Composite buttonBar = new Composite(unmappedGroup, 0);
        final GridData gd_buttonBar = new GridData(SWT.END, SWT.CENTER, false, false, 2, 1);
        buttonBar.setLayoutData(gd_buttonBar);
        final GridLayout gl_buttonBar = new GridLayout(3, true);
        buttonBar.setLayout(gl_buttonBar);

        mapButton = new Button(buttonBar, SWT.PUSH);
        mapButton.setText(Messages.getString("MapRemoteObjectsPage.0")); //$NON-NLS-1$
        mapButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        mapButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                map();
            }

        });

        findBestMatchButton = new Button(buttonBar, SWT.PUSH);
        findBestMatchButton.setText(Messages.getString("MapRemoteObjectsPage.2")); //$NON-NLS-1$
        findBestMatchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        findBestMatchButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                findBestMatch();
            }
        });

        compareButton = new Button(buttonBar, SWT.PUSH);
        compareButton.setText(Messages.getString("MapRemoteObjectsPage.3")); //$NON-NLS-1$
        compareButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        compareButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                compare();
            }
        });

        final Group mappedGroup = new Group(container, SWT.NONE);
        mappedGroup.setLayout(new GridLayout());
        final GridData gd_mappedGroup = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The minimum height of 180 keeps the mapping table visible while the unmapped group also
        // claims extra space.
        gd_mappedGroup.minimumHeight = 180;
        mappedGroup.setLayoutData(gd_mappedGroup);
        mappedGroup.setText(delegate.getMappedTablesTitle());

        final Table mappedTable = new Table(mappedGroup,
                SWT.FULL_SELECTION | SWT.BORDER);
        mappedTable.setHeaderVisible(true);
        mappedTable.setLinesVisible(true);
        mappedTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        mappingConfig.createColumns(mappedTable);

        mappingViewer = new TableViewer(mappedTable);
        mappingViewer.setLabelProvider(mappingConfig.getLabelProvider());
        mappingViewer.setContentProvider(mappingConfig.getContentProvider());
        mappingViewer.setComparator(mappingConfig.getComparator());
        mappingViewer.addSelectionChangedListener(listener);

        // The unmap button sits under the mapping table, aligned right, with a width hint of 100.
        unmapButton = new Button(mappedGroup, SWT.PUSH);
        unmapButton.setText(Messages.getString("MapRemoteObjectsPage.1")); //$NON-NLS-1$
        final GridData gd_unmapButton = new GridData(SWT.END, SWT.CENTER, false, false);
        gd_unmapButton.widthHint = 100;
        unmapButton.setLayoutData(gd_unmapButton);
        unmapButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                unmap();
            }
        });
    }

    @Override
    protected IRunnableCallback pageWasSetVisible() {
        // The anonymous fields carry the loaded inputs from run to finished, so finished needs run
        // to have completed first.
        IRunnableCallback callback = new RunnableCallbackAdapter() {
            Object remoteItems;
            Object localObjects;
            Object mappings;

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                // Three work units, one for each getInput call, so progress advances a third at a
                // time.
                SubMonitor sub = SubMonitor.convert(monitor, 3);
                remoteItems = remoteConfig.getInput(sub.newChild(1));
                localObjects = localConfig.getInput(sub.newChild(1));
                mappings = mappingConfig.getInput(sub.newChild(1));
            }

            @Override
            public void finished() {
                // layout is called on each config after its viewer has its input, so column sizing
                // can see the rows. checkSelection then sets the initial button states, which
                // start out disabled because the new inputs have no selection.
                remoteItemViewer.setInput(remoteItems);
                remoteConfig.layout();
                localObjectViewer.setInput(localObjects);
                localConfig.layout();
                mappingViewer.setInput(mappings);
                mappingConfig.layout();
                checkSelection();
            }
        };

        return callback;
    }

    /**
     * Enablement rules: map and compare need a row selected in both unmapped tables. Best match
     * needs either one. Unmap needs a selected mapping. For example, a remote row alone enables
     * only best match.
     */
    private void checkSelection() {
        final boolean mappingSelected = !mappingViewer.getSelection().isEmpty();
        final boolean localSelected = !localObjectViewer.getSelection().isEmpty();
        final boolean remoteSelected = !remoteItemViewer.getSelection().isEmpty();

        unmapButton.setEnabled(mappingSelected);
        mapButton.setEnabled(localSelected && remoteSelected);
        findBestMatchButton.setEnabled(localSelected || remoteSelected);
        compareButton.setEnabled(localSelected && remoteSelected);
    }

    /**
     * Uses the first selected element of each unmapped table. This relies on the map button being
     * enabled only when both tables have a selection. The pair becomes a USER-type Mapping and
     * moves from the unmapped tables to the mapping table. Only the viewers change, and
     * nextPressed later reads their rows back.
     */
    private void map() {
        ISyncItemMapping remoteItem = (ISyncItemMapping) getSelection(remoteItemViewer);
        DO_DaishoObject localItem = (DO_DaishoObject) getSelection(localObjectViewer);

        Mapping map = new Mapping(remoteItem, Mapping.Type.USER, localItem);

        remoteItemViewer.remove(remoteItem);
        localObjectViewer.remove(localItem);

        mappingViewer.add(map);
    }

    /**
     * Reverses map: the mapping row is removed and its item and object go back to their tables,
     * where the comparators sort them into place. The button is enabled only when a mapping is
     * selected, so map is not null here.
     */
    private void unmap() {
        Mapping map = (Mapping) getSelection(mappingViewer);
        ISyncItemMapping remoteItem = map.getItem();
        DO_DaishoObject localItem = map.getObject();

        mappingViewer.remove(map);

        remoteItemViewer.add(remoteItem);
        localObjectViewer.add(localItem);
    }

    /**
     * The direction follows the last unmapped table touched. A local selection searches remote
     * items for a match, and a remote selection searches local objects.
     */
    private void findBestMatch() {
        if (lastSelectedProvider == localObjectViewer) {
            findBestMatchingMapping();
        } else if (lastSelectedProvider == remoteItemViewer) {
            findBestMatchingObject();
        }
    }

    /**
     * Candidates are only the rows now in the local table, so objects already mapped are never
     * proposed. A match is selected and revealed. That selection fires the shared listener, which
     * records the local table, so a second press searches back the other way.
     */
    private void findBestMatchingObject() {
        ISyncItemMapping remoteItem = (ISyncItemMapping) getSelection(remoteItemViewer);
        if (remoteItem == null) {
            return;
        }
        List<DO_DaishoObject> objects = getElementsFromLocalObjectTable();
        Object object = delegate.findBestMatchingObject(remoteItem, objects);
        if (object != null) {
            StructuredSelection selection = new StructuredSelection(object);
            localObjectViewer.setSelection(selection, true);
        } else {
            // Clearing the local selection fires the listener, which would record the local table.
            // Resetting to the remote table keeps the search direction the user chose.
            localObjectViewer.setSelection(StructuredSelection.EMPTY);
            lastSelectedProvider = remoteItemViewer;
        }
    }

    /**
     * Mirrors findBestMatchingObject with the roles swapped. The selected local object is matched
     * against the remote rows still unmapped, and a match is selected and revealed in the remote
     * table.
     */
    private void findBestMatchingMapping() {
        DO_DaishoObject localItem = (DO_DaishoObject) getSelection(localObjectViewer);
        if (localItem == null) {
            return;
        }
        List<ISyncItemMapping> mappings = getElementsFromRemoteItemTable();
        Object object = delegate.findBestMatchingMapping(localItem, mappings);
        if (object != null) {
            StructuredSelection selection = new StructuredSelection(object);
            remoteItemViewer.setSelection(selection, true);
        } else {
            // As in the other direction, the listener fired by clearing the selection is undone so
            // the local table stays the last one selected.
            remoteItemViewer.setSelection(StructuredSelection.EMPTY);
            lastSelectedProvider = localObjectViewer;
        }
    }

    /**
     * Compare is enabled only when both unmapped tables have a selection. The delegate shows the
     * comparison using this page's shell as parent.
     */
    private void compare() {
        DO_DaishoObject localItem = (DO_DaishoObject) getSelection(localObjectViewer);
        ISyncItemMapping remoteItem = (ISyncItemMapping) getSelection(remoteItemViewer);
        delegate.showComparison(getShell(), localItem, remoteItem);
    }

    /**
     * Returns the first selected element, or null when nothing is selected, since getFirstElement
     * of an empty structured selection is null. Callers cast the result to the type their table
     * holds.
     */
    private Object getSelection(TableViewer tableViewer) {
        final IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
        if (selection != null) {
            return selection.getFirstElement();
        }
        return null;
    }

    /**
     * Snapshots the three tables in their displayed, sorted order and passes them to the delegate.
     * Whatever the user moved with map and unmap is what the delegate receives.
     */
    @Override
    public void nextPressed() {
        List<Mapping> mappings = getMappings();
        List<ISyncItemMapping> unmapped = getUnmappedItems();
        List<DO_DaishoObject> objects = getUnmappedObjects();
        delegate.setMappedAndUnmappedItems(mappings, unmapped, objects);
    }

    /**
     * Reads each mapping row by index. The list is empty when nothing was mapped.
     */
    private List<Mapping> getMappings() {
        int count = mappingViewer.getTable().getItemCount();
        ArrayList<Mapping> mappings = new ArrayList<Mapping>();
        for (int i = 0; i < count; i++) {
            Mapping mapping = (Mapping) mappingViewer.getElementAt(i);
            mappings.add(mapping);
        }
        return mappings;
    }

    private List<ISyncItemMapping> getUnmappedItems() {
        int count = remoteItemViewer.getTable().getItemCount();
        ArrayList<ISyncItemMapping> unmapped = new ArrayList<ISyncItemMapping>();
        for (int i = 0; i < count; i++) {
            ISyncItemMapping item = (ISyncItemMapping) remoteItemViewer.getElementAt(i);
            unmapped.add(item);
        }
        return unmapped;
    }

    private List<DO_DaishoObject> getUnmappedObjects() {
        int count = localObjectViewer.getTable().getItemCount();
        ArrayList<DO_DaishoObject> objects = new ArrayList<DO_DaishoObject>();
        for (int i = 0; i < count; i++) {
            DO_DaishoObject object = (DO_DaishoObject) localObjectViewer.getElementAt(i);
            objects.add(object);
        }
        return objects;
    }

    /**
     * The delegate's next-page value is turned into a string and used as the page name to look up
     * in the wizard.
     */
    public IWizardPage getNextPage() {
        String nextPage = delegate.getNextPage().toString();
        return getWizard().getPage(nextPage);
    }

    /**
     * The unchecked cast is not checked element by element. It relies on the local table holding
     * only DO_DaishoObject rows.
     */
    @SuppressWarnings("unchecked")
    private List<DO_DaishoObject> getElementsFromLocalObjectTable() {
        return (List<DO_DaishoObject>) getElementsFromTableViewer(localObjectViewer);
    }

    @SuppressWarnings("unchecked")
    private List<ISyncItemMapping> getElementsFromRemoteItemTable() {
        return (List<ISyncItemMapping>) getElementsFromTableViewer(remoteItemViewer);
    }

    /**
     * Builds a new list of the viewer's rows in display order via getElementAt. An empty table
     * yields an empty list, and changes to the list do not affect the viewer.
     */
    private List<?> getElementsFromTableViewer(TableViewer viewer) {
        int count = viewer.getTable().getItemCount();
        List<Object> elements = new ArrayList<Object>();
        for (int i = 0; i < count; i++) {
            Object element = viewer.getElementAt(i);
            elements.add(element);
        }
        return elements;
    }
}
