/*
 * Menu action that SkypeMenuManager creates for each Skype id. When the connection manager reports
 * a connection, it asks the Skype client to open the chat window; a Skype failure is only printed.
 */
package com.miberex.daisho.skype.actions;

import com.miberex.daisho.skype.utils.SkypeConnectionManager;
import com.skype.SkypeClient;
import com.skype.SkypeException;

import org.eclipse.jface.action.Action;

/**
 * Opens Skype's chat window with a Skype user.
 */
public class StartInstantMessagingAction extends Action {

	private final String skypeId;

	public StartInstantMessagingAction(String skypeId) {
		this.skypeId = skypeId;
	}

	@Override
	public void run() {
		if (SkypeConnectionManager.getInstance().isConnected(true)) {
			try {
				SkypeClient.showChatWindow(skypeId);
			} catch (SkypeException e) {
				e.printStackTrace();
			}
		}
	}
}
