package com.miberex.daisho.gui_core.help;

/**
 * This <code>Action</code> is an instance of the
 * <code>HelpAction</code> class for which the help
 * context is predefined to be that of the email labels
 * view.
 */
public class EmailLabelsHelpAction extends HelpAction
{
	/**
	 * Every label comes from HelpContext, so this class only picks the constant.
	 */
	public EmailLabelsHelpAction()
	{
		super(HelpContext.EMAIL_LABELS);
	}
}
