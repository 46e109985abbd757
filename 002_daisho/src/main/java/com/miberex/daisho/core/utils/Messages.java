/*
 * Looks up the labels of this package in one resource bundle, which is loaded once, when the class
 * is initialised, for the locale inherited from GenericMessages.
 */
package com.miberex.daisho.core.utils;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages{

	private final static String BUNDLE_NAME = "com.miberex.daisho.core.utils.messages"; //$NON-NLS-1$
	
	private final static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);
	
	private Messages(){
		// empty
	}
	
	protected static String getString(String key){
		try{
			return RESOURCE_BUNDLE.getString(key);
		}catch(MissingResourceException m){
			// A missing key comes back wrapped in exclamation marks instead of throwing, so an
			// untranslated label stays visible on screen.
			return '!' + key + '!';
		}
	}
}
