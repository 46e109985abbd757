/*
 * Binds the shared data-source base to the note sync-map handler singleton, so note mappings are
 * read and written through that one handler.
 */
package com.miberex.daisho.sync.funambol.note;

import com.miberex.daisho.core.business.obj.DH_NoteSyncMap_Handler;
import com.miberex.daisho.sync.funambol.AbstractDataSource;

public class NoteDataSource extends AbstractDataSource
{
    public NoteDataSource()
    {
        super(DH_NoteSyncMap_Handler.getInstance());
    }

}
