/*
 * Looks up localized mail-module texts in one bundle, loaded once at class initialisation for
 * GenericMessages.locale.
 */
package com.miberex.daisho.mail.obj;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
  private static final String BUNDLE_NAME = "com.miberex.daisho.mail.obj.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE =
      ResourceBundle.getBundle(BUNDLE_NAME, GenericMessages.locale);

  private Messages() {
  }

  /**
   * returns i18n message from messages.properties file
   * @param key
   * @return message string
   */
  protected static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key comes back wrapped in exclamation marks instead of throwing: "OutlookObj.3"
      // becomes "!OutlookObj.3!".
      return '!' + key + '!';
    }
  }
}
