/*
 * Help action whose no-argument constructor fixes the contact actions help context.
 */
package com.miberex.daisho.gui_core.help;

public class ContactActionsHelpAction extends HelpAction
{
	public ContactActionsHelpAction()
	{
		super(HelpContext.CONTACT_ACTIONS);
	}
}
