/*
 * Help action whose no-argument constructor fixes the email list help context.
 */
package com.miberex.daisho.gui_core.help;

public class EmailListHelpAction extends HelpAction
{
	public EmailListHelpAction()
	{
		super(HelpContext.EMAIL_LIST);
	}
}
