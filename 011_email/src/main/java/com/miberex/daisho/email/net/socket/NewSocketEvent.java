package com.miberex.daisho.email.net.socket;

import java.net.Socket;

/**
 * Event carrying a newly created socket, such as a ProgressMonitorSocket or
 * an SslProgressMonitorSocket.
 */
public class NewSocketEvent {

	/**
	 * The Socket from where the Progress events will be required.
	 */
	public final Socket socket;

	/**
	 * @param socket the newly created socket.
	 */
	public NewSocketEvent(Socket socket){
		// Listeners read this public final field directly.
		this.socket = socket;
	}

}
