/*
 * Supplies a tray balloon's title, message and optional icon, and handles the double-click and
 * balloon-click events that SystemTray relays.
 */
package com.miberex.daisho.gui_core.tray;

import org.eclipse.swt.graphics.Image;

public interface TrayNotification {

	public String getPopupMessage();

	public String getPopupTitle();

	public Image getTrayImage();

	public void doubleClick();

	public void bubbleClick();

}
