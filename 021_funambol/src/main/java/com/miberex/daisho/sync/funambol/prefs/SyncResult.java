package com.miberex.daisho.sync.funambol.prefs;

import com.miberex.daisho.sync.model.ISyncResult;
import com.funambol.syncclient.spds.event.SyncItemEvent;
import com.funambol.syncclient.spds.event.SyncItemListener;

/**
 * Contains a listener to count sync results. Anybody running a sync can
 * reference one of these to see the counts of the different types of sync
 * events.
 * 
 */
public class SyncResult implements ISyncResult {
    /**
     * A single listener is bound to this result object; registering it twice would double every
     * count.
     */
    private final Listener       listener          = new Listener();
    private int                  newFromServer     = 0;
    private int                  updatedFromServer = 0;
    private int                  deletedFromServer = 0;
    private int                  newFromClient     = 0;
    private int                  updatedFromClient = 0;
    private int                  deletedFromClient = 0;

    public SyncResult() {
        super();
    }

    /**
     * Returns the listener to give to the sync engine
     * 
     * @return the listener
     */
    public Listener getListener() {
        return listener;
    }

    /**
     * @return the newFromServer
     */
    public int getNewFromServer() {
        return newFromServer;
    }

    /**
     * @return the updatedFromServer
     */
    public int getUpdatedFromServer() {
        return updatedFromServer;
    }

    /**
     * @return the deletedFromServer
     */
    public int getDeletedFromServer() {
        return deletedFromServer;
    }

    /**
     * @return the newFromClient
     */
    public int getNewFromClient() {
        return newFromClient;
    }

    /**
     * @return the updatedFromClient
     */
    public int getUpdatedFromClient() {
        return updatedFromClient;
    }

    /**
     * @return the deletedFromClient
     */
    public int getDeletedFromClient() {
        return deletedFromClient;
    }

    /**
     * Inner class, so each callback increments the counters of the enclosing SyncResult. The
     * private constructor means only getListener hands one out.
     */
    public class Listener implements SyncItemListener {
        private Listener() {
        }

        public void itemAddedByServer( SyncItemEvent event ) {
            newFromServer++;
        }

        public void itemUpdatedByServer( SyncItemEvent event ) {
            updatedFromServer++;
        }

        public void itemDeletedByServer( SyncItemEvent event ) {
            deletedFromServer++;
        }

        public void itemAddedByClient( SyncItemEvent event ) {
            newFromClient++;
        }

        public void itemUpdatedByClient( SyncItemEvent event ) {
            updatedFromClient++;
        }

        public void itemDeletedByClient( SyncItemEvent event ) {
            deletedFromClient++;
        }

    }

}
