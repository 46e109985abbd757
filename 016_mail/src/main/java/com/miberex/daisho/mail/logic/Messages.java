package com.miberex.daisho.mail.logic;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Manager for internationalization messages for specific package
 * 
 * 
 */
public class Messages extends GenericMessages {
  private static final String BUNDLE_NAME = "com.miberex.daisho.mail.logic.messages"; //$NON-NLS-1$

  /**
   * The bundle is loaded once, with the locale GenericMessages holds at class load; later changes
   * to locale do not reload it.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME,
      locale);

  private Messages() {
  }

  /**
   * Looks up string with given identifier in the bundle specific for this package
   * 
   * @param key
   *          identifier for string in the bundle
   * @return string taken from the bundle, with visible mark in case string could not be found
   */
  protected static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key comes back as the key between exclamation marks, for example
      // "!Thread_OutlookConnection.1!", so it shows in the UI instead of throwing.
      return '!' + key + '!';
    }
  }
}
