package com.miberex.daisho.gui.tables.content;

/**
 * interface that needs to be implemented by all filters
 * 
 */
public interface IContentProviderFilter {

	/**
	 * implement this method for local, non-DB filtering
	 * 
	 * @param o
	 *            the object to check against the filter
	 * @return <code>true</code> object shall be included, 
	 * 		<code>false</code> if shall be excluded
	 */
	public boolean showObject( Object o ) ;
}
