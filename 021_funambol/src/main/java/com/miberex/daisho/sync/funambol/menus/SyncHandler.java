/*
 * Base class for the sync command handlers. execute gets the subclass's sync function and runs it
 * either as a wizard or in the background, depending on the wizard preference read at each call.
 * Each handler disables itself when a sync starts and enables itself again when it stops, through
 * a listener registered with SyncFunction at construction.
 */
package com.miberex.daisho.sync.funambol.menus;

import com.miberex.daisho.sync.funambol.functions.ISyncFunction;
import com.miberex.daisho.sync.funambol.functions.ISyncStatusListener;
import com.miberex.daisho.sync.funambol.functions.SyncFunction;
import com.miberex.daisho.sync.funambol.prefs.SyncPreferences;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public abstract class SyncHandler extends AbstractHandler {

	private Shell shell;

	public SyncHandler() {
		// Field initialisers run before this constructor body, so statusListener is already set
		// here.
		SyncFunction.addSyncStatusListener(statusListener);
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISyncFunction function = getSyncFunction();
		if (useSyncWizard()) {
			function.executeWizardSync(getShell());
		} else {
			function.executeBackgroundSync(getShell(), false);
		}
		return null;
	}

	/**The concrete handler class returns the concrete sync function*/
	public abstract ISyncFunction getSyncFunction();

	protected Shell getShell() {
		// the shell is looked up lazily, on first use
		if (shell == null) {
			// Cached on first use, so later calls keep this shell even if another window becomes
			// active.
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}
		return shell;
	}

	private boolean useSyncWizard() {
		return SyncPreferences.getInstance().getUseSyncWizardOption();
	}

	private ISyncStatusListener statusListener = new ISyncStatusListener() {

		public void syncStopped() {
			// enable this menu item
			setBaseEnabled(true);
		}

		public void syncStarted() {
			// disable this menu item
			setBaseEnabled(false);
		}

	};

}
