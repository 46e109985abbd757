package com.miberex.daisho.gui_core.help;

/**
 * This <code>Action</code> is an instance of the
 * <code>HelpAction</code> class for which the help
 * context is predefined to be the general context help.
 */
public class ContextHelpAction extends HelpAction
{
	/**
	 * Opens help for the general context id rather than a view-specific one.
	 */
	public ContextHelpAction()
	{
		super(HelpContext.CONTEXT);
	}
}
