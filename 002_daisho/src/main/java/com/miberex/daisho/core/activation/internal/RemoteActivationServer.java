/*
 * Client for an HTTPS activation service that sends each request as a series of Java-serialized
 * objects and reads back one serialized reply. Each public request method builds a Serializable
 * array with a selector Integer first, followed by its arguments in a fixed order. It passes the
 * array to writeObjects, which applies the current work environment's proxy settings, POSTs the
 * objects to the URL built in the constructor, and returns a stream over the response. A reply
 * that is itself a RemoteException is rethrown; any other reply is cast to the type the method
 * returns. The constructor must run first: it sets the URL and replaces the process-wide default
 * SSLContext with one that trusts only the embedded certificate.
 */
package com.miberex.daisho.core.activation.internal;

import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.prefs.Core_Preferences;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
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

import org.apache.log4j.Logger;
import org.bouncycastle.util.encoders.Base64;

/**
 * RemoteActivationServer contains the methods for communication to the "remote"
 * activation server.
 */
public class RemoteActivationServer {
    /**
     * The logger.
     */
    Logger log = Logger.getLogger(RemoteActivationServer.class);

    /**
     * The url of the activation servlet, built from the preferences.
     */
    private URL url;

    /**
     * The selectors for the various network requests.
     */
    private static final int LOGIN = 0;

    /**
     * The selector is always the first object of a request body, so these values are part of the
     * wire format. Renumbering one changes which request is sent.
     */
    private static final int LOGOUT = -1;

    private static final int LICENSE_NODE = 2;

    /**
     * Unlike the other selectors this one is public. Both createAccount overloads send it,
     * including the deprecated one, which sends allowsEmail as false.
     */
    public static final int CREATE_ACCOUNT_ALLOWSEMAIL = 3;

    private static final int REQUEST_IDS = 10;

    private static final int REQUEST_OTP = 15;

    /** Selector for signing a single certificate. */
    private static final int SIGN_CERTIFICATE = 20;

    /** Selector for signing two certificates. */
    private static final int SIGN_CERTIFICATES = 22;
    /**
     * Used by the five-argument signCertificates overload, which appends the one-time password as
     * a sixth object.
     */
    private static final int SIGN_CERTIFICATES_W_OTP = 24;

    /**
     * Connection settings for the activation web server.
     */
    private static final String HOST_ADDRESS = Core_Preferences
            .getInstance().getActivationServerAddress();
    /**
     * These three settings are read from Core_Preferences once, when the class is initialized, so
     * later preference changes do not reach new instances.
     */
    private static final int HOST_PORT = Core_Preferences.getInstance()
            .getActivationServletPort();
    /**
     * The fixed page name is appended after a slash; for example, a servlet path of "/app" gives
     * "/app/activation.html".
     */
    private static final String HOST_PATH = Core_Preferences.getInstance()
            .getActivationServletPath()
            + "/" + "activation.html";
    /**
     * Base64 text of a DER-encoded X.509 certificate. getServerCertificate parses it, and the
     * constructor installs it as the only trust entry.
     */
    private static final String CERTIFICATE_SSL = "MIIDUTCCAjmgAwIBAgIBATANBgkqhkiG9w0BAQ0FADBsMQswCQYDVQQGEwJERTElMCMG"
            + "A1UECxMcRGFpc2hvIEFjdGl2YXRpb24gV2ViIFNlcnZlcjEfMB0GA1UEChMWRGFp"
            + "c2hvIEJsYWNrc21pdGggR21iSDEVMBMGA1UEAxMMODcuMTA2LjY4LjY4MB4XDTA3"
            + "MDkxMDE0MDY0NFoXDTI3MDkwNTE0MTY0NFowbDELMAkGA1UEBhMCREUxJTAjBgNV"
            + "BAsTHERhaXNobyBBY3RpdmF0aW9uIFdlYiBTZXJ2ZXIxHzAdBgNVBAoTFkRhaXNo"
            + "byBCbGFja3NtaXRoIEdtYkgxFTATBgNVBAMTDDg3LjEwNi42OC42ODCCASIwDQYJ"
            + "KoZIhvcNAQEBBQADggEPADCCAQoCggEBAOGu+A4W8zjyj0REX+bf7CaHfxxQSMCr"
            + "rXnRD1VVVeHt3utIXQSw4eVXCm8Bldc/Uqd78THVGZYsbxvXtyWcdzLUu91dicDF"
            + "8Ijvz0zqEi8WYrQMaASZ519JErYNiAH907kh/SQWKZAGT//o+na7a5ZZpx5F3+SL"
            + "bVNqjsdg5HnYuyurQg3kn1fsVWQiJmeYqHyHOJ/ihWYzXym0b/bQegF7GhgC0CB5"
            + "Q8m/xYFyF+7HqyA5jCxKv4/AQfm+Hk4dUJFopZEbKqGLU7m6tK/pwRY/n1ehhdO3"
            + "gXe7Kbljy5VqPupfrmb4I2y8OHqcVWKI1k3xFwv/drYbk5A5Duhl+g8CAwEAATAN"
            + "BgkqhkiG9w0BAQ0FAAOCAQEARJIwW0EMLB8Jkjdxk/hDfhrPv3drbSKzXAiHfBEN"
            + "6bQkZ1RjQXbs8dUBL10Utl+134ZGQydLTIPYJwb0F0QyBUjdaBq+lzi3aXyIlIUR"
            + "vYNh2fcPed0Rgy1Ai7DEiIa2beJ4sVTRExruhMly5hherjU5dUNm0rXARz2OLcKX"
            + "5/VkO/pZZB2nEa5A+2BRq+zTWaTKoQ939qBADtRn08bIeJ2LovY3RjRYuW9SKiSV"
            + "RTNBTgpuOrIczOLfcUg3FLtQ8nLSTvv2KL5ryQ9bRPObNJkPjdFFbHl1mWlxUvWd"
            + "8XyGquhZCTJ2ohaWN7bpTRaoBvJaU7SIHvgJDpma7xYwyA==";

    /**
     * Getter for the proxy
     * 
     * @return the proxy
     */
    public static RemoteActivationServer getProxy() throws Exception {
        // Builds a new instance on every call, so each call also reinstalls the default
        // SSLContext.
        return new RemoteActivationServer();
    }

    public static X509Certificate getServerCertificate() throws IOException,
            CertificateException {
        // Base64 text becomes DER bytes, which the X509 CertificateFactory parses; malformed input
        // surfaces as a CertificateException.
        byte[] cert_der = Base64.decode(CERTIFICATE_SSL);
        CertificateFactory cf = CertificateFactory.getInstance("X509");
        X509Certificate ssl_cert = (X509Certificate) cf
                .generateCertificate(new ByteArrayInputStream(cert_der));
        return ssl_cert;
    }

    /**
     * the constructor; installs a default SSL context that trusts the
     * embedded server certificate.
     * 
     * @throws Exception
     */
    public RemoteActivationServer() throws Exception {
        X509Certificate ssl_cert = getServerCertificate();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream initializes an empty keystore; without it,
        // setCertificateEntry throws KeyStoreException.
        ks.load(null, null);
        // The embedded certificate is the keystore's only entry, stored under the host address as
        // its alias.
        ks.setCertificateEntry(HOST_ADDRESS, ssl_cert);
        // Requests the SunX509 algorithm from the SunJSSE provider by name; if that provider is
        // absent, a NoSuchProviderException escapes the constructor.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509",
                "SunJSSE");
        tmf.init(ks);
        SSLContext context = SSLContext.getInstance("SSL");
        // Null key managers mean no client certificate is offered; null randomness selects the
        // default source.
        context.init(null, tmf.getTrustManagers(), null);
        // Installs the context as the JVM-wide default, not just for this object.
        SSLContext.setDefault(context);
        // The URL is built only after the SSL setup succeeds, so a failure earlier in the
        // constructor leaves no usable instance.
        url = new URL("https", HOST_ADDRESS, HOST_PORT, HOST_PATH);
    }

    /**
     * Called at the start of every request so the proxy of whichever work environment is current
     * at that moment takes effect.
     */
    private void configureProxy() {
        DO_WorkEnvironment env = DH_WorkEnvironment_Handler.getInstance()
                .getCurrentWorkEnvironment();
        env.applyProxySettings();
    }

    /**
     * Creates a new account for a node.
     * 
     * @param nodeID -
     *            the node ID to be licensed
     * @return the server's response
     */
    @Deprecated
    public String[] createAccount(String username, String email,
            byte[] password, String nodeID) throws RemoteException {
        // Delegates with allowsEmail false and empty first name, last name and language.
        return createAccount(username, email, password, nodeID, false, "", "",
                "");
    }

    public String[] createAccount(String username, String email,
            byte[] password, String nodeID, boolean allowsEmail,
            String firstName, String lastName, String language)
            throws RemoteException {
        ObjectInputStream objIn;
        try {
            Object obj;
            // Nine objects in this order: selector, username, email, password, nodeID,
            // allowsEmail, firstName, lastName, language.
            objIn = writeObjects(new Serializable[] { new Integer(CREATE_ACCOUNT_ALLOWSEMAIL), username, email, password, nodeID,
                    new Boolean(allowsEmail), firstName, lastName, language });
            // wait for response
            obj = objIn.readObject();
            // The reply is either a RemoteException to rethrow or a String[]; any other type
            // raises an unwrapped ClassCastException.
            if (obj instanceof RemoteException) {
                objIn.close();
                throw (RemoteException) obj;
            } else {
                String[] result = (String[]) obj;
                objIn.close();
                return result;
            }
        } catch (RemoteException e) {
            // RemoteException extends IOException, so this catch must come first; otherwise the
            // IOException handler would re-wrap the server's own error.
            throw e;
        } catch (IOException e) {
            // Covers connection, TLS and serialization failures while sending or while opening the
            // response stream.
            throw new RemoteException("Unable to send the data", e);
        } catch (ClassNotFoundException e) {
            // Raised when the reply holds a class that is not on the local classpath.
            throw new RemoteException("Unable to read the response", e);
        }
    }

    /**
     * Tries to send a node signature request for a license key
     * 
     * @param licenseKey
     *            the license key id
     * @param nodeID
     *            the node id to be licensed.
     * @return the server's response
     */
    public String licenseNode(String username, String nodeID, byte[] password,
            String licenseKey, String sessionID) throws RemoteException {
        ObjectInputStream objIn;
        try {
            Object obj;
            // Six objects: selector, username, nodeID, password, licenseKey, sessionID. The reply
            // is a single String.
            objIn = writeObjects(new Serializable[] { new Integer(LICENSE_NODE),
                    username, nodeID, password, licenseKey, sessionID });
            // wait for response
            obj = objIn.readObject();
            if (obj instanceof RemoteException) {
                objIn.close();
                throw (RemoteException) obj;
            } else {
                String result = (String) obj;
                objIn.close();
                return result;
            }
        } catch (RemoteException e) {
            throw e;
        } catch (IOException e) {
            throw new RemoteException("Unable to send the data", e);
        } catch (ClassNotFoundException e) {
            throw new RemoteException("Unable to read the response", e);
        }
    }

    public String login(String username, byte[] nonce, byte[] hash, String ip)
            throws RemoteException {
        ObjectInputStream objIn;
        try {
            Object obj;
            // Five objects: selector, username, nonce, hash, ip. The reply is a single String.
            objIn = writeObjects(new Serializable[] { new Integer(LOGIN),
                    username, nonce, hash, ip });
            // wait for response
            obj = objIn.readObject();
            if (obj instanceof RemoteException) {
                objIn.close();
                throw (RemoteException) obj;
            } else {
                String result = (String) obj;
                objIn.close();
                return result;
            }
        } catch (RemoteException e) {
            throw e;
        } catch (IOException e) {
            throw new RemoteException("Unable to send the data", e);
        } catch (ClassNotFoundException e) {
            throw new RemoteException("Unable to read the response", e);
        }
    }

    public void logout(String sessionID) throws RemoteException {
        ObjectInputStream in;
        try {
            // the remaining slots are sent as null
            Serializable[] out = new Serializable[6];
            out[0] = new Integer(LOGOUT);
            out[1] = sessionID;
            in = writeObjects(out);
            // Reads a reply only if available() reports buffered bytes; otherwise the call ends as
            // a success without reading anything.
            if (in.available() > 0) {
                Object readObject = in.readObject();
                if (readObject instanceof RemoteException)
                    throw (RemoteException) readObject;
            } else {
                in.close();
            }
        } catch (RemoteException e) {
            throw e;
        } catch (IOException e) {
            throw new RemoteException("Unable to send the data", e);
        } catch (ClassNotFoundException e) {
            throw new RemoteException("Unable to read the response", e);
        }
    }

    /**
     * Sends selector, username, nodeID and sessionID, and expects a String[] reply.
     */
    public String[] requestIDs(String username, String nodeID, String sessionID)
            throws RemoteException {
        ObjectInputStream objIn;
        try {
            Object obj;
            objIn = writeObjects(new Serializable[] { new Integer(REQUEST_IDS),
                    username, nodeID, sessionID });
            // wait for response
            obj = objIn.readObject();
            if (obj instanceof RemoteException) {
                objIn.close();
                throw (RemoteException) obj;
            } else {
                String[] result = (String[]) obj;
                objIn.close();
                return result;
            }
        } catch (RemoteException e) {
            throw e;
        } catch (IOException e) {
            throw new RemoteException("Unable to send the data", e);
        } catch (ClassNotFoundException e) {
            throw new RemoteException("Unable to read the response", e);
        }
    }

    public void requestOneTimePassword(String username, String sessionID)
            throws RemoteException {
        ObjectInputStream in;
        try {
            in = writeObjects(new Serializable[] { new Integer(REQUEST_OTP),
                    username, sessionID });
            // Uses the same optional-reply check as logout: no buffered bytes is treated as
            // success, and a reply is only inspected for a RemoteException.
            if (in.available() > 0) {
                Object readObject = in.readObject();
                if (readObject instanceof RemoteException) {
                    in.close();
                    throw (RemoteException) readObject;
                }
            } else {
                in.close();
            }
        } catch (RemoteException e) {
            throw e;
        } catch (IOException e) {
            throw new RemoteException("Unable to send the data", e);
        } catch (ClassNotFoundException e) {
            throw new RemoteException("Unable to read the response", e);
        }
    }

    /**
     * Tries to sign a single Certificate
     * 
     * @param username
     *            the username for license and user/password tests.
     * @param sessionID
     *            the session id
     * @param userCertificate
     *            the certificate to become signed
     * @param licenseKey
     *            the key for the license to become redeemed
     * @return Certificate the signed certificate
     * @throws RemoteException
     *             on network failures or errors reported by the server
     */
    public Certificate signCertificate(String username, String sessionID,
            X509Certificate userCertificate, String licenseKey)
            throws RemoteException {
        ObjectInputStream in;
        try {
            // Five objects: selector, username, sessionID, the certificate to sign, licenseKey.
            // The reply must be a single Certificate.
            Serializable[] out = new Serializable[] {
                    new Integer(SIGN_CERTIFICATE), username, sessionID,
                    userCertificate, licenseKey };
            in = writeObjects(out);
            Object readObject = in.readObject();
            if (readObject instanceof RemoteException) {
                in.close();
                throw (RemoteException) readObject;
            } else {
                Certificate certificate = (Certificate) readObject;
                in.close();
                return certificate;
            }
        } catch (RemoteException e) {
            throw e;
        } catch (IOException e) {
            throw new RemoteException("Unable to send the data", e);
        } catch (ClassNotFoundException e) {
            throw new RemoteException("Unable to read the response", e);
        }
    }

    /**
     * Tries to have the user and peer group certificates signed.
     * 
     * @param username
     *            the user name
     * @param sessionID
     *            the session id
     * @param userCertificate
     *            the user certificate
     * @param peerGroupCertificate
     *            the peer group certificate
     * @return the signed certificates.
     * @throws RemoteException
     */
    public Certificate[] signCertificates(String username, String sessionID,
            X509Certificate userCertificate, X509Certificate peerGroupCertificate)
            throws RemoteException {
        ObjectInputStream in;
        try {
            // Same layout as signCertificate, except the peer group certificate takes the
            // licenseKey slot. The reply is a Certificate[].
            Serializable[] out = new Serializable[] {
                    new Integer(SIGN_CERTIFICATES), username, sessionID,
                    userCertificate, peerGroupCertificate };
            in = writeObjects(out);
            Object readObject = in.readObject();
            if (readObject instanceof RemoteException) {
                in.close();
                throw (RemoteException) readObject;
            } else {
                Certificate[] result = (Certificate[]) readObject;
                in.close();
                return result;
            }
        } catch (RemoteException e) {
            throw e;
        } catch (IOException e) {
            throw new RemoteException("Unable to send the data", e);
        } catch (ClassNotFoundException e) {
            throw new RemoteException("Unable to read the response", e);
        }
    }

    public Certificate[] signCertificates(String username, String sessionID,
            X509Certificate userCertificate, X509Certificate peerGroupCertificate, String onetimepassword)
            throws RemoteException {
        ObjectInputStream in;
        try {
            // Six objects; the one-time password is appended after the two certificates under its
            // own selector.
            Serializable[] out = new Serializable[] {
                    new Integer(SIGN_CERTIFICATES_W_OTP), username, sessionID,
                    userCertificate, peerGroupCertificate,onetimepassword };
            in = writeObjects(out);
            Object readObject = in.readObject();
            if (readObject instanceof RemoteException) {
                in.close();
                throw (RemoteException) readObject;
            } else {
                Certificate[] result = (Certificate[]) readObject;
                in.close();
                return result;
            }
        } catch (RemoteException e) {
            throw e;
        } catch (IOException e) {
            throw new RemoteException("Unable to send the data", e);
        } catch (ClassNotFoundException e) {
            throw new RemoteException("Unable to read the response", e);
        }
    }

    private ObjectInputStream writeObjects(Serializable[] objects)
            throws IOException {
        // Proxy settings are reapplied before every connection, not once per instance.
        configureProxy();
        URLConnection con = url.openConnection();
        if (con instanceof HttpsURLConnection) {
            HttpsURLConnection httpsCon = (HttpsURLConnection) con;
            // Only HTTPS connections get the HostNameVerifier; each request gets a new instance.
            httpsCon.setHostnameVerifier(new HostNameVerifier());
        }
        // These flags must be set before getOutputStream is called. Enabling output makes the HTTP
        // request a POST.
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);
        // Specify the content type
        con.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        // send objects
        ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
        // write all objects into the post
        for (int x = 0, numObjects = objects.length; x < numObjects; ++x) {
            Object o = objects[x];
            out.writeObject(o);
        }
        out.flush();
        // Closing the output finishes the request body before the response is requested.
        out.close();
        // Constructing the ObjectInputStream reads the stream header and blocks until the server
        // replies. An empty or non-serialized response fails here as an IOException.
        return new ObjectInputStream(con.getInputStream());
    }
}
