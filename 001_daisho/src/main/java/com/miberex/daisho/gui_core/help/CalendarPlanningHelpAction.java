/*
 * Help action whose no-argument constructor fixes the calendar planning help context.
 */
package com.miberex.daisho.gui_core.help;

public class CalendarPlanningHelpAction extends HelpAction
{
	public CalendarPlanningHelpAction()
	{
		super(HelpContext.CALENDAR_PLANNING);
	}
}
