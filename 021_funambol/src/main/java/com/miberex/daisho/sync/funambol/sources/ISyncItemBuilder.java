/*
 * Declares one operation that turns a sync mapping and a Daisho object, in a given mime type, into
 * a DaishoSyncItem.
 */
package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.funambol.util.DaishoSyncItem;

/**
 * sync item builder
 * 
 */
public interface ISyncItemBuilder {
	DaishoSyncItem getSyncItem(ISyncItemMapping mapping, final DO_DaishoObject object, MimeType mimeType);
}
