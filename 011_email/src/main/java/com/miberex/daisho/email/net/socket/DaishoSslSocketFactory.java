package com.miberex.daisho.email.net.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class implements {@link SSLSocketFactory} using a delegation pattern
 * trying to use the default implementation of {@link SSLSocketFactory}
 * implemented by the Java virtual machine.
 *
 * At the same time, this class is also a source of notifications for
 * {@link NewSocketEvent}'s for each Socket created.
 *
 * @see SSLSocketFactory
 */
public class DaishoSslSocketFactory extends SSLSocketFactory {

	/**
	 * Lazy shared instance, created unsynchronized in getDefaultFactory.
	 */
	private static DaishoSslSocketFactory DAISHO_FACTORY;

	/**
	 * Every created socket is delegated to the JVM default SSLSocketFactory and then wrapped.
	 */
	private SSLSocketFactory factory = getFactory();

	/**
	 * Static, so listeners are shared across instances; duplicates are ignored because this is a
	 * set.
	 */
	private static HashSet<NewSocketListener> newSocketListeners
		= new HashSet<NewSocketListener>();

	/**
	 * Get the Daisho Default back end factory, which delegates the processing
	 * to the Java VM default SSLSocketFactory.
	 */
	public static DaishoSslSocketFactory getDefaultFactory() {
		if(DAISHO_FACTORY == null)
			DAISHO_FACTORY = new DaishoSslSocketFactory();
		return DAISHO_FACTORY;
	}

	/**
	 * Returns the Java VM default SSLSocketFactory.
	 */
	private SSLSocketFactory getFactory() {
		return (SSLSocketFactory) SSLSocketFactory.getDefault();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port,
			boolean autoClose) throws IOException {

		// Only this overload stores a new factory into the field; the others call getFactory and
		// discard the result, so they depend on the field initializer.
		if(factory == null)
			factory = getFactory();
		SSLSocket socket
				= (SSLSocket) factory.createSocket(s, host, port, autoClose);

		// Listeners and the caller both get the wrapper, never the raw SSLSocket.
		final SslProgressMonitorSocket monitor
				= new SslProgressMonitorSocket(socket);
		notifyListeners(monitor);
		return monitor;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		if (factory == null)
			getFactory();
		return factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		if (factory == null)
			getFactory();
		return factory.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		if (factory == null)
			getFactory();
		SSLSocket socket = (SSLSocket) factory.createSocket(host, port);
		SslProgressMonitorSocket monitor = new SslProgressMonitorSocket(socket);
		notifyListeners(monitor);
		return monitor;
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		if (factory == null)
			getFactory();
		SSLSocket socket = (SSLSocket) factory.createSocket(host, port);
		SslProgressMonitorSocket monitor = new SslProgressMonitorSocket(socket);
		notifyListeners(monitor);
		return monitor;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException, UnknownHostException {
		if (factory == null)
			getFactory();
		SSLSocket socket
			= (SSLSocket) factory.createSocket(host, port, localHost, localPort);
		SslProgressMonitorSocket monitor = new SslProgressMonitorSocket(socket);
		notifyListeners(monitor);
		return monitor;
	}

	@Override
	public Socket createSocket(InetAddress host, int port,
			InetAddress localHost, int localPort) throws IOException {
		if (factory == null)
			getFactory();
		SSLSocket socket
			= (SSLSocket) factory.createSocket(host, port, localHost, localPort);
		SslProgressMonitorSocket monitor = new SslProgressMonitorSocket(socket);
		notifyListeners(monitor);
		return monitor;
	}

	/**
	 * Listeners run synchronously, once per created socket, before the socket is returned.
	 */
	private void notifyListeners(SslProgressMonitorSocket monitor) {
		if(!newSocketListeners.isEmpty()){
			NewSocketEvent event = new NewSocketEvent(monitor);
			for(NewSocketListener listener : newSocketListeners){
				  listener.newSocketCreated(event);
			}
		}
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

	/**
	 * A static getDefault lets this class be named wherever an SSL factory is looked up through
	 * getDefault.
	 */
	public static SocketFactory getDefault() {
		return getDefaultFactory();
	}

}
