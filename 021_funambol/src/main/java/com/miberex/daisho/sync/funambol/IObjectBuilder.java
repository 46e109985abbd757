package com.miberex.daisho.sync.funambol;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.util.ParsingException;
import com.miberex.daisho.sync.util.ParsingResult;

/**
 * Definition of something that can create ParsingResults and Daisho objects.
 * Akin to a Strategy implementation.
 */
public interface IObjectBuilder<T extends DO_DaishoObject> {
    /**
     * Builds a result that carries errors instead of throwing, as ErrorChecker relies on.
     */
    ParsingResult<T> toParsingResult(ISyncItemMapping mapping);

    ParsingResult<T> toParsingResult(String dataCache, MimeType mimeType);

    /**
     * Unlike toParsingResult, a parse failure is signalled by ParsingException.
     */
    T toObject(String dataCache, MimeType mimeType) throws ParsingException;
}
