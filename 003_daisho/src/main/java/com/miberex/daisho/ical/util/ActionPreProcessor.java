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
			if (!StringFunctions.notEmpty(action.getUID())) {
				try {
					action.setCalendarUID(String.valueOf(action.toURI()));
					handler.store(action, null);
				}
				catch (URISyntaxException e) {
					log.error(e.getMessage(), e);
				}
				catch (DaishoDB_Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		}
	}
}
