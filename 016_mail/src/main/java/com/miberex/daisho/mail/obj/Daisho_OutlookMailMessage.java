/*
 * Holds one mail message's addresses, texts, size, dates, status flags and attachments as mutable
 * fields set one by one through setters. Importance, body format and sensitivity are each kept as
 * groups of separate booleans, and the class does not stop two flags of one group being true at
 * once. The attachment list exists only after setAttachmentCount has run, so that call has to come
 * before addAttachment. A numeric default-folder code is compared against
 * E_EmailMessagesDefaultFolders codes to answer the isDefault checks, and the mail flag starts as
 * E_Mail_Flag.NONE.
 */
package com.miberex.daisho.mail.obj;

import com.miberex.daisho.core.interfaces.E_Mail_Flag;
import com.miberex.daisho.mail.interfaces.E_EmailMessagesDefaultFolders;

import java.util.ArrayList;
import java.util.Date;

public class Daisho_OutlookMailMessage {
	
	/**
	 * The recipient fields bcc, cc and to are single strings; the class does not split or check
	 * them.
	 */
	private String bcc;
	private String cc;
	private String senderName;
	private String senderAddress;
	private String replyToAddress;
	private String subject;
	private String to;
	private String body;
	private String htmlBody;
	private String folderPath;
	private String entryId;
	/**
	 * size and attachmentCount start at 0; attachmentCount holds only what the caller set and is
	 * not kept in step with the attachment list.
	 */
	private int size;
	private int attachmentCount;
	/**
	 * All boolean flags start false, so a new message reads as read, with no importance, body
	 * format or sensitivity chosen.
	 */
	private boolean unRead = false;
	private boolean highImportance = false;
	private boolean normalImportance = false;
	private boolean lowImportance = false;
	private boolean htmlBodyFormat = false;
	private boolean plainTextBodyFormat = false;
	private boolean richTextBodyFormat = false;
	private boolean unspecifiedBodyFormat = false;
	private boolean confidentialSensitivity = false;
	private boolean normalSensitivity = false;
	private boolean personalSensitivity = false;
	private boolean privateSensitivity = false;
	private Date receivedTime;
	private Date sentTime;
	private Date createdTime;
	private Date modifiedTime;
	/**
	 * Starts at -1, so each isDefault check returns false until setDefaultFolderCode stores a
	 * matching code, provided no enum code is -1.
	 */
	private int defaultFolderCode = -1;
	/**
	 * Null until setAttachmentCount runs, so getAttachments returns null before that call.
	 */
	private ArrayList<Daisho_OutlookAttachment> attachedFiles;
	private E_Mail_Flag flag = E_Mail_Flag.NONE;

	/**
	 * Leaves every field at its declared default; nothing is required at construction.
	 */
	public Daisho_OutlookMailMessage() {

	}

	public String getBcc() {
		return this.bcc;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public String getCc() {
		return this.cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getSenderName() {
		return this.senderName;
	}

	public void setSenderName(String name) {
		this.senderName = name;
	}

	public String getSenderAddress() {
		return this.senderAddress;
	}

	public void setSenderAddress(String address) {
		this.senderAddress = address;
	}

	public String getReplyToAddress() {
		return this.replyToAddress;
	}

	public void setReplyToAddress(String replyToAddress) {
		this.replyToAddress = replyToAddress;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTo() {
		return this.to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getBody() {
		return this.body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getHtmlBody() {
		return this.htmlBody;
	}

	public void setHtmlBody(String htmlBody) {
		this.htmlBody = htmlBody;
	}

	public int getSize() {
		return this.size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getAttachmentCount() {
		return this.attachmentCount;
	}

	/**
	 * Replaces the list on each call, so attachments added earlier are dropped: count 2, two adds,
	 * then count 3 leaves an empty list with attachmentCount 3. A negative count makes the
	 * ArrayList constructor throw IllegalArgumentException after attachmentCount has already been
	 * changed.
	 */
	public void setAttachmentCount(int attachmentCount) {
		this.attachmentCount = attachmentCount;
		// The count is only the initial capacity, not a limit; more attachments than the count can
		// still be added.
		this.attachedFiles = new ArrayList<Daisho_OutlookAttachment>(attachmentCount);
	}

	public boolean isUnRead() {
		return this.unRead;
	}

	public void setUnRead(boolean unRead) {
		this.unRead = unRead;
	}

	public boolean isHighImportance() {
		return this.highImportance;
	}

	/**
	 * Setting one importance flag does not clear the others, so callers that rely on at most one
	 * being true have to clear the rest themselves.
	 */
	public void setHighImportance(boolean highImportance) {
		this.highImportance = highImportance;
	}

	public boolean isNormalImportance() {
		return this.normalImportance;
	}

	public void setNormalImportance(boolean normalImportance) {
		this.normalImportance = normalImportance;
	}

	public boolean isLowImportance() {
		return this.lowImportance;
	}

	public void setLowImportance(boolean lowImportance) {
		this.lowImportance = lowImportance;
	}
	
	public boolean isHtmlBodyFormat() {
		return this.htmlBodyFormat;
	}

	/**
	 * The four body-format flags and the four sensitivity flags below are just as independent of
	 * one another.
	 */
	public void setHtmlBodyFormat(boolean htmlBodyFormat) {
		this.htmlBodyFormat = htmlBodyFormat;
	}

	public boolean isPlainTextBodyFormat() {
		return this.plainTextBodyFormat;
	}

	public void setPlainTextBodyFormat(boolean plainTextBodyFormat) {
		this.plainTextBodyFormat = plainTextBodyFormat;
	}

	public boolean isRichTextBodyFormat() {
		return this.richTextBodyFormat;
	}

	public void setRichTextBodyFormat(boolean richTextBodyFormat) {
		this.richTextBodyFormat = richTextBodyFormat;
	}

	public boolean isUnspecifiedBodyFormat() {
		return this.unspecifiedBodyFormat;
	}

	public void setUnspecifiedBodyFormat(boolean unspecifiedBodyFormat) {
		this.unspecifiedBodyFormat = unspecifiedBodyFormat;
	}
	
	public boolean isConfidentialSensitivity() {
		return this.confidentialSensitivity;
	}

	public void setConfidentialSensitivity(boolean confidentialSensitivity) {
		this.confidentialSensitivity = confidentialSensitivity;
	}

	public boolean isNormalSensitivity() {
		return this.normalSensitivity;
	}

	public void setNormalSensitivity(boolean normalSensitivity) {
		this.normalSensitivity = normalSensitivity;
	}

	public boolean isPersonalSensitivity() {
		return this.personalSensitivity;
	}

	public void setPersonalSensitivity(boolean personalSensitivity) {
		this.personalSensitivity = personalSensitivity;
	}
	
	public boolean isPrivateSensitivity() {
		return this.privateSensitivity;
	}

	public void setPrivateSensitivity(boolean privateSensitivity) {
		this.privateSensitivity = privateSensitivity;
	}

	public Date getReceivedTime() {
		return this.receivedTime;
	}

	/**
	 * Each Date setter keeps the caller's object itself, so later changes to that Date show
	 * through the getter.
	 */
	public void setReceivedTime(Date receivedTime) {
		this.receivedTime = receivedTime;
	}

	public Date getSentTime() {
		return this.sentTime;
	}

	public void setSentTime(Date sentTime) {
		this.sentTime = sentTime;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}
	
	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public Date getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(Date modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
	
	/**
	 * Throws NullPointerException if setAttachmentCount was never called, because the list is
	 * still null; duplicate and null attachments are accepted.
	 */
	public void addAttachment(Daisho_OutlookAttachment attachment) {
		this.attachedFiles.add(attachment);
	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes to it show in this message.
	 */
	public ArrayList<Daisho_OutlookAttachment> getAttachments() {
		return this.attachedFiles;
	}
	
	/**
	 * set default folder code as enum E_EmailMessagesDefaultFolders defines
	 * @param defaultFolderCode - code from enum E_EmailMessagesDefaultFolders
	 */
	public void setDefaultFolderCode(int defaultFolderCode) {
		this.defaultFolderCode = defaultFolderCode;
	}

	/**
	 * @return true if default folder, based on E_EmailMessagesDefaultFolders defines is Inbox
	 */
	public boolean isDefaultInboxName() {
		// Unboxes the enum's Integer code for a numeric comparison: after setDefaultFolderCode is
		// given INBOX's code, this returns true and the other four checks return false, unless two
		// enum entries share a code.
		if (this.defaultFolderCode == E_EmailMessagesDefaultFolders.INBOX.getCode().intValue())
			return true;
		return false;
	}

	/**
	 * @return true if default folder, based on E_EmailMessagesDefaultFolders defines is Outbox
	 */
	public boolean isDefaultOutboxName() {
		if (this.defaultFolderCode == E_EmailMessagesDefaultFolders.OUTBOX.getCode().intValue())
			return true;
		return false;
	}

	/**
	 * @return true if default folder, based on E_EmailMessagesDefaultFolders defines is Sent
	 */
	public boolean isDefaultSentName() {
		if (this.defaultFolderCode == E_EmailMessagesDefaultFolders.SENT.getCode().intValue())
			return true;
		return false;
	}

	/**
	 * @return true if default folder, based on E_EmailMessagesDefaultFolders defines is Draft
	 */
	public boolean isDefaultDraftName() {
		if (this.defaultFolderCode == E_EmailMessagesDefaultFolders.DRAFT.getCode().intValue())
			return true;
		return false;
	}

	/**
	 * @return true if default folder, based on E_EmailMessagesDefaultFolders defines is Trash
	 */
	public boolean isDefaultTrashName() {
		if (this.defaultFolderCode == E_EmailMessagesDefaultFolders.TRASH.getCode().intValue())
			return true;
		return false;
	}

	public E_Mail_Flag getFlagCode() {
		return this.flag;
	}

	/**
	 * Accepts null, after which getFlagCode returns null instead of NONE.
	 */
	public void setFlagCode(E_Mail_Flag flag) {
		this.flag = flag;
	}
	
}
