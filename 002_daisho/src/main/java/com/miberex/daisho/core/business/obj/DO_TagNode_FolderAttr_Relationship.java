/*
 * Link object joining one tag node to one folder attribute by storing their primary keys as the
 * left and right keys; passing null to either setter sets that side's key to null.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.utils.PrimaryKey;

public class DO_TagNode_FolderAttr_Relationship extends DO_Relationship {
	
	public DO_TagNode_FolderAttr_Relationship(DO_DaishoObjectType objectType) {
		super(objectType);
	}

	public void setTagNode(DO_TagNode node) {
		PrimaryKey key = null;
		if (node != null) {
			key = node.getPrimaryKey();
		}
		super.setKeyLeft(key);
	}

	public void setAttribute(DO_FolderAttribute attr) {
		PrimaryKey key = null;
		if (attr != null) {
			key = attr.getPrimaryKey();
		}
		super.setKeyRight(key);
	}
}
