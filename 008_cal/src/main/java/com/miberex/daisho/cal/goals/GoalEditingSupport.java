/*
 * Wires in-place editing of a goal tree: the constructor registers five column properties, one
 * cell editor per column and a cell modifier on the viewer. The modifier reads each goal's value
 * through the matching editor helper and writes edits back through it, and each helper stores the
 * goal through the goal handler after changing it. Context and importance are edited as combo
 * indexes that map to a context list or a weight code table. Due dates open a modal calendar popup
 * limited by the dates of neighbouring goals in the hierarchy. The date editor relies on getValue
 * running before the dialog opens, since that call records the goal being edited.
 */
package com.miberex.daisho.cal.goals;

import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DH_Goal_Handler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.codestable.Cal_Codestables;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.gui_core.widgets.IDateSetter;
import com.miberex.daisho.gui_core.widgets.PopupDateSelect;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class GoalEditingSupport {
    /**
     * Column property keys; their order in PROPS must match the index order of the editors array
     * built in the constructor.
     */
    private static final String DESC = "DESC";
    private static final String CONTEXT = "CONTEXT";
    private static final String DUE = "DUE";
    private static final String COMPLETION = "COMPLETION";
    private static final String IMPORTANCE = "IMPORTANCE";
    private static final String[] PROPS = {DESC, CONTEXT, DUE, COMPLETION, IMPORTANCE};

    /**
     * Format string applied with String.format to a due date's Date when the date is shown in the
     * cell.
     */
    private final String datePrintFormat;

    private final TreeViewer treeViewer;
    private final Tree tree;
    private final ContextComboCellEditor contextEditor;
    private final ImportanceComboCellEditor importanceEditor;
    private final DateSelectionCellEditor dateEditor;

    public GoalEditingSupport(TreeViewer treeViewer2)
    {
        datePrintFormat = Core_Preferences.getInstance().getDatePrintFormatShort();

        treeViewer = treeViewer2;
        tree = treeViewer.getTree();

        contextEditor = new ContextComboCellEditor(tree);
        importanceEditor = new ImportanceComboCellEditor(tree);
        dateEditor = new DateSelectionCellEditor(tree);

        // Index 3 (COMPLETION) gets no editor, which agrees with canModify rejecting that
        // property.
        CellEditor[] editors = new CellEditor[5];
        editors[0] = new TextCellEditor(tree);
        editors[1] = contextEditor.getEditor();
        editors[2] = dateEditor;
        editors[3] = null;
        editors[4] = importanceEditor.getEditor();

        treeViewer.setColumnProperties(PROPS);
        treeViewer.setCellEditors(editors);
        treeViewer.setCellModifier(new CellModifier());
    }

    private class CellModifier implements ICellModifier {
        public CellModifier()
        {

        }

        /**
         * Completion is never editable, and a subgoal's context cannot be edited because it
         * follows its main goal; every other column is editable.
         */
        @Override
        public boolean canModify(Object element, String property) {
            if (property == COMPLETION)
                return false;

            if (property == CONTEXT)
            {
                DO_Goal goal = (DO_Goal) element;
                if (goal.getSuperGoal() != null)
                    return false;
            }

            return true;
        }

        @Override
        public Object getValue(Object element, String property) {
            if (element instanceof DO_Goal) {
                DO_Goal goal = (DO_Goal) element;
                if (property.equals(DESC))
                    return goal.getDesc();

                if (property.equals(CONTEXT))
                    return contextEditor.getValue(goal);

                if (property.equals(DUE))
                    return dateEditor.getValue(goal);

                if (property.equals(IMPORTANCE))
                    return importanceEditor.getValue(goal);
            }

            return null;
        }

        /**
         * The viewer passes the row's TreeItem rather than the goal, so the goal is taken from the
         * item's data first; values for non-goal rows are ignored.
         */
        @Override
        public void modify(Object element, String property, Object value) {
            TreeItem item = (TreeItem) element;
            element = item.getData();
            if (element instanceof DO_Goal) {
                DO_Goal goal = (DO_Goal) element;
                if (property.equals(DESC)) {
                    goal.setDesc((String) value);
                    try {
                        DH_Goal_Handler.getInstance().store(goal, null);
                    } catch (DaishoDB_Exception e) {
                        e.printStackTrace();
                    }
                } else if (property.equals(CONTEXT)) {
                    // The combo value is an Integer index into the list of contexts that getValue
                    // loaded just before this call.
                    contextEditor.setValue(goal, (Integer) value);
                } else if (property.equals(DUE)) {
                    dateEditor.setValue(goal, value);
                } else if (property.equals(IMPORTANCE)) {
                    importanceEditor.setValue(goal, (Integer) value);
                }
            }

        }
    }

    /**
     * Wraps a read-only combo whose first entry is blank (meaning no context) and whose further
     * entries are the names of the active contexts, in list order.
     */
    private class ContextComboCellEditor {
        private final ComboBoxCellEditor editor;
        private String[] contextStrings = null;

        /**
         * Reloaded on every getValue, so combo index i (for i of 1 or more) refers to entry i-1 of
         * whatever list was loaded when editing started.
         */
        List<DO_DaishoObject> contexts = null;

        public ContextComboCellEditor(Tree parentTree)
        {
            getContexts();
            getContextStrings();
            editor = new ComboBoxCellEditor(parentTree, contextStrings, SWT.READ_ONLY);
        }

        private void getContexts()
        {
            try {
                // On a database error the list becomes null and the combo gets no entries.
                contexts = DH_ContextHandler.getInstance().getAllActive();
            } catch (DaishoDB_Exception e) {
                e.printStackTrace();
                contexts = null;
            }
        }

        private void getContextStrings()
        {
            if (contexts != null) {
                String[] contextStrings2 = new String[contexts.size() + 1];
                contextStrings2[0] = "";
                for (int i = 0; i < contexts.size(); i++) {
                    DO_Context context = (DO_Context) contexts.get(i);
                    contextStrings2[i + 1] = context.getName();
                }
                contextStrings = contextStrings2;
            } else {
                contextStrings = new String[0];
            }
        }

        private ComboBoxCellEditor getEditor()
        {
            return editor;
        }

        /**
         * Refreshes the contexts and the combo items, then returns the combo index of the goal's
         * context: 0 when the goal has no context or its context is not active, otherwise its
         * position plus 1. For example, with contexts [Home, Work], a goal in Work gives 2.
         */
        private Object getValue(DO_Goal goal)
        {
            getContexts();
            getContextStrings();
            editor.setItems(contextStrings);

            DO_Context currentContext = goal.getContext();
            if (currentContext != null) {
                for (int i = 0; i < contexts.size(); i++) {
                    DO_Context context = (DO_Context) contexts.get(i);
                    if (context.equals(currentContext)) {
                        return i+1;
                    }
                }
            }

            return 0;
        }

        /**
         * Reverses the getValue mapping: index 0 clears the context, and index 2 picks
         * contexts.get(1).
         */
        private void setValue(DO_Goal goal, int index)
        {
            DO_Context context;

            if (index == 0) {
                context = null;
            } else {
                context = (DO_Context) contexts.get(index - 1);
            }

            goal.setContext(context);

            try {
                DH_Goal_Handler.getInstance().store(goal, null);
            } catch (DaishoDB_Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the 1-based goal weight onto the 0-based index of the "goal_weight" code table, whose
     * decodes are the combo labels in table order.
     */
    private class ImportanceComboCellEditor {
        private final List<CT_Entry> weightCodeTable = Cal_Codestables.getInstance().getCodestable("goal_weight");

        private final ComboBoxCellEditor editor;

        public ImportanceComboCellEditor(Tree parentTree)
        {
            editor = new ComboBoxCellEditor(parentTree, getImportance(), SWT.READ_ONLY);
        }

        private String[] getImportance()
        {
            String[] importances = new String[weightCodeTable.size()];

            for(int i = 0; i < weightCodeTable.size(); i++)
            {
                CT_Entry entry = weightCodeTable.get(i);
                importances[i] = entry.getDecode();
            }

            return importances;
        }

        private ComboBoxCellEditor getEditor()
        {
            return editor;
        }

        /**
         * A goal with weight 3 is shown as combo index 2.
         */
        private Integer getValue(DO_Goal goal)
        {
            return goal.getWeight() -1;
        }

        private void setValue(DO_Goal goal, int index)
        {
            goal.setWeight(index +1);
            try {
                DH_Goal_Handler.getInstance().store(goal, null);
            } catch (DaishoDB_Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Dialog-style cell editor that opens a PopupDateSelect and acts as its IDateSetter, receiving
     * the picked day through setSelectedDay.
     */
    private class DateSelectionCellEditor extends DialogCellEditor implements IDateSetter {

        private PopupDateSelect calendarShell = null;
        private GregorianCalendar dueDate = null;
        private DO_Goal goal = null;

        public DateSelectionCellEditor(Composite parent) {
            super(parent);
        }

        /**
         * Records the goal and its due date for the dialog that may follow, and returns the
         * formatted date, or null when no due date is set.
         */
        public String getValue(DO_Goal goal2)
        {
            goal = goal2;
            dueDate = goal.getDue();
            if (dueDate != null)
                return String.format(datePrintFormat, dueDate.getTime());

            return null;
        }

        /**
         * Only a GregorianCalendar value changes and stores the goal; any other value, such as
         * null, leaves the due date unchanged.
         */
        public void setValue(DO_Goal goal, Object value)
        {
            if (value instanceof GregorianCalendar) {
                GregorianCalendar date = (GregorianCalendar) value;
                goal.setDue(date);
                try {
                    DH_Goal_Handler.getInstance().store(goal, null);
                } catch (DaishoDB_Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Sets the selectable range, shows the popup at the cell and runs the event loop until the
         * popup is disposed; the return value is the picked day, or the goal's existing due date
         * if nothing was picked.
         */
        @Override
        protected Object openDialogBox(Control cellEditorWindow) {

            calendarShell = new PopupDateSelect(cellEditorWindow.getShell(), this);

            // The earliest selectable day is the latest due date among the goal's nearest dated
            // descendants, or today if none of them has a date.
            GregorianCalendar afterDT = getLatestDue(goal);

            if (goal.isMainGoal() == false) {
                if (afterDT == null) {
                    calendarShell.setOnlyShowDaysAfterDT(new GregorianCalendar());
                } else {
                    calendarShell.setOnlyShowDaysAfterDT(getLatestDue(goal));
                }
                // A subgoal may not be due after the nearest ancestor that has a due date; a main
                // goal has no upper limit.
                DO_Goal superGoalWithDue = getFirstSuperGoalWithDueDate(goal);
                calendarShell.setOnlyShowDaysBeforeDT(superGoalWithDue != null ? superGoalWithDue.getDue() : null);
            } else {
                if (afterDT == null) {
                    calendarShell.setOnlyShowDaysAfterDT(new GregorianCalendar());
                } else {
                    calendarShell.setOnlyShowDaysAfterDT(getLatestDue(goal));
                }
                calendarShell.setOnlyShowDaysBeforeDT(null);
            }

            Point location = cellEditorWindow.getLocation();
            // The cell control's location is relative to its parent, so it is converted to display
            // coordinates before the popup is placed.
            location = cellEditorWindow.getParent().toDisplay(location);

            calendarShell.setLocation(location);
            calendarShell.pack();
            calendarShell.open();

            // Keeps dispatching UI events so that the call blocks like a modal dialog, sleeping
            // 100 ms whenever no event is waiting.
            while (! calendarShell.isDisposed ()) {
                if (!Display.getDefault().readAndDispatch())
                {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            calendarShell = null;

            return dueDate;
        }

        public void updateSelectedDate(GregorianCalendar selectedDate) {}

        @Override
        public int getDays() {
            return 1;
        }

        @Override
        public void setStart_date(GregorianCalendar startDate, boolean bFirst) {}

        @Override
        public GregorianCalendar getSelectedDay() {
            return dueDate;
        }

        @Override
        public GregorianCalendar getStart_date() {
            return dueDate;
        }

        /**
         * Called by the popup when a day is chosen; closing the shell ends the wait loop in
         * openDialogBox, which then returns this day.
         */
        @Override
        public void setSelectedDay(GregorianCalendar selectedDay) {
            dueDate = selectedDay;
            calendarShell.close();
        }

        /**
         * Sorts the collected descendants by due date, latest first, and returns the first one;
         * for subgoals due on the 3rd and the 9th this gives the 9th.
         */
        private GregorianCalendar getLatestDue(DO_Goal goal)
        {
            List<DO_Goal> msList = new ArrayList<DO_Goal>();
            getAllFirstMilestonesWithDueDate(goal, msList);

            if (msList.isEmpty())
                return null;
            else
            {
                Collections.sort(msList, new Comparator<DO_Goal>() {
                    public int compare(DO_Goal o1, DO_Goal o2) {
                        if (o1.getDue().getTimeInMillis() > o2.getDue().getTimeInMillis())
                            return -1;
                        else if (o1.getDue().getTimeInMillis() == o2.getDue().getTimeInMillis())
                            return 0;
                        else
                            return 1;
                    }
                });

                return msList.get(0).getDue();
            }
        }

        /**
         * Depth-first walk: a subgoal with a due date is collected and its own subgoals are not
         * visited, while an undated subgoal is searched further down.
         */
        private void getAllFirstMilestonesWithDueDate(DO_Goal root, List<DO_Goal> msList)
        {
            if (root.getSubgoals() != null) {
                for (DO_Goal subGoal : root.getSubgoals()) {
                    if (subGoal.getDue() != null)
                        msList.add(subGoal);
                    else
                        getAllFirstMilestonesWithDueDate(subGoal, msList);
                }
            }
        }

        /**
         * Walks up the superGoal chain and returns the first ancestor that has a due date, or null
         * once the top is reached.
         */
        private DO_Goal getFirstSuperGoalWithDueDate(DO_Goal ms)
        {
            if (ms.getSuperGoal() == null)
                return null;

            if (ms.getSuperGoal().getDue() != null)
                return ms.getSuperGoal();
            else
                return getFirstSuperGoalWithDueDate(ms.getSuperGoal());
        }
    }
}
