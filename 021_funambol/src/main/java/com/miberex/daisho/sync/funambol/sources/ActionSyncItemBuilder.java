/*
 * Serializes an action to calendar text for sync, using the Funambol-compatible conversion in the
 * calendar version fixed at construction.
 */
package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.ical.util.CalendarConverter;
import com.miberex.daisho.sync.funambol.prefs.MimeType;

import net.fortuna.ical4j.model.Calendar;

public class ActionSyncItemBuilder extends SyncItemBuilder {

	final CalendarConverter.Version version;

	public ActionSyncItemBuilder(final CalendarConverter.Version version) {
		this.version = version;
	}

	@Override
	protected String getSyncItemData(DO_DaishoObject object, MimeType mimeType) {
		// A null object gives null data. Any conversion failure, including an object that is not a
		// DO_Action failing the cast, is rethrown as an unchecked DaishoSyncException.
		if (object != null) {
			try {
				DO_Action action = (DO_Action) object;
				Calendar calendar = CalendarConverter.toCalendar(action,
						CalendarConverter.Compatibility.FUNAMBOL, version);
				return CalendarConverter.toString(calendar);
			} catch (Exception e) {
				throw new DaishoSyncException(e);
			}
		} else {
			return null;
		}
	}
}
