/*
 * Opens the calendar item edit dialog for a new entry of one fixed entry type. The dialog is
 * either blank or prefilled from a goal chosen in a selection provider. The same run body is
 * reached from a JFace action, from view and window delegates through run(IAction), and from
 * commands through execute, so one instance can be wired into any of these. The dialog's parent is
 * a shell that init may supply; getShell fetches it again from the active workbench window when it
 * is missing or disposed.
 */
package com.miberex.daisho.cal.actions;

import com.miberex.daisho.cal.gui.dialog.Dialog_CalItem_Edit;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Action to create a new action
 * 
 *
 */
public class CalAction_Action extends Action implements IViewActionDelegate, IWorkbenchWindowActionDelegate, IHandler {

	/**
	 * Cached parent shell. It is null until init or the first getShell call, and it is replaced
	 * once it has been disposed.
	 */
	private Shell shell;
	/**
	 * Entry kind handed to every dialog this action opens; it is fixed at construction.
	 */
	private final E_Action_Entry_Type type;
	private final boolean attachCurrentContact;
	/**
	 * When non-null, run opens a dialog only if this provider has a selection; when null, run
	 * opens a blank dialog every time.
	 */
	private final ISelectionProvider goalProvider;
	
	/**
	 * 
	 * @param text
	 * @param desc
	 * @param type
	 * @param attachCurrentContact
	 * @param goalProvider if not null the goalProvider is asked for an exsiting goal to create the action from
	 */
	public CalAction_Action(String text, ImageDescriptor desc, E_Action_Entry_Type type, boolean attachCurrentContact, ISelectionProvider goalProvider) {
		super(text, desc);
		this.type = type;
		shell = null;
		this.attachCurrentContact = attachCurrentContact;
		this.goalProvider = goalProvider;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		if (goalProvider != null) {
			// The provider must return a StructuredSelection whose first element is a DO_Goal, as
			// both casts require.
			StructuredSelection selection = (StructuredSelection)goalProvider.getSelection();
			// With an empty selection nothing opens, so the action does nothing until a goal is
			// selected.
			if (!selection.isEmpty()) {
				DO_Goal goal = (DO_Goal)selection.getFirstElement();
				// The goal's context goes into the constructor and the goal itself is set before
				// open, so the new entry starts from that goal.
				Dialog_CalItem_Edit dialog = new Dialog_CalItem_Edit(getShell(),  type, attachCurrentContact, goal.getContext());
				dialog.setGoal(goal);
				dialog.open();
			}
		} else {
			Dialog_CalItem_Edit dialog = new Dialog_CalItem_Edit(getShell(),  type, attachCurrentContact);
			dialog.open();
		}
	}
	
	public Shell getShell() {
		if (shell == null || shell.isDisposed()) {
			// The fallback needs a running workbench with an active window at the moment of the
			// call.
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}
		return shell;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		// A null window leaves any earlier shell in place, and getShell can still find one later.
		if (window != null) shell = window.getShell();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		run();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#addHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		run();
		// The handler result is always null; the action reports nothing back through the command.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#removeHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	public void removeHandlerListener(IHandlerListener handlerListener) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
	}

}
