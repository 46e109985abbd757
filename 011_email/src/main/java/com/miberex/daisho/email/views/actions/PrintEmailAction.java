/*
 * Wraps the print function in a labelled action with an icon over the given selection provider and
 * parent shell.
 */
package com.miberex.daisho.email.views.actions;

import com.miberex.daisho.email.views.functions.PrintEmail;
import com.miberex.daisho.email.views.functions.adapters.EmailActionFunctionAdapter;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class PrintEmailAction extends EmailActionFunctionAdapter 
{
	public PrintEmailAction(ISelectionProvider selectionProvider, Shell parentShell) 
	{
		super(new PrintEmail(), selectionProvider, parentShell);
		setText(Messages.getString("PrintEmailAction.0")); //$NON-NLS-1$
		// Unlike the cached icons of the other actions, this one is looked up by plugin id on
		// every construction.
		setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.miberex.daisho.email", "images/print.png"));
	}
}
