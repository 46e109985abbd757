/*
 * Turns a sync item's cached data into a typed object. The mapping-based overload picks the
 * payload and MIME type from the mapping and passes them to the subclass's string parser. toObject
 * then turns a result with errors into a ParsingException.
 */
package com.miberex.daisho.sync.funambol;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.util.ParsingError;
import com.miberex.daisho.sync.util.ParsingException;
import com.miberex.daisho.sync.util.ParsingResult;

public abstract class ObjectBuilder<T extends DO_DaishoObject> implements IObjectBuilder<T> {

	@Override
	public abstract ParsingResult<T> toParsingResult(String xml, MimeType mimeType);

	@Override
	public ParsingResult<T> toParsingResult(ISyncItemMapping itemMapping) {

		String data = getData(itemMapping);
		MimeType mimeType = getMimeType(itemMapping);

		return toParsingResult(data, mimeType);
	}

	@Override
	public T toObject(String xml, MimeType mimeType) throws ParsingException {

		ParsingResult<T> result = toParsingResult(xml, mimeType);

		// A result with errors is never returned; the error from getError is wrapped and thrown
		// instead.
		if (result.hasErrors()) {
			ParsingError error = result.getError();
			throw new ParsingException(error);
		}

		return result.getResult();
	}

	private String getData(ISyncItemMapping itemMapping) {

		// A mapping in the UPDATED state is parsed from its updated data cache; any other state
		// uses the original data cache.
		boolean updated = itemMapping.getState() == ISyncItemMapping.SyncMapState.UPDATED;

		return updated ? itemMapping.getUpdatedDataCache() : itemMapping.getDataCache();
	}

	private MimeType getMimeType(ISyncItemMapping itemMapping) {

		String dataType = itemMapping.getDataType();
		return MimeType.fromMimeType(dataType);
	}
}
