/*
 * Feeds a lazy (virtual) action table from a page handler that the action handler opens for the
 * current time range, filter expression, overdue flag and action state. Each change to those
 * settings, to the sort column, or any post-store event from the action or context handler goes
 * through refresh, which closes the old page handler, opens a new one, sorts it in memory when it
 * is heavy weight, and then resets the row count and selection on the display thread. The viewer
 * pulls single rows through updateElement, which positions the page handler by index. On checkbox
 * viewers the check mark shows and sets each action's finished state.
 */
package com.miberex.daisho.gui.tables.impl.action;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.business.obj.IPageHandler;
import com.miberex.daisho.core.business.obj.PH_HeavyWeightActionPageHandler;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo.ActionState;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo.E_ActionToGenericAttr;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.DaishoPlatform;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.gui.tables.content.IContentProviderFilter;
import com.miberex.daisho.gui.tables.content.IDaishoLazyContentProvider;
import com.miberex.daisho.gui.tables.content.ISortableLazyContentProvider;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.SQLException;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

/**
 * @description lazy content provider for the action table. see {@link IDaishoLazyContentProvider}
 * 
 */
public class ActionLazyContentProvider implements IDaishoLazyContentProvider<E_ActionColumn>, IObjectTypeListener {

    private static final Logger log = Logger.getLogger(ActionLazyContentProvider.class);

    /**
     * These sorters are static and shared by every instance of this class; sortColumn calls
     * setOrder on them, so a direction set in one table is seen by all others using the same
     * sorter.
     */
    private static final ActionGenericToDoSorter DONE = new ActionGenericToDoSorter(E_ActionToGenericAttr.FINISHED);
    private static final ActionGenericToDoSorter DESC = new ActionGenericToDoSorter(E_ActionToGenericAttr.DESC);
    private static final ActionGenericToDoSorter CONTEXT = new ActionGenericToDoSorter(E_ActionToGenericAttr.CONTEXT);

    private static final ActionGenericToDoSorter START = new ActionGenericToDoSorter(E_ActionToGenericAttr.START);

    private static final ActionGenericToDoSorter END = new ActionGenericToDoSorter(E_ActionToGenericAttr.END);
    private static final ActionGenericToDoSorter DUE = new ActionGenericToDoSorter(E_ActionToGenericAttr.DUE);
    private static final ActionGenericToDoSorter PRIORITY = new ActionGenericToDoSorter(E_ActionToGenericAttr.PRIORITY);
    private static final ActionGenericToDoSorter ENTRY_TYPE = new ActionGenericToDoSorter(
            E_ActionToGenericAttr.ENTRYTYPE);
    private static final ActionGenericToDoSorter RESULT = new ActionGenericToDoSorter(E_ActionToGenericAttr.RESULT);
    private static final ActionGenericToDoSorter NOTE = new ActionGenericToDoSorter(E_ActionToGenericAttr.NOTE);

    private final ICheckStateListener checkStateListener = new CheckStateListener();
    private final ICheckStateProvider checkStateProvider = new CheckStateProvider();

    private final TableViewer tableViewer;
    private final DH_Action_Handler actionHandler;
    private final DH_ContextHandler contextHandler = DH_ContextHandler.getInstance();

    private IPageHandler<ActionToGenericTodo> pageHandler; // which is or can
                                                           // be lazy

    private FilterExpr filter = null;
    private ActionGenericToDoSorter comparator;
    /**
     * The time range starts unbounded (minimum to maximum date) and narrows only when a filter
     * event carries a time range.
     */
    private GregorianCalendar start = DT_Utils.MIN_DATE_GREGORIAN;
    private GregorianCalendar end = DT_Utils.MAX_DATE_GREGORIAN;
    private boolean showOverdueEvents = false;
    private ActionState state = null;

    /**
     * Captured at the start of refresh and read later by the asynchronous runnable, so the
     * selection survives the row reload.
     */
    StructuredSelection select; // Reused StructuredSelection

    /**
     * constructor with tableViewer and daishoObjectType.
     * 
     * @param tableViewer
     * @param objectType
     * @throws DaishoDB_Exception
     * @category c
     */
    public ActionLazyContentProvider(TableViewer tableViewer, DO_DaishoObjectType objectType)
            throws DaishoDB_Exception {
        this.tableViewer = tableViewer;

        // Only checkbox viewers get the check provider and listener; a plain TableViewer shows no
        // finished column state.
        if (tableViewer instanceof CheckboxTableViewer) {
            CheckboxTableViewer ctv = (CheckboxTableViewer) (this.tableViewer);
            ctv.addCheckStateListener(this.checkStateListener);
            ctv.setCheckStateProvider(this.checkStateProvider);
        }

        // The object type's handler must be a DH_Action_Handler, otherwise the cast throws
        // ClassCastException and no provider is built.
        this.actionHandler = (DH_Action_Handler) objectType.getHandler();
        this.actionHandler.addObjectTypeListener(this);

        // Registering on the context handler as well means context edits also reload the table,
        // since contexts are shown in their own column.
        this.contextHandler.addObjectTypeListener(this);

        // Rows are sorted by start date until sortColumn picks another column.
        this.comparator = START;
    }

    /**
     * @see com.miberex.daisho.gui.tables.content.IDaishoLazyContentProvider#refresh()
     * @throws DaishoDB_Exception
     * @category o
     */
    @Override
    public void refresh(DO_DaishoObject daishoObj) throws DaishoDB_Exception {
        this.select = (StructuredSelection) this.tableViewer.getSelection();

        try {
            // The previous page handler is closed before the replacement is opened with the
            // current range, filter, overdue flag and state.
            this.actionHandler.closePageHandler(this.pageHandler);
            this.pageHandler = this.actionHandler.openPageHandler(this.start, this.end, this.filter,
                                                                 this.showOverdueEvents, this.state);

            // @fixme: sorting needs to be done on DB for non heavy weight
            // page handler
            if (this.comparator != null && this.pageHandler instanceof PH_HeavyWeightActionPageHandler) {
                // Only a heavy weight page handler is sorted here; any other page handler keeps
                // the order it was opened with and the comparator has no effect.
                PH_HeavyWeightActionPageHandler hwPageHandler = (PH_HeavyWeightActionPageHandler) this.pageHandler;
                hwPageHandler.sort(this.comparator);
            }

            // The item count, refresh and selection restore run later on the display thread; they
            // read the pageHandler field at run time, so if another refresh has replaced it
            // meanwhile, the newer handler's row count is used.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    ActionLazyContentProvider.this.tableViewer.setItemCount(ActionLazyContentProvider.this.pageHandler
                            .getTotalRows());
                    ActionLazyContentProvider.this.tableViewer.refresh();

                    if (ActionLazyContentProvider.this.select != null)
                        ActionLazyContentProvider.this.tableViewer.setSelection(ActionLazyContentProvider.this.select);
                }
            });
        }
        catch (RuntimeException e) {
            // Only runtime exceptions are caught here; a DaishoDB_Exception from opening the page
            // handler propagates to the caller.
            e.printStackTrace();
        }

    }

    /**
     * @return
     * @category c
     * @see com.miberex.daisho.gui.tables.content.IDaishoLazyContentProvider#getTotalRows()
     */
    @Override
    public int getTotalRows() {
        // Before the first refresh no page handler exists, so the table reports zero rows.
        if (this.pageHandler != null)
            return this.pageHandler.getTotalRows();
        else
            return 0;
    }

    /**
     * @param filter
     * @throws DaishoDB_Exception
     * @category o
     */
    @Override
    public void filter(FilterExpr filter) throws DaishoDB_Exception {
        this.filter = filter;
        refresh(null);
    }

    public void update(FilterExpr filterExpression, IConcreteOrder orderExpression) throws DaishoDB_Exception {
        // Replaces the expression filter and reloads; time range, overdue flag and state stay as
        // they were.
        this.filter = filterExpression;
        refresh(null);
    }

    /**
     * @throws DaishoDB_Exception
     * @category o
     */
    @Override
    public void clear() throws DaishoDB_Exception {
        // Removes only the expression filter; the time range, overdue flag and action state from
        // the last filter event remain in force.
        this.filter = null;
        refresh(null);
    }

    /**
     * updates one line in the page view
     * 
     * @param index
     *            line index
     */

    @Override
    public void updateElement(final int index) {
        // When the viewer is busy, the row update is queued to run later on the display thread
        // instead of inside the current call.
        if (this.tableViewer.isBusy())
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    _updateElement(index);
                }
            });
        else
            _updateElement(index);
    }

    /**
     * @param index
     * @category c
     */
    private void _updateElement(int index) {
        try {
            // A null result (row out of range or SQL failure) leaves the viewer's row untouched
            // rather than replacing it.
            ActionToGenericTodo object = getObject(index);
            if (object != null)
                this.tableViewer.replace(object, index);
        }
        catch (RuntimeException e) {
            // Runtime failures, including the NullPointerException thrown when no page handler has
            // been opened yet, are logged here and the row stays empty.
            log.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Translates the viewer's 0-based index to the page handler's 1-based row, e.g. table row 0
     * becomes absolute(1), and returns null when absolute reports that the row cannot be reached.
     */
    private ActionToGenericTodo getObject(int index) {
        // page handler rows are 1-based
        index++;
        try {
            if (!this.pageHandler.absolute(index))
                return null;
            Pair<Integer, ActionToGenericTodo> pair = this.pageHandler.getCurrent();
            // The second element of the current pair is the row object shown in the table.
            return pair.getE2();
        }
        catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param columnType
     * @param order
     * @category c
     * @see com.miberex.daisho.gui.tables.content.ISortableLazyContentProvider#sortColumn(java.lang.Object,
     *      com.miberex.daisho.gui.tables.content.ISortableLazyContentProvider.Order)
     */
    @Override
    public void sortColumn(E_ActionColumn columnType, ISortableLazyContentProvider.Order order) {
        // Maps each column to its shared sorter; an unmapped column clears the comparator and
        // returns without refreshing, so the next refresh leaves rows unsorted.
        switch (columnType) {
            case DONE:
                this.comparator = DONE;
                break;
            case DESCRIPTION:
                this.comparator = DESC;
                break;
            case CONTEXT:
                this.comparator = CONTEXT;
                break;
            case START:
                this.comparator = START;
                break;
            case END:
                this.comparator = END;
                break;
            case DUE:
                this.comparator = DUE;
                break;
            case PRIORITY:
                this.comparator = PRIORITY;
                break;
            case ENTRY_TYPE:
                this.comparator = ENTRY_TYPE;
                break;
            case RESULT:
                this.comparator = RESULT;
                break;
            case NOTE:
                this.comparator = NOTE;
                break;
            default:
                this.comparator = null;
                return;
        }

        // The direction is stored on the shared sorter itself, then refresh reopens the page
        // handler and applies it.
        this.comparator.setOrder(order);

        try {
            refresh(null);
        }
        catch (DaishoDB_Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * @category c
     */
    @Override
    public void dispose() {
        // Unregisters from both handlers so store events no longer trigger reloads after the table
        // is gone.
        this.actionHandler.removeObjectTypeListener(this);
        this.contextHandler.removeObjectTypeListener(this);
    }

    /**
     * @param viewer
     * @param oldInput
     * @param newInput
     * @category c
     */
    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    /**
     * Derives the check mark from the action's finished flag; a null element shows unchecked and
     * nothing is ever grayed.
     */
    private class CheckStateProvider implements ICheckStateProvider {
        /**
         * @param element
         * @return
         * @category c
         */
        @Override
        public boolean isChecked(Object element) {
            ActionToGenericTodo action = (ActionToGenericTodo) element;
            if (action != null)
                return action.isFinished();

            return false;
        }

        /**
         * @param element
         * @return
         * @category c
         */
        @Override
        public boolean isGrayed(Object element) {
            return false;
        }
    }

    /**
     * Writes the toggled check mark back to the action's finished state and stores it.
     */
    private class CheckStateListener implements ICheckStateListener {
        /**
         * @param event
         * @category c
         */
        @Override
        public void checkStateChanged(CheckStateChangedEvent event) {
            try {
                boolean checkState = event.getChecked();

                log.debug("Check State Changed to" + checkState);

                // On every OS except WIN32 the reported state is inverted before storing, so an
                // event reporting checked=true stores false there.
                if (DaishoPlatform.getOS() != DaishoPlatform.OS.WIN32)
                    checkState = !checkState;

                Object object = event.getElement();
                // Elements that are not ActionToGenericTodo are ignored, so nothing is stored for
                // them.
                if (object instanceof ActionToGenericTodo) {
                    ActionToGenericTodo action = (ActionToGenericTodo) object;
                    action.markAsDoneAndStore(checkState);
                }
            }
            catch (RuntimeException e) {
                log.error(e.getMessage(), e);
                e.printStackTrace();
            }
        }
    }

    /**
     * @param event
     * @category c
     */
    @Override
    public void filterChanged(FilterChangedEvent event) {
        // The expression filter is always replaced, even by null, but start and end change only
        // when the event carries a time range; otherwise the previous range is kept.
        this.filter = event.getFilter();
        if (event.hasTimeRangeSet()) {
            this.start = event.getStartDate();
            this.end = event.getEndDate();
        }

        // Overdue flag and action state are always overwritten from the event, so a null state
        // from the event clears any earlier state.
        this.showOverdueEvents = event.showOverdueEvents();
        this.state = event.getActionState();

        try {
            refresh(null);
        }
        catch (DaishoDB_Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * @attribute s
     * @category c
     */
    @Override
    public void preStore_created(Long objectType, List<? extends DO_DaishoObject> obj) {
    }

    /**
     * @attribute s
     * @category c
     */
    @Override
    public void preStore_deleted(Long objectType, List<? extends DO_DaishoObject> obj) {
    }

    /**
     * @attribute s
     * @category c
     */
    @Override
    public void preStore_updated(Long objectType, List<? extends DO_DaishoObject> obj) {
    }

    /**
     * @attribute s
     * @category c
     */
    @Override
    public void postStore_created(Long objectType, List<? extends DO_DaishoObject> obj) {
        // Created, deleted and updated notifications all fall through to the bulk handler; the
        // pre-store hooks do nothing.
        postStore_bulkModified(objectType);
    }

    /**
     * @attribute s
     * @category c
     */
    @Override
    public void postStore_deleted(Long objectType, List<? extends DO_DaishoObject> obj) {
        postStore_bulkModified(objectType);
    }

    /**
     * @attribute s
     * @category c
     */
    @Override
    public void postStore_updated(Long objectType, List<? extends DO_DaishoObject> obj) {
        postStore_bulkModified(objectType);
    }

    /**
     * @param objectType
     * @category c
     */
    @Override
    public void postStore_bulkModified(Long objectType) {
        // Any post-store change of a listened object type reloads the whole page handler rather
        // than single rows; database errors are only printed.
        try {
            refresh(null);
        }
        catch (DaishoDB_Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @attribute s
     * @param filter
     */
    @Override
    public void setContentProviderFilter(IContentProviderFilter filter) {

    }
}
