/*
 * Holds the localized strings for the reporting preferences; the static block has NLS fill each
 * public static field from the bundle entry whose key matches the field's name.
 */
package com.miberex.daisho.reports.prefs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.miberex.daisho.reports.prefs.messages"; //$NON-NLS-1$

	public static String ReportingPreferenceStore_1;
	public static String ReportingPreferenceStore_2;
	public static String ReportingPreferenceStore_3;
	public static String ReportingPreferenceStore_4;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {
		
	}
	
}
