/*
 * Serializable record of one license that the admin interface returns from getLicense and
 * getLicenses and accepts in editLicense and getNodesForLicense. It holds a license count, key,
 * information text, creation date and free-form extra values, each with a plain getter and setter.
 */
package com.miberex.daisho.activation.admin.client.data;

import java.io.Serializable;
import java.util.Map;

public class LicenseData implements Serializable {
	/**
	 * Deserialization fails unless both ends of the remote call use this same UID.
	 */
	private static final long serialVersionUID = -3241168039255169532L;

	private int licenses;
	private String licenseKey;
	private String licenseInformation;
	private String dateOfCreation;
	/**
	 * A raw Map with unchecked keys and values; the setter stores the caller's reference and the
	 * getter hands back that same object.
	 */
	private Map additionalValues;
	
	public Map getAdditionalValues() {
		return additionalValues;
	}
	public void setAdditionalValues(Map additionalValues) {
		this.additionalValues = additionalValues;
	}
	public String getLicenseKey() {
		return licenseKey;
	}
	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}
	public String getLicenseInformation() {
		return licenseInformation;
	}
	public void setLicenseInformation(String licenseInformation) {
		this.licenseInformation = licenseInformation;
	}
	public int getLicenses() {
		return licenses;
	}
	public void setLicenses(int licenses) {
		this.licenses = licenses;
	}
	public String getDateOfCreation() {
		return dateOfCreation;
	}
	/**
	 * Stored as given, with no parsing or format check.
	 */
	public void setDateOfCreation(String timestamp) {
		this.dateOfCreation = timestamp;
	}
	
}
