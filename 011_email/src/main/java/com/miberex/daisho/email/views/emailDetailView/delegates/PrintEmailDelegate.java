package com.miberex.daisho.email.views.emailDetailView.delegates;

import com.miberex.daisho.email.views.functions.EmailViewActionDelegate;
import com.miberex.daisho.email.views.functions.PrintEmail;

/**
 * Binds the print-email command to the view action.
 */
public class PrintEmailDelegate extends EmailViewActionDelegate {

    public PrintEmailDelegate() {
        super(new PrintEmail());
    }
}
