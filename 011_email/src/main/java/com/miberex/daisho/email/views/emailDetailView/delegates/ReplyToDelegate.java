package com.miberex.daisho.email.views.emailDetailView.delegates;

import com.miberex.daisho.email.views.functions.EmailViewActionDelegate;
import com.miberex.daisho.email.views.functions.ReplyTo;

/**
 * Binds the reply-to command to the view action.
 */
public class ReplyToDelegate extends EmailViewActionDelegate {

    public ReplyToDelegate() {
        super(new ReplyTo());
    }
}
