/*
 * Looks up localized strings in a resource bundle that is loaded once, for the locale inherited
 * from GenericMessages.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages{

	private final static String BUNDLE_NAME = "com.miberex.daisho.core.interfaces.messages"; //$NON-NLS-1$
	
	private final static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);
	
	private Messages(){
		// empty
	}
	
	protected static String getString(String key){
		try{
			return RESOURCE_BUNDLE.getString(key);
		}catch(MissingResourceException m){
			// A missing key returns the key wrapped in exclamation marks instead of throwing, e.g.
			// '!title!'.
			return '!' + key + '!';
		}
	}
}
