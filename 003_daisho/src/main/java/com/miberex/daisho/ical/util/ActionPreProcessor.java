package com.miberex.daisho.ical.util;

import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.utils.StringFunctions;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.net.URISyntaxException;

import org.apache.log4j.Logger;

/**
 * Prepares the stored actions before they are sent to a calendar peer: an action without a
 * calendar UID gets one stored, the action's URI, which is the UID the export writes for it, so
 * the UID a peer holds stays the action's own.
 */
public class ActionPreProcessor {

	private static final Logger log = Logger.getLogger(ActionPreProcessor.class);

	public static void process() {
		DH_Action_Handler handler = DH_Action_Handler.getInstance();
		for (DO_Action action : handler.getAllAction()) {
			// Only actions whose UID was just set are stored. A failed store is logged and the
			// loop goes on.
			if (setUID(action)) {
				try {
					handler.store(action, null);
				}
				catch (DaishoDB_Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Sets the action's URI as its calendar UID when it has none, without storing it; true when
	 * it was set.
	 */
	public static boolean setUID(DO_Action action) {
		// An action that already has a UID keeps it, so the UID a peer holds is never replaced.
		if (!StringFunctions.notEmpty(action.getUID())) {
			try {
				action.setCalendarUID(String.valueOf(action.toURI()));
				return true;
			}
			catch (URISyntaxException e) {
				log.error(e.getMessage(), e);
			}
		}
		return false;
	}
}
