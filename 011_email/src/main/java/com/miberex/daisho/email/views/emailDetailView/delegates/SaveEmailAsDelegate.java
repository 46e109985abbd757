package com.miberex.daisho.email.views.emailDetailView.delegates;

import com.miberex.daisho.email.views.functions.EmailViewActionDelegate;
import com.miberex.daisho.email.views.functions.SaveEmailAs;

/**
 * Binds the save-email-as command to the view action.
 */
public class SaveEmailAsDelegate extends EmailViewActionDelegate {

    public SaveEmailAsDelegate() {
        super(new SaveEmailAs());
    }
}
