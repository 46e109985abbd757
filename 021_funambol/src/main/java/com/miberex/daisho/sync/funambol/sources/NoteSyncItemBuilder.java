package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_QuickNote;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.funambol.sif.NoteConverter;
import com.miberex.daisho.sync.funambol.util.DaishoSyncItem;
import com.miberex.daisho.sync.funambol.util.Encoding;

/**
 * builds sync item objects for notes
 * 
 */
public class NoteSyncItemBuilder extends SyncItemBuilder {

	/**
	 * build the SyncItem from the note and mapping
	 * 
	 * @param mapping
	 *            the mapping
	 * @param object
	 *            the DO_DaishoObject
	 * @param mimeType
	 *            the mime type of the sync item
	 */
	@Override
	public DaishoSyncItem getSyncItem(final ISyncItemMapping mapping, final DO_DaishoObject object, final MimeType mimeType) {

		// obtain the basic info
		final String key = getKey(mapping, object);
		// With no mapping there is no cached data, so the cache passed on is null.
		final String cache = getCache(mapping);
		// Items with an object are marked BASE64 and items without one are marked NONE.
		final Encoding encoding = getEncoding(object);
		final String data = getSyncItemData(object, cache, mimeType);

		// create the sync item
		final DaishoSyncItem item = new DaishoSyncItem(key);
		// Data is null when the object is null, which marks the item as a deletion.
		item.setData(data, encoding);

		// all done
		return item;
	}

	/**
	 * get the encoding of the sync items. it only depends on whether there is an object
	 * 
	 * @param object
	 *            the DO_DaishoObject
	 * @return the encoding
	 */
	private Encoding getEncoding(final DO_DaishoObject object) {
		// encoding depends on whether there is an object or not
		return (object != null) ? Encoding.BASE64 : Encoding.NONE;
	}

	/**
	 * get the cache
	 * 
	 * @param mapping
	 *            the sync map info
	 * @return the cache
	 */
	private String getCache(final ISyncItemMapping mapping) {
		// single cache string
		return (mapping != null) ? mapping.getDataCache() : null;
	}

	/**
	 * returns the sync item data
	 * 
	 * @param object
	 *            the DO_DaishoObject to get the note
	 * @param cachedData
	 *            the cached sync data
	 * @param mimeType
	 *            the mime type of the sync item
	 */
	protected String getSyncItemData(final DO_DaishoObject object, final String cachedData, final MimeType mimeType) {

		// compose the data only if there is an object
		// otherwise it is a deletion
		String data = null;
		if (object != null) {
			// build the data
			final String note = getNote(object);
			// The note text is merged into the cached data, which may be null when there is no
			// mapping.
			data = NoteConverter.updateNote(cachedData, note, mimeType);
		}

		return data;
	}

	/**
	 * gets the note
	 * 
	 * @param object
	 *            the DO_DaishoObject containing the note. assumes this object to be of DO_QuickNote as DAO is of the
	 *            same type
	 * @return the note text, or an empty string if there is none
	 */
	private String getNote(final DO_DaishoObject object) {
		// create the quick note object
		final DO_QuickNote qnote = (DO_QuickNote) object;
		// The cast throws ClassCastException if the object is not a DO_QuickNote.
		String note = qnote.getText();

		if (note == null) {
			// A null text becomes "" so the converter always receives a string.
			note = "";
		}

		return note;
	}
}
