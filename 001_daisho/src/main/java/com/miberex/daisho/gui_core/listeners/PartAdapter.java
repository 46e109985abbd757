package com.miberex.daisho.gui_core.listeners;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Part listener with empty methods; subclasses override the events they need.
 */
public class PartAdapter implements IPartListener {

	/**
	 * Registering a bare PartAdapter has no effect, because every method does nothing.
	 */
	public void partActivated(IWorkbenchPart part) {
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}
}
