/*
 * Builds a reply to the sender of the selected mail and opens it in a blocking editor. When the
 * editor returns 0, the original is marked answered and stored, and its tags may be copied to the
 * draft. Unlike reply-to-all, a single header supplies the recipient, and no account addresses are
 * filtered out.
 */
package com.miberex.daisho.email.actions;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.interfaces.E_Mail_Reaction;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.NoEmailAccountException;
import com.miberex.daisho.email.composer.EmailEditor;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.ResourceManager;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;

public class ReplyEmailAction extends AbstractEmailAction
{
	public ReplyEmailAction(ISelectionProvider provider)
	{
		super( provider );
		setText(Messages.getString("ReplyEmailAction.0")); //$NON-NLS-1$
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "icons/reply_16-px_K2.png")); //$NON-NLS-1$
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
			// Reply-To wins over From when it is non-empty; either value is used unchanged and
			// followed by a trailing ', '.
			if ( !oldEmail.getReplyTo().isEmpty() )
			{
				newEmail.setTo( oldEmail.getReplyTo() + ", " ); //$NON-NLS-1$
			}
			else
			{
				newEmail.setTo( oldEmail.getFrom() + ", " ); //$NON-NLS-1$
			}
			
			String replyPrefix = EmailReactionUtil.getSubjectLineReplyPrefix();				
			newEmail.setSubject( replyPrefix + oldEmail.getSubject() );
			
			// Throws NoEmailAccountException when no account can be resolved; the catch shows an
			// error dialog, and no editor opens.
			DO_EmailAccount oldAccount = getEmailAccount(oldEmail);
			
			newEmail.setEmailAccount( oldAccount );
			newEmail.setInReplyToId( oldEmail.getMessageId() );

			newEmail.setHtml(oldEmail.isHtml());
		
			// HTML bodies get the reaction header merged in by append; plain text has it prepended
			// as a string.
			if ( newEmail.isHtml() )
			{
				message = append( reactionHeader, message );
			}
			else
			{
				message = reactionHeader + message;
			}
			newEmail.setMessage(message);
			
			EmailEditor emailEditor =  new EmailEditor( newEmail, newEmail.getSubject(), true );
	
			// Blocking open means result holds the editor's return code once it closes, and only 0
			// is treated as completion.
			emailEditor.setBlockOnOpen( true );
			int result = emailEditor.open();
			if ( result == 0 )
			{
				oldEmail.setReaction( E_Mail_Reaction.ANSWERED );	
	
				DH_Mail_Handler.getInstance().store(oldEmail, null);
				
				// Copy tags to the new mail if it hasn't been sent yet.
				if ( ( ( E_Mail_Status_Type.WAITING ).equals( newEmail.getStatus() ) ) && newEmail.getPrimaryKey().getNodeId() != -1 
						&& ( EmailPreferenceStore.getInstance().getCopyLabels() ) )
				{
					// Tags are copied only when the draft is WAITING, has a node id other than -1,
					// and the copy-labels preference is set; tags of other I_Tag types are
					// skipped.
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
		catch (DaishoDB_Exception e)
		{
			e.printStackTrace();
		} 
		catch (NoEmailAccountException e)
		{
			MessageDialog.openError(getShell(), Messages.getString("ReplyEmailAction.5"), Messages.getString("ReplyEmailAction.6")); //$NON-NLS-1$ //$NON-NLS-2$
			e.printStackTrace();
		}
	}
}
