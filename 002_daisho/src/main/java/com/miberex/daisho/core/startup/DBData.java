/*
 * Holds the database settings collected at startup and turns them into a DBConfig for DaishoDB.
 * toDBConfig copies path, name, username and the encryption flag as they are, and derives both the
 * login password and the boot password from the one stored plain password through PasswordUtils.
 * It picks the Derby client driver unless the preferences select embedded mode. The autoLogin flag
 * is kept here but is not passed into the DBConfig.
 */
package com.miberex.daisho.core.startup;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.PasswordUtils;
import com.miberex.tools.DB.DBConfig;

/**
 * A bean to make it easier to talk to the database config class.
 * The collected values are turned into a {@link DBConfig} via toDBConfig().
 */
public class DBData {
	
	private String 	username;
	private String 	password;
	private String 	path;
	private String 	name;
	private boolean autoLogin;
	private boolean encrypted;
	
	/**
	 * The create flag is handed straight to the config: DBStartup.create passes true and
	 * DBStartup.connect(IProgressMonitor) passes false.
	 */
	public DBConfig toDBConfig(boolean create) {
		DBConfig config = new DBConfig();
		
		config.setPath(getPath());
		config.setDatabaseName(getName());
		config.setUsername(getUsername());
		config.setPassword(getHashedPassword());
		config.setEncrypt(isEncrypted());
		config.setBootPassword(getHashedEncryptionPassword());
		config.setCreate(create);
		
		// In embedded mode driver and protocol are not set here; otherwise a Derby network server
		// on localhost port 1527 is used.
		if (!Core_Preferences.getInstance().isDbDriverModeEmbedded()) {
			config.setDriver("org.apache.derby.jdbc.ClientDriver");
			config.setProtocol("jdbc:derby://localhost:1527/");
		}
		
		return config;
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isAutoLogin() {
		return autoLogin;
	}
	
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
	
	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * Derived from the plain password on every call and never cached, so setPassword changes both
	 * derived values at once.
	 */
	public String getHashedPassword() {
		return PasswordUtils.generateDatabasePassword(password);
	}
	
	public String getHashedEncryptionPassword() {
		return PasswordUtils.generateDatabaseEncryptionPassword(password);
	}

}
