/*
 * Help action whose no-argument constructor fixes the email filters help context.
 */
package com.miberex.daisho.gui_core.help;

public class EmailFiltersHelpAction extends HelpAction
{
	public EmailFiltersHelpAction()
	{
		super(HelpContext.EMAIL_FILTERS);
	}
}
