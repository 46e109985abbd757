package com.miberex.daisho.email.net.config;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;

/**
 * Finds the current work environment and its default e-mail account.
 */
public class EmailConfigurator {

	public DO_WorkEnvironment getCurrentWorkEnvironment() throws ConfigurationException {
		// Creates a new WorkEnvironmentConfigurator on every call; nothing is cached here.
		return new WorkEnvironmentConfigurator().getWorkEnvironment();
	}

	/**
	 * @return the default account of the current work environment
	 */
	public DO_EmailAccount getDefaultEmailAccount() throws ConfigurationException {
		return getDefaultEmailAccount(getCurrentWorkEnvironment());
	}

	/**
	 * @throws ConfigurationException when the environment has no default account
	 */
	public DO_EmailAccount getDefaultEmailAccount(DO_WorkEnvironment env) throws ConfigurationException {
		DO_EmailAccount account = env.getDefaultEmailAccount();
		// A missing default account becomes a checked exception, so this method never returns
		// null.
		if (account == null)
			throw new ConfigurationException(Messages.getString("EmailConfigurator.0")); //$NON-NLS-1$
		return account;
	}
}
