/*
 * Stores two accounts and one mail under the first, then checks that isUIDExists matches a UID
 * only together with its account, so a UID already fetched for one account is still new for
 * another.
 */
package com.miberex.daisho.core.business.obj;

import static org.junit.Assert.*;

import com.miberex.daisho.core.TestDB;

import org.junit.Test;

/** E-mail fetch: whether a message id is already stored for an account, as the POP3 and IMAP fetch ask. */
public class MailHandlerTest {

	@Test
	public void anIdStoredForOneAccountIsNotStoredForAnother() throws Exception {
		TestDB.open();
		DH_EmailAccount_Handler accounts = DH_EmailAccount_Handler.getInstance();
		DO_EmailAccount home = DO_EmailAccount_Type.getInstance().createNewObj();
		home.setAccountName("Home mail");
		accounts.store(home, null);
		DO_EmailAccount work = DO_EmailAccount_Type.getInstance().createNewObj();
		work.setAccountName("Work mail");
		accounts.store(work, null);
		DH_Mail_Handler mails = DH_Mail_Handler.getInstance();
		DO_Mail mail = DO_Mail_Type.getInstance().createNewObj();
		mail.setEmailAccount(home);
		mail.setUID("1");
		mail.setSubject("Welcome");
		// The mail carries UID "1" under home only, and work has no mail at all, so the second
		// assertion can pass only when the lookup also compares the account.
		mails.store(mail, null);
		try {
			assertTrue(mails.isUIDExists("1", home));
			assertFalse(mails.isUIDExists("1", work));
		} finally {
			// The mail is deleted before the accounts it points to, and the finally block removes
			// all three rows even when an assertion fails.
			mails.delete(mail, null);
			accounts.delete(home, null);
			accounts.delete(work, null);
		}
	}
}
