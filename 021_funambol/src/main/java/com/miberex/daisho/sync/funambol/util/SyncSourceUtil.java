/*
 * Finds the external-system record whose URL equals the SyncML server URL from preferences, and
 * creates and stores one typed as SyncML when none matches.
 */
package com.miberex.daisho.sync.funambol.util;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_ExternalSystem_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem_Type;
import com.miberex.daisho.core.interfaces.E_External_System_Type;
import com.miberex.daisho.sync.funambol.prefs.SyncPreferences;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

public class SyncSourceUtil {

    public static DO_ExternalSystem getExternalSystem() {

	DH_ExternalSystem_Handler handler = DH_ExternalSystem_Handler
	        .getInstance();
	DO_ExternalSystem_Type type = DO_ExternalSystem_Type.getInstance();
	// Attribute definition for the URL field, used as the filter key below.
	DA_DaishoAttrType attr = type
	        .getAttrType(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.URL.def
	                .getAttrID());

	try {
	    String serverUrl = SyncPreferences.getInstance().getSyncmlUrl();
	    FilterExpr filter = new BLeafFilter(attr, E_FilterOp.EQ, serverUrl);

	    List<DO_DaishoObject> objects = handler.getAll(type, filter);
	    // Several matches can exist; the first one returned by getAll wins.
	    if (!objects.isEmpty()) {
		return (DO_ExternalSystem) objects.get(0);
	    } else {
		DO_ExternalSystem system = type.createNewObj();
		system.setRemoteSystemType(String.valueOf(E_External_System_Type.SYNCML.code()));
		system.setUrl(serverUrl);
		// Stored before returning, so the next lookup finds it instead of creating a duplicate.
		handler.store(system, null);
		return system;
	    }
	} catch (DaishoDB_Exception e) {
	    e.printStackTrace();
	}
	// Reached only when the query or store throws a DaishoDB_Exception, after its stack trace is
	// printed, so callers get null.
	return null;
    }
}
