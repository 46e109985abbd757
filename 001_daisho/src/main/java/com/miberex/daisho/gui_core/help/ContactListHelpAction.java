/*
 * Help action whose no-argument constructor fixes the contact list help context.
 */
package com.miberex.daisho.gui_core.help;

public class ContactListHelpAction extends HelpAction
{
	public ContactListHelpAction()
	{
		super(HelpContext.CONTACT_LIST);
	}
}
