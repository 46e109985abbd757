package com.miberex.daisho.core.activation;

/**
 * An enumeration of various licensing statuses in the system 
 *
 */

public enum LicenseStatus {
	/**
	 * getStatus tests in this order, so LICENSED wins over preview and preview wins over plain
	 * registration.
	 */
	LICENSED, REGISTERED_WITH_PREVIEW, REGISTERED, NOT_REGISTERED;
}
