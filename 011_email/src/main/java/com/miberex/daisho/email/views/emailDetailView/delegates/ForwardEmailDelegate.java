package com.miberex.daisho.email.views.emailDetailView.delegates;

import com.miberex.daisho.email.views.functions.EmailViewActionDelegate;
import com.miberex.daisho.email.views.functions.ForwardEmail;

/**
 * Binds the forward-email command to the view action.
 */
public class ForwardEmailDelegate extends EmailViewActionDelegate {

    public ForwardEmailDelegate() {
        super(new ForwardEmail());
    }
}
