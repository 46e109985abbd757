package com.miberex.daisho.sync.funambol;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.model.IErrorChecker;
import com.miberex.daisho.sync.util.ParsingResult;
import com.miberex.tools.DB.DBRuntimeException;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Checks for errors by attempting parsing of all matching sync items and return
 * a list of items that have errors.
 * 
 * @param <T>
 *            Object where errors are to be checked for.
 */
public class ErrorChecker<T extends DO_DaishoObject> implements IErrorChecker<T> {
    /**
     * Task name shown on the progress monitor while items are checked.
     */
    private static final String CHECKING_FOR_ERRRORS = Messages.getString("ErrorChecker.0"); //$NON-NLS-1$

    /**
     * Reused across calls and cleared at the start of each check, so callers holding the returned
     * list see it change on the next run.
     */
    private final List<ParsingResult<T>> results = new ArrayList<ParsingResult<T>>();

    private final AbstractDataSource ds;

    private final IObjectBuilder<T> builder;

    public ErrorChecker(final AbstractDataSource ds, final IObjectBuilder<T> builder) {
	super();
	this.ds = ds;
	this.builder = builder;
    }

    /**
     * Checks NEW mappings, then UPDATED mappings. Ignored items are included and errored items are
     * not filtered out. One unit of work is counted per mapping. With 3 new and 2 updated
     * mappings, totalWork is 5.
     */
    public List<ParsingResult<T>> getParsingErrors(final IProgressMonitor monitor) {
	results.clear();
	final List<ISyncItemMapping> newMappings = ds.getSyncItemMappings(ISyncItemMapping.SyncMapState.NEW, false,
		true);
	final List<ISyncItemMapping> updatedMappings = ds.getSyncItemMappings(ISyncItemMapping.SyncMapState.UPDATED,
		false, true);
	final int totalWork = newMappings.size() + updatedMappings.size();
	monitor.beginTask(CHECKING_FOR_ERRRORS, totalWork);
	checkForErrors(newMappings, monitor);
	checkForErrors(updatedMappings, monitor);

	return results;
    }

    private void checkForErrors(final List<ISyncItemMapping> mappings, final IProgressMonitor monitor) {
	for (final ISyncItemMapping mapping : mappings) {
	    checkForErrors(mapping);
	    monitor.worked(1);
	}
    }

    /**
     * Only results that report errors are kept; items that parse cleanly are dropped. Each mapping's
     * error flag is stored as found, and the new and updated lists leave flagged items out.
     */
    private void checkForErrors(final ISyncItemMapping mapping) {
	final ParsingResult<T> result = builder.toParsingResult(mapping);
	if (result.hasErrors()) {
	    results.add(result);
	}
	if (result.hasErrors() != mapping.hasError()) {
	    mapping.setError(result.hasErrors());
	    try {
		ds.mapHandler.store(mapping);
	    } catch (final DaishoDB_Exception e) {
		throw new DBRuntimeException(e);
	    }
	}
    }

    @Override
    public List<ParsingResult<T>> getParsingErrors() {
	return results;
    }

}
