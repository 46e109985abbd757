/*
 * Supplies contacts to the sync engine. The data source and committer are built on first use and
 * then cached: fetch-only mode sends nothing and only stores incoming items, otherwise a
 * SyncDataSource serializes contacts as vCards. No kind filtering applies, so every contact
 * mapping takes part.
 */
package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.core.business.obj.DH_ContactSyncMap_Handler;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;

public class ContactSyncSource extends GenericSyncSource {

	private final DH_ContactSyncMap_Handler mapHandler = DH_ContactSyncMap_Handler
			.getInstance();
	private final SyncSourceConfig config = SyncSourcePreferences.getInstance()
			.getContactConfig();
	/**
	 * Depends on config, declared just above, being initialized first; both sync versions are read
	 * once per instance.
	 */
	private final long lastFullSyncVersion = config.getLastFullSyncVersion();
	private final long lastFetchSyncVersion = config.getLastFetchSyncVersion();

	private ISyncDataSource source = null;
	private ISyncDataCommitter committer = null;

	@Override
	protected ISyncDataSource getDataSource() {
		if (source == null) {
			if (isFetchOnly()) {
				source = new FetchOnlyDataSource();
			} else {
				MimeType mimeType = getMimeType();
				ContactSyncItemBuilder contactItemBuilder = new ContactSyncItemBuilder();
				source = new SyncDataSource(this, contactItemBuilder, mapHandler,
						mimeType, lastFetchSyncVersion, lastFullSyncVersion);
			}
		}
		return source;
	}

	@Override
	protected ISyncDataCommitter getDataCommitter() {
		if (committer == null) {
			MimeType mimeType = getMimeType();
			if (isFetchOnly()) {
				committer = new FetchOnlySyncDataCommitter(mapHandler, mimeType);
			} else {
				committer = new SyncDataCommitter(mapHandler, mimeType);
			}
		}
		return committer;
	}

	@Override
	protected void incrementUpdateNumber() {
		config.incrementLastSyncCount();
	}

	@Override
	protected SyncSourceConfig getConfig() {
		// Returns the same config instance cached at construction, so incrementUpdateNumber and
		// this method act on one object.
		return config;
	}
}
