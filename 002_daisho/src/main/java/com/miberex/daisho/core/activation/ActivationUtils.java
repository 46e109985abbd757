package com.miberex.daisho.core.activation;

import com.miberex.daisho.core.activation.internal.CertificationImpl;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Simple utility class with useful methods to quickly perform common actions.
 * 
 */
public class ActivationUtils {

	static Logger log = Logger.getLogger(ActivationUtils.class);
	
	/**
	 * @return a database owner object if one exist, null otherwise
	 */
	public static DO_Database_Owner getDatabaseOwner() {
		// Null covers both a missing owner and a database error. Either case is logged only at
		// debug level.
		DO_Database_Owner result = null;
		try {
			result = DH_Database_Owner_Handler.getInstance().getDBOwner();
			
			if (result == null) throw new DaishoDB_Exception("Database owner is null");
			
		} catch (DaishoDB_Exception e) {
			log.debug("Unable to retrieve database owner");
		}
		return result;
	}

	/**
	 * Perform a socket connection to the server. No actual information is
	 * exchanged in the process.
	 * 
	 * @return true if the socket was able to connect to the server, false
	 *         otherwise
	 */
	public static boolean testSocketConnectionToActivationServer() {
		try {
			Core_Preferences prefs = Core_Preferences.getInstance();
			// The constructor connects at once. Any exception, such as an unknown host or a
			// refused connection, is reported as false.
			Socket socket = new Socket(prefs.getActivationServerAddress(),
					prefs.getActivationServletPort());
			if (!socket.isConnected()) {
				return false;
			}
			socket.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean testSimpleExchangeWithActivationServer() {
		// TODO build
		return true;
	}
	
	/**
	 * 
	 * @return true if all systems should allow activation over the internet.
	 * false otherwise
	 */
	public static boolean canLicenseOnline(){
		if (ActivationUtils.testSocketConnectionToActivationServer() &&
			ActivationUtils.testSimpleExchangeWithActivationServer()) return true;
		return false;
	}

	/**
	 * 
	 * @return true if the user has both Peer and Authentication certificates
	 */
	public static boolean userHasCertificates(){
		// Both certificates must be present. A single one still counts as having none.
		CertificationImpl cert = CertificationImpl.getInstance();
		if (cert.getAuthenticationCertificate() != null &&
			cert.getPeerCertificate() != null) return true;
		return false;
	}

}
