/*
 * Help action whose no-argument constructor fixes the contact radar help context.
 */
package com.miberex.daisho.gui_core.help;

public class ContactRadarHelpAction extends HelpAction
{
	public ContactRadarHelpAction()
	{
		super(HelpContext.CONTACT_RADAR);
	}
}
