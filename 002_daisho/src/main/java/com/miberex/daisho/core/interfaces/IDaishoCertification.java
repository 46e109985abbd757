package com.miberex.daisho.core.interfaces;

import java.security.Signature;
import java.security.cert.X509Certificate;
import java.sql.Date;

import javax.crypto.Cipher;

import net.jxta.peer.PeerID;

/**
 * This interface represents a certification service within daisho.
 * It can be used to create new certificates, extract their information or
 * validate a certificate.
 * 
 */
public interface IDaishoCertification {

	// five years in milliseconds
	long VALIDITY_PERIOD = 157680000000L;

	/**
	 * Returns the certificate with the defined alias. The alias look-up table is provided by the certification service.
	 * 
	 * @param alias the alias needed to look up the certificate
	 * @return the certificate defined by the alias, or null if no certificate has been defined
	 */
	X509Certificate getCertificate(String alias);

	/**
	 * Returns the certificate of the indicated Daisho node.
	 * @param nodeID the ID of the Daisho node
	 * @return the X509Certificate of the Daisho node, or null if no certificate for this node exists.
	 */
	X509Certificate getCertificate(int nodeID);

	/**
	 * Returns the certificate of the indicated peer.
	 * @param peerID the ID of the peer
	 * @return the X509Certificate of the peer, or null if no certificate for this peer exists.
	 */
	X509Certificate getCertificate(PeerID peerID);

	/**
	 * Returns the peer authentication certificate.
	 * @return the X509Certificate of this authentication module.
	 */
	X509Certificate getAuthenticationCertificate();

	/**
	 * Certificates are valid for VALIDITY_PERIOD: 5 × 365 × 86,400,000 ms = 157,680,000,000 ms,
	 * with no leap days counted.
	 */
	void createAuthenticationCertificate(String authUserName, String authPassword, String nodeName, String licenseKey, String additionalLicenseInfo, String authAdditionalInfo, String firstName, String lastName, String emailAdress, String licensee, String issuerName, String version);
	
	void createPeerCertificate(String licenseKey, String userName);
	
	void setAuthenticationCertificate(X509Certificate cert);
	
	void setPeerCertificate(X509Certificate cert);
	
	
	/**
	 * Stores a certificate in the service in order to have it available for further calls.
	 *  
	 * @param alias the alias under which the certificate should be stored
	 * @param cert the certificate to store
	 */
	void setCertificate(String alias, X509Certificate cert);
	
	/**
	 * Stores a certificate in the service in order to have it available for further calls.
	 *  
	 * @param nodeID the nodeID of the peer and daisho node
	 * @param cert the certificate to store
	 */
	void setCertificate(int nodeID, X509Certificate cert);
	
	/**
	 * Stores a certificate in the service in order to have it available for further calls.
	 *  
	 * @param peerID the peerID of the peer
	 * @param cert the certificate to store
	 */
	void setCertificate(PeerID peerID, X509Certificate cert);
	
	/**
	 * Extracts the daisho NodeID of the indicated node out of the certificate.
	 *
	 * @param cert the certificate which needs to be checked
	 * @return the daisho NodeID of the indicated node
	 */
	long getNodeIDFromCertificate(X509Certificate cert);

	/**
	 * Extracts the daisho Personal ID of the indicated node out of the certificate.
	 *
	 * @param cert the certificate which needs to be checked
	 * @return the daisho personal ID of the indicated node
	 */
	int getPersonalIDFromCertificate(X509Certificate cert);
	
	
	/**
	 * Counterpart to getCertificate(PeerID), reading the peer identity stored in the certificate.
	 */
	PeerID getPeerIDFromCertificate(X509Certificate cert);
	
	/**
	 * Extracts the username of the indicated node out of the certificate.
	 * 
	 * @param cert the certificate which needs to be checked
	 * @return the username of the indicated node
	 */
	String getNameFromCertificate(X509Certificate cert);

	/**
	 * Extracts the value of the given property out of the certificate.
	 * 
	 * @param cert the certificate which needs to be checked
	 * @param key the name of the property
	 * @return the value of the property
	 */
	String getPropertyFromCertificate(X509Certificate cert, String key);
	
	
	/**
	 * Extracts the version information from the certificate property
	 *   
	 * @param cert the certificate which needs to be checked
	 * @return the version stored in the certificate
	 */
	String getVersionFromCertificate(X509Certificate cert);
	
	/**
	 * Checks if the certificate was issued by the provided parent certificate.
	 * 
	 * @param cert the certificate that is checked
	 * @param parent the issuer certifcate
	 * @return true if parent is the issuer of the certificate otherwise false
	 */
	boolean isSignedByCertificate(X509Certificate cert, X509Certificate parent);
	
	/**
	 * Checks if the provided certificate is a valid licensed Daisho certification.
	 *   
	 * @param cert the certification which is validated
	 * @return true if the certification is a valid licensed certificate, otherwise false
	 */
	boolean isLicensed(X509Certificate cert);
	
	/**
	 * Checks if the provided certificate is a Daisho trial certification.
	 *   
	 * @param cert the certification which is validated
	 * @return true if the certification is a valid trial certificate, otherwise false
	 */
	boolean isTrial(X509Certificate cert);
	
	
	/**
	 * Checks a newly received certificate against the given license string.
	 */
	boolean verifiyCertificate(X509Certificate newCert, String delme, String license);
	
	
	X509Certificate getPeerCertificate();
	
	
	/**
	 * The mode decides whether the signature is prepared for signing or for verifying with this
	 * node's keys.
	 */
	void initSignature(int mode, Signature sig);
	
	/**
	 * Any failure during key lookup or cipher setup is passed on as a plain Exception.
	 */
	void initCipher(Cipher cipher, int mode) throws Exception;
	
	
	/*
	 * @return whether this peer (respectively it's peerGroupToken) is a member of our peerGroup
	 * That means that the peerGroupToken is either:
	 * - a member certificate
	 * - a certificate
	 * - or a valid trial token
	 */
	boolean isPeerGroupMember(X509Certificate certFile);
	
	
	/**
	 * Only meaningful for trial certificates, whose expiry follows the trial period of the
	 * licensing service.
	 */
	Date getTrialExpiryDate(X509Certificate certFile);

}
