package com.miberex.daisho.email.views.functions;

import com.miberex.daisho.core.business.obj.DH_ContactsHistory_Handler;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.net.DeleteContactHistoryJob;
import com.miberex.daisho.jobs.JobManager;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * Queues the job that deletes the automatically generated contact histories. Listener
 * notifications stay off until the job has finished and sends one bulk update.
 */
public class DeleteHistoryFunction implements IEmailFunction
{
    /**
     * A fixed job id, shared by every run of this function.
     */
    private static final String JOB_ID = "email.history.delete"; //$NON-NLS-1$

    @Override
    public void execute(List<DO_Mail> p_mailList, Shell p_shell)
    {
        // Stopped before queueing, because the job may start running as soon as it is queued.
        DH_ContactsHistory_Handler.getInstance().stopTypeListenerNotifications();
        DeleteContactHistoryJob job = new DeleteContactHistoryJob(JOB_ID, Messages.getString("DeleteHistoryFunction.0")); //$NON-NLS-1$
        JobManager.getInstance().queue(false, job);
    }

    @Override
    public boolean isValidSelection(List<DO_Mail> p_mailList)
    {
        return true;
    }
}
