/*
 * Sends requests to a remote activation server over HTTPS and turns the replies into Java results.
 * Each public method packs an Integer opcode and its arguments, in a fixed order, into an array of
 * Serializable objects. writeObjects applies the current work environment's proxy settings, opens
 * a new connection, writes each object with Java serialization and hands back an ObjectInputStream
 * over the reply. The caller then reads one object: a RemoteException sent by the server is
 * rethrown, and anything else is cast to the expected result type. The constructor must run first,
 * since it installs the JVM-wide SSL trust setup and builds the shared URL that every request
 * uses.
 */
package com.miberex.daisho.activation;

import com.miberex.daisho.activation.utils.HostNameVerifier;
import com.miberex.daisho.activation_server.interfaces.IDaishoRemoteServer;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.prefs.Core_Preferences;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import net.jxta.impl.membership.pse.PSEUtils;

import org.apache.log4j.Logger;

/**
 * Proxy for contact the Daisho Activation Server via HTTPS
 */
public class RemoteActivationServer implements IDaishoRemoteServer {
	Logger log = Logger.getLogger(RemoteActivationServer.class);
	
	/**
	 * Endpoint built once by the constructor and reused for every request; each call opens a new
	 * connection to it.
	 */
	private URL url = null;
	/**
	 * Opcodes sent as the first object of each request; the server must read the remaining objects
	 * in the order each method writes them for that opcode.
	 */
	private static final int LOGIN = 0;
	private static final int LOGOUT = -1;
	private static final int CREATE_ACCOUNT = 1;
	private static final int LICENSE_NODE = 2;
	public static final int CREATE_ACCOUNT_ALLOWSEMAIL = 3;
	
	private static final int REQUEST_IDS = 10;
	private static final int REQUEST_OTP = 15;
	private static final int SIGN_CERTIFICATE = 20;
	private static final int SIGN_CERTIFICATES = 22;
	private static final int SIGN_CERTIFICATES_W_OTP = 24;
	
	/**
	 * Read from the preferences once, when the class initializes, so a later change to the
	 * configured server takes effect only in a new JVM or class loader.
	 */
	private static final String HOST_IP = Core_Preferences.getInstance().getActivationServer();
	private static final int HOST_PORT = 8334;
	
	/**
	 * Base64 text of the DER-encoded certificate that the constructor makes the only trusted entry
	 * for the HTTPS connection.
	 */
	private static final String CERTIFICATE_SSL = "MIIDUTCCAjmgAwIBAgIBATANBgkqhkiG9w0BAQ0FADBsMQswCQYDVQQGEwJERTElMCMGA1UECxMcRGFpc2hvIEFjdGl2YXRpb24gV2ViIFNlcnZlcjEfMB0GA1UEChMWRGFpc2hvIEJsYWNrc21pdGggR21iSDEVMBMGA1UEAxMMODcuMTA2LjY4LjY4MB4XDTA3MDkxMDE0MDY0NFoXDTI3MDkwNTE0MTY0NFowbDELMAkGA1UEBhMCREUxJTAjBgNVBAsTHERhaXNobyBBY3RpdmF0aW9uIFdlYiBTZXJ2ZXIxHzAdBgNVBAoTFkRhaXNobyBCbGFja3NtaXRoIEdtYkgxFTATBgNVBAMTDDg3LjEwNi42OC42ODCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAOGu+A4W8zjyj0REX+bf7CaHfxxQSMCrrXnRD1VVVeHt3utIXQSw4eVXCm8Bldc/Uqd78THVGZYsbxvXtyWcdzLUu91dicDF8Ijvz0zqEi8WYrQMaASZ519JErYNiAH907kh/SQWKZAGT//o+na7a5ZZpx5F3+SLbVNqjsdg5HnYuyurQg3kn1fsVWQiJmeYqHyHOJ/ihWYzXym0b/bQegF7GhgC0CB5Q8m/xYFyF+7HqyA5jCxKv4/AQfm+Hk4dUJFopZEbKqGLU7m6tK/pwRY/n1ehhdO3gXe7Kbljy5VqPupfrmb4I2y8OHqcVWKI1k3xFwv/drYbk5A5Duhl+g8CAwEAATANBgkqhkiG9w0BAQ0FAAOCAQEARJIwW0EMLB8Jkjdxk/hDfhrPv3drbSKzXAiHfBEN6bQkZ1RjQXbs8dUBL10Utl+134ZGQydLTIPYJwb0F0QyBUjdaBq+lzi3aXyIlIURvYNh2fcPed0Rgy1Ai7DEiIa2beJ4sVTRExruhMly5hherjU5dUNm0rXARz2OLcKX5/VkO/pZZB2nEa5A+2BRq+zTWaTKoQ939qBADtRn08bIeJ2LovY3RjRYuW9SKiSVRTNBTgpuOrIczOLfcUg3FLtQ8nLSTvv2KL5ryQ9bRPObNJkPjdFFbHl1mWlxUvWd8XyGquhZCTJ2ohaWN7bpTRaoBvJaU7SIHvgJDpma7xYwyA==";
	
	/**
	 * Retreive a proxy to the activation server.
	 * 
	 */
	public static IDaishoRemoteServer getProxy() throws Exception {
		// Each call builds a new instance and so repeats the trust setup and replaces the default
		// SSL context again.
		return new RemoteActivationServer();	
	}
	
	/**
	 * Decodes the embedded Base64 with PSEUtils and parses the resulting DER bytes through the
	 * X.509 CertificateFactory; malformed text surfaces as IOException or CertificateException.
	 */
	public static X509Certificate getServerCertificate() throws IOException, CertificateException {
		Reader reader = new StringReader(CERTIFICATE_SSL);
		byte[] cert_der = PSEUtils.base64Decode(reader);
		CertificateFactory cf = CertificateFactory.getInstance("X509");
		X509Certificate ssl_cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert_der));
		return ssl_cert;
	}
	
	public RemoteActivationServer() throws Exception {
		// Add the daisho activation certificate to the set of trusted CA certificates
		X509Certificate ssl_cert = getServerCertificate();
		// Loading with null arguments creates an empty keystore in memory, so the embedded
		// certificate is its only trusted entry.
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		ks.load(null, null);
		// The alias is only a key inside this keystore and takes no part in matching the server's
		// host name.
		ks.setCertificateEntry(HOST_IP, ssl_cert);

		// Requires the SunJSSE provider to be present, or getInstance throws and the constructor
		// fails.
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
		tmf.init(ks);
		
		SSLContext context = SSLContext.getInstance("SSL");
		context.init(null, tmf.getTrustManagers(), null);
		// Replaces the process-wide default SSL context, so other code in the JVM that uses the
		// default context from then on trusts only this certificate.
		SSLContext.setDefault(context);

		url = new URL("https", HOST_IP, HOST_PORT, "/Daisho-Activation-Web/activation.html");
	}
	
	private void configureProxy() {
		// Applied before every request, so a work environment switch between calls changes the
		// proxy used by the next call.
		DO_WorkEnvironment env = DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment();
		env.applyProxySettings();
	}
	

	
	@Deprecated
	public String[] createAccount(String username, String email, byte[] password, String nodeID) throws RemoteException {
		// Delegates with allowsEmail false and empty names and language, so both overloads send
		// the same nine-object request.
		return createAccount(username, email, password, nodeID, false, "", "", "");
	}  
	
	@Override
	public String[] createAccount(String username, String email, byte[] password, String nodeID, boolean allowsEmail, String firstName, String lastName, String language) throws RemoteException {
		try {
			// Write the objects
			Serializable[] objects = new Serializable[9];
			// Uses opcode 3, not CREATE_ACCOUNT, and the server reads the nine objects in this
			// order.
			objects[0] = new java.lang.Integer(RemoteActivationServer.CREATE_ACCOUNT_ALLOWSEMAIL);
			objects[1] = username;
			objects[2] = email;
			objects[3] = password;
			objects[4] = nodeID;
			objects[5] = new Boolean(allowsEmail);
			objects[6] = firstName;
			objects[7] = lastName;
			objects[8] = language;
			// By the time this returns, the request has been fully written and the connection's
			// input stream opened.
			ObjectInputStream objIn = writeObjects(objects);
			
			// Read the response
			Object obj = objIn.readObject();
			// The server reports failures by serializing a RemoteException as the reply object,
			// which is rethrown to the caller as is.
			if (obj instanceof RemoteException) {
				objIn.close();
				throw (RemoteException) obj;
			}
			// An unexpected reply type raises an unchecked ClassCastException that the catch
			// blocks below do not wrap.
			String[] result = (String[]) obj;
			
			objIn.close();
			return result;
		} catch (IOException e) {
			throw new RemoteException("Unable to send the data", e);
		} catch (ClassNotFoundException e){
			throw new RemoteException("Unable to read the response", e);
		}
	}

	@Override
	public String licenseNode(String username, String nodeID, byte[] password, String licenseKey, String sessionID) throws RemoteException {
		try {
			// Write the objects
			Serializable[] objects = new Serializable[6];
			// Request layout: opcode, username, nodeID, password, licenseKey, sessionID; the reply
			// is a single String.
			objects[0] = new java.lang.Integer(RemoteActivationServer.LICENSE_NODE);
			objects[1] = username;
			objects[2] = nodeID;
			objects[3] = password;
			objects[4] = licenseKey;
			objects[5] = sessionID;
			ObjectInputStream objIn = writeObjects(objects);
			
			// Read the response
			Object obj = objIn.readObject();
			if (obj instanceof RemoteException) {
				objIn.close();
				throw (RemoteException) obj;
			}
			String result = (String) obj;
			
			objIn.close();
			return result;
		} catch (IOException e) {
			throw new RemoteException("Unable to send the data", e);
		} catch (ClassNotFoundException e){
			throw new RemoteException("Unable to read the response", e);
		}
	}

	@Override
	public String login(String username, byte[] nonce, byte[] hash, String ip) throws RemoteException {
		try {
			// Write the objects
			Serializable[] objects = new Serializable[5];
			// Request layout: opcode, username, nonce, hash, ip; the reply is a single String.
			objects[0] = new java.lang.Integer(RemoteActivationServer.LOGIN);
			objects[1] = username;
			objects[2] = nonce;
			objects[3] = hash;
			objects[4] = ip;
			ObjectInputStream objIn = writeObjects(objects);
			
			// Read the response
			Object obj = objIn.readObject();
			if (obj instanceof RemoteException) {
				objIn.close();
				throw (RemoteException) obj;
			}
			String result = (String) obj;
			
			objIn.close();
			return result;
		} catch (IOException e) {
			throw new RemoteException("Unable to send the data", e);
		} catch (ClassNotFoundException e){
			throw new RemoteException("Unable to read the response", e);
		}
	}

	@Override
	public void logout(String sessionID) throws RemoteException {
		try {
			// Write the objects
			Serializable[] objects = new Serializable[6];
			// Only the opcode and the session ID are filled in; the other slots of the array stay
			// null and are written as null references.
			objects[0] = new java.lang.Integer(RemoteActivationServer.LOGOUT);
			objects[1] = sessionID;
			
			ObjectInputStream objIn = writeObjects(objects);
			
			// Read the response
			if (objIn.available() > 0) {
				// Reached only when available() reports buffered bytes, so an empty reply counts
				// as success and an error object is read only if it has already arrived.
				Object obj = objIn.readObject();
				if (obj instanceof RemoteException) {
					throw (RemoteException) obj;
				}
			}
			else {
				objIn.close();
			}
		} catch (IOException e) {
			throw new RemoteException("Unable to send the data", e);
		} catch (ClassNotFoundException e){
			throw new RemoteException("Unable to read the response", e);
		}
	}
	
	@Override
	public String[] requestIDs(String username, String nodeID, String sessionID) throws RemoteException {
		try {
			// Write the objects
			Serializable[] objects = new Serializable[4];
			// Request layout: opcode, username, nodeID, sessionID; the reply is a String array.
			objects[0] = new java.lang.Integer(RemoteActivationServer.REQUEST_IDS);
			objects[1] = username;
			objects[2] = nodeID;
			objects[3] = sessionID;
			ObjectInputStream objIn = writeObjects(objects);
			
			// Read the response
			Object obj = objIn.readObject();
			if (obj instanceof RemoteException) {
				objIn.close();
				throw (RemoteException) obj;
			}
			String[] result = (String[]) obj;
			
			objIn.close();
			return result;
		} catch (IOException e) {
			throw new RemoteException("Unable to send the data", e);
		} catch (ClassNotFoundException e){
			throw new RemoteException("Unable to read the response", e);
		}
	}
	
	@Override
	public void requestOneTimePassword(String username, String sessionID) throws RemoteException {
		try {
			// Write the objects
			Serializable[] objects = new Serializable[3];
			objects[0] = new java.lang.Integer(RemoteActivationServer.REQUEST_OTP);
			objects[1] = username;
			objects[2] = sessionID;
			ObjectInputStream objIn = writeObjects(objects);

			// Read the response
			if (objIn.available() > 0) {
				// Same empty-reply handling as logout: no reply bytes means the request succeeded.
				Object obj = objIn.readObject();
				if (obj instanceof RemoteException) {
					objIn.close();
					throw (RemoteException) obj;
				}
			}
			else {
				objIn.close();
			}
		} catch (IOException e) {
			throw new RemoteException("Unable to send the data", e);
		} catch (ClassNotFoundException e){
			throw new RemoteException("Unable to read the response", e);
		}
	}

	@Override
	public Certificate signCertificate(String username, String sessionID, X509Certificate userCertificate, String licenseKey) throws RemoteException {
		try {
			// Write the objects
			Serializable[] objects = new Serializable[5];
			// Request layout: opcode, username, sessionID, user certificate, licenseKey; the
			// certificate goes through Java serialization, and the reply is one Certificate.
			objects[0] = new java.lang.Integer(RemoteActivationServer.SIGN_CERTIFICATE);
			objects[1] = username;
			objects[2] = sessionID;
			objects[3] = userCertificate;
			objects[4] = licenseKey;
			ObjectInputStream objIn = writeObjects(objects);
			
			// Read the response
			Object obj = objIn.readObject();
			if (obj instanceof RemoteException) {
				objIn.close();
				throw (RemoteException) obj;
			}
			Certificate result = (Certificate) obj;
			
			objIn.close();
			return result;
		} catch (IOException e) {
			throw new RemoteException("Unable to send the data", e);
		} catch (ClassNotFoundException e){
			throw new RemoteException("Unable to read the response", e);
		}
	}
	
	@Override
	public Certificate[] signCertificates(String username, String sessionID, X509Certificate userCertificate, X509Certificate peerGroupCertificate) throws RemoteException {
		try {
			// Write the objects
			Serializable[] objects = new Serializable[5];
			// Same layout as signCertificate, except the last object is the peer group
			// certificate; the reply is a Certificate array.
			objects[0] = new java.lang.Integer(RemoteActivationServer.SIGN_CERTIFICATES);
			objects[1] = username;
			objects[2] = sessionID;
			objects[3] = userCertificate;
			objects[4] = peerGroupCertificate;
			ObjectInputStream objIn = writeObjects(objects);
			
			// Read the response
			Object obj = objIn.readObject();
			if (obj instanceof RemoteException) {
				objIn.close();
				throw (RemoteException) obj;
			}
			Certificate[] result = (Certificate[]) obj;
			
			objIn.close();
			return result;
		} catch (IOException e) {
			throw new RemoteException("Unable to send the data", e);
		} catch (ClassNotFoundException e){
			throw new RemoteException("Unable to read the response", e);
		}
	}
	
	@Override
	public Certificate[] signCertificates(String username, String sessionID, X509Certificate userCertificate, X509Certificate peerGroupCertificate, String onetimepassword) throws RemoteException {
		try {
			// Write the objects
			Serializable[] objects = new Serializable[6];
			// Adds the one-time password as a sixth object, so opcode 24 tells the server to
			// expect one more field than opcode 22.
			objects[0] = new java.lang.Integer(RemoteActivationServer.SIGN_CERTIFICATES_W_OTP);
			objects[1] = username;
			objects[2] = sessionID;
			objects[3] = userCertificate;
			objects[4] = peerGroupCertificate;
			objects[5] = onetimepassword;
			ObjectInputStream objIn = writeObjects(objects);
			
			// Read the response
			Object obj = objIn.readObject();
			if (obj instanceof RemoteException) {
				objIn.close();
				throw (RemoteException) obj;
			}
			Certificate[] result = (Certificate[]) obj;
			
			objIn.close();
			return result;
		} catch (IOException e) {
			throw new RemoteException("Unable to send the data", e);
		} catch (ClassNotFoundException e){
			throw new RemoteException("Unable to read the response", e);
		}
	}
	
	/**
	 * Shared transport for every request: one connection per call, with the request body written
	 * in full before the reply is opened.
	 */
	private ObjectInputStream writeObjects(Serializable[] objects) throws IOException {
		ObjectOutputStream out;
		configureProxy();
		URLConnection con = url.openConnection();
        if (con instanceof HttpsURLConnection) {
            HttpsURLConnection httpsCon = (HttpsURLConnection)con;
            // Replaces the default host name check on HTTPS connections with the HostNameVerifier
            // class from the utils package.
            httpsCon.setHostnameVerifier(new HostNameVerifier());
        }
		con.setDoInput(true);
		// Output must be enabled before getOutputStream is called, or the connection refuses to
		// give a writable stream.
		con.setDoOutput(true);
		con.setUseCaches(false);
	    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	    // The ObjectOutputStream writes its stream header at once, and the server must read with a
	    // matching ObjectInputStream.
	    out = new ObjectOutputStream(con.getOutputStream());
		int numObjects = objects.length;
		for (int x=0; x<numObjects; x++) {
			out.writeObject(objects[x]);
		}
		// Flushing and closing finish the request body before the reply is requested; with
		// HttpURLConnection, getInputStream sends the request and waits for the response.
		out.flush();
		out.close();
		// The ObjectInputStream constructor blocks until the reply's stream header arrives; the
		// caller owns the returned stream and must close it.
		return new ObjectInputStream(con.getInputStream());
	}

}
