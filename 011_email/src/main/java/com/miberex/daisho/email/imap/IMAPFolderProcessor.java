/*
 * Loads the IMAP folder list for an account and hands it to the folder subscription editor.
 * initLocalFolders builds a mail session from the account's properties with a dialog-based
 * authenticator, connects, and lists the folders. If the account has no hierarchy separator yet,
 * it takes one from the server and saves it, and it retries an empty listing once. The folders it
 * gathers go to EditFolderSubscription. Tag-node and tag listener notifications are paused while
 * the editor runs and restarted with a bulk update afterwards.
 */
package com.miberex.daisho.email.imap;

import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.email.net.auth.DialogAuthenticator;
import com.miberex.daisho.email.net.util.EmailAccountProperties;
import com.miberex.tools.Debug;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class IMAPFolderProcessor {
	private static final Logger log = Logger
			.getLogger(IMAPFolderProcessor.class);

	private static final DH_TagNode_Handler nodeHandler = DH_TagNode_Handler
			.getInstance();
	private static final DH_Tag_Handler tagHandler = DH_Tag_Handler
			.getInstance();

	private static final DH_EmailAccount_Handler account_handler = DH_EmailAccount_Handler
			.getInstance();

	public static void initLocalFolders(DO_EmailAccount account) {

		EmailAccountProperties properties = new EmailAccountProperties(account);
		final DialogAuthenticator authenticator = new DialogAuthenticator(
				account, DialogAuthenticator.Type.IMAP,
				DialogAuthenticator.Pref.USAGE);
		Session session = Session.getInstance(properties, authenticator);

		if (Debug.isDebug()) {
			session.setDebug(true);
			log.debug(session.getDebugOut());
		}

		List<Folder> allSubscribedFoldersOnServer = new ArrayList<Folder>();
		try {
			// 连接Store 并获取所有文件夹
			Store store = session.getStore();
			store.connect(account.getIMAPLogin(), account.getIMAPPassword());
			// The pattern "*" matches folders at every level below the default folder, not only
			// the subscribed ones.
			Folder[] folders = store.getDefaultFolder().list("*");

			// 回存store的分隔符
			String separator = account.getSeparator();
			// Only the first folder's separator is used. It is saved at once, so later runs with a
			// stored separator skip this step.
			if ((separator == null || separator.isEmpty()) && folders.length > 0) {
				Folder tempFolder = folders[0];
				account.setSeparator(tempFolder.getSeparator());
				account_handler.store(account, null);
			}

			// 在folders是空集的情况下重新获取folders
			if (folders.length == 0) {
				// The listing is retried once after one second. If the second listing is also
				// empty, the error dialog below is shown.
				Thread.sleep(1000);
				folders = store.getDefaultFolder().list("*");
			}

			// 如果重新获取的folders仍然是空集，弹出错误窗口，返回
			if (folders.length == 0) {
				MessageDialog.openError(getShell(),
						"Error getting folder informations",
						"An error occurred when getting folder information from server\n"
								+ ". Please try again later");
				// Returning here still runs the finally block, so the editor opens with an empty
				// list.
				return;
			}

			for (Folder folder : folders) {
				allSubscribedFoldersOnServer.add(folder);
			}

		} catch (Exception e) {
			// Connection and listing failures are only logged. The finally block still opens the
			// editor with the folders collected so far.
			log.error(e.getMessage(), e);
		} finally {
			startEditFolderSubscription(account, allSubscribedFoldersOnServer);
		}

	}

	private static void startEditFolderSubscription(DO_EmailAccount account,
			List<Folder> allSubscribedFoldersOnServer) {

		// Both handlers' notifications are paused while edit() runs. startListeners then restarts
		// each handler with a bulk update.
		stopListeners();
		EditFolderSubscription edit = new EditFolderSubscription(account,
				allSubscribedFoldersOnServer);
		edit.edit();
		startListeners();
	}

	private static void stopListeners() {
		nodeHandler.stopTypeListenerNotifications();
		tagHandler.stopTypeListenerNotifications();

	}

	private static void startListeners() {
		nodeHandler.startTypeListener_andNotifyForBulkUpdate(null);
		tagHandler.startTypeListener_andNotifyForBulkUpdate(null);
	}

	private final static Shell getShell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
	}

}
