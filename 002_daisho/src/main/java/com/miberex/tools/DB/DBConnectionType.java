package com.miberex.tools.DB;

/**
 * Each type gets its own connection from {@link DaishoDB}, so work on other threads does not
 * share one connection.
 */
public enum DBConnectionType {
	/**
	 * Each constant means one more separate connection.
	 */
	DEFAULT, EMAIL_FETCHING, SINGLE_EMAIL_FETCH, EMAIL_PAGING, CONTACT_PAGING, CONTACT_HISTORY_UPDATE
}
