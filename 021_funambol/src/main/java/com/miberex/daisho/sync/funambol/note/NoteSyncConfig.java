/*
 * Wizard configuration for note sync that turns off the map and merge pages.
 */
package com.miberex.daisho.sync.funambol.note;

import com.miberex.daisho.sync.model.Configuration;

public class NoteSyncConfig extends Configuration
{
    public NoteSyncConfig()
    {
        super();
        setIncludeMapPage(false);
        setIncludeMergePage(false);
    }
}
