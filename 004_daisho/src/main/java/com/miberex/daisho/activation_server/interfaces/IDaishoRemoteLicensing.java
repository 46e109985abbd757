package com.miberex.daisho.activation_server.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Remote licensing interface bound under its own JNDI name, separate from the admin interface.
 */
public interface IDaishoRemoteLicensing extends Remote {
	/**
	 * The name under which the Daisho remote server will be bound
	 * in the JNDI tree.
	 */
	public static final String JNDI = 
		"com.miberex.daisho.activation.services.interfaces.IDaishoRemoteLicensing";
	

	/**
	 * Generates a new license key. The administrator may specify a set of
	 * additional values (tag-value pairs). These values can later be viewed
	 * via the administration interface.
	 */
	public String generateLicenseKey(Properties additionalValues) throws RemoteException;
	
	/**
	 * Increases the number of available node-slots of a given license,
	 * as described by the additionalValues Properties.
	 */
	public String increaseNumberOfAvailableNodes(Properties additionalValues) throws RemoteException;

}
