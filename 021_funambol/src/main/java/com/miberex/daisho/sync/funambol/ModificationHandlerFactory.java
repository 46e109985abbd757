/*
 * Builds a modification handler for contacts, actions and notes by pairing a data source with the
 * matching object builder and handler class. The no-argument variants, and the action variant that
 * takes a config, fetch the type's singleton sync map handler and wrap it in a background data
 * source. The overloads that take a data source let the caller supply the mappings directly. Only
 * getActionHandler(config) passes a SyncSourceConfig to its handler.
 */
package com.miberex.daisho.sync.funambol;

import com.miberex.daisho.core.business.obj.DH_ActionSyncMap_Handler;
import com.miberex.daisho.core.business.obj.DH_ContactSyncMap_Handler;
import com.miberex.daisho.core.business.obj.DH_NoteSyncMap_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_QuickNote;
import com.miberex.daisho.core.interfaces.ISyncMapHandler;
import com.miberex.daisho.sync.funambol.background.BackgroundDataSource;
import com.miberex.daisho.sync.funambol.calendar.CalendarModificationHandler;
import com.miberex.daisho.sync.funambol.calendar.CalendarObjectBuilder;
import com.miberex.daisho.sync.funambol.contact.ContactBackgroundDataSource;
import com.miberex.daisho.sync.funambol.contact.ContactModificationHandler;
import com.miberex.daisho.sync.funambol.contact.ContactObjectBuilder;
import com.miberex.daisho.sync.funambol.note.NoteModificationHandler;
import com.miberex.daisho.sync.funambol.note.NoteObjectBuilder;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;

public class ModificationHandlerFactory {

    public static IModificationHandler getContactHandler() {
	final ISyncMapHandler mapHandler = DH_ContactSyncMap_Handler.getInstance();
	// The contact variant needs an IContactModificationDataSource, so it uses the contact-specific
	// background source, which also provides merge data.
	final IContactModificationDataSource ds = new ContactBackgroundDataSource(mapHandler);
	return getContactHandler(ds);
    }

    public static IModificationHandler getContactHandler(final IContactModificationDataSource ds) {
	final IObjectBuilder<DO_Contact> builder = new ContactObjectBuilder();
	return new ContactModificationHandler(ds, builder);
    }

    /**
     * Actions use the calendar builder and calendar modification handler, judging local changes by
     * the versions of the given source: the calendar's or the tasks'.
     */
    public static IModificationHandler getActionHandler(final SyncSourceConfig config) {
	final ISyncMapHandler mapHandler = DH_ActionSyncMap_Handler.getInstance();
	final IModificationDataSource ds = new BackgroundDataSource(mapHandler);
	return new CalendarModificationHandler(ds, new CalendarObjectBuilder(), config);
    }

    /**
     * Uses the same calendar builder and handler as the config variant but passes no
     * SyncSourceConfig.
     */
    public static IModificationHandler getActionHandler(final IModificationDataSource ds) {
	final IObjectBuilder<DO_Action> builder = new CalendarObjectBuilder();
	return new CalendarModificationHandler(ds, builder);
    }

    public static IModificationHandler getNoteHandler() {
	final ISyncMapHandler mapHandler = DH_NoteSyncMap_Handler.getInstance();
	final IModificationDataSource ds = new BackgroundDataSource(mapHandler);
	return getNoteHandler(ds);
    }

    /**
     * Each call creates a new NoteObjectBuilder.
     */
    public static IModificationHandler getNoteHandler(final IModificationDataSource ds) {
	final IObjectBuilder<DO_QuickNote> builder = new NoteObjectBuilder();
	return new NoteModificationHandler(ds, builder);
    }

}
