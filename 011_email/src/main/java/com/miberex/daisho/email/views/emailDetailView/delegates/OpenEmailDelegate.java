package com.miberex.daisho.email.views.emailDetailView.delegates;

import com.miberex.daisho.email.views.functions.EmailViewActionDelegate;
import com.miberex.daisho.email.views.functions.OpenEmail;

/**
 * Binds the open-email command to the view action.
 */
public class OpenEmailDelegate extends EmailViewActionDelegate {

    public OpenEmailDelegate() {
        super(new OpenEmail());
    }
}
