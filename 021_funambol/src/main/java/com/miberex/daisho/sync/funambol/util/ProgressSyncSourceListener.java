/*
 * Turns sync-engine progress callbacks into Eclipse progress reporting. Each phase-start callback
 * opens a SubMonitor child of the parent monitor, sized to the announced item total. Each per-item
 * callback feeds that child through a shared throttle. The three item counters are zeroed by reset
 * at the start of the sync, of receiving and of each commit, so callbacks must arrive phase by
 * phase on one instance. Cancellation is checked only while the current phase was started with
 * checking on, and it surfaces as a RuntimeException.
 */
package com.miberex.daisho.sync.funambol.util;

import com.miberex.daisho.sync.model.SynchronizeException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Implementation of the ISyncSourceListener interface that reports progress to
 * an IProgressMonitor.
 * 
 * 
 */
public class ProgressSyncSourceListener implements ISyncSourceListener {

    /**
     * Message patterns handed to String.format in updateTask; the item-kind strings are passed in
     * as arguments.
     */
    private final static String NEW = Messages
	    .getString("ProgressSyncSourceListener.0"); //$NON-NLS-1$
    private final static String UPDATED = Messages
	    .getString("ProgressSyncSourceListener.1"); //$NON-NLS-1$
    private final static String DELETED = Messages
	    .getString("ProgressSyncSourceListener.2"); //$NON-NLS-1$
    private final static String FETCHING = Messages
	    .getString("ProgressSyncSourceListener.3"); //$NON-NLS-1$
    private final static String RECEIVED = Messages
	    .getString("ProgressSyncSourceListener.4"); //$NON-NLS-1$
    private final static String STORING_LOCAL = Messages
	    .getString("ProgressSyncSourceListener.5"); //$NON-NLS-1$
    private final static String STORING_REMOTE = Messages
	    .getString("ProgressSyncSourceListener.6"); //$NON-NLS-1$

    /**
     * Totals come from the will* callbacks and counts from the per-item callbacks; the counts are
     * shared by fetching, receiving and storing, and are zeroed only in reset, not when a new
     * total arrives.
     */
    int newItemTotal = 0;
    int newItemCount = 0;
    int updatedItemTotal = 0;
    int updatedItemCount = 0;
    int deletedItemTotal = 0;
    int deletedItemCount = 0;

    /**
     * Child monitor of the current phase; it is finished each time a new one replaces it.
     */
    private SubMonitor child = null;
    final SubMonitor monitor;
    private boolean checkCancel;

    /**
     * Creates a new ProgressSyncSourceListener
     * 
     * @param pmonitor
     */
    public ProgressSyncSourceListener(IProgressMonitor pmonitor) {
	// The parent gets 20 ticks; each fetch phase claims 4 of them and each receive or store phase
	// claims 1.
	this.monitor = SubMonitor.convert(pmonitor);
	this.monitor.setWorkRemaining(20);
    }

    @Override
    public void beginSync(int alertCode) {
	reset(Messages.getString("ProgressSyncSourceListener.7")); //$NON-NLS-1$
    }

    @Override
    public void willGetNewItems(int total) {
	newItemTotal = total;
	newTask(4, total, true);
    }

    @Override
    public void gotNewItem() {
	updateTask(FETCHING, NEW, newItemCount++, newItemTotal);
    }

    @Override
    public void willGetUpdatedItems(int total) {
	updatedItemTotal = total;
	newTask(4, total, true);
    }

    @Override
    public void gotUpdatedItem() {
	updateTask(FETCHING, UPDATED, updatedItemCount++, updatedItemTotal);
    }

    @Override
    public void willGetDeletedItems(int total) {
	deletedItemTotal = total;
	newTask(4, total, true);
    }

    @Override
    public void gotDeletedItem() {
	updateTask(FETCHING, DELETED, deletedItemCount++, deletedItemTotal);
    }

    @Override
    public void sendingChanges() {
	if (child != null) {
	    child.done();
	}
	// Finishes the last fetch child but opens none, so the send step only changes the parent's
	// task name.
	monitor.setTaskName(Messages.getString("ProgressSyncSourceListener.8")); //$NON-NLS-1$
    }

    @Override
    public void receivingChanges() {
	reset(Messages.getString("ProgressSyncSourceListener.9")); //$NON-NLS-1$
	// A one-unit child gives interval 1/10 = 0, so every received item is reported.
	newTask(1, 1, true);
    }

    @Override
    public void receivedNewItem() {
	updateTask(RECEIVED, newItemCount++, NEW);
    }

    @Override
    public void receivedUpdatedItem() {
	updateTask(RECEIVED, updatedItemCount++, UPDATED);
    }

    @Override
    public void receivedDeletedItem() {
	updateTask(RECEIVED, deletedItemCount++, DELETED);
    }

    @Override
    public void committingLocalChages() {
	reset(Messages.getString("ProgressSyncSourceListener.10")); //$NON-NLS-1$
    }

    @Override
    public void willStoreNewLocalObjects(int total) {
	newItemTotal = total;
	newTask(1, total, false);
    }

    @Override
    public void storedNewLocalObject() {
	updateTask(STORING_LOCAL, NEW, newItemCount++, newItemTotal);
    }

    @Override
    public void willStoreUpdatedLocalObjects(int total) {
	updatedItemTotal = total;
	newTask(1, total, false);
    }

    @Override
    public void storedUpdatedLocalObject() {
	updateTask(STORING_LOCAL, UPDATED, updatedItemCount++, updatedItemTotal);
    }

    @Override
    public void willStoreDeletedLocalObjects(int total) {
	deletedItemTotal = total;
	newTask(1, total, false);
    }

    @Override
    public void storedDeletedLocalObject() {
	updateTask(STORING_LOCAL, DELETED, deletedItemCount++, deletedItemTotal);
    }

    @Override
    public void committingRemoteChanges() {
	reset(Messages.getString("ProgressSyncSourceListener.11")); //$NON-NLS-1$
    }

    @Override
    public void willStoreNewRemoteItems(int total) {
	newItemTotal = total;
	newTask(1, total, false);
    }

    @Override
    public void storedNewRemoteItem() {
	// Pre-increment here, so the first remote item is reported as 1, where the fetch and local
	// store callbacks report their first item as 0.
	updateTask(STORING_REMOTE, NEW, ++newItemCount, newItemTotal);
    }

    @Override
    public void willStoreUpdatedRemoteItems(int total) {
	updatedItemTotal = total;
	newTask(1, total, false);
    }

    @Override
    public void storedUpdatedRemoteItem() {
	updateTask(STORING_REMOTE, UPDATED, ++updatedItemCount, updatedItemTotal);
    }

    @Override
    public void willStoreDeletedRemoteItems(int total) {
	deletedItemTotal = total;
	newTask(1, total, false);
    }

    @Override
    public void storedDeletedRemoteItem() {
	updateTask(STORING_REMOTE, DELETED, ++deletedItemCount, deletedItemTotal);
    }

    @Override
    public void finishedCommitting() {
	monitor.setTaskName(Messages.getString("ProgressSyncSourceListener.12")); //$NON-NLS-1$
	monitor.done();
    }

    /**
     * interval is how many per-item calls pass between reports; count is how many have passed
     * since the last one.
     */
    private int interval = 1;
    private int count = 0;

    private void newTask(int ticks, int total, boolean checkCancel) {
	// Stored before checking, so a storing phase (false) is never cancelled, not even by a cancel
	// made during the preceding fetch.
	this.checkCancel = checkCancel;
	checkCancel();
	yield();

	if (child != null) {
	    child.done();
	}

	// Each child is a slice of ticks of the parent and then gets total units of its own work.
	child = monitor.newChild(ticks);
	child.setWorkRemaining(total);
	// Reports every tenth of the phase: a total of 25 gives interval 2, and totals below 10 give
	// 0, which updateTask treats as report on every call.
	interval = total / 10;
    }

    private void updateTask(String message, Object... args) {
	count++;
	// Example with interval 2: calls one and two raise count to 2, the second call reports and
	// passes worked(2), then count restarts at 0.
	if (interval == 0 || count % interval == 0) {
	    // check every 10% through
	    checkCancel();

	    // args arrive in the order each caller gives them and fill the pattern's placeholders.
	    message = String.format(message, args);
	    child.setTaskName(message);
	    child.worked(count);
	    count = 0;
	}
    }

    private void checkCancel() {
	if (checkCancel && monitor.isCanceled()) {
	    monitor.setTaskName(Messages.getString("ProgressSyncSourceListener.13")); //$NON-NLS-1$
	    // Unchecked, so it propagates out of the engine's callback without a throws clause; its
	    // message comes from the CANCELED type.
	    throw new RuntimeException(
		    SynchronizeException.Type.CANCELED.message);
	}
    }

    /**
     * Counters restart at zero, but the totals and the current child stay as they are.
     */
    private void reset(String message) {
	checkCancel();
	monitor.setTaskName(message);
	newItemCount = 0;
	updatedItemCount = 0;
	deletedItemCount = 0;
    }

    private void yield() {
	Display.getDefault().syncExec(null);
    }
}
