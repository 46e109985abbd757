/*
 * Declares a node's registration and trial state: whether it is registered and for which database
 * path, trial status and days left, and the account's identifiers.
 */
package com.miberex.daisho.core.interfaces;

public interface IDaishoRegistration {

	
	String getCurrentDatabasePath();
	
	boolean isRegisteredFor(String path, String licensedNode);
	
	/*
	 * tells whether the node is registered, i.e. accepted by Daisho
	 */
	boolean isRegistered();
	
	boolean isTrial();
	
	boolean isTrialOver();

	int daysLeftInTrial();

	
	boolean hasAccount();
	
	int getAccountPersonalID();
	
	long getAccountNodeID();
	
	String getAccountLogin();

	String getAccountEmail();
	
	void setRegistered(boolean value, String userName, String nodeName);
	
}
