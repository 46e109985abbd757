/*
 * Gives ModificationHandler the object handler and sync map handler, read once in its constructor.
 */
package com.miberex.daisho.sync.funambol;

import com.miberex.daisho.core.business.obj.DH_DaishoObjectHandler;
import com.miberex.daisho.core.interfaces.ISyncMapHandler;

public interface IObjectHandlerProvider {
    DH_DaishoObjectHandler getObjectHandler();

    ISyncMapHandler getSyncMapHandler();
}
