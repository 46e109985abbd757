/*
 * Link row between a tag node (left key) and a mail (right key) that also carries an IMAP message
 * UID and a removal flag. The setters store only primary keys, while getMail and getTagNode load
 * the objects again through the static handlers on every call. The UID and flag are read and
 * written through attrList entries looked up by the attribute ids of
 * DO_TagNode_Mail_Relationship_Type.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_Long;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

public class DO_TagNode_Mail_Relationship extends DO_Relationship {

	public static final DH_TagNode_Handler node_handler = DH_TagNode_Handler.getInstance();
	public static final DH_Mail_Handler mail_handler = DH_Mail_Handler.getInstance();
	private DO_Mail email;

	public DO_TagNode_Mail_Relationship(DO_TagNode_Mail_Relationship_Type objType) {
		super(objType);
	}

	/**
	 * Left empty, so this class assigns no default UID or removal flag to a new link.
	 */
	@Override
	protected void setDefaultValues() {
	}

	public void setEmail(DO_Mail email) {
		PrimaryKey key = null;
		if (email != null)
			key = email.getPrimaryKey();
		super.setKeyRight(key);
	}

	public void setTagNode(DO_TagNode tagNode) {
		PrimaryKey key = null;
		if (tagNode != null)
			key = tagNode.getPrimaryKey();
		super.setKeyLeft(key);
	}

	public DO_Mail getMail() {
		PrimaryKey key = super.getKeyRight();
		try {
			// A DaishoDB_Exception is swallowed and becomes null, so a null result may also mean
			// the lookup failed.
			return (DO_Mail) mail_handler.getOne(key);
		} catch (DaishoDB_Exception e) {
			return null;
		}
	}

	public DO_TagNode getTagNode() {
		PrimaryKey key = super.getKeyLeft();
		try {
			return (DO_TagNode) node_handler.getOne(key);
		} catch (DaishoDB_Exception e) {
			return null;
		}
	}

	public long getUID() {
		// Looks up the entry under the UID definition's attribute id (101) and casts it to
		// DA_Long, matching that definition's LONG type.
		DA_Long attr = (DA_Long) super.attrList
				.get(DO_TagNode_Mail_Relationship_Type.E_Daisho_TagNode_Email_Relationship_Attr.UID.def.getAttrID());
		return attr.getLong();
	}
	
	public void setUID(long uid) {
		DA_Long attr = (DA_Long) super.attrList
				.get(DO_TagNode_Mail_Relationship_Type.E_Daisho_TagNode_Email_Relationship_Attr.UID.def.getAttrID());
		attr.set(uid);
	}

	public boolean isMarkDeleted() {
		DA_Boolean attr = (DA_Boolean) super.attrList
			.get(DO_TagNode_Mail_Relationship_Type.E_Daisho_TagNode_Email_Relationship_Attr.MARK_REMOVED.def.getAttrID());
		return attr.getBoolean();
	}

	/**
	 * Only changes the MARK_REMOVED value on this object; nothing is written or deleted here.
	 */
	public void markDeleted(boolean value) {
		DA_Boolean attr = (DA_Boolean) super.attrList
			.get(DO_TagNode_Mail_Relationship_Type.E_Daisho_TagNode_Email_Relationship_Attr.MARK_REMOVED.def.getAttrID());
		attr.set(value);
	}
}
