/*
 * Turns one fetched MimeMessage into a DO_Mail plus a list of DO_Attach objects, and can then
 * persist them through DH_Mail_Handler. The constructor does all the work in a fixed order. First
 * come the address, subject, date and importance fields, and a MessagingException there aborts
 * construction. Next the header block is serialized, then the MIME tree is walked recursively, and
 * failures in that walk are kept as a warning rather than thrown. Last, the account, status flags
 * and IMAP flag are set. During the walk, text parts become the mail body and other parts are
 * copied to temporary files as attachments, all collected in this instance's email and attachments
 * fields. Callers then read results through the getters and call store or store_new.
 */
package com.miberex.daisho.email.net;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_Attach_Type;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.interfaces.E_HeaderField;
import com.miberex.daisho.core.interfaces.E_MailCalendarStatus;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.core.utils.TemporaryFileUtil;
import com.miberex.daisho.email.net.util.StringDecoder;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.miberex.tools.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.SharedByteArrayInputStream;

import net.freeutils.tnef.TNEFUtils;
import net.freeutils.tnef.mime.TNEFMime;
import net.freeutils.tnef.mime.TNEFMimeMessage;

import org.apache.log4j.Logger;

/**
 * Adapter to map the contents of a MimeMessage retrieved by email.fetching into a {@link DO_Mail} object for the Daisho DB
 * <p/>
 * This object can be directly stored in the DB
 * 
 */
public class IncomingMessageAdapter {

    public enum MessageType {
        IMAP, POP3
    }

    private final Logger log = Logger.getLogger(IncomingMessageAdapter.class);

    private final static DH_Mail_Handler mailHandler = DH_Mail_Handler.getInstance();
    private final static DO_Mail_Type mailType = DO_Mail_Type.getInstance();
    private final static DA_DaishoAttrType msgIdType = mailType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.MESSAGE_ID.def.getAttrID());

    // errors
    private static final String GET_FIELD_EX = Messages.getString("IncomingMessageAdapter.0");
    /**
     * Each constant is a localized prefix for the exception rethrown when the matching extraction
     * step fails; GET_FIELD_EX is followed by the name of the field being read when it failed.
     */
    private static final String GET_IMPORTANCE_EX = Messages.getString("IncomingMessageAdapter.1");
    private static final String GET_ATT_NAME_EX = Messages.getString("IncomingMessageAdapter.3");
    private static final String GET_ATT_CONTENTS_EX = Messages.getString("IncomingMessageAdapter.4");
    private static final String GET_ATT_CONTENT_TYPE_EX = Messages.getString("IncomingMessageAdapter.5");
    private static final String GET_ATT_CONTENT_ID_EX = Messages.getString("IncomingMessageAdapter.6");
    private static final String GET_CONTENT_EX = Messages.getString("IncomingMessageAdapter.7");
    private static final String GET_HEADERS_EX = Messages.getString("IncomingMessageAdapter.8");
    private static final String GET_PART_CONTENT_EX = Messages.getString("IncomingMessageAdapter.9");

    /**
     * MIME type prefixes are tested with startsWith against lowercased content types, so trailing
     * parameters still match: "text/plain; charset=utf-8" counts as TEXT_PLAIN.
     */
    private static final String TEXT_PLAIN = "text/plain";
    private static final String TEXT_HTML = "text/html";
    private static final String IMAGE = "image";
    private static final String MESSAGE_RFC = "message/rfc822";
    private static final String CONTENT_ID = "Content-ID";

    /**
     * Filled by addAttachment in the order parts are met during the walk; store_new hands each
     * entry to the mail before storing.
     */
    private final ArrayList<DO_Attach> attachments = new ArrayList<DO_Attach>();
    private final DO_Mail email;

    /**
     * Account and UID are kept for the duplicate check in store; acc must be non-null because the
     * constructor calls acc.isIMAP().
     */
    private final DO_EmailAccount account;
    private final String UID;

    /**
     * True for plain IMAP and IMAP-over-SSL accounts; copied onto the mail as the constructor's
     * last step.
     */
    private final boolean isIMAP;
    /**
     * Cached copies for the getters; they keep their initial values if extraction never reaches
     * them.
     */
    private String fromAddress = "";
    private String mailSubject = "";
    private Date sentDate = null;
    /**
     * Holds the latest non-fatal body-parsing failure; a later failure, including one inside a
     * nested message, overwrites an earlier one.
     */
    private MessagingException warnMessagingException = null;

    /**
     * Throws if reading any address, subject, date or importance field fails, or if the header
     * block cannot be written. Failures while walking the body do not throw; they are exposed
     * through getWarnMessagingException, and the mail may then have no body or only some of its
     * attachments.
     */
    public IncomingMessageAdapter(final MimeMessage mime_message, final String uid, final DO_EmailAccount acc) throws MessagingException, IOException {
        super();

        warnMessagingException = null;
        email = DO_Mail_Type.getInstance().createNewObj();
        this.account = acc;
        this.UID = uid;
        isIMAP = acc.isIMAP() | acc.isIMAPSSL();

        // In debug mode the raw message is written to email.txt in the working directory, which
        // the JVM deletes on exit.
        if (Debug.isDebug()) {
            log.info("Writing email.txt file for debugging");
            final File file = new File("email.txt");
            file.deleteOnExit();
            mime_message.writeTo(new FileOutputStream(file));
        }

        // field is updated before each step, so the wrapped exception names the step that failed.
        String field = "unknown";
        try {
            field = Messages.getString("IncomingMessageAdapter.16");
            setFrom(mime_message);
            field = Messages.getString("IncomingMessageAdapter.17");
            setReplyTo(mime_message);
            field = Messages.getString("IncomingMessageAdapter.18");
            setTo(mime_message);
            field = Messages.getString("IncomingMessageAdapter.19");
            setCc(mime_message);
            field = Messages.getString("IncomingMessageAdapter.20");
            setBcc(mime_message);
            field = Messages.getString("IncomingMessageAdapter.21");
            setSubject(mime_message.getSubject());
            field = Messages.getString("IncomingMessageAdapter.22");
            setUID(uid);
            field = Messages.getString("IncomingMessageAdapter.23");
            setInReplyToId(mime_message.getHeader(E_HeaderField.IN_REPLY_TO.toString()));
            field = Messages.getString("IncomingMessageAdapter.24");
            setImportance(mime_message);

            // The sent date also serves as the received date. Without one, received is set to the
            // current time and sent is left unset, so getSentDate returns "".
            if (mime_message.getSentDate() != null) {
                setSent(mime_message.getSentDate());
                setReceived(mime_message.getSentDate());
            }
            else {
                log.error("null invalid date in received email");
                setReceived(new Date());
            }
        }
        catch (final MessagingException e) {
            log.error(e.getMessage(), e);
            throw new MessagingException(GET_FIELD_EX + field, e);
        }

        // The header is stored before the body walk so that the warning text built below can
        // include it.
        setHeader(mime_message.getAllHeaders());
        try {
            setMessageAndAttachments(mime_message);
        }
        catch (final MessagingException e) {
            // A null message becomes "", and the stored header is appended after a "Header" line.
            final String errormsg = e.getMessage() == null ? "" : e.getMessage();
            final String fullinfo = email.getHeader() == null ? errormsg : errormsg + "\nHeader\n" + email.getHeader();
            warnMessagingException = new MessagingException(fullinfo, e);
        }
        // These run even when the body walk failed, so every constructed mail has an account and
        // the received status flags.
        setAccount(acc);
        applyFilters();

        this.email.setIMAPMail(isIMAP);
    }

    public MessagingException getWarnMessagingException() {
        return warnMessagingException;
    }

    /**
     * In the shown code this is called only from the text/calendar branch, with true, marking the
     * mail's calendar status UNREAD.
     */
    private void addEmailType(final boolean newMail) {
        if (newMail) {
            email.setCalendarStatus(E_MailCalendarStatus.UNREAD);
        }
        else {
            email.setCalendarStatus(E_MailCalendarStatus.NONE);
        }
    }

    /**
     * The first Importance header value is copied verbatim as the priority; if the header is
     * absent, the priority is left untouched.
     */
    private void setImportance(final MimeMessage msg) throws MessagingException {
        try {
            final String[] priority = msg.getHeader(E_HeaderField.IMPORTANCE.toString());

            if (priority != null && priority.length > 0) {
                email.setPriority(priority[0]);
            }
        }
        catch (final MessagingException e) {
            log.error(e.getMessage(), e);
            throw new MessagingException(GET_IMPORTANCE_EX, e);
        }
    }

    /**
     * Fixed values for every fetched mail: received, unread, not deleted, never read, whatever
     * flags the server holds.
     */
    private void applyFilters() {
        email.setStatus(E_Mail_Status_Type.RECEIVED);
        email.setRead(false);
        email.setDeleted(false);
        email.setNeverRead(true);
    }

    /**
     * getFrom falls back to an empty InternetAddress, which is itself an InternetAddress, so a
     * message with no parsed From still takes the first path. The raw-header fallback runs only
     * when getFrom throws or yields a non-Internet address; it stores the decoded header text as
     * the sender name.
     */
    private void setFrom(final MimeMessage msg) {

        try {
            Address from = new InternetAddress();
            final Address[] addresses = msg.getFrom();
            if (addresses != null && addresses.length > 0) {
                from = addresses[0];
            }

            if (from instanceof InternetAddress) {
                final InternetAddress fromX = (InternetAddress) from;
                email.setFrom(fromX);
                fromAddress = fromX.getAddress();
                return; // returns if from element was instance of
                // InternetAddress and was added
            }
        } catch (final MessagingException e) {
            e.printStackTrace();
        }

        // below is only reached if above did not succeed
        try {
            final String[] from = msg.getHeader("From");
            if (from.length > 0) {
                String fromX = from[0];
                fromX = StringDecoder.checkEncoding(fromX);
                email.setFromName(fromX);
                fromAddress = fromX;
            }
        } catch (final MessagingException e5) {
            e5.printStackTrace();
        }
    }

    public String getFrom() {
        return fromAddress;
    }

    /**
     * Reply-To addresses are joined by AddressFunctions. Only when reading them throws is the
     * first raw Reply-To header value decoded and stored instead.
     */
    private void setReplyTo(final MimeMessage msg) {
        try {
            final Address[] replyTo = msg.getReplyTo();

            final String replyToString = AddressFunctions.convertAddressArray(replyTo);
            email.setReplyTo(replyToString);
        } catch (final MessagingException e2) {
            e2.printStackTrace();

            // below is only reached if above did not excecute successfully
            try {
                final String[] replyTo = msg.getHeader("Reply-To");
                if (replyTo != null && replyTo.length > 0) {
                    String replyToStr = replyTo[0];
                    replyToStr = StringDecoder.checkEncoding(replyToStr);
                    email.setReplyTo(replyToStr);
                }
            } catch (final MessagingException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Exceptions are not caught here, so they reach the constructor's catch, which names the
     * field; the same holds for setCc and setBcc.
     */
    private void setTo(final MimeMessage msg) throws MessagingException {
        final String to1 = AddressFunctions.getTo(msg);
        email.setTo(to1);
    }

    private void setCc(final MimeMessage msg) throws MessagingException {
        final String cc = AddressFunctions.getCc(msg);
        email.setCc(cc);
    }

    private void setBcc(final MimeMessage msg) throws MessagingException {
        final String bcc = AddressFunctions.getBcc(msg);
        email.setBcc(bcc);
    }

    /**
     * The decoded subject goes both to the mail and to the cache read by getSubject.
     */
    private void setSubject(final String subject1) {
        final String subject = StringDecoder.checkEncoding(subject1);
        email.setSubject(subject);
        mailSubject = subject;
    }

    public String getSubject() {
        return mailSubject;
    }

    private void setUID(final String uid) {
        email.setUID(uid);
    }

    /**
     * Only the first In-Reply-To value is kept; a missing header leaves the field unset.
     */
    private void setInReplyToId(final String[] string) {
        if (string != null && string.length > 0) {
            email.setInReplyToId(string[0]);
        }
    }

    /**
     * Called from setMessage with the body's character count, so each text part that becomes the
     * body also resets the size.
     */
    private void setSize(final int size) {
        email.setSize(size);
    }

    /**
     * The mail gets a GregorianCalendar built from the date, and the cache holds a clone, so later
     * changes to the caller's Date affect neither.
     */
    private void setSent(final Date sent) {
        email.setSent(getDate(sent));
        sentDate = (Date) sent.clone();
    }

    /**
     * Formatted with the JVM default locale and time zone through Date.toLocaleString.
     */
    public String getSentDate() {
        return sentDate == null ? "" : sentDate.toLocaleString();
    }

    /**
     * Uses the default time zone and locale of the JVM.
     */
    private GregorianCalendar getDate(final Date d) {
        final GregorianCalendar g = new GregorianCalendar();
        g.setTime(d);
        return g;
    }

    private void setReceived(final GregorianCalendar receivedDate) {
        email.setReceived(receivedDate);
    }

    private void setReceived(final Date date) {
        setReceived(getDate(date));
    }

    private void setAccount(final DO_EmailAccount acc) {
        log.debug("Setting email account on email: " + acc);
        email.setEmailAccount(acc);
    }

    /**
     * Headers are gathered into Properties keyed by name, so a repeated header keeps only its last
     * value: three Received headers leave one. Properties.store escapes the text and adds a
     * timestamp comment line before the key=value lines. Elements that are not Header objects are
     * skipped.
     */
    private void setHeader(final Enumeration<?> allHeaders) throws IOException {
        try {
            final Properties props = new Properties();
            for (final Object o : Collections.list(allHeaders)) {
                if (o instanceof Header) {
                    final Header h = (Header) o;
                    props.put(h.getName(), h.getValue());
                }
            }
            final StringWriter s = new StringWriter();
            props.store(s, null);
            email.setHeader(s.toString());
        } catch (final IOException e) {
            log.error(e.getMessage(), e);
            throw new IOException(GET_HEADERS_EX, e);
        }
    }

    /**
     * Entry point of the recursive walk, used both for the top-level message and for nested
     * message/rfc822 parts.
     */
    private void setMessageAndAttachments(final MimeMessage message) throws MessagingException, IOException {
        extractParts(message);
    }

    /**
     * A failure anywhere in a part is wrapped once more with GET_PART_CONTENT_EX. Inside a
     * multipart, an exception from one child stops the remaining siblings from being processed,
     * because it propagates up through the loop.
     */
    private void extractParts(final Part part1) throws MessagingException {

        Part part = part1;
        try {

            // A TNEF part is converted with a fresh default Session, so its embedded text and
            // files are walked like ordinary MIME parts.
            if (TNEFUtils.isTNEFMimeType(part.getContentType())) {
                // get Multipart of the attachments & text message
                part = TNEFMime.convert(Session.getInstance(new Properties()), part);
            }

            Object content;
            // getContent throws UnsupportedEncodingException when the declared charset cannot be
            // decoded; the fallback below then handles the whole part.
            try {
                content = part.getContent();
            } catch (final UnsupportedEncodingException e1) {
                log.warn(e1.getMessage(), e1);
                // put alternative way to parse message
                final InputStream is = part.getInputStream();
                // The raw decoded stream is read as UTF-7, one char at a time, and becomes the
                // body. No size is set and no attachments are taken from this part, because the
                // method returns right after.
                final InputStreamReader isr = new InputStreamReader(is, "UTF-7");
                int c = isr.read();
                String d = "";
                while (c != -1) {
                    d += Character.valueOf((char) c);
                    c = isr.read();
                }
                email.setMessage(d);
                // HTML is assumed only when the text starts with '<'.
                if (d.startsWith("<")) {
                    email.setHtml(true);
                }
                else {
                    email.setHtml(false);
                }
                return; // leave here
            }
            // Check if content is multipart/

            if (content instanceof Multipart) {
                final Multipart multiPart = (Multipart) content;

                // Children are walked in order and each may set the body, so a later text part
                // replaces an earlier one.
                for (int i = 0; i < multiPart.getCount(); ++i) {
                    // Multipart and/or BodyPart (recursive)
                    extractParts(multiPart.getBodyPart(i));
                }
                // For a converted TNEF message the received date is reset to the current time.
                if (part instanceof TNEFMimeMessage) {
                    email.setReceived(new GregorianCalendar());
                }
                return;
            }

            /*
             * If we reached here, its not a Multipart, now _content_ may contain one of:
             * 
             * - Message-body to be treated as the text message of this 'Part' - An attachment to this part
             */
            final String disposition = part.getDisposition();
            final String description = part.getDescription();
            String contentType = part.getContentType();

            // A missing content type becomes "", so every prefix test fails and, without an
            // attachment or inline disposition, the part ends in the final attachment branch.
            if (contentType != null) {
                contentType = contentType.toLowerCase();
            }
            else {
                contentType = "";
            }

            // Parts whose description contains this marker text become neither body nor
            // attachment. The tests below run in order: nested message, attachment disposition,
            // inline disposition, then content type alone. For example, text/plain with
            // disposition attachment is stored as a file and not as the body.
            if (!(description != null && description.contains("AVG certification"))) {

                // A nested message is kept as an attachment and also walked. Its text parts may
                // therefore replace the outer body, and its files join this mail's attachment
                // list.
                if (contentType.startsWith(MESSAGE_RFC)) {
                    // Part includes a RFC822 message, Treat this as an
                    // attachment for this email.
                    addAttachment(part);
                    // A failure inside the nested message is only recorded as a warning, so the
                    // outer walk continues with the next part.
                    if (content instanceof MimeMessage) {
                        final MimeMessage subMessage = (MimeMessage) content;
                        try {
                            setMessageAndAttachments(subMessage);
                        }
                        catch (final MessagingException e) {
                            final String errormsg = e.getMessage() == null ? "" : e.getMessage();
                            final String fullinfo = email.getHeader() == null ? errormsg : errormsg + "\nHeader\n" + email.getHeader();
                            warnMessagingException = new MessagingException(fullinfo, e);
                        }
                    }
                }
                else if (disposition != null && disposition.equals(Part.ATTACHMENT)) {
                    // Part is intended to be an attachment of this email step
                    // through anyway.
                    addAttachment(part);
                }
                else if (disposition != null && disposition.equals(Part.INLINE)) {
                    // Inline text becomes the body; any other inline part, such as an image, is
                    // kept as an attachment.
                    if (contentType.startsWith(TEXT_HTML)) {
                        setMessage(part, true);
                    }
                    else if (contentType.startsWith(TEXT_PLAIN)) {
                        setMessage(part, false);
                    }
                    else {
                        // TODO inline could also mean html tags.. e.g. used for
                        // email signatures with <img src="cid:ooobellllleee">
                        // sometimes this is left to the email client to "down
                        // load" the picture, but could be put in
                        // attachments for us and substituted.
                        addAttachment(part);
                    }
                }
                else if (contentType.startsWith(IMAGE)) {
                    // Images don't want to be shown in the email view. Show in
                    // the attachment view.

                    addAttachment(part);

                }
                else if (contentType.startsWith(TEXT_PLAIN)) {
                    // Each text part replaces the body. In a multipart/alternative holding
                    // text/plain and then text/html, the html part is processed last, so the mail
                    // ends as html.
                    setMessage(part, false);

                }
                else if (contentType.startsWith(TEXT_HTML)) {
                    setMessage(part, true);
                }
                else if (contentType.startsWith("text/calendar")) {
                    // Calendar invitations are kept as attachments and also set the mail's
                    // calendar status.
                    addAttachment(part);
                    addEmailType(true);
                }
                else {
                    // Any other content type, including an empty one, is kept as an attachment.
                    addAttachment(part);
                }
                // A converted TNEF message that is not multipart also gets the current time as its
                // received date.
                if (part instanceof TNEFMimeMessage) {
                    email.setReceived(new GregorianCalendar());
                }
            }
        } catch (final Exception e) {
            // Runtime exceptions are caught here too, and every error leaves as a
            // MessagingException.
            log.error(e.getMessage(), e);
            throw new MessagingException(GET_PART_CONTENT_EX, e);
        }
    }

    /**
     * Sets the body from a text part. A string body is used as returned by getContent, which has
     * already applied the transfer encoding, and the mail size is its character count.
     */
    private void setMessage(final Part part, final boolean isHtml) throws MessagingException, IOException {
        try {
            final Object inObj = part.getContent();

            if (inObj instanceof String) {
                final String in = (String) inObj;

                // Check encoding of message
                final String[] arr = part.getHeader("Content-Transfer-Encoding");

                String decoded_message = in;
                // getContent has already decoded any base64 transfer encoding given in arr.

                if (decoded_message != null) {
                    // The size counts chars of the decoded text, not bytes of the raw part.
                    setSize(decoded_message.length());
                    email.setMessage(decoded_message);
                    email.setHtml(isHtml);
                }
            }
            else if (inObj instanceof SharedByteArrayInputStream) {
                // Each byte becomes the char with the same numeric value, with no charset applied.
                // The size is not updated in this branch.
                final SharedByteArrayInputStream inStream = (SharedByteArrayInputStream) inObj;
                log.debug("Reading from SharedInputStream");
                int c;
                final StringBuffer buf = new StringBuffer();
                while ((c = inStream.read()) != -1) {
                    buf.append((char) c);
                }
                email.setMessage(buf.toString());
                email.setHtml(isHtml);

                inStream.close();

            }
            else {
                // Any other content object is only logged, and the body stays as it was.
                log.warn("Content of unknown type:" + inObj.getClass());
            }
        }
        catch (final MessagingException e) {
            log.error(e.getMessage(), e);
            throw new MessagingException(GET_HEADERS_EX, e);
        }
        catch (final IOException e) {
            log.error(e.getMessage(), e);
            throw new IOException(GET_CONTENT_EX, e);
        }
    }

    /**
     * Builds one DO_Attach from the part's name, Content-ID, content type and data, with each step
     * rethrowing under its own message. The attachment is added to the list, and the mail marked
     * as having attachments, only after the data has been copied; a failure therefore adds nothing
     * and propagates to extractParts.
     */
    private void addAttachment(final Part part) throws MessagingException {
        final DO_Attach attachment = DO_Attach_Type.getInstance().createNewObj();
        String fileName;
        try {
            fileName = part.getFileName();
            fileName = StringDecoder.checkEncoding(fileName);
            fileName = StringDecoder.stripIllegalCharacters(fileName);
        } catch (final MessagingException e) {
            log.error(e.getMessage(), e);
            throw new MessagingException(GET_ATT_NAME_EX, e);
        }

        try {
            // The first Content-ID value is stored verbatim, so cid references in an html body can
            // be matched to it.
            final String[] cidHeaders = part.getHeader(CONTENT_ID);
            if (cidHeaders != null && cidHeaders.length > 0) {
                final String cid = cidHeaders[0];
                attachment.setContentId(cid);
            }
        } catch (final MessagingException e) {
            log.error(e.getMessage(), e);
            throw new MessagingException(GET_ATT_CONTENT_ID_EX, e);
        }

        try {
            final String contentType = part.getContentType().toLowerCase();
            if (contentType != null && !contentType.isEmpty()) {
                attachment.setContentType(contentType);
                // An unnamed calendar part gets a fixed .ics file name.
                if (fileName == null && contentType.startsWith("text/calendar")) {
                    fileName = "iCalendar.ics";
                }
            }
        } catch (final MessagingException e) {
            log.error(e.getMessage(), e);
            throw new MessagingException(GET_ATT_CONTENT_TYPE_EX, e);
        }

        try {

            // A name that is null or empty after decoding becomes "unknown", which is then used to
            // create the temporary file.
            if (fileName == null || fileName.isEmpty()) {
                fileName = "unknown";
            }

            final InputStream is = part.getInputStream();

            // available() serves only as a first estimate; when it returns 0, the size is taken
            // from the written file instead, so 0 available and a 2048-byte file give 2048.
            int size = is.available();
            final String contentType = part.getContentType(); // important! also
            // includes file
            // name .. with
            // space if exists
            if (contentType.startsWith("text/calendar")) {
                // Calendar data is read line by line in the platform charset, tabs become spaces,
                // and each line is written back with the platform line separator. The file length
                // can therefore differ from the original data.
                final BufferedReader rdr = new BufferedReader(new InputStreamReader(is));

                String newLine = "";
                final File file = TemporaryFileUtil.getTempFile(fileName, getClass().toString());

                final PrintWriter wrt = new PrintWriter(file);

                while ((newLine = rdr.readLine()) != null) {
                    // workaround to fix .. calendar track.. due to tab usage
                    // for some email clients
                    final String modLine = newLine.replaceAll("\t", " ");
                    wrt.println(modLine);

                }
                wrt.close();
                attachment.setAttachment(file);
                // The file length is a long, cast to int for the attachment size.
                size = (int) (size == 0 ? file.length() : size);
            }
            else {

                // Other data is copied byte for byte in 1 KB chunks. The finally block closes both
                // streams and computes the size even when the copy fails.
                final File file = TemporaryFileUtil.getTempFile(fileName, getClass().toString());

                final FileOutputStream fos = new FileOutputStream(file);
                try {
                    final byte[] buf = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }

                    attachment.setAttachment(file);

                } catch (final Exception e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    is.close();
                    fos.close();
                    size = (int) (size == 0 ? file.length() : size);
                }
            }
            attachment.setSize(size);

            attachments.add(attachment);
            this.email.setHasAttachments(true);
        } catch (final Exception e) {
            log.error(e.getMessage(), e);
            throw new MessagingException(GET_ATT_CONTENTS_EX, e);
        }
    }

    public DO_Mail getMail() {
        return email;
    }

    /**
     * Returns the internal list itself, so changes made by a caller affect what store_new stores.
     */
    public List<DO_Attach> getAttachments() {
        return attachments;
    }

    /**
     * Takes the update path only when the message id is non-empty, the mail is marked read and the
     * handler's check reports the id for this account. Because the constructor sets read to false,
     * a freshly built adapter goes to store_new unless the caller changes that flag.
     */
    public void store() throws DaishoDB_Exception {
        final String msgid = email.getMessageId();
        if (msgid != null && !msgid.isEmpty() && email.isRead() && mailHandler.isUIDExists(msgid, account)) {
            // msgid exists and is read.. just update the UID of that mail
            mailHandler.updateUID_and_MarkUnread(msgid, UID, DBConnectionType.EMAIL_FETCHING);
        }
        else {
            store_new();
        }
    }

    /**
     * Attaches every collected attachment and stores the mail over the email-fetching connection.
     * It can be called directly to skip the check in store.
     */
    public void store_new() throws DaishoDB_Exception {
        for (final DO_Attach attachment : attachments) {
            email.addForStoring(attachment, null);
        }

        mailHandler.store_without_notification(email, null, DBConnectionType.EMAIL_FETCHING);

        log.debug("Stored email");
    }
}
