/*
 * Help action whose no-argument constructor fixes the project actions help context.
 */
package com.miberex.daisho.gui_core.help;

public class ProjectActionsHelpAction extends HelpAction
{
	public ProjectActionsHelpAction()
	{
		super(HelpContext.PROJECT_ACTIONS);
	}
}
