package com.miberex.daisho.email.views.emailDetailView.delegates;

import com.miberex.daisho.email.views.functions.EmailViewActionDelegate;
import com.miberex.daisho.email.views.functions.ReplyToAll;

/**
 * Binds the reply-to-all command to the view action.
 */
public class ReplyToAllDelegate extends EmailViewActionDelegate {

    public ReplyToAllDelegate() {
        super(new ReplyToAll());
    }
}
