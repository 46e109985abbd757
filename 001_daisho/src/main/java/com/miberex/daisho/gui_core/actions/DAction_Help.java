/*
 * A menu or toolbar action that opens the workbench help for the context ID it was built with. Its
 * icon comes from this plug-in, and its tooltip and label come from Messages.
 */
package com.miberex.daisho.gui_core.actions;

import com.miberex.daisho.gui_core.Activator;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

public class DAction_Help extends Action {
	private String helpContextID;
	
	public DAction_Help(String helpContextID) {
		this.helpContextID = helpContextID;
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "icons/help_16-px.png")); //$NON-NLS-1$
		setToolTipText(Messages.getString("DAction_Help.1")); //$NON-NLS-1$
		setText(Messages.getString("DAction_Help.2")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		// The ID is fixed at construction and passed to the help system unchanged.
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(this.helpContextID);
	}
}
