/*
 * Runs a background sync of every enabled sync source, leaving out contact sources that have never
 * been synced and warning about them once the job finishes. executeBackgroundSync first rebuilds
 * the source list through setSyncTypes, then goes through the shared canRun checks. It then marks
 * a sync as running and queues the job with a listener that clears the running state and shows the
 * warning. No wizard sync is offered here: executeWizardSync does nothing and getWizardDelegate
 * returns null.
 */
package com.miberex.daisho.sync.funambol.functions;

import com.miberex.daisho.jobs.IJobListener;
import com.miberex.daisho.sync.delegate.ISyncWizardDelegate;
import com.miberex.daisho.sync.funambol.prefs.SyncDataType;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class BackgroundSyncAllFunction extends SyncFunction {
	
	private static final String SKIPPED_TITLE = Messages.getString("BackgroundSyncAllFunction.0"); //$NON-NLS-1$
	private static final String SKIPPED_MESSAGE = Messages.getString("BackgroundSyncAllFunction.1"); //$NON-NLS-1$

	private static final SyncSourcePreferences sourcePrefs = SyncSourcePreferences.getInstance();
	
	private SyncSourceConfig[] configs = null;
	/**
	 * Set once any contact source without a last sync date is left out, and read when the
	 * background job finishes.
	 */
	private boolean isContactSyncSkipped = false;
	
	public BackgroundSyncAllFunction() {
		// Sources are not known at construction; setSyncTypes supplies them before each run.
		super(null);
	}

	@Override
	public void executeWizardSync(final Shell shell) {
		// Do nothing intentionally
	}

	@Override
	public void executeBackgroundSync(final Shell shell, final boolean silent) {
		// The list is rebuilt on every call and before canRun, so it is filtered even when the run
		// is then refused.
		setSyncTypes();

		if (canRun(shell)) {
			syncStartedRunning();
			final IJobListener listener = new IJobListener() {
				public void jobFinished() {
					syncStoppedRunning();
					if (isContactSyncSkipped) {
						showContacSyncSkippedMessage(shell);
					}
				}
			};
			runInBackground(silent, listener);
		}
	}
	
	private void setSyncTypes() {
		getSyncTypes();
		checkContactSync();
		setConfig(configs);
	}
	
	private void getSyncTypes() {
		configs = sourcePrefs.getEnabledSyncSources();
	}
	
	private void checkContactSync() {
		// Contact sources that have never been synced are skipped
		final List<SyncSourceConfig> configList = new ArrayList<SyncSourceConfig>();
		
		for (final SyncSourceConfig config : configs) {
			final Date date = config.getLastDate();
			if (config.getSyncDataType() == SyncDataType.CONTACT && date == null) {
				isContactSyncSkipped = true;
			} else {
				configList.add(config);
			}
		}
		
		// The array is replaced only when something was removed; for example three enabled sources
		// with one never-synced contact source become a two-element array.
		if (configList.size() != configs.length) {
			final SyncSourceConfig[] newConfigs = new SyncSourceConfig[configList.size()];
			configList.toArray(newConfigs);
			configs = newConfigs;
		}
	}

	private void showContacSyncSkippedMessage(final Shell shell) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openWarning(shell, SKIPPED_TITLE, SKIPPED_MESSAGE);
			}
		});
	}

	@Override
	public ISyncWizardDelegate getWizardDelegate() {
		// No wizard for a sync of all sources.
		return null;
	}
}
