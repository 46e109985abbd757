/*
 * Unsubscribe action for the selected folders, passing UNSUBSCRIBE mode to ChangeSubscription.
 */
package com.miberex.daisho.email.imap.functions;

import org.eclipse.jface.viewers.ISelectionProvider;

public class UnsubscribeFunction extends
        ChangeSubscription {

    public UnsubscribeFunction(ISelectionProvider provider) {
        super(provider, ChangeSubscription.IMAPSubscription.UNSUBSCRIBE);
    }
}
