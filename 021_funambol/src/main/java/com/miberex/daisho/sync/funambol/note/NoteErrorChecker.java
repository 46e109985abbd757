/*
 * Sets up the generic error checker for quick notes by pairing a fresh note data source with a
 * fresh note object builder.
 */
package com.miberex.daisho.sync.funambol.note;

import com.miberex.daisho.core.business.obj.DO_QuickNote;
import com.miberex.daisho.sync.funambol.ErrorChecker;

public class NoteErrorChecker extends ErrorChecker<DO_QuickNote>
{
    public NoteErrorChecker()
    {
        super(new NoteDataSource(), new NoteObjectBuilder());
    }
}
