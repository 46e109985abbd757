/*
 * Standalone entry point that fetches the shared Core_Preferences instance and sets its date
 * format pattern to day.month.year.
 */
package com.miberex.daisho.core.prefs.core;

import com.miberex.daisho.core.prefs.Core_Preferences;

import org.apache.log4j.Logger;

public class PropertiesTester {

	String test_DATE_FORMAT = "date format";

	public PropertiesTester() {
		super();
	}

	public static void main(String[] args) {
		Logger.getLogger(PropertiesTester.class);
		Core_Preferences prefs = Core_Preferences.getInstance();
		prefs.setDateFormat("dd.MM.yyyy");

	}

}
