/*
 * Base for sync functions that run either through a wizard dialog or as a queued background job
 * over a fixed array of source configs. Both paths first pass canRun, which refuses when a sync is
 * already running and otherwise checks the license, the configured server URL and whether the
 * server can be reached, showing a dialog for each failure. A started sync sets a static running
 * flag shared by every subclass and notifies the static listener list. The wizard path clears the
 * flag when the dialog returns, the background path through the job listener.
 */
package com.miberex.daisho.sync.funambol.functions;

import com.miberex.daisho.core.activation.LicenseStatus;
import com.miberex.daisho.core.activation.LicenseUtil;
import com.miberex.daisho.jobs.IJobListener;
import com.miberex.daisho.sync.delegate.ISyncWizardDelegate;
import com.miberex.daisho.sync.funambol.background.BackgroundSyncJob;
import com.miberex.daisho.sync.funambol.prefs.SyncPreferences;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.util.NetworkUtil;
import com.miberex.daisho.sync.view.SyncWizard;
import com.miberex.daisho.sync.view.SyncWizardDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract base class that represents a single sync function for the application.  This class can be extended
 * to provide new and different ways to perform a sync and callers should not directly depend on these classes.
 * Instead, callers should refer to any instance of SyncFunction as a ISyncFunction.
 */
public abstract class SyncFunction implements ISyncFunction {

	private static final String LICENSE_TITLE = Messages.getString("SyncFunction.6"); //$NON-NLS-1$
	private static final String LICENSE_MESSAGE = Messages.getString("SyncFunction.7"); //$NON-NLS-1$
	private static final String PURCHASE_URL = Messages.getString("SyncFunction.8"); //$NON-NLS-1$

	private static final String DAISHO_SYNC_URL = Messages.getString("SyncFunction.0"); //$NON-NLS-1$
	private static final String NO_SERVER_MSG_TITLE = Messages.getString("SyncFunction.1"); //$NON-NLS-1$
	private static final String NO_SERVER_MSG_TEXT = Messages.getString("SyncFunction.2"); //$NON-NLS-1$
	/**
	 * Extended text for the dialog that also offers to open the sync website.
	 */
	private static final String NO_SERVER_MSG_TEXT2 = NO_SERVER_MSG_TEXT + Messages.getString("SyncFunction.3"); //$NON-NLS-1$
	private static final String CANT_CONNECT_MSG_TITLE = Messages.getString("SyncFunction.4"); //$NON-NLS-1$
	private static final String CANT_CONNECT_MSG_TEXT = Messages.getString("SyncFunction.5"); //$NON-NLS-1$
	
	private static final List<ISyncStatusListener> listeners = new ArrayList<ISyncStatusListener>();
	/**
	 * One flag for all subclasses, so a sync of any source makes canRun refuse every other until
	 * it is stopped.
	 */
	private static boolean running = false;
	
	private SyncSourceConfig[] configs;

	public SyncFunction(final SyncSourceConfig ... configs) {
		this.configs = configs;
	}
	
	public abstract ISyncWizardDelegate getWizardDelegate();
	
	public void executeWizardSync(final Shell shell) {
		if (canRun(shell)) {
			syncStartedRunning();
			// The finally clears the running state even if the wizard throws, so later syncs are
			// not refused for good.
			try {
				runInWizard();
			} finally {
				syncStoppedRunning();
			}
		}
	}

	private void runInWizard() {
		final ISyncWizardDelegate wizardDelegate = getWizardDelegate();
		final SyncWizard wizard = new SyncWizard(wizardDelegate);
		final SyncWizardDialog dialog = new SyncWizardDialog(wizard);
		dialog.open();
	}

	public void executeBackgroundSync(final Shell shell, final boolean silent) {
		if (canRun(shell)) {
			syncStartedRunning();
			final IJobListener listener = getJobListener();
			runInBackground(silent, listener);
		}
	}
	
	private IJobListener getJobListener() {
		return new IJobListener() {
			public void jobFinished() {
				syncStoppedRunning();
			}
		};
	}

	protected void runInBackground(final boolean silent, final IJobListener listener) {
		// With no sources the listener is called at once, so the running state set by the caller
		// is cleared without queuing a job.
		if (configs.length > 0) {
			BackgroundSyncJob.queueSyncJob(silent, listener, configs);
		} else if (listener != null) {
			// Nothing to sync, so finish right away
			listener.jobFinished();
		}
	}
	
	public boolean canExecute() {
		return !running;
	}
	
	/**
	 * Returns true only when no sync is running, the license status is LICENSED, a server URL is
	 * set and the server can be reached. If a sync is already running it returns false without any
	 * dialog. With no server URL it offers the sync website when that web server is reachable, and
	 * otherwise only shows an information message.
	 */
	protected boolean canRun(final Shell shell) {
		if (!running) {
			if (isNotLicensed()) {
				showNotLicensedMessage(shell);
			} else if (syncServerIsConfigured()) {
				if (canConnectToFunambolServer()) {
					return true;
				} else {
					showCantConnectToServerMessage(shell);
				}
			} else {
				if (canConnectToWebServer()) {
					showDaishoSyncWebsite(shell);
				} else {
					showDaishoSyncMessage(shell);
				}
			}
		}
		return false;
	}

	protected void syncStartedRunning() {
		notifyListeners(true);
	}
	
	protected void syncStoppedRunning() {
		notifyListeners(false);
	}
	
	private boolean isNotLicensed() {
		if (LicenseUtil.getStatus() != LicenseStatus.LICENSED) {
			return true;
		} else {
			return false;
		}
	}
	
	private void showNotLicensedMessage(final Shell shell) {
		final boolean open = MessageDialog.openQuestion(shell, LICENSE_TITLE, LICENSE_MESSAGE);
		if (open) {
			Program.launch(PURCHASE_URL);
		}
	}

	private boolean syncServerIsConfigured() {
		final String url = SyncPreferences.getInstance().getSyncmlUrl();
		// A URL made only of spaces counts as configured.
		if (url == null || url.isEmpty()) {
			return false;
		}
			else {
			return true;
		}
	}

	private boolean canConnectToWebServer() {
		return NetworkUtil.canConnectToDaishoWebServer();
	}

	private void showDaishoSyncWebsite(final Shell shell) {
		final boolean open = MessageDialog.openQuestion(shell, NO_SERVER_MSG_TITLE, NO_SERVER_MSG_TEXT2);
		if (open) {
			Program.launch(DAISHO_SYNC_URL);
		}
	}

	private void showDaishoSyncMessage(final Shell shell) {
		MessageDialog.openInformation(shell, NO_SERVER_MSG_TITLE, NO_SERVER_MSG_TEXT);
	}

	private boolean canConnectToFunambolServer() {
		return NetworkUtil.canConnectToFunambolServer();
	}

	private void showCantConnectToServerMessage(final Shell shell) {
		MessageDialog.openInformation(shell, CANT_CONNECT_MSG_TITLE, CANT_CONNECT_MSG_TEXT);
	}

	/**
	 * Replaces the array used by the next runInBackground call.
	 */
	protected void setConfig(final SyncSourceConfig ... configs) {
		this.configs = configs;
	}

	/**
	 * Listeners are static, so they hear about syncs from every subclass; null is ignored.
	 */
	public static void addSyncStatusListener(final ISyncStatusListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}
	
	public static void removeSyncStatusListener(final ISyncStatusListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	private void notifyListeners(final boolean startedRunning) {
		// The flag is set before any listener runs, and each runnable reads it when it executes to
		// choose syncStarted or syncStopped.
		SyncFunction.running = startedRunning;
		for (final ISyncStatusListener listener : listeners) {
			notifyListener(listener);
		}
	}

	private void notifyListener(final ISyncStatusListener listener) {
		try {
			// syncExec runs the callback on the UI thread of the default display and waits for it;
			// any exception is logged so the remaining listeners are still notified.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (SyncFunction.running) {
						listener.syncStarted();
					} else {
						listener.syncStopped();
					}
				}
			});
		} catch (final Exception e) {
			Logger.getLogger(SyncFunction.class).error(e.getMessage(), e);
		}
	}
}
