/*
 * Contract for a named contact group that is backed by a filter expression and identified by a
 * primary key.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.utils.PrimaryKey;

public interface I_ContactGroup {

	public abstract String getGroupName();

	/**
	 * The name is the only property this contract lets callers change.
	 */
	public abstract void setGroupName(String groupName);

	public abstract FilterExpr getFilterExpr();

	/**
	 * @return the predefined
	 */
	public abstract boolean isPredefined();
	
	public abstract PrimaryKey getPrimaryKey();

}
