package com.miberex.daisho.activation_server.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * Remote interface used by nodes; keys and signatures travel as raw bytes or strings, so both
 * sides must agree on their encoding.
 */
public interface IDaishoRemoteServer extends Remote {
	
	/**
	 * Creates an account.
	 * Params: 
	 * <ul>
	 * <li>username - the username to be used.
	 * <li>password - the password to be used.
	 * <li>publicKey - The DER encoded byte array representing the public key.
	 * <li>emailAddress - valid email address.
	 * </ul>
	 */
	public String[] createAccount(String username, String password, 
			byte[] publicKey, String emailAddress) throws RemoteException;
	
	/**
	 * Creates an account. This method behaves exactly as the one above, 
	 * additionally allowing for First and Last name and an organization to be specified.
	 * Params: 
	 * <ul>
	 * <li>username - the username to be used.
	 * <li>password - the password to be used.
	 * <li>publicKey - The DER encoded byte array representing the public key.
	 * <li>emailAddress - valid email address.
	 * <li>sendPassword - whether the password should be sent to the supplied
	 * user-email address.
	 * <li>firstName - The users first name.
	 * <li>lastName - the last name of the user.
	 * <li>organization - what organization the user belongs to.
	 * </ul>
	 */
	public String[] createAccount(String username, String password, 
			byte[] publicKey, String emailAddress, boolean sendPassword, 
			String firstName, String lastName, String organization) throws RemoteException;
	
	/**
	 * Attempts to login a user account. It requires the signature of the username string.
	 */
	public String login(String nodeID, byte[] signature, byte[] publicKey, String jxtaID)
		throws  RemoteException;
	
	/**
	 * Attempts to add the user to a license.
	 */
	public String licenseNode(String nodeID, String licenseKey, byte[] 
	    userPublicKey, String userCertificate, String signature)
	    throws RemoteException;
	
	/**
	 * Requests a new set of IDs.
	 */
	public String[] requestIDs(String nodeID, String signature, String licenseKey)
	    throws  RemoteException;
		
	


	/**
	 * Requests a One-Time-Password for the given node.
	 */
	public void requestOneTimePassword(String nodeID, String oneTimePassword) throws RemoteException;


	/**
	 * Requests a new certificate. The originalCertificate is the one which was
	 * sent by the user to this server when creating his/her account.
	 */
	public Certificate signCertificate(String nodeID, String oneTimePassword, 
			X509Certificate originalCertificate, String userCertificate)
		throws  RemoteException;


	/**
	 * Requests new certificates. The originalCertificate is the one which was
	 * sent by the user to this server when creating his/her account.
	 */
	public Certificate[] signCertificates(String nodeID, String oneTimePassword, 
			X509Certificate originalCertificate, X509Certificate caCertificate)
		throws  RemoteException;

	/**
	 * Requests new certificates. The originalCertificate is the one which was
	 * sent by the user to this server when creating his/her account.
	 */
	public Certificate[] signCertificates(String nodeID, String oneTimePassword, 
			X509Certificate originalCertificate, X509Certificate caCertificate, String jxtaID)
		throws  RemoteException;


	/**
	 * Logs the node out from the server.
	 */
	public void logout(String nodeID) throws RemoteException;


}
