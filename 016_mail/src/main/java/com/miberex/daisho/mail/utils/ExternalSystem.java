package com.miberex.daisho.mail.utils;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_ExternalSystem_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem_Type;
import com.miberex.daisho.core.interfaces.E_External_System_Type;

import java.util.List;

/**
 * The external-system record for Outlook, which every Outlook mapping (DO_ObjMappingExternal)
 * points to. One record serves all Outlook versions; it is created on first use.
 */
public class ExternalSystem {

	private ExternalSystem() {
	}

	/** The Outlook record; a new one is stored with the given version if none exists. */
	public static DO_ExternalSystem getInstance(String outlookVersion) {
		// Looks up by remote system type only, so one record serves every version; if several
		// exist, the first one returned is used.
		DH_ExternalSystem_Handler handler = DH_ExternalSystem_Handler.getInstance();
		DO_ExternalSystem_Type type = DO_ExternalSystem_Type.getInstance();
		DA_DaishoAttrType attr = type.getAttrType(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.REMOTE_SYSTEM_TYPE.def.getAttrID());
		String outlookType = String.valueOf(E_External_System_Type.OUTLOOK.code());
		try {
			FilterExpr filter = new BLeafFilter(attr, E_FilterOp.EQ, outlookType);
			List<DO_DaishoObject> objects = handler.getAll(type, filter);
			if (!objects.isEmpty()) {
				return (DO_ExternalSystem) objects.get(0);
			}
			// Nothing stored yet: the first caller's version is kept, and later callers with
			// another version get this record unchanged.
			DO_ExternalSystem system = type.createNewObj();
			system.setRemoteSystemType(outlookType);
			system.setVersion(outlookVersion);
			handler.store(system, null);
			return system;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The Outlook record, whatever version made it. */
	public static DO_ExternalSystem getInstance() {
		return getInstance(null);
	}
}
