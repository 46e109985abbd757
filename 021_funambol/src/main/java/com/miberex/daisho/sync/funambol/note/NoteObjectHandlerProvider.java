/*
 * Supplies the two handler singletons that note sync needs: the quick-note handler for stored
 * notes and the note sync-map handler for mappings. Both are fetched once, when the class loads,
 * and every provider instance shares them. Each getter therefore returns the same object on every
 * call.
 */
package com.miberex.daisho.sync.funambol.note;

import com.miberex.daisho.core.business.obj.DH_DaishoObjectHandler;
import com.miberex.daisho.core.business.obj.DH_NoteSyncMap_Handler;
import com.miberex.daisho.core.business.obj.DH_QuickNote_Handler;
import com.miberex.daisho.core.interfaces.ISyncMapHandler;
import com.miberex.daisho.sync.funambol.IObjectHandlerProvider;

public class NoteObjectHandlerProvider implements IObjectHandlerProvider
{
    private static final DH_QuickNote_Handler         objectHandler = DH_QuickNote_Handler.getInstance();
    private static final DH_NoteSyncMap_Handler mapHandler    = DH_NoteSyncMap_Handler.getInstance();

    @Override
    public DH_DaishoObjectHandler getObjectHandler()
    {
        return objectHandler;
    }

    @Override
    public ISyncMapHandler getSyncMapHandler()
    {
        return mapHandler;
    }
}
