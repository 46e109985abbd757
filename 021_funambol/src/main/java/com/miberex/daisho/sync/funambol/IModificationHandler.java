package com.miberex.daisho.sync.funambol;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Handler that applies modification in the given implementation.
 *
 */
public interface IModificationHandler {
    /**
     * Set before applyModifications so progress is reported to this monitor.
     */
    void setProgressMonitor(IProgressMonitor progressMonitor);

    void applyModifications();
}
