/*
 * Wraps the open-email function in an action with a localized label and an icon, passing the
 * selection provider and parent shell through to the email adapter base class.
 */
package com.miberex.daisho.email.views.actions;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.views.functions.OpenEmail;
import com.miberex.daisho.email.views.functions.adapters.EmailActionFunctionAdapter;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class OpenEmailInNewWindowAction extends EmailActionFunctionAdapter 
{
	/**
	 * Resolved a single time during class initialization, which is when Activator.getDefault() is
	 * called; every instance reuses it.
	 */
	private static final ImageDescriptor imageDescriptor = ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "images/new-window.png");
	
	public OpenEmailInNewWindowAction(ISelectionProvider selectionProvider, Shell parentShell) {
		super(new OpenEmail(), selectionProvider, parentShell);
		setText(Messages.getString("OpenEmailInNewWindowAction.0")); //$NON-NLS-1$
		setImageDescriptor(imageDescriptor);
	}
}
