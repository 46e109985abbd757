/*
 * Reports six counts: items new, updated and deleted, each from the server and from the client.
 */
package com.miberex.daisho.sync.model;

public interface ISyncResult {

	public int getNewFromServer();

	public int getUpdatedFromServer();

	public int getDeletedFromServer();

	public int getNewFromClient();

	public int getUpdatedFromClient();

	public int getDeletedFromClient();

}
