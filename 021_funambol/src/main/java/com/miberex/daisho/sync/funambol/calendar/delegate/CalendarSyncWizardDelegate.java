/*
 * Assembles the calendar sync wizard. One source config drives a runner, a data source limited to
 * to-dos or to events, and a sync delegate, and each getter builds a fresh page delegate on these
 * shared objects. The error checker reads every action mapping, whichever kind the wizard syncs.
 * The map and merge pages are turned off in the config, and their getters return null.
 */
package com.miberex.daisho.sync.funambol.calendar.delegate;

import com.miberex.daisho.sync.delegate.AbstractApplyChangesDelegate;
import com.miberex.daisho.sync.delegate.AbstractErrorDelegate;
import com.miberex.daisho.sync.delegate.AbstractFetchDelegate;
import com.miberex.daisho.sync.delegate.AbstractFinishDelegate;
import com.miberex.daisho.sync.delegate.AbstractIntroDelegate;
import com.miberex.daisho.sync.delegate.AbstractMapDelegate;
import com.miberex.daisho.sync.delegate.AbstractMergeDelegate;
import com.miberex.daisho.sync.delegate.AbstractReviewDelegate;
import com.miberex.daisho.sync.delegate.AbstractSelectionDelegate;
import com.miberex.daisho.sync.delegate.ISyncWizardDelegate;
import com.miberex.daisho.sync.funambol.calendar.CalendarDataSource;
import com.miberex.daisho.sync.funambol.calendar.CalendarErrorChecker;
import com.miberex.daisho.sync.funambol.calendar.CalendarSyncConfig;
import com.miberex.daisho.sync.funambol.calendar.CalendarSyncDelegate;
import com.miberex.daisho.sync.funambol.calendar.CalendarSyncRunner;
import com.miberex.daisho.sync.funambol.prefs.SyncDataType;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.model.Configuration;

public class CalendarSyncWizardDelegate implements ISyncWizardDelegate {

	/**
	 * These objects live as long as this wizard delegate, so every page delegate it creates shares
	 * the same checker, runner and sync state.
	 */
	private final CalendarSyncConfig config = new CalendarSyncConfig();
	private final CalendarErrorChecker errorChecker = new CalendarErrorChecker();
	private final CalendarDataSource ds;

	private final CalendarSyncRunner runner;
	private final CalendarSyncDelegate delegate;

	public CalendarSyncWizardDelegate(SyncSourceConfig sourceConfig) {
		runner = new CalendarSyncRunner(sourceConfig);
		// the pages list the kind of entry this wizard's source syncs: the task wizard's the to-dos
		ds = new CalendarDataSource(sourceConfig.getSyncDataType() == SyncDataType.TASK);
		// The sync delegate takes the same source config as the runner, so its version numbers
		// come from the source the runner was built with.
		delegate = new CalendarSyncDelegate(sourceConfig, ds, errorChecker);
	}

	public Configuration getConfig() {
		return config;
	}

	public AbstractIntroDelegate getIntroDelegate() {
		return new IntroDelegate();
	}

	public AbstractErrorDelegate getErrorDelegate() {
		return new ErrorDelegate(errorChecker);
	}

	public AbstractFetchDelegate getFetchDelegate() {
		// Fetch and apply both get this one runner, so the apply step works on what the fetch step
		// produced.
		return new FetchChangesDelegate(delegate, runner, errorChecker);
	}

	public AbstractSelectionDelegate getNewObjectDelegate() {
		return new NewItemSelectionDelegate(delegate);
	}

	public AbstractSelectionDelegate getUpdatedObjectDelegate() {
		return new UpdatedItemSelectionDelegate(delegate);
	}

	public AbstractSelectionDelegate getDeletedObjectDelegate() {
		return new DeletedItemSelectionDelegate(delegate);
	}

	public AbstractReviewDelegate getReviewDelegate() {
		return new ReviewPageDelegate(delegate);
	}

	public AbstractApplyChangesDelegate getApplyChangesDelegate() {
		return new ApplyChangesDelegate(delegate, runner);
	}

	public AbstractFinishDelegate getFinishDelegate() {
		return new FinishDelegate();
	}

	public AbstractMapDelegate getMapDelegate() {
		// This type of sync does not map so return null for this page
		return null;
	}

	public AbstractMergeDelegate getMergeDelegate() {
		// This type of sync does not need to merge so return null for this page
		return null;
	}

}
