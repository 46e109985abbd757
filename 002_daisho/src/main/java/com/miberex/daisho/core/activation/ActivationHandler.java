package com.miberex.daisho.core.activation;

import com.miberex.daisho.core.activation.internal.CertificationImpl;
import com.miberex.daisho.core.activation.internal.LicensingImpl;
import com.miberex.daisho.core.activation.internal.RemoteActivationServer;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.utils.DB_Utils;
import com.miberex.daisho.core.utils.SecurityUtils;
import com.miberex.daisho.core.utils.Util;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.rmi.RemoteException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Allow interaction with activation server.
 * 
 */
public class ActivationHandler {

	/**
	 * Sent unchanged as the address argument of every remote login in this class.
	 */
	private final String ip = "";
	private final CertificationImpl cert = CertificationImpl.getInstance();
	private final LicensingImpl licensing = LicensingImpl.getInstance();
	private RemoteActivationServer remote = RemoteActivationServer.getProxy();

	public ActivationHandler() throws Exception {
	}

	/**
	 * Uses network to create account with the service
	 * 
	 * Sends account request to remote server and creates Peer and User
	 * certificates.
	 * 
	 * Performs login to obtain sessionID, which it uses to get signed
	 * certificates from the remote server.
	 * 
	 * @param username
	 *            login
	 * @param email
	 * @param password
	 * @param allowsEmail
	 * @param firstname
	 * @param lastName
	 * @param language
	 * @param monitor
	 * @throws RemoteException
	 */
	public void createAccount(String username, String email, String password,
			boolean allowsEmail, String firstname, String lastName,
			String language, IProgressMonitor monitor) throws RemoteException {

		monitor.beginTask(Messages.getString("ActivationHandler.1"), 12);

		X509Certificate peerGrpCert = cert.getPeerCertificate();
		X509Certificate userCert = cert.getAuthenticationCertificate();

		DO_Database_Owner dbOwner = ActivationUtils.getDatabaseOwner();
		long nodeID = DB_Utils.getLocalNodeID();
		monitor.worked(1);
		
		// The reply must hold at least three entries. ids[0] is later stored as the personal ID
		// and must parse as an int, or the saved account data is reset.
		String[] ids = this.remote.createAccount(username, email,
				password.getBytes(), "" + nodeID, allowsEmail, firstname,
				lastName, language);
		
		monitor.worked(2);

		// create PGC with the group value in ids[0]
		this.cert.createPeerCertificate(username,
				"" + ids[0] + "--" + ids[1] + "--" + ids[2]);

		monitor.worked(2);

		// create AC
		this.cert.createAuthenticationCertificate(null, dbOwner
				.getContact().getFirstName(), dbOwner.getContact()
				.getLastName(), null, null, null, null, null, null, null,
				email, "" + ids[0] + "--" + ids[1] + "--" + getVersion());

		monitor.worked(2);

		// input the local values for PGC and AC
		peerGrpCert = this.cert.getPeerCertificate();
		// Read again after creation so the signing request carries the certificates just built,
		// not those read at the start.
		userCert = this.cert.getAuthenticationCertificate();

		// login using 160 bit randoms
		byte[] rnd = generateRandomByte();
		byte[] pwdHash = generateHash(rnd, password.getBytes());
		String sessionId = this.remote.login(username, rnd, pwdHash, ip);
		monitor.worked(1);

		// ask for signatures
		Certificate[] signedCerts = this.remote.signCertificates(username,
				sessionId, userCert, peerGrpCert);
		monitor.worked(2);

		// logout from the server
		this.remote.logout(sessionId);
		monitor.worked(1);

		// The reply order follows the request: index 0 is the authentication certificate, index 1
		// the peer certificate. Either must be an X509Certificate or the cast throws.
		X509Certificate signedUserCert = (X509Certificate) signedCerts[0];
		X509Certificate signedPeerCert = (X509Certificate) signedCerts[1];

		// keep the signed AC and PGC only if they are trial certificates
		if (this.cert.isTrial(signedUserCert)) {
			this.cert.setAuthenticationCertificate(signedUserCert);
			this.cert.setPeerCertificate(signedPeerCert);

			this.saveAccountData(username, email, password, ids[0], ids[1]);
		} else
			throw new RemoteException("Account creation failed.");
	}

	/**
	 * 
	 * @param username
	 * @param password
	 * @param firstname
	 * @param lastname
	 * @param email
	 * @param additionalValue
	 * @param licenseKey
	 * @param monitor
	 * @throws RemoteException
	 */

	public void licenseNode(String username, String password,
			String firstname, String lastname, String email,
			String additionalValue, String licenseKey, IProgressMonitor monitor)
			throws RemoteException {
		monitor.beginTask(Messages.getString("ActivationHandler.3"), 12);

		monitor.worked(1);
		// Dashes are stripped before validation and before sending, so "ABCD-EFGH" becomes
		// "ABCDEFGH". LicenseDetails puts them back for display.
		licenseKey = Util.removeChar(licenseKey, '-');
		boolean isValid = licensing.isValid(licenseKey, firstname, lastname,
				email, additionalValue);

		// A key that fails local validation never reaches the server.
		if (isValid) {

			// login
			byte[] rnd = generateRandomByte();
			byte[] pwdHash = generateHash(rnd, password.getBytes());
			String sessionId = this.remote.login(username, rnd, pwdHash, ip);

			monitor.worked(1);

			// request license activation
			long nodeID = DB_Utils.getLocalNodeID();
			String information = this.remote.licenseNode(username,
					String.valueOf(nodeID), password.getBytes(), licenseKey,
					sessionId);

			monitor.worked(3);

			// contact the server for the full certificate
			X509Certificate signedCert = (X509Certificate) this.remote
					.signCertificate(username, sessionId,
							this.cert.getAuthenticationCertificate(), licenseKey);

			monitor.worked(3);

			// logout from the server
			this.remote.logout(sessionId);
			monitor.worked(1);

			// save results

			if (this.cert.isLicensed(signedCert)) {
				this.cert.setAuthenticationCertificate(signedCert);
				// store the license data
				licensing.saveLicenseData(firstname, lastname, additionalValue,
						email, licenseKey, information);
			}

		} else {
			RemoteException exception = new RemoteException(
					"argument.wrong.licensekey");
			// The cause's message lets callers tell a rejected key from other licensing failures.
			throw new RemoteException("failed.licensing", exception);
		}
	}

	/**
	 * Try to instantiate a good PGC, then a trial AC, when both certificates
	 * are in hand you can save them to the key storage
	 * 
	 * @param username
	 * @param password
	 * @throws RemoteException
	 */

	public void registerNode(String username, String password,
			IProgressMonitor monitor) throws RemoteException {

		monitor.beginTask(Messages.getString("ActivationHandler.4"), 12);

		monitor.worked(1);
		// A database owner must exist, since its names are read below without a null check.
		DO_Database_Owner dbOwner = ActivationUtils.getDatabaseOwner();
		// get pwd hash
		byte[] rnd = generateRandomByte();
		byte[] pwdHash = generateHash(rnd, password.getBytes());

		// login
		String sessionId = this.remote.login(username, rnd, pwdHash, ip);

		// get the nodeID
		long nodeID = DB_Utils.getLocalNodeID();

		monitor.worked(1);
		// get the IDs
		String[] ids = this.remote.requestIDs(username, String.valueOf(nodeID),
				sessionId);

		monitor.worked(2);

		// create PGC with the group value in ids[0]
		this.cert.createPeerCertificate(username,
				"" + ids[0] + "--" + ids[1] + "--" + ids[2]);

		// create AC
		this.cert.createAuthenticationCertificate(null, dbOwner
				.getContact().getFirstName(), dbOwner.getContact()
				.getLastName(), null, null, null, null, null, null, null,
				dbOwner.getAccountEmail(), "" + ids[0] + "--" + ids[1] + "--"
						+ getVersion());

		monitor.worked(3);

		// input the local values for PGC and AC
		X509Certificate peerGrpCert = this.cert.getPeerCertificate();
		X509Certificate userCert = this.cert.getAuthenticationCertificate();

		// ask for signatures
		Certificate[] signedCerts = this.remote.signCertificates(username,
				sessionId, userCert, peerGrpCert);

		monitor.worked(4);
		// logout from the server
		this.remote.logout(sessionId);

		// keep the signed AC and PGC only if they are trial certificates
		if (this.cert.isTrial((X509Certificate) signedCerts[0])) {
			this.cert.setAuthenticationCertificate((X509Certificate) signedCerts[0]);
			this.cert.setPeerCertificate((X509Certificate) signedCerts[1]);

			// Here the email comes from ids[3], so the server reply must carry at least four
			// entries.
			this.saveAccountData(username, ids[3], password, ids[0], ids[1]);
		} else {

			RemoteException e = new RemoteException("argument.wrong.certificate");
			// Nested the same way as in licenseNode, with the cause naming a rejected certificate.
			throw new RemoteException("failed.request.id", e);
		}
	}

	/**
	 * Generate random bytes for password hashing
	 * 
	 * @return random bytes
	 */
	private byte[] generateRandomByte() {
		try {
			return SecurityUtils.generateRandomBytes(20);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Hash the password together with the random bytes
	 * 
	 * @param random
	 * @param bytes
	 */
	private byte[] generateHash(byte[] random, byte[] bytes) {
		try {
			ArrayList<byte[]> list = new ArrayList<byte[]>();
			list.add(bytes);
			// Order matters: the password bytes precede the random bytes in the hash input.
			list.add(random);
			return SecurityUtils.hash(2, list);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Save the account to DB
	 * 
	 * @param login
	 * @param email
	 * @param password
	 * @param personalID
	 * @param nodeID
	 */
	private void saveAccountData(String login, String email, String password,
			String personalID, String nodeID) {
		DO_Database_Owner dbOwner = ActivationUtils.getDatabaseOwner();
		DH_Database_Owner_Handler handler = null;
		try {
			// Parsed before any setter runs, so a non-numeric ID changes no field before the reset
			// clears login, ID, email and both certificates.
			dbOwner.setAccountPersonalID(Integer.parseInt(personalID));
			dbOwner.setAccountLogin(login);
			dbOwner.setAccountEmail(email);
			dbOwner.setAccountPassword(password);

			handler = DH_Database_Owner_Handler.getInstance();
			handler.store(dbOwner, null);
		} catch (NumberFormatException e) {
			this.resetAccountData();
		} catch (DaishoDB_Exception e) {
		}

	}

	/**
	 * Reset account data on error of registration
	 */
	public void resetAccountData() {
		DO_Database_Owner dbOwner = ActivationUtils.getDatabaseOwner();

		dbOwner.setAccountLogin("");
		dbOwner.setAccountPersonalID(0);
		dbOwner.setAccountEmail("");

		try {
			DH_Database_Owner_Handler.getInstance().store(dbOwner, null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}

		// With both certificates gone, ActivationUtils.userHasCertificates returns false.
		cert.setAuthenticationCertificate(null);
		cert.setPeerCertificate(null);
	}

	private static String getVersion() {
		// Becomes the last part of the authentication certificate value. This needs a defined
		// Eclipse product, because getProduct returns null otherwise.
		return Platform.getProduct().getName();
	}
}
