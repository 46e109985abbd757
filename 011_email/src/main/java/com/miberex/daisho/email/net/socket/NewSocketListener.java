package com.miberex.daisho.email.net.socket;

/**
 * Classes providing progress indicators can implement this interface so they receive each socket right after it was created.
 */
public interface NewSocketListener {

	/**
	 * @param event contains the socket where the monitor is configured.
	 */
	public void newSocketCreated(NewSocketEvent event);

}
