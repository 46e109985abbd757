/*
 * Help action whose no-argument constructor fixes the email details help context.
 */
package com.miberex.daisho.gui_core.help;

public class EmailDetailsHelpAction extends HelpAction
{
	public EmailDetailsHelpAction()
	{
		super(HelpContext.EMAIL_DETAILS);
	}
}
