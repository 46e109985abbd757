package com.miberex.daisho.mail.obj;

/**
 * An attachment of an imported Outlook mail: the file it was saved to and its content id (the
 * name an HTML body uses to show it inline; empty for plain attachments).
 */
public class Daisho_OutlookAttachment {
	private String filePath;
	private String contentId;

	/**
	 * Both values are kept as given, and neither is checked for null.
	 */
	public Daisho_OutlookAttachment(String filePath, String contentId) {
		this.filePath = filePath;
		this.contentId = contentId;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getContentId() {
		return contentId;
	}
}
