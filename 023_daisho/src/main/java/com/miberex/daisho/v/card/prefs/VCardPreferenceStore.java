/*
 * Lazily created single wrapper around the plugin's preference store. It holds the vCard version
 * under "vcard.version" as text such as "3.0". Listeners added here are registered directly on the
 * underlying store.
 */
package com.miberex.daisho.v.card.prefs;

import com.miberex.daisho.v.Activator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

public class VCardPreferenceStore {
	private IPreferenceStore store = null;
	public static final String VCARD_VERSION = "vcard.version"; //$NON-NLS-1$
	  
	private static VCardPreferenceStore instance = null;
	
	private VCardPreferenceStore() {
		store = Activator.getDefault().getPreferenceStore();
		// Registers "3.0" as the default, so the key has a value before anything is saved.
		store.setDefault(VCARD_VERSION, VCardVersion.v30.toString());
	}
	
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		store.addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		store.removePropertyChangeListener(listener);
	}
		  
	public static VCardPreferenceStore getInstance() {
		if (instance == null) {
			instance = new VCardPreferenceStore();
		}
		return instance;
	}
	
	public VCardVersion getVcardVersion() {
		// Returns v21 without reading the store.
		return VCardVersion.v21;
	}
	
	public void setVcardVersion(VCardVersion version) {
		// Saves the version's text; for example, v30 is saved as "3.0".
		store.setValue(VCARD_VERSION, version.toString());
	}
}
