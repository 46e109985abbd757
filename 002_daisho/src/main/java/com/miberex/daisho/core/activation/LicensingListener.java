package com.miberex.daisho.core.activation;

/**
 * Interface for individual listeners wanting to be informed about the status of
 * licensing.
 * 
 */
public interface LicensingListener {
	/**
	 * Called from LicenseUtil.licenseStatusUpdated. An exception thrown here is logged and does
	 * not stop other listeners.
	 */
	public void licenseStatusUpdated();
}
