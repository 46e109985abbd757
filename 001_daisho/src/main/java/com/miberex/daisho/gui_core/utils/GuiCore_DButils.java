/*
 * Connects the application to its database, either from stored preferences or from given settings,
 * and asks for credentials in a login dialog when the password is empty. The preference-based
 * overload skips reconnecting while the database is connected and the settings match the last
 * successful connect. The full overload opens the database, builds schemas, tables and keystore,
 * reports three progress steps and writes the used settings back to preferences. Registered
 * listeners are called after each attempt and then dropped.
 */
package com.miberex.daisho.gui_core.utils;

import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.DB_Utils;
import com.miberex.daisho.core.utils.PasswordUtils;
import com.miberex.daisho.gui_core.dialogs.LoginDialog;
import com.miberex.tools.DB.DaishoConnection;
import com.miberex.tools.DB.DaishoDB;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.HashSet;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class GuiCore_DButils {
	
	private static Logger logger = Logger.getLogger(GuiCore_DButils.class);
	private static Core_Preferences prefs = Core_Preferences.getInstance();
	
	/**
	 * Settings of the last successful preference-based connect, compared with the current
	 * preferences to decide whether to reconnect.
	 */
	private static String oldDBPath = ""; //$NON-NLS-1$
	private static String oldDBName = ""; //$NON-NLS-1$
	private static String oldDBUser = ""; //$NON-NLS-1$
	private static String oldDBPassword = ""; //$NON-NLS-1$
	private static boolean oldDBIsEncrypted = false;
	
	private static final HashSet	<DBConnectionListener> listeners = new HashSet<DBConnectionListener>();	
	
	public static boolean connectDB(boolean bCreateIfNotExist, boolean calledAtStartUp){		
		boolean ret = false;
		// Example: after connecting with path A, changing only the stored password fails this test
		// and forces a new connect.
		if( DaishoDB.isConnected() && 
			oldDBPath.equals(prefs.getDbPath()) && 
			oldDBName.equals(prefs.getDbName()) && 
			oldDBUser.equals(prefs.getDbUser()) && 
			oldDBPassword.equals(prefs.getDbPassword()) &&
			oldDBIsEncrypted == prefs.isDbEncrypted()){
			return true;
		}
		
		ret = connectDB(bCreateIfNotExist, prefs.getDbPath(), prefs.getDbName(), prefs.getDbUser(), prefs.getDbPassword(), prefs.isDbEncrypted(), calledAtStartUp);
		
		// Remembered only on success, so a failed attempt is retried on the next call even with
		// unchanged settings.
		if(ret){ // if we are connected
			oldDBPath = prefs.getDbPath(); 
			oldDBName = prefs.getDbName();
			oldDBUser = prefs.getDbUser();
			oldDBPassword = prefs.getDbPassword();
			oldDBIsEncrypted = prefs.isDbEncrypted();
		}
		
		return ret;		
	}
	
	public static boolean connectDB(boolean bCreateIfNotExist, String dbPath, String dbName, String par_username, String par_password, boolean encrypted, boolean calledAtStartUp){
	    return connectDB(bCreateIfNotExist, dbPath, dbName, par_username, par_password, encrypted, calledAtStartUp, null);
	}
	
	/**
	 * Opens the database, builds its tables and stores the used settings in preferences;
	 * returns false only on a database error. A null monitor is replaced so the worked() calls
	 * below need no checks.
	 */
	public static boolean connectDB(boolean bCreateIfNotExist, String dbPath, String dbName, String par_username, String par_password, boolean encrypted, boolean calledAtStartUp, IProgressMonitor monitor){

			
		if(monitor == null){
			monitor = new NullProgressMonitor();
		}
		boolean ret = true;
		
		String username = par_username;
		String password = par_password;
		// Stays true for a password that is passed in, so that password is written to preferences
		// after connecting.
		boolean savePassword = true;

		
		try {
			String hashedPass = "";
			String hashedEncryptionPassword = "";
			
		 	// If no workbench window is active or the dialog is not confirmed, the given user and
		 	// the empty password are used.
		 	if(password.equals("")){ //$NON-NLS-1$
		 		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (window != null) {
					Shell shell = window.getShell();
					LoginDialog dialog = new LoginDialog(shell);
			        if(dialog.open() == SWT.OK){
			        	username = dialog.getUsername();
			        	password = dialog.getPassword();
			        	savePassword = dialog.getSavePassword();
			        	// Credentials from the dialog are saved here only if the user asked; on a
			        	// successful connect the password is saved further down only if asked too.
			        	if(dialog.getSavePassword()){
			        		prefs.setDbPassword(password);
			        		prefs.setDbUser(username);
			        		prefs.save();
			        		
			        	}		        	
			        }
				}
			}
			
			// Hashing errors are only printed; any hash not yet computed stays empty and the open
			// is still tried.
			try {
				hashedPass = PasswordUtils.generateDatabasePassword(password);
				if(encrypted){
					hashedEncryptionPassword = PasswordUtils.generateDatabaseEncryptionPassword(password);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			logger.debug("Try opening db with params: Path: "+prefs.getDbPath()+"\n DBName: "+dbName+"\n username: "+username);

			DaishoConnection daishoConnection = DaishoDB.openDB(dbPath, dbName, username, hashedPass, bCreateIfNotExist, prefs.isDbDriverModeEmbedded(), encrypted, hashedEncryptionPassword);

			//update DaishoConnection schemas
			daishoConnection.initSchemas();
			//init system tables
			DB_Utils.initSysDBStructure(daishoConnection);
			// Three progress units in all: system tables, other tables and keystore.
			monitor.worked(1);
			//init all other tables
			DB_Utils.initCompleteDBStructure(daishoConnection);
			monitor.worked(1);
			
			DB_Utils.initKeystore("password");
            monitor.worked(1);
			
			// Reset so owner data is looked up again from the newly opened connection.
			DH_Database_Owner_Handler.getInstance().resetDBOwnerCache();
			 
			// Reached only when no database exception occurred, so a failed open leaves the stored
			// path, name and encryption flag unchanged.
			prefs.setDbPath(dbPath);
			prefs.setDbName(dbName);
			prefs.setDbUser(username);
			if(savePassword){
				prefs.setDbPassword(password);
			}
			prefs.setDbEncrypted(encrypted);
			prefs.save();
			
			
			
		} catch (DaishoDB_Exception e) {
			
			// At startup no dialog is shown; the error is only logged with the stored name and
			// path.
			if(!calledAtStartUp){
				String errString = ""; //$NON-NLS-1$
				if(e.getErrorCode() == 42000){
					errString = "Authentication error, Error Code: "+e.getErrorCode(); //$NON-NLS-1$
				}else{
					errString = "Error Code: "+e.getErrorCode(); //$NON-NLS-1$
				}
				errString = String.format(Messages.getString("GuiCore_DButils.0"), dbName, dbPath); //$NON-NLS-1$
					
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (window != null) {				
					Shell shell = window.getShell();
					MessageDialog.openError(shell, Messages.getString("GuiCore_DButils.15"), errString); //$NON-NLS-1$
								
				}
			}else{
				logger.error(String.format(Messages.getString("GuiCore_DButils.16"), prefs.getDbName(), prefs.getDbPath())); //$NON-NLS-1$
			}
			
			ret = false;

		} 
		
		// Runs after success and after a database error alike, so a dbConnected call does not by
		// itself mean the connect worked.
		notifyListeners();
		return ret;		
	}
	

	public static void addDBConnectionListener(DBConnectionListener listener){
		listeners.add(listener);
	}
	
	/**
	 * Each listener is called once; because the set is cleared afterwards, a listener must
	 * register again to hear of a later connect.
	 */
	public static void notifyListeners(){
		for(DBConnectionListener listener : listeners){
			listener.dbConnected();
		}
		
		listeners.clear();
	}

	/**
	 * Returns the live set, not a copy, so a caller's changes alter who is notified.
	 */
	public static HashSet<DBConnectionListener> getListeners() {
		return listeners;
	}

	public static void addListeners(HashSet<DBConnectionListener> inListeners) {
		for(DBConnectionListener listener : inListeners){
			listeners.add(listener);
		}
	}

}
