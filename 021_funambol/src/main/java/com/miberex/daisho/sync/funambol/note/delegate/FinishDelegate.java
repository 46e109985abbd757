/*
 * Closing wizard page for note sync; it only sets its title, message and sub-message from the note
 * delegate message bundle.
 */
package com.miberex.daisho.sync.funambol.note.delegate;

import com.miberex.daisho.sync.delegate.AbstractFinishDelegate;

public class FinishDelegate extends AbstractFinishDelegate
{
    public FinishDelegate()
    {
        setTitle(Messages.getString("FinishDelegate.0")); //$NON-NLS-1$
        setMessage(Messages.getString("FinishDelegate.1")); //$NON-NLS-1$
        setSubMessage(Messages.getString("FinishDelegate.2")); //$NON-NLS-1$
    }
}
