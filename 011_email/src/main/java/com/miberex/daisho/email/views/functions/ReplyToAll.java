/*
 * Reply-to-all keeps the single reply's subject and reaction but replaces the recipient logic: To
 * becomes the original To plus the sender, Cc the original Cc, each with the user's own reply-to
 * and from addresses filtered out. Address strings are tokenized into InternetAddress objects,
 * filtered by case-insensitive comparison of the bare address, and joined again with "; ". The
 * user's addresses come from the mail's account or, failing that, the work environment's default
 * account.
 */
package com.miberex.daisho.email.views.functions;

import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.utils.EmailAddressTokenizer;
import com.miberex.daisho.email.NoEmailAccountException;

import java.util.LinkedList;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ReplyToAll extends ReplyTo
{
    private final static String SEPARATOR = "; ";

    @Override
    protected void setRecipients(DO_Mail p_mail, DO_Mail p_newMail)
    {
        // Computed once and used for both To and Cc, so the user's own addresses are dropped from
        // both lists.
        String[] excludes = getUserEmailAddresses(p_mail);
        setToRecipeints(p_mail, p_newMail, excludes);
        setCcRecipeints(p_mail, p_newMail, excludes);
    }
    
    private void setToRecipeints(DO_Mail p_mail, DO_Mail p_newMail, String... p_excludes)
    {
        // The sender joins the To list, e.g. To "a@x; me@y" from "b@z" with me@y excluded yields
        // "a@x; b@z; ".
        String allRecipients = p_mail.getTo() + SEPARATOR + p_mail.getFrom();
        allRecipients = removeExcludedAddresses(allRecipients, p_excludes);
           
        p_newMail.setTo(allRecipients);
    }
    
    private void setCcRecipeints(DO_Mail p_mail, DO_Mail p_newMail, String... p_excludes)
    {
        String allRecipients = p_mail.getCc();
        allRecipients = removeExcludedAddresses(allRecipients, p_excludes);
           
        p_newMail.setCc(allRecipients);        
    }
    
    private String removeExcludedAddresses(String p_addressList, String... p_excludes)
    {
        List<InternetAddress> addresses = getAddresses(p_addressList, p_excludes);
        p_addressList = toAddressList(addresses);
        return p_addressList;
    }
    

    private String toAddressList(List<InternetAddress> p_addresses)
    {
        StringBuilder b = new StringBuilder();
        
        for (InternetAddress address: p_addresses)
        {
            // Every address, the last one included, is followed by the separator, so a non-empty
            // result ends in "; " and an empty list gives an empty string.
            b.append(address);
            b.append(SEPARATOR);
        }
        
        return b.toString();
    }


    private List<InternetAddress> getAddresses(String p_addressList, String... p_excludes)
    {
        List<InternetAddress> addresses = new LinkedList<InternetAddress>();
        EmailAddressTokenizer tokenizer = new EmailAddressTokenizer(p_addressList);
        for (InternetAddress address: tokenizer)
        {
            // Null tokens from the tokenizer are skipped.
            if (address != null)
            {
                if (isExcluded(address, p_excludes))
                {
                    continue;
                }
                
                addresses.add(address);
            }
        }
        return addresses;
    }


    private boolean isExcluded(InternetAddress p_address, String... p_excludes)
    {
        // Only the bare address is compared, so display names are ignored and letter case does not
        // matter.
        String addressPart = p_address.getAddress();
        for (String exclude: p_excludes)
        {
            if (exclude.equalsIgnoreCase(addressPart))
            {
                return true;
            }
        }
        
        return false;
    }


    private String[] getUserEmailAddresses(DO_Mail p_mail)
    {
        try
        {
            DO_EmailAccount account = getEmailAccount(p_mail);
            String replyToAddress = account.getReplyToAddress();
            // A blank reply-to falls back to the from address, so both array entries may hold the
            // same address.
            if (replyToAddress == null || replyToAddress.trim().length() == 0)
            {
                replyToAddress = account.getFromAddress();
            }
            replyToAddress = getAddressPart(replyToAddress);
            String fromAddress = account.getFromAddress();
            fromAddress = getAddressPart(fromAddress);
              
            return new String[] { replyToAddress, fromAddress };
        }
        catch (NoEmailAccountException e)
        {
            e.printStackTrace();
        }
        
        // No account: nothing to exclude
        return new String[0];
    }


    private String getAddressPart(String p_emailAddress)
    {
        try
        {
            // Parses forms with a display name as well and returns only the address part; a parse
            // failure is logged and turned into an unchecked exception.
            InternetAddress address = new InternetAddress(p_emailAddress);
            return address.getAddress();
        }
        catch (AddressException e)
        {
            Logger.getLogger(ReplyToAll.class).error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }


    private DO_EmailAccount getEmailAccount(DO_Mail p_mail) throws NoEmailAccountException
    {
        DO_EmailAccount account = p_mail.getEmailAccount();
        if (account == null)
        {
            DO_WorkEnvironment env =  DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment();
            // Mails without an account fall back to the current work environment's default
            // account, after which the user is told so in a dialog; with no default,
            // NoEmailAccountException is thrown.
            account = env.getDefaultEmailAccount();
            
            if (account == null)
            {
                throw new NoEmailAccountException();
            }
            
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            MessageDialog.openInformation(shell, Messages.getString("ReplyToAll.1"), Messages.getString("ReplyToAll.2")); //$NON-NLS-2$ //$NON-NLS-1$
        }
        
        return account;
    }
}
