package com.miberex.daisho.email.views.emailDetailView.delegates;

import com.miberex.daisho.email.views.functions.EmailViewActionDelegate;
import com.miberex.daisho.email.views.functions.MoveToTrash;

/**
 * Binds the move-to-trash command to the view action.
 */
public class MoveToTrashDelegate extends EmailViewActionDelegate {

    public MoveToTrashDelegate() {
        super(new MoveToTrash());
    }
}
