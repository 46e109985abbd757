/*
 * Turns calendar text into actions for the sync. The parsing result, holding the action or the
 * error, comes from CalendarConverter, and the mime type is not consulted.
 */
package com.miberex.daisho.sync.funambol.calendar;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.ical.util.CalendarConverter;
import com.miberex.daisho.sync.funambol.ObjectBuilder;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.util.ParsingResult;

public class CalendarObjectBuilder extends ObjectBuilder<DO_Action> {

	@Override
	public ParsingResult<DO_Action> toParsingResult(final String data,
			final MimeType mimeType) {
		return CalendarConverter.toAction(data);
	}

}
