/*
 * Logs each sync event at debug level, with one callback per event across five listener
 * interfaces, so the engine can be traced by registering one instance everywhere. Each callback
 * writes its own name and the event as rendered by a static toString overload, picked from the
 * parameter's declared type. Those helpers are public and can be used alone. Nothing is kept
 * between calls.
 */
package com.miberex.daisho.sync.funambol.util;

import com.funambol.syncclient.spds.event.SyncEvent;
import com.funambol.syncclient.spds.event.SyncItemEvent;
import com.funambol.syncclient.spds.event.SyncItemListener;
import com.funambol.syncclient.spds.event.SyncListener;
import com.funambol.syncclient.spds.event.SyncSourceEvent;
import com.funambol.syncclient.spds.event.SyncSourceListener;
import com.funambol.syncclient.spds.event.SyncStatusEvent;
import com.funambol.syncclient.spds.event.SyncStatusListener;
import com.funambol.syncclient.spds.event.SyncTransportEvent;
import com.funambol.syncclient.spds.event.SyncTransportListener;

import org.apache.log4j.Logger;

/**
 * Logs all sync listener events received for debugging purposes.
 * 
 */
public class SyncEverythingListener implements SyncListener, SyncItemListener,
	SyncSourceListener, SyncStatusListener, SyncTransportListener {

    /**
     * Logger named after this class, so log4j writes these lines only when debug is enabled for
     * it.
     */
    final Logger log = Logger.getLogger(SyncEverythingListener.class);

    @Override
    public void itemAddedByClient(SyncItemEvent event) {
	log.debug("itemAddedByClient(" + toString(event) + ")");
    }

    @Override
    public void itemAddedByServer(SyncItemEvent event) {
	log.debug("itemAddedByServer(" + toString(event) + ")");
    }

    @Override
    public void itemDeletedByClient(SyncItemEvent event) {
	log.debug("itemDeletedByClient(" + toString(event) + ")");
    }

    @Override
    public void itemDeletedByServer(SyncItemEvent event) {
	log.debug("itemDeletedByServer(" + toString(event) + ")");
    }

    @Override
    public void itemUpdatedByClient(SyncItemEvent event) {
	log.debug("itemUpdatedByClient(" + toString(event) + ")");
    }

    @Override
    public void itemUpdatedByServer(SyncItemEvent event) {
	log.debug("itemUpdatedByServer(" + toString(event) + ")");
    }

    /**
     * Source-level begin; the SyncEvent overload further down is a separate callback from another
     * interface.
     */
    @Override
    public void syncBegin(SyncSourceEvent event) {
	log.debug("sycnBegin(" + toString(event) + ")");
    }

    @Override   
    public void syncEnd(SyncSourceEvent event) {
	log.debug("sycnEnd(" + toString(event) + ")");
    }

    @Override
    public void statusReceived(SyncStatusEvent event) {
	log.debug("statusReceived(" + toString(event) + ")");
    }

    @Override
    public void statusToSend(SyncStatusEvent event) {
	log.debug("statusToSend(" + toString(event) + ")");
    }

    /**
     * The message string, including the event's data, is built before log.debug decides whether to
     * write it.
     */
    @Override
    public void dataReceived(SyncTransportEvent event) {
	log.debug("dataReceived(" + toString(event) + ")");
    }

    @Override
    public void receiveDataBegin(SyncTransportEvent event) {
	log.debug("receiveDataBegin(" + toString(event) + ")");
    }

    @Override
    public void receiveDataEnd(SyncTransportEvent event) {
	log.debug("receiveDataEnd(" + toString(event) + ")");
    }

    @Override
    public void sendDataBegin(SyncTransportEvent event) {
	log.debug("sendDataBegin(" + toString(event) + ")");
    }

    @Override
    public void sendDataEnd(SyncTransportEvent event) {
	log.debug("sendDataEnd(" + toString(event) + ")");
    }

    @Override
    public void sendFinalization(SyncEvent event) {
	log.debug("sendFinalization(" + toString(event) + ")");
    }

    @Override
    public void sendInitialization(SyncEvent event) {
	log.debug("sendInitialization(" + toString(event) + ")");
    }

    @Override
    public void sendModification(SyncEvent event) {
	log.debug("sendModification(" + toString(event) + ")");
    }

    /**
     * Engine-level events take the SyncEvent overload, which adds the message and date.
     */
    @Override
    public void syncBegin(SyncEvent event) {
	log.debug("syncBegin(" + toString(event) + ")");
    }

    @Override
    public void syncEnd(SyncEvent event) {
	log.debug("sycnEnd(" + toString(event) + ")");
    }

    @Override
    public void syncError(SyncEvent event) {
	log.debug("syncError(" + toString(event) + ")");
    }

    /**
     * Renders command, item key, type, status code and source URI after a STATUS prefix; the key
     * goes through getItemKey().getKeyAsString(), so the event needs an item key.
     */
    public static String toString(SyncStatusEvent event) {
	return "STATUS >> " + " command: " + event.getCommand() + " item: "
		+ event.getItemKey().getKeyAsString() + " type: "
		+ event.getType() + " status: " + event.getStatusCode()
		+ " source: " + event.getSourceUri();
    }

    /**
     * The prefix names the event family, so mixed log lines can be told apart.
     */
    public static String toString(SyncEvent event) {
	return "SYNC >> " + " type: " + event.getType() + " message: "
		+ event.getMessage() + " date: " + event.getDate();
    }

    /**
     * Same item-key path as the status renderer, with type and source URI.
     */
    public static String toString(SyncItemEvent event) {
	return "ITEM >> " + " type: " + event.getType() + " source: "
		+ event.getSourceUri() + " item: "
		+ event.getItemKey().getKeyAsString();
    }

    /**
     * The sync mode number is converted through AlertCode.getAlertCode before printing.
     */
    public static String toString(SyncSourceEvent event) {
	return "SOURCE >> " + " type: " + event.getType() + " mode: "
		+ AlertCode.getAlertCode(event.getSyncMode()).toString()
		+ " source: " + event.getSourceUri() + " date: "
		+ event.getDate();
    }

    /**
     * Prints getData() as concatenated text, so the log line grows with the transported payload.
     */
    public static String toString(SyncTransportEvent event) {
	return "TRANSPORT >> " + " type: " + event.getType() + " data: "
		+ event.getData();
    }
}
