/*
 * Sets up the finish page's title, message and sub-message from this package's message bundle and
 * adds nothing else.
 */
package com.miberex.daisho.sync.funambol.calendar.delegate;

import com.miberex.daisho.sync.delegate.AbstractFinishDelegate;

public class FinishDelegate extends AbstractFinishDelegate {

  public FinishDelegate() {
    super();
    this.setTitle(Messages.getString("FinishDelegate.0")); //$NON-NLS-1$
    this.setMessage(Messages.getString("FinishDelegate.1")); //$NON-NLS-1$
    this.setSubMessage(Messages.getString("FinishDelegate.2")); //$NON-NLS-1$
  }

}
