/*
 * Checks whether mail can be reached, at rising depth: is there a usable network interface, does a
 * TCP socket open to a host and port, and can a JavaMail Transport (SMTP) or Store (POP3) log in.
 * Public entry points log an info line, turn their flags into an E_Protocol constant and hand off
 * to private workers. Each worker builds a fresh Session, connects, checks isConnected and closes.
 * Every check returns a boolean instead of throwing, and exception details are logged only when
 * the shared static debug flag is true. Only testInternetConnection calls configureProxy first;
 * the other checks use whatever proxy state the JVM already has.
 */
package com.miberex.daisho.email.net.util;

import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.email.net.auth.DialogAuthenticator;
import com.miberex.daisho.email.net.auth.SimpleAuthenticator;
import com.miberex.tools.Debug;

import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;

import org.apache.log4j.Logger;

public class ConnectionTester
{
	/**
	 * Read once when the class is initialised. Because it is public and mutable it can be switched
	 * at runtime. It gates only the warn-level exception logging, not the info line each check
	 * writes first.
	 */
	public static boolean debug = Debug.isDebug();
	private final static Logger log = Logger.getLogger(ConnectionTester.class);
	

	public static void configureProxy()
	{
		// The current work environment object applies its own proxy settings, then
		// printProxySettings reports the resulting JVM proxy properties.
		DO_WorkEnvironment we = DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment();
		we.applyProxySettings();
		printProxySettings();
	}
	
	
	public static boolean testInternetConnection()
	{
		configureProxy();
		log.info("Testing Network Connection...");
	
		// A plain TCP connect to a public web host on port 80. Success shows a route to the
		// internet, not that any mail server is reachable.
		return testSocketConnection("google.com", 80);	
	}
	
	
	public static boolean testNetworkConnection()
	{
	    try{
	        // Returns true at the first interface that is up, not loopback and not virtual (a
	        // sub-interface). A machine with only loopback interfaces gives false.
	        Enumeration<NetworkInterface> nets =  NetworkInterface.getNetworkInterfaces();
	        for(NetworkInterface netint : Collections.list(nets) )
	        {
	        	if( netint.isUp() && !netint.isLoopback() && !netint.isVirtual() )
	        	{
	        		return true;
	        	}
	        }
	        
	        
	    }catch(SocketException ex){
			// getNetworkInterfaces, isUp and isLoopback can throw SocketException. The loop then
			// stops and the method reports no network.
			log.warn(ex.getMessage(), ex);
	    }
	    return false;
	}
	

	
	/**
	 * Test port 110.
	 */
	public static boolean testPop3Connection(String hostname)
	{
		return testConnection(hostname, 110);
	}
	
	
	public static boolean testConnection(String hostname, int port)
	{
		// The check is only a TCP connect to whatever port is passed, for example 110 from
		// testPop3Connection; no protocol greeting is read.
		log.info("Testing POP3/IMAP Connection...");
		
		return testSocketConnection(hostname, port);
	}
	

	public static boolean testSmtpConnection(String hostname)
	{
		// Port 25 is the standard SMTP port; other ports need the two-argument overload.
		return testSmtpConnection(hostname, 25);
	}
	
	
	public static boolean testSmtpConnection(String hostname, int port)
	{
		log.info("Testing SMTP Connection...");
		
		return testSocketConnection(hostname, port);
	}
	
	
	public static boolean testSocketConnection(String hostname, int port)
	{
		Socket socket;
		
		try {
			// The Socket constructor resolves the name and connects at once. UnknownHostException
			// and IOException become false in the catch, and an unreachable host blocks for as
			// long as the platform's connect attempt takes.
			socket = new Socket(hostname, port);
			if (!socket.isConnected()) return false;
		}
		catch (Exception e)
		{
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
		}
		
		// Closing is part of the check: a close error yields false even though the connection was
		// made.
		try { socket.close(); }
		catch (Exception e)
		{
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
		}
		return true;
	}



	
	/**
	 * ssl picks the smtps transport (SSL from the first byte); otherwise plain smtp is used with
	 * no STARTTLS properties.
	 */
	public static boolean testSmtpLogin(String hostname, int port, String user, String password, boolean ssl)
	{
		log.info("Testing SMTP Login...");
		
		if( ssl )
		{
			return testSmtpLogin(E_Protocol.SMTP_SSL, hostname, port, user, password);
		}
		
        return testSmtpLogin(E_Protocol.SMTP, hostname, port, user, password);
	}
	
	
	/**
	 * Flags are tested in the order ssl, startTls, startTlsReq. For example, ssl=false,
	 * startTls=true, startTlsReq=true picks STARTTLS, which sets only starttls.enable, so the
	 * upgrade is tried but not demanded.
	 */
	public static boolean testSmtpLogin(String hostname, int port, String user, String password, boolean ssl, boolean startTls, boolean startTlsReq, DialogAuthenticator da)
	{
		log.info("Testing SMTP Login...");
		
		if( ssl )
		{
			return testSmtpLogin(E_Protocol.SMTP_SSL, hostname, port, user, password, da);
		}
		else if( startTls )
		{
			return testSmtpLogin(E_Protocol.STARTTLS, hostname, port, user, password, da);
		}
		else if( startTlsReq )
		{
			return testSmtpLogin(E_Protocol.STARTTLS_REQ, hostname, port, user, password, da);
		}
		
        return testSmtpLogin(E_Protocol.SMTP, hostname, port, user, password, da);
	}
	

	/**
	 * Host, port, user and password come only from the connect arguments. The null authenticator
	 * leaves JavaMail with nothing to ask for missing credentials.
	 */
	private static boolean testSmtpLogin(E_Protocol protocol, String hostname, int port, String user, String password)
	{
		Properties props = new Properties();
		// STARTTLS and STARTTLS_REQ both map to the transport name smtp, so these properties are
		// the only thing that sets them apart from plain SMTP.
		if( protocol.equals(E_Protocol.STARTTLS) )	{
			props.put("mail.smtp.starttls.enable","true");
		}
		else if(protocol.equals(E_Protocol.STARTTLS_REQ))	{
			props.put("mail.smtp.starttls.required","true");
		}
        // Session.getInstance returns a new session rather than the shared default, so these
        // properties do not reach other sessions.
        Session session = Session.getInstance(props, null);

        Transport transport;
        
        try {
			// getTransport throws NoSuchProviderException, a MessagingException, when no provider
			// is registered for the name that E_Protocol.toString() returns.
			transport = session.getTransport(protocol.toString());
		} 
        catch (MessagingException e) 
        {
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
		}
        
        
        try
		{
        	// AuthenticationFailedException is a subclass of MessagingException, so it must be
        	// caught first. Both paths end in false; the split only adds the extra log line.
        	transport.connect(hostname, port, user, password);
		}
        catch(AuthenticationFailedException af)
        {
        	if( debug )	{
        		log.warn("Authentication failed");
				log.warn(af.getMessage(), af);
        	}
        	return false;
        }
        catch (MessagingException e)
		{
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
		}
        
        
        // connect normally throws on failure, so this is a last check before close; returning
        // false here skips the close.
        if( !transport.isConnected() ) return false;
        
        // As in testSocketConnection, a close error turns a successful login into false.
        try { transport.close(); }
        catch (MessagingException e)
        {
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
        }
        
        return true;
	}

	
	/**
	 * Same steps as the overload above, but the DialogAuthenticator is the session authenticator,
	 * which JavaMail may consult when the given user or password is null. Every catch here takes
	 * any Exception, so runtime errors from a provider also become false.
	 */
	private static boolean testSmtpLogin(E_Protocol protocol, String hostname, int port, String user, String password, DialogAuthenticator da)
	{
        Properties props = new Properties();        
		if( protocol.equals(E_Protocol.STARTTLS) )	{
			props.put("mail.smtp.starttls.enable","true");
		}
		else if(protocol.equals(E_Protocol.STARTTLS_REQ))	{
			// Here STARTTLS_REQ sets both keys: the upgrade is enabled and the connection fails if
			// it cannot happen.
			props.put("mail.smtp.starttls.enable","true");
			props.put("mail.smtp.starttls.required","true");
		}
        Session session = Session.getInstance(props, da);
        
        Transport transport;
        
        try {
			transport = session.getTransport(protocol.toString());
		} 
        catch (Exception e) 
        {
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
		}
        
        
        try
		{
        	transport.connect(hostname, port, user, password);
		}
        catch(AuthenticationFailedException af)
        {
        	if( debug )	{
        		log.warn("Authentication failed");
				log.warn(af.getMessage(), af);
        	}
        	return false;
        }
        catch (Exception e)
		{
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
		}
        
        
        if( !transport.isConnected() ) return false;
        
        try { transport.close(); }
        catch (Exception e)
        {
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
        }
        
        return true;
	}

	

	/**
	 * ssl picks the pop3s store, otherwise pop3; the DialogAuthenticator is passed through as the
	 * session authenticator.
	 */
	public static boolean testPop3Login(String hostname, int port, String user, String password, boolean ssl, DialogAuthenticator da)
	{
		log.info("Testing POP3 Login...");

		if( ssl )
		{
			return testPop3Login(E_Protocol.POP3_SSL, hostname, port, user, password, da);			
		}
		else
		{
			return testPop3Login(E_Protocol.POP3, hostname, port, user, password, da);
		}
	}
	
	
	public static boolean testPop3Login(String hostname, int port, String user, String password, boolean ssl)
	{
		log.info("Testing POP3 Login...");
		
		if( ssl )
		{
			return testPop3Login(E_Protocol.POP3_SSL, hostname, port, user, password);
		}

        return testPop3Login(E_Protocol.POP3, hostname, port, user, password);
	}
	
	
	/**
	 * Mirrors the SMTP worker with a Store in place of a Transport. No POP3 properties are set, so
	 * only the connect arguments choose host, port and login.
	 */
	private static boolean testPop3Login(E_Protocol protocol, String hostname, int port, String user, String password, DialogAuthenticator da)
	{
        Properties props = new Properties();        
        Session session = Session.getInstance(props, da);
        
        Store store;
        
        try {
			store = session.getStore(protocol.toString());
		} 
        catch (Exception e) 
        {
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
		}
        
        
        try
		{
        	store.connect(hostname, port, user, password);
		}
        catch(AuthenticationFailedException af)
        {
        	if( debug )	{
        		log.warn("Authentication failed");
				log.warn(af.getMessage(), af);
        	}
        	return false;
        }
        catch (Exception e)
		{
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
		}
        
        
        if( !store.isConnected() ) return false;
        
        try { store.close(); }
        catch (Exception e)
        {
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
        }
        
        return true;
	}
	
	
	/**
	 * Same as the overload above but with a null authenticator, so the session cannot fill in a
	 * missing user or password.
	 */
	private static boolean testPop3Login(E_Protocol protocol, String hostname, int port, String user, String password)
	{
        Properties props = new Properties();        
        Session session = Session.getInstance(props, null);
        
        Store store;
        
        try {
			store = session.getStore(protocol.toString());
		} 
        catch (Exception e) 
        {
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
		}
        
        
        try
		{
        	store.connect(hostname, port, user, password);
		}
        catch(AuthenticationFailedException af)
        {
        	if( debug )	{
        		log.warn("Authentication failed");
				log.warn(af.getMessage(), af);
        	}
        	return false;
        }
        catch (Exception e)
		{
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
		}
        
        
        if( !store.isConnected() ) return false;
        
        try { store.close(); }
        catch (Exception e)
        {
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
        }
        
        return true;
	}

	
	
	/**
	 * Unlike the explicit overloads, JavaMail reads host, port and user from the given properties;
	 * only the password is passed separately.
	 */
	public static boolean testSmtpLogin(Properties props, String password, boolean ssl)
	{
		log.info("Testing SMTP Login...");

		if( ssl )
		{
			return testSmtpLogin(E_Protocol.SMTP_SSL, props, password);
		}
		
        return testSmtpLogin(E_Protocol.SMTP, props, password);
	}

	
	private static boolean testSmtpLogin(E_Protocol protocol, Properties props, String password)
	{		
		// mail.user wins; if it is missing or empty, SMTP and SMTP_SSL fall back to mail.smtp.user
		// and all other protocols to mail.pop3.user. For example, with mail.user absent and
		// mail.smtp.user set, smtps also gets the mail.smtp.user value, since mail.smtps.user is
		// never read.
		String user = props.getProperty(E_SessionProperty.MAIL_USER.toString());
		if( user == null || user.isEmpty() )
		{
			if( protocol == E_Protocol.SMTP || protocol == E_Protocol.SMTP_SSL )
			{
				user = props.getProperty(E_SessionProperty.MAIL_SMTP_USER.toString());
			}
			else
			{
				user = props.getProperty(E_SessionProperty.MAIL_POP3_USER.toString());
			}
		}
		
        // The resolved user and the password go into a SimpleAuthenticator, which the session can
        // consult during connect.
        Session session = Session.getInstance(props, new SimpleAuthenticator(user, password) );		
        
        Transport transport;
        
        try {
			transport = session.getTransport(protocol.toString());
		} 
        catch (Exception e)
        {
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
		}
        
        /* try to connect using the settings from the session properties */
        try
		{
        	// With no arguments, JavaMail takes the host, port and user from the keys for this
        	// protocol, for example mail.smtp.host for smtp or mail.smtps.host for smtps, with
        	// mail.host as a fallback for the host.
        	transport.connect();
		}
        catch(AuthenticationFailedException af)
        {
        	if( debug )	{
        		log.warn("Authentication failed");
				log.warn(af.getMessage(), af);
        	}
        	return false;
        }
        catch (Exception e)
		{
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
		}
        
        
        if( !transport.isConnected() ) return false;
        
        try { transport.close(); }
        catch (Exception e)
        {
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
        }
        
        return true; 
	}

	
	/**
	 * Same shape as the properties-based SMTP check, but it targets a Store.
	 */
	public static boolean testPop3Login(Properties props, String password, boolean ssl)
	{
		log.info("Testing POP3 Login...");
		
		if( ssl )
		{
			return testPop3Login(E_Protocol.POP3_SSL, props, password);
		}

        return testPop3Login(E_Protocol.POP3, props, password);
	}

	
	private static boolean testPop3Login(E_Protocol protocol, Properties props, String password)
	{		
		String user = props.getProperty(E_SessionProperty.MAIL_USER.toString());
		if( user == null || user.isEmpty() )
		{
			// Callers here pass only POP3 or POP3_SSL, which fall to the mail.pop3.user branch.
			if( protocol == E_Protocol.SMTP || protocol == E_Protocol.SMTP_SSL )
			{
				user = props.getProperty(E_SessionProperty.MAIL_SMTP_USER.toString());
			}
			else
			{
				user = props.getProperty(E_SessionProperty.MAIL_POP3_USER.toString());
			}
		}
		
        Session session = Session.getInstance(props, new SimpleAuthenticator(user, password) );		
        
        Store store;
        
        try {
			store = session.getStore(protocol.toString());
		} 
        catch (Exception e) {
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
		}
        
        /* try to connect using the settings from the session properties */
        try
		{
        	// Reads the mail.pop3.* or mail.pop3s.* host, port and user keys from the session
        	// properties.
        	store.connect();
		}
        catch(AuthenticationFailedException af)
        {
        	if( debug )	{
        		log.warn("Authentication failed");
				log.warn(af.getMessage(), af);
        	}
        	return false;
        }
        catch (Exception e)
		{
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
		}
        
        
        if( !store.isConnected() ) return false;
        
        try { store.close(); }
        catch (Exception e)
        {
			if( debug )	{
			    log.warn(e.getMessage(), e);
			}
			return false;
        }
        
        return true; 
	}
	
	
	
	/**
	 * Runs at debug level only. Each line prints a JVM proxy system property for HTTP, HTTPS or
	 * SOCKS, and string concatenation shows an unset one as null.
	 */
	private static void printProxySettings()
	{
		log.debug("Http Proxy Host: " + System.getProperty("http.proxyHost"));
		log.debug("Http Proxy Port: " + System.getProperty("http.proxyPort"));
		log.debug("Http Non Proxy Hosts: " + System.getProperty("http.nonProxyHosts"));
		
		log.debug("HttpS Proxy Host: " + System.getProperty("https.proxyHost"));
		log.debug("HttpS Proxy Port: " + System.getProperty("https.proxyPort"));
		
		log.debug("SOCKS Proxy Host: " + System.getProperty("socksProxyHost"));
		log.debug("SOCKS Proxy Port: " + System.getProperty("socksProxyPort"));
	}
}
