/*
 * Check-box action that mirrors the work.offline flag in the instance-scope preferences of the
 * email preference node. The constructor reads the stored flag into the checked state and starts
 * listening for changes. run writes the new checked state and saves it, and propertyChange keeps
 * the box in step when the value changes anywhere.
 */
package com.miberex.daisho.gui.actions;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class WorkOfflineAction extends Action implements IPropertyChangeListener {
	static Logger log = Logger.getLogger(WorkOfflineAction.class);

	public static final String WORK_OFFLINE = "work.offline";
	
	private final ScopedPreferenceStore store = new ScopedPreferenceStore(new InstanceScope(), 
			"com.miberex.daisho.email");
	
	public WorkOfflineAction() {
		super(Messages.getString("WorkOfflineAction.0"), IAction.AS_CHECK_BOX);

		store.addPropertyChangeListener(this);
		// A preference that was never set reads as false, so the box starts unchecked.
		setChecked(store.getBoolean(WORK_OFFLINE));
	}

	public void run() {
		// For a check-box action the checked state has already flipped when run is called, so this
		// stores the new value.
		setWorkOffline(isChecked());
		
		try {
			store.save();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		log.debug("Work Offline : " + isChecked());
	}
	
	private void setWorkOffline(boolean value) {
		store.setValue(WORK_OFFLINE, value);
	}

	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getProperty();
		
		// The setValue in run also fires this listener, which then sets the same state again.
		if (property.equals(WORK_OFFLINE)) {
			Object object = event.getNewValue();
			
			if (object instanceof Boolean) {
				setChecked((Boolean) object);
			} else {
				// The new value may arrive as a string rather than a Boolean; only "true" checks
				// the box, and any other value unchecks it.
				if (event.getNewValue().equals("true")) {
					setChecked(true);
				} else {
					setChecked(false);
				}
			}
		}			
	}
}
