/*
 * Static access to the license state: getStatus ranks the LicensingImpl and RegistrationImpl
 * flags, isFullLicense builds on that ranking, and a static listener list is told of changes.
 * Listeners in this class are notified only when licenseStatusUpdated is called.
 */
package com.miberex.daisho.core.activation;

import com.miberex.daisho.core.activation.internal.LicensingImpl;
import com.miberex.daisho.core.activation.internal.RegistrationImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * An utility class that provides access to licensing information.
 * 
 *
 */
public class LicenseUtil {

	private static final Logger log = Logger.getLogger(LicenseUtil.class);
	
	/**
	 * Plain ArrayList with no synchronization, and duplicates are kept, so a listener added twice
	 * is notified twice.
	 */
	private static final List<LicensingListener> listeners = new ArrayList<LicensingListener>();

	private static final LicensingImpl licensing = LicensingImpl.getInstance();

	private static final RegistrationImpl registration = RegistrationImpl.getInstance();

	/**
	 * LICENSED and REGISTERED_WITH_PREVIEW count as full; REGISTERED and NOT_REGISTERED do not.
	 */
	public static boolean isFullLicense() {
		LicenseStatus status = LicenseUtil.getStatus();
		
		if (status != LicenseStatus.LICENSED && status != LicenseStatus.REGISTERED_WITH_PREVIEW) {
			return false;
		}

		return true;
	}

	/**
	 * Checks run in priority order, so a node that is both licensed and registered reports
	 * LICENSED, and a preview wins over plain registration.
	 */
	public static LicenseStatus getStatus() {
		if (licensing.isLicensed()) {
			return LicenseStatus.LICENSED;
		}

		if (registration.isRegistrationPreview()) {
			return LicenseStatus.REGISTERED_WITH_PREVIEW;
		}
		
		if (registration.isRegistered()) {
			return LicenseStatus.REGISTERED;
		}
		return LicenseStatus.NOT_REGISTERED;
	}
	
	public static boolean isValid(String key, String firstName,
			String lastName, String email, String purchaseId){
		
		return  licensing.isValid(key, firstName, lastName, email,
				purchaseId);
	}

	public static LicenseDetails getLicenseDetails() {
		return new LicenseDetails();
	}

	public static void addLicensingListener(LicensingListener listener) {
		listeners.add(listener);
	}

	public static void removeLicensingListener(LicensingListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Each listener's exception is logged and swallowed, so one failing listener does not stop the
	 * rest from being notified.
	 */
	public static void licenseStatusUpdated() {
		for (LicensingListener listener : listeners) {
			try {
				listener.licenseStatusUpdated();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

}
