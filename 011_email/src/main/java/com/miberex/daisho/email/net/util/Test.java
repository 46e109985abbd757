/*
 * Runs the ConnectionTester checks in two batches, first with the _BAD host and credential values
 * and then with the _GOOD ones, turning each boolean result into PASSED or FAILED. Both batches
 * reuse the same result variables, and the printed report comes after the second batch.
 */
package com.miberex.daisho.email.net.util;

public class Test {

	public static void main(final String[] args) {
		
		final String POP_GOOD = "pop.1und1.de";
		final String POP_BAD = "badhost.example";
		
		final String SMTP_GOOD = "smtp.1und1.de";
		final String SMTP_BAD = "badhost.example";
		
		final String USER_GOOD = "test.user@mailhost.example";
		final String USER_BAD = "blah";
		
		final String PASS_GOOD = "PASSWORD_PLACEHOLDER";
		final String PASS_BAD = "blah";
		
		// The network check takes no host, so it is repeated unchanged in the second batch.
		String network = ConnectionTester.testInternetConnection() ? "PASSED" : "FAILED";
		String pop3 = ConnectionTester.testPop3Connection(POP_BAD) ? "PASSED" : "FAILED";
		String smtp = ConnectionTester.testSmtpConnection(SMTP_BAD) ? "PASSED" : "FAILED";
		// Ports 110 and 25 are the standard POP3 and SMTP ports; the trailing boolean is the only
		// argument that differs between these login calls and the SSL ones below.
		String pop3Login = ConnectionTester.testPop3Login(POP_BAD, 110, USER_BAD, PASS_BAD, false) ? "PASSED" : "FAILED";
		String smtpLogin = ConnectionTester.testSmtpLogin(SMTP_BAD, 25, USER_BAD, PASS_BAD, false) ? "PASSED" : "FAILED";
		String pop3LoginSSL = ConnectionTester.testPop3Login(POP_BAD, 110, USER_BAD, PASS_BAD, true) ? "PASSED" : "FAILED";
		String smtpLoginSSL = ConnectionTester.testSmtpLogin(SMTP_BAD, 25, USER_BAD, PASS_BAD, true) ? "PASSED" : "FAILED";
		
		// Every result variable is reassigned from here on, so the values printed below come only
		// from this second batch with the _GOOD settings.
		network = ConnectionTester.testInternetConnection() ? "PASSED" : "FAILED";
		pop3 = ConnectionTester.testPop3Connection(POP_GOOD) ? "PASSED" : "FAILED";
		smtp = ConnectionTester.testSmtpConnection(SMTP_GOOD) ? "PASSED" : "FAILED";
		pop3Login = ConnectionTester.testPop3Login(POP_GOOD, 110, USER_GOOD, PASS_GOOD, false) ? "PASSED" : "FAILED";
		smtpLogin = ConnectionTester.testSmtpLogin(SMTP_GOOD, 25, USER_GOOD, PASS_GOOD, false) ? "PASSED" : "FAILED";
		pop3LoginSSL = ConnectionTester.testPop3Login(POP_GOOD, 110, USER_GOOD, PASS_GOOD, true) ? "PASSED" : "FAILED";
		smtpLoginSSL = ConnectionTester.testSmtpLogin(SMTP_GOOD, 25, USER_GOOD, PASS_GOOD, true) ? "PASSED" : "FAILED";
		
		System.out.println("\n\nEXPECTING PASS");
		
		System.out.println("Network: " + network);
		System.out.println("Pop3: " + pop3);
		System.out.println("Smtp: " + smtp);
		System.out.println("Pop3 Login: " + pop3Login);
		System.out.println("Smtp Login: " + smtpLogin);
		System.out.println("Pop3 SSL Login: " + pop3LoginSSL);
		System.out.println("Smtp SSL Login: " + smtpLoginSSL);

	}	
	
}
