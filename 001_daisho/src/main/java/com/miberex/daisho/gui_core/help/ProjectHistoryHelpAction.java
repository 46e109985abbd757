/*
 * Help action whose no-argument constructor fixes the project history help context.
 */
package com.miberex.daisho.gui_core.help;

public class ProjectHistoryHelpAction extends HelpAction
{
	public ProjectHistoryHelpAction()
	{
		super(HelpContext.PROJECT_HISTORY);
	}
}
