/*
 * Read-only view of the license data held by the shared LicensingImpl instance, adding a
 * dash-grouped form of the key and a localized text summary.
 */
package com.miberex.daisho.core.activation;

import com.miberex.daisho.core.activation.internal.LicensingImpl;

public class LicenseDetails {

	private final LicensingImpl licensing = LicensingImpl.getInstance();

	public String getFirstName() {
		return licensing.getFirstname();
	}

	public String getLastName() {
		return licensing.getLastname();
	}

	public String getEmailAddress() {
		return licensing.getEmail();
	}

	public String getPurchaseId() {
		return licensing.getAdditionalValue();
	}

	/**
	 * Puts a dash before every fourth character after the first, so "ABCDEFGHIJKL" becomes
	 * "ABCD-EFGH-IJKL"; a null or empty key comes back unchanged.
	 */
	public String getLicenseKey() {
		String licenseKey = licensing.getLicenseKey();

		if (licenseKey == null || licenseKey.isEmpty()) {
			return licenseKey;
		}
		StringBuilder b = new StringBuilder();
		char[] chars = licenseKey.toCharArray();
		for (int i = 0; i < licenseKey.length(); i++) {
			if (i % 4 == 0 && i > 0) {
				b.append("-");
			}
			b.append(chars[i]);
		}
		licenseKey = b.toString();
		return licenseKey;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		// Only the licensed state prints the name, email and grouped key; any other state prints
		// just the second localized message.
		if (licensing.isLicensed()) {
			b.append(Messages.getString("LicenseDetails.1")); //$NON-NLS-1$
			b.append(getFirstName());
			b.append(" "); //$NON-NLS-1$
			b.append(getLastName());
			b.append("\n"); //$NON-NLS-1$
			b.append(getEmailAddress());
			b.append("\n"); //$NON-NLS-1$
			b.append(getLicenseKey());
		} else {
			b.append(Messages.getString("LicenseDetails.2")); //$NON-NLS-1$
		}
		return b.toString();
	}

}
