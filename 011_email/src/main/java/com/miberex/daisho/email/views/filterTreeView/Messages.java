/*
 * Looks up localized strings by key from one resource bundle, which is loaded once when the class
 * initializes, using the locale inherited from GenericMessages. A missing key does not throw;
 * instead the key comes back wrapped in exclamation marks.
 */
package com.miberex.daisho.email.views.filterTreeView;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages
{
//	-------------------------------------------------------------------------------
//	static member variables
//	-------------------------------------------------------------------------------
	private static final String BUNDLE_NAME = "com.miberex.daisho.email.views.filterTreeView.messages"; //$NON-NLS-1$
	
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);


	private Messages()
	{
	}

	
//	-------------------------------------------------------------------------------
//	protected methods
//	-------------------------------------------------------------------------------
	protected static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch(MissingResourceException e)
		{
			// For example, an absent key DialogDragDropConfirm.4 yields !DialogDragDropConfirm.4!.
			return '!' + key + '!';
		}
	}
}
