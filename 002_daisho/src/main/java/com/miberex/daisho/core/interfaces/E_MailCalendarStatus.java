/*
 * Describes the calendar-invitation state of a mail, with codes 0–4, a display label and an
 * optional small icon. getStatus turns a stored code back into a state. getImage loads the icon
 * only on first request and keeps it in the constant, so each state loads its image at most once.
 * NONE has an empty label and no icon.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.utils.WideImages;

import org.eclipse.swt.graphics.Image;

public enum E_MailCalendarStatus {
	NONE(0, "", null, null), //$NON-NLS-1$
	UNREAD(1, "Unread", "com.miberex.daisho.email", "images/calendar-small.png"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	ACCEPTED(2, "Accepted", "com.miberex.daisho.email", "images/calendar-small-with-tick.png"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	DECLINED(3, "Declined", "com.miberex.daisho.email", "images/calendar-small-with-cross.png"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	TENTATIVE(4, "Tentative", "com.miberex.daisho.email", "images/calendar-small-with-question-mark.png"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	public final int code;
	public final String decode;
	private final String pluginId;
	private final String imageLocation;
	private Image image = null;

	E_MailCalendarStatus(int code, String decode, String pluginId, String imageLocation) {
		this.code = code;
		this.decode = decode;
		this.pluginId = pluginId;
		this.imageLocation = imageLocation;
	}

	public Image getImage() {
		// NONE lacks a plugin id and image path, so it always yields null.
		if (this.pluginId != null && this.imageLocation != null) {
			if (this.image == null) {
				// Cached in the constant, so later calls reuse the same image.
				this.image = WideImages.getWideImageCenterAligned(this.pluginId, this.imageLocation);
			}
			return image;
		} else {
			return null;
		}
	}

	public static E_MailCalendarStatus getStatus(int code) {
		switch (code) {
		case 0:
			return E_MailCalendarStatus.NONE;
		case 1:
			return E_MailCalendarStatus.UNREAD;
		case 2:
			return E_MailCalendarStatus.ACCEPTED;
		case 3:
			return E_MailCalendarStatus.DECLINED;
		case 4:
			return E_MailCalendarStatus.TENTATIVE;
		// Unknown codes map to UNREAD, not NONE.
		default:
			return E_MailCalendarStatus.UNREAD;
		}
	}

	@Override
	public String toString() {
		return decode;
	}

}
