/*
 * Static entry points that forward every call to the shared CertificationImpl instance, so code
 * outside the internal package can initialise it with a password, build an offline licensing key
 * store, check a certificate's licensed state and fetch the offline licensing key.
 */
package com.miberex.daisho.core.activation;

import com.miberex.daisho.core.activation.internal.CertificationImpl;

import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

/**
 * Simple class to allow access to certification methods
 *
 */
public class CertificateUtil {

	public static final String ALIAS_USER_CERTIFICATE = "user_certificate";	

	public static void initInstance(char[] password){
		CertificationImpl.initInstance(password);
	}
	
	/**
	 * Both calls go to the same shared instance, so the key store is read after the offline
	 * licensing certificate has been created in it.
	 */
	public static KeyStore createKeyStore(String firstName, String lastName, String email) throws Exception{
		CertificationImpl cert = CertificationImpl.getInstance();
		cert.createOfflineLicensingCertificate(firstName, lastName, email);
		return cert.getKeyStore();
	}

	public static boolean isLicensed(X509Certificate userCert) {
		return CertificationImpl.getInstance().isLicensed(userCert);
	}

	public static Key getOfflineLicensingPK() throws Exception {
		return CertificationImpl.getInstance().getOfflineLicensingPK();
	}
	
}
