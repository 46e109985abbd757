package com.miberex.tools.DB;

import java.util.Properties;

/**
 * Where and how to open the database. Embedded Derby unless driver and protocol are set.
 */
public class DBConfig {

	private String path;
	private String databaseName;
	private String username;
	private String password;
	private boolean encrypt;
	private String bootPassword;
	private boolean create;
	private String driver = "org.apache.derby.jdbc.EmbeddedDriver";
	private String protocol = "jdbc:derby:";

	public void setPath(String path) {
		this.path = path;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	/** Derby needs at least 8 characters. */
	public void setBootPassword(String bootPassword) {
		this.bootPassword = bootPassword;
	}

	public void setCreate(boolean create) {
		this.create = create;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	String getDriver() {
		return driver;
	}

	String getURL() {
		// Path "/data" and name "daisho" give "jdbc:derby:/data/daisho".
		return protocol + path + "/" + databaseName;
	}

	/** @return the user name quoted, so any text is a valid Derby user name (case-sensitive) */
	String getUsername() {
		return "\"" + username + "\"";
	}

	String getPassword() {
		return password;
	}

	boolean isCreate() {
		return create;
	}

	/** The Derby connection attributes, given as properties so that no value needs escaping in the URL. */
	Properties getProperties() {
		Properties props = new Properties();
		props.setProperty("user", getUsername());
		// Properties rejects null values, so password and, when encrypting, bootPassword must be
		// set first.
		props.setProperty("password", password);
		if (create) {
			props.setProperty("create", "true");
		}
		if (encrypt) {
			props.setProperty("bootPassword", bootPassword);
			if (create) {
				// dataEncryption only on create; an existing encrypted database needs just
				// bootPassword to boot.
				props.setProperty("dataEncryption", "true");
			}
		}
		return props;
	}
}
