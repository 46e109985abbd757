/*
 * Wraps one SWT system-tray item. The constructor creates it with a fixed icon and tooltip and
 * routes its selection, menu-detect and dispose events through a single inner listener to the
 * DaishoTrayListener that was set. showNotification swaps the icon and pops a balloon tooltip
 * whose clicks reach the same listener; reset hides that balloon and restores the default icon.
 * dispose detaches the listener before disposing the item.
 */
package com.miberex.daisho.gui_core.tray;

import com.miberex.daisho.gui_core.Activator;
import com.swtdesigner.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

public class DaishoTray {

    // attributes

    private final TrayEventListener eventListner = new TrayEventListener();
    /**
     * Default icon, restored by reset after a notification has replaced it.
     */
    private final Image trayIcon = ResourceManager.getPluginImage(Activator.getDefault(), "images/samurai_16x16.gif");
    private final TrayItem trayItem;
    /**
     * Null until setDaishoTrayListener is called; every handler checks for null, so events
     * arriving before then are dropped.
     */
    private DaishoTrayListener trayListener = null;

    // constructor

    protected DaishoTray(Display display) {
	Tray tray = display.getSystemTray();

	trayItem = new TrayItem(tray, SWT.NULL);
	trayItem.setImage(trayIcon);
	trayItem.setToolTipText("DAISHO");

	trayItem.addSelectionListener(eventListner);
	trayItem.addListener(SWT.MenuDetect, eventListner);
	trayItem.addDisposeListener(eventListner);
    }

    /**
     * The dispose listener is removed first, so disposing through this method does not fire the
     * DaishoTrayListener's dispose callback.
     */
    protected void dispose() {
	trayItem.removeSelectionListener(eventListner);
	trayItem.removeListener(SWT.MenuDetect, eventListner);
	trayItem.removeDisposeListener(eventListner);

	trayItem.setVisible(false);
	trayItem.dispose();
    }

    protected void setDaishoTrayListener(DaishoTrayListener traylistener) {
	this.trayListener = traylistener;
    }

    protected void showNotification(Shell shell, TrayNotification notification) {
	setIcon(notification.getTrayImage());
	showToolTip(shell, notification);
    }

    // private

    private void showToolTip(Shell shell, TrayNotification notification) {
	// Each notification gets a new balloon on the given shell; it hides itself automatically.
	ToolTip toolTip = new ToolTip(shell, SWT.BALLOON | SWT.ICON_INFORMATION);
	toolTip.setText(notification.getPopupTitle());
	toolTip.setMessage(notification.getPopupMessage());
	toolTip.setAutoHide(true);
	toolTip.addSelectionListener(eventListner);

	// Attaching the balloon to the tray item anchors it at the icon and lets clearToolTip find it
	// later through getToolTip.
	trayItem.setToolTip(toolTip);
	toolTip.setVisible(true);
    }

    protected void reset() {
	clearToolTip();
	resetTrayIcon();
    }

    /**
     * Only the balloon currently attached is hidden and detached from the listener; it is not
     * disposed here.
     */
    private void clearToolTip() {
	ToolTip toolTip = trayItem.getToolTip();

	if (toolTip != null && !toolTip.isDisposed()) {
	    toolTip.setVisible(false);
	    toolTip.removeSelectionListener(eventListner);
	}
    }

    private void resetTrayIcon() {
	setIcon(trayIcon);
    }

    /**
     * A null or disposed image is ignored, so a notification with no image keeps the current icon.
     */
    private void setIcon(Image image) {
	if (image != null && !image.isDisposed()) {
	    trayItem.setImage(image);
	}
    }

    // inner classes

    private class TrayEventListener implements SelectionListener, DisposeListener, Listener {

	/**
	 * Registered only for SWT.MenuDetect, so each call here is a context-menu request.
	 */
	public void handleEvent(Event e) {
	    if (trayListener != null) {
		trayListener.rightClick();
	    }
	}

	public void widgetSelected(SelectionEvent e) {
	    if (trayListener != null) {
		// The same listener is also added to each balloon, so a selection whose source is not the
		// tray item came from a balloon.
		if (e.getSource() == trayItem) {
		    trayListener.leftClick();
		} else {
		    trayListener.bubbleClick();
		}
	    }
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	    if (trayListener != null) {
		trayListener.doubleClick();
	    }
	}

	public void widgetDisposed(DisposeEvent e) {
	    if (trayListener != null) {
		trayListener.dispose();
	    }
	}
    }

}
