package com.miberex.daisho.activation_server.interfaces;

import com.miberex.daisho.activation.admin.client.data.LicenseData;
import com.miberex.daisho.activation.admin.client.data.LogEntryData;
import com.miberex.daisho.activation.admin.client.data.NodeData;
import com.miberex.daisho.activation.admin.client.data.PasswordData;
import com.miberex.daisho.activation.admin.client.data.UserData;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Remote admin interface; every call may throw RemoteException, so callers must handle network
 * failure as well as each method's own result.
 */
public interface IDaishoRemoteAdmin extends Remote {
	/**
	 * The name under which the Daisho remote server will be bound
	 * in the JNDI tree.
	 */
	public static final String JNDI = 
		"com.miberex.daisho.activation.services.interfaces.IDaishoRemoteAdmin";
	
	/**
	 * Logs an admin user in. Returns whether the login succeeded.
	 */
	public Boolean login(String username, String password) throws RemoteException;
	
	/**
	 * Changes the password of the current user. Returns null on success
	 * or an interal error message
	 */
	public String changePassword(String oldPassword, String newPassword) throws RemoteException;
	
	/**
	 * Returns a list of user accounts starting at firstResult and delivering
	 * a maximum of maxResults entries
	 */
	public List<UserData> getUsers(int firstResult, int maxResults) throws RemoteException;
	
	/**
	 * Returns the account data of the given user account or null if not found.
	 */
	public UserData getUser(String userID) throws RemoteException;
	
	/**
	 * Returns a list of user accounts with at least one node associated with the 
	 * given license key. 
	 */
	public List<UserData> getUsersForLicense(String licenseKey) throws RemoteException;
	
	/**
	 * Edits the user matching the given username. Supported values that can be edited
	 * are username (basically a rename), email address and full name. 
	 */
	public String editUser(UserData user) throws RemoteException;
	
	/**
	 * Returns the user with the given username if he exists.
	 */
	public UserData getUserByName(String username) throws RemoteException;

	/**
	 * Returns the specific node with the given node id. 
	 */
	public NodeData getNode(String nodeID) throws RemoteException;
	
	/**
	 * Returns a list of available node entries from firstResult to maxResults
	 * in the database.
	 */
	public List<NodeData> getNodes(int firstResult, int maxResults) throws RemoteException;
	
	/**
	 * Returns a list of all the nodes for a certain user. 
	 */
	public List<NodeData> getNodesForUser(UserData user) throws RemoteException;
	
	/**
	 * Returns a list of all the nodes associated with a certain license. 
	 */
	public List<NodeData> getNodesForLicense(LicenseData license) throws RemoteException;
	
	/**
	 * Changes the node data of the given node. 
	 * Changeable fields are only the "needsOTP" and "jxtaID" fields
	 * of the node database entry. 
	 */
	public String editNode(NodeData node) throws RemoteException;
	
	/**
	 * Returns a given license entry that matches the given licenseKey. 
	 */
	public LicenseData getLicense(String licenseKey) throws RemoteException;
	
	/**
	 * Returns a list of available license entries from firstResult to maxResults 
	 * in the database.  
	 */
	public List<LicenseData> getLicenses(int firstResult, int maxResults) throws RemoteException;	
	
	/**
	 * Edits a license. At the moment only supports changes in the number of
	 * available licenses and in the licenseData string.
	 */
	public String editLicense(LicenseData license) throws RemoteException;
	
	/**
	 * Returns the specified log entry. 
	 */
	public LogEntryData getLogEntry(int logEntryID) throws RemoteException;
	
	/**
	 * Returns a list of available log entries in the database starting at the
	 * number firstResult and having a maximum of maxResults elements
	 */
	public List<LogEntryData> getLogEntries(int firstResult, int maxResults) throws RemoteException;
	
	/**
	 * Terminates all open sessions. This requires the admin to have called
	 * the login method. Returns an alert string on failure or null on success.
	 */
	public String closeSessions() throws RemoteException;

	/**
	 * Allows the admin to specify a new One-Time-Use password to be used
	 * instead of a temporary OTP. 
	 */
	public String addPassword(String password) throws RemoteException;
	
	
	/**
	 * Retrieves all the passwords that have been assigned to a specific 
	 * user.
	 */
	public List<PasswordData> getPasswordsForUser(String username) throws RemoteException;
}
