/*
 * Looks up localized strings in this package's messages resource bundle, which is loaded once when
 * the class initializes.
 */
package com.miberex.daisho.email.imap.functions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "com.miberex.daisho.email.imap.functions.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
      .getBundle(BUNDLE_NAME);

  private Messages() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key does not throw; it comes back wrapped in exclamation marks, for example
      // "!Migration.0!", so the gap shows up in the UI.
      return '!' + key + '!';
    }
  }
}
