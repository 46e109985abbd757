package com.miberex.daisho.email.net.socket;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Input stream wrapper that reports the bytes read to a progress monitor, the counterpart of
 * {@link ProgressMonitorOutputStream}.
 */
public class ProgressMonitorInputStream extends InputStream {

	private final InputStream in;

	private IProgressMonitor monitor = null;

	public ProgressMonitorInputStream(InputStream in) {
		this.in = in;
	}

	/**
	 * Sets the monitor the read bytes are reported to; the total work and message are not used.
	 */
	public void setProgressMonitor(IProgressMonitor monitor,
			int totalWork, String message) {
		// totalWork and message are ignored. The monitor only ever receives worked() calls from
		// this stream.
		this.monitor = monitor;
	}

	private void incrementMonitor(int amount) {
		// Skips end of stream (-1) and zero-length reads, and does nothing until a monitor is set.
		if (monitor != null && amount > 0)
			monitor.worked(amount);
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		// -1 marks end of stream and is not counted as a byte.
		if (b >= 0)
			incrementMonitor(1);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int count = in.read(b, off, len);
		incrementMonitor(count);
		return count;
	}

	@Override
	public int available() throws IOException {
		return in.available();
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
