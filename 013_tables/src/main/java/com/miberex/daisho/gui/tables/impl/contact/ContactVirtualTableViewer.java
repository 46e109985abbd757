/*
 * Builds a composite that stacks a contact filter, a horizontal separator and a virtual table of
 * five contact columns, and passes most table calls straight to the inner
 * DaishoVirtualTableViewer. The constructor registers that viewer as the filter's listener, so
 * filter changes reach it directly. It also registers the viewer with the contact-group
 * relationship handler, and a dispose listener removes it again. Column widths persist in an
 * IMemento child named CONTACT_LIST. restoreState must run before saveState, because restoreState
 * creates the memento that saveState fills with the current widths.
 */
package com.miberex.daisho.gui.tables.impl.contact;

import com.miberex.daisho.core.business.obj.DH_ContactGroup_Contact_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.gui.tables.DaishoVirtualTableViewer;
import com.miberex.daisho.gui.tables.IDaishoTableViewer;
import com.miberex.daisho.gui.tables.InconsistentTypeException;
import com.miberex.daisho.gui.tables.UnsupportedTypeException;
import com.miberex.daisho.gui.tables.column.ColumnProvider;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.gui_core.filters.DF_LaggingContactFilter;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.navigator.IMementoAware;

@SuppressWarnings("restriction")
public class ContactVirtualTableViewer extends IDaishoTableViewer implements IMementoAware {

    private static final Logger log = Logger.getLogger(ContactVirtualTableViewer.class);
    /**
     * Name of the memento child that holds every column width, used both when reading in
     * restoreState and when writing in saveState.
     */
    public static final String CONTACT_LIST = "contact.list"; // persistence
    // Persistance keys
    public static final String LAST_NAME = "last.name"; //$NON-NLS-1$
    /**
     * Each of these keys stores one column's width in pixels as an integer inside the CONTACT_LIST
     * memento.
     */
    public static final String FIRST_NAME = "first.name"; //$NON-NLS-1$
    public static final String MIDDLE_NAME = "middle.name"; //$NON-NLS-1$
    public static final String FULL_NAME = "full.name"; //$NON-NLS-1$
    public static final String COMPANY = "company"; //$NON-NLS-1$
    /**
     * Columns in display order, handed to the ColumnProvider, with FULL_NAME first.
     */
    List<E_ContactColumnList> list;
    private final DaishoVirtualTableViewer<E_ContactColumn, E_ContactColumnList> viewer;
    private final DF_LaggingContactFilter filter;
    /**
     * Set only by restoreState and null before it runs, so setNewSizes and saveState depend on
     * restoreState having run first.
     */
    private IMemento memento;
    /**
     * Links each column constant to the SWT column the provider created, so widths can be read and
     * set per column; initMementoValues and setNewSizes look up all five entries here.
     */
    Map<E_ContactColumnList, TableColumn> map;

    public ContactVirtualTableViewer(final Composite parent, final int style) throws DaishoDB_Exception,
            InconsistentTypeException, UnsupportedTypeException {
        super(parent, style);
        // Zero margins and spacing keep the filter, separator and table flush against each other
        // and against the parent.
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        this.setLayout(layout);
        // The filter is created first, so in the default single-column GridLayout it sits above
        // the separator and the table.
        filter = new DF_LaggingContactFilter(this, SWT.NONE);
        filter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Label hr = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
        hr.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Create Column Provider
        list = new ArrayList<E_ContactColumnList>();
        list.add(E_ContactColumnList.FULL_NAME);
        list.add(E_ContactColumnList.FIRST_NAME);
        list.add(E_ContactColumnList.MIDDLE_NAME);
        list.add(E_ContactColumnList.LAST_NAME);
        list.add(E_ContactColumnList.COMPANY);
        ColumnProvider<E_ContactColumn, E_ContactColumnList> columnProvider = new ColumnProvider<E_ContactColumn, E_ContactColumnList>(
                list);
        log.debug("Created Column Provider OK.");
        DO_Contact_Type objectType = DO_Contact_Type.getInstance();
        E_ContactColumnList columnType = E_ContactColumnList.FULL_NAME;
        // SWT.MULTI is OR-ed into the caller's style, so more than one contact can be selected at
        // once.
        viewer = new DaishoVirtualTableViewer<E_ContactColumn, E_ContactColumnList>(this, style | SWT.MULTI,
                objectType, columnType, columnProvider);
        viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Read only after the viewer has been built with the provider.
        map = columnProvider.getColumnMap();
        viewer.setHeaderVisible(true);
        viewer.setLinesVisible(true);
        // A double-click opens the contact details view in the contacts perspective; a
        // WorkbenchException is printed and not rethrown, so the table stays usable.
        viewer.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(final DoubleClickEvent event) {
                try {
                    WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);
                } catch (WorkbenchException e) {
                    e.printStackTrace();
                }
            }
        });
        // Filter events go to the inner viewer directly, not through this class's filterChanged.
        filter.addFilterChangedListener(viewer);

        // This registration is paired with the removal in the dispose listener below, so the
        // handler drops its reference to the viewer once this composite is disposed.
        DH_ContactGroup_Contact_RelationshipHandler.getInstance().addObjectTypeListener(viewer);
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                DH_ContactGroup_Contact_RelationshipHandler.getInstance().removeObjectTypeListener(viewer);
            }
        });
    }

    /**
     * Copies the current width of all five columns into the memento, overwriting the values that
     * restoreState applied or seeded; a column the user dragged to 220 pixels is stored as 220.
     */
    private void setNewSizes() {
        memento.putInteger(LAST_NAME, map.get(E_ContactColumnList.LAST_NAME).getWidth());
        memento.putInteger(FIRST_NAME, map.get(E_ContactColumnList.FIRST_NAME).getWidth());
        memento.putInteger(FULL_NAME, map.get(E_ContactColumnList.FULL_NAME).getWidth());
        memento.putInteger(MIDDLE_NAME, map.get(E_ContactColumnList.MIDDLE_NAME).getWidth());
        memento.putInteger(COMPANY, map.get(E_ContactColumnList.COMPANY).getWidth());
    }

    /**
     * The count sets how many rows the virtual table reserves.
     */
    public void setItemCount(final int count) {
        viewer.getTableViewer().setItemCount(count);
    }

    /**
     * For each of the five keys, a missing value is seeded with the column's default width and the
     * column is left as it is; a stored value is applied to the SWT column instead. For example, a
     * fresh memento gets LAST_NAME set to 100 and FULL_NAME set to 150.
     */
    private void initMementoValues(final List<E_ContactColumnList> list) {
        Integer ln = memento.getInteger(LAST_NAME);
        if (ln == null) {
            memento.putInteger(LAST_NAME, E_ContactColumnList.LAST_NAME.getWidth());
        } else {
            map.get(E_ContactColumnList.LAST_NAME).setWidth(memento.getInteger(LAST_NAME));
        }
        Integer fn = memento.getInteger(FIRST_NAME);
        if (fn == null) {
            memento.putInteger(FIRST_NAME, E_ContactColumnList.FIRST_NAME.getWidth());
        } else {
            map.get(E_ContactColumnList.FIRST_NAME).setWidth(memento.getInteger(FIRST_NAME));
        }

        Integer mn = memento.getInteger(MIDDLE_NAME);
        if (mn == null) {
            memento.putInteger(MIDDLE_NAME, E_ContactColumnList.MIDDLE_NAME.getWidth());
        } else {
            map.get(E_ContactColumnList.MIDDLE_NAME).setWidth(memento.getInteger(MIDDLE_NAME));
        }

        Integer fun = memento.getInteger(FULL_NAME);
        if (fun == null) {
            memento.putInteger(FULL_NAME, E_ContactColumnList.FULL_NAME.getWidth());
        } else {
            map.get(E_ContactColumnList.FULL_NAME).setWidth(memento.getInteger(FULL_NAME));
        }

        Integer co = memento.getInteger(COMPANY);
        if (co == null) {
            memento.putInteger(COMPANY, E_ContactColumnList.COMPANY.getWidth());
        } else {
            map.get(E_ContactColumnList.COMPANY).setWidth(memento.getInteger(COMPANY));
        }
    }

    /**
     * Only delegates; unregistering from the relationship handler happens in the dispose listener
     * added by the constructor.
     */
    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * An empty override turns off SWT's subclassing check, which would otherwise reject this
     * subclass.
     */
    @Override
    protected void checkSubclass() {
    }

    /**
     * Header and grid-line visibility apply to the inner table, not to this composite.
     */
    @Override
    public void setHeaderVisible(final boolean on) {
        viewer.setHeaderVisible(on);
    }

    @Override
    public void setLinesVisible(final boolean on) {
        viewer.setLinesVisible(on);
    }

    public void filterChanged(final FilterChangedEvent event) {
        viewer.filterChanged(event);
    }

    /**
     * Starting a new search or clearing one is handled entirely by the filter; any resulting
     * change reaches the table through the filter listener.
     */
    public void newSearch() {
        filter.newSearch();
    }

    /**
     * The selection and listener methods from here on pass their arguments unchanged to the inner
     * viewer.
     */
    public void addSelectionChangedListener(final ISelectionChangedListener listener) {
        viewer.addSelectionChangedListener(listener);
    }

    @Override
    public ISelection getSelection() {
        return viewer.getSelection();
    }

    public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
        viewer.removeSelectionChangedListener(listener);
    }

    public void setSelection(final ISelection selection) {
        viewer.setSelection(selection);
    }

    @Override
    public void addDoubleClickListener(final IDoubleClickListener listener) {
        viewer.addDoubleClickListener(listener);
    }

    @Override
    public void removeDoubleClickListener(final IDoubleClickListener listener) {
        viewer.removeDoubleClickListener(listener);
    }

    public void next() {
        viewer.next();
    }

    public void previous() {
        viewer.previous();
    }

    public void refresh() {
        viewer.refresh();
    }

    public boolean isLastSelected() {
        return viewer.isLastSelected();
    }

    public boolean isFirstSelected() {
        return viewer.isFirstSelected();
    }

    public int getSelectionIndex() {
        return viewer.getSelectionIndex();
    }

    public void setSelection(final int selectionIndex) {
        viewer.setSelection(selectionIndex);
    }

    /**
     * Drag support is attached to the underlying JFace TableViewer, so drags start from table
     * rows.
     */
    public void addDragSupport(int operations, Transfer[] transferTypes, DragSourceListener dragSourceListener) {
        if (viewer != null) {
            viewer.getTableViewer().addDragSupport(operations, transferTypes, dragSourceListener);
        }
    }
    
    public DaishoVirtualTableViewer<E_ContactColumn, E_ContactColumnList> getTableViewer() {
        return viewer;
    }

    /**
     * The listener goes on the SWT Table itself, so it receives key events while the table has
     * focus.
     */
    public void addTableKeyListener(final KeyListener listener) {
        if (viewer != null) {
            TableViewer tempViewer = viewer.getTableViewer();
            if (tempViewer != null) {
                tempViewer.getTable().addKeyListener(listener);
            }
        }
    }

    public void clearSearch() {
        filter.clear();
    }

    /**
     * Takes the CONTACT_LIST child of the given memento. If there is none, it creates a standalone
     * XML root of that name, so initMementoValues always has a memento to work with. A null
     * argument keeps any memento that is already held.
     */
    @Override
    public void restoreState(final IMemento memento) {
        if (memento != null)
            this.memento = memento.getChild(CONTACT_LIST);

        if (this.memento == null) {
            this.memento = XMLMemento.createWriteRoot(CONTACT_LIST);
        }
        initMementoValues(list);
    }

    /**
     * Widths are refreshed first, so the copied memento holds the sizes on screen at save time
     * rather than the ones restored earlier.
     */
    @Override
    public void saveState(final IMemento memento) {
        setNewSizes();
        IMemento newMemento = memento.createChild(CONTACT_LIST);
        newMemento.putMemento(this.memento);
    }

}
