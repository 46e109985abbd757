/*
 * Applies received calendar changes to local actions. A new entry is parsed into an action and
 * stored with its repeat exceptions. An update puts the reparsed entry onto the existing action,
 * and deleting a repeating action keeps its surviving exceptions as standalone actions. Parsing
 * goes through the builder and CalendarConverter, while storing and deleting go through the base
 * handler. Each mapping is stored at the end, either SYNCED or flagged with an error.
 */
package com.miberex.daisho.sync.funambol.calendar;

import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.business.obj.DH_Alarm_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Alarm;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.ical.util.ActionPreProcessor;
import com.miberex.daisho.ical.util.CalendarConverter;
import com.miberex.daisho.sync.funambol.IModificationDataSource;
import com.miberex.daisho.sync.funambol.IObjectBuilder;
import com.miberex.daisho.sync.funambol.IObjectHandlerProvider;
import com.miberex.daisho.sync.funambol.ModificationHandler;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;
import com.miberex.daisho.sync.util.ParsingException;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import net.fortuna.ical4j.model.Calendar;

public class CalendarModificationHandler extends ModificationHandler {

	/**
	 * Default source config, the calendar's, used by the two-argument constructor; callers syncing
	 * tasks pass their own config to the three-argument one.
	 */
	private static final SyncSourceConfig config = SyncSourcePreferences
			.getInstance().getCalendarConfig();
	private static final IObjectHandlerProvider provider = new ActionObjectHandlerProvider();
	private static final DH_Alarm_Handler alarmHandler = DH_Alarm_Handler
			.getInstance();

	public CalendarModificationHandler(IModificationDataSource ds,
			IObjectBuilder<DO_Action> builder) {
		this(ds, builder, config);
	}

	/** Judges local changes by the versions of the given source: the calendar's or the tasks'. */
	public CalendarModificationHandler(IModificationDataSource ds,
			IObjectBuilder<DO_Action> builder, SyncSourceConfig config) {
		super(ds, provider, builder, config);
	}

	@Override
	public void applyModifications() {
		// Type listeners are not notified while the modifications are applied
		stopTypeListenerNotifications();
		super.applyModifications();
		startTypeListenerNotifications();
	}

	/**
	 * Parses the mapping's data cache into an action and tags it with its calendar UID. The action
	 * is stored before the same data is read again for its exceptions, and then the mapping is
	 * linked to it.
	 */
	protected void applyNew(ISyncItemMapping mapping) {
		final String data = mapping.getDataCache();
		final MimeType mimeType = MimeType.fromMimeType(mapping.getDataType());
		try {
			final DO_Action action = (DO_Action) builder.toObject(data,
					mimeType);
			// a received action is stored with its calendar UID, so the next sync's pre-processing
			// does not store it again and send it back over a later edit from the other side
			ActionPreProcessor.setUID(action);
			store(action);

			storeExceptions(data, action);

			mapping.setMappedObject(action);
			mapping.setState(ISyncItemMapping.SyncMapState.SYNCED);
		} catch (final ParsingException e) {
			// A parse failure in the builder or while reading exceptions flags the mapping and
			// leaves its state as it was; an action already stored before the failure stays
			// stored.
			mapping.setError(true);
		}
		// The mapping is stored in both outcomes, so its new state or error flag persists.
		store(mapping);

	}

	/**
	 * Reads the data as an ical4j Calendar and stores each exception action that CalendarConverter
	 * derives for the given action; an empty list stores nothing.
	 */
	private void storeExceptions(final String data, final DO_Action action)
			throws ParsingException {
		final Calendar calendar = CalendarConverter.read(data);
		final List<DO_Action> exceptions = CalendarConverter.getExceptions(
				calendar, action);
		for (final DO_Action exception : exceptions) {
			store(exception);
		}
	}

	/**
	 * Reparses the updated data onto the mapped action. If the mapped key no longer loads an
	 * action, one is built from the updated data and the rest of the update runs on it.
	 */
	protected void applyUpdate(ISyncItemMapping mapping) {
		try {
			final PrimaryKey pk = mapping.getMappedObjectPK();
			DO_Action action = (DO_Action) getOne(pk);

			if (action == null) {
				final String data = mapping.getUpdatedDataCache();
				final MimeType mimeType = MimeType.fromMimeType(mapping
						.getDataType());
				action = (DO_Action) builder.toObject(data, mimeType);
			}

			final String data = mapping.getUpdatedDataCache();
			// A repeat exception is only overwritten with the new data. A main action is first
			// stripped, then takes the new data and stores the exceptions the data carries.
			if (action.isRepeatException()) {
				updateAction(action, data);
			} else {
				removeUnwantedData(action);
				updateAction(action, data);

				storeExceptions(data, action);
			}

			ActionPreProcessor.setUID(action);
			store(action);
			// Only once the action is stored does the updated data replace the mapping's data
			// cache and the state become SYNCED; on a parse error neither changes.
			mapping.setDataCache(data);
			mapping.setState(ISyncItemMapping.SyncMapState.SYNCED);

		} catch (final ParsingException e) {
			mapping.setError(true);
		}
		store(mapping);
	}

	private void updateAction(final DO_Action action, final String data)
			throws ParsingException {
		final Calendar calendar = CalendarConverter.read(data);
		CalendarConverter.updateAction(action, calendar);
	}

	/**
	 * Strips the action before the new data is applied: its repeat is cleared, each alarm is
	 * deleted and exceptions marked deleted are removed.
	 */
	private void removeUnwantedData(final DO_Action action) {
		action.clearRepeat();

		final List<DO_Alarm> alarms = action.getAlarms();
		for (final DO_Alarm alarm : alarms) {
			delete(alarm);
		}

		// Delete the exceptions that are marked as deleted
		final List<DO_DaishoObject> objects = action.getRepeat()
				.getRptExceptions().getObjects();
		for (final DO_DaishoObject object : objects) {
			final DO_Action exception = (DO_Action) object;
			if (exception.isMarkedDeleted()) {
				// Make sure we do not get recursive deletions of all the
				// exceptions
				exception.clearRepeat();
				delete(object);
			}
		}
	}

	/**
	 * Null is ignored. A main repeating action first has its surviving exceptions saved as
	 * standalone actions; exceptions and non-repeating actions go straight to the base delete.
	 */
	protected void delete(DO_DaishoObject object) {
		if (object != null) {
			DO_Action action = (DO_Action) object;
			if (action.isRepeat() && !action.isRepeatException()) {
				saveRepeatExceptions(action);
			}
			super.delete(object);
		}
	}

	/**
	 * Each exception not marked deleted is copied, stripped of its repeat and stored as a new
	 * action; marked ones are skipped.
	 */
	private void saveRepeatExceptions(DO_Action action) {
		final DA_RepeatEntry repeat = action.getRepeat();
		final DA_RelatedList exceptionListAttr = repeat.getRptExceptions();
		final List<DO_DaishoObject> exceptions = exceptionListAttr.getObjects();
		for (final DO_DaishoObject object : exceptions) {
			final DO_Action exception = (DO_Action) object;

			if (!exception.isMarkedDeleted()) {
				final DO_Action newAction = (DO_Action) exception.copy();
				newAction.clearRepeat();
				// Save the exception as an action in its own right
				store(newAction);
			}
		}
	}

	/**
	 * Alarms are deleted through their own handler, wrapped in a HandlerCall and passed to the
	 * base class's run.
	 */
	private void delete(final DO_Alarm alarm) {
		final Runnable runnable = new HandlerCall() {

			protected void doHandlerCall() throws DaishoDB_Exception {
				alarmHandler.delete(alarm, null);
			}
		};
		run(runnable);
	}
}
