/*
 * Runs registered mail tasks on a shared three-thread pool and starts follow-up services once the
 * task list drains. registerTask adds tasks, and execute pauses mail handler notifications and
 * submits all of them. When unregisterTask removes the last task, notifications restart with a
 * bulk update, the email scheduler resumes, and a contact history update can start. The task list,
 * account list, scheduler and UID pool are static, so every instance shares them, and getInstance
 * keeps a single instance.
 */
package com.miberex.daisho.email.imap;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.selection.AbstractMailService;
import com.miberex.daisho.email.EmailScheduler;
import com.miberex.daisho.email.imap.functions.FetchMessagesRunnable;
import com.miberex.daisho.email.net.UpdateContactHistoryThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

public class MailService extends AbstractMailService {

	/**
	 * This is the same object as service, kept with its concrete type so getThreadPoolSize can
	 * read the live pool size.
	 */
	private static ThreadPoolExecutor executor = null;

	private static EmailScheduler scheduler = null;

	private static List<MailTask> _tasks = null;

	private static List<DO_EmailAccount> _RegistedAccount = null;

	/**
	 * It is set by startUpdateService and never cleared in this class. While it is true, each
	 * drain of the task list starts a new UpdateContactHistoryThread.
	 */
	private static boolean _updateContactHistory = false;

	private static DH_Mail_Handler mailHandler = DH_Mail_Handler.getInstance();

	private static final Logger log = Logger.getLogger(MailService.class);

	private static UIDPool uidPool = null;

	public static MailService getInstance() {
		if (instance == null)
			instance = new MailService();
		return (MailService) instance;
	}

	private MailService() {
		// Creating the UID pool here builds tables for all IMAP folders on the first getInstance.
		startEmailScheduler();
		if (uidPool == null)
			uidPool = UIDPool.getInstance();
	}

	@Override
	public synchronized void execute() {
		// If the thread pool has not been initialized, initialize it.
		if (service == null) {
			// The pool is created on the first call and reused afterwards. With three threads, at
			// most three tasks run at once and the rest wait in the queue.
			service = Executors.newFixedThreadPool(3);
			executor = (ThreadPoolExecutor) service;
		}
		// Notifications stay off until unregisterTask empties the task list.
		mailHandler.stopTypeListenerNotifications();
		// Every registered task is submitted on each call, including tasks from an earlier call
		// that are still registered.
		for (MailTask task : _tasks) {
			service.submit(task);
		}
	}

	public synchronized void registerTask(MailTask task) {
		if (_tasks == null)
			_tasks = new ArrayList<MailTask>();
		_tasks.add(task);
	}

	public boolean isShutdown() {
		return service.isShutdown();
	}

	public void shutdownNow() {
		service.shutdownNow();
	}

	public int getThreadPoolSize() {
		return executor.getPoolSize();
	}

	public boolean isTerminated() {
		return service.isTerminated();
	}

	public void registerAccount(DO_EmailAccount account) {
		if (_RegistedAccount == null)
			_RegistedAccount = new ArrayList<DO_EmailAccount>();
		// Duplicate accounts are detected with contains, which compares by equals.
		if (!_RegistedAccount.contains(account))
			_RegistedAccount.add(account);
	}

	public void unregisterAccount(DO_EmailAccount account) {
		if (_RegistedAccount == null)
			return;
		if (_RegistedAccount.contains(account))
			_RegistedAccount.remove(account);
		// The bulk update is posted to the SWT UI thread without waiting. It is posted even when
		// the account was not in the list.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				log.debug("Starting notification");
				mailHandler.notifyForBulkUpdate(null);
			}
		});
	}

	public boolean hasAccountRegister() {
		return _RegistedAccount != null && !_RegistedAccount.isEmpty();
	}

	public synchronized void unregisterTask(MailTask task) {
		if (_tasks == null)
			return;
		if (_tasks.contains(task))
			_tasks.remove(task);
		// Only an empty list restarts notifications and follow-up services. Removing an absent
		// task while the list is already empty triggers them again.
		if (_tasks.isEmpty()) {
			mailHandler.startTypeListener_andNotifyForBulkUpdate(null);
			startFollowingService();
		}

	}

	public boolean hasTaskRegistered() {
		if (_tasks == null)
			return false;
		return !_tasks.isEmpty();
	}

	/**
	 * 查看任务列表中是否有FetchMessagesRunnable存在，如果有，那么返回true。
	 * 
	 * @return boolean true if there is any bulk task registered.
	 */
	public boolean hasBulkTaskRefistered() {
		// The result is true if any registered task is a FetchMessagesRunnable. The loop does not
		// stop at the first match.
		boolean has = false;
		if (_tasks == null || _tasks.isEmpty())
			return false;
		else {
			for (MailTask task : _tasks)
				if (task instanceof FetchMessagesRunnable)
					has = true;
			return has;
		}
	}

	private void startFollowingService() {
		log.info("Fetching task list is empty, start following services");
		if (_updateContactHistory) {
			UpdateContactHistoryThread updateThread = new UpdateContactHistoryThread();
			updateThread.start();
		}
		scheduler.resume();
		mailHandler.startTypeListenerNotifications();
	}

	public void startUpdateService() {
		_updateContactHistory = true;
	}

	private void startEmailScheduler() {
		scheduler = new EmailScheduler();
	}

	/**
	 * Shuts down the task thread pool immediately.
	 */
	public void stop() {
		service.shutdownNow();
	}

	@Override
	public void shutdown() {
		if (service != null) {
			// Running tasks first get up to two seconds to finish, after which shutdownNow
			// interrupts them.
			notifyShuttingDown();
			service.shutdown();
			try {
				if (!service.awaitTermination(2, TimeUnit.SECONDS)) {
					service.shutdownNow();
				}
			} catch (InterruptedException e) {
				service.shutdownNow();
				// This restores the interrupt flag so the caller still sees the interruption.
				Thread.currentThread().interrupt();
			}
		}
	}

	public void blockEmailScheduler() {
		scheduler.block();
	}

	public void resumeEmailScheduler() {
		scheduler.resume();
	}

}
