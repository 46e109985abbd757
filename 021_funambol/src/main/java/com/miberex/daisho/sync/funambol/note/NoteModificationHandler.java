/*
 * Applies one incoming note change to local storage. The updated data cached on a sync mapping is
 * parsed into a quick note, which is written either onto the note already stored under the
 * mapping's key or as a new note under that key. The config and handler provider are static, so
 * every instance shares them. They go to the base handler together with the caller's data source
 * and builder.
 */
package com.miberex.daisho.sync.funambol.note;

import com.miberex.daisho.core.business.obj.DO_QuickNote;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.sync.funambol.IModificationDataSource;
import com.miberex.daisho.sync.funambol.IObjectBuilder;
import com.miberex.daisho.sync.funambol.IObjectHandlerProvider;
import com.miberex.daisho.sync.funambol.ModificationHandler;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;
import com.miberex.daisho.sync.util.ParsingException;

public class NoteModificationHandler extends ModificationHandler
{
    private static final SyncSourceConfig       config         = SyncSourcePreferences.getInstance().getNoteConfig();
    private static final IObjectHandlerProvider provider       = new NoteObjectHandlerProvider();

    public NoteModificationHandler(IModificationDataSource ds, IObjectBuilder<DO_QuickNote> builder)
    {
        super(ds, provider, builder, config);
    }

    @Override
    protected void applyUpdate(ISyncItemMapping mapping)
    {
        String updatedData = mapping.getUpdatedDataCache();
        MimeType mimeType = MimeType.fromMimeType(mapping.getDataType());

        try
        {
            PrimaryKey pk = mapping.getMappedObjectPK();
            DO_QuickNote oldNote = (DO_QuickNote) getOne(pk);
            DO_QuickNote newNote = (DO_QuickNote) builder.toObject(updatedData, mimeType);
            // When a note already exists under the key, only its text is copied over, so its other
            // stored fields keep their values.
            if (oldNote != null)
            {
                oldNote.setText(newNote.getText());
            }
            else
            {
                // No note is stored yet, so the parsed note takes the mapping's key and is stored
                // in its place.
                newNote.setPrimaryKey(pk, false);
                oldNote = newNote;
            }
            store(oldNote);
            // The updated data becomes the mapping's current cache and the mapping counts as
            // synced; a parse failure skips both steps.
            mapping.setDataCache(mapping.getUpdatedDataCache());
            mapping.setState(ISyncItemMapping.SyncMapState.SYNCED);
        }
        catch (ParsingException e)
        {
            // A parse failure leaves the stored note untouched and only flags the mapping.
            mapping.setError(true);
        }

        // The mapping is stored on both paths, so an error flag is kept just as a synced state is.
        store(mapping);
    }
}
