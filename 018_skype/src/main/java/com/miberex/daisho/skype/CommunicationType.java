package com.miberex.daisho.skype;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The ways to reach a contact through Skype; each has the icon of its button.
 */
public enum CommunicationType {
	CALL("icons/call.png"), //$NON-NLS-1$
	SMS("icons/sms.png"), //$NON-NLS-1$
	IM("icons/chat.png"); //$NON-NLS-1$

	private final String iconPath;

	/**
	 * Created on first use and never disposed; all menus share it.
	 */
	private Image icon;

	private CommunicationType(String iconPath) {
		this.iconPath = iconPath;
	}

	/**
	 * The icon is loaded once and kept for the life of the program.
	 */
	public Image getIcon() {
		// imageDescriptorFromPlugin gives null when the bundle id or path does not resolve, and
		// createImage then throws.
		if (icon == null) {
			icon = AbstractUIPlugin.imageDescriptorFromPlugin(
					"com.miberex.daisho.skype", iconPath).createImage(); //$NON-NLS-1$
		}
		return icon;
	}
}
