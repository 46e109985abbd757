/*
 * Declares license queries: the stored key and owner details, the licensed state, checking a
 * candidate key, and saving license data.
 */
package com.miberex.daisho.core.interfaces;

public interface IDaishoLicensing {
	
	int TRIAL_DAYS = 30;
	long ONE_DAY = (1000 * 60 * 60 * 24);
	/**
	 * 30 × 86,400,000 ms = 2,592,000,000 ms; since ONE_DAY is a long, the product is computed as a
	 * long.
	 */
	long TRIAL_PERIOD = TRIAL_DAYS*ONE_DAY;
	

	String getLicenseInformation();
	
	String getLicenseKey();
	
	String getAdditionalValue();

	String getFirstname();
	
	String getLastname();
	
	String getEmail();
	
	boolean isLicensed();
	
	boolean isValid(String potentialLicense, String user, String node, String firstName, String lastName);
	
	void saveLicenseData(String licenseKey, String firstName, String lastName, String email, String nodeName, String additionalInfo);
	
	
}
