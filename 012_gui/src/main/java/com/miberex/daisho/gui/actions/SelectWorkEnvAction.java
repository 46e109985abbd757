/*
 * Toolbar pulldown that lists every work environment as a menu item; choosing one makes it the
 * current work environment through the shared handler. The menu is created once and kept in
 * manager. menuAboutToShow refills it from the handler each time it opens, so added or renamed
 * environments appear without rebuilding the menu.
 */
package com.miberex.daisho.gui.actions;

import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;

/**
 * An Action to allow selection of a Work Environment.
 *
 */
public class SelectWorkEnvAction extends Action implements IWorkbenchWindowPulldownDelegate, IMenuListener {

	private final DH_WorkEnvironment_Handler workEnvHandler = DH_WorkEnvironment_Handler.getInstance();
	private MenuManager manager = null;
	private IWorkbenchWindow window = null;
	
	public Menu getMenu(Control parent) {
		// Created lazily on the first call; later calls return the same menu whatever parent they
		// pass.
		if (manager == null) {
			manager = new MenuManager();
			manager.createContextMenu(parent);
			manager.addMenuListener(this);
		}
		return manager.getMenu();
	}

	public void menuAboutToShow(IMenuManager manager) {
		// Clears the previous items so each opening lists the environments once, in the handler's
		// order.
		manager.removeAll();
		
		List<DO_WorkEnvironment> environments = workEnvHandler.getAllOrdered();
		List<Action> actions = createActions(environments);
		for (Action action : actions) {
			manager.add(action);
		}
	}
	
	private List<Action> createActions(List<DO_WorkEnvironment> environments) {
		List<Action> actions = new LinkedList<Action>();
		for (DO_WorkEnvironment env : environments) {
			Action action = new WorkEnvAction(env);
			actions.add(action);
		}
		return actions;
	}
	
	private class WorkEnvAction extends Action {
		
		private final DO_WorkEnvironment env;

		public WorkEnvAction(DO_WorkEnvironment env) {
			this.env = env;
			// The item is ticked when its environment is the default one.
			setChecked(env.isDefault());
			String envName = env.getName();
			// SWT reads a single & as a mnemonic marker, so it is doubled to show literally; for
			// example "R&D" becomes "R&&D" and displays as "R&D".
			setText(envName.replace("&", "&&"));
		}

		@Override
		public void run() {
			workEnvHandler.setAsCurrentWorkEnvironment(env, null);
		}
	}
	
	public void dispose() {
		// Only disposes a menu that was created and is still alive, so dispose is harmless before
		// getMenu has run or when called twice.
		if (manager != null) {
			Menu menu = manager.getMenu();
			if (menu != null && !menu.isDisposed()) {
				menu.dispose();
			}
		}
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	/**
	 * Creates the menu on the window's shell if getMenu has not run yet.
	 */
	public void run(IAction action) {
		if (manager == null) {
			getMenu(window.getShell());
		}
		// Pops the same list up at once, as if the arrow had been pressed.
		manager.getMenu().setVisible(true);
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
