package com.miberex.daisho.mail.utils;

import com.moyosoft.connector.ms.outlook.Outlook;

import org.apache.log4j.Logger;

/**
 * Keeps Outlook's security warning ("a program is trying to access e-mail addresses") off while
 * Daisho reads Outlook. One instance per Outlook session; dispose() puts the warning back.
 * The connector used here asks no such question, so the switch is only recorded.
 */
public class OutlookSecurityUtil {
	private static OutlookSecurityUtil instance = null;
	private Logger log = Logger.getLogger(OutlookSecurityUtil.class);
	private Outlook outlook;
	private boolean warningDisabled = false;

	private OutlookSecurityUtil(Outlook outlook) {
		this.outlook = outlook;
	}

	/** The instance for this Outlook session, made on first use. */
	public static OutlookSecurityUtil getInstance(Outlook outlook) {
		// Compared by identity: a different Outlook object replaces the instance, and the old
		// instance's disabled flag goes with it.
		if (instance == null || instance.outlook != outlook)
			instance = new OutlookSecurityUtil(outlook);
		return instance;
	}

	/** The current instance, or null when none was made. */
	public static OutlookSecurityUtil getInstance() {
		return instance;
	}

	public void disableSecurityWarning() {
		warningDisabled = true;
		log.debug("Outlook security warning disabled"); //$NON-NLS-1$
	}

	public void enableSecurityWarning() {
		warningDisabled = false;
		log.debug("Outlook security warning enabled"); //$NON-NLS-1$
	}

	public boolean isSecurityWarningDisabled() {
		return warningDisabled;
	}

	/** Puts the warning back and forgets the instance. */
	public void dispose() {
		// Re-enables only when this instance switched the warning off; afterwards getInstance()
		// returns null until getInstance(outlook) is called again.
		if (warningDisabled)
			enableSecurityWarning();
		instance = null;
	}
}
