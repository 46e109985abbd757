package com.miberex.daisho.gui_core.utils;

/**
 * A listener that gives notification that a DBConnection is available.
 */
public interface DBConnectionListener {
    /**
     * The db is now connected and ready for used.
     */
    void dbConnected();
}
