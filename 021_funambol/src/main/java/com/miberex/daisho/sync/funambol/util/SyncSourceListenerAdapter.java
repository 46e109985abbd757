/*
 * Provides a listener for every ISyncSourceListener callback that does nothing.
 */
package com.miberex.daisho.sync.funambol.util;

/**
 * Every method body is empty, so an instance can be passed where a listener is required but no
 * progress is wanted, and a subclass overrides only the events it uses without writing the rest.
 */
public class SyncSourceListenerAdapter implements ISyncSourceListener {

    @Override
    public void beginSync(int alertCode) {}

    @Override
    public void willGetNewItems(int total) {}

    @Override
    public void gotNewItem() {}

    @Override
    public void willGetUpdatedItems(int total) {}

    @Override
    public void gotUpdatedItem() {}

    @Override
    public void willGetDeletedItems(int total) {}

    @Override
    public void gotDeletedItem() {}

    @Override
    public void sendingChanges() {}

    @Override
    public void receivingChanges() {}

    @Override
    public void receivedNewItem() {}

    @Override
    public void receivedUpdatedItem() {}

    @Override
    public void receivedDeletedItem() {}

    @Override
    public void committingLocalChages() {}

    @Override
    public void willStoreNewLocalObjects(int total) {}

    @Override
    public void storedNewLocalObject() {}

    @Override
    public void willStoreUpdatedLocalObjects(int total) {}

    @Override
    public void storedUpdatedLocalObject() {}

    @Override
    public void willStoreDeletedLocalObjects(int total) {}

    @Override
    public void storedDeletedLocalObject() {}

    @Override
    public void committingRemoteChanges() {}

    @Override
    public void willStoreNewRemoteItems(int total) {}

    @Override
    public void storedNewRemoteItem() {}

    @Override
    public void willStoreUpdatedRemoteItems(int total) {}

    @Override
    public void storedUpdatedRemoteItem() {}

    @Override
    public void willStoreDeletedRemoteItems(int total) {}

    @Override
    public void storedDeletedRemoteItem() {}

    /**
     * Ending the commit needs no cleanup here, since no state is held.
     */
    @Override
    public void finishedCommitting() {}
}
