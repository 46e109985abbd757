/*
 * Performs the same deletion as DeleteActionsFromTable, but as a workbench view action delegate.
 * The workbench feeds it selections through selectionChanged and invokes run(IAction), which
 * passes the last stored selection to ActionDelete.
 */
package com.miberex.daisho.cal.table;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class DeleteFromTable extends Action
        implements IViewActionDelegate {

    /**
     * Taken once, when the delegate is constructed, from the window that is active at that time.
     */
    private Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
            .getShell();

    /**
     * Null until the workbench makes its first selectionChanged call.
     */
    private ISelection selection;

    public DeleteFromTable() {
        setText(Messages.getString("DeleteAction.0")); //$NON-NLS-1$
        setImageDescriptor(ResourceManager
                .getPluginImageDescriptor(Daisho_Calendar.getDefault(),
                        "images/cross.png")); //$NON-NLS-1$
    }

    @Override
    public void run() {
        ActionDelete.deleteActionFromTableViewer(selection, shell);
    }

    public void run(IAction action) {
        run();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        this.selection = selection;
    }

    public void init(IViewPart view) {
    }

}
