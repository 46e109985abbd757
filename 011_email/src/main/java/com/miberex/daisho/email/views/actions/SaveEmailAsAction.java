/*
 * Wraps the save-as function in an action with a localized label and an icon, handing the
 * selection provider and parent shell to the email adapter base class.
 */
package com.miberex.daisho.email.views.actions;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.views.functions.SaveEmailAs;
import com.miberex.daisho.email.views.functions.adapters.EmailActionFunctionAdapter;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class SaveEmailAsAction extends EmailActionFunctionAdapter
{
	/**
	 * Looked up once when the class initializes, so Activator.getDefault() runs then and all
	 * instances share this descriptor.
	 */
	private static final ImageDescriptor imageDescriptor = ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "images/save.png");
	
	public SaveEmailAsAction(ISelectionProvider selectionProvider, Shell parentShell) {
		
		super(new SaveEmailAs(), selectionProvider, parentShell);
		setImageDescriptor(imageDescriptor);
		setText(Messages.getString("SaveEmailAsAction.0")); //$NON-NLS-1$
	}

}
