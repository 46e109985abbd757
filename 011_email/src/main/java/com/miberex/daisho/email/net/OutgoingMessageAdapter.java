/*
 * Builds a sendable MimeMessage in the constructor from a DO_Mail and the account. The sender and
 * reply-to come from the account, the recipients, subject and headers from the mail, and the sent
 * date from the clock. The text and subject are set in UTF-8, and the body is plain or HTML as the
 * mail says, with any attachments in a mixed multipart. saveChanges runs last so the MIME headers
 * match all of this, and getMimeMessage then only returns the finished message.
 */
package com.miberex.daisho.email.net;

import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.interfaces.E_HeaderField;
import com.miberex.daisho.core.interfaces.E_Mail_Importance;
import com.miberex.daisho.core.utils.EmailAddressTokenizer;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Maps a {@link DO_Mail} of the program into a MimeMessage for sending, the counterpart of
 * {@link IncomingMessageAdapter}.
 */
public class OutgoingMessageAdapter {

	private static final String CHARSET = "UTF-8"; //$NON-NLS-1$

	private final MimeMessage message;

	public OutgoingMessageAdapter(DO_Mail mail, DO_EmailAccount account, Session session)
			throws MessagingException, IOException {
		message = new MimeMessage(session);
		// The display name is the account's user name, encoded in UTF-8; the
		// UnsupportedEncodingException this can throw is one of the IOExceptions the constructor
		// declares.
		message.setFrom(new InternetAddress(account.getFromAddress(), account.getUserName(), CHARSET));
		String replyTo = account.getReplyToAddress();
		// An empty reply-to leaves the header out; a non-empty one may hold several
		// comma-separated addresses.
		if (replyTo != null && !replyTo.isEmpty())
			message.setReplyTo(InternetAddress.parse(replyTo));
		setRecipients(Message.RecipientType.TO, mail.getTo());
		setRecipients(Message.RecipientType.CC, mail.getCc());
		setRecipients(Message.RecipientType.BCC, mail.getBcc());
		message.setSubject(mail.getSubject(), CHARSET);
		message.setSentDate(new Date());
		setHeaders(mail);
		setContent(mail);
		// saveChanges updates headers such as Message-ID and Content-Type from the content, so it
		// must follow setContent.
		message.saveChanges();
	}

	public MimeMessage getMimeMessage() {
		return message;
	}

	private void setRecipients(Message.RecipientType type, String addresses) throws MessagingException {
		// A null or blank field sets no header of that type; for example, a mail with no CC gets
		// no CC header.
		if (addresses == null || addresses.trim().isEmpty())
			return;
		List<InternetAddress> list = new EmailAddressTokenizer(addresses).addresses();
		message.setRecipients(type, list.toArray(new InternetAddress[list.size()]));
	}

	private void setHeaders(DO_Mail mail) throws MessagingException {
		String inReplyTo = mail.getInReplyToId();
		if (inReplyTo != null && !inReplyTo.isEmpty())
			message.setHeader(E_HeaderField.IN_REPLY_TO.toString(), inReplyTo);
		E_Mail_Importance importance = mail.getPriority();
		// NORMAL importance writes no header; every other level writes its decode value.
		if (importance != E_Mail_Importance.NORMAL)
			message.setHeader(E_HeaderField.IMPORTANCE.toString(), importance.decode);
		// the composer keeps the sensitivity code in the header properties
		String sensitivity = mail.getHeaderProperties().getProperty(E_HeaderField.SENSITIVITY.toString());
		if (sensitivity != null && !sensitivity.isEmpty())
			message.setHeader(E_HeaderField.SENSITIVITY.toString(), sensitivity);
		String readReport = mail.getReadReport();
		if (readReport != null && !readReport.isEmpty())
			message.setHeader(E_HeaderField.DISPOSITION_NOTIFICATION_TO.toString(), readReport);
	}

	/**
	 * The text alone, or a mixed multipart of the text and the attachments.
	 */
	private void setContent(DO_Mail mail) throws MessagingException, IOException {
		String text = mail.getMessage() == null ? "" : mail.getMessage(); //$NON-NLS-1$
		String subtype = mail.isHtml() ? "html" : "plain"; //$NON-NLS-1$ //$NON-NLS-2$
		List<DO_Attach> attachments = mail.getAttachments();
		if (attachments == null || attachments.isEmpty()) {
			// Without attachments the message body is the text itself, with no multipart.
			message.setText(text, CHARSET, subtype);
			return;
		}
		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart textPart = new MimeBodyPart();
		// The text is the first part of the multipart, and the attachments follow in list order.
		textPart.setText(text, CHARSET, subtype);
		multipart.addBodyPart(textPart);
		for (DO_Attach attach : attachments) {
			File file = attach.getAttachment();
			MimeBodyPart part = new MimeBodyPart();
			String type = attach.getContentType(); // the stored type, else the one the file name implies
			part.attachFile(file, type == null || type.isEmpty() ? null : type, null);
			// This is set after attachFile, so the stored attachment name replaces the file's own
			// name.
			part.setFileName(attach.getName());
			String contentId = attach.getContentId();
			// A Content-ID lets an HTML body refer to this part, for example to show an inline
			// image.
			if (contentId != null && !contentId.isEmpty())
				part.setHeader("Content-ID", contentId); //$NON-NLS-1$
			multipart.addBodyPart(part);
		}
		message.setContent(multipart);
	}
}
