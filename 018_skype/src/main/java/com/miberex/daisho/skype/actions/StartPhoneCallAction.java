package com.miberex.daisho.skype.actions;

import com.miberex.daisho.skype.CallType;
import com.miberex.daisho.skype.utils.SkypeConnectionManager;
import com.skype.Skype;
import com.skype.SkypeException;

import org.eclipse.jface.action.Action;

/**
 * Calls a telephone number through Skype; every call type is dialled the same way.
 */
public class StartPhoneCallAction extends Action {

	private final String number;

	/**
	 * The number is the telephone's system format from SkypeMenuManager; callType is not kept.
	 */
	public StartPhoneCallAction(String number, CallType callType) {
		this.number = number;
	}

	@Override
	public void run() {
		if (SkypeConnectionManager.getInstance().isConnected(true)) {
			try {
				// A failure is only printed to the error stream.
				Skype.call(number);
			} catch (SkypeException e) {
				e.printStackTrace();
			}
		}
	}
}
