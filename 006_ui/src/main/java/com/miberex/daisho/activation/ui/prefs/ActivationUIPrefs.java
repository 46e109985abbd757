/*
 * Static accessors that read and write the activation UI's flags and request location in the
 * plug-in's preference store, each under its own key.
 */
package com.miberex.daisho.activation.ui.prefs;

import com.miberex.daisho.activation.ui.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * A wrapper for workbench preferences published by the ActivationUI.
 */
public class ActivationUIPrefs {

	/**
	 * Resolved once when the class loads, so the activator must already be running before any
	 * accessor is first used.
	 */
	private static final IPreferenceStore store = 
		Activator.getDefault().getPreferenceStore();

	private static final String WAITING_FOR_RESPONSE = "waiting"; //$NON-NLS-1$
	private static final String REQUEST_LOCATION = "request.loc"; //$NON-NLS-1$
	private static final String HAS_ACCOUNT = "has.account"; //$NON-NLS-1$
		
	/**
	 * A boolean key that was never set reads as false.
	 */
	public static boolean isWaitingForLicenseResponse() {
		return store.getBoolean(WAITING_FOR_RESPONSE);
	}
	
	public static void setWaitingForLicenseResponse(boolean waiting) {
		store.setValue(WAITING_FOR_RESPONSE, waiting);
	}
	
	public static String getLicenseRequestLocation() {
		return store.getString(REQUEST_LOCATION);
	}
	
	public static void setLicensingRequestLocation(final String location) {
		store.setValue(REQUEST_LOCATION, location);
	}
	
	public static void setUserHasAccount(final boolean hasAccount) {	    
	    store.setValue(HAS_ACCOUNT, hasAccount);
	}
	
	public static boolean isUserHasAccount() {
	    return store.getBoolean(HAS_ACCOUNT);
	}
}
