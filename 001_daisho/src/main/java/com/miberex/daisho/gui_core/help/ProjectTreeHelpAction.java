/*
 * Help action whose no-argument constructor fixes the project tree help context.
 */
package com.miberex.daisho.gui_core.help;

public class ProjectTreeHelpAction extends HelpAction
{
	public ProjectTreeHelpAction()
	{
		super(HelpContext.PROJECT_TREE);
	}
}
