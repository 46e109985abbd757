/*
 * Help action whose no-argument constructor fixes the calendar week help context.
 */
package com.miberex.daisho.gui_core.help;

public class CalendarWeekHelpAction extends HelpAction
{
	public CalendarWeekHelpAction()
	{
		super(HelpContext.CALENDAR_WEEK);
	}
}
