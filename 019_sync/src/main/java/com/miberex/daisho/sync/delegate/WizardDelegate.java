package com.miberex.daisho.sync.delegate;

/**
 * Base of the page delegates: keeps the title, message and sub-message the page shows. The page
 * and its successor are left to the subclasses.
 */
public abstract class WizardDelegate implements IWizardDelegate {
	private String title = ""; //$NON-NLS-1$
	private String message = ""; //$NON-NLS-1$
	/**
	 * Unlike title and message, which start empty, the sub-message starts null, so getSubMessage
	 * returns null until it is set.
	 */
	private String subMessage = null;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getSubMessage() {
		return subMessage;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSubMessage(String subMessage) {
		this.subMessage = subMessage;
	}
}
