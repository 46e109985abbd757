/*
 * Menu action that SkypeMenuManager creates for each Skype id. After the connection manager
 * reports a connection, it calls that id through Skype.call and prints any Skype failure.
 */
package com.miberex.daisho.skype.actions;

import com.miberex.daisho.skype.utils.SkypeConnectionManager;
import com.skype.Skype;
import com.skype.SkypeException;

import org.eclipse.jface.action.Action;

/**
 * Calls a Skype user.
 */
public class StartSkypeCallAction extends Action {

	private final String skypeId;

	public StartSkypeCallAction(String skypeId) {
		this.skypeId = skypeId;
	}

	@Override
	public void run() {
		if (SkypeConnectionManager.getInstance().isConnected(true)) {
			try {
				Skype.call(skypeId);
			} catch (SkypeException e) {
				e.printStackTrace();
			}
		}
	}
}
