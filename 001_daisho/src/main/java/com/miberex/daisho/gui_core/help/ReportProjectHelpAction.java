/*
 * Help action whose no-argument constructor fixes the project report help context.
 */
package com.miberex.daisho.gui_core.help;

public class ReportProjectHelpAction extends HelpAction
{
	public ReportProjectHelpAction()
	{
		super(HelpContext.REPORT_PROJECTS);
	}
}
