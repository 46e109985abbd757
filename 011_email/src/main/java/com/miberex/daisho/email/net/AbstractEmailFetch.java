/*
 * Base class for mail-fetching jobs: it runs as a Job, leaves connection checking, connecting,
 * fetching, the before and after hooks and closing to subclasses, and supplies what they share.
 * Localized error texts and mail-type lookups live in static fields, while the current socket, the
 * new message count and the warning text are per-job state. Implementing NewSocketListener lets
 * newSocketCreated hand each new ProgressMonitorSocket to the job. After new mail arrives,
 * doTrayNotification decides whether to raise a tray notice and plays the received-mail sound if
 * the preference allows it.
 */
package com.miberex.daisho.email.net;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.net.actions.TrayNotifier;
import com.miberex.daisho.email.net.socket.NewSocketEvent;
import com.miberex.daisho.email.net.socket.NewSocketListener;
import com.miberex.daisho.email.net.socket.ProgressMonitorSocket;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.jobs.IJobListener;
import com.miberex.daisho.jobs.Job;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.mail.Flags;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public abstract class AbstractEmailFetch extends Job implements NewSocketListener
{ 
	protected final static int MAX_MESSAGE_FETCH_SIZE = 200;
	protected final static String INBOX = "INBOX";
	protected static final Flags.Flag DELETED = Flags.Flag.DELETED;
	protected static final Flags.Flag SEEN = Flags.Flag.SEEN;
	/**
	 * Localized error and warning texts, looked up once at class load through Messages;
	 * FOLDER_EX_1 places the INBOX folder name between two message fragments.
	 */
	protected final static String COULD_NOT_CONNECT_EX_1 = Messages.getString("FetchEmailJob.2"); //$NON-NLS-1$
	protected final static String COULD_NOT_CONNECT_EX_2 = Messages.getString("FetchEmailJob.3"); //$NON-NLS-1$
	protected final static String CXN_PROVIDER_EX = Messages.getString("FetchEmailJob.4"); //$NON-NLS-1$
	protected final static String LOGIN_EX_1 = Messages.getString("FetchEmailJob.5"); //$NON-NLS-1$
	protected final static String LOGIN_EX_2 = Messages.getString("FetchEmailJob.6"); //$NON-NLS-1$
	protected final static String FOLDER_EX_1 = Messages.getString("FetchEmailJob.7") + INBOX + Messages.getString("FetchEmailJob.8"); //$NON-NLS-1$ //$NON-NLS-2$
	protected final static String FOLDER_EX_2 = Messages.getString("FetchEmailJob.11"); //$NON-NLS-1$
	protected final static String FETCH_EX_1 = Messages.getString("FetchEmailJob.12"); //$NON-NLS-1$
	protected final static String FETCH_EX_2 = Messages.getString("FetchEmailJob.13"); //$NON-NLS-1$
	protected final static String DELETE_EX_1 = Messages.getString("FetchEmailJob.14"); //$NON-NLS-1$
	protected final static String DELETE_EX_2 = Messages.getString("FetchEmailJob.16"); //$NON-NLS-1$
	protected final static String GET_MESSAGE_WARNING = Messages.getString("FetchEmailJob.18"); //$NON-NLS-1$
	
	/**
	 * Shared singletons; msgIdType is the MESSAGE_ID attribute type, resolved from the mail type
	 * once so that subclasses need not look it up for each message.
	 */
	protected final static DH_Mail_Handler mailHandler = DH_Mail_Handler.getInstance();
	protected final static DO_Mail_Type mailType = DO_Mail_Type.getInstance();
	protected final static DA_DaishoAttrType msgIdType = mailType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.MESSAGE_ID.def.getAttrID());
	
	/**
	 * Holds the most recent socket passed to newSocketCreated; it is null until such an event
	 * arrives.
	 */
	protected ProgressMonitorSocket socket = null;
	protected int newMessageCount = 0;
	protected String WARNING = null;

	public AbstractEmailFetch(String id, String name)
	{
		super(id, name);
	}
	
	public AbstractEmailFetch(String id, String name, IJobListener listener)
	{
		super(id, name, listener);
	}
	
	protected abstract void checkConnection(SubMonitor monitor) throws ConnectionException;
	
	protected abstract void establishConnection(SubMonitor monitor) throws ConnectionException;
	
	protected abstract void fetch(SubMonitor monitor) throws ConnectionException;
	
	protected abstract void beforeFetch();
	
	protected abstract void afterFetch();
	
	protected abstract void close();
	
	/**
	 * Shows a tray notice only when the user is not already looking at the mail list, that is,
	 * unless the shell has focus and both the email perspective and the email list view are
	 * current; the sound plays in both cases and depends only on its own preference.
	 */
	protected void doTrayNotification() 
	{
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(); 
		E_Perspective currentPerspective = WorkbenchUtils.getCurrentPerspective();
		E_View currentView = WorkbenchUtils.getCurrentView();
		boolean focusOnEmailList = shell.isFocusControl() && currentPerspective == E_Perspective.EMAIL && currentView == E_View.EMAIL_LIST;
		if (!focusOnEmailList) TrayNotifier.getInstance().doEmailNotification();
		playMailReceivedSound();
	}
	
	protected void playMailReceivedSound()
	{
		if (EmailPreferenceStore.getInstance().getPlayAudioWhenEmailsReceived())
		{
			try 
			{
				Bundle bundle = Activator.getDefault().getBundle();
				Path path = new Path("/sounds/deskbell.wav");
				// Opens the WAV file bundled with the plug-in under /sounds; the false argument
				// turns off argument substitution in the path.
				InputStream in = new BufferedInputStream(FileLocator.openStream(bundle, path, false));
				try
				{
					AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(in);
					final Clip clip = AudioSystem.getClip();
					// Closing the clip when playback stops releases the audio line, so each new
					// mail does not leave an open line behind.
					clip.addLineListener(new LineListener()
					{
						public void update(LineEvent event)
						{
							if (event.getType() == LineEvent.Type.STOP) clip.close();
						}
					});
					// Clip.open loads the audio data into memory, so the stream can be closed in
					// the finally block while the clip is still playing.
					clip.open(audioInputStream);
					clip.start();
				}
				finally
				{
					in.close();
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The cast is unchecked, so every socket delivered here must be a ProgressMonitorSocket; a
	 * later event replaces the earlier socket.
	 */
	@Override
	public void newSocketCreated(NewSocketEvent event)
	{
		this.socket = (ProgressMonitorSocket)event.socket;
	}

	@Override
	public void setName(String name)
	{
		super.setName(name);
	}

}
