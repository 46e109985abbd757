package com.miberex.daisho.sync.funambol.menus;

import com.miberex.daisho.core.startup.DBStartup;
import com.miberex.daisho.core.startup.IDBStartupListener;
import com.miberex.daisho.sync.funambol.functions.BackgroundSyncAllFunction;
import com.miberex.daisho.sync.funambol.functions.ISyncFunction;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.IMenuService;

/**
 * Handler to do the equivalent of the Sync All Options feature:
 * it performs a sync of each of the enabled sync sources.
 */
public class DaishoSyncPullDownHandler extends SyncHandler {

	private IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent event) {
			updateEnabledState();
		}

	};

	//create the sync menu contribution from this handler class so that it can be enabled/disabled from here
	private final IMenuService menuService = PlatformUI
	.getWorkbench().getService(
			IMenuService.class);
	{
		// An instance initializer, so every construction of this handler adds one more
		// contribution factory to the menu.
		menuService
		.addContributionFactory(new SyncActionContributionFactory());
	};

	public DaishoSyncPullDownHandler() {
		// The preferences are only read once the database has started; before that the enabled
		// state is left as it is.
		DBStartup.addDBStartupListener(new IDBStartupListener() {

			public void dbStarted() {
				// ensure we catch property changes from the ui that alter the
				// number of enabled sync sources
				updateEnabledState();
				// The listener is added only after the first update, so later changes to which
				// sync sources are enabled re-run updateEnabledState.
				getPrefs().addPropertyChangeListener(propertyChangeListener);
			}

		});
	}

	/**
	 * This overrides the base execute, so the sync-wizard preference is ignored and all enabled
	 * sources are always synced in the background.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		BackgroundSyncAllFunction syncAll = new BackgroundSyncAllFunction();
		syncAll.executeBackgroundSync(getShell(), false);
		return null;
	}

	private SyncSourcePreferences getPrefs() {
		return SyncSourcePreferences.getInstance();
	}

	/**Enable the 'Sync' menu only if there is at least one enabled sync source*/
	private void updateEnabledState() {
		int enabledSyncSourceCount = getPrefs().getEnabledSyncSources().length;
		setBaseEnabled(enabledSyncSourceCount > 0);
	}

	/**
	 * Never called by execute here, so returning null is harmless unless a caller uses it
	 * directly.
	 */
	@Override
	public ISyncFunction getSyncFunction() {
		//not needed as execute is overriden
		return null;
	}

}
