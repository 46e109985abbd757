package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.core.business.obj.DH_NoteSyncMap_Handler;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;

/**
 * a Funambol syncsource that synchronyzes Daisho Notes.
 *
 */
public class NoteSyncSource extends GenericSyncSource {

	/**
	 * Both versions are read once, when the source is built, and stay fixed for the whole sync.
	 */
	private final DH_NoteSyncMap_Handler mapHandler = DH_NoteSyncMap_Handler.getInstance();

	// sync source config
	private final SyncSourceConfig config = SyncSourcePreferences.getInstance().getNoteConfig();

	private final long lastFullSyncVersion = config.getLastFullSyncVersion();
	private final long lastFetchSyncVersion = config.getLastFetchSyncVersion();

	private ISyncDataSource source = null;
	private ISyncDataCommitter committer = null;

	@Override
	protected ISyncDataSource getDataSource() {

		if (source == null) {

			// The fetch-only decision is made on the first call only; the source that is chosen is
			// kept for the rest of the sync.
			if (isFetchOnly()) {
				// if only remote changes more recent than the latest sync must be applied
				source = new FetchOnlyDataSource();
			}
			else {
				// local changes wanted
				final MimeType mimeType = getMimeType();
				final NoteSyncItemBuilder builder = new NoteSyncItemBuilder();
				source = new SyncDataSource(this, builder, mapHandler, mimeType, lastFetchSyncVersion, lastFullSyncVersion);
			}
		}

		return source;
	}

	@Override
	protected ISyncDataCommitter getDataCommitter() {

		if (committer == null) {

			// pick a data committer depending on whether the source is fetch only
			final MimeType mimeType = getMimeType();
			// The committer must match the data source, so it uses the same fetch-only test.
			if (isFetchOnly()) {
				// data committer
				committer = new FetchOnlySyncDataCommitter(mapHandler, mimeType);
			}
			else {
				committer = new SyncDataCommitter(mapHandler, mimeType);
			}
		}

		return committer;
	}

	@Override
	protected void incrementUpdateNumber() {
		// increment sync number
		config.incrementLastSyncCount();
	}

	@Override
	protected SyncSourceConfig getConfig() {
		return config;
	}
}
