/*
 * Shared flow for reacting to a mail: for each selected mail a new mail is built from the
 * original's account, prefixed subject, quoted header and body, recipients and message id, then
 * shown in a blocking editor. Subclasses supply the reaction type, the subject prefix and the
 * recipients. Only when the editor closes with OK is the original marked with the reaction and
 * stored, and its labels may be copied onto the new mail. The reaction type also decides whether
 * attachments are carried over.
 */
package com.miberex.daisho.email.views.functions;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.interfaces.E_Mail_Reaction;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.email.composer.EmailEditor;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.daisho.email.util.EmailReactionUtil;
import com.miberex.daisho.email.util.MessageHeaderUtil;
import com.miberex.tools.DB.DBRuntimeException;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public abstract class ReactOnEmail implements IEmailFunction
{
    
    private static final Logger log = Logger.getLogger(ForwardEmail.class);
    private static final EmailPreferenceStore prefs = EmailPreferenceStore.getInstance();
    
    @Override
    public void execute(List<DO_Mail> p_mailList, Shell p_shell)
    {
        // Each mail gets its own editor, one after another, because sendEmail blocks until the
        // editor closes.
        for (DO_Mail email: p_mailList)
        {           
            performEmailReaction(email);
        }
    }
    
    protected void performEmailReaction(DO_Mail p_mail)
    {
        DO_Mail newMail = DO_Mail_Type.getInstance().createNewObj();
        
        // setSubject must run before createEmailEditor, which passes the new mail's subject to the
        // EmailEditor constructor.
        copyEmailAccount(p_mail, newMail);
        setSubject(p_mail, newMail);
        setReactionHeader(p_mail, newMail);
        setRecipients(p_mail, newMail);
        setInReplyToId(p_mail, newMail);
        
        List<DO_Attach> attachments = p_mail.getAttachments();
        EmailEditor emailEditor = createEmailEditor(newMail, attachments);
        
        // True only when the user closed the editor with OK; on cancel the original mail is
        // neither changed nor stored.
        boolean emailInitiated = sendEmail(emailEditor);
        
        if (emailInitiated)
        {
            updateExistingEmailStatus(p_mail);
            copyLabels(p_mail, newMail);
        }
    }
    
    private void setInReplyToId(DO_Mail p_mail, DO_Mail p_newMail)
    {
        // The reply refers to the original mail's own message id.
        String id = p_mail.getMessageId();
        p_newMail.setInReplyToId(id);
    }
    
    private void updateExistingEmailStatus(DO_Mail p_mail)
    {
        try
        {
            E_Mail_Reaction reaction = getEmailReactionType();
            p_mail.setReaction(reaction);
            // Stores the original with its new reaction; a database failure is logged and rethrown
            // unchecked, so the label copy after it is skipped.
            DH_Mail_Handler.getInstance().store(p_mail, null);
        }
        catch (DaishoDB_Exception e)
        {
            log.error(e.getMessage(), e);
            throw new DBRuntimeException(e);
        }
    }
    
    protected abstract E_Mail_Reaction getEmailReactionType();

    protected abstract String getSubjectPrefix();

    protected void setSubject(DO_Mail p_mail, DO_Mail p_newMail)
    {
        String prefix = getSubjectPrefix();
        String origSubject = p_mail.getSubject();
        // Plain concatenation with no separator: a prefix "Re: " and subject "Hi" give "Re: Hi",
        // so any spacing must come from the prefix.
        p_newMail.setSubject(prefix+origSubject);
    }
    
    protected void copyEmailAccount(DO_Mail p_mail, DO_Mail p_newMail)
    {
        DO_EmailAccount account = p_mail.getEmailAccount();
        p_newMail.setEmailAccount(account);
    }
    
    protected abstract void setRecipients(DO_Mail p_mail, DO_Mail p_newMail);
    
    protected void setReactionHeader(DO_Mail p_mail, DO_Mail p_newMail)
    {
        boolean isHtml = p_mail.isHtml();
        String message = p_mail.getMessage();
        String header = EmailReactionUtil.getReactionHeader(p_mail);

        // HTML bodies get the header merged by MessageHeaderUtil.append, while plain text just
        // puts the header in front; the new mail keeps the original's HTML flag.
        if (isHtml)
        {
            message = MessageHeaderUtil.append(header, message);
        }
        else
        {
            message = header + message;
        }
        
        p_newMail.setMessage(message);
        p_newMail.setHtml(isHtml);
    }
    
    protected EmailEditor createEmailEditor(DO_Mail p_newMail, List<DO_Attach> p_attachments)
    {
        EmailEditor emailEditor = new EmailEditor(p_newMail, p_newMail.getSubject(), true);
        
        // Attachments are carried over only for the READ_FORWARDED reaction with a non-empty list,
        // so replies get none; each one is copied, marked modified, and the File from the copy is
        // handed to the editor.
        if (p_attachments != null && !p_attachments.isEmpty() && 
            getEmailReactionType() == E_Mail_Reaction.READ_FORWARDED)
        {
            List<File> attachments = new ArrayList<File>(p_attachments.size());
            
            for (DO_Attach attach: p_attachments)
            {
                DO_Attach newAttach = (DO_Attach) attach.copy();
                newAttach.setModified(true);
                
                attachments.add(newAttach.getAttachment());
            }
            
            emailEditor.addAttachments(attachments);
            return emailEditor;
        }
        
        return emailEditor;
    }
    
    protected boolean sendEmail(EmailEditor p_emailEditor)
    {
        // With blocking on, open() returns only after the editor closes, so its return code
        // reflects the user's choice.
        p_emailEditor.setBlockOnOpen(true);
        int choice = p_emailEditor.open();
        if (choice == Window.OK)
        {
            return true;
        }
        
        return false;
    }
    
    protected void copyLabels(DO_Mail p_from, DO_Mail p_to)
    {
        E_Mail_Status_Type status = p_to.getStatus();
        // Labels are copied only when the new mail has WAITING status (sent from the editor) and
        // the copy-labels preference is on; only DO_Tag instances are copied.
        if (status == E_Mail_Status_Type.WAITING && prefs.getCopyLabels())
        {
            List<I_Tag> tags = p_from.getAllTags();
            for (I_Tag tag: tags)
            {
                if (tag instanceof DO_Tag)
                {
                    p_to.setTag((DO_Tag) tag, false);
                }
            }
        }
    }

    @Override
    public boolean isValidSelection(List<DO_Mail> p_mailList)
    {
        if (p_mailList.size() == 1)
        {
            DO_Mail mail = p_mailList.get(0);
            E_Mail_Status_Type status = mail.getStatus();
            // Drafts and mails still waiting to be sent cannot be reacted on; a single mail with
            // any other status is valid.
            if (status != E_Mail_Status_Type.DRAFT && status != E_Mail_Status_Type.WAITING)
            {
                return true;
            }
        }
        return false;
    }
}
