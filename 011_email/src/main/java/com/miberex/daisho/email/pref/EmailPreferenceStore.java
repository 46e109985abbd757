/*
 * Wraps the plugin's Eclipse preference store as a lazily created singleton with a typed getter
 * and setter pair for each setting key. The constructor takes the store from the plugin activator
 * and registers a default for every key except SHOW_IMAGES, so a getter returns the matching
 * DEFAULT_ constant until a value has been stored. Setters write straight through to that shared
 * store, and listeners added here are registered on the store itself. The three day-count getters
 * treat a stored zero as unset, returning the default and writing it back.
 */
package com.miberex.daisho.email.pref;

import com.miberex.daisho.email.Activator;

import java.util.Locale;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

public class EmailPreferenceStore {

	/**
	 * These key strings name the persisted entries, so renaming one leaves values saved under the
	 * old key unread.
	 */
	public static final String SHOW_IMAGES = "show.images";
	public static final String CONNECTION_FREQUENCY = "connection.frequency";
	public static final String CHECK_AUTOMATICALLY = "auto.check";

	public static final String WORK_OFFLINE = "work.offline";

	public static final String EMAIL_DRAG_DROP_CONFIRMATION = "dragconfirmation";

	public static final String INCLUDE_SIG_WHEN_REACTING = "include.sig";
	public static final String USE_HTML = "html.plain";
	public static final String COPY_LABELS = "copy.labels";
	public static final String REPLY_FORWARD_HEADER_LANGUAGE = "header.lang";

	public static final String PLAY_AUDIO_FOR_NEW_MESSAGES = "play.audio";
	public static final String EMAIL_LIST_ROW_INCREASE = "list.row.increase";
	public static final String MARK_AS_READ = "mark.as.unread";
	public static final String MARK_AS_READ_TIME = "mark.as.unread.time";
	public static final String NUM_OF_DAYS_DELETE_FROM_TRASH = "trash.numOfDaysToDelete";
	public static final String SHOW_RECEIPT_DIALOG = "show.receipt.dialog";
	public static final String AUTO_GEN_HIST = "generate.mail.history";
	public static final String ARCHIVE_OLDER_THAN = "archive.older.than";
	public static final String UNARCHIVE_NEWER_THAN = "unarchive.newer.than";
	public static final String FOLDER_DEL_CONFIRMATION = "folder.del.confirmation";
	public static final String DEL_MSG_DEL_FOLDER = "msg.del.folder.del";

	public static final String CONNECTION_THREAD_SIZE = "connection.thread.size";
	public static final String THREAD_QUEUE_SIZE = "thread.queue.size";
	public static final String INBOX_NAME = "inbox.name";

	/**
	 * Defaults
	 * */
	public static final boolean DEFAULT_CHECK_AUTOMATICALLY = true;
	public static final int DEFAULT_CONNECTION_FREQUENCY = 30;
	/**
	 * Evaluated once when the class loads: 1 if the default locale's language is "de" in any case,
	 * otherwise 0; a de_DE default locale yields 1 and en_US yields 0.
	 */
	public static final int DEFAULT_REPLY_FORWARD_HEADER_LANGUAGE = Locale
			.getDefault().getLanguage().equalsIgnoreCase("DE") ? 1 : 0;
	public static final boolean DEFAULT_EMAIL_DRAG_DROP_CONFIRMATION = true;
	public static final boolean DEFAULT_WORK_OFFLINE = false;
	public static final boolean DEFAULT_INCLUDE_SIG_WHEN_REACTING = true;
	public static final boolean DEFAULT_USE_HTML = true;
	public static final boolean DEFAULT_SHOW_IMAGES = false;
	public static final boolean DEFAULT_COPY_LABELS = true;
	public static final int DEFAULT_NUM_OF_DAYS_DELETE_FROM_TRASH = 10;
	public static final boolean DEFAULT_PLAY_AUDIO_FOR_NEW_MESSAGES = true;
	public static final int DEFAULT_EMAIL_LIST_ROW_INCREASE = 0;
	public static final boolean DEFAULT_MARK_AS_READ = true;
	public static final int DEFAULT_MARK_AS_READ_TIME = 1;
	public static final int DEFAULT_ARCHIVE_OLDER_THAN = 10;
	public static final int DEFAULT_UNARCHIVE_NEWER_THAN = 10;
	public static final boolean DEFAULT_SHOW_RECEIPT_DIALOG = true;
	public static final boolean DEFAULT_FOLDER_DEL_CONFIRMATION = true;
	public static final boolean DEFAULT_DEL_MSG_DEL_FOLDER = true;
	public static final boolean DEFAULT_AUTO_GEN_HIST = true;

	public static final int DEFAULT_CONNECTION_THREAD_SIZE = 10;
	public static final int DEFAULT_THREAD_QUEUE_SIZE = 50;
	public static final String DEFAULT_INBOX_NAME = "INBOX";

	/**
	 * Created by the first getInstance call and reused afterwards.
	 */
	private static EmailPreferenceStore instance = null;

	private final IPreferenceStore store;

	/**
	 * Access is via the getInstance method
	 * */
	private EmailPreferenceStore() {
		// Every getter and setter reads and writes this one store obtained from the activator.
		final Activator activator = Activator.getDefault();
		this.store = activator.getPreferenceStore();
		// Defaults are registered before any getter can run, so an unset key already reads as its
		// default.
		setDefaults();
	}

	/**
	 * Registered on the underlying store, so the listener hears about changes made through these
	 * setters and by any other code using the same store.
	 */
	public void addPropertyChangeListener(final IPropertyChangeListener listener) {
		this.store.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(
			final IPropertyChangeListener listener) {
		this.store.removePropertyChangeListener(listener);
	}

	/**
	 * Only the first call builds the instance and registers defaults; later calls return that same
	 * object.
	 */
	public static EmailPreferenceStore getInstance() {
		if (instance == null) {
			instance = new EmailPreferenceStore();
		}
		return instance;
	}

	/**
	 * setDefault changes only the fallback value, so calling this again leaves values the user has
	 * stored untouched.
	 */
	public void setDefaults() {
		this.store.setDefault(CONNECTION_FREQUENCY,
				DEFAULT_CONNECTION_FREQUENCY);
		this.store.setDefault(CHECK_AUTOMATICALLY, DEFAULT_CHECK_AUTOMATICALLY);
		this.store.setDefault(EMAIL_DRAG_DROP_CONFIRMATION,
				DEFAULT_EMAIL_DRAG_DROP_CONFIRMATION);
		this.store.setDefault(USE_HTML, DEFAULT_USE_HTML);
		this.store.setDefault(WORK_OFFLINE, DEFAULT_WORK_OFFLINE);
		this.store.setDefault(INCLUDE_SIG_WHEN_REACTING,
				DEFAULT_INCLUDE_SIG_WHEN_REACTING);
		this.store.setDefault(COPY_LABELS, DEFAULT_COPY_LABELS);
		this.store.setDefault(REPLY_FORWARD_HEADER_LANGUAGE,
				DEFAULT_REPLY_FORWARD_HEADER_LANGUAGE);
		this.store.setDefault(NUM_OF_DAYS_DELETE_FROM_TRASH,
				DEFAULT_NUM_OF_DAYS_DELETE_FROM_TRASH);
		this.store.setDefault(PLAY_AUDIO_FOR_NEW_MESSAGES,
				DEFAULT_PLAY_AUDIO_FOR_NEW_MESSAGES);
		this.store.setDefault(EMAIL_LIST_ROW_INCREASE,
				DEFAULT_EMAIL_LIST_ROW_INCREASE);
		this.store.setDefault(MARK_AS_READ, DEFAULT_MARK_AS_READ);
		this.store.setDefault(MARK_AS_READ_TIME, DEFAULT_MARK_AS_READ_TIME);
		this.store.setDefault(ARCHIVE_OLDER_THAN, DEFAULT_ARCHIVE_OLDER_THAN);
		this.store
				.setDefault(UNARCHIVE_NEWER_THAN, DEFAULT_UNARCHIVE_NEWER_THAN);
		this.store.setDefault(SHOW_RECEIPT_DIALOG, DEFAULT_SHOW_RECEIPT_DIALOG);
		this.store.setDefault(FOLDER_DEL_CONFIRMATION,
				DEFAULT_FOLDER_DEL_CONFIRMATION);
		this.store.setDefault(DEL_MSG_DEL_FOLDER, DEFAULT_DEL_MSG_DEL_FOLDER);
		this.store.setDefault(AUTO_GEN_HIST, DEFAULT_AUTO_GEN_HIST);
		this.store.setDefault(CONNECTION_THREAD_SIZE,
				DEFAULT_CONNECTION_THREAD_SIZE);
		this.store.setDefault(THREAD_QUEUE_SIZE, DEFAULT_THREAD_QUEUE_SIZE);
		this.store.setDefault(INBOX_NAME, DEFAULT_INBOX_NAME);
	}

	public boolean isAutoGenerateHistory() {
		return this.store.getBoolean(AUTO_GEN_HIST);
	}

	public void setAutoGenerateHistory(final boolean value) {
		this.store.setValue(AUTO_GEN_HIST, value);
	}

	public boolean isCheckAutomatically() {
		return this.store.getBoolean(CHECK_AUTOMATICALLY);
	}

	public void setCheckAutomatically(final boolean check) {
		this.store.setValue(CHECK_AUTOMATICALLY, check);
	}

	public boolean isMarkAsRead() {
		return this.store.getBoolean(MARK_AS_READ);
	}

	public void setMarkAsRead(final boolean check) {
		this.store.setValue(MARK_AS_READ, check);
	}

	public int getMarkAsReadTime() {
		return this.store.getInt(MARK_AS_READ_TIME);
	}

	public void setMarkAsReadTime(final int value) {
		this.store.setValue(MARK_AS_READ_TIME, value);
	}

	public int getConnectionFrequency() {
		return this.store.getInt(CONNECTION_FREQUENCY);
	}

	public void setConnectionFrequency(final int value) {
		this.store.setValue(CONNECTION_FREQUENCY, value);
	}

	public boolean isWorkOffline() {
		return this.store.getBoolean(WORK_OFFLINE);
	}

	public void setWorkOffline(final boolean check) {
		this.store.setValue(WORK_OFFLINE, check);
	}

	public void setDragAndDropConfirmation(final boolean value) {
		this.store.setValue(EMAIL_DRAG_DROP_CONFIRMATION, value);
	}

	public boolean getDragAndDropConfirmation() {
		return this.store.getBoolean(EMAIL_DRAG_DROP_CONFIRMATION);
	}

	public void setHtmlOrPlain(final boolean value) {
		this.store.setValue(USE_HTML, value);
	}

	public boolean getHtmlOrPlain() {
		return this.store.getBoolean(USE_HTML);
	}

	public boolean getIncludeReactionSignature() {
		return this.store.getBoolean(INCLUDE_SIG_WHEN_REACTING);
	}

	public void setIncludeReactionSignature(final boolean value) {
		this.store.setValue(INCLUDE_SIG_WHEN_REACTING, value);
	}

	public void setShowImages(final boolean value) {
		this.store.setValue(SHOW_IMAGES, value);
	}

	/**
	 * SHOW_IMAGES has no registered default, so before it is set this returns the store's plain
	 * boolean fallback of false.
	 */
	public boolean getShowImages() {
		return this.store.getBoolean(SHOW_IMAGES);
	}

	public void setCopyLabels(final boolean value) {
		this.store.setValue(COPY_LABELS, value);
	}

	public boolean getCopyLabels() {
		return this.store.getBoolean(COPY_LABELS);
	}

	public void setLanguageHeader(final int value) {
		this.store.setValue(REPLY_FORWARD_HEADER_LANGUAGE, value);
	}

	/**
	 * 0 or 1 by default, depending on the locale test above.
	 */
	public int getLanguageHeader() {
		return this.store.getInt(REPLY_FORWARD_HEADER_LANGUAGE);
	}

	public void setNumOfDaysForDeleteFromTrash(final int days) {
		this.store.setValue(NUM_OF_DAYS_DELETE_FROM_TRASH, days);
	}

	/**
	 * getInt yields 0 both for a stored 0 and for a key with neither value nor default, and both
	 * cases are treated as unset: stored 0 returns 10 and the store then holds 10, while stored 7
	 * returns 7. A user therefore cannot keep 0 here.
	 */
	public int getNumOfDaysForDeleteFromTrash() {
		int ret = this.store.getInt(NUM_OF_DAYS_DELETE_FROM_TRASH);
		if (ret == 0) {
			ret = DEFAULT_NUM_OF_DAYS_DELETE_FROM_TRASH;
			setNumOfDaysForDeleteFromTrash(ret);
		}
		return ret;
	}

	public void setArchiveOlderThan(final int days) {
		this.store.setValue(ARCHIVE_OLDER_THAN, days);
	}

	/**
	 * Same zero rule as the trash setting: a stored 0 is replaced by the default of 10, which is
	 * written back.
	 */
	public int getArchiveOlderThan() {
		int ret = this.store.getInt(ARCHIVE_OLDER_THAN);
		if (ret == 0) {
			ret = DEFAULT_ARCHIVE_OLDER_THAN;
			setArchiveOlderThan(ret);
		}
		return ret;
	}

	public void setUnArchiveNewerThan(final int days) {
		this.store.setValue(UNARCHIVE_NEWER_THAN, days);
	}

	/**
	 * Same zero rule again: 0 becomes 10 and is stored, any other value is returned as is.
	 */
	public int getUnArchiveNewerThan() {
		int ret = this.store.getInt(UNARCHIVE_NEWER_THAN);
		if (ret == 0) {
			ret = DEFAULT_UNARCHIVE_NEWER_THAN;
			setUnArchiveNewerThan(ret);
		}
		return ret;
	}

	public boolean getPlayAudioWhenEmailsReceived() {
		return this.store.getBoolean(PLAY_AUDIO_FOR_NEW_MESSAGES);
	}

	public void setPlayAudioWhenEmailsReceived(final boolean play) {
		this.store.setValue(PLAY_AUDIO_FOR_NEW_MESSAGES, play);
	}

	public void setEmailListRowIncrease(final int size) {
		this.store.setValue(EMAIL_LIST_ROW_INCREASE, size);
	}

	public int getEmailListRowIncrease() {
		return this.store.getInt(EMAIL_LIST_ROW_INCREASE);
	}

	public boolean getShowReceiptDialog() {
		return this.store.getBoolean(SHOW_RECEIPT_DIALOG);
	}

	public void setShowReceiptDialog(final boolean value) {
		this.store.setValue(SHOW_RECEIPT_DIALOG, value);
	}

	public void setDelFolderConfirmation(final boolean value) {
		this.store.setValue(FOLDER_DEL_CONFIRMATION, value);
	}

	public boolean getDelFolderConfirmation() {
		return this.store.getBoolean(FOLDER_DEL_CONFIRMATION);
	}

	public void setDelMessageWhenDelFolder(final boolean value) {
		this.store.setValue(DEL_MSG_DEL_FOLDER, value);
	}

	public boolean getDelMessageWhenDelFolder() {
		return this.store.getBoolean(DEL_MSG_DEL_FOLDER);
	}

	/**
	 * No range check is made, so zero or negative values are stored as given and returned
	 * unchanged by the getter.
	 */
	public void setConnectionThreadSize(final int value) {
		this.store.setValue(CONNECTION_THREAD_SIZE, value);
	}

	/**
	 * Returns 10 until a value is stored.
	 */
	public int getConnectionThreadSize() {
		return this.store.getInt(CONNECTION_THREAD_SIZE);
	}

	public void setThreadQueueSize(final int value) {
		this.store.setValue(THREAD_QUEUE_SIZE, value);
	}

	/**
	 * Returns 50 until a value is stored.
	 */
	public int getThreadQueueSize() {
		return this.store.getInt(THREAD_QUEUE_SIZE);
	}

	/**
	 * Returns "INBOX" until another name is stored.
	 */
	public String getDefaultInboxName() {
		return this.store.getString(INBOX_NAME);
	}

	public void setDefaultInboxName(final String name) {
		this.store.setValue(INBOX_NAME, name);
	}

}
