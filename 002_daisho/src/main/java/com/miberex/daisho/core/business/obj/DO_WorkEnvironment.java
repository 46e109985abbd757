package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_NMRelatedList;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment_Type.E_DaishoWorkEnvironmentAttr;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.List;

/**
 * A work environment: the proxy settings to use for network connections and the email accounts
 * used in it, one of them the default for sending.
 */
public class DO_WorkEnvironment extends DO_DaishoObject {

	public DO_WorkEnvironment(DO_DaishoObjectType objectType) {
		super(objectType);
		setDefaultValues();
	}

	@Override
	protected void setDefaultValues() {
		// Port 0 counts as no port in setProxyProperties, so a new environment leaves the JVM on
		// each protocol's default port.
		setProxyPort(0);
		setSSLProxyPort(0);
		setSOCKSProxyPort(0);
	}

	public String getName() {
		return getString(E_DaishoWorkEnvironmentAttr.NAME);
	}

	public void setName(String name) {
		setString(E_DaishoWorkEnvironmentAttr.NAME, name);
	}

	/**
	 * @return true if this is the current work environment
	 */
	public boolean isDefault() {
		// IS_SELECTED backs this flag: the selected environment is the current one.
		return getBoolean(E_DaishoWorkEnvironmentAttr.IS_SELECTED);
	}

	public void setDefault(boolean isSelected) {
		setBoolean(E_DaishoWorkEnvironmentAttr.IS_SELECTED, isSelected);
	}

	public boolean isRestrictEmailsToAccounts() {
		return getBoolean(E_DaishoWorkEnvironmentAttr.RESTRICT_EMAILS);
	}

	public void setUseProxy(boolean useProxy) {
		setBoolean(E_DaishoWorkEnvironmentAttr.USE_PROXY, useProxy);
	}

	public void setProxyAddress(String address) {
		setString(E_DaishoWorkEnvironmentAttr.PROXY_ADDRESS, address);
	}

	public void setProxyPort(int port) {
		setInt(E_DaishoWorkEnvironmentAttr.PROXY_PORT, port);
	}

	public void setSSLProxyAddress(String address) {
		setString(E_DaishoWorkEnvironmentAttr.SSL_PROXY_ADDRESS, address);
	}

	public void setSSLProxyPort(int port) {
		setInt(E_DaishoWorkEnvironmentAttr.SSL_PROXY_PORT, port);
	}

	public void setSOCKSProxyAddress(String address) {
		setString(E_DaishoWorkEnvironmentAttr.SOCKS_PROXY_ADDRESS, address);
	}

	public void setSOCKSProxyPort(int port) {
		setInt(E_DaishoWorkEnvironmentAttr.SOCKS_PROXY_PORT, port);
	}

	public void setProxyUserName(String userName) {
		setString(E_DaishoWorkEnvironmentAttr.PROXY_USER_NAME, userName);
		// Authentication is on exactly when the user name is non-empty. A null or empty name turns
		// it off.
		setBoolean(E_DaishoWorkEnvironmentAttr.IS_AUTHENTICATION, userName != null && !userName.isEmpty());
	}

	public void setProxyPassword(String password) {
		setString(E_DaishoWorkEnvironmentAttr.PROXY_PASSWORD, password);
	}

	/**
	 * @param hosts hosts reached without proxy, separated by '|'
	 */
	public void setExceptionList(String hosts) {
		setString(E_DaishoWorkEnvironmentAttr.NO_PROXY_FOR, hosts);
	}

	/**
	 * Sets the JVM-wide proxy properties (http, https, socks and the hosts without proxy) and the
	 * proxy password from this environment, or clears them when it uses no proxy.
	 */
	public void applyProxySettings() {
		// Each call sets or clears every proxy property handled here, so no values from a
		// previously applied environment remain.
		final boolean useProxy = getBoolean(E_DaishoWorkEnvironmentAttr.USE_PROXY);
		setProxyProperties(useProxy, "http.proxyHost", "http.proxyPort", //$NON-NLS-1$ //$NON-NLS-2$
				E_DaishoWorkEnvironmentAttr.PROXY_ADDRESS, E_DaishoWorkEnvironmentAttr.PROXY_PORT);
		setProxyProperties(useProxy, "https.proxyHost", "https.proxyPort", //$NON-NLS-1$ //$NON-NLS-2$
				E_DaishoWorkEnvironmentAttr.SSL_PROXY_ADDRESS, E_DaishoWorkEnvironmentAttr.SSL_PROXY_PORT);
		setProxyProperties(useProxy, "socksProxyHost", "socksProxyPort", //$NON-NLS-1$ //$NON-NLS-2$
				E_DaishoWorkEnvironmentAttr.SOCKS_PROXY_ADDRESS, E_DaishoWorkEnvironmentAttr.SOCKS_PROXY_PORT);

		final String noProxyFor = getString(E_DaishoWorkEnvironmentAttr.NO_PROXY_FOR);
		// The host list applies only while a proxy is used. The JDK reads http.nonProxyHosts for
		// both http and https connections.
		if (useProxy && noProxyFor != null && !noProxyFor.isEmpty())
			System.setProperty("http.nonProxyHosts", noProxyFor); //$NON-NLS-1$
		else
			System.clearProperty("http.nonProxyHosts"); //$NON-NLS-1$

		if (useProxy && getBoolean(E_DaishoWorkEnvironmentAttr.IS_AUTHENTICATION)) {
			final String user = getString(E_DaishoWorkEnvironmentAttr.PROXY_USER_NAME);
			// The password is read now and captured by the authenticator, so later changes to it
			// take effect only on the next call.
			final char[] password = getString(E_DaishoWorkEnvironmentAttr.PROXY_PASSWORD).toCharArray();
			// Replaces the JVM-wide default authenticator for every connection in the process.
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					// only proxies get the credentials, never the servers behind them
					if (getRequestorType() == RequestorType.PROXY)
						return new PasswordAuthentication(user, password);
					return null;
				}
			});
		} else {
			// With no authenticator set, no credentials are offered for any later request.
			Authenticator.setDefault(null);
		}
	}

	private void setProxyProperties(boolean useProxy, String hostKey, String portKey,
			E_DaishoWorkEnvironmentAttr hostAttr, E_DaishoWorkEnvironmentAttr portAttr) {
		final String host = getString(hostAttr);
		// A null port or a port of 0 or less counts as no port.
		final Integer port = ((DA_Int) attrList.get(portAttr.def.getAttrID())).getInt();
		// A host is required: without one, both properties are cleared even if a port is stored.
		if (useProxy && host != null && !host.isEmpty()) {
			System.setProperty(hostKey, host);
			// without a port the JVM uses the protocol's default one
			if (port != null && port > 0)
				System.setProperty(portKey, port.toString());
			else
				System.clearProperty(portKey);
		} else {
			System.clearProperty(hostKey);
			System.clearProperty(portKey);
		}
	}

	/**
	 * @return the email accounts of this environment, each with its relation (flags default, send
	 *         and receive)
	 */
	public List<Pair<DO_Relationship, DO_DaishoObject>> getEmailAccountRelations() {
		DA_NMRelatedList attr = (DA_NMRelatedList) attrList.get(E_DaishoWorkEnvironmentAttr.EMAIL_ACCOUNTS.def
				.getAttrID());
		return attr.getObjectsInRelation();
	}

	public List<DO_EmailAccount> getAllEmailAccounts() {
		List<DO_EmailAccount> ret = new ArrayList<DO_EmailAccount>();
		for (Pair<DO_Relationship, DO_DaishoObject> pair : getEmailAccountRelations())
			ret.add((DO_EmailAccount) pair.getE2());
		return ret;
	}

	public List<DO_EmailAccount> getAllIMAPAccounts() {
		List<DO_EmailAccount> ret = new ArrayList<DO_EmailAccount>();
		for (DO_EmailAccount account : getAllEmailAccounts()) {
			if (account.isIMAP())
				ret.add(account);
		}
		return ret;
	}

	/**
	 * @return the account marked as default in this environment, or null if there is none
	 */
	public DO_EmailAccount getDefaultEmailAccount() {
		for (Pair<DO_Relationship, DO_DaishoObject> pair : getEmailAccountRelations()) {
			// The first relation flagged as default wins; any further default relations are
			// ignored.
			if (((DO_WorkEnvMail_Relationship) pair.getE1()).isDefault())
				return (DO_EmailAccount) pair.getE2();
		}
		return null;
	}

	/**
	 * Stores a relation of the (stored) account to this environment. A new default account takes
	 * the default flag from the previous one.
	 * 
	 * @throws RelationshipException if the account already belongs to this environment
	 */
	public void addEmailAccount(DO_EmailAccount account, boolean isDefault, boolean isSend, boolean isReceive)
			throws RelationshipException, DaishoDB_Exception {
		// Duplicates are found by primary key before anything is written.
		List<Pair<DO_Relationship, DO_DaishoObject>> relations = getEmailAccountRelations();
		for (Pair<DO_Relationship, DO_DaishoObject> pair : relations) {
			if (((DO_WorkEnvMail_Relationship) pair.getE1()).getEmailAccountKey().equals(account.getPrimaryKey()))
				throw new RelationshipException("email account already belongs to this work environment"); //$NON-NLS-1$
		}
		if (isDefault) {
			// Old default flags are cleared and stored one relation at a time, before the new
			// relation exists. If a store fails, the exception ends the call: the new account is
			// not added, but flags already cleared stay cleared.
			for (Pair<DO_Relationship, DO_DaishoObject> pair : relations) {
				DO_WorkEnvMail_Relationship relation = (DO_WorkEnvMail_Relationship) pair.getE1();
				if (relation.isDefault()) {
					relation.setDefault(false);
					DH_WorkEnvMail_RelationshipHandler.getInstance().store(relation, null);
				}
			}
		}
		// The flags are set on the relation before it is stored with the account.
		DO_WorkEnvMail_Relationship relation = DO_WorkEnvMail_RelationshipType.getInstance().createNewObj();
		relation.setDefault(isDefault);
		relation.setSend(isSend);
		relation.setReceive(isReceive);
		DA_NMRelatedList attr = (DA_NMRelatedList) attrList.get(E_DaishoWorkEnvironmentAttr.EMAIL_ACCOUNTS.def
				.getAttrID());
		attr.storeRelation(account, relation, true);
	}

	private String getString(E_DaishoWorkEnvironmentAttr attr) {
		return ((DA_String) attrList.get(attr.def.getAttrID())).get();
	}

	/**
	 * Each setter marks the attribute as explicitly set, not left at its default.
	 */
	private void setString(E_DaishoWorkEnvironmentAttr def, String value) {
		DA_String attr = (DA_String) attrList.get(def.def.getAttrID());
		attr.set(value);
		attr.setDefault(false);
	}

	private boolean getBoolean(E_DaishoWorkEnvironmentAttr attr) {
		return ((DA_Boolean) attrList.get(attr.def.getAttrID())).getBoolean();
	}

	private void setBoolean(E_DaishoWorkEnvironmentAttr def, boolean value) {
		DA_Boolean attr = (DA_Boolean) attrList.get(def.def.getAttrID());
		attr.set(value);
		attr.setDefault(false);
	}

	private void setInt(E_DaishoWorkEnvironmentAttr def, int value) {
		DA_Int attr = (DA_Int) attrList.get(def.def.getAttrID());
		attr.set(value);
		attr.setDefault(false);
	}
}
