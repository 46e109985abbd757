/*
 * Runs a sync with the contact source configuration taken from the shared sync preferences.
 */
package com.miberex.daisho.sync.funambol.contact;

import com.miberex.daisho.sync.funambol.SyncRunner;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;

public class ContactSyncRunner extends SyncRunner
{

  public ContactSyncRunner()
  {
    super( SyncSourcePreferences.getInstance().getContactConfig() );
  }
  
}
