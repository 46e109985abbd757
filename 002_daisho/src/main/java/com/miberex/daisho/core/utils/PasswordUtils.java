package com.miberex.daisho.core.utils;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.startup.DBData;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.SQLUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The database is never given the password the user types: it gets hashes of it, one as the
 * login password and one as the boot password of an encrypted database.
 */
public class PasswordUtils {

	/**
	 * @return the login password of the database for this password (Base64 of its SHA-256)
	 */
	public static String generateDatabasePassword(String password) {
		// The hash is deterministic and stored by the database, so changing the algorithm or
		// encoding stops existing databases from opening.
		return hash("SHA-256", password); //$NON-NLS-1$
	}

	/**
	 * @return the boot password of an encrypted database for this password (Base64 of its
	 *         SHA-512, 88 characters; Derby needs at least 8)
	 */
	public static String generateDatabaseEncryptionPassword(String password) {
		return hash("SHA-512", password); //$NON-NLS-1$
	}

	/**
	 * Tries to open the database of the preferences with this user name and password.
	 * 
	 * @param create
	 *            whether the database may be created
	 * @return true if the database accepts them
	 */
	public static boolean checkPassword(String username, String password, boolean create) {
		DBData data = Core_Preferences.getInstance().getDBData();
		data.setUsername(username);
		data.setPassword(password);
		// Any state other than OK, including errors, gives false.
		return DBUtils.canConnect(data.toDBConfig(create)) == SQLUtil.SQLState.OK;
	}

	private static String hash(String algorithm, String password) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			// UTF-8 fixes the bytes, so the same password hashes alike on every platform charset;
			// a null password throws NullPointerException.
			return Util.encode(md.digest(password.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// every Java runtime has SHA-256 and SHA-512
			throw new IllegalStateException(e);
		}
	}
}
