/*
 * Keeps a single password-protected key store that holds three built-in CA certificates, locally
 * generated self-signed user and peer key pairs, and certificates stored under caller-chosen
 * aliases. initInstance builds the instance once: it loads or creates the store, seeds the CA
 * entries and a random protection key, and writes the store back through the key store handler.
 * Every later change also goes through save(). The remaining methods read fields out of a
 * certificate subject's UID (parts split on "--"), check whether a certificate was signed by one
 * of the built-in CAs and is within its dates, and hand out the stored private keys to Signature
 * and Cipher objects.
 */
package com.miberex.daisho.core.utils;

import com.miberex.daisho.core.business.obj.DH_DatabaseInformation_Handler;
import com.miberex.daisho.core.business.obj.DH_KeyStore_Handler;
import com.miberex.daisho.core.business.obj.DO_DatabaseInformation;
import com.miberex.daisho.core.business.obj.DO_KeyStore;
import com.miberex.daisho.core.business.obj.DO_KeyStore_Type;
import com.miberex.daisho.core.interfaces.IDaishoCertification;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.sql.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.security.auth.x500.X500Principal;

import net.jxta.impl.membership.pse.PSEUtils;
import net.jxta.peer.PeerID;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class CertificationImpl implements IDaishoCertification {

	private Logger log = Logger.getLogger(CertificationImpl.class);

	/**
	 * Settings for every key pair and certificate made in createCertificate: 2048-bit RSA keys,
	 * signed with SHA-512.
	 */
	private static final String SIGNATURE_ALGORITHM = "SHA512withRSA";
	private static final String KEY_ALGORITHM = "RSA";
	private static final int KEY_SIZE = 2048;

	/**
	 * Algorithm of the random secret under ALIAS_PROTECTION_KEY; getKeySpec uses the same
	 * algorithm to read that secret's password back out.
	 */
	private static final String PROTECTION_KEY_ALGORITHM = "PBEWithSHA1AndDESede";

	/**
	 * Mode values for initSignature: 1 selects the peer private key and 2 selects the user
	 * (authentication) private key.
	 */
	public static final int USE_PEER_KEY = 1;
	public static final int USE_AUTHENTICATION_KEY = 2;

	/**
	 * Separator between UID parts: personal ID, node ID and a third part. For example, "12--34--x"
	 * splits into "12", "34" and "x".
	 */
	public static final String SPLITTER = "--";
	
	/**
	 * The Alias to which the PeerGroup certificate is mapped in the local store
	 */
	public static final String ALIAS_DAISHO_PEERGROUP = "daisho_peergroup";
	/**
	 * The Alias to which the DaishoTrial certificate is mapped in the local
	 * store
	 */
	private static final String ALIAS_DAISHO_TRIAL = "daisho_trial";
	/**
	 * The Alias to which the DaishoLicense certificate is mapped in the local
	 * store
	 */
	private static final String ALIAS_DAISHO_LICENSE = "daisho_license";
	/**
	 * The Alias to which the authentication secret is mapped in the local store
	 */
	private static final String ALIAS_USER_SECRET = "user_secret";
	/**
	 * The Alias to which the authentication certificate is mapped in the local
	 * store
	 */
	private static final String ALIAS_USER_CERTIFICATE = "user_certificate";

	/**
	 * The Alias to which the peer secret is mapped in the local store
	 */
	private static final String ALIAS_PEER_SECRET = "peer_secret";
	/**
	 * The alias to which the peer certificate is mapped in the local store
	 */
	private static final String ALIAS_PEER_CERTIFICATE = "peer_certificate";

	/**
	 * The Alias to which the protection key is mapped in the local store
	 */
	private static final String ALIAS_PROTECTION_KEY = "protection_key";

	/**
	 * Base64-encoded DER certificate; initializeKeyStore decodes it into ALIAS_DAISHO_PEERGROUP,
	 * and isPeerGroupMember checks signatures against it.
	 */
	private static final String CERTIFICATE_DAISHO_PEERGROUP = "MIIDjTCCAnWgAwIBAgIBATANBgkqhkiG9w0BAQ0FADCBiTELMAkGA1UEBhMCREUx" +
			"LDAqBgNVBAsTI0RhaXNobyBQZWVyIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MR8wHQYDVQQK" +
			"ExZEYWlzaG8gQmxhY2tzbWl0aCBHbWJIMSswKQYDVQQDEyJEYWlzaG8gUGVlciBHcm91cCBS" +
			"b290IENlcnRpZmljYXRlMB4XDTA3MDkxMDE0MDY1MVoXDTI3MDkwNTE0MTY1MVowgYkxCzAJ" +
			"BgNVBAYTAkRFMSwwKgYDVQQLEyNEYWlzaG8gUGVlciBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0" +
			"eTEfMB0GA1UEChMWRGFpc2hvIEJsYWNrc21pdGggR21iSDErMCkGA1UEAxMiRGFpc2hvIFBl" +
			"ZXIgR3JvdXAgUm9vdCBDZXJ0aWZpY2F0ZTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoC" +
			"ggEBAKilo/zw9IZmsfZVYJwa62GCAghO1vHNXAU4LoJgrHLW56HIf7DCKYACO5ImbJlvuWgn" +
			"aSVSPo1vSnNGFPQdCwus6D1XJVAYsEg5zZbCUSDZajk7Za1sdxcnIGEOUFv1Y9d/B7IQgymZ" +
			"QR+byadaIkZFjqbPwTdyV9EBC3KGXy8L/WkO5TqVd2XcO41XThu1VTVo6LJVL35fpS8q4i1X" +
			"mTUDLlfV58BRhfehf46U3+RzbSL7jMCuiyLKYPTsWOqsQv7hithGtlb+aBFi2MrNQwd4LAmi" +
			"0AXLebqsXSr896vmRk7nQy4875rRUgsXOpX6Gp7AROnw7T915xFQ2OuU6AkCAwEAATANBgkq" +
			"hkiG9w0BAQ0FAAOCAQEADlNa3PRN6S6QH8g4S+KXRAmM66tVo5d70v+YwGMXr8bQS2VUgFEJ" +
			"QeaL5yf24P/t98ntS/7b/v4WNbW7/bnWxXGJxoCd46ZS8GPTgnj9Bn+ciJyqCcLXzCU7kFtz" +
			"ADk1SlFNPvZmVbCxXX1LHolqWOPq35tWfAPTwOg+1YLg6EvLcE9aWz59kP1c9a79kjTlgFGF" +
			"I4UM/1Qe+3kQmrrMXqL33fa+X9VjxdLtFAVA5rlH00TnDnY00Ca3MXOCDAJDgl4fnPnyHh5R" +
			"OrIb6eh2RiUiqkymAliZepoJzLVptBGQDf9VZON02NEZCkSYInB+qp7qmUgPTl0BFDVog3GF" +
			"yg==";

	/**
	 * Base64-encoded DER certificate, stored under ALIAS_DAISHO_TRIAL and used as the expected
	 * issuer in isTrial.
	 */
	private static final String CERTIFICATE_DAISHO_TRIAL = "MIIDkzCCAnugAwIBAgIBATANBgkqhkiG9w0BAQ0FADCBjDELMAkGA1UEBhMCREUx" +
			"JzAlBgNVBAsTHkRhaXNobyBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTEfMB0GA1UEChMWRGFp" +
			"c2hvIEJsYWNrc21pdGggR21iSDEzMDEGA1UEAxMqRGFpc2hvIFJvb3QgQ2VydGlmaWNhdGUg" +
			"Zm9yIFRyaWFsIFZlcnNpb25zMB4XDTA3MDkxMDE0MDY1MVoXDTI3MDkwNTE0MTY1MVowgYwx" +
			"CzAJBgNVBAYTAkRFMScwJQYDVQQLEx5EYWlzaG8gQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkx" +
			"HzAdBgNVBAoTFkRhaXNobyBCbGFja3NtaXRoIEdtYkgxMzAxBgNVBAMTKkRhaXNobyBSb290" +
			"IENlcnRpZmljYXRlIGZvciBUcmlhbCBWZXJzaW9uczCCASIwDQYJKoZIhvcNAQEBBQADggEP" +
			"ADCCAQoCggEBAKl0nB+T1qZSBEfAmGMkcBnGWLoG63ZXxWmf4XC+SiPEZ7LK1oyjfFRPJOPr" +
			"2cfCwZpVrwbs2gbUOkiSCvU9iYgO1VJIXsEwxxOCoXGW9aLPqnDexgjLjNi6FDWDd1mDHYlK" +
			"GYfYrfPvOSOIkyQ4abMhvvam6o8IzY9dKmMDZQ3tOKjqK7BVAPHtcpYmI91jxZDFr/AZBwe3" +
			"vGMZwOhJ25Is0WqZNWrUpJv31qaNfa/1l7recdTNRE/0dnG8Yip1HgBQPRyvpyKvTFSjGp3w" +
			"5bHsevfTE11sa2LBF2+r+FpysC4aEeRm5WTvmoo0pm1/UF0/9TgAlJr2cl6GHnFef0MCAwEA" +
			"ATANBgkqhkiG9w0BAQ0FAAOCAQEAmbNfQYZzMfjDoNiFEy15QQkgmWqYN01ToUVMYx2hbLaj" +
			"x2ChWBPqtbkLl6VgVp3a0TlY4hwyFfqTEjqC4xMJqrp7f0vvFt/jDQUBX1uitFZSlv0ZYuEC" +
			"U+mGhtcdD/ox1Zskb6X5+UaEF9jVMa1x1IL0E68ZQzgMfGXFVqrwm8USVaHaG0Lb2svfcSmE" +
			"UK8cPGceop/XnfcR0MY02ps7p/L+lSa5ssO3lx0tLqj8RGwpwhLVIgauNSgEOmetyH7ouWwP" +
			"+gkva2LsMSvZAxoc5T1ThJW5eZob669TQGDDeYFQwQtqK3UBWIoa/5TNDMMwONUwAI8r+92a" +
			"mkMckuKbCw==";

	/**
	 * Base64-encoded DER certificate, stored under ALIAS_DAISHO_LICENSE and used as the expected
	 * issuer in isLicensed.
	 */
	private static final String CERTIFICATE_DAISHO_LICENSE = "MIIDazCCAlOgAwIBAgIBATANBgkqhkiG9w0BAQ0FADB5MQswCQYDVQQGEwJERTEn" +
			"MCUGA1UECxMeRGFpc2hvIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MR8wHQYDVQQKExZEYWlz" +
			"aG8gQmxhY2tzbWl0aCBHbWJIMSAwHgYDVQQDExdEYWlzaG8gUm9vdCBDZXJ0aWZpY2F0ZTAe" +
			"Fw0wNzA5MTAxNDA2NDZaFw0yNzA5MDUxNDE2NDZaMHkxCzAJBgNVBAYTAkRFMScwJQYDVQQL" +
			"Ex5EYWlzaG8gQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkxHzAdBgNVBAoTFkRhaXNobyBCbGFj" +
			"a3NtaXRoIEdtYkgxIDAeBgNVBAMTF0RhaXNobyBSb290IENlcnRpZmljYXRlMIIBIjANBgkq" +
			"hkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAli0mUcJZ/aSmtwfaCnDwANB8b8EHdz1VfyYijDJk" +
			"wpBfwbvhG+73sR7q7y4rHiJOeqlrUqzbLPFPCu4RW4syoQaJiiVyv4gIuI16DfntqVoA+Mu+" +
			"OLZ4nUYTccjKAa5FVJVnfKrNiYkhz0hLNAGYrJAzcfplNxsaKvmmQtE/LmgeY3+I7Ygi6vs2" +
			"UWj4Sdcm+IENyIVp6ZNFJp/lE8V0wtUtKRhnpbGfwwncEy8JMQmMBxItwdccRuWzlS50FIAP" +
			"fP/oK00aMUOwkbWzJ8GKNvmE/tJzuB0R/kcDqQCGpz+/6ikWEOXVkGh01NDvefiBcl+/A4Hi" +
			"cqVNL+sMkSxPXQIDAQABMA0GCSqGSIb3DQEBDQUAA4IBAQAFbmx44JywewVEpB3KJTfO3OST" +
			"/QTSo+JiJpNNcnpxVTVocq2+EJmVTadYtBXJyxGKX75N4VSb7q05DnYlzMOE766TU9bI/gTi" +
			"KCcIYNPc46EjTmNRk9Y4XpAa6vQZsuKaW+jeivFd09KGQ2jal3MVuj/MqBD6vnOVQ0pWR4y0" +
			"V0MKZH8HxaxvyUAmtlkyxIwMwKGCrBC8lRwJ7RqQGmTJvdFAG/AsTcQKF5n/hNuDoMPX/CwI" +
			"KF89fI1ptZzJlnRbkowNOh/Xa0whYSnezJ6LGTjnNBm9W184UauhL1alcVuW0Dpy9ovUFi5c" +
			"V9XCtQXd/I3/UZJO6l49yYSSvdzO";

	/**
	 * doKeystore is the persisted wrapper and store is its loaded form; save() writes store back
	 * into doKeystore with pwd.
	 */
	private DO_KeyStore doKeystore;
	private KeyStore store;
	/**
	 * Protection secret loaded by initializeKeyStore; its PBE password protects the user and peer
	 * private key entries.
	 */
	private SecretKey key;
	private char[] pwd;
	/**
	 * Set by initInstance only once; getInstance refuses to hand it out before that.
	 */
	private static CertificationImpl instance;

	/**
	 * Registers the BouncyCastle provider when it is missing, because the PBE key factory and the
	 * certificate generator depend on it. The store is then seeded and saved, so a first start
	 * writes a new store at once. The order matters: initializeKeyStore must set key before any
	 * certificate creation or key lookup.
	 */
	private CertificationImpl(char[] password) {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		this.pwd = password;
		if (DH_KeyStore_Handler.getInstance().exists()) {
			doKeystore = DH_KeyStore_Handler.getInstance().get();
			store = doKeystore.getKeyStore(this.pwd);
		} else {
			// No stored key store yet, so an empty JCEKS store is created; JCEKS can hold the
			// secret-key entry that initializeKeyStore adds.
			doKeystore = (DO_KeyStore) DO_KeyStore_Type.getInstance().createNewObj();
			try {
				store = KeyStore.getInstance("JCEKS");
				store.load(null, null);
			} catch (Exception e) {
				log
						.error("Unable to create new keystore",
								e);
			}
		}
		initializeKeyStore(store, this.pwd);
		save();
	}

	/**
	 * Puts the store into the wrapper encrypted under the user password and persists it. A
	 * database failure becomes an IllegalStateException, so callers that only catch
	 * KeyStoreException will not catch it.
	 */
	private void save() {
		doKeystore.setKeyStore(store, pwd);
		try {
			DH_KeyStore_Handler.getInstance().store(doKeystore, null);
		} catch (DaishoDB_Exception e) {
			log.error("Unable to save keystore", e);
			throw new IllegalStateException("Unable to save keystore", e);
		}

	}

	/**
	 * Only the first call builds the instance. A later call, even with a different password,
	 * leaves the existing instance unchanged.
	 */
	public static void initInstance(char[] password) {
		if (instance == null) {
			instance = new CertificationImpl(password);
		}
	}

	public static IDaishoCertification getInstance() {
		if (instance == null) {
			throw new IllegalStateException(
					"KeyStore has not been initialized yet");
		}
		return instance;
	}

	/**
	 * Each entry is added only when its alias is missing, so calling this on an already seeded
	 * store keeps its existing protection key and certificates. Any failure stops start-up with an
	 * IllegalStateException.
	 */
	private void initializeKeyStore(KeyStore store, char[] password) {
		log.warn("Disable log4j to avoid class loader exception");
		try {

			if (!store.containsAlias(ALIAS_PROTECTION_KEY)) {
				// Creates a random 20-character password and wraps it as a PBE secret. The secret
				// is protected by the user password, and its own password later protects the
				// private key entries.
				SecretKeyFactory skf = SecretKeyFactory
						.getInstance(PROTECTION_KEY_ALGORITHM);
				PBEKeySpec keySpec = new PBEKeySpec(SecurityUtils
						.generatePassword(20));
				store.setKeyEntry(ALIAS_PROTECTION_KEY, skf
						.generateSecret(keySpec), password, null);
				keySpec.clearPassword();
			}

			if (!store.containsAlias(ALIAS_DAISHO_PEERGROUP)) {
				byte[] cert_der = null;
				cert_der = PSEUtils
						.base64Decode(new StringReader(
								CERTIFICATE_DAISHO_PEERGROUP));
				CertificateFactory cf = CertificateFactory.getInstance("X509");
				X509Certificate certificate = (X509Certificate) cf
						.generateCertificate(new ByteArrayInputStream(cert_der));
				store.setCertificateEntry(ALIAS_DAISHO_PEERGROUP, certificate);
			}

			if (!store.containsAlias(ALIAS_DAISHO_TRIAL)) {
				byte[] cert_der = null;
				cert_der = PSEUtils
						.base64Decode(new StringReader(
								CERTIFICATE_DAISHO_TRIAL));
				CertificateFactory cf = CertificateFactory.getInstance("X509");
				X509Certificate certificate = (X509Certificate) cf
						.generateCertificate(new ByteArrayInputStream(cert_der));
				store.setCertificateEntry(ALIAS_DAISHO_TRIAL, certificate);
			}

			if (!store.containsAlias(ALIAS_DAISHO_LICENSE)) {
				byte[] cert_der = null;
				cert_der = PSEUtils
						.base64Decode(new StringReader(
								CERTIFICATE_DAISHO_LICENSE));
				CertificateFactory cf = CertificateFactory.getInstance("X509");
				X509Certificate certificate = (X509Certificate) cf
						.generateCertificate(new ByteArrayInputStream(cert_der));
				store.setCertificateEntry(ALIAS_DAISHO_LICENSE, certificate);
			}

			// Loaded every time, whether it was just created or already present, so that
			// getKeySpec(key) can recover the entry password.
			key = (SecretKey) store.getKey(ALIAS_PROTECTION_KEY, password);
		} catch (Exception e) {
			log.error("Unable to initialize the keystore", e);
			throw new IllegalStateException("Unable to initialize the keystore", e);
		}
	}

	/**
	 * Returns the CN value of the subject as parsePrincipal splits it, or null if there is none.
	 */
	public String getNameFromCertificate(X509Certificate certificate) {
		Properties props = parsePrincipal(certificate.getSubjectX500Principal());
		return props.getProperty("CN");
	}
	
	/**
	 * Returns the node ID, the second part of the UID
	 */
	public long getNodeIDFromCertificate(X509Certificate certificate) {		
		Properties props = parsePrincipal(certificate.getSubjectX500Principal());
		String uid = props.getProperty("UID");
		// With UID "12--34--x", ids[1] is "34" and the result is 34L. A missing UID throws
		// NullPointerException, and a UID without a second part throws
		// ArrayIndexOutOfBoundsException.
		String[] ids = uid.split(SPLITTER);		
		return Long.parseLong(ids[1]);
	}
	
	/**
	 * Returns the personal ID, the first part of the UID
	 */
	public int getPersonalIDFromCertificate(X509Certificate certificate) {		
		Properties props = parsePrincipal(certificate.getSubjectX500Principal());
		String uid = props.getProperty("UID");
		// With UID "12--34--x", ids[0] is "12" and the result is 12. A non-numeric part throws
		// NumberFormatException.
		String[] ids = uid.split(SPLITTER);		
		return Integer.parseInt(ids[0]);
	}

	/**
	 * Returns the version string, the third part of the UID, or null if the
	 * UID has no third part
	 */
	public String getVersionFromCertificate(X509Certificate certificate) {		
		Properties props = parsePrincipal(certificate.getSubjectX500Principal());
		String uid = props.getProperty("UID");
		String[] ids = uid.split(SPLITTER);		
		String result = "";
		try {
			// Falls back to null when the UID has only one or two parts.
			result = ids[2];
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
		return result;
	}
	
	/**
	 * Returns the peerID used for the JXTA network, taken from the third part
	 * of the UID
	 */	
	public PeerID getPeerIDFromCertificate(X509Certificate certificate) {
		Properties props = parsePrincipal(certificate.getSubjectX500Principal());
		String uid = props.getProperty("UID");
		String[] ids = uid.split(SPLITTER);		
		try {
			// The third UID part is read as a URI and turned into a JXTA PeerID. A malformed URI
			// gives null.
			return PeerID.create(new URI(ids[2]));
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}					
	}
	
	/**
	 * 
	 * @param certificate
	 * @param property
	 *            to be found
	 * @return the value of the property, or null if the property is not found
	 */
	public String getPropertyFromCertificate(X509Certificate certificate,
			String property) {
		Properties props = parsePrincipal(certificate.getSubjectX500Principal());
		return props.getProperty(property);
	}

	/**
	 * Checks only the signature against the stored license CA. Unlike isTrial, it does not look at
	 * the certificate's validity dates.
	 */
	public boolean isLicensed(X509Certificate certificate) {
		try {
			return isSignedByCertificate(certificate, (X509Certificate) store
					.getCertificate(ALIAS_DAISHO_LICENSE));
		} catch (KeyStoreException e) {
			log.error(
					"Unable to retrieve license certificate from keystore", e);
			return false;
		}
	}

	/**
	 * Verifies the certificate with the issuer's public key through the SunRsaSign provider. A
	 * null argument, a mismatched key, a bad signature or any other error gives false instead of
	 * an exception.
	 */
	public boolean isSignedByCertificate(X509Certificate certificate,
			X509Certificate expectedIssuer) {
		if (certificate == null || expectedIssuer == null) {
			return false;
		}
		try {
			certificate.verify(expectedIssuer.getPublicKey(), "SunRsaSign");
			return true;
		} catch (InvalidKeyException e) {
			return false;
		} catch (Exception e) {
			log.warn("Exception occured during certificate verification");
			return false;
		}
	}

	/**
	 * This will check if a certain certificate is signed by the DAISHO trial
	 * certificate and is currently valid
	 * 
	 * @param certificate
	 *            to be checked
	 * @return true if the certificate is signed by the
	 *         <code>CERTIFICATE_DAISHO_TRIAL</code> and is valid
	 */
	public boolean isTrial(X509Certificate certificate) {
		try {
			boolean result = isSignedByCertificate(certificate,
					(X509Certificate) store.getCertificate(ALIAS_DAISHO_TRIAL));
			boolean result2 = checkValidity(certificate);
			if (result && result2 == true) {
				return true;
			} else {
				return false;
			}
		} catch (KeyStoreException e) {
			log.error(
					"Unable to retrieve trial certificate from keystore", e);
			return false;
		}
	}

	/**
	 * Verification is solely based on the PersonalID and NodeID (which are part
	 * of the UID)
	 * @param certificate
	 * @return true if both IDs match the UID of the certificate
	 */
	public boolean verifiyCertificate(X509Certificate certificate ,String personalID, String nodeID) {
		// Compares the given IDs as strings with the first two UID parts. For UID "12--34",
		// ("12","34") gives true, while ("012","34") gives false because no numeric parsing is
		// done.
		Properties props = parsePrincipal(certificate.getSubjectX500Principal());
		String uid = props.getProperty("UID");
		String[] ids = uid.split(SPLITTER);
		if (personalID.equals(ids[0])
				&& nodeID.equals(ids[1])) {
			return true;
		}
		return false;
	}
	
	/**
	 * Splits the default-format subject name on commas and then each pair on "=". A pair is kept
	 * only if it splits into exactly two parts, with the key and value used as they stand. A later
	 * duplicate key overwrites an earlier one.
	 */
	private static Properties parsePrincipal(X500Principal prince) {
		Properties result = new Properties();
		String raw = prince.getName();
		String[] pairs = raw.split(",");
		if (pairs.length == 0) {
			pairs[0] = raw;
		}
		for (int i = 0; i < pairs.length; i++) {
			String[] pair = pairs[i].split("=");
			if (pair.length == 2) {
				result.put(pair[0], pair[1]);
			}
		}
		return result;
	}

	/**
	 * Builds the subject from the escaped name and UID and adds each optional field only when it
	 * is non-null and non-empty. It then generates and stores a self-signed certificate with its
	 * private key. Errors are logged and swallowed, so a caller cannot tell whether the entries
	 * were written.
	 */
	public void createAuthenticationCertificate(String title, String firstname,
			String lastname, String organisation, String organisationalUnit,
			String country, String state, String postalCode, String city,
			String street, String email, String uid) {
		String distinguishedName = "";
		distinguishedName = "CN=" + escapeDN(firstname + " " + lastname);
		distinguishedName += ", UID=" + escapeDN(uid);
		if (title != null && !title.equals("")) {
			distinguishedName += ",T=" + escapeDN(title);
		}
		if (organisation != null && !organisation.equals("")) {
			distinguishedName += ",O=" + escapeDN(organisation);
		}
		if (organisationalUnit != null && !organisationalUnit.equals("")) {
			distinguishedName += ",OU=" + escapeDN(organisationalUnit);
		}
		if (country != null && !country.equals("")) {
			distinguishedName += ",C=" + escapeDN(country);
		}
		if (state != null && !state.equals("")) {
			distinguishedName += ",ST=" + escapeDN(state);
		}
		if (postalCode != null && !postalCode.equals("")) {
			distinguishedName += ",POSTALCODE=" + escapeDN(postalCode);
		}
		if (city != null && !city.equals("")) {
			distinguishedName += ",L=" + escapeDN(city);
		}
		if (street != null && !street.equals("")) {
			distinguishedName += ",STREET=" + escapeDN(street);
		}
		if (email != null && !email.equals("")) {
			distinguishedName += ",EMAILADDRESS=" + escapeDN(email);
		}
		try {
			KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
			keyPairGen.initialize(KEY_SIZE);
			KeyPair keyPair = keyPairGen.generateKeyPair();
			X509Certificate userCertificate = createCertificate(keyPair,
					distinguishedName);
			Certificate[] chain = { userCertificate };
			// The certificate gets its own entry so that getAuthenticationCertificate and
			// setAuthenticationCertificate can read or replace it separately from the key entry.
			store.setCertificateEntry(ALIAS_USER_CERTIFICATE, userCertificate);
			// The private key is protected by the password held in the protection secret, not by
			// the user password, so initSignature must read it back the same way.
			store.setKeyEntry(ALIAS_USER_SECRET, keyPair.getPrivate(),
					getKeySpec(key).getPassword(), chain);
			save();
		} catch (Exception e) {
			log.error(
					"Unable to generate authentication certificate", e);
			e.printStackTrace();
		}
	}

	/**
	 * Puts a backslash before the RFC 2253 special characters ,+"\<>;, before a leading '#' or
	 * space, and before a trailing space. For example, " a,b" becomes "\ a\,b". A null value
	 * throws NullPointerException.
	 */
	private static String escapeDN(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (",+\"\\<>;".indexOf(c) >= 0
					|| (i == 0 && (c == '#' || c == ' '))
					|| (i == value.length() - 1 && c == ' ')) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public X509Certificate getAuthenticationCertificate() {
		return getCertificate(ALIAS_USER_CERTIFICATE);
	}
	
	/**
	 * The number is used as a plain string alias, so 42 looks up alias "42".
	 */
	public X509Certificate getCertificate(int alias) {
		return getCertificate(String.valueOf(alias));
	}
	
	public X509Certificate getCertificate(PeerID alias) {
		return getCertificate(alias.toString());
	}

	/**
	 * Returns null if the alias has no certificate or the store cannot be read.
	 */
	public X509Certificate getCertificate(String alias) {
		try {
			return (X509Certificate) store.getCertificate(alias);
		} catch (KeyStoreException e) {
			log.error("Unable to retrieve certifcate: " + alias, e);
			return null;
		}
	}

	/**
	 * Replaces any entry with the same alias and saves straight away. A KeyStoreException is
	 * logged and not passed on.
	 */
	public void setCertificate(String alias, X509Certificate certificate) {
		try {
			store.setCertificateEntry(alias, certificate);
			save();
		} catch (KeyStoreException e) {
			log.error("Unable to store certificate", e);
			e.printStackTrace();
		}
	}
	
	public void setCertificate(PeerID alias, X509Certificate certificate) {
		setCertificate(alias.toString(), certificate);
	}
	
	public void setCertificate(int alias, X509Certificate certificate) {
		setCertificate(String.valueOf(alias), certificate);
	}

	/**
	 * Reads back the random password inside the protection secret; that password is the entry
	 * password for both private keys.
	 */
	private PBEKeySpec getKeySpec(SecretKey pbeKey) throws Exception {
		SecretKeyFactory skf = SecretKeyFactory
				.getInstance(PROTECTION_KEY_ALGORITHM);
		return (PBEKeySpec) skf.getKeySpec(pbeKey, PBEKeySpec.class);
	}

	/**
	 * Works like createAuthenticationCertificate but writes to the peer aliases. The canonical
	 * name and JXTA ID are put into the subject without escaping.
	 */
	public void createPeerCertificate(String canonical, String jxtaid) {
		String distinguishedName = "";
		distinguishedName = "CN=" + canonical + ", UID=" + jxtaid;
		try {
			KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
			keyPairGen.initialize(KEY_SIZE);
			KeyPair keyPair = keyPairGen.generateKeyPair();
			X509Certificate peerCertificate = createCertificate(keyPair,
					distinguishedName);
			Certificate[] chain = { peerCertificate };
			store.setCertificateEntry(ALIAS_PEER_CERTIFICATE, peerCertificate);
			store.setKeyEntry(ALIAS_PEER_SECRET, keyPair.getPrivate(),
					getKeySpec(key).getPassword(), chain);
			save();
		} catch (Exception e) {
			log.error(
					"Unable to generate authentication certificate", e);
			e.printStackTrace();
		}
	}

	/**
	 * Replaces only the certificate entry; the certificate chain stored with the user private key
	 * stays as it was generated.
	 */
	public void setAuthenticationCertificate(X509Certificate signedCert) {
		setCertificate(ALIAS_USER_CERTIFICATE, signedCert);
	}

	public void setPeerCertificate(X509Certificate signedCert) {
		setCertificate(ALIAS_PEER_CERTIFICATE, signedCert);
	}

	public X509Certificate getPeerCertificate() {
		return getCertificate(ALIAS_PEER_CERTIFICATE);
	}

	/**
	 * Gets the selected private key with the recovered entry password. Errors, including an
	 * unknown mode, are printed and not thrown, so sig may stay uninitialised, and the caller only
	 * finds out when it tries to sign.
	 */
	public void initSignature(int mode, Signature sig) {
		try {
			if (mode == USE_AUTHENTICATION_KEY) {
				sig.initSign((PrivateKey) store.getKey(ALIAS_USER_SECRET,
						getKeySpec(key).getPassword()));
			} else if (mode == USE_PEER_KEY) {
				sig.initSign((PrivateKey) store.getKey(ALIAS_PEER_SECRET,
						getKeySpec(key).getPassword()));
			} else {
				throw new IllegalArgumentException("No such mode: " + mode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sig = null;
		}
	}

	/**
	 * Builds a self-signed certificate: the issuer and subject are the same principal, the serial
	 * number is always 1, and it is signed with the pair's own private key.
	 */
	private X509Certificate createCertificate(KeyPair keyPair, String principal)
			throws GeneralSecurityException {
		X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
		X500Principal prince = new X500Principal(principal);
		certGen.setIssuerDN(prince);
		Date date = new Date(System.currentTimeMillis());

		DO_DatabaseInformation dbInfo = DH_DatabaseInformation_Handler
				.getInstance().get();
		GregorianCalendar notBefore;
		if (dbInfo == null) {
			log.warn("The database information has not been set yet");
			notBefore = new GregorianCalendar();
		} else {
			// Start of validity comes from the stored database creation date when there is one,
			// and from the current time otherwise.
			notBefore = dbInfo.getDateOfCreation();
		}

		// date validation set to 5 years
		long notAfter = date.getTime() + 157680000000L;

		certGen.setNotBefore(notBefore.getTime());
		certGen.setNotAfter(new Date(notAfter));
		certGen.setPublicKey(keyPair.getPublic());
		certGen.setSerialNumber(BigInteger.valueOf(1));
		certGen.setSignatureAlgorithm(SIGNATURE_ALGORITHM);
		certGen.setSubjectDN(prince);
		return certGen.generateX509Certificate(keyPair.getPrivate());
	}

	/**
	 * Checks the given certificate against the current date, which must be
	 * later or equal to "valid from" of the certificate and must be before
	 * "valid to" of the certificate
	 * @param certificate
	 * @return true if certificate is valid otherwise false
	 */
	public boolean checkValidity(X509Certificate certificate) {
		// Uses the current system time; any other exception from the check passes straight
		// through.
		try {
			certificate.checkValidity();
			return true;
		} catch (CertificateExpiredException e) {
			return false;
		} catch (CertificateNotYetValidException e) {
			return false;
		}
	}
	
	/**
	 * True only when the certificate verifies against the stored peer-group CA and is currently
	 * within its dates. Any exception gives false.
	 */
	public boolean isPeerGroupMember(X509Certificate certificate) {
		try {
			boolean result = isSignedByCertificate(certificate,
					getCertificate(ALIAS_DAISHO_PEERGROUP));
			boolean result2 = checkValidity(certificate);
			if (result && result2 == true) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Always uses the peer private key. Lookup and initialisation errors are passed to the caller.
	 */
	public void initCipher(Cipher cipher, int mode) throws Exception {
		cipher.init(mode, (PrivateKey) store.getKey(ALIAS_PEER_SECRET,
				getKeySpec(key).getPassword()));
	}
	
	/**
	 * Counts from the certificate's start date, not its end date: 30 × 86,400,000 ms =
	 * 2,592,000,000 ms. A notBefore of 0 ms therefore gives 2,592,000,000 ms.
	 */
	public Date getTrialExpiryDate(X509Certificate certificate) {
		java.util.Date notBefore = certificate.getNotBefore();
		long time = notBefore.getTime();
		time = time + 2592000000L; //30 days
		return new Date(time);
	}

	
}
