/*
 * Consumer side of an Exchanger. Each round it offers null and receives a pair: a list holding a
 * mail, its attachments and mapping records, plus the tags to put on that mail. Each pair is
 * written through DatabaseHandlers and then raises the page's progress on the UI thread. A null
 * pair ends the loop, turns the mail type listener back on with a bulk-update notice and marks the
 * page complete. Listener notifications stay off for the whole run.
 */
package com.miberex.daisho.mail.emailMessages.data_import.logic;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.mail.emailMessages.data_import.wizard.WP_EmailMessages_Importing;
import com.miberex.daisho.mail.logic.DatabaseHandlers;

import java.util.List;
import java.util.concurrent.Exchanger;

/**
 * Stores the mails Thread_ImportEmailMessages maps: each pair holds the mail, its attachments and
 * its Outlook mapping, and the tags of its folder path. A null pair ends the import.
 */
public class Thread_MailMessagesStoring extends Thread {
	private Exchanger<Pair<List<DO_DaishoObject>, List<DO_Tag>>> exchanger;
	private WP_EmailMessages_Importing page;

	public Thread_MailMessagesStoring(Exchanger<Pair<List<DO_DaishoObject>, List<DO_Tag>>> exchanger,
			WP_EmailMessages_Importing page) {
		this.exchanger = exchanger;
		this.page = page;
	}

	@Override
	public void run() {
		DH_Mail_Handler.getInstance().stopTypeListenerNotifications();
		while (true) {
			Pair<List<DO_DaishoObject>, List<DO_Tag>> pair = null;
			try {
				// An interrupt leaves pair null, so it is handled exactly like the end signal.
				pair = exchanger.exchange(null);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (pair == null) {
				page.getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						DH_Mail_Handler.getInstance().startTypeListener_andNotifyForBulkUpdate(null);
						page.setPageComplete(true);
					}
				});
				return;
			}
			DO_Mail mail = null;
			// Attachments and mappings are linked to the last DO_Mail seen in the list, so the
			// mail must come first; any object before it gets null.
			for (DO_DaishoObject object : pair.getE1()) {
				if (object instanceof DO_Mail) {
					mail = (DO_Mail) object;
					DatabaseHandlers.storeMail(mail);
					for (DO_Tag tag : pair.getE2()) {
						mail.setTag(tag, false);
					}
				} else if (object instanceof DO_Attach) {
					((DO_Attach) object).setMail(mail);
					DatabaseHandlers.storeAttachment((DO_Attach) object);
				} else if (object instanceof DO_ObjMappingExternal) {
					((DO_ObjMappingExternal) object).setEntryLocalKey(mail);
					DatabaseHandlers.storeObjMappingExtr((DO_ObjMappingExternal) object);
				}
			}
			page.getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					page.incrementProgressValue();
				}
			});
		}
	}
}
