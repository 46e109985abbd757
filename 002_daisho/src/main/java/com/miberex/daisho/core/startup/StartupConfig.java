/*
 * Keeps the owner, database and proxy settings that are collected during startup in static
 * holders. Each getter creates its holder on the first call and returns that same instance on
 * later calls, so different callers fill and read one shared object. clearConfig drops all three
 * holders, and the next getter call then returns a fresh one with every field unset. Nothing is
 * written to disk, and the getters are not synchronized.
 */
package com.miberex.daisho.core.startup;

/**
 * Holds startup configuration in memory only; the data within
 * it will be lost when closing and reopening the application.
 */
public class StartupConfig {
	
	/**
	 * All three start null and are created only by their getters.
	 */
	private static OwnerData owner = null;
	private static DBData db = null;
	private static ProxyData proxy = null;
	
	public static OwnerData getOwnerConfig() {
		if (owner == null) owner = new OwnerData();
		return owner;
	}
	
	/**
	 * The DBData returned here can be filled in field by field and later passed to
	 * DBStartup.create.
	 */
	public static DBData getDBConfig() {
		if (db == null) db = new DBData();
		return db;
	}
	
	public static ProxyData getProxyConfig() {
		if (proxy == null) proxy = new ProxyData();
		return proxy;
	}
	
	/**
	 * Objects already handed out keep their values for anyone still holding them; only later
	 * getter calls see new, empty holders.
	 */
	public static void clearConfig() {
		owner = null;
		db = null;
		proxy = null;
	}

	/**
	 * Owner name parts and email address; every field starts null and is stored as given, with no
	 * checks.
	 */
	public static class OwnerData {
		
		private String titleBeforeName;
		private String firstName;
		private String middleName;
		private String lastName;
		private String emailAddress;
		
		public String getTitleBeforeName() {
			return titleBeforeName;
		}
		
		public void setTitleBeforeName(String titleBeforeName) {
			this.titleBeforeName = titleBeforeName;
		}
		
		public String getFirstName() {
			return firstName;
		}
		
		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}
		
		public String getMiddleName() {
			return middleName;
		}
		
		public void setMiddleName(String middleName) {
			this.middleName = middleName;
		}
		
		public String getLastName() {
			return lastName;
		}
		
		public void setLastName(String lastName) {
			this.lastName = lastName;
		}
		
		public String getEmailAddress() {
			return emailAddress;
		}
		
		public void setEmailAddress(String emailAddress) {
			this.emailAddress = emailAddress;
		}
	}
	
	/**
	 * Proxy settings kept as entered: ports are strings and are neither parsed nor checked here,
	 * and isProxyEnabled starts false.
	 */
	public static class ProxyData {
		
		private boolean isProxyEnabled;

		private String httpAddress;
		private String httpPort;
		private String sslAddress;
		private String sslPort;
		private String socksAddress;
		private String socksPort;
		private String proxyUsername;
		private String proxyPassword;
		private String exception;

		public boolean isProxyEnabled() {
			return isProxyEnabled;
		}

		public void setProxyEnabled(boolean isProxyEnabled) {
			this.isProxyEnabled = isProxyEnabled;
		}

		public String getHttpAddress() {
			return httpAddress;
		}

		public void setHttpAddress(String httpAddress) {
			this.httpAddress = httpAddress;
		}

		public String getHttpPort() {
			return httpPort;
		}

		public void setHttpPort(String httpPort) {
			this.httpPort = httpPort;
		}

		public String getSslAddress() {
			return sslAddress;
		}

		public void setSslAddress(String sslAddress) {
			this.sslAddress = sslAddress;
		}

		public String getSslPort() {
			return sslPort;
		}

		public void setSslPort(String sslPort) {
			this.sslPort = sslPort;
		}

		public String getSocksAddress() {
			return socksAddress;
		}

		public void setSocksAddress(String socksAddress) {
			this.socksAddress = socksAddress;
		}

		public String getSocksPort() {
			return socksPort;
		}

		public void setSocksPort(String socksPort) {
			this.socksPort = socksPort;
		}

		public String getProxyUsername() {
			return proxyUsername;
		}

		public void setProxyUsername(String proxyUsername) {
			this.proxyUsername = proxyUsername;
		}

		public String getProxyPassword() {
			return proxyPassword;
		}

		public void setProxyPassword(String proxyPassword) {
			this.proxyPassword = proxyPassword;
		}

		public String getException() {
			return exception;
		}

		public void setException(String exception) {
			this.exception = exception;
		}
	}

}
