/*
 * Encrypts a serializable payload in two layers. A fresh 128-bit AES key encrypts the
 * Java-serialized object, and that key is itself RSA-encrypted with an X.509 certificate's public
 * key, which by default is the Base64 certificate embedded here. Only the two ciphertext byte
 * arrays are kept, so the wrapper can be serialized, gzip-compressed and written by toFile, and
 * then read back by CryptoService. getObject reverses the steps: it RSA-decrypts the AES key with
 * the matching private key, then AES-decrypts and deserializes the payload. Each operation gets a
 * new Cipher instance, so no cipher state is shared.
 */
package com.miberex.daisho.core.activation.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Base64;

/**
 * Class for encrypted objects - basically everything that needs to go
 * back and forth between the customers installation and the license server.
 *
 */
public class EncryptedObject implements Serializable {
    /**
     * A fixed serialVersionUID keeps files written by toFile readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -6652832921778400317L;

    /**
     * Base64 of a DER certificate, parsed again on every call to getServerCertificate.
     */
    private static final String SERVER_CERTIFICATE =
        "MIICYTCCAcqgAwIBAgIESuF4jTANBgkqhkiG9w0BAQUFADB" +
        "1MQswCQYDVQQGEwJERTEQMA4GA1UECBMHQmF2YXJpYTEPMA" +
        "0GA1UEBxMGTXVuaWNoMR8wHQYDVQQKExZEYWlzaG8gQmxhY" +
        "2tzbWl0aCBHbWJIMRAwDgYDVQQLEwdVbmtub3duMRAwDgYD" +
        "VQQDEwdVbmtub3duMB4XDTA5MTAyMzA5MzQwNVoXDTEwMDE" +
        "yMTA5MzQwNVowdTELMAkGA1UEBhMCREUxEDAOBgNVBAgTB0" +
        "JhdmFyaWExDzANBgNVBAcTBk11bmljaDEfMB0GA1UEChMWR" +
        "GFpc2hvIEJsYWNrc21pdGggR21iSDEQMA4GA1UECxMHVW5r" +
        "bm93bjEQMA4GA1UEAxMHVW5rbm93bjCBnzANBgkqhkiG9w0" +
        "BAQEFAAOBjQAwgYkCgYEAsn1mf1ivh6eVpwEG9MesTiAWNi" +
        "csQrrr9nbqXN9WRbc6NR/HJYtRygvB0jyVnzWmzR/BJzes" +
        "hSln+N1D9w4yIb4q3pNF9alvCTBcC8MPt5HeoRPDutXWDSZ" +
        "7FIY4ojEYiRp2YO+6B5AyC66o/tyL5W/sx9zz0BT6tnS6zP" +
        "o6YVcCAwEAATANBgkqhkiG9w0BAQUFAAOBgQCPgOez92dg" +
        "HIFEi4lYpIzmBlh4uuS/yiwqQcpZ3DJueIByFiZJIvnSXXl" +
        "uxWHi8C5Q2SSMj+nkIvUv5oM6incvo5YzcdmiOoKGrHu+93" +
        "WFlcb8HpW5quuc7mEtBYFekc1MRMeKygcLsn/8d7PcORyVM" +
        "oc5aD78DiDIIb5m89ovIQ==";

    /**
     * Key length in bits. decodeKey sizes its buffer as KEY_SIZE/8 = 16 bytes, so it must match
     * the key that makeKey produces.
     */
    private static final int KEY_SIZE = 128;
    private static final String AES = "AES";
    private static final String RSA = "RSA";
    private static final String X509 = "X509";

    /**
     * encodedObject holds the AES ciphertext of the serialized payload, and encodedKey holds the
     * RSA ciphertext of the raw AES key bytes. These are the only instance fields, so they are all
     * that toFile writes.
     */
    private final byte[] encodedObject;
    private final byte[] encodedKey;

    public EncryptedObject(Serializable object) throws Exception {
        // With the embedded certificate, getObject succeeds only with that certificate's private
        // key.
        this(object, getServerCertificate());
    }

    public EncryptedObject(Serializable object, X509Certificate certificate) throws Exception {
        //generate aes key
        byte[] aesKey = makeKey();

        //encrypt the object using aes and key
        SecretKeySpec secretKey = new SecretKeySpec(aesKey, AES);
        // The same raw key bytes feed both this step and the RSA wrapping below. This is why the
        // key is created first, as a byte array.
        encodedObject = encodeObject(object, secretKey);

        //encrypt aes key using public key
        encodedKey = encryptSecretKey(aesKey, certificate);
    }

    /**
     * Retrieve the encrypted object.
     *
     */
    public Object getObject(final Key privateKey) throws Exception {
        SecretKeySpec secretKey = decodeKey(privateKey);
        return decodeObject(secretKey);
    }

    public void toFile(String path) throws IOException {
        toFile(new File(path));
    }

    public void toFile(File file) throws IOException {
        // The streams are layered as file, then gzip, then object stream. Closing oos flushes the
        // object stream and writes the gzip trailer; without it the file would be truncated.
        FileOutputStream fout = new FileOutputStream(file);
        GZIPOutputStream zipOut = new GZIPOutputStream(fout);
        ObjectOutputStream oos = new ObjectOutputStream(zipOut);
        oos.writeObject(this);
        oos.close();
    }



    private SecretKeySpec decodeKey(Key privateKey) throws InvalidKeyException, IOException, NoSuchAlgorithmException, NoSuchPaddingException {
        //decrypt aes key
        Cipher pkCipher = getPKCipher();
        // getPKCipher uses the same transformation string for both directions, so the provider's
        // default RSA padding applies to both wrapping and unwrapping.
        pkCipher.init(Cipher.DECRYPT_MODE, privateKey);
        // Holds exactly KEY_SIZE/8 = 16 bytes, the length of the key makeKey produced.
        byte[] aesKey = new byte[KEY_SIZE/8];
        ByteArrayInputStream bin = new ByteArrayInputStream(encodedKey);
        CipherInputStream is = new CipherInputStream(bin, pkCipher);
        is.read(aesKey);
        return new SecretKeySpec(aesKey, AES);
    }

    /**
     * Create a new AES key.
     *
     */
    private byte[] makeKey() throws NoSuchAlgorithmException {
        KeyGenerator kgen = KeyGenerator.getInstance(AES);
        // A 128-bit key gives a 16-byte getEncoded array.
        kgen.init(KEY_SIZE);
        SecretKey key = kgen.generateKey();
        return key.getEncoded();
    }



    private byte[] encodeObject(Object request, SecretKeySpec secretKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher aesCipher = getAESCipher();
        aesCipher.init(Cipher.ENCRYPT_MODE, secretKey);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        CipherOutputStream cipherOut = new CipherOutputStream(bout, aesCipher);
        // oos.close() closes cipherOut, which runs doFinal and writes the last padded block into
        // bout. Calling toByteArray before the close would lose that block.
        ObjectOutputStream oos = new ObjectOutputStream(cipherOut);
        oos.writeObject(request);
        oos.close();
        return bout.toByteArray();
    }

    private Object decodeObject(SecretKeySpec secretKey) throws InvalidKeyException, IOException, ClassNotFoundException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher aesCipher = getAESCipher();
        aesCipher.init(Cipher.DECRYPT_MODE, secretKey);
        ByteArrayInputStream bin = new ByteArrayInputStream(encodedObject);
        CipherInputStream cipherIn = new CipherInputStream(bin, aesCipher);
        // Deserializes whatever class the plaintext holds. The caller casts the result.
        ObjectInputStream objectIn = new ObjectInputStream(cipherIn);
        Object object = objectIn.readObject();
        return object;
    }

    /**
     * Use the certificate's public key to encrypt the secret key.
     *
     */
    private byte[] encryptSecretKey(byte[] aesKey, X509Certificate certificate) throws InvalidKeyException, CertificateException, IOException, NoSuchAlgorithmException, NoSuchPaddingException {
        PublicKey pk = certificate.getPublicKey();
        Cipher pkCipher = getPKCipher();
        pkCipher.init(Cipher.ENCRYPT_MODE, pk);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        CipherOutputStream os = new CipherOutputStream(bout, pkCipher);
        // The whole 16-byte key goes into one RSA block when close runs doFinal. The output is as
        // long as the modulus in bytes, for example 128 bytes for a 1024-bit key.
        os.write(aesKey);
        os.close();
        return bout.toByteArray();
    }

    /**
     * Use RSA encryption.
     */
    private Cipher getPKCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // The name has no mode or padding, so the provider's defaults apply.
        return Cipher.getInstance(RSA);
    }

    /**
     * Use AES encryption.
     */
    private Cipher getAESCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // No mode, padding or IV is given, so encodeObject and decodeObject depend on this same
        // default transformation to match.
        return Cipher.getInstance(AES);
    }



    /**
     * Parse an X509 certificate from its Base64 encoding.
     *
     */
    public static X509Certificate getCertificate(String base64Certificate) throws CertificateException {
        // Base64 text is decoded to DER bytes and then parsed by the X509 factory. Malformed input
        // raises an exception from the decoder or the factory.
        byte[] cert_der = Base64.decode(base64Certificate);
        CertificateFactory cf = CertificateFactory.getInstance(X509);
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert_der));
    }

    public static X509Certificate getServerCertificate() throws CertificateException {
        return getCertificate(SERVER_CERTIFICATE);
    }





}
