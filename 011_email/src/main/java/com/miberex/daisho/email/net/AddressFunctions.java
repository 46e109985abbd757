/*
 * Turns the recipient headers of MIME messages into display strings and parses address lists
 * leniently. getRecipients tries JavaMail first, then the raw header through parseAddresses, and
 * then EmailAddressTokenizer, so a malformed header can still yield addresses. convertAddressArray
 * and toString render the result as "Name" <address> entries joined by semicolons.
 * cleanAddressString strips wrapping angle brackets on both the parsing side and the rendering
 * side.
 */
package com.miberex.daisho.email.net;

import com.miberex.daisho.core.dsv.DSVLineTokenizer;
import com.miberex.daisho.core.utils.EmailAddressTokenizer;
import com.miberex.daisho.core.utils.StringFunctions;

import java.util.List;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

public class AddressFunctions
{
	private static final Logger log = Logger.getLogger(AddressFunctions.class);
	
	/**
	 * Configured with a comma delimiter and double-quote characters, and shared by every call to
	 * parseAddresses.
	 */
	private static final DSVLineTokenizer tokenizer = new DSVLineTokenizer(',', '"', '"', true, false);
	
	public static String getTo(MimeMessage message) throws MessagingException
	{
		return getRecipientString(message, Message.RecipientType.TO);
	}
	
	public static String getCc(MimeMessage message) throws MessagingException
	{
		return getRecipientString(message, Message.RecipientType.CC);
	}
	
	public static String getBcc(MimeMessage message) throws MessagingException
	{
		return getRecipientString(message, Message.RecipientType.BCC);
	}
	
	/**
	 * Returns null when the message has no recipients of this type or the header is an
	 * undisclosed-recipients placeholder, because convertAddressArray maps null or empty arrays to
	 * null.
	 */
	public static String getRecipientString(MimeMessage message, Message.RecipientType ext) throws MessagingException
	{
		Address[] addresses = getRecipients(message, ext);
		return convertAddressArray(addresses);
	}
	
	public static Address[] getRecipients(MimeMessage message, Message.RecipientType ext) throws MessagingException
	{
		Address[] addresses = null;

		try
		{
			addresses = message.getRecipients(ext);
		}
		catch (MessagingException e)
		{
			log.warn(e.getMessage());
			log.warn("Couldn't get recipients from message. Trying to read the header...");
			String addressString = message.getHeader( ext.toString(), "," );
			// A placeholder such as "Undisclosed-Recipients:;" returns null here instead of being
			// parsed.
			if (containsUndisclosedRecipients(addressString)) return addresses;
			try
			{
				addresses = parseAddresses(addressString);
			}
			catch (AddressException e1)
			{
				log.warn(e1.getMessage());
				log.warn("Still couldn't get recipients from message. Trying to Email Tokenizer...");
				// Last resort after strict parsing fails; whatever addresses the tokenizer
				// recognises are copied into an array.
				EmailAddressTokenizer tokenizer = new EmailAddressTokenizer(addressString);
				List<InternetAddress> addressList = tokenizer.addresses();
				addresses = new Address[addressList.size()];
				return addressList.toArray(addresses);
			}			
		}
		
		return addresses;
	}
	
	/**
	 * Case-insensitive prefix test that compares each input character with the upper and lower
	 * case forms of the keyword; "UNDISCLOSED-RECIPIENTS:;" matches, while "To:
	 * undisclosed-recipient" or any string shorter than the keyword does not.
	 */
	private static boolean containsUndisclosedRecipients(String string)
	{
		String undisclosedRecipients = "undisclosed-recipient";
		
		if (string.length() >= undisclosedRecipients.length())
		{
			for (int i = 0; i < undisclosedRecipients.length(); i++)
			{
				char c1 = undisclosedRecipients.charAt(i);
				char c2 = string.charAt(i);
				if (Character.toUpperCase(c1) != c2 && Character.toLowerCase(c1) != c2)
					return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Null or empty input gives an empty array; otherwise the tokens are stripped of wrapping
	 * brackets, rejoined with commas and parsed with strict set to true, so a malformed address
	 * throws AddressException.
	 */
	public static Address[] parseAddresses(String addresses) throws AddressException
	{
		if (addresses != null && StringFunctions.notEmpty(addresses))
		{
			String[] strings = tokenizer.tokenize(addresses);
			for (int i = 0; i < strings.length; i++)
			{
				strings[i] = cleanAddressString(strings[i]);
			}
			addresses = StringFunctions.arrayToString(strings, ",");			
			return InternetAddress.parseHeader(addresses, true);
		}
		return new Address[0];
	}

	public static String cleanAddressString( String addressString )
	{
		if ( addressString != null)
		{
			addressString = addressString.trim();		
			
			while (addressString.startsWith("<") && addressString.endsWith(">"))
			{
				addressString = addressString.substring(1, addressString.length()-1);
			}
							
			return addressString;
		}
		else return "";
	}
	
	/**
	 * Joins the rendered addresses with "; "; null or empty input gives null, not an empty string.
	 */
	public static String convertAddressArray( Address[] addresses )
	{
		if ( addresses != null && addresses.length > 0 )
		{
			StringBuilder sb = new StringBuilder();
			sb.append( toString( addresses[0] ) );
			for ( int i = 1; i < addresses.length; i++ )
			{
				sb.append( "; " );
				sb.append( toString( addresses[i] ) );
			}
			return sb.toString();
		}
		return null;
	}
	
	public static String toString( Address address )
	{
		String str = "";
		if ( address != null )
		{
			if ( address instanceof InternetAddress )
			{
				InternetAddress ia = (InternetAddress)address;
				String personal = ia.getPersonal();
				String addy = ia.getAddress();
				
				addy = cleanAddressString( addy );
				if ( personal != null )
				{
					personal = personal.replaceAll("\\n|\\r","");
					addy = new StringBuilder("\"").append(personal).append("\" <").append(addy).append(">").toString();
				}
				str = addy;
			}
			else str = address.toString();
		}
		return str;		
	}
	
	

}
