package com.miberex.daisho.email.attach.widgets;

/**
 * A listener, which notifies, if the attachment list should be showed.
 */
public interface ShowAttachmentListener {
	
	/**
	 * Called when the attachment list should be shown.
	 */
	public void showAttachments();

}
