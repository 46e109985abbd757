/*
 * Opening wizard page for note sync; it only sets its title, message and sub-message from the note
 * delegate message bundle.
 */
package com.miberex.daisho.sync.funambol.note.delegate;

import com.miberex.daisho.sync.delegate.AbstractIntroDelegate;

public class IntroDelegate extends AbstractIntroDelegate
{
    public IntroDelegate()
    {
        setTitle(Messages.getString("IntroDelegate.0")); //$NON-NLS-1$
        setMessage(Messages.getString("IntroDelegate.1")); //$NON-NLS-1$
        setSubMessage(Messages.getString("IntroDelegate.2")); //$NON-NLS-1$
    }
}
