/*
 * Manages one process-wide JCEKS keystore holding a password-based protection key, three built-in
 * root certificates, and self-signed RSA certificates with their private keys for the user, the
 * peer and offline licensing. initInstance must run before anything else. It loads the stored
 * keystore through the keystore handler or creates an empty one, adds any missing entries and
 * writes the result back; getInstance throws until then. Every later change to the store is
 * persisted through save(), which serialises the store with the constructor password. Private keys
 * are protected by the random password inside the protection key, not by that constructor
 * password. The remaining methods read fields from a certificate's subject name, whose UID joins
 * IDs with SPLITTER, or check issuance by a root certificate and the validity window.
 */
package com.miberex.daisho.core.activation.internal;

import com.miberex.daisho.core.business.obj.DH_DatabaseInformation_Handler;
import com.miberex.daisho.core.business.obj.DH_KeyStore_Handler;
import com.miberex.daisho.core.business.obj.DO_DatabaseInformation;
import com.miberex.daisho.core.business.obj.DO_KeyStore;
import com.miberex.daisho.core.business.obj.DO_KeyStore_Type;
import com.miberex.daisho.core.utils.SecurityUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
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
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Singleton: the constructor is private, so the only instance is the one built by initInstance.
 */
public class CertificationImpl {
	private Logger log = Logger.getLogger(CertificationImpl.class);
	
	/**
	 * Five years of 365 days in milliseconds: 86,400,000 ms a day times 1825 gives
	 * 157,680,000,000. The leading (long) cast makes every multiplication long, since that product
	 * exceeds the int range.
	 */
	public static final long VALIDITY_PERIOD = (long) 1000 * 60 * 60 * 24 * 5 * 365;
	public static final int TRIAL_DAYS = 7;
	
	public static final long ONE_DAY = (long) 1000*60*60*24;
	/**
	 * Seven days in milliseconds, 604,800,000, added to a certificate's notBefore by
	 * getTrialExpiryDate.
	 */
	public static final long TRIAL_PERIOD = (long) 1000*60*60*24*TRIAL_DAYS;

	private static final String SIGNATURE_ALGORITHM = "SHA512withRSA";
	
	private static final String KEY_ALGORITHM = "RSA";
	private static final int KEY_SIZE = 2048;
	
	private static final String PROTECTION_KEY_ALGORITHM = "PBEWithSHA1AndDESede";
	
	/**
	 * Mode values for initSignature, choosing the peer or the user private key.
	 */
	public static final int USE_PEER_KEY = 1;
	public static final int USE_AUTHENTICATION_KEY = 2;
	
	/**
	 * Separates the parts of a subject UID: personal ID, node ID and an optional third part read
	 * by getVersionFromCertificate. For example, "12--345" yields personal ID 12 and node ID 345.
	 */
	public static final String SPLITTER = "--";
	
	public static final String ALIAS_DAISHO_PEERGROUP = "daisho_peergroup";
	
	private static final String ALIAS_DAISHO_TRIAL = "daisho_trial";
	private static final String ALIAS_DAISHO_LICENSE = "daisho_license";
	
	private static final String ALIAS_USER_SECRET = "user_secret";
	public static final String ALIAS_USER_CERTIFICATE = "user_certificate";
	
	private static final String ALIAS_PEER_SECRET = "peer_secret";
	private static final String ALIAS_PEER_CERTIFICATE = "peer_certificate";
	
	/**
	 * Alias of the PBE secret key whose embedded password protects every private-key entry in the
	 * store.
	 */
	private static final String ALIAS_PROTECTION_KEY = "protection_key";
	
	public static final String ALIAS_OFFLINE_LICENSING = "offline_licensing";	
	
	/**
	 * Base64 DER root certificate that initializeKeyStore installs under ALIAS_DAISHO_PEERGROUP
	 * when that alias is absent; isPeerGroupMember checks signatures against it.
	 */
	private static final String CERTIFICATE_DAISHO_PEERGROUP = "MIIDjTCCAnWgAwIBAgIBATANBgkqhkiG9w0BAQ0FADCBiTELMAkGA1UEBhMCREUxLDAqBgNVBAsTI0RhaXNobyBQZWVyIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MR8wHQYDVQQKExZEYWlzaG8gQmxhY2tzbWl0aCBHbWJIMSswKQYDVQQDEyJEYWlzaG8gUGVlciBHcm91cCBSb290IENlcnRpZmljYXRlMB4XDTA3MDkxMDE0MDY1MVoXDTI3MDkwNTE0MTY1MVowgYkxCzAJBgNVBAYTAkRFMSwwKgYDVQQLEyNEYWlzaG8gUGVlciBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTEfMB0GA1UEChMWRGFpc2hvIEJsYWNrc21pdGggR21iSDErMCkGA1UEAxMiRGFpc2hvIFBlZXIgR3JvdXAgUm9vdCBDZXJ0aWZpY2F0ZTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKilo/zw9IZmsfZVYJwa62GCAghO1vHNXAU4LoJgrHLW56HIf7DCKYACO5ImbJlvuWgnaSVSPo1vSnNGFPQdCwus6D1XJVAYsEg5zZbCUSDZajk7Za1sdxcnIGEOUFv1Y9d/B7IQgymZQR+byadaIkZFjqbPwTdyV9EBC3KGXy8L/WkO5TqVd2XcO41XThu1VTVo6LJVL35fpS8q4i1XmTUDLlfV58BRhfehf46U3+RzbSL7jMCuiyLKYPTsWOqsQv7hithGtlb+aBFi2MrNQwd4LAmi0AXLebqsXSr896vmRk7nQy4875rRUgsXOpX6Gp7AROnw7T915xFQ2OuU6AkCAwEAATANBgkqhkiG9w0BAQ0FAAOCAQEADlNa3PRN6S6QH8g4S+KXRAmM66tVo5d70v+YwGMXr8bQS2VUgFEJQeaL5yf24P/t98ntS/7b/v4WNbW7/bnWxXGJxoCd46ZS8GPTgnj9Bn+ciJyqCcLXzCU7kFtzADk1SlFNPvZmVbCxXX1LHolqWOPq35tWfAPTwOg+1YLg6EvLcE9aWz59kP1c9a79kjTlgFGFI4UM/1Qe+3kQmrrMXqL33fa+X9VjxdLtFAVA5rlH00TnDnY00Ca3MXOCDAJDgl4fnPnyHh5ROrIb6eh2RiUiqkymAliZepoJzLVptBGQDf9VZON02NEZCkSYInB+qp7qmUgPTl0BFDVog3GFyg=="; 

	private static final String CERTIFICATE_DAISHO_TRIAL = "MIIDkzCCAnugAwIBAgIBATANBgkqhkiG9w0BAQ0FADCBjDELMAkGA1UEBhMCREUxJzAlBgNVBAsTHkRhaXNobyBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTEfMB0GA1UEChMWRGFpc2hvIEJsYWNrc21pdGggR21iSDEzMDEGA1UEAxMqRGFpc2hvIFJvb3QgQ2VydGlmaWNhdGUgZm9yIFRyaWFsIFZlcnNpb25zMB4XDTA3MDkxMDE0MDY1MVoXDTI3MDkwNTE0MTY1MVowgYwxCzAJBgNVBAYTAkRFMScwJQYDVQQLEx5EYWlzaG8gQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkxHzAdBgNVBAoTFkRhaXNobyBCbGFja3NtaXRoIEdtYkgxMzAxBgNVBAMTKkRhaXNobyBSb290IENlcnRpZmljYXRlIGZvciBUcmlhbCBWZXJzaW9uczCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKl0nB+T1qZSBEfAmGMkcBnGWLoG63ZXxWmf4XC+SiPEZ7LK1oyjfFRPJOPr2cfCwZpVrwbs2gbUOkiSCvU9iYgO1VJIXsEwxxOCoXGW9aLPqnDexgjLjNi6FDWDd1mDHYlKGYfYrfPvOSOIkyQ4abMhvvam6o8IzY9dKmMDZQ3tOKjqK7BVAPHtcpYmI91jxZDFr/AZBwe3vGMZwOhJ25Is0WqZNWrUpJv31qaNfa/1l7recdTNRE/0dnG8Yip1HgBQPRyvpyKvTFSjGp3w5bHsevfTE11sa2LBF2+r+FpysC4aEeRm5WTvmoo0pm1/UF0/9TgAlJr2cl6GHnFef0MCAwEAATANBgkqhkiG9w0BAQ0FAAOCAQEAmbNfQYZzMfjDoNiFEy15QQkgmWqYN01ToUVMYx2hbLajx2ChWBPqtbkLl6VgVp3a0TlY4hwyFfqTEjqC4xMJqrp7f0vvFt/jDQUBX1uitFZSlv0ZYuECU+mGhtcdD/ox1Zskb6X5+UaEF9jVMa1x1IL0E68ZQzgMfGXFVqrwm8USVaHaG0Lb2svfcSmEUK8cPGceop/XnfcR0MY02ps7p/L+lSa5ssO3lx0tLqj8RGwpwhLVIgauNSgEOmetyH7ouWwP+gkva2LsMSvZAxoc5T1ThJW5eZob669TQGDDeYFQwQtqK3UBWIoa/5TNDMMwONUwAI8r+92amkMckuKbCw==";

	private static final String CERTIFICATE_DAISHO_LICENSE = "MIIDazCCAlOgAwIBAgIBATANBgkqhkiG9w0BAQ0FADB5MQswCQYDVQQGEwUKONRyRWZWL9TUXyGfMVQfk6uiTXBomoRyQfyaUSMbt67hIED6gY6rsHX0SW7nHVKNPVIXWhSEMCfmsL9lRkezM4xqlCf2pINOaEGWSSSrMtGBHRBCIzzUMQodxM4fGj0ugUNMJGX2nNTmM7Q5BABbPj9vIiS7MOAvUOY2KMFeHx6pYfG6VUPmLPG3MJShPStvHxHYPiECXTNWRhASPSyeLIHTHXOTPh6EAYyeoU2iY2NumRsbsNLjeUhkxwULfYPgj3CogTymUjSbNdUVQBvFHfTtbPKlpyEQnBQuu9ItaZLhIQxjHmkhSVGjPwNUHGFJP5JmxYBbkxNYr580LRMbrsCfWxesXUBkQGGMPhTHIhqsxxdU4u1BFDQIYVXTUO6IARWSIdIBKTYCei3sFiJC/fUolexmTbGzPNF3h5TAkg4RmfDmvRCeoaAujtboV+96qM0e3g4oXmMFqdhjGiyvDFNUNp6AD2nwtEaHktCyl0zVnI15UmdvxKhR+Hn+ZKO5wDEZebdYEb1LRHSdsFuVcNdhu6jIAORMoRRtpxbzDxecBugmPiT/RyyrF0+E0Kcd3ro0RCp3Hnfw+HBEwGKa0DMQWp/gF1O6viUzICphkxDspamdYn5BBUpUPrKeaxqkAzDoiI80LPRVwL/cV63jWBMghqOyQ2XRGkpF/jRguV8G/lfAbQUWyk+/3icSSRGXkOo30VPslxpEfr+/B8WonaDVP+jAiJvIAQWDXGZBFT6APZoODXa0JYALOJRDJ9LTEPEZqox09AtqodCExF0HKYvR2FLK/FLHg+WaUiKJabuxBUYnzb4+HAfSEsvZaCWGurSLZ14W3FRp0m05LkWtbMRJ994FO2oM/lRtYFaPUFPq61LdMlJCw4J1NlZm7sUPsqUuZ+ubvlJq87JGK1pub2QRgw/IlJR9fuFKT1rXM9z3E3SBTR4XwykbrGRnbgyruJpBvZAPzVJ6uVuZ0XcFZvMCywAHI/RvJjWHG6k/xDhAkJMP/SoLXU48lF4cqSuBrcWctdeEJi/Hd0fcDYqqdC1LYKomDCo9A518KwilO2voqWoI4Pwh5rmIAj8gD4QLkMQy/A6/LWUI2q51hSNMshoK";
	
	/**
	 * Persistent wrapper that save() writes the serialised store into.
	 */
	private DO_KeyStore doKeystore;
	/**
	 * In-memory keystore all reads and writes go to; it is persisted only through save().
	 */
	private KeyStore store;
	/**
	 * Protection key loaded by initializeKeyStore; getKeySpec derives the private-key password
	 * from it.
	 */
	private SecretKey key;
	/**
	 * Keystore password, kept for opening the protection key and for every save().
	 */
	private char[] pwd;
	
	/**
	 * Replaced by each initInstance call, so callers holding an older instance keep using its
	 * separate store.
	 */
	private static CertificationImpl instance = null;
	
	private CertificationImpl(char[] password) {
		// Registers BouncyCastle only when it is not yet present, so repeated initInstance calls
		// do not add it twice.
		if(Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		
		// The caller's array is kept by reference, so clearing it afterwards would change the
		// password later saves use.
		pwd = password;
		
		if(DH_KeyStore_Handler.getInstance().exists()) {
			doKeystore = DH_KeyStore_Handler.getInstance().get();
			// An existing keystore is opened with the same password that save() uses to write it.
			store = doKeystore.getKeyStore(pwd);
		}
		else {
			doKeystore = (DO_KeyStore) DO_KeyStore_Type.getInstance().createNewObj();
			try {
				store = KeyStore.getInstance("JCEKS");
				// Loading from a null stream initialises an empty keystore, which KeyStore
				// requires before any entry can be set. A failure here is only logged.
				store.load(null, null);
			}
			catch(Exception e) {
				log.error("Unable to create new keystore", e);
			}
		}
		// Initialisation runs before the save, so entries created on first start are persisted
		// immediately.
		initializeKeyStore(store, pwd);
		save();
	}

	private void save() {
		// The store is serialised into the wrapper first; the handler then persists that wrapper.
		doKeystore.setKeyStore(store, pwd);
		try {
			DH_KeyStore_Handler.getInstance().store(doKeystore, null);
		} 
		catch (DaishoDB_Exception e) {
			log.error("Unable to save keystore", e);
			e.printStackTrace();
		}		
	}
	
	/**
	 * Each call builds a fresh instance, reloading the keystore and replacing any earlier
	 * instance.
	 */
	public static void initInstance(char[] password) {
		instance = new CertificationImpl(password);
	}
	
	public static CertificationImpl getInstance() {
		if(instance == null) {
			throw new IllegalStateException("KeyStore has not been initialized yet");
		}
		return instance;
	}
	
	/**
	 * Adds only the aliases that are missing, so an existing store keeps its generated protection
	 * key across starts. Any exception is logged and the remaining steps are skipped, which can
	 * leave key unset.
	 */
	private void initializeKeyStore(KeyStore store, char[] password) {

		log.warn("Disable log4j to avoid class loader exception");
		
		try {

			// create missing entries (protection key, root certificates) in the keystore
			if(!store.containsAlias(ALIAS_PROTECTION_KEY)) {
				// The protection key is a PBE secret wrapping a generated random password. The key
				// entry itself is protected by the keystore password, and getKeySpec later
				// recovers the wrapped password to protect private keys.
				SecretKeyFactory skf = SecretKeyFactory.getInstance(PROTECTION_KEY_ALGORITHM);
			    PBEKeySpec keySpec = new PBEKeySpec(SecurityUtils.generatePassword(20));
			    store.setKeyEntry(ALIAS_PROTECTION_KEY, skf.generateSecret(keySpec), password, null);
			    // Wipes the spec's copy of the generated password once the key has been stored.
			    keySpec.clearPassword();
			}
			
			if(!store.containsAlias(ALIAS_DAISHO_PEERGROUP)) {
				// Decodes the embedded Base64 to DER, parses it as X.509 and stores it as a
				// trusted-certificate entry; the trial and license blocks below follow the same
				// steps.
				byte[] cert_der = Base64.decode(CERTIFICATE_DAISHO_PEERGROUP); 
				CertificateFactory cf = CertificateFactory.getInstance("X509");
				X509Certificate certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert_der));
				store.setCertificateEntry(ALIAS_DAISHO_PEERGROUP, certificate);
			}			
			
			if(!store.containsAlias(ALIAS_DAISHO_TRIAL)) {
				byte[] cert_der = Base64.decode(CERTIFICATE_DAISHO_TRIAL); 
				CertificateFactory cf = CertificateFactory.getInstance("X509");
				X509Certificate certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert_der));
				store.setCertificateEntry(ALIAS_DAISHO_TRIAL, certificate);
			}			

			if(!store.containsAlias(ALIAS_DAISHO_LICENSE)) {
				byte[] cert_der = Base64.decode(CERTIFICATE_DAISHO_LICENSE);
				CertificateFactory cf = CertificateFactory.getInstance("X509");
				X509Certificate certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert_der));
				store.setCertificateEntry(ALIAS_DAISHO_LICENSE, certificate);
			}			
			
			// Runs on every start, new or existing store, so key always reflects what the store
			// now holds.
			key = (SecretKey) store.getKey(ALIAS_PROTECTION_KEY, password);
			
		}
		catch(Exception e) {
			log.error("Unable to initialize the keystore", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the CN value from the subject, or null when the subject has no CN.
	 */
	public String getNameFromCertificate(X509Certificate certificate) {
		Properties props = parsePrincipal(certificate.getSubjectX500Principal());
		return props.getProperty("CN");
	}
	
	/**
	 * Takes the part after the first SPLITTER as a long; "7--123456" gives 123456. A missing UID,
	 * missing separator or non-numeric part throws rather than returning a default.
	 */
	public long getNodeIDFromCertificate(X509Certificate certificate) {
		Properties props = parsePrincipal(certificate.getSubjectX500Principal());
		String uid = props.getProperty("UID");
		String[] ids = uid.split(SPLITTER);
		return Long.parseLong(ids[1]);
	}
	
	/**
	 * Takes the part before the first SPLITTER as an int; "7--123456" gives 7.
	 */
	public int getPersonalIDFromCertificate(X509Certificate certificate) {
		Properties props = parsePrincipal(certificate.getSubjectX500Principal());
		String uid = props.getProperty("UID");
		String[] ids = uid.split(SPLITTER);
		return Integer.parseInt(ids[0]);		
	}
	
	public String getPropertyFromCertificate(X509Certificate certificate, String property) {
		Properties props = parsePrincipal(certificate.getSubjectX500Principal());
		return props.getProperty(property);		
	}

	/**
	 * Checks only the signature against the license root; unlike isTrial, it does not check the
	 * validity period.
	 */
	public boolean isLicensed(X509Certificate certificate) {
		try {
			return isSignedByCertificate(certificate, (X509Certificate) store.getCertificate(ALIAS_DAISHO_LICENSE));
		} 
		catch (KeyStoreException e) {
			log.error("Unable to retrieve license certificate from keystore", e);
			return false;
		}		
	}
	
	/**
	 * Verifies the signature with the expected issuer's public key through the SunRsaSign
	 * provider. Every failure, whether a wrong key, a bad signature or a missing provider, yields
	 * false, as does a null argument.
	 */
	public boolean isSignedByCertificate(X509Certificate certificate, X509Certificate expectedIssuer) {
		if(certificate == null || expectedIssuer == null) {
			return false;
		}
		
		try {
			certificate.verify(expectedIssuer.getPublicKey(), "SunRsaSign");
			return true;
		}
		catch(InvalidKeyException e) {
			return false;
		} 
		catch (Exception e) {
			log.warn("Exception occured during certificate verification");
			return false;
		}		 
	}
	
	/**
	 * A trial certificate must be signed by the trial root and also be inside its validity window
	 * at the current time.
	 */
	public boolean isTrial(X509Certificate certificate) {
		try {
			boolean result = isSignedByCertificate(certificate, (X509Certificate) store.getCertificate(ALIAS_DAISHO_TRIAL));
			boolean result2 = checkValidity(certificate);
			if(result == true && result2 == true) return true;
			return false;
		} 
		catch (KeyStoreException e) {
			log.error("Unable to retrieve trial certificate from keystore", e);
			return false;
		}		
	}
	
	/**
	 * Compares the given strings with UID parts 0 and 1 as text, so "007" does not match a stored
	 * "7". Both must match for true.
	 */
	public boolean verifiyCertificate(X509Certificate certificate, String personalID, String nodeID) {
		Properties props = parsePrincipal(certificate.getSubjectX500Principal());
		String uid = props.getProperty("UID");
		String[] ids = uid.split(SPLITTER);
		
		if(!(personalID.equals(ids[0]) && nodeID.equals(ids[1]))) {
			return false;
		}
		return true;
	}

	/**
	 * Keys are attribute types exactly as X500Principal.getName() writes them. Multi-valued RDNs
	 * are skipped. LdapName lists RDNs from the rightmost one, so for a repeated type the
	 * rightmost value in the name wins. Non-String values, such as byte arrays, are turned back
	 * into escaped text.
	 */
	private static Properties parsePrincipal(X500Principal prince) {
		Properties result = new Properties();
		try {
			LdapName name = new LdapName(prince.getName());
			for(Rdn rdn : name.getRdns()) {
				if(rdn.size() == 1 && !result.containsKey(rdn.getType())) {
					Object value = rdn.getValue();
					result.put(rdn.getType(), value instanceof String ? value : Rdn.escapeValue(value));
				}
			}
		}
		catch(InvalidNameException e) {
			// names produced by X500Principal are always well formed
		}
		return result;
	}

	/**
	 * Builds an escaped distinguished name and generates an RSA key pair with a self-signed
	 * certificate. Both are stored under the user aliases, replacing any earlier entries, and then
	 * saved. Failures are only logged.
	 */
	public void createAuthenticationCertificate(String title, String firstname, String lastname, String organisation, String organisationalUnit, String country, String state, String postalCode, String city, String street, String email, String uid) {
		String distinguishedName = "";
		// Rdn.escapeValue keeps commas and similar characters inside one value. For example, "Ann"
		// and "Lee, Jr" become "CN=Ann Lee\, Jr" rather than a second attribute.
		distinguishedName = new StringBuilder().append("CN=").append(Rdn.escapeValue(firstname + " " + lastname)).toString();
		// UID is always present; String.valueOf turns a null uid into the text "null".
		distinguishedName = distinguishedName + new StringBuilder().append(", UID=").append(Rdn.escapeValue(String.valueOf(uid))).toString();
		// Each optional attribute is appended only when it is non-null and non-empty.
		if(title != null && !title.equals("")) {
			distinguishedName = distinguishedName + new StringBuilder().append(",T=").append(Rdn.escapeValue(title)).toString();
		}
		if(organisation != null && !organisation.equals("")) {
			distinguishedName = distinguishedName + new StringBuilder().append(",O=").append(Rdn.escapeValue(organisation)).toString();
		}
		if(organisationalUnit != null && !organisationalUnit.equals("")) {
			distinguishedName = distinguishedName + new StringBuilder().append(",OU=").append(Rdn.escapeValue(organisationalUnit)).toString();
		}
		if(country != null && !country.equals("")) {
			distinguishedName = distinguishedName + new StringBuilder().append(",C=").append(Rdn.escapeValue(country)).toString();
		}
		if(state != null && !state.equals("")) {
			distinguishedName = distinguishedName + new StringBuilder().append(",ST=").append(Rdn.escapeValue(state)).toString();
		}
		if(postalCode != null && !postalCode.equals("")) {
			distinguishedName = distinguishedName + new StringBuilder().append(",POSTALCODE=").append(Rdn.escapeValue(postalCode)).toString();
		}
		if(city != null && !city.equals("")) {
			distinguishedName = distinguishedName + new StringBuilder().append(",L=").append(Rdn.escapeValue(city)).toString();
		}
		if(street != null && !street.equals("")) {
			distinguishedName = distinguishedName + new StringBuilder().append(",STREET=").append(Rdn.escapeValue(street)).toString();
			
		}
		if(email != null && !email.equals("")) {
			distinguishedName = distinguishedName + new StringBuilder().append(",EMAILADDRESS=").append(Rdn.escapeValue(email)).toString();
		}
		
		try {
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
            keyPairGen.initialize(KEY_SIZE);
            KeyPair keyPair = keyPairGen.generateKeyPair();		
			
			X509Certificate userCertificate = createCertificate(keyPair, distinguishedName);
			Certificate[] chain = { userCertificate };

			// The certificate is stored as its own trusted entry and also as the one-element chain
			// of the private-key entry. The key is protected with the password taken from the
			// protection key.
			store.setCertificateEntry(ALIAS_USER_CERTIFICATE, userCertificate);
			store.setKeyEntry(ALIAS_USER_SECRET, keyPair.getPrivate(), getKeySpec(key).getPassword(), chain);
			save();
		}
		catch(Exception e) {
			log.error("Unable to generate authentication certificate", e);
			e.printStackTrace();
		}
	}	
	
	public X509Certificate getAuthenticationCertificate() {
		return getCertificate(ALIAS_USER_CERTIFICATE);
	}
	
	/**
	 * The int is converted to its decimal text, e.g. 42 becomes "42", so it shares the same alias
	 * space as string aliases.
	 */
	public X509Certificate getCertificate(int alias) {
		return getCertificate(String.valueOf(alias));
	}
	
	public X509Certificate getCertificate(String alias) {
		try {
			// Returns null for an unknown alias; for a private-key entry, KeyStore returns the
			// first certificate of its chain.
			return (X509Certificate) store.getCertificate(alias);
		}
		catch(KeyStoreException e) {
			log.error("Unable to retrieve certifcate: " + alias, e);
			return null;
		}
	}

	/**
	 * Replaces an existing trusted certificate at this alias and saves. If the alias holds a key
	 * entry, KeyStore throws, and the error is logged without saving.
	 */
	public void setCertificate(String alias, X509Certificate certificate) {
		try {
			store.setCertificateEntry(alias, certificate);
			save();
		}
		catch(KeyStoreException e) {
			log.error("Unable to store certificate", e);
			e.printStackTrace();
		}
	}
	
	public void setCertificate(int alias, X509Certificate certificate) {
		setCertificate(String.valueOf(alias), certificate);
	}
	
	/**
	 * Converts the protection key back into its PBE spec so that its embedded password can protect
	 * or unlock private-key entries.
	 */
	private PBEKeySpec getKeySpec(SecretKey pbeKey) throws Exception {
		SecretKeyFactory skf = SecretKeyFactory.getInstance(PROTECTION_KEY_ALGORITHM);
		return (PBEKeySpec) skf.getKeySpec(pbeKey, PBEKeySpec.class);
	}
	
	/**
	 * Same steps as createAuthenticationCertificate, with CN taken from canonical and UID from
	 * jxtaid, stored under the peer aliases.
	 */
	public void createPeerCertificate(String canonical, String jxtaid) {
		String distinguishedName = "";
		
		distinguishedName = new StringBuilder().append("CN=").append(Rdn.escapeValue(String.valueOf(canonical))).append(", UID=").append(Rdn.escapeValue(String.valueOf(jxtaid))).toString();
		
		try {
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
            keyPairGen.initialize(KEY_SIZE);
            KeyPair keyPair = keyPairGen.generateKeyPair();		
			
			X509Certificate peerCertificate = createCertificate(keyPair, distinguishedName);
			Certificate[] chain = { peerCertificate };

			store.setCertificateEntry(ALIAS_PEER_CERTIFICATE, peerCertificate);
			store.setKeyEntry(ALIAS_PEER_SECRET, keyPair.getPrivate(), getKeySpec(key).getPassword(), chain);
			save();
		}
		catch(Exception e) {
			log.error("Unable to generate authentication certificate", e);
			e.printStackTrace();
		}
	}

	/**
	 * Only the trusted-certificate entry changes; the chain stored with user_secret still holds
	 * the self-signed certificate.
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
	 * Selects the user or peer private key by mode. Any failure, including an unknown mode, is
	 * only printed. The caller's Signature then stays uninitialised, so a later sign() throws
	 * SignatureException.
	 */
	public void initSignature(int mode, Signature sig) {
		try {
			if(mode == USE_AUTHENTICATION_KEY) sig.initSign((PrivateKey) store.getKey(ALIAS_USER_SECRET, getKeySpec(key).getPassword()));
			else if(mode == USE_PEER_KEY) sig.initSign((PrivateKey) store.getKey(ALIAS_PEER_SECRET, getKeySpec(key).getPassword()));
			else throw new IllegalArgumentException("No such mode: " + mode);
		}
		catch(Exception e) {
			e.printStackTrace();
			sig = null;
		}
	}

	@SuppressWarnings("deprecation")
	private X509Certificate createCertificate(KeyPair keyPair, String principal) throws GeneralSecurityException {
		X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
		
		// A malformed name makes X500Principal throw IllegalArgumentException, which is not a
		// GeneralSecurityException.
		X500Principal prince = new X500Principal(principal);
	
		certGen.setIssuerDN(prince);

		Date date = new Date(System.currentTimeMillis());
		
		// When database information exists, notBefore is set to the database creation date.
		// getTrialExpiryDate then counts its seven days from that date rather than from
		// certificate creation.
		DO_DatabaseInformation dbInfo = DH_DatabaseInformation_Handler.getInstance().get();
		
		GregorianCalendar notBefore;
		if(dbInfo == null) {
			log.warn("The database information has not been set yet");
			notBefore = new GregorianCalendar();
		}
		else {
			notBefore = dbInfo.getDateOfCreation();
		}
		
		// The end date is counted from now, not from notBefore, so a backdated start does not
		// shorten the five years.
		long notAfter = date.getTime() + VALIDITY_PERIOD;
		
		certGen.setNotBefore(notBefore.getTime());
		certGen.setNotAfter(new Date(notAfter));
		certGen.setPublicKey(keyPair.getPublic());
		certGen.setSerialNumber(BigInteger.valueOf(1));
		
		certGen.setSignatureAlgorithm(SIGNATURE_ALGORITHM);
		
		certGen.setSubjectDN(prince);
		
		return certGen.generateX509Certificate(keyPair.getPrivate());
	}

	/**
	 * Tests against the current time; expiry and not-yet-valid both map to false.
	 */
	public boolean checkValidity(X509Certificate certificate) {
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
	 * Requires a signature by the peer-group root and a current validity window; any exception
	 * yields false.
	 */
	public boolean isPeerGroupMember(X509Certificate certificate) {
		try {
			boolean result = isSignedByCertificate(certificate, getCertificate(ALIAS_DAISHO_PEERGROUP));
			boolean result2 = checkValidity(certificate);
			if(result == true && result2 == true) return true;
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Initialises the cipher with the peer private key; unlike initSignature, failures propagate
	 * to the caller.
	 */
	public void initCipher(Cipher cipher, int mode) throws Exception {
		cipher.init(mode, (PrivateKey) store.getKey(ALIAS_PEER_SECRET, getKeySpec(key).getPassword()));
	}
	
	/**
	 * Adds seven days to notBefore. For a notBefore at midnight on day 0, the expiry is midnight
	 * on day 7. The result is java.sql.Date because of the import.
	 */
	public Date getTrialExpiryDate(X509Certificate certificate) {
		java.util.Date notBefore = certificate.getNotBefore();
		long time = notBefore.getTime();
		time += TRIAL_PERIOD;
		return new Date(time);
	}
	
	/**
	 * Returns the third UID part, or null when there are only two. "12--345--x" gives "x", while
	 * "12--345" gives null.
	 */
	public String getVersionFromCertificate(X509Certificate certificate) {
		Properties props = parsePrincipal(certificate.getSubjectX500Principal());
		String uid = props.getProperty("UID");
		String[] ids = uid.split(SPLITTER);
		String result = "";
		try {
			result = ids[2];
		}
		catch(ArrayIndexOutOfBoundsException e) {
			return null;
		}
		return result;
	}

	/**
	 * Returns the live store; changes made through it are persisted only when a method here next
	 * calls save().
	 */
	public KeyStore getKeyStore() {
		return store;
	}
	
	/**
	 * Stores only a private-key entry whose chain holds the self-signed certificate, with CN from
	 * the names and UID from the email. Exceptions propagate instead of being logged.
	 */
	public void createOfflineLicensingCertificate(String firstName, String lastName, String email) throws Exception {
		
		String principal = new StringBuilder().append("CN=")
			.append(Rdn.escapeValue(firstName + " " + lastName))
			.append(", UID=").append(Rdn.escapeValue(String.valueOf(email)))
			.toString();

        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        keyPairGen.initialize(KEY_SIZE);
        
        KeyPair keyPair = keyPairGen.generateKeyPair();		
		
		X509Certificate peerCertificate = createCertificate(keyPair, principal);
		Certificate[] chain = { peerCertificate };
		
		store.setKeyEntry(ALIAS_OFFLINE_LICENSING, keyPair.getPrivate(), getKeySpec(key).getPassword(), chain);
		save();		
	}
	
	/**
	 * Unlocks the entry with the protection-key password; KeyStore returns null when the alias is
	 * absent.
	 */
	public Key getOfflineLicensingPK() throws Exception {
		char[] password = getKeySpec(key).getPassword();
		return store.getKey(CertificationImpl.ALIAS_OFFLINE_LICENSING, password);
	}
	
}
