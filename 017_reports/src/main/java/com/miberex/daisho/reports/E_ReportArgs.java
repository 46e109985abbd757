/*
 * Keys for the values passed into a report run.
 */
package com.miberex.daisho.reports;

public enum E_ReportArgs {
	FILTER,
	TITLE,
	START_TIME,
	END_TIME,
	SHOW_ACTIONS,
	SHOW_HISTORY
}
