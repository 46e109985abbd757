/*
 * Read function fixed to UNREAD, so it turns read reactions into their unread forms.
 */
package com.miberex.daisho.email.views.functions;

public class MarkAsUnread extends MarkAsRead {
	public MarkAsUnread() {
		super(UNREAD);
	}
}
