/*
 * Callback that DBStartup runs once after the database has started.
 */
package com.miberex.daisho.core.startup;

public interface IDBStartupListener {
	
	public void dbStarted();

}
