/*
 * Sets up the intro page's title, message and sub-message from this package's message bundle and
 * adds nothing else.
 */
package com.miberex.daisho.sync.funambol.calendar.delegate;

import com.miberex.daisho.sync.delegate.AbstractIntroDelegate;

public class IntroDelegate extends AbstractIntroDelegate {

  public IntroDelegate() {
    super();
    this.setTitle(Messages.getString("IntroDelegate.0")); //$NON-NLS-1$
    this.setMessage(Messages.getString("IntroDelegate.1")); //$NON-NLS-1$
    this.setSubMessage(Messages.getString("IntroDelegate.2")); //$NON-NLS-1$
  }

}
