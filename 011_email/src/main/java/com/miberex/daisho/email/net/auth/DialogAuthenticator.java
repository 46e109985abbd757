package com.miberex.daisho.email.net.auth;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.email.net.Messages;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * Gives JavaMail the login and password the account holds for the server type. When the account
 * has no password stored, the user is asked for it in normal use; a connection test never asks.
 */
public class DialogAuthenticator extends Authenticator {

	public enum Type {
		POP3, IMAP, SMTP
	}

	public enum Pref {
		USAGE, TESTING
	}

	private final DO_EmailAccount account;
	private final Type type;
	private final Pref pref;

	public DialogAuthenticator(DO_EmailAccount account, Type type, Pref pref) {
		this.account = account;
		this.type = type;
		this.pref = pref;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		String login;
		String password;
		// POP3 and any other type take the default branch.
		switch (type) {
		case IMAP:
			login = account.getIMAPLogin();
			password = account.getIMAPPassword();
			break;
		case SMTP:
			login = account.getSmtpLogin();
			password = account.getSmtpPassword();
			break;
		default:
			login = account.getPop3Login();
			password = account.getPop3Password();
		}
		// Asks the user only under USAGE, and only when the password is null or empty. Under
		// TESTING the stored value is used as is, even if it is empty.
		if ((password == null || password.isEmpty()) && pref == Pref.USAGE)
			password = askPassword(login);
		// A cancelled dialog or a missing stored password gives null, which tells JavaMail there
		// are no credentials to offer.
		if (password == null)
			return null;
		return new PasswordAuthentication(login, password);
	}

	// The mail jobs run outside the UI thread, so the dialog is opened through syncExec.
	private String askPassword(final String login) {
		// The one-element array lets the anonymous Runnable hand back its result. It stays null
		// when the dialog is cancelled.
		final String[] result = new String[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				InputDialog dialog = new InputDialog(Display.getDefault().getActiveShell(),
						Messages.getString("DialogAuthenticator.0"), //$NON-NLS-1$
						Messages.getString("DialogAuthenticator.1") + " " + login + " (" + account.getAccountName() + ")", //$NON-NLS-1$
						"", null) { //$NON-NLS-1$
					@Override
					protected int getInputTextStyle() {
						// SWT.PASSWORD masks the typed characters.
						return SWT.SINGLE | SWT.BORDER | SWT.PASSWORD;
					}
				};
				if (dialog.open() == Window.OK)
					result[0] = dialog.getValue();
			}
		});
		return result[0];
	}
}
