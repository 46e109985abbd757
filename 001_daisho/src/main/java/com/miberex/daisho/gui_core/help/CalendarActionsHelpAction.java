/*
 * Help action whose no-argument constructor fixes the calendar actions help context.
 */
package com.miberex.daisho.gui_core.help;

public class CalendarActionsHelpAction extends HelpAction
{
	public CalendarActionsHelpAction()
	{
		super(HelpContext.CALENDAR_ACTIONS);
	}
}
