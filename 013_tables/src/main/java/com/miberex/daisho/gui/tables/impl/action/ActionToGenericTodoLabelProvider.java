package com.miberex.daisho.gui.tables.impl.action;

import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.codestable.Cal_Codestables;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui.tables.column.ColumnProvider;
import com.miberex.daisho.gui.tables.label.AbstractLabelProvider;
import com.miberex.daisho.gui_core.utils.ImageUtils;

import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * @description label provider for the action table
 * 
 */
public class ActionToGenericTodoLabelProvider extends AbstractLabelProvider implements IColorProvider {

    // cal plugin ID

    private static final String CALENDAR_PLUGIN_ID = "com.miberex.daisho.cal";

    // predefined color

    private static final Color RED = Display.getDefault().getSystemColor(SWT.COLOR_RED);

    // images

    private final Image MEETING_ICON = ImageUtils.fetchImage(CALENDAR_PLUGIN_ID, "images/meeting.png");
    private final Image CALL_ICON = ImageUtils.fetchImage(CALENDAR_PLUGIN_ID, "images/phone.png");
    private final Image TODO_ICON = ImageUtils.fetchImage(CALENDAR_PLUGIN_ID, "images/task.png");

    // priority definition from DB

    private static final List<CT_Entry> priorityCT = Cal_Codestables.getInstance().getCodestable("action_priority");

    // column provider to know when which column is featured

    private final ColumnProvider<E_ActionColumn, E_ActionColumnList> columnProvider;

    /**
     * constructor with column provider
     * 
     * @param columnProvider
     */
    public ActionToGenericTodoLabelProvider(final ColumnProvider<E_ActionColumn, E_ActionColumnList> columnProvider) {
        this.columnProvider = columnProvider;
    }

    /**
     * @param element
     * @param columnIndex
     * @return
     * @category c
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
     *      int)
     */
    @Override
    public String getColumnText(Object element, int columnIndex) {
        // Any element that is not an action, and columns with no value, yield null text.
        if (element instanceof ActionToGenericTodo) {
            ActionToGenericTodo action = (ActionToGenericTodo) element;

            // get column information like index and enum

            E_ActionColumnList column = this.columnProvider.getColumn(columnIndex);

            // depending on the enum which column we are, we create the text

            switch (column) {
                case DESCRIPTION:
                    return action.getDesc();

                case CONTEXT:
                    DO_Context context = action.getContext();
                    if (context != null) {
                        return context.getName();
                    }

                    break;

                case START:
                    GregorianCalendar start = action.getStart();
                    if (start != null) {
                        return DT_Utils.getDateTime_Long(start);
                    }

                    break;

                case END:
                    GregorianCalendar end = action.getEnd();
                    if (end != null) {
                        return DT_Utils.getDateTime_Long(end);
                    }

                    break;

                case DUE:

                    GregorianCalendar due = action.getDue();
                    if (due == null) {
                        // A missing due date shows as empty text, while a due date equal to the
                        // maximum date falls through to the null return.
                        return "";
                    }
                    else if (!due.equals(DT_Utils.MAX_DATE_GREGORIAN)) {
                        return DT_Utils.getDateTime_Long(due);
                    }
                    break;

                case PRIORITY:
                    // The priority value is used directly as a list index into the codestable, so
                    // it must lie between 0 and the codestable size minus one or this throws.
                    return priorityCT.get(action.getPriority()).getDecode();

                case ENTRY_TYPE:
                    // Text comes from the entry type's toString and fails on a null entry type.
                    return action.getEntryType().toString();

                case RESULT:
                    return action.getResult();

                case NOTE:
                    String comment = action.getNote();

                    // Every run of whitespace, including line breaks, becomes one space so a
                    // multi-line note fits a single table row.
                    comment = comment.replaceAll("[\\s]+", " ");

                    return comment;

                case GOAL:
                    // Both getAction and the note above are dereferenced without null checks.
                    DO_Goal goal = action.getAction().getGoal();
                    if (goal != null) {
                        return goal.getDesc();
                    }

                    break;
            }
        }
        return null;
    }

    /**
     * @param element
     * @param columnIndex
     * @return
     * @category c
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
     *      int)
     */
    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        if (element instanceof ActionToGenericTodo) {
            ActionToGenericTodo action = (ActionToGenericTodo) element;

            E_ActionColumnList column = this.columnProvider.getColumn(columnIndex);

            switch (column) {

                case DESCRIPTION:
                    E_Action_Entry_Type type = action.getEntryType();

                    // The description column shows an icon per entry type; a null type fails in
                    // the switch.
                    switch (type) {
                        case MEETING:
                            return MEETING_ICON;

                        case TODO:
                            return TODO_ICON;

                        case CALL:
                            return CALL_ICON;

                        default:
                            return null;
                    }

                case CONTEXT:
                    DO_Context context = action.getContext();
                    // The context column shows a color icon only when a context is set.
                    if (context != null)
                        return ImageUtils.getContextColorIcon(context.getColor());
            }
        }
        return null;
    }

    /**
     * @throws Throwable
     * @category c
     */
    @Override
    protected void finalize() throws Throwable {
        // Each instance loads its own icons, so finalizing one disposes none that another table
        // still renders.
        MEETING_ICON.dispose();
        CALL_ICON.dispose();
        TODO_ICON.dispose();
        super.finalize();
    }

    /**
     * set background color for all columns
     * 
     * @param element
     */

    @Override
    public Color getBackground(Object element) {
        return null;
    }

    /**
     * set foreground color for all columns. red if due date behind now.
     * 
     * @param element
     */

    @Override
    public Color getForeground(Object element) {
        if (element instanceof ActionToGenericTodo) {
            ActionToGenericTodo action = (ActionToGenericTodo) element;

            // only set to red if action not done yet

            if (!action.isFinished()) {

                // set only to red, if due date set and already in the past
                // or start date set and already in the past (with now)

                GregorianCalendar now = new GregorianCalendar();

                GregorianCalendar due = action.getDue();
                GregorianCalendar start = action.getStart();

                // An unfinished action turns red when either its start or its due date lies before
                // now; a due date equal to the maximum date is never before now.
                if ((start != null && start.before(now)) || (due != null && due.before(now))) {
                    return RED;
                }
            }
        }
        return null;
    }

}
