/*
 * Help action whose no-argument constructor fixes the report preview help context.
 */
package com.miberex.daisho.gui_core.help;

public class ReportPreviewHelpAction extends HelpAction
{
	public ReportPreviewHelpAction()
	{
		super(HelpContext.REPORT_PREVIEW);
	}
}
