package com.miberex.daisho.core.business.obj;

/**
 * Visibility of an attribute's data: inherited from the object, or kept on the local node only.
 */
public enum E_DataVisibility {
	/**
	 * Code using ordinal() or compareTo sees INHERITED before NODE_LOCAL.
	 */
	INHERITED,
	NODE_LOCAL
}
