/*
 * Reply to the sender: marks the original as answered, uses the reply subject prefix and addresses
 * the new mail to the original's Reply-To address, falling back to its From address when Reply-To
 * is empty.
 */
package com.miberex.daisho.email.views.functions;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.interfaces.E_Mail_Reaction;
import com.miberex.daisho.email.util.EmailReactionUtil;

public class ReplyTo extends ReactOnEmail
{

    @Override
    protected E_Mail_Reaction getEmailReactionType()
    {
        return E_Mail_Reaction.READ_ANSWERED;
    }

    @Override
    protected String getSubjectPrefix()
    {
        return EmailReactionUtil.getSubjectLineReplyPrefix();
    }
    
    @Override
    protected void setRecipients(DO_Mail p_mail, DO_Mail p_newMail)
    {
        String replyToAddress = p_mail.getReplyTo();
        if (!replyToAddress.isEmpty())
        {
            p_newMail.setTo(replyToAddress);
        }
        else
        {
            p_newMail.setTo(p_mail.getFrom());            
        }
    } 
}
