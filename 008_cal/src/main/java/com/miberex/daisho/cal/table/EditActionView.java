/*
 * Workbench view action that shows the calendar action list in the calendar perspective. It then
 * runs EditAction against that view's site selection provider, which CalendarListView sets to its
 * table.
 */
package com.miberex.daisho.cal.table;

import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.WorkbenchException;

public class EditActionView extends Action
        implements IViewActionDelegate {

    @Override
    public void run() {
        try {
            IViewPart part = WorkbenchUtils.showView(E_Perspective.CALENDAR,
                    E_View.CAL_ACTION_LIST);
            // If another kind of part comes back, nothing happens; if showing the view fails, the
            // error is only printed.
            if (part instanceof CalendarListView) {
                CalendarListView view = (CalendarListView) part;

                EditAction action
                    = new EditAction(view.getSite().getSelectionProvider());

                action.run();
            }
        } catch (WorkbenchException e) {
            e.printStackTrace();
        }
                
    }

    public void run(IAction action) {
        run();
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void init(IViewPart view) {
    }

}
