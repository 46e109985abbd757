/*
 * Workbench window action whose run opens a new LayoutTester each time it is invoked. The init,
 * selectionChanged and dispose callbacks do nothing, so the action holds no window or selection
 * state.
 */
package com.miberex.daisho.gui_core.filters;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class TestFilterGUI implements IWorkbenchWindowActionDelegate
{
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose()
    {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window)
    {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action)
    {
        // The reference is local, so each run creates its own tester and this delegate keeps none
        // of them.
        LayoutTester tester = new LayoutTester();
        tester.open();
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction
     * , org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
    }
}
