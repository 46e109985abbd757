/*
 * Wraps one X.509 certificate, parsed from DER bytes or base64 text or taken as given. It answers
 * identity, license and trial questions by passing that certificate to the CertificationImpl
 * singleton. Only getPublicKey and getCertificate read the certificate directly, and toString
 * gives the base64 form of the encoded certificate.
 */
package com.miberex.daisho.core.utils;

import com.miberex.daisho.core.activation.internal.CertificationImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Date;

import net.jxta.impl.membership.pse.PSEUtils;

public class DaishoCertificate {
	private X509Certificate certificate = null;
	/**
	 * This initializer fetches the helper for every instance, whichever constructor runs; the
	 * constructors set only the certificate.
	 */
	private CertificationImpl certification = CertificationImpl.getInstance();
	
	public DaishoCertificate(byte[] encodedCertificate) throws CertificateException, IOException {
		super();
		CertificateFactory cf = CertificateFactory.getInstance("X509");
		certificate = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(encodedCertificate));
	}

	public DaishoCertificate(String string) throws CertificateException, IOException {
		// Decodes the base64 text to DER bytes first, then parses them the same way the byte-array
		// constructor does.
		byte[] cert_der = PSEUtils.base64Decode(new StringReader(string));
		CertificateFactory cf = CertificateFactory.getInstance("X509");
		certificate = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(cert_der));
	}

	public DaishoCertificate(X509Certificate certificate) {
		// Stores the given object as it is, with no parsing.
		this.certificate = certificate;
	}

	public String getName() {
		return certification.getNameFromCertificate(certificate);
	}

	public long getNodeID() {
		return certification.getNodeIDFromCertificate(certificate);
	}

	public int getPersonalID() {
		return certification.getPersonalIDFromCertificate(certificate);
	}

	public String getProperty(String property) {
		return certification.getPropertyFromCertificate(certificate, property);
	}

	public String getVersion() {
		return certification.getVersionFromCertificate(certificate);
	}

	public boolean isLicensed() {
		return certification.isLicensed(certificate);
	}

	public boolean isSignedByCertificate(X509Certificate expectedIssuer) {
		return certification.isSignedByCertificate(certificate, expectedIssuer);
	}

	public boolean isTrial() {
		return certification.isTrial(certificate);
	}

	public boolean verifiyCertificate(String personalID, String nodeID) {
		return certification.verifiyCertificate(certificate, personalID, nodeID);
	}

	public PublicKey getPublicKey() {
		return certificate.getPublicKey();
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Returns java.sql.Date, as imported above, not java.util.Date.
	 */
	public Date getTrialExpiryDate() {
		return certification.getTrialExpiryDate(certificate);
	}

	@Override
	public String toString() {
		try {
			// Uses the same base64 helper that the String constructor decodes with. On any
			// encoding failure it prints the stack trace and returns null.
			return PSEUtils.base64Encode(certificate.getEncoded());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
