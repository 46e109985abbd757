/*
 * Makes calendars built through CalBuilder declare vCalendar version 1.0.
 */
package com.miberex.daisho.vcal.util.exporting;

import com.miberex.daisho.ical.util.exporting.CalBuilder;

import com.miberex.vcal4j.property.Version;

public class VCalBuilder extends CalBuilder {

	public Version getVersion() {
		return Version.VERSION_1_0;
	}

}
