/*
 * Help action whose no-argument constructor fixes the contact detail help context.
 */
package com.miberex.daisho.gui_core.help;

public class ContactDetailHelpAction extends HelpAction
{
	public ContactDetailHelpAction()
	{
		super(HelpContext.CONTACT_DETAIL);
	}
}
