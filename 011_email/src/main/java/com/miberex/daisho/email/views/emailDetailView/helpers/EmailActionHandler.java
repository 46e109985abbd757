package com.miberex.daisho.email.views.emailDetailView.helpers;

import com.miberex.daisho.core.business.obj.DO_Mail;

/**
 * Base for handlers that add notices to an InfoLabel when an email is shown.
 */
public abstract class EmailActionHandler {
    protected final InfoLabel info;

    public EmailActionHandler(final InfoLabel info) {
        this.info = info;
        // Registers itself on construction, so handlers run in the order they were created.
        info.addEmailActionHandler(this);
    }

    public abstract void setEmail(DO_Mail email);
}
