/*
 * Reads an offline licensing request, stored as a gzip-compressed serialized EncryptedObject, and
 * decrypts it with the private key kept under a given alias in a JKS key store. The path-based
 * overloads only open a file stream and hand it to the stream-based ones. The static getKeyStore
 * methods let a caller load the KeyStore first and then pass it, with a password and alias, to the
 * constructor. Later calls reuse those three fields.
 */
package com.miberex.daisho.core.activation.common;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPInputStream;

import org.bouncycastle.util.encoders.Base64;

/**
 * Offers some basic crypto stuff required by both - client and server.
 *
 */
public class CryptoService {

    private final KeyStore keyStore;
    private final String alias;
    private final char[] password;

    /**
     * The password given here is used only by getPrivateKey to recover the entry under alias. The
     * store itself must already be loaded, or getKey throws KeyStoreException.
     */
    public CryptoService(final KeyStore keyStore, char[] password, final String alias) {
        this.keyStore = keyStore;
        this.password = password;
        this.alias = alias;
    }



    /**
     * Retrieve the license request from file.
     *
     */
    public OfflineLicensingData readLicensingRequest(String path) throws Exception {
        FileInputStream fin = new FileInputStream(path);
        return readLicensingRequest(fin);
    }

    /**
     * Retrieve the license request from the input stream.
     *
     */
    public OfflineLicensingData readLicensingRequest(InputStream in) throws Exception {
        // The payload is opened in three steps: unzip and deserialize the wrapper, unwrap its AES
        // key with the private key, then cast the payload. A payload of any other type fails with
        // ClassCastException.
        final EncryptedObject encryptedRequest = readEncryptedRequest(in);
        Key pk = getPrivateKey();
        return (OfflineLicensingData) encryptedRequest.getObject(pk);
    }

    /**
     * The stream must have the layout EncryptedObject.toFile writes: gzip around a Java object
     * stream whose first object is the EncryptedObject.
     */
    private EncryptedObject readEncryptedRequest(InputStream in) throws IOException, ClassNotFoundException {
        GZIPInputStream zipIn = new GZIPInputStream(in);
        ObjectInputStream objectIn = new ObjectInputStream(zipIn);
        return (EncryptedObject) objectIn.readObject();
    }


    /**
     * KeyStore.getKey returns null when no key entry exists under alias.
     */
    private Key getPrivateKey() throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        return keyStore.getKey(alias, password);
    }


    public static KeyStore getKeyStore(String keyStorePath, char[] password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        FileInputStream fin = new FileInputStream(keyStorePath);
        return getKeyStore(fin, password);
    }

    public static KeyStore getKeyStore(final InputStream in, char[] password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        // The store type is always JKS. load reads the whole store and checks its integrity with
        // the given password.
        KeyStore keyStore = KeyStore.getInstance("JKS");
        keyStore.load(in, password);
        return keyStore;
    }

    private X509Certificate getCertificate() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        // Returns null when no certificate is stored under alias.
        return (X509Certificate) keyStore.getCertificate(alias);
    }


    /**
     * Encodes the certificate's DER bytes as Base64 text, the form that
     * EncryptedObject.getCertificate parses back. The buffer size is only an initial capacity.
     */
    private String toBase64String(Certificate certificate) throws CertificateEncodingException, IOException {
        byte[] buf = certificate.getEncoded();

        ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
        Base64.encode(buf, out);
        return out.toString();
    }
}
