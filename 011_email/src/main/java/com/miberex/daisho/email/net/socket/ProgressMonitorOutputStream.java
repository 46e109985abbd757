package com.miberex.daisho.email.net.socket;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Output stream wrapper that reports the written data to a progress monitor,
 * updating the monitor only on every fifth write.
 */
public class ProgressMonitorOutputStream extends OutputStream {

	/**
	 * Every call is passed on to this stream unchanged; only the progress count is added.
	 */
	private final OutputStream out;

	public ProgressMonitorOutputStream(OutputStream out) {
		this.out = out;
	}

	private IProgressMonitor monitor = null;
	/**
	 * Counts halved units and is reset by setProgressMonitor; nothing reads it back.
	 */
	private int worked = 0;
	/**
	 * Sets the monitor to report to and resets the work count.
	 * The total work and message are not used.
	 */
	public void setProgressMonitor(IProgressMonitor monitor,
			int totalWork, String message) {
		this.monitor = monitor;
		this.worked = 0;
	}

	/**
	 * Package-visible, and not reset when the monitor changes.
	 */
	int updates = 0;
	private void incrementMonitor(int amount) {
		// Halves the amount with integer division, so single-byte writes add 0. A write of len 100
		// adds 50, and on every fifth call reports 250 to the monitor.
		amount /= 2;
		this.worked += amount;
		// Without a monitor the count still advances, so the reporting rhythm carries on after a
		// monitor is attached.
		if(monitor != null)
			if(updates%5 == 0)
				monitor.worked(amount*5);
		updates++;
	}

	/**
	 * Closes the wrapped stream.
	 * @see java.io.OutputStream#close()
	 */
	@Override
	public void close() throws IOException {
		out.close();
	}

	/**
	 * @see java.io.OutputStream#flush()
	 */
	@Override
	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * Writes <b>b.length</b> bytes to the stream.
	 * @param b (byte[]) to be written out to the stream.
	 * @see java.io.OutputStream#write(byte[])
	 */
	@Override
	public void write(byte[] b) throws IOException {
		// Counted as 1, whatever b.length is.
		incrementMonitor(1);
		out.write(b);
	}

	/**
	 * Calls "incrementMonitor" and then the 'write' method of <b>out</b>.
	 * @param off (int) from where we start writing in <b>b</b>.
	 * @param len (int) number of bytes to write.
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		incrementMonitor(len);
		out.write(b, off, len);
	}

	/**
	 * Writes a single byte to <b>out</b>.
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(int b) throws IOException {
		incrementMonitor(1);
		out.write(b);
	}

}
