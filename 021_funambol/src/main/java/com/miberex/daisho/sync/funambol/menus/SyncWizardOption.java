/*
 * Checkbox action that mirrors the sync wizard preference in both directions: clicking it writes
 * and saves the new state, and a preference listener updates the check mark when the value changes
 * elsewhere.
 */
package com.miberex.daisho.sync.funambol.menus;

import com.miberex.daisho.sync.funambol.prefs.SyncPreferences;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class SyncWizardOption extends Action {

	private IPropertyChangeListener listener = new IPropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent event) {
			if ("sync.wizard.option".equals(event.getProperty())) { //$NON-NLS-1$
				setChecked(prefs.getUseSyncWizardOption());
			}
		}
	};

	private final SyncPreferences prefs;

	public SyncWizardOption() {
		super(Messages.getString("SyncWizardOption.0"), IAction.AS_CHECK_BOX); //$NON-NLS-1$
		prefs = SyncPreferences.getInstance();
		setChecked(prefs.getUseSyncWizardOption());
		prefs.addPropertyChangeListener(listener);

	}

	public void run() {
		// As a checkbox action, it has already been toggled when run is called, so this is the new
		// state.
		boolean value = isChecked();
		prefs.setUseSyncWizardOption(value);
		prefs.save();
	}
}
