package com.miberex.daisho.sync.funambol.calendar;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.sync.funambol.IModificationDataSource;
import com.miberex.daisho.sync.funambol.IModificationHandler;
import com.miberex.daisho.sync.funambol.IObjectHandlerProvider;
import com.miberex.daisho.sync.funambol.SyncDelegate;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.model.IErrorChecker;
import com.miberex.daisho.sync.model.ISyncDataSource;

/**
 * Sync versions come from the wizard's own source config: the calendar's or the tasks'.
 */
public class CalendarSyncDelegate extends SyncDelegate {

	private static final IObjectHandlerProvider provider = new ActionObjectHandlerProvider();
	private final SyncSourceConfig config;

	public CalendarSyncDelegate(SyncSourceConfig config, ISyncDataSource ds,
			IErrorChecker<DO_Action> errorChecker) {
		super(provider, ds, errorChecker);
		this.config = config;
	}

	@Override
	public long getLastFullSyncVersion() {
		return config.getLastFullSyncVersion();
	}

	@Override
	public long getLastFetchSyncVersion() {
		return config.getLastFetchSyncVersion();
	}

	@Override
	public IModificationHandler getModificationHandler(IModificationDataSource ds) {
		// A new action modification handler is returned per call, bound to the given data source
		// and to this wizard's source config.
		return new CalendarModificationHandler(ds, new CalendarObjectBuilder(), config);
	}

}
