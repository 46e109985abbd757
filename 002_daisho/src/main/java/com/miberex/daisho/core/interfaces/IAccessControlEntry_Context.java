/*
 * Access control entry typed to a context object, with getter and setter for it.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.business.obj.DO_Context;

public interface IAccessControlEntry_Context extends IAccessControl {
	public DO_Context getContextObject();
	public void setContextObject(final DO_Context context);
}
