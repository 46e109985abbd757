/*
 * A marker type: an SWT Listener with no members of its own.
 */
package com.miberex.daisho.email.imap;

import org.eclipse.swt.widgets.Listener;

public interface MailServiceListener extends Listener {

}
