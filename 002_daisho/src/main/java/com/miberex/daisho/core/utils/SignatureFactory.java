/*
 * Creates random challenge strings, and signs or verifies JXTA messages with SHA512withRSA over
 * every element's bytes, in the order the message iterator yields them. The signer and the
 * verifier must see the same elements in the same order, or verification fails. Caught errors are
 * logged and turned into a null result or false.
 */
package com.miberex.daisho.core.utils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;

import net.jxta.endpoint.Message;
import net.jxta.endpoint.MessageElement;

import org.apache.log4j.Logger;

public class SignatureFactory {
	/**
	 * Mode values for signMessage, passed unchanged to initSignature.
	 */
	public static final int USE_PEER_KEY = 1;
	public static final int USE_AUTHENTICATION_KEY = 2;

	private static Logger log = Logger.getLogger(SignatureFactory.class);

	public static String createChallengeString() {
		String result = null;
		// Uses 20 random bytes, so the challenge carries 160 bits before encoding; the result is
		// null if SHA1PRNG is unavailable.
		byte[] bytes = new byte[20];

		try {
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			random.nextBytes(bytes);
			result = Util.encode(bytes);
		} catch (NoSuchAlgorithmException e) {
			log.debug(e);
			e.printStackTrace();
		}

		return result;
	}

	public static byte[] signMessage(int mode, Message message) {

		byte[] sigBytes = null;
		Signature sig; // Signature Object
		try {
			sig = Signature.getInstance("SHA512withRSA");

			// initSignature sets up the signing key from the mode, and it must come before update,
			// because Signature rejects data before it is initialised.
			CertificationImpl.getInstance().initSignature(mode, sig);
			Message.ElementIterator iter = message.getMessageElements();
			MessageElement elem;
			while (iter.hasNext()) {
				elem = iter.next();
				sig.update(elem.getBytes(true));
			}

			sigBytes = sig.sign();

		} catch (Exception e) {
			log.debug(e);
			e.printStackTrace();
		}

		return sigBytes;
	}

	public static boolean verifyMessage(Message message, byte[] signature, Certificate signer) {
		boolean verifies = false;

		Signature sig; // Signature Object
		try {
			sig = Signature.getInstance("SHA512withRSA");
			sig.initVerify(signer);

			Message.ElementIterator iter = message.getMessageElements();
			MessageElement elem;
			while (iter.hasNext()) {
				elem = iter.next();
				sig.update(elem.getBytes(true));
			}

			verifies = sig.verify(signature);

		} catch (Exception e) {
			log.debug(e);
			e.printStackTrace();
		}

		return verifies;
	}
}
