package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.attributes.order.E_OrderModifier;

/**
 * This interface is used to fetch a string for the orderBy-statement
 */
public interface Orderable{
	
	/**
	 * The order modifier selects the ordering that the returned statement part applies.
	 */
	String getStringForOrderByStatement(E_OrderModifier orderModifier);
}
