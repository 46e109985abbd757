/*
 * Builds a reply-to-all draft from the selected mail and opens it in a blocking editor. run()
 * picks a sending account, rebuilds the To list from the old Reply-To and To headers minus the
 * account's own addresses, and rebuilds Cc through addressSplit. It then sets the subject,
 * account, reply id, format and quoted body. When the editor returns 0, the original is marked
 * answered and stored, and its tags may be copied to the new mail. To is tokenized by
 * EmailAddressTokenizer, while Cc relies on addressSplit to keep quoted display names together.
 */
package com.miberex.daisho.email.actions;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.interfaces.E_Mail_Reaction;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.core.utils.EmailAddressTokenizer;
import com.miberex.daisho.core.utils.EmailAddressUtilities;
import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.NoEmailAccountException;
import com.miberex.daisho.email.composer.EmailEditor;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.ResourceManager;

import com.miberex.daisho.html2plain.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.w3c.dom.Document;

public class ReplyAllEmailAction extends AbstractEmailAction
{
	public ReplyAllEmailAction(final ISelectionProvider provider)
	{
		super(provider);
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "icons/reply-to-all_16-px_K2.png")); //$NON-NLS-1$
		setText(Messages.getString("ReplyAllEmailAction.1")); //$NON-NLS-1$
	}
	
	@Override
	public void run()
	{
		try
		{
			DO_Mail oldEmail = getSelectedEmail();
			String reactionHeader = EmailReactionUtil.getReactionHeader( oldEmail );
			String message = oldEmail.getMessage();

			DO_Mail newEmail = DO_Mail_Type.getInstance().createNewObj();
			newEmail.setInReplyToId(oldEmail.getMessageId());
			DO_EmailAccount account = oldEmail.getEmailAccount();
			// Without an account on the old mail, the work environment's default account is used;
			// with neither, an error dialog is shown and no draft is created.
			if ( account == null )
			{
				account = DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment().getDefaultEmailAccount();
				if ( account == null )
				{
					MessageDialog.openError(getShell(), Messages.getString("ReplyEmailAction.5"), Messages.getString("ReplyEmailAction.6")); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
			}
			// Two account addresses drive the filtering below: fromAddress holds the account's
			// reply-to address and originalAddress holds its from address.
			String fromAddress = account.getReplyToAddress();
			String originalAddress = account.getFromAddress();
			
			// Add email addresses
			String toString = oldEmail.getReplyTo() + ", " + oldEmail.getTo(); //$NON-NLS-1$
			String finalToString = ""; //$NON-NLS-1$
			boolean firstCreated = false;
			if ( toString != null )
			{
				EmailAddressTokenizer eat = new EmailAddressTokenizer( toString );
				List<String> toAddresses = new ArrayList<String>();
				// Either constructor throws AddressException on a malformed account address; the
				// catch below only prints it, and no editor opens.
				InternetAddress fromAdd = new InternetAddress( fromAddress );
				InternetAddress origAdd = new InternetAddress( originalAddress );
				List<InternetAddress> addresses = eat.addresses();
				for ( InternetAddress currentAddress : addresses )
				{
					String address = currentAddress.getAddress();
					toAddresses.add( address );
				}
				
				// toString lists Reply-To before To, so index 0 is the first tokenized address,
				// which comes from the Reply-To part whenever that part yields one.
				for ( int i = 0; i < toAddresses.size(); i++ )
				{
					if ( !toAddresses.get(i).isEmpty() )
					{
						InternetAddress toAdd = new InternetAddress( toAddresses.get(i) );
						// An entry equal to the account's reply-to address is blanked unless it is
						// at index 0; an entry equal to the account's from address is always
						// blanked. Blanked entries stay in the list as empty strings and are
						// skipped when joining.
						if ( (toAdd.equals( fromAdd ) && i != 0) || toAdd.equals( origAdd ) )
						{
							toAddresses.set( i, "" ); //$NON-NLS-1$
						}
					}
				}
				if ( toAddresses.size() > 0 )
				{
					for ( int i = 0; i < toAddresses.size(); i++ )
					{
						if ( !toAddresses.get(i).equals( "" ) ) //$NON-NLS-1$
						{
							if ( !firstCreated )
							{
								finalToString = toAddresses.get(i);
								firstCreated = true;
							}
							else
							{
								if ( !finalToString.contains( EmailAddressUtilities.getEmailAddressFromBrackets( toAddresses.get(i) ) ) )
								{
									finalToString += ", " + toAddresses.get(i); //$NON-NLS-1$
								}
							}
						}
					}
				}
				
				newEmail.setTo( finalToString );
				
				String ccString = oldEmail.getCc();
				// The same variable is reused for Cc, so it is reset here; otherwise the To list
				// would carry over into Cc.
				finalToString = ""; //$NON-NLS-1$
				if ( ccString != null )
				{
					// Cc is split on comma and semicolon outside double quotes, so a quoted
					// display name holding either character stays in one entry.
					String[] ccAddresses = addressSplit( ccString ).toArray( new String[0] );
					
					for ( int i = 0; i < ccAddresses.length; i++ )
					{
						ccAddresses[i] = ccAddresses[i].trim();
						if ( ccAddresses[i].contains( fromAddress ) )
						{
							// This is the from address. Skip it
							ccAddresses[i] = ""; //$NON-NLS-1$
						}
					}
					
					firstCreated = false;
					if ( ccAddresses.length > 0 )
					{
						for ( int i = 0; i < ccAddresses.length; i++ )
						{
							if ( !ccAddresses[i].equals( "" ) ) //$NON-NLS-1$
							{
								if ( !firstCreated )
								{
									finalToString = ccAddresses[i];
									firstCreated = true;
								}
								else
								{
									if ( !finalToString.contains( EmailAddressUtilities.getEmailAddressFromBrackets( ccAddresses[i] ) ) )
									{
										// Cc entries are rejoined with '; ' while To uses ', '.
										finalToString += "; " + ccAddresses[i]; //$NON-NLS-1$
									}
								}
							}
						}
					}
				}
				
				newEmail.setCc( finalToString );
				
				String replyPrefix = EmailReactionUtil.getSubjectLineReplyPrefix();
				newEmail.setSubject( replyPrefix + oldEmail.getSubject() );

				// getEmailAccount can throw NoEmailAccountException, which the last catch turns
				// into an error dialog; the account resolved above only feeds the address
				// filtering.
				newEmail.setEmailAccount( getEmailAccount(oldEmail) );
		
				// The reply id is set a second time, with the same value as before the account
				// check.
				newEmail.setInReplyToId( oldEmail.getMessageId() );
				newEmail.setHtml(oldEmail.isHtml());

				// HTML bodies get the reaction header merged in by append; plain text simply has
				// it concatenated in front.
				if ( newEmail.isHtml() )
				{
					message = append( reactionHeader, message );
				}
				else
					message = reactionHeader + message;
				
				newEmail.setMessage(message);

				EmailEditor emailEditor =  new EmailEditor( newEmail, newEmail.getSubject(), true );
				// Blocking open makes the code below run only after the editor has closed.
				emailEditor.setBlockOnOpen( true );
				
				int result = emailEditor.open();
				// Only result 0 marks the original ANSWERED and stores it, with null as the second
				// argument.
				if ( result == 0 )
				{
					oldEmail.setReaction( E_Mail_Reaction.ANSWERED );				
					
					DH_Mail_Handler.getInstance().store(oldEmail, null);
					
					// Tags are copied only when the new mail is WAITING, has a node id other than
					// -1, and the copy-labels preference is on; only DO_Tag instances are
					// transferred.
					if ( ( ( E_Mail_Status_Type.WAITING ).equals( newEmail.getStatus() ) ) && newEmail.getPrimaryKey().getNodeId() != -1 
						&& ( EmailPreferenceStore.getInstance().getCopyLabels() ) )
					{					
						List<I_Tag> tags = oldEmail.getAllTags();
						for ( I_Tag tag: tags )
						{
							if ( tag instanceof DO_Tag )
							{
								newEmail.setTag( (DO_Tag)tag );
							}					
						}
					}
				}
			}
		}
		catch (AddressException e)
		{
			e.printStackTrace();
		} 
		catch (DaishoDB_Exception e)
		{
			e.printStackTrace();
		}
		catch (NoEmailAccountException e)
		{
			MessageDialog.openError(getShell(), Messages.getString("ReplyAllEmailAction.0"), Messages.getString("ReplyAllEmailAction.3")); //$NON-NLS-1$ //$NON-NLS-2$
			e.printStackTrace();
		}
	}
	
	private List<String> addressSplit( String toString )
	{
		List<String> strings = new ArrayList<String>();
		boolean insideDQuotes = false;
		
		String temp = ""; //$NON-NLS-1$
		for ( char currentChar: toString.toCharArray() )
		{
			// match split characters when not inside double quotes
			if ( ( currentChar == ',' || currentChar == ';' ) )
			{
				if ( !insideDQuotes )
				{
					temp = temp.trim();
					if ( !temp.isEmpty() )
					{
						strings.add(temp);
					}
					temp = ""; //$NON-NLS-1$
				}
			}
			
			// Find the quotes
			if ( currentChar == '"' )
			{
				insideDQuotes = !insideDQuotes;
			}
			
			// Add the character to the current string unless it is a split character
			if ( !( ( currentChar == ',' || currentChar == ';' ) ) )
			{
				temp += currentChar;
			}
		}

		// Flushes the text after the last separator, which the loop itself never adds.
		temp = temp.trim();
		if ( !temp.isEmpty() )
		{
			strings.add(temp);
		}
		return strings;
	}
	
	/**
	 * Prepends header to the HTML document via HtmlUtils and serializes the result back to a
	 * string; any exception is printed and null is returned.
	 */
	private String combine( String header, String html )
	{
		String result = null;
		try
		{
			Document doc = HtmlUtils.prependHtml( header, html );
			result = HtmlUtils.nodeToString( doc );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
}
