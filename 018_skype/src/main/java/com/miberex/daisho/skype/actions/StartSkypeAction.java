/*
 * Menu action that leaves starting Skype to the shared SkypeConnectionManager instance; its label
 * comes from the actions message bundle.
 */
package com.miberex.daisho.skype.actions;

import com.miberex.daisho.skype.utils.SkypeConnectionManager;

import org.eclipse.jface.action.Action;

/**
 * Starts the installed Skype program.
 */
public class StartSkypeAction extends Action {

	public StartSkypeAction() {
		super(Messages.getString("StartSkypeAction.0")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		SkypeConnectionManager.getInstance().startSkype();
	}
}
