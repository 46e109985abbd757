/*
 * Receives the click kinds and the disposal that a DaishoTray forwards from its tray item and
 * balloons.
 */
package com.miberex.daisho.gui_core.tray;

public interface DaishoTrayListener {
    public void doubleClick();
    public void bubbleClick();
    public void rightClick();
    public void leftClick();
    public void dispose();
}
