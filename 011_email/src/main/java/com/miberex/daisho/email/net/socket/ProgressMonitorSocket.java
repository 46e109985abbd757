package com.miberex.daisho.email.net.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Class to connect to any given server. Inherits from Socket and implements a ProgressMonitor built-in.
 */
public class ProgressMonitorSocket extends Socket {

	/**
	 * Internal instance of a ProgressMonitorInputStream
	 */
	private ProgressMonitorInputStream in = null;

	/**
	 * Elaborates a ProgressMonitorInputStream to its corresponding 'super' Socket instance for progressive information at a later time.
	 * @throws IOException
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		// Each call wraps the stream again and replaces the previous wrapper, so only the latest
		// one receives monitors.
		InputStream input = super.getInputStream();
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
	 * Elaborates a ProgressMonitorOutputStream to its corresponding 'super' Socket instance for progressive information at a later time.
	 * @throws IOException
	 */
	@Override
	public OutputStream getOutputStream() throws IOException {
		// Each call creates a new wrapper and replaces the one stored, so only the latest gets
		// monitors.
		OutputStream output = super.getOutputStream();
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

	/**
	 * Unconnected socket; it must be connected before its streams can be used.
	 */
	public ProgressMonitorSocket() {
	}

	/**
	 * @see Socket#Socket(String host, int port)
	 */
	public ProgressMonitorSocket(String host, int port)
			throws UnknownHostException, IOException {
		super(host, port);
	}

	/**
	 * @see Socket#Socket(InetAddress host, int port)
	 */
	public ProgressMonitorSocket(InetAddress host, int port) throws IOException {
		super(host, port);
	}

	/**
	 * @see Socket#Socket(String host, int port, InetAddress localHost, int localPort)
	 */
	public ProgressMonitorSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException {
		super(host, port, localHost, localPort);
	}

	/**
	 * @see Socket#Socket(java.net.InetAddress host, int port, java.net.InetAddress localHost, int localPort)
	 */
	public ProgressMonitorSocket(InetAddress host, int port,
			InetAddress localHost, int localPort) throws IOException {
		super(host, port, localHost, localPort);
	}

}
