/*
 * Shows an email notification in the system tray, then clears the tray once the user is back in
 * the workbench. doEmailNotification hands one inner TrayNotification to the shared tray. If the
 * display has an active shell, it schedules the reset at once. Otherwise it opens the email detail
 * view and registers a part listener whose next activation triggers the reset. The reset runs
 * asynchronously on the UI thread and unregisters that listener, so the listener and the stored
 * part service are state shared by both paths.
 */
package com.miberex.daisho.email.net.actions;

import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.gui_core.tray.SystemTray;
import com.miberex.daisho.gui_core.tray.TrayNotification;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class TrayNotifier {
	private static TrayNotifier instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static TrayNotifier getInstance() {
		if(instance == null) {
			instance = new TrayNotifier();
		}
		return instance;
	}
	
	private static final Logger log = Logger.getLogger(TrayNotifier.class);
	
	private static final String TITLE = Messages.getString("EmailTrayNotificationAction.1"); //$NON-NLS-1$
	private static final String MESSAGE = Messages.getString("EmailTrayNotificationAction.2"); //$NON-NLS-1$
	private static final ImageDescriptor DESCRIPTOR = AbstractUIPlugin.imageDescriptorFromPlugin("com.miberex.daisho.email", "icons/draft_16-px.png"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Created once when the class loads and returned for every notification, so all bubbles share
	 * one image.
	 */
	private static final Image IMAGE = DESCRIPTOR.createImage();

	private final SystemTray systemTray = SystemTray.getInstance();
	private final EmailNotificationAction notification = new EmailNotificationAction();

	/**
	 * Captured from Display.getDefault() in the constructor and used only to ask whether a shell
	 * is active.
	 */
	private final Display display;
	

	private TrayNotifier() {
		this.display = Display.getDefault();
	}
	
	/**
	 * The bubble is shown first, and only then is the way of resetting the tray decided.
	 */
	public void doEmailNotification() {
		systemTray.showNotification(notification);
		checkWorkBench();
	}

	// Resets the tray right away when a shell is active, otherwise once a part gets activated
	private void checkWorkBench() {
		if (display.getActiveShell() != null) {
			resetTrayIcon();
		} else {
			addPartListener();
		}

	}
	
	
	/**
	 * asyncExec queues the reset on the UI thread. Removing the listener in the same step means
	 * one part activation resets the tray and stops further resets. service stays null until
	 * addPartListener obtains one, and then the removal is skipped.
	 */
	private void resetTrayIcon() {
		  Display.getDefault().asyncExec(new Runnable() {
			    public void run() {
			    	systemTray.resetTray();
			    	removePartListener();
			    }
			  });
	}

	private void showEmailListView() {
		try {
			WorkbenchUtils.showView(E_Perspective.EMAIL, E_View.EMAIL_LIST);
		} catch (WorkbenchException e) {
			log.warn(e);
		}
	}

	
	/**
	 * Callbacks the tray invokes for this notification: double-clicking the icon shows the email
	 * list, and clicking the bubble first restores the window and then shows it.
	 */
	private class EmailNotificationAction implements TrayNotification {

		public Image getTrayImage() {
			return IMAGE;
		}

		public void doubleClick() {
			showEmailListView();
		}
		
		public void bubbleClick() {
			systemTray.restoreWindow();
			showEmailListView();
		}

		public String getPopupMessage() {
			return MESSAGE;
		}

		public String getPopupTitle() {
			return TITLE;
		}

	}

	private IPartListener partListener = new IPartListener() {
		
		public void partOpened(IWorkbenchPart part) {
		}
		
		public void partDeactivated(IWorkbenchPart part) {
		}
		
		public void partClosed(IWorkbenchPart part) {
		}
		
		public void partBroughtToTop(IWorkbenchPart part) {
		}
		
		// Any part activation counts as the user returning to the workbench and schedules the
		// reset.
		public void partActivated(IWorkbenchPart part) {
			resetTrayIcon();
		}
	};
	
	private IPartService service;

	private void addPartListener() {
		try {
			 // Showing the detail view provides a view site from which the part service is
			 // fetched. If showView throws, no listener is added.
			 IViewPart viewpart = WorkbenchUtils.showView(E_Perspective.EMAIL, E_View.EMAIL_DETAIL);
			 service = viewpart.getViewSite().getService(IPartService.class);
			 if(service != null) {
				 service.addPartListener(partListener);
			 }
		} catch (WorkbenchException e) {
			e.printStackTrace();
		}
	}

	private void removePartListener() {
		if(service != null) {
			service.removePartListener(partListener);
		}
	}
	
}
