package com.miberex.daisho.email.net.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * SSLSocket wrapper that hands out progress-monitoring streams. Every SSL call is delegated to
 * socketImpl; Socket methods that are not overridden act on this unconnected wrapper, not on the
 * wrapped socket.
 */
public class SslProgressMonitorSocket extends SSLSocket {

	private final SSLSocket socketImpl;

	public SslProgressMonitorSocket(SSLSocket socket) {
		// The super constructor creates an unconnected socket; all I/O goes through socketImpl.
		this.socketImpl = socket;
	}

	/**
	 * Internal instance of a ProgressMonitorInputStream
	 */
	private ProgressMonitorInputStream in = null;

	/**
	 * Elaborates a ProgressMonitorInputStream to the wrapped SSLSocket instance for progressive information at a later time.
	 * @throws IOException
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		// Every call wraps the stream again, and only the latest wrapper gets monitors.
		InputStream input = socketImpl.getInputStream();
		in = new ProgressMonitorInputStream(input);
		return in;
	}

	/**
	 * Add the monitor to the ProgressMonitorInputStream
	 * @param monitor (IProgressMonitor) instance of a monitor so we can show progress.
	 * @param totalWork (int) total amount of work to be done.
	 * @param message (String) message to be displayed in top when work is in progress.
	 */
	public void setInputStreamMonitor(IProgressMonitor monitor,
			int totalWork, String message){
		// Does nothing before getInputStream has been called.
		if(in != null)
			in.setProgressMonitor(monitor, totalWork, message);
	}

	/**
	 * Internal instance of a ProgressMonitorOutputStream
	 */
	private ProgressMonitorOutputStream out = null;

	/**
	 * Elaborates a ProgressMonitorOutputStream to the wrapped SSLSocket instance for progressive information at a later time.
	 * @throws IOException
	 */
	@Override
	public OutputStream getOutputStream() throws IOException {
		// Each call wraps the stream anew and replaces the stored one, so only the latest gets
		// monitors.
		OutputStream output = socketImpl.getOutputStream();
		out = new ProgressMonitorOutputStream(output);
		return out;
	}

	/**
	 * Add the monitor to the ProgressMonitorOutputStream
	 * @param monitor (IProgressMonitor) instance of a monitor so we can show progress.
	 * @param totalWork (int) total amount of work to be done.
	 * @param message (String) message to be displayed in top when work is in progress.
	 */
	public void setOutputStreamMonitor(IProgressMonitor monitor,
			int totalWork, String message){
		// Does nothing before getOutputStream has been called.
		if(out != null)
			out.setProgressMonitor(monitor, totalWork, message);
	}



    // Delegation of the SSLSocket methods to the wrapped socket

	@Override
	public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
		// Listeners are attached to the wrapped socket, so the session they are given comes from
		// socketImpl.
		socketImpl.addHandshakeCompletedListener(listener);
	}

	@Override
	public boolean getEnableSessionCreation() {
		return socketImpl.getEnableSessionCreation();
	}

	@Override
	public String[] getEnabledCipherSuites() {
		return socketImpl.getEnabledCipherSuites();
	}

	@Override
	public String[] getEnabledProtocols() {
		return socketImpl.getEnabledProtocols();
	}

	@Override
	public boolean getNeedClientAuth() {
		return socketImpl.getNeedClientAuth();
	}

	@Override
	public SSLSession getSession() {
		return socketImpl.getSession();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return socketImpl.getSupportedCipherSuites();
	}

	@Override
	public String[] getSupportedProtocols() {
		return socketImpl.getSupportedProtocols();
	}

	@Override
	public boolean getUseClientMode() {
		return socketImpl.getUseClientMode();
	}

	@Override
	public boolean getWantClientAuth() {
		return socketImpl.getWantClientAuth();
	}

	@Override
	public void removeHandshakeCompletedListener(
			HandshakeCompletedListener listener) {
		socketImpl.removeHandshakeCompletedListener(listener);
	}

	@Override
	public void setEnableSessionCreation(boolean enable) {
		socketImpl.setEnableSessionCreation(enable);
	}

	@Override
	public void setEnabledCipherSuites(String[] suites) {
		socketImpl.setEnabledCipherSuites(suites);
	}

	@Override
	public void setEnabledProtocols(String[] protocols) {
		socketImpl.setEnabledProtocols(protocols);
	}

	@Override
	public void setNeedClientAuth(boolean need) {
		socketImpl.setNeedClientAuth(need);
	}

	@Override
	public void setUseClientMode(boolean mode) {
		socketImpl.setUseClientMode(mode);
	}

	@Override
	public void setWantClientAuth(boolean want) {
		socketImpl.setWantClientAuth(want);
	}

	@Override
	public void startHandshake() throws IOException {
		// The handshake runs on the wrapped socket, which is the one that carries the data.
		socketImpl.startHandshake();
	}

	@Override
	public synchronized void close() throws IOException {
		try {
			socketImpl.close();
		} finally {
			super.close();
		}
	}
}
