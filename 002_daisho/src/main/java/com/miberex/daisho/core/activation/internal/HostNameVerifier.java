/*
 * Accepts a TLS connection only when the requested host name equals the configured activation
 * server address and the first certificate the server presents equals the expected server
 * certificate; every other outcome, including any exception, returns false.
 */
package com.miberex.daisho.core.activation.internal;

import com.miberex.daisho.core.prefs.Core_Preferences;

import java.security.cert.Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.log4j.Logger;

/**
 * Check if the server that responded from the remote address is the Daisho activation server
 */
public class HostNameVerifier implements HostnameVerifier {

	/** Logger for this class */
	Logger log = Logger.getLogger(HostNameVerifier.class);

	@Override
	public boolean verify(String hostname, SSLSession session) {
		boolean result = false;
		try {
			if (hostname.equals(Core_Preferences.getInstance()
					.getActivationServerAddress())) {
				Certificate[] certs = session.getPeerCertificates();
				if (certs != null) {
					// Only the first certificate of the chain is compared, because the peer's own
					// certificate comes first; intermediate and root certificates play no part.
					result = RemoteActivationServer.getServerCertificate()
							.equals(certs[0]);
					return result;
				}
				log.debug("Host verification failed because no certificates were found");
			}
			log.debug("Host verification failed because the hostname doesn't match the expected hostname");

		} catch (Exception e) {
			log.debug("Unable to verify the SSL server", e);
			e.printStackTrace();
			result = false;

		}
		return result;
	}

}
