/*
 * Help action whose no-argument constructor fixes the contact report help context.
 */
package com.miberex.daisho.gui_core.help;

public class ReportContactHelpAction extends HelpAction
{
	public ReportContactHelpAction()
	{
		super(HelpContext.REPORT_CONTACT);
	}
}
