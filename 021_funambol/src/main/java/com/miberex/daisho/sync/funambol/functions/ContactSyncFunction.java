package com.miberex.daisho.sync.funambol.functions;

import com.miberex.daisho.sync.delegate.ISyncWizardDelegate;
import com.miberex.daisho.sync.funambol.contact.delegate.ContactSyncWizardDelegate;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;

import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Contact sync falls back to the wizard until the source has been synced at least once.
 */
public class ContactSyncFunction extends SyncFunction {

	private static final String TITLE = Messages.getString("ContactSyncFunction.0"); //$NON-NLS-1$
	private static final String MESSAGE = Messages.getString("ContactSyncFunction.1"); //$NON-NLS-1$
	
	/**
	 * Read once when the class loads; the last date is read from this object on each call.
	 */
	private static final SyncSourceConfig config = SyncSourcePreferences.getInstance().getContactConfig();
	
	public ContactSyncFunction() {
		super(config);
	}
	
	/**
	 * A source with no last date gets an information message and then the wizard instead of a
	 * background sync.
	 */
	@Override
	public void executeBackgroundSync(final Shell shell, final boolean silent) {
		// Check if it's valid to attempt a background sync
		if (canRunBackgroundSync()) {
			super.executeBackgroundSync(shell, silent);
		} else {
			// Show message to tell user they need to do a wizard sync at least once
			showCantDoBackgroundSyncMessage(shell);
			
			// Show wizard instead
			super.executeWizardSync(shell);
		}
	}

	/**
	 * Returns true only when a last sync date exists.
	 */
	private boolean canRunBackgroundSync() {
		// If we have done the wizard sync at least once then we are ok, otherwise fail
		
		// Do we have a last sync date?  If it's null then fail (return false) otherwise it's ok.
		final Date date = config.getLastDate();
		if (date != null) {
			return true;
		}
		return false;
	}

	private void showCantDoBackgroundSyncMessage(final Shell shell) {
		// Display the info message
		MessageDialog.openInformation(shell, TITLE, MESSAGE);
	}

	@Override
	public ISyncWizardDelegate getWizardDelegate() {
		return new ContactSyncWizardDelegate();
	}
}
