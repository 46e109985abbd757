/*
 * Keeps one shared handle on the Skype desktop client. It checks whether the client process runs,
 * launches it, attaches through the Skype connector, and tests a link with a PING that must be
 * answered PONG. isConnected(true), used by the contact and group helpers, calls connectToSkype
 * when the link does not answer. connectToSkype connects on a worker thread while the caller pumps
 * SWT events, so it has to run on the UI thread. A pending authorization is reported at most once
 * per attempt in an information dialog.
 */
package com.miberex.daisho.skype.utils;

import com.miberex.daisho.core.activation.LicenseUtil;
import com.miberex.daisho.core.utils.SystemUtils;
import com.skype.Skype;
import com.skype.connector.Connector;
import com.skype.connector.Connector.Status;
import com.skype.connector.ConnectorException;
import com.skype.connector.ConnectorListener;
import com.skype.connector.ConnectorMessageEvent;
import com.skype.connector.ConnectorStatusEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SkypeConnectionManager {
	/**
	 * Five seconds in milliseconds. It limits the wait for a launched client and the connect loop,
	 * and is also the connector's own connect timeout.
	 */
	private static final int CONNECT_TIMEOUT = 5 * 1000;
	private static SkypeConnectionManager instance = null;
	private Connector connector = null;
	private Shell shell = null;

	private SkypeConnectionManager() {
	}

	/**
	 * Created on first call and shared afterwards, so the cached connector and shell are common to
	 * all callers.
	 */
	public static SkypeConnectionManager getInstance() {
		if (instance == null) {
			instance = new SkypeConnectionManager();
		}
		return instance;
	}

	/**
	 * Needs a full license, an installed client, a running process and a live link. With connect
	 * false, no connection attempt is made.
	 */
	public boolean isSkypeAvailable(boolean connect) {
		if(isLicensed()) {
			if(Skype.isInstalled() && this.isSkypeRunning() && this.isConnected(connect)) {
				return true;
			}
		}
		return false;
	}

	private boolean isLicensed() {
		return LicenseUtil.isFullLicense();
	}

	public boolean isAuthorizationPending() {
		Status status = getConnector().getStatus();
		if (status != null && status.equals(Status.PENDING_AUTHORIZATION)) {
			return true;
		}
		return false;
	}

	public boolean isSkypeRunning() {
		try {
			if (Skype.isInstalled()) {
				String os = SystemUtils.getOS();
				// On Windows it lists processes filtered by image name and returns true at the
				// first output line containing the executable name. Any failure to run or read the
				// command gives false.
				if (os.toLowerCase().contains("win")) { //$NON-NLS-1$
					Process p = Runtime.getRuntime().exec("tasklist.exe /fi \"imagename eq skype.exe\" /nh"); //$NON-NLS-1$
					BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
					String line;
					while ((line = input.readLine()) != null) {
						if(!line.trim().isEmpty()) {
							if(line.contains("Skype.exe")) { //$NON-NLS-1$
								return true;
							}
						}
					}
					input.close();
				} else {
					// no check is made on platforms other than Windows
					return false; 
				}
					
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return false;
	}

	/**
	 * Launches the installed client only when it is not running, then polls every 50 ms until the
	 * process appears or the timeout passes. The result is a fresh check, so it is also true when
	 * Skype was already running.
	 */
	public boolean startSkype() {
		if (Skype.isInstalled() && !isSkypeRunning()) {
			Program.launch(Skype.getInstalledPath());
			long startTime = System.currentTimeMillis();
			long time = 0;
			while (!isSkypeRunning() && time < CONNECT_TIMEOUT) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				time = System.currentTimeMillis() - startTime;
			}
		}
		return isSkypeRunning();
	}

	public boolean connectToSkype() {
		try {
			Connector connector = getConnector();
			// Returns false at once while authorization is still pending, so no new connect is
			// started.
			if (Status.PENDING_AUTHORIZATION.equals(connector.getStatus())) {
				return false;
			}
			
			// Reacts only to the first status change after registration. If that change is pending
			// authorization, asyncExec posts the dialog so it opens on the UI thread.
			ConnectorAdapter listener = new ConnectorAdapter() {
				private boolean notified = false;
				@Override
				public void statusChanged(final ConnectorStatusEvent event) {
					if(notified == false) {
						notified = true;
						if (Status.PENDING_AUTHORIZATION.equals(event.getStatus())) {
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									notifyPendingAuthorization();
								}
							});
						}
					}
				}	
			};
			
			connector.addConnectorListener(listener, false);
			
			final ConnectionThread thread = new ConnectionThread(connector);
			long start = System.currentTimeMillis();
			thread.start();
			// Pumps queued SWT events while waiting and sleeps 50 ms only when none are queued.
			// After the timeout it interrupts the worker and leaves the loop.
			while(!thread.isFinished()) {
				if(!Display.getDefault().readAndDispatch()) {
					Thread.sleep(50);
				}
				if(System.currentTimeMillis() - start > CONNECT_TIMEOUT) {
					thread.interrupt();
					break;
				}
			}
			connector.removeConnectorListener(listener);
			// Succeeds only when the worker reported ATTACHED. A connect that has not returned, or
			// that threw, leaves the status null and gives false.
			Status status = thread.getStatus();
			if (status != null && status.equals(Status.ATTACHED)) {
				return true;
			}
		} catch (ConnectorException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * When the current link does not answer, tries to connect only if connect is set.
	 */
	public boolean isConnected(final boolean connect) {
	    if(!isConnected()) {	   
			return connect && connectToSkype();
	    }
	    return true;
	}
	
	/**
	 * A link is live only when the client runs, the connector status is ATTACHED and PING is
	 * answered with PONG. A ConnectorException counts as no link.
	 */
	private boolean isConnected() {
		if (Skype.isInstalled() && isSkypeRunning()) {
			Connector connector = getConnector();
			if (connector.getStatus() == Status.ATTACHED) {
				try {
					String result = connector.executeWithId("PING", ""); //$NON-NLS-1$ //$NON-NLS-2$
					if (result != null && result.equals("PONG")) { //$NON-NLS-1$
						return true;
					}
				} catch(ConnectorException e) {
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Created on first use and given the application name and the shared timeout before any
	 * connect.
	 */
	private Connector getConnector() {
		if (connector == null) {
			try {
				connector = Connector.getInstance();
				connector.setApplicationName("CONTACTS (http://www.contacts-vendor.example)"); //$NON-NLS-1$
				connector.setConnectTimeout(CONNECT_TIMEOUT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return connector;
	}

	public void notifyPendingAuthorization() {
		MessageDialog.openInformation(getShell(), 
				Messages.getString("SkypeConnectionManager.8"),  //$NON-NLS-1$
				Messages.getString("SkypeConnectionManager.9"));  //$NON-NLS-1$
	}

	private Shell getShell() {
		// The cached shell is replaced from the active workbench window when it is missing or
		// disposed.
		if(shell == null || shell.isDisposed()) {
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}
		return shell;
	}

	/**
	 * No-op listener, so the anonymous subclass overrides only statusChanged.
	 */
	private class ConnectorAdapter implements ConnectorListener {
		public void statusChanged(final ConnectorStatusEvent event) {
		}

		public void messageReceived(final ConnectorMessageEvent event) {
		}

		public void messageSent(final ConnectorMessageEvent event) {
		}
	}
	
	/**
	 * Runs the blocking connector.connect() off the UI thread. finished is set only after connect
	 * returns normally, so a thrown ConnectorException leaves it false and the caller waits until
	 * the timeout.
	 */
	private class ConnectionThread extends Thread {
		private final Connector connector;
		private boolean finished = false;
		private Status status = null;
		
		public ConnectionThread(Connector connector) {
			this.connector = connector;
		}
		
		@Override
		public void run() {
			try {
				status = connector.connect();
				finished = true;
			} catch (ConnectorException e) {
				e.printStackTrace();
			}
		}
		
		public boolean isFinished() {
			return finished;
		}
		
		public Status getStatus() {
			return status;
		}
	}
}
