package com.miberex.daisho.core.interfaces;

/**
 * Mail header names. toString returns the header text exactly as it appears in a message.
 */
public enum E_HeaderField {

	/**
	 * Header-field used for indicating the previous email replied to.
	 */
	IN_REPLY_TO("In-Reply-To"), //$NON-NLS-1$

	/**
	 * Header-field used for indicating the message ID.
	 */
	MESSAGE_ID("Message-ID"), //$NON-NLS-1$

	/**
	 * Header-field used for indicating the alternative message ID.
	 */
	MESSAGE_ID_ALT("Message-Id"), //$NON-NLS-1$

	/**
	 * Header-field used for indicating the sensitivity.
	 */
	SENSITIVITY("Sensitivity"), //$NON-NLS-1$

	/**
	 * Header-field used for indicating the importance.
	 */
	IMPORTANCE("Importance"), //$NON-NLS-1$

	/**
	 * Header-field used for indicating the priority.
	 */
	PRIORITY("Priority"), //$NON-NLS-1$

	/**
	 * Header-field used for indicating the X-priority.
	 */
	X_PRIORITY("X-Priority"), //$NON-NLS-1$

	/**
	 * Header-field used for indicating the X-MSMail priority.
	 */
	X_MSMAIL_PRIORITY("X-MSMail-Priority"), //$NON-NLS-1$

	/**
	 * Header-field used for indicating the X-Mailer.
	 */
	X_MAILER("X-Mailer"), //$NON-NLS-1$

	/**
	 * Header-field used for indicating the Mailer Version.
	 */
	MAILER_VERSION("Mail-System-Version"), //$NON-NLS-1$

	/**
	 * Header-field used for indicating the disposition notification.
	 */
	DISPOSITION_NOTIFICATION_TO("Disposition-Notification-To"); //$NON-NLS-1$

	private final String value;

	/**
	 * The stored text is used as the header name, so it must keep its exact spelling.
	 */
	E_HeaderField(String s) {
		this.value = s;
	}

	@Override
	public String toString() {
		return this.value;
	}
}
