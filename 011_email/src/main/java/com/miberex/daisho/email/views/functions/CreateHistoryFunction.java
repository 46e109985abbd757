package com.miberex.daisho.email.views.functions;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.imap.MailService;
import com.miberex.daisho.email.net.UpdateContactHistoryThread;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * Builds the contact history from the stored emails. While a fetch is running the update is left
 * to the mail service, which starts it once the fetch tasks are done.
 */
public class CreateHistoryFunction implements IEmailFunction
{
    @Override
    public void execute(List<DO_Mail> p_mailList, Shell p_shell)
    {
        MailService service = MailService.getInstance();
        if (service.hasTaskRegistered())
        {
            service.startUpdateService();
        }
        else
        {
            // With no task registered, the update starts at once on its own thread. The mail list
            // and shell are not used.
            new UpdateContactHistoryThread().start();
        }
    }

    @Override
    public boolean isValidSelection(List<DO_Mail> p_mailList)
    {
        return true;
    }
}
