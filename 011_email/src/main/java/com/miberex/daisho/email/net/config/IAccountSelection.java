package com.miberex.daisho.email.net.config;

import java.util.List;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;

/**
 * The e-mail accounts a user picked, and whether their work-environment relations are kept.
 */
public interface IAccountSelection {

	/**
	 * This interface puts no constraint on the order or emptiness of the list.
	 */
	List<DO_EmailAccount> getEmailAccounts();

	boolean isKeepRelations();
}
