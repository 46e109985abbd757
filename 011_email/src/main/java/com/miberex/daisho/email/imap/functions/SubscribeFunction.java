/*
 * A ChangeSubscription fixed to the SUBSCRIBE action; its selection handling and behaviour come
 * from the superclass.
 */
package com.miberex.daisho.email.imap.functions;

import org.eclipse.jface.viewers.ISelectionProvider;

public class SubscribeFunction extends ChangeSubscription {

  public SubscribeFunction(ISelectionProvider sp) {
    super(sp, ChangeSubscription.IMAPSubscription.SUBSCRIBE);
  }

}
