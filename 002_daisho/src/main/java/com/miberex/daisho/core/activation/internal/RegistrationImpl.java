package com.miberex.daisho.core.activation.internal;

import com.miberex.daisho.core.activation.ActivationUtils;
import com.miberex.daisho.core.business.obj.DH_DatabaseInformation_Handler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.interfaces.IDaishoLicensing;
import com.miberex.daisho.core.interfaces.IDaishoRegistration;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.DB_Utils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;

/**
 * Registration state of this node: the account is kept with the database owner, the registration
 * itself is the vendor's signature on the authentication certificate. The trial runs TRIAL_DAYS
 * from the creation of the database, the date the certificates start from.
 */
public class RegistrationImpl implements IDaishoRegistration {

	private static final Logger log = Logger.getLogger(RegistrationImpl.class);

	private static final RegistrationImpl instance = new RegistrationImpl();

	private RegistrationImpl() {
	}

	public static RegistrationImpl getInstance() {
		return instance;
	}

	public String getCurrentDatabasePath() {
		return Core_Preferences.getInstance().getDbPath();
	}

	/**
	 * All three must hold: registered, the path equal to the configured database path, and the
	 * node string equal to the local node id in decimal.
	 */
	public boolean isRegisteredFor(String path, String licensedNode) {
		return isRegistered() && path.equals(getCurrentDatabasePath())
				&& licensedNode.equals(String.valueOf(getAccountNodeID()));
	}

	public boolean isRegistered() {
		// Without an account the certificate is not consulted.
		if (!hasAccount()) {
			return false;
		}
		CertificationImpl cert = CertificationImpl.getInstance();
		X509Certificate userCert = cert.getAuthenticationCertificate();
		// Either a trial or a licensed certificate counts as registered.
		return cert.isTrial(userCert) || cert.isLicensed(userCert);
	}

	/**
	 * A registered node has the full program while its trial runs.
	 */
	public boolean isRegistrationPreview() {
		return isRegistered() && !isTrialOver();
	}

	public boolean isTrial() {
		// A trial is any state in which the stored licence data is not valid.
		return !LicensingImpl.getInstance().isLicensed();
	}

	public boolean isTrialOver() {
		// A licensed node is never past its trial, whatever the date.
		return isTrial() && daysLeftInTrial() <= 0;
	}

	public int daysLeftInTrial() {
		long start = DH_DatabaseInformation_Handler.getInstance().get().getDateOfCreation().getTimeInMillis();
		// Milliseconds left: the creation time plus TRIAL_PERIOD minus now. With 1.5 days left,
		// the ceiling division below gives 2.
		long left = start + IDaishoLicensing.TRIAL_PERIOD - System.currentTimeMillis();
		// An expired trial gives 0, never a negative count.
		if (left <= 0) {
			return 0;
		}
		// a begun day counts, so the first day of the trial has TRIAL_DAYS left
		return (int) ((left + IDaishoLicensing.ONE_DAY - 1) / IDaishoLicensing.ONE_DAY);
	}

	public boolean hasAccount() {
		// A personal id of 0 means no account.
		return getAccountPersonalID() != 0;
	}

	public int getAccountPersonalID() {
		return ActivationUtils.getDatabaseOwner().getAccountPersonalID();
	}

	public long getAccountNodeID() {
		return DB_Utils.getLocalNodeID();
	}

	public String getAccountLogin() {
		return ActivationUtils.getDatabaseOwner().getAccountLogin();
	}

	public String getAccountEmail() {
		return ActivationUtils.getDatabaseOwner().getAccountEmail();
	}

	/**
	 * Keeps the account login; whether the node is registered is decided by the vendor's
	 * signature only (isRegistered).
	 */
	public void setRegistered(boolean value, String userName, String nodeName) {
		DO_Database_Owner dbOwner = ActivationUtils.getDatabaseOwner();
		// false stores an empty login rather than null.
		dbOwner.setAccountLogin(value ? userName : "");
		try {
			DH_Database_Owner_Handler.getInstance().store(dbOwner, null);
		} catch (DaishoDB_Exception e) {
			log.error("Unable to save registration", e);
		}
	}
}
