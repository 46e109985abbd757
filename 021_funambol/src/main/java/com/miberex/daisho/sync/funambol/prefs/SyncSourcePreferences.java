/*
 * Holds the single set of four SyncSourceConfig objects (contacts, calendar, tasks and notes), all
 * backed by one DBPreferenceStore created for this class. The constructor builds each config from
 * its data type, sync source class, localized name, allowed MIME types and allowed modes. It then
 * gives each one its defaults: enabled, two-way mode, a remote name and a preferred format.
 * Callers reach the configs through getInstance and the getters, persist them with save, and get
 * the enabled ones in a fixed order from getEnabledSyncSources. Property listeners are forwarded
 * to the shared store.
 */
package com.miberex.daisho.sync.funambol.prefs;

import com.miberex.daisho.core.dbPrefs.DBPreferenceStore;
import com.miberex.daisho.sync.funambol.sources.CalendarSyncSource;
import com.miberex.daisho.sync.funambol.sources.ContactSyncSource;
import com.miberex.daisho.sync.funambol.sources.NoteSyncSource;
import com.miberex.daisho.sync.funambol.sources.TaskSyncSource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;

public class SyncSourcePreferences {
	
	private static final SyncMode SLOW = SyncMode.SLOW;
	private static final SyncMode TWO_WAY = SyncMode.TWOWAY;
	/**
	 * Every source offers the same two modes in this order, slow first, which is also the order
	 * the mode combo in the config dialog lists them.
	 */
	private static final SyncMode[] modes = { SLOW, TWO_WAY };
	
	private static final Class<?> contactSyncSource = ContactSyncSource.class;
	private static final String CONTACT_CONFIG_NAME = Messages.getString("SyncSourcePreferences.0"); //$NON-NLS-1$
	private static final MimeType[] contactFormats = {MimeType.X_VCARD};
	private static final SyncMode[] contactModes = modes;
	private static final boolean DEFAULT_CONTACT_DO_SYNC = true;
	private static final SyncMode DEFAULT_CONTACT_SYNC_MODE = TWO_WAY;
	private static final String DEFAULT_CONTACT_REMOTE_NAME = "card";
	private static final MimeType DEFAULT_CONTACT_DATA_FORMAT = MimeType.X_VCARD;

	private static final Class<?> calendarSyncSource = CalendarSyncSource.class;
	private static final String CALENDAR_CONFIG_NAME = Messages.getString("SyncSourcePreferences.1"); //$NON-NLS-1$
	/**
	 * Array order is the radio-button order in the config dialog; ICALENDAR comes first and is
	 * also the calendar default.
	 */
	private static final MimeType[] calendarFormats = {MimeType.ICALENDAR, MimeType.VCALENDAR};
	private static final SyncMode[] calendarModes = modes;
	private static final boolean DEFAULT_CALENDAR_DO_SYNC = true;
	private static final SyncMode DEFAULT_CALENDAR_SYNC_MODE = TWO_WAY;
	private static final String DEFAULT_CALENDAR_REMOTE_NAME = "event";
	private static final MimeType DEFAULT_CALENDAR_DATA_FORMAT = MimeType.ICALENDAR;

	private static final Class<?> taskSyncSource = TaskSyncSource.class;
	private static final String TASK_CONFIG_NAME = Messages.getString("SyncSourcePreferences.2"); //$NON-NLS-1$
	private static final MimeType[] taskFormats = {MimeType.ICALENDAR, MimeType.VCALENDAR};
	private static final SyncMode[] taskModes = modes;
	private static final boolean DEFAULT_TASK_DO_SYNC = true;
	private static final SyncMode DEFAULT_TASK_SYNC_MODE = TWO_WAY;
	private static final String DEFAULT_TASK_REMOTE_NAME = "task";
	private static final MimeType DEFAULT_TASK_DATA_FORMAT = MimeType.ICALENDAR;

	private static final Class<?> noteSyncSource = NoteSyncSource.class;
	private static final String NOTE_CONFIG_NAME = Messages.getString("SyncSourcePreferences.3"); //$NON-NLS-1$
	private static final MimeType[] noteFormats = {MimeType.PLAIN, MimeType.SIF_NOTE};
	private static final SyncMode[] noteModes = modes;
	private static final boolean DEFAULT_NOTE_DO_SYNC = true;
	private static final SyncMode DEFAULT_NOTE_SYNC_MODE = TWO_WAY;
	private static final String DEFAULT_NOTE_REMOTE_NAME = "note";
	private static final MimeType DEFAULT_NOTE_DATA_FORMAT = MimeType.PLAIN;

	private final SyncSourceConfig contactSourceConfig;
	private final SyncSourceConfig calendarSourceConfig;
	private final SyncSourceConfig taskSourceConfig;
	private final SyncSourceConfig noteSourceConfig;
	/**
	 * One store shared by all four configs, so a single save call persists them together.
	 */
	private final DBPreferenceStore store = new DBPreferenceStore(SyncSourcePreferences.class);

	private static SyncSourcePreferences instance = null;

	/**
	 * Creates the instance on the first call only, so the configs and their store are built when
	 * preferences are first requested; every later call returns that same object.
	 */
	public static SyncSourcePreferences getInstance() {
		if (instance == null) {
			instance = new SyncSourcePreferences();
		}
		return instance;
	}

	private SyncSourcePreferences() {
		// All four configs are constructed before any setDefaults call, and each receives the same
		// store instance.
		contactSourceConfig = new SyncSourceConfig(SyncDataType.CONTACT, contactSyncSource, CONTACT_CONFIG_NAME, contactFormats, contactModes,  store);
		calendarSourceConfig = new SyncSourceConfig(SyncDataType.CALENDAR, calendarSyncSource, CALENDAR_CONFIG_NAME, calendarFormats, calendarModes, store);
		taskSourceConfig = new SyncSourceConfig(SyncDataType.TASK, taskSyncSource, TASK_CONFIG_NAME, taskFormats, taskModes, store);
		noteSourceConfig = new SyncSourceConfig(SyncDataType.NOTE, noteSyncSource, NOTE_CONFIG_NAME, noteFormats, noteModes, store);
		
		// Every source defaults to enabled and TWO_WAY; they differ only in remote name and
		// format, for example contacts use "card" with X_VCARD and notes use "note" with PLAIN.
		contactSourceConfig.setDefaults(DEFAULT_CONTACT_DO_SYNC, DEFAULT_CONTACT_SYNC_MODE, DEFAULT_CONTACT_REMOTE_NAME, DEFAULT_CONTACT_DATA_FORMAT);
		calendarSourceConfig.setDefaults(DEFAULT_CALENDAR_DO_SYNC, DEFAULT_CALENDAR_SYNC_MODE, DEFAULT_CALENDAR_REMOTE_NAME, DEFAULT_CALENDAR_DATA_FORMAT);
		taskSourceConfig.setDefaults(DEFAULT_TASK_DO_SYNC, DEFAULT_TASK_SYNC_MODE, DEFAULT_TASK_REMOTE_NAME, DEFAULT_TASK_DATA_FORMAT);
		noteSourceConfig.setDefaults(DEFAULT_NOTE_DO_SYNC, DEFAULT_NOTE_SYNC_MODE, DEFAULT_NOTE_REMOTE_NAME, DEFAULT_NOTE_DATA_FORMAT);
	}

	public SyncSourceConfig getContactConfig() {
		return contactSourceConfig;
	}
	
	public SyncSourceConfig getCalendarConfig() {
		return calendarSourceConfig;
	}
	
	public SyncSourceConfig getTaskConfig() {
		return taskSourceConfig;
	}
	
	public SyncSourceConfig getNoteConfig() {
		return noteSourceConfig;
	}
	
	public void save() {
		// Persists, in one call, everything the four configs hold in the shared store.
		store.save();
	}

	/**
	 * Builds the list in the fixed order contact, calendar, task, note, skipping disabled sources;
	 * with only calendar and note enabled the result is [calendar, note], and with none enabled it
	 * is an empty array rather than null.
	 */
	public SyncSourceConfig[] getEnabledSyncSources() {
		List<SyncSourceConfig> configList = new ArrayList<SyncSourceConfig>();
		if (contactSourceConfig.isEnabled()) configList.add(contactSourceConfig);
		if (calendarSourceConfig.isEnabled()) configList.add(calendarSourceConfig);
		if (taskSourceConfig.isEnabled()) configList.add(taskSourceConfig);
		if (noteSourceConfig.isEnabled()) configList.add(noteSourceConfig);
		SyncSourceConfig[] array = new SyncSourceConfig[configList.size()];
		// The array is presized to the list length, so toArray fills and returns that same array.
		return configList.toArray(array);
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		// Listeners are attached to the shared store, so one registration hears changes from all
		// four sources.
		store.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		store.removePropertyChangeListener(listener);
	}
}
