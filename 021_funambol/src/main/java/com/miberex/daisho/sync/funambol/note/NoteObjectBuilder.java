/*
 * Turns raw note data in a given MIME type into a parsing result for a quick note by handing it to
 * the note converter. The result carries the parsed note and any parsing error; the error table
 * reads both.
 */
package com.miberex.daisho.sync.funambol.note;

import com.miberex.daisho.core.business.obj.DO_QuickNote;
import com.miberex.daisho.sync.funambol.ObjectBuilder;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.funambol.sif.NoteConverter;
import com.miberex.daisho.sync.util.ParsingResult;

public class NoteObjectBuilder extends ObjectBuilder<DO_QuickNote>
{
    @Override
    public ParsingResult<DO_QuickNote> toParsingResult(String data, MimeType mimeType)
    {
        return NoteConverter.getNote(data, mimeType);
    }
}
