/*
 * Holds the localized strings for the title combo and the title preference page, which NLS fills
 * at class load from bundle entries keyed by each field's name.
 */
package com.miberex.daisho.reports.titles;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS{

	private static final String BUNDLE_NAME = "com.miberex.daisho.reports.titles.messages";//$NON-NLS-1$

	/**
	 * These fields must stay public, static and non-final so NLS can assign them by reflection.
	 */
	public static  String ReportTitleComposite_0;
	
	public static  String TitlePreferencesPage_0;
	public static  String TitlePreferencesPage_1;
	public static  String TitlePreferencesPage_2;
	public static  String TitlePreferencesPage_3;
	public static  String TitlePreferencesPage_4;
	public static  String TitlePreferencesPage_5;
	public static  String TitlePreferencesPage_6;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
	

}
