package com.miberex.daisho.email.net.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.SocketFactory;

/**
 * Plain socket factory that hands out ProgressMonitorSockets and tells every registered listener
 * about each socket it creates.
 */
public class DaishoSocketFactory extends SocketFactory {

	private static DaishoSocketFactory instance = null;

	/**
	 * Static, so the listeners are shared by every instance; adding the same listener twice has no
	 * effect because this is a set.
	 */
	private static HashSet<NewSocketListener> newSocketListeners
			= new HashSet<NewSocketListener>();

	/**
	 * Each new instance replaces the shared one returned by getDefaultFactory.
	 */
	public DaishoSocketFactory() {
		instance = this;
	}

	/**
	 * Adds a new NewSocketListener to the list of registered handlers for
	 * new Sockets.
	 */
	public void addNewSocketListener(NewSocketListener listener){
		newSocketListeners.add(listener);
	}

	/**
	 * Removes a new NewSocketListener from the list of registered handlers for
	 * new Sockets.
	 */
	public void removeNewSocketListener(NewSocketListener listener){
		newSocketListeners.remove(listener);
	}

	/* (non-Javadoc)
	 * @see javax.net.SocketFactory#createSocket()
	 */
	@Override
	public Socket createSocket() throws IOException {
		ProgressMonitorSocket socket = new ProgressMonitorSocket();
		notifyListeners(socket);
		return socket;
	}

	/* (non-Javadoc)
	 * @see javax.net.SocketFactory#createSocket(java.lang.String, int)
	 */
	@Override
	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		ProgressMonitorSocket socket = new ProgressMonitorSocket(host, port);
		notifyListeners(socket);
		return socket;
	}

	/* (non-Javadoc)
	 * @see javax.net.SocketFactory#createSocket(java.net.InetAddress, int)
	 */
	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		ProgressMonitorSocket socket = new ProgressMonitorSocket(host, port);
		notifyListeners(socket);
		return socket;
	}

	/* (non-Javadoc)
	 * @see javax.net.SocketFactory#createSocket(java.lang.String, int, java.net.InetAddress, int)
	 */
	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException, UnknownHostException {
		ProgressMonitorSocket socket
				= new ProgressMonitorSocket(host, port, localHost, localPort);
		notifyListeners(socket);
		return socket;
	}

	/* (non-Javadoc)
	 * @see javax.net.SocketFactory#createSocket(java.net.InetAddress, int, java.net.InetAddress, int)
	 */
	@Override
	public Socket createSocket(InetAddress host, int port,
			InetAddress localHost, int localPort) throws IOException {
		ProgressMonitorSocket socket
				= new ProgressMonitorSocket(host, port, localHost, localPort);
		notifyListeners(socket);
		return socket;
	}

	/**
	 * Returns the shared factory, creating it on first use.
	 */
	public static DaishoSocketFactory getDefaultFactory() {
		// The constructor sets instance itself. This is unsynchronized, so two threads may each
		// build a factory here.
		if(instance == null)
			new DaishoSocketFactory();
		return instance;
	}

	private void notifyListeners(ProgressMonitorSocket socket) {
		// Listeners are called on the creating thread, after the socket has been built and before
		// it is returned.
		if(!newSocketListeners.isEmpty()){
			NewSocketEvent event = new NewSocketEvent(socket);
			for(NewSocketListener listener : newSocketListeners){
				  listener.newSocketCreated(event);
			}
		}

	}

	/**
	 * A static getDefault lets this class be named wherever a factory is looked up through
	 * getDefault.
	 */
	public static SocketFactory getDefault() {
		return getDefaultFactory();
	}

}
