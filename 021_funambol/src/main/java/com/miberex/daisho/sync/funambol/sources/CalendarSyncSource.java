/*
 * Supplies calendar entries or to-dos, depending on the configured sync data type, to the sync
 * engine through a data source and a committer that are built lazily. In fetch-only mode the
 * source offers no local items and the committer only stores what the server sends. Otherwise a
 * SyncDataSource serializes actions with ActionSyncItemBuilder in iCalendar or vCalendar form. Its
 * overrides limit unmapped objects, mapped pairs, deletions and history clearing to this source's
 * own kind, so entries of the other kind in the action map handler are left alone.
 */
package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.core.business.obj.DH_ActionSyncMap_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.ical.util.CalendarConverter;
import com.miberex.daisho.sync.funambol.calendar.CalendarDataSource;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.funambol.prefs.SyncDataType;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

public class CalendarSyncSource extends GenericSyncSource {

	private final DH_ActionSyncMap_Handler mapHandler = DH_ActionSyncMap_Handler
			.getInstance();
	/**
	 * getConfig reads the preferences singleton rather than a field, so it works from this
	 * initializer; the next three fields depend on config being set first, so this textual order
	 * matters.
	 */
	private final SyncSourceConfig config = getConfig();
	/**
	 * Read once per instance; a config change made later is not seen by the data source built
	 * here.
	 */
	private final long lastFullSyncVersion = config.getLastFullSyncVersion();
	private final long lastFetchSyncVersion = config.getLastFetchSyncVersion();
	private final CalendarConverter.Version version = getVersion(config);

	private ISyncDataSource source = null;
	private ISyncDataCommitter committer = null;

	@Override
	protected ISyncDataSource getDataSource() {
		// Built on the first call and then cached, so the fetch-only check is made only once per
		// instance.
		if (source == null) {
			if (isFetchOnly()) {
				source = new FetchOnlyDataSource();
			} else {
				MimeType mimeType = getMimeType();
				ActionSyncItemBuilder calendarItemBuilder = new ActionSyncItemBuilder(
						version);
				source = new SyncDataSource(this, calendarItemBuilder,
						mapHandler, mimeType, lastFetchSyncVersion,
						lastFullSyncVersion) {
					// each source sends its own kind: the task source the to-dos, the calendar
					// source the other entries
					@Override
					protected List<DO_DaishoObject> getUnmappedObjects(DO_ExternalSystem system) throws DaishoDB_Exception {
						return mapHandler.getUnmappedObjects(system, isTaskSource());
					}

					@Override
					protected List<Pair<ISyncItemMapping, DO_DaishoObject>> ownKind(List<Pair<ISyncItemMapping, DO_DaishoObject>> pairs) {
						List<Pair<ISyncItemMapping, DO_DaishoObject>> own = new ArrayList<Pair<ISyncItemMapping, DO_DaishoObject>>();
						for (Pair<ISyncItemMapping, DO_DaishoObject> pair : pairs) {
							if ((((DO_Action) pair.getE2()).getEntryType() == E_Action_Entry_Type.TODO) == isTaskSource()) {
								own.add(pair);
							}
						}
						return own;
					}

					@Override
					protected List<ISyncItemMapping> getDeletedObjectMappings(DO_ExternalSystem system) throws DaishoDB_Exception {
						return CalendarDataSource.ownKind(mapHandler.getDeletedObjectMappings(system), isTaskSource());
					}

					// a slow sync clears the history of this source's kind only
					@Override
					public void clearSyncHistory() {
						try {
							// Every mapping of the handler's type is filtered to this kind and
							// then deleted one by one. A database failure surfaces as the
							// unchecked DaishoSyncException.
							for (DO_DaishoObject mapping : CalendarDataSource.ownKind(mapHandler.getAll(mapHandler.getType(), null), isTaskSource())) {
								mapHandler.delete((ISyncItemMapping) mapping);
							}
						} catch (DaishoDB_Exception e) {
							throw new DaishoSyncException(e);
						}
					}
				};
			}
		}
		return source;
	}

	@Override
	protected ISyncDataCommitter getDataCommitter() {
		if (committer == null) {
			// The committer stores data under the same mime type that the data source serializes
			// with.
			MimeType mimeType = getMimeType();
			if (isFetchOnly()) {
				committer = new FetchOnlySyncDataCommitter(mapHandler, mimeType);
			} else {
				committer = new SyncDataCommitter(mapHandler, mimeType);
			}
		}
		return committer;
	}

	private CalendarConverter.Version getVersion(SyncSourceConfig config) {
		MimeType mimeType = config.getMimeType();
		// Any other mime type, including null, selects vCalendar.
		if (mimeType == MimeType.ICALENDAR) {
			return CalendarConverter.Version.ICAL;
		} else {
			return CalendarConverter.Version.VCAL;
		}
	}

	private boolean isTaskSource() {
		// Decides the kind used by every filter above: TASK means to-dos, anything else means the
		// other entries.
		return config.getSyncDataType() == SyncDataType.TASK;
	}

	@Override
	protected void incrementUpdateNumber() {
		config.incrementLastSyncCount();
	}

	@Override
	protected SyncSourceConfig getConfig() {
		return SyncSourcePreferences.getInstance().getCalendarConfig();
	}
}
