/*
 * Wizard configuration for calendar sync, with the map and merge pages turned off.
 */
package com.miberex.daisho.sync.funambol.calendar;

import com.miberex.daisho.sync.model.Configuration;

public class CalendarSyncConfig extends Configuration {

	public CalendarSyncConfig() {
		setIncludeMapPage(false);
		setIncludeMergePage(false);
	}

}
