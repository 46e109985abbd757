package com.miberex.daisho.sync.funambol;

import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;
import com.miberex.daisho.sync.model.ISyncResult;
import com.miberex.daisho.sync.model.ISyncRunner;
import com.miberex.daisho.sync.model.SynchronizeException;
import com.funambol.syncclient.spdm.DMException;
import com.funambol.syncclient.spds.AuthenticationException;
import com.funambol.syncclient.spds.UpdateException;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * 	Runs fetch-only or full syncs for a single sync source configuration.
 *
 */
public class SyncRunner implements ISyncRunner {
	
	private static final String FETCHING_MODIFICATIONS = Messages.getString("SyncRunner.0"); //$NON-NLS-1$
	private static final String FINISHED_FETCHING = Messages.getString("SyncRunner.1"); //$NON-NLS-1$
	private static final String APPLYING_MODIFICATIONS = Messages.getString("SyncRunner.2"); //$NON-NLS-1$
	private static final String FINISHED_APPLYING = Messages.getString("SyncRunner.3"); //$NON-NLS-1$

	private static final SyncSourcePreferences prefs = SyncSourcePreferences.getInstance();
	/** log4j resource for logging debug and errors. */ 
	private static final Logger log = Logger.getLogger(AbstractDataSource.class);

	/**
	 * 	Dependent on a particular source configuration.
	 */
	private final SyncSourceConfig config; 
	
	/**
	 * 	Creates the sync runner with the configuration.
	 * 	@param config	Configuration the syncs will be based on.
	 */
	public SyncRunner(SyncSourceConfig config) {
		this.config = config;
	}

	public ISyncResult fetchRemoteModifications(IProgressMonitor monitor) throws SynchronizeException, InterruptedException {
		
		// The fetch count rises before the sync runs, so it grows even if the fetch throws.
		this.config.incrementLastFetchCount();
		SubMonitor subMonitor = SubMonitor.convert(monitor);
		subMonitor.setTaskName(FETCHING_MODIFICATIONS);
		ISyncResult result = sync(true, subMonitor);
		subMonitor.setTaskName(FINISHED_FETCHING);
		prefs.save();
		return result;
	}

	public ISyncResult applyLocalModifications(IProgressMonitor monitor) throws SynchronizeException, InterruptedException {
		
		SubMonitor subMonitor = SubMonitor.convert(monitor);
		subMonitor.setTaskName(APPLYING_MODIFICATIONS);
		ISyncResult result = sync(false, subMonitor);
		subMonitor.setTaskName(FINISHED_APPLYING);
		// Counters change only after a successful sync: the sync count goes up and the fetch count
		// resets to zero, then both are saved.
		this.config.incrementLastSyncCount();
		this.config.resetLastFetchCount();
		prefs.save();
		return result;
	}
	


	public boolean isFetchCancelable() {
		return true;
	}
	
	public boolean isSendCancelable() {
		return true;
	}

	/**
	 * 	Initialize a sync4j to run either a full synch or fetch only.
	 * 
	 * 	@param fetchOnly	If false, a full sync will be performed, otherwise only a fetch will be done.
	 *  @param monitor		The monitor to be used for showing and canceling progress.
	 *  
	 * 	@return The result of the sync operation.
	 * 	@throws SynchronizeException
	 * 	@throws InterruptedException	If the user has canceled the operation, an interrupted exception will be thrown.
	 */
	private ISyncResult sync(boolean fetchOnly, SubMonitor monitor) throws SynchronizeException, InterruptedException {
		
		ISyncResult result = null;
		
		try {
            // Uses the shared Sync instance, so setting fetchOnly here affects any other user of
            // that instance.
            Sync sync = Sync.getInstance();
            sync.setFetchOnly(fetchOnly);
			result = sync.startSync(monitor, config);
		}
		catch (AuthenticationException e) {
			throw new SynchronizeException(SynchronizeException.Type.BAD_AUTH, e);
		}
		catch (UpdateException e) {
			throw new SynchronizeException(SynchronizeException.Type.UPDATE, e);
		}
		catch (IOException e) {
			throw new SynchronizeException(SynchronizeException.Type.IO, e);
		}
		catch (DMException e) {
			throw new SynchronizeException(SynchronizeException.Type.DEVICE_MANAGER, e);
		}
		catch (Exception e) {
			log.error(e.getMessage(),e);

			if (SynchronizeException.Type.CANCELED.message.equals(e.getMessage())) {
				throw new InterruptedException(e.getMessage());
			}
			
			// Exceptions of any other type are classified from their message text.
			SynchronizeException.Type exceptionType = getExceptionType(e);
			
			throw new SynchronizeException(exceptionType, e);
		}
		
		return result;
	}

	/**
	 *	Determine which exception type is relevant for the sync exception that's been encountered.
	 * 
	 * @param e The sync exception that has occurred. Cannot be null. 
	 * @return The type of exception.
	 */
	private SynchronizeException.Type getExceptionType(Exception e) {

		SynchronizeException.Type exceptionType;

		String message = e.getMessage();
		if (message != null) {
			// Checks run in order, so a message with both "404" and "authorized" is classed as
			// SOURCE.
			if (message.contains("404")) { //$NON-NLS-1$
				exceptionType = SynchronizeException.Type.SOURCE;
			} 
			else if (message.contains("authorized")) { //$NON-NLS-1$
				exceptionType = SynchronizeException.Type.BAD_AUTH;
			} 
			else if (message.contains("initializing")) { //$NON-NLS-1$
				exceptionType = SynchronizeException.Type.IO;
			} 
			else {
				exceptionType = SynchronizeException.Type.UNKNOWN;
			}
		} 
		else {
			// A null message always maps to UNKNOWN.
			exceptionType = SynchronizeException.Type.UNKNOWN;
		}

		return exceptionType;
	}
			

}
