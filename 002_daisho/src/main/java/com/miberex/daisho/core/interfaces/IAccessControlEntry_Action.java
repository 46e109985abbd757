/*
 * Access control entry typed to an action object, with getter and setter for it.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.business.obj.DO_Action;

public interface IAccessControlEntry_Action extends IAccessControl {
	public DO_Action getActionObject();
	public void setActionObject(final DO_Action action);
}
