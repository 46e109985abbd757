/*
 * Wraps a JavaMail session and store for one email account. getConnection builds a Session from
 * the account's properties with a dialog-based IMAP authenticator. connect then opens the
 * session's store with the account's IMAP login and password, and getFolder looks up a folder by a
 * tag node's full name. Calls must come in that order, because store stays null until connect sets
 * it.
 */
package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.email.net.auth.DialogAuthenticator;
import com.miberex.daisho.email.net.util.EmailAccountProperties;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;

import org.apache.log4j.Logger;

public class Connector {
	private static final Logger log = Logger.getLogger(Connector.class);
	private final DO_EmailAccount account;
	private Session session;
	private Store store;

	private Connector(DO_EmailAccount account) {
		this.account=account;
		
		EmailAccountProperties props = new EmailAccountProperties(this.account);
		DialogAuthenticator authenticator = new DialogAuthenticator(this.account,
				DialogAuthenticator.Type.IMAP, DialogAuthenticator.Pref.USAGE);

		this.session = Session.getInstance(props, authenticator);

	}
	
	public static Connector getConnection(DO_EmailAccount account) {
		return new Connector(account);
	}
	
	/**
	 * Failures are only logged, so afterwards store may be null, or set but not connected, and the
	 * caller gets no signal.
	 */
	public void connect(){
		String login = account.getIMAPLogin();
		String pw = account.getIMAPPassword();

		try {
			store = session.getStore();
			store.connect(login, pw);
		} catch (NoSuchProviderException e) {
			log.error(e.getMessage(), e);
		} catch (MessagingException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	public Store getStore() {
		return store;
	}

	/**
	 * Returns null when the lookup throws a MessagingException.
	 */
	public Folder getFolder(DO_TagNode local_folder) {
		String folder_fullname = local_folder.getFullName();

		try {
			return store.getFolder(folder_fullname);
		} catch (MessagingException e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
}
