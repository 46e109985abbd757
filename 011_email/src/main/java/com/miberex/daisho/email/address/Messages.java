/*
 * Supplies this package's classes with localized texts from its message bundle, loaded once with
 * the locale inherited from GenericMessages.
 */
package com.miberex.daisho.email.address;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
  private static final String      BUNDLE_NAME     = "com.miberex.daisho.email.address.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME,
                                                                                 locale);

  private Messages() {
    // Do nothing, this is a util class
  }

  /**
   * A missing key comes back wrapped in exclamation marks, for example !AddressDetailDialog.0!, so
   * the gap shows in the UI instead of throwing.
   */
  protected static String getString(final String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (final MissingResourceException e) {
      return '!' + key + '!';
    }
  }
}
