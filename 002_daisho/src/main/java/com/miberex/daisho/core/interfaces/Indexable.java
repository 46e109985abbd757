package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.attributes.order.E_OrderModifier;

/**
 * This interface is used to fetch a string for the indexing process
 */
public interface Indexable {
	
	/**
	 * The order modifier is passed so the index string can follow the same ordering.
	 */
	public String getIndexString(E_OrderModifier orderModifier);
}
