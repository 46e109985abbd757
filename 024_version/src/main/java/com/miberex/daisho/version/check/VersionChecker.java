/*
 * Runs a startup check for a newer release on a background thread. Unless the user opted out, it
 * waits three minutes, fetches the server's version properties and builds a VersionInfo from them.
 * It then compares that version with the installed one and asks UserNotification to prompt only
 * when the server's version is higher. Parse and validation failures propagate up to the thread,
 * which logs them.
 */
package com.miberex.daisho.version.check;

import com.miberex.daisho.update.util.UpdateUtils;
import com.miberex.daisho.version.InvalidVersionException;
import com.miberex.daisho.version.InvalidVersionInfoException;
import com.miberex.daisho.version.PropertyReader;
import com.miberex.daisho.version.Version;
import com.miberex.daisho.version.VersionInfo;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.eclipse.ui.IStartup;

/**
 * Checks for new versions of Daisho. If a new version is found, the user is
 * notified by means of a "swt pop up dialog".
 * 
 */
public class VersionChecker implements IStartup {

	private static final long SLEEP_TIME = 3 * 60 * 1000; // 3 Minuten

	@Override
	public void earlyStartup() {
		// A separate thread lets earlyStartup return at once instead of waiting through the
		// three-minute sleep.
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The opt-out preference is read once, before sleeping, so a choice made during
				// the wait does not cancel this check.
				if (!Preferences.isDoNotAskAgain()) {
					try {

						Thread.sleep(SLEEP_TIME);
						checkForNewVersion();
					} catch (InterruptedException e) {
						// An interrupt during the sleep skips the check entirely, and its trace
						// goes to standard error rather than the logger.
						e.printStackTrace();
					} catch (Exception e) {
						Logger.getLogger(VersionChecker.class).warn(
								e.getMessage(), e);
					}
				}
			}

		};

		thread.setName("New Version Check");
		thread.start();
	}

	private void checkForNewVersion() throws InvalidVersionException,
			InvalidVersionInfoException {

		VersionInfo latestInfo = getLatestVersionInfo();
		// Null means the server could not be reached or read, and the check ends silently.
		if (latestInfo != null) {
			Version current = getCurrentVersion();
			Version latest = latestInfo.getVersion();

			// Major, minor and patch are compared in that order, with non-numeric parts counting
			// as 0. For example, installed 1.2.10 against server 1.3.0 gives 2 - 3 = -1 at the
			// minor part, so the user is notified.
			if (current.compareTo(latest) < 0) {
				UserNotification.notifyUserOfNewVersion(latestInfo);
			}
		}
	}

	private Version getCurrentVersion() throws InvalidVersionException {
		// A null or empty installed version string makes the Version constructor throw, which
		// aborts the check.
		String versionString = UpdateUtils.getSoftwareVersion();
		return new Version(versionString);
	}

	private VersionInfo getLatestVersionInfo()
			throws InvalidVersionInfoException, InvalidVersionException {
		// get properties from server
		Server server = new Server();
		Properties properties = server.getProperties();
		if (properties != null) {
			return getLatestVersionInfo(properties);
		}
		return null;
	}

	private VersionInfo getLatestVersionInfo(Properties properties)
			throws InvalidVersionInfoException, InvalidVersionException {
		PropertyReader reader = new PropertyReader(properties);
		return reader.getVersionInfo();
	}

}
