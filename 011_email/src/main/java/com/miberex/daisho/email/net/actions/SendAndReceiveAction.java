/*
 * Builds all the jobs of one pass into a list and hands them to the JobManager in a single queue
 * call, and only if the list is not empty. The silent flag is passed to the queue unchanged, while
 * receive and send choose which kinds of job are built.
 */
package com.miberex.daisho.email.net.actions;

import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.business.obj.DO_WorkEnvMail_Relationship;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.email.net.FetchIMAPEmailJob;
import com.miberex.daisho.email.net.FetchPOP3EmailJob;
import com.miberex.daisho.email.net.SendEmailJob;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.daisho.jobs.Job;
import com.miberex.daisho.jobs.JobManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Send/Receive: queues, for every account of the current work environment, a send job for its
 * waiting e-mails and a fetch job (POP3 or IMAP) when the account receives there. Nothing is done
 * while the program works offline.
 */
public class SendAndReceiveAction implements IWorkbenchWindowActionDelegate {

	/**
	 * The toolbar button: send and receive with the progress dialog shown.
	 */
	public void run(IAction action) {
		run(false);
	}

	/**
	 * Both sending and receiving are done.
	 */
	public void run(boolean silent) {
		run(silent, true, true);
	}

	public void run(boolean silent, boolean receive, boolean send) {
		// Offline mode and a missing work environment both return before any job is built.
		if (EmailPreferenceStore.getInstance().isWorkOffline())
			return;
		DO_WorkEnvironment env = DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment();
		if (env == null)
			return;

		List<Job> jobs = new ArrayList<Job>();
		for (Pair<DO_Relationship, DO_DaishoObject> pair : env.getEmailAccountRelations()) {
			DO_WorkEnvMail_Relationship relation = (DO_WorkEnvMail_Relationship) pair.getE1();
			DO_EmailAccount account = (DO_EmailAccount) pair.getE2();
			// A send job needs a valid send configuration and at least one waiting mail; for
			// example, an account with an empty outbox gets no send job.
			if (send && account.validateSendConfiguration() && !account.getWaitingEmails().isEmpty())
				jobs.add(new SendEmailJob(account, env));
			// Receiving depends on this work environment's relation to the account, not on the
			// account alone.
			if (receive && relation.isReceive()) {
				// IMAP accounts get a fetch job without the receive-configuration check that POP3
				// accounts must pass.
				if (account.isIMAP())
					jobs.add(new FetchIMAPEmailJob(account, env));
				else if (account.validateReceiveConfiguration())
					jobs.add(new FetchPOP3EmailJob(account, env));
			}
		}
		if (!jobs.isEmpty())
			JobManager.getInstance().queue(silent, jobs);
	}

	/**
	 * The workbench action callbacks are left empty.
	 */
	public void selectionChanged(IAction action, ISelection selection) {}

	public void dispose() {}

	public void init(IWorkbenchWindow window) {}
}
