package com.miberex.daisho.core.activation.internal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

/**
 * SecurityUtils - common utility methods used by the library components.
 */
public class SecurityUtils {

    /** minimum length of passwords. */
    public static final int MINIMUM_PASSWORD_LENGTH = 8;

    /** HashMode Normal - SHA. */
    public static final int HASH_NORMAL = 1;

    /** HashMode 512 - SHA-512. */
    public static final int HASH_512 = 2;

    // Algorithms...
    private static final String MESSAGE_DIGEST_SHA = "SHA";

    private static final String MESSAGE_DIGEST_SHA512 = "SHA-512";

    private static final String SECURE_RANDOM_ALGORITHM = "SHA1PRNG";

    /**
     * Hashes a list of byte-arrays into a single digest
     * <ul>
     * <li>HASH_512 uses SHA-512</li>
     * <li>any other mode uses SHA</li>
     * </ul>
     * 
     * @param hashMode
     *            the hash mode.
     * @param bytes
     *            the list of arrays to hash.
     * @return the hashed array.
     * @throws NoSuchAlgorithmException
     */
    public static byte[] hash(int hashMode, List<byte[]> bytes)
            throws NoSuchAlgorithmException {
        // Any mode other than HASH_512, including HASH_NORMAL, selects "SHA", the JCA name for
        // SHA-1. SHA-1 gives a 20-byte digest and SHA-512 a 64-byte one.
        String messageDigest;
        if (hashMode == HASH_512)
            messageDigest = MESSAGE_DIGEST_SHA512;
        else
            messageDigest = MESSAGE_DIGEST_SHA;

        MessageDigest md = MessageDigest.getInstance(messageDigest);
        // The arrays are fed in order with no separators, so ["ab","c"] and ["a","bc"] give the
        // same digest. An empty list hashes empty input.
        for (byte[] item : bytes) {
            md.update(item);
        }
        byte[] result = md.digest();
        return result;
    }

    /**
     * Hashes an array of byte-arrays into a single digest
     * <ul>
     * <li>HASH_512 uses SHA-512</li>
     * <li>any other mode uses SHA</li>
     * </ul>
     * 
     * @param hashMode
     *            the hash mode
     * @param bytes
     *            the arrays to hash
     * @param cleanArray
     *            if true the given arrays are overwritten with zeros after
     *            hashing
     * @return the hashed array.
     * @throws NoSuchAlgorithmException
     */
    public static byte[] hash(int hashMode, byte[][] bytes, boolean cleanArray)
            throws NoSuchAlgorithmException {
        String messageDigest;
        if (hashMode == HASH_512)
            messageDigest = MESSAGE_DIGEST_SHA512;
        else
            messageDigest = MESSAGE_DIGEST_SHA;

        MessageDigest md = MessageDigest.getInstance(messageDigest);
        for (byte[] item : bytes) {
            md.update(item);
        }
        byte[] result = md.digest();
        // Zeroing runs only after digest(), so the digest covers the original contents. The
        // caller's arrays are changed in place.
        if (cleanArray) {

            for (byte[] item : bytes) {
                Arrays.fill(item, (byte) 0);
            }
        }
        return result;
    }

    /**
     * Generates a new byte array with random contents.
     * 
     * @param length
     *            the length of the array in bytes.
     * @return the <b>length</b> length random array.
     * @throws NoSuchAlgorithmException
     */
    public static byte[] generateRandomBytes(int length)
            throws NoSuchAlgorithmException {
        // A negative length throws NegativeArraySizeException.
        byte[] result = new byte[length];
        // A new SHA1PRNG instance is created on every call. It throws NoSuchAlgorithmException if
        // no installed provider offers it.
        SecureRandom random = SecureRandom.getInstance(SECURE_RANDOM_ALGORITHM);
        random.nextBytes(result);
        return result;
    }

    /**
     * Generates a random numeric password of digits '0' to '8'.
     */
    public static char[] generatePassword(int length) {
        SecureRandom sr = new SecureRandom();
        final char[] random = new char[length];
        // nextInt(9) yields 0 to 8, so '9' never appears. Each digit carries about 3.17 bits, so 8
        // digits give about 25 bits. A length of 0 returns an empty array.
        for (int i = 0; i < random.length; i++)
            random[i] = (char) (sr.nextInt(9) + '0');
        return random;
    }

}
