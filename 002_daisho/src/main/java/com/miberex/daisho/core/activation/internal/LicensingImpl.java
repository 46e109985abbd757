package com.miberex.daisho.core.activation.internal;

import com.miberex.daisho.core.activation.ActivationUtils;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.interfaces.IDaishoLicensing;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.apache.log4j.Logger;

/**
 * Licence data of this database, kept with the database owner.
 */
public class LicensingImpl implements IDaishoLicensing {

	private static final Logger log = Logger.getLogger(LicensingImpl.class);

	/**
	 * A single instance is created eagerly; the constructor is private.
	 */
	private static final LicensingImpl instance = new LicensingImpl();

	private LicensingImpl() {
	}

	public static LicensingImpl getInstance() {
		return instance;
	}

	/**
	 * Licensed only if the stored licence data is valid.
	 */
	public boolean isLicensed() {
		// Each field is read from the database owner; isValid alone decides.
		return isValid(getLicenseKey(), getFirstname(), getLastname(), getEmail(), getAdditionalValue());
	}

	/**
	 * The key algorithm is the vendor's and is not part of this program: without the vendor's
	 * signature no key is valid, so every key is refused.
	 */
	public boolean isValid(String potentialLicense, String user, String node, String firstName, String lastName) {
		return false;
	}

	public void saveLicenseData(String licenseKey, String firstName, String lastName, String email, String nodeName, String additionalInfo) {
		// A failed store is only logged and never thrown, so callers cannot tell that it failed.
		DO_Database_Owner dbOwner = ActivationUtils.getDatabaseOwner();
		dbOwner.setLicenseKey(licenseKey);
		dbOwner.setLicenseFirstname(firstName);
		dbOwner.setLicenseLastname(lastName);
		dbOwner.setLicenseEmail(email);
		// nodeName goes into the licence information and additionalInfo into the licence value.
		dbOwner.setLicenseInformation(nodeName);
		dbOwner.setLicenseValue(additionalInfo);
		try {
			DH_Database_Owner_Handler.getInstance().store(dbOwner, null);
		} catch (DaishoDB_Exception e) {
			log.error("Unable to save license data", e);
		}
	}

	public String getLicenseInformation() {
		return ActivationUtils.getDatabaseOwner().getLicenseInformation();
	}

	public String getLicenseKey() {
		return ActivationUtils.getDatabaseOwner().getLicenseKey();
	}

	public String getAdditionalValue() {
		return ActivationUtils.getDatabaseOwner().getLicenseValue();
	}

	public String getFirstname() {
		return ActivationUtils.getDatabaseOwner().getLicenseFirstname();
	}

	public String getLastname() {
		return ActivationUtils.getDatabaseOwner().getLicenseLastname();
	}

	public String getEmail() {
		return ActivationUtils.getDatabaseOwner().getLicenseEmail();
	}
}
