package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.sync.funambol.Sync;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.funambol.syncclient.spds.engine.SyncSource;

/**
 * Base for sync sources holding the plain settings a SyncSource reports; all fields start null
 * until set.
 */
public abstract class AbstractSyncSource implements SyncSource {

	/**
	 * Name is a human readable name of the DataStore, it's used by the Agent
	 * for logging and to display messages to the user
	 */
	private String name = null;

	/**
	 * SourceURI is a unique ID of the DataStore, this is sent to the server
	 * during the SYNCML session.
	 */
	private String sourceURI = null;

	/**
	 * Is the SyncML type string (for example "text/x-vcard") for the PIM item
	 * transferred during the SyncML run.
	 */
	private String type = null;

	/**
	 * Stores the supported sync modes
	 */
	private String syncModes = null;

	/**
	 * Stores the timestamp of the synchronization: the timestamp is used to
	 * perform a partial synchronization of the SyncSource
	 */
	private String sync = null;

	/**
	 * Stores the sync source class
	 */
	private String sourceClass = null;

	/*
	 * Stores the timestamp of the synchronization: the timestamp is used to
	 * perform a partial synchronization of the SyncSource
	 */
	private String last = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSourceURI() {
		return sourceURI;
	}

	public void setSourceURI(String sourceURI) {
		this.sourceURI = sourceURI;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Resolves the stored type string to a MimeType, so it reflects whatever setType last
	 * received.
	 */
	public MimeType getMimeType() {
		String type = getType();
		return MimeType.fromMimeType(type);
	}

	public String getSyncModes() {
		return syncModes;
	}

	public void setSyncModes(String syncModes) {
		this.syncModes = syncModes;
	}

	public String getSync() {
		return sync;
	}

	public void setSync(String sync) {
		this.sync = sync;
	}

	public String getSourceClass() {
		return sourceClass;
	}

	public void setSourceClass(String sourceClass) {
		this.sourceClass = sourceClass;
	}

	public String getLast() {
		return last;
	}

	public void setLast(String last) {
		this.last = last;
	}

	/**
	 * Fetch-only mode is read from the global Sync instance on every call, so it is not fixed per
	 * source.
	 */
	public boolean isFetchOnly() {
		Sync sync = Sync.getInstance();
		return sync.isFetchOnly();
	}
}
