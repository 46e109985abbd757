/*
 * Builds a new mail to one e-mail address and opens it in the composer. sendEmailTo reads the
 * current work environment and its default account through an EmailConfigurator and sets that
 * account as the sender. On a ConfigurationException it shows the exception message in an error
 * dialog instead of opening the composer.
 */
package com.miberex.daisho.email.actions;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.email.composer.EmailEditor;
import com.miberex.daisho.email.net.config.ConfigurationException;
import com.miberex.daisho.email.net.config.EmailConfigurator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the composer with a contact's address in the To field, sent from the default account of
 * the current work environment.
 */
public class SendContactEmailAction {

	public void sendEmailTo(final DO_Email email, final DO_Contact contact) {
		try {
			final EmailConfigurator config = new EmailConfigurator();
			final DO_WorkEnvironment env = config.getCurrentWorkEnvironment();
			final DO_EmailAccount account = config.getDefaultEmailAccount(env);

			final DO_Mail mail = DO_Mail_Type.getInstance().createNewObj();
			mail.setEmailAccount(account);
			String to = email.getEmailAddress();
			if (contact != null) {
				to = (contact.getFullName() + " <" + to + ">").replaceAll("\\s+", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			mail.setTo(to);

			final EmailEditor editor = new EmailEditor(mail, false);
			editor.open();
		} catch (final ConfigurationException e) {
			// The error dialog is parented to the shell of the active workbench window, so this
			// needs an open window.
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					Messages.getString("SendContactEmailAction.0"), e.getMessage()); //$NON-NLS-1$
		}
	}
}
