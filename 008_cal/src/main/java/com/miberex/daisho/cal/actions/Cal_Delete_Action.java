/*
 * Switches the workbench to the calendar perspective and then runs the calendar view's delete
 * action. run uses the window passed to init, or the active workbench window if init was never
 * called, and asks the workbench to show the calendar perspective. If showing it fails, the stack
 * trace is printed and the method carries on. It then looks up the calendar view on the active
 * page and runs that view's delete action.
 */
package com.miberex.daisho.cal.actions;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.miberex.daisho.cal.gui.CalendarView;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class Cal_Delete_Action extends Action	
					  implements IWorkbenchWindowActionDelegate 
{
	private IWorkbenchWindow window;
	public Cal_Delete_Action() {
		// The label comes from the message bundle and the icon from the calendar plugin's own
		// image folder.
		this.setText(Messages.getString("Cal_Delete_Action.0")); //$NON-NLS-1$
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(
				Daisho_Calendar.getDefault(), "icons/erase_16-px.png")); //$NON-NLS-1$
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void run(IAction action) {
		if(window == null)
			window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbench workbench = window.getWorkbench();
        try {
			workbench.showPerspective("com.miberex.daisho.cal.gui.Cal_Perspective", window); //$NON-NLS-1$
		} catch (WorkbenchException e) {
			e.printStackTrace();
		}
		
		
		CalendarView view = null;
		 if ( window != null ) {
		        // get the active page 
		        IWorkbenchPage activePage = window.getActivePage();
		        if ( activePage != null ) 
		            // get view
		            view = (CalendarView)activePage.findView("com.miberex.daisho.cal.gui.CalendarView"); //$NON-NLS-1$
		}
		// Nothing happens when the calendar view is not open on the active page.
		if(view != null)
			view.getAct_Delete().run();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
}
