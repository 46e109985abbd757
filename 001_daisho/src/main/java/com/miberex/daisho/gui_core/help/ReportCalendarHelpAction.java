/*
 * Help action whose no-argument constructor fixes the calendar report help context.
 */
package com.miberex.daisho.gui_core.help;

public class ReportCalendarHelpAction extends HelpAction
{
	public ReportCalendarHelpAction()
	{
		super(HelpContext.REPORT_CALENDAR);
	}
}
