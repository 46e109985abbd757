/*
 * Wraps the compose-email function in an action driven by the email adapter base class, giving it
 * a localized label and a plugin icon.
 */
package com.miberex.daisho.email.views.actions;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.views.functions.ComposeEmailFunction;
import com.miberex.daisho.email.views.functions.adapters.EmailActionFunctionAdapter;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;

public class ComposeEmailAction extends EmailActionFunctionAdapter
{
	/**
	 * Resolved once at class initialization and shared by every instance.
	 */
	private static final ImageDescriptor imageDescriptor = ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "images/compose-email.png");
	
	public ComposeEmailAction(Shell parentShell) {
		// No selection provider is taken; null is passed to the adapter in its place.
		super(new ComposeEmailFunction(), null, parentShell);
		setText(Messages.getString("ComposeEmailAction.0")); //$NON-NLS-1$
		setImageDescriptor(imageDescriptor);
	}
}
