/*
 * Help action whose no-argument constructor fixes the contact history help context.
 */
package com.miberex.daisho.gui_core.help;

public class ContactHistoryHelpAction extends HelpAction
{
	public ContactHistoryHelpAction()
	{
		super(HelpContext.CONTACT_HISTORY);
	}

}
