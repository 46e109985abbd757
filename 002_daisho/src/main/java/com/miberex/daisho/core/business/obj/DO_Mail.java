/*
 * Represents one e-mail as a business object whose fields are typed attributes in the inherited
 * attrList, each looked up by the ID of an E_DaishoMailAttr entry and cast to its concrete
 * attribute class. Values such as the message id, sensitivity and read-report address are parsed
 * from the HEADER string as java.util.Properties, and header setters write the whole string back.
 * Attachments are queued in attachmentsToStore and attachmentsToDelete through the
 * dependent-object callbacks, and store() recomputes the has-attachments flag and the attachment
 * size, stores the mail through the superclass, and then writes and deletes the queued
 * attachments. Tags are cached in i_tags and filled from the TAG relation on first use, while
 * folder membership goes through the tag-node relationship handler.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_Clob;
import com.miberex.daisho.core.attributes.DA_CodestableFix;
import com.miberex.daisho.core.attributes.DA_DateTime;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_NMRelatedList;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.business.obj.DO_Mail_Type.E_DaishoMailAttr;
import com.miberex.daisho.core.interfaces.E_HeaderField;
import com.miberex.daisho.core.interfaces.E_MailCalendarStatus;
import com.miberex.daisho.core.interfaces.E_Mail_Flag;
import com.miberex.daisho.core.interfaces.E_Mail_Importance;
import com.miberex.daisho.core.interfaces.E_Mail_Reaction;
import com.miberex.daisho.core.interfaces.E_Mail_Sensitivity;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.core.interfaces.IDependentObjectProvider;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.core.utils.EmailAddressTokenizer;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;

public class DO_Mail extends DO_DaishoObject implements IDependentObjectProvider {

	
	/**
	 * Shared handler instances: getAttachments reads through attachHandler and the folder methods
	 * use node_mail_handler, while store and delete fetch the attachment handler again with
	 * getInstance.
	 */
	private static final DH_Attach_Handler attachHandler = DH_Attach_Handler.getInstance();
	private static final DH_TagNode_Mail_Relationship_Handler node_mail_handler = DH_TagNode_Mail_Relationship_Handler.getInstance();
	private static final Logger log = Logger.getLogger(DO_Mail.class);
	
	/**
	 * Type code accepted by getDependentObjects; any other code yields an empty list.
	 */
	public static final int ATTACHMENT = 1;
	
	/**
	 * Attachments added through addForStoring and not yet written; getAttachments appends them to
	 * the database list, and store() writes the modified ones and then empties the list, which is
	 * never null after construction.
	 */
	List<DO_Attach> attachmentsToStore = null;
	
	// attachments that are deleted from the db on the next store()
	List<DO_Attach> attachmentsToDelete = null; 
	
	/**
	 * Tag cache: getAllTags fills it once from the TAG relation, and setTag and removeTag keep it
	 * in step, so hasTag sees only tags loaded or set on this instance.
	 */
	List<I_Tag> i_tags = new ArrayList<I_Tag>(5);
	boolean areTagsReadFromDB = false;
	/**
	 * Listeners told about queued or removed attachments; the listener passed as source of a
	 * change is skipped so it does not hear its own change back.
	 */
	private List<IObjectTypeListener> typeListeners = new LinkedList<IObjectTypeListener>();
	/**
	 * True after setRead(false), false after setRead(true); it can also be overwritten directly
	 * through setWasJustSetToUnread.
	 */
	private boolean wasJustSetToUnread = false;
	
	/**
	 * Key of the last node passed to setTagNode, held only in memory and cleared by removeTagNode;
	 * it is not read back from the TAGNODE relation.
	 */
	private PrimaryKey tagNodeKey; 
	
	public DO_Mail() {
		this(DO_Mail_Type.getInstance());
	}
	
	public DO_Mail(DO_DaishoObjectType objectType) {
		super(objectType);
		// The pending list is created before the defaults are applied; getAttachments,
		// getDependentObjects and store iterate it without a null check.
		attachmentsToStore = new ArrayList<DO_Attach>();
		setDefaultValues();
	}

	@Override
	protected void setDefaultValues() {
		setHtml(true);
		setPriority(E_Mail_Importance.NORMAL);
		setCreated(new GregorianCalendar());
	}	
	
	@Override
	public void addDepObjectTypeListener(IObjectTypeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException();
		}
		typeListeners.add(listener);
	}

	@Override
	public void removeDepObjectTypeListener(IObjectTypeListener listener) {
		typeListeners.remove(listener);
	}

	/** returns "name <email@address.com>" */
	public String getFrom() {
		String from = this.getFromName();
		
		if ((from != null) && (!from.isEmpty()))  {
			from = "\"" + from + "\"";
			from += " <" + getFromAddress() + ">";
		}
		else { // no name
			from = getFromAddress();
		}
		
		if (from == null) {
			from = "";
		}

		return from;
	}
	

	public InternetAddress getFromInternetAddress() throws AddressException {
		// Parses the combined string from getFrom with strict syntax checking, so a malformed name
		// or address throws AddressException.
		return new InternetAddress(getFrom(), true);
	}
	
	/** may consist of more than one addresses */
	public List<InternetAddress> getToInternetAddresses() throws AddressException {
		// The TO attribute may hold several addresses in one string; the tokenizer splits it into
		// separate InternetAddress objects.
		EmailAddressTokenizer tokenizer = new EmailAddressTokenizer(this.getTo());
        return tokenizer.addresses();
	}
	
	public void setFrom(InternetAddress address) {
		// Splits the address into its personal name and bare address, and getFrom puts the two
		// back together.
		this.setFromName(address.getPersonal());
		this.setFromAddress(address.getAddress());
	}

	public String getFromName() {
		// Each accessor fetches its attribute by ID and casts it to the attribute class defined
		// for that ID; a mismatched cast would throw ClassCastException.
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.FROM_NAME.def.getAttrID());
		return attr.get();
	}

	public void setFromName(String from) {
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.FROM_NAME.def.getAttrID());
		attr.set(from);
		// Clearing the default flag marks the attribute as changed, which is what makes attrList
		// include it in the next store().
		attr.setDefault(false);
	}

	public String getFromAddress() {
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.FROM_ADDRESS.def.getAttrID());
		return attr.get();
	}

	public void setFromAddress(String from) {
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.FROM_ADDRESS.def.getAttrID());
		attr.set(from);
		attr.setDefault(false);
	}

	public String getReplyTo() {
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.REPLY_TO.def.getAttrID());
		return attr.get();
	}
	

	public void setReplyTo(String replyTo) {
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.REPLY_TO.def.getAttrID());
		attr.set(replyTo);
		attr.setDefault(false);
	}

	public String getTo() {
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.TO.def.getAttrID());
		return attr.get();
	}
	
	public void setTo(String to) {
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.TO.def.getAttrID());
		attr.set(to);
		attr.setDefault(false);
	}

	public String getCc() {
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.CC.def.getAttrID());
		return attr.get();
	}

	public void setCc(String cc) {
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.CC.def.getAttrID());
		attr.set(cc);
		attr.setDefault(false);
	}

	public String getBcc() {
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.BCC.def.getAttrID());
		return attr.get();
	}
	
	public void setBcc(String bcc) {
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.BCC.def.getAttrID());
		attr.set(bcc);
		attr.setDefault(false);
	}

	public String getSubject() {
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.SUBJECT.def.getAttrID());
		return attr.get();
	}

	public void setSubject(String subject) {
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.SUBJECT.def.getAttrID());
		attr.set(subject);
		attr.setDefault(false);
	}

	public String getMessageId() {
		// Reads the Message-ID from the parsed header and falls back to the alternate key when the
		// first one is absent; the result is null when neither key is present.
		Properties props = getHeaderProperties();
		String id = props.getProperty(E_HeaderField.MESSAGE_ID.toString());
		if (id == null) {
			id = props.getProperty(E_HeaderField.MESSAGE_ID_ALT.toString());
		}
		return id;
	}
	

	public String getUID() {
		// The UID is kept in the MESSAGE_ID attribute, which is separate from the Message-ID
		// header value returned by getMessageId.
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.MESSAGE_ID.def.getAttrID());
		return attr.get();
	}

	public void setUID(String UID) {
		// Null is stored as the empty string, so getUID returns an empty string rather than null
		// after this call.
		if (UID == null){
		    UID = "";
		}
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.MESSAGE_ID.def.getAttrID());
		attr.set(UID);
		attr.setDefault(false);
	}
	

	public String getInReplyToId() {
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.IN_REPLY_TO_ID.def.getAttrID());
		return attr.get();
	}
	

	public void setInReplyToId(String inReplyToId) {
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.IN_REPLY_TO_ID.def.getAttrID());
		attr.set(inReplyToId);
		attr.setDefault(false);
	}
	

	public String getHeader() {
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.HEADER.def.getAttrID());
		return attr.get();
	}
	

	public void setHeader(String header) {
		DA_String attr = (DA_String)attrList.get(E_DaishoMailAttr.HEADER.def.getAttrID());
		attr.set(header);
		attr.setDefault(false);
	}	
	

	public E_Mail_Sensitivity getSensitivity() {
		// When the header has no sensitivity entry, null is passed to getSensitivityByDecode.
		String sensitivity = getHeaderProperties().getProperty(E_HeaderField.SENSITIVITY.toString());
		return E_Mail_Sensitivity.getSensitivityByDecode(sensitivity); 
	}


	public void setSensitivity(E_Mail_Sensitivity sensitivity) {
		// Any exception from rewriting the header is printed and swallowed, and the header then
		// stays as it was.
		try {
			setHeaderProperties(E_HeaderField.SENSITIVITY.toString(), sensitivity.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	

	public String getReadReport() {
		// Returns the Disposition-Notification-To value from the header, or null when the header
		// has none.
		return getHeaderProperties().getProperty(E_HeaderField.DISPOSITION_NOTIFICATION_TO.toString());
	}


	public void setReadReport(String value) {
		try {
			setHeaderProperties(E_HeaderField.DISPOSITION_NOTIFICATION_TO.toString(), value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Round-trips the whole header through Properties: parse, replace one key, serialize.
	 * Properties.store writes a comment line and a timestamp line before the entries and does not
	 * keep the original key order. Properties rejects null keys and values, so both arguments must
	 * be non-null.
	 */
	public void setHeaderProperties(String key, String value) throws Exception {
		String header = getHeader();
		StringReader headerReader = new StringReader(header);
		Properties properties = new Properties();
		properties.load(headerReader);
		properties.setProperty(key, value);
		
		//write properties to string
		StringWriter writer = new StringWriter();
		properties.store(writer, "");
		setHeader(writer.toString());
	}

	/**
	 * Same round trip as setHeaderProperties; removing a key that is absent still rewrites the
	 * header in Properties format.
	 */
	public void removeHeaderProperty(String key) throws IOException {
		String header = getHeader();
		StringReader headerReader = new StringReader(header);
		Properties properties = new Properties();
		properties.load(headerReader);
		properties.remove(key);

		//write properties to string
		StringWriter writer = new StringWriter();
		properties.store(writer, "");
		setHeader(writer.toString());
	}
	
	/**
	 * Re-parses the header on every call and returns a new object, so changes to the returned
	 * Properties do not reach the header. An IOException is printed and an empty Properties object
	 * is returned instead.
	 */
	public Properties getHeaderProperties() {
		try {
			String header = getHeader();
			StringReader headerReader;
			headerReader = new StringReader(header);
			Properties properties = new Properties();
			properties.load(headerReader);
			return properties;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new Properties();
	}
	

	public String getMessage() {
		DA_Clob attr = (DA_Clob)attrList.get(E_DaishoMailAttr.MESSAGE.def.getAttrID());
		return attr.get();
	}
	

	public void setMessage(String message) {
		DA_Clob attr = (DA_Clob)attrList.get(E_DaishoMailAttr.MESSAGE.def.getAttrID());
		attr.set(message);
		attr.setDefault(false);
	}
	
	public void setMessage(InputStream in) {
		DA_Clob attr = (DA_Clob)attrList.get(E_DaishoMailAttr.MESSAGE.def.getAttrID());
		// The reader decodes the stream with the platform default charset.
		attr.set(new InputStreamReader(in)); //beware of deferred content loading, attachmens etc
		attr.setDefault(false);
	}

		
	public boolean isHtml() {
		DA_Boolean attr = (DA_Boolean)attrList.get(E_DaishoMailAttr.IS_HTML.def.getAttrID());
		return attr.getBoolean();
	}
	

	public void setHtml(boolean isHtml) {
		DA_Boolean attr = (DA_Boolean)attrList.get(E_DaishoMailAttr.IS_HTML.def.getAttrID());
		// Unlike most setters here, this one leaves the attribute's default flag untouched, as do
		// the other boolean, flag, priority, reaction and status setters.
		attr.set(isHtml);
	}

	
	public boolean isNeverRead() {
		DA_Boolean attr = (DA_Boolean)attrList.get(E_DaishoMailAttr.IS_NEVER_READ.def.getAttrID());
		return attr.getBoolean();
	}
	

	public void setNeverRead(boolean neverRead) {
		DA_Boolean attr = (DA_Boolean)attrList.get(E_DaishoMailAttr.IS_NEVER_READ.def.getAttrID());
		attr.set(neverRead);
	}	
	

	public int getMessageSize() {
		try{
			// A size of zero or less counts as not yet known and is worked out from the message
			// text.
			int size = ((DA_Int)attrList.get(E_DaishoMailAttr.SIZE.def.getAttrID())).getInt();
			
			if (!(size > 0)) {
				String message = getMessage();
				// The byte count uses the platform default encoding, so with UTF-8 the text héllo
				// counts as 6 bytes; the result is cached through setSize. Any exception, such as
				// a null message, makes the method return 0.
				byte[] bytes = message.getBytes();
				size = bytes.length;
				setSize(size);
			}
			
			return size;
		} catch (Exception e) {
			return 0;
		}

	}
	
	
	public int getEmailSize() {
		// Attachment sizes are added only when the has-attachments flag is set, and that flag is
		// recomputed by store().
		if (hasAttachments()) {
			return this.getMessageSize() + this.getAttachmentsSize();
		}
		else {
			return this.getMessageSize();
		}
	}

	private Long getAttachmentsSize_from_DB() {
		// Asks the database for the total attachment size of this mail's key; getAttachmentsSize
		// narrows the Long to an int.
		return DH_Attach_Handler.getInstance().getAttachmentsSize(this.getPrimaryKey());
	}

	
	public void setSize(int size) {
		DA_Int attr = (DA_Int)attrList.get(E_DaishoMailAttr.SIZE.def.getAttrID());
		attr.set(size);
		attr.setDefault(false);
	}
	

	public GregorianCalendar getCreated() {
		DA_DateTime attr = (DA_DateTime)attrList.get(E_DaishoMailAttr.CREATED.def.getAttrID());
		GregorianCalendar date = attr.getObj();
		if (date != null) {
			// Returns a clone so that changing the returned calendar does not change the stored
			// attribute; getSent and getReceived do the same.
			return (GregorianCalendar)date.clone();
		}
		return null;
	}
	

	public void setCreated(GregorianCalendar created) {
		DA_DateTime attr = (DA_DateTime)attrList.get(E_DaishoMailAttr.CREATED.def.getAttrID());
		attr.set(created);
		attr.setDefault(false);
	}
	

	public GregorianCalendar getSent() {
		DA_DateTime attr = (DA_DateTime)attrList.get(E_DaishoMailAttr.SENT.def.getAttrID());
		GregorianCalendar date = attr.getObj();
		if (date != null) {
			return (GregorianCalendar)date.clone();
		}
		return null;
	}
	

	public void setSent(GregorianCalendar sent) {
		DA_DateTime attr = (DA_DateTime)attrList.get(E_DaishoMailAttr.SENT.def.getAttrID());
		attr.set(sent);
		attr.setDefault(false);
	}


	public GregorianCalendar getReceived() {
		DA_DateTime attr = (DA_DateTime)attrList.get(E_DaishoMailAttr.RECEIVED.def.getAttrID());
		GregorianCalendar date = attr.getObj();
		if (date != null) {
			return (GregorianCalendar)date.clone();
		}
		return null;
	}
	

	public void setReceived(GregorianCalendar received) {
		DA_DateTime attr = (DA_DateTime)attrList.get(E_DaishoMailAttr.RECEIVED.def.getAttrID());
		attr.set(received);
		attr.setDefault(false);
	}		

	
	public List<DO_Attach> getAttachments() {
		// Combines the attachments stored in the database for this mail's key with the pending
		// unsaved ones. Attachments queued for deletion are still included, which store() relies
		// on when it subtracts their sizes.
		List<DO_Attach> ret = attachHandler.getAttachments(this.getPrimaryKey());
		for (DO_Attach attachment : this.attachmentsToStore) {
			ret.add(attachment);
		}
		return ret;
	}
	
	
	public boolean hasAttachments() {
		DA_Boolean attr = (DA_Boolean)attrList.get(E_DaishoMailAttr.HAS_ATTACHMENTS.def.getAttrID());
		return attr.getBoolean();
	}
	

	public void setHasAttachments(boolean hasAttachments) {
		DA_Boolean attr = (DA_Boolean)attrList.get(E_DaishoMailAttr.HAS_ATTACHMENTS.def.getAttrID());
		attr.set(hasAttachments);
	}

	
	public E_Mail_Flag getFlag() {
		DA_Int attr = (DA_Int) attrList.get(E_DaishoMailAttr.FLAG.def.getAttrID());
		// The flag is kept as an integer code and mapped back to the enum here.
		return E_Mail_Flag.getFlag(attr.getInt());
		
	}

	public void setFlag(E_Mail_Flag flag) {
		// Null is stored as NONE, so getFlag never sees a missing code set by this method.
		if (flag == null) {
			flag = E_Mail_Flag.NONE;
		}
		DA_Int attr = (DA_Int)attrList.get(E_DaishoMailAttr.FLAG.def.getAttrID());
		attr.set(flag.code);
	}
	

	public DO_Context getContext() {
		DA_ForeignKey fKAttr = (DA_ForeignKey)attrList.get(E_DaishoMailAttr.CONTEXT.def.getAttrID());
		return (DO_Context)fKAttr.getObj();
	}
	

	public void setContext(DO_Context context) {
		// A null context, or one still holding the placeholder key (not yet stored), is ignored
		// and the previous context is kept.
		if (context != null) {
			PrimaryKey key = context.getPrimaryKey();
			
			if (!key.equals(DO_DaishoObject.getPlaceholderKey())) {
				DA_ForeignKey attr = (DA_ForeignKey)this.attrList.get(E_DaishoMailAttr.CONTEXT.def.getAttrID());
				attr.set(key);
				attr.setDefault(false);
			}
		}
	}

	public DO_EmailAccount getEmailAccount() {
		DA_ForeignKey fKAttr = (DA_ForeignKey)attrList.get(E_DaishoMailAttr.ACCOUNT.def.getAttrID());
		return (DO_EmailAccount)fKAttr.getObj();
	}

	public PrimaryKey getEmailAccountKey() {
		DA_ForeignKey fKAttr = (DA_ForeignKey)attrList.get(E_DaishoMailAttr.ACCOUNT.def.getAttrID());
		return fKAttr.getKey();
	}
	
	public void setEmailAccount(DO_EmailAccount account) {
		DA_ForeignKey attr = (DA_ForeignKey)attrList.get(E_DaishoMailAttr.ACCOUNT.def.getAttrID());
		// A null account clears the foreign key but leaves the default flag as it is.
		if (account != null) {
			attr.set(account.getPrimaryKey());
			attr.setDefault(false);
		}
		else {
			attr.set(null);
		}
	}

	
	public E_Mail_Importance getPriority() {
		DA_Int attr = (DA_Int)attrList.get(E_DaishoMailAttr.IMPORTANCE.def.getAttrID());
		return E_Mail_Importance.getImportance(attr.getInt());
	}
	

	public void setPriority(E_Mail_Importance priority) {
		DA_Int attr = (DA_Int)attrList.get(E_DaishoMailAttr.IMPORTANCE.def.getAttrID());
		attr.set(priority.code);
	}
	

	public void setPriority(String priority) {
		// Case-insensitive match against the HIGH and LOW decode strings; any other text gives
		// NORMAL. The argument must not be null.
		if (priority.equalsIgnoreCase(E_Mail_Importance.HIGH.decode)) {
			setPriority(E_Mail_Importance.HIGH);
		} 
		else if (priority.equalsIgnoreCase(E_Mail_Importance.LOW.decode)) {
			setPriority(E_Mail_Importance.LOW);
		}
		else {
			setPriority(E_Mail_Importance.NORMAL);			
		}
	}
	
	
	public E_Mail_Reaction getReaction() {
		DA_Int attr = (DA_Int)attrList.get(E_DaishoMailAttr.REACTION.def.getAttrID());
		return E_Mail_Reaction.getReaction(attr.getInt());
	}
	
	
	public void setReaction(E_Mail_Reaction reaction) {
		DA_Int attr = (DA_Int)attrList.get(E_DaishoMailAttr.REACTION.def.getAttrID());
		attr.set(reaction.code);		
	}	
	
	public E_Mail_Status_Type getStatus() {
		DA_CodestableFix attr = (DA_CodestableFix)attrList.get(E_DaishoMailAttr.STATUS.def.getAttrID());
		// The status is stored as a code string in a fixed code table and mapped back to the enum
		// by getType.
		String code = attr.getValue(); 
		return E_Mail_Status_Type.getType(code);
	}
	
	
	public void setStatus(E_Mail_Status_Type flag) {
		DA_CodestableFix attr = (DA_CodestableFix)attrList.get(E_DaishoMailAttr.STATUS.def.getAttrID());
		attr.set(String.valueOf(flag.code()));		
	}	

	public void setRead(boolean isRead) {
		// Overwrites any answered or forwarded reaction: setRead(true) on a READ_ANSWERED mail
		// leaves it as plain READ.
		E_Mail_Reaction reaction = (isRead) ? E_Mail_Reaction.READ : E_Mail_Reaction.UNREAD;
		this.setReaction(reaction);
		wasJustSetToUnread = !isRead;
	}
	
	public boolean isRead() {
		E_Mail_Reaction reaction = getReaction();
		// Only the three read variants count as read; every other reaction returns false.
		switch (reaction) {
			case READ:
			case READ_ANSWERED:
			case READ_FORWARDED:
				return true;
			default:
				return false;
		}
	}

	public boolean isArchived() {
		DA_Boolean attr = (DA_Boolean)attrList.get(E_DaishoMailAttr.ARCHIVED.def.getAttrID());
		return attr.getBoolean();
	}

	public void setArchived(boolean isArchived) {
		DA_Boolean attr = (DA_Boolean)attrList.get(E_DaishoMailAttr.ARCHIVED.def.getAttrID());
		attr.set(isArchived);
	}
	
	
	public boolean isDontShow() {// A mail is stored in the database but should not be shown in UI.
		DA_Boolean attr = (DA_Boolean)attrList.get(E_DaishoMailAttr.DONT_SHOW.def.getAttrID());
		return attr.getBoolean();
	}
	
	public void setDontShow(boolean isDontShow) {// A mail is stored in the database but should not be shown in UI.
		DA_Boolean attr = (DA_Boolean)attrList.get(E_DaishoMailAttr.DONT_SHOW.def.getAttrID());
		attr.set(isDontShow);
	}


	public void setDeleted(boolean isDeleted) {
		DA_Boolean attr = (DA_Boolean)attrList.get(E_DaishoMailAttr.DELETED.def.getAttrID());
		attr.set(isDeleted);
	}

	public boolean isDeleted() {
		DA_Boolean attr = (DA_Boolean)attrList.get(E_DaishoMailAttr.DELETED.def.getAttrID());
		return attr.getBoolean();
	}
	
	public List<I_Tag> getAllTags() {
		// Loads the TAG relation once and merges it into the cache without duplicates, keeping
		// tags already added through setTag. A RuntimeException is swallowed and the loaded flag
		// stays false, so the next call tries again. Each related object must implement I_Tag or
		// the cast fails.
		if (!areTagsReadFromDB) {
			try {
				DA_NMRelatedList attr = (DA_NMRelatedList)attrList.get(E_DaishoMailAttr.TAG.def.getAttrID());
				List<Pair<DO_Relationship, DO_DaishoObject>> list = attr.getObjectsInRelation();
				for (Pair<DO_Relationship, DO_DaishoObject> pair : list) {
					I_Tag tag = (I_Tag)pair.getE2();
					if (!i_tags.contains(tag)) {
						i_tags.add(tag);
					}
				}
				areTagsReadFromDB = true;
			} catch (RuntimeException e) {}
		}
		
		return i_tags;
	}	
	

	/**
	 * Returns the live cache without touching the database, so before getAllTags it holds only
	 * locally set tags.
	 */
	public final List<I_Tag> getAllTagsCachedOnly() {
		return i_tags;
	}	

	
	/**
	 * Keeps only DO_Tag entries and drops duplicates.
	 */
	public List<DO_Tag> getTagsSet() {
		List<I_Tag> list = getAllTags();
		List<DO_Tag> ret = new ArrayList<DO_Tag>();
		for (I_Tag tag : list) {
			if (tag instanceof DO_Tag) {
				if (!ret.contains(tag))
					ret.add((DO_Tag)tag);
			}
		}
		return ret;
	}
	
	public List<Pair<DO_Relationship, DO_DaishoObject>> getAllTagRelations(IConcreteOrder order) {
		DA_NMRelatedList attr = (DA_NMRelatedList)attrList.get(E_DaishoMailAttr.TAG.def.getAttrID());
		// Unlike getAllTags, this queries the relation on every call and bypasses the cache; a
		// null order is passed through as is.
		return attr.getObjectsInRelation(null, order);
	}
	
	public List<Pair<DO_Relationship, DO_DaishoObject>> getAllTagRelations() {
		return getAllTagRelations(null);
	}

	
	public boolean hasTag(I_Tag tag) {
		return i_tags.contains(tag);
	}
	
	public void setTag(DO_Tag tag, boolean notify) {
		// A new relationship object is created on every call. A database failure is only printed,
		// and the tag is still added to the cache.
		DA_NMRelatedList attr = (DA_NMRelatedList)getAttr(E_DaishoMailAttr.TAG.def.getAttrID());
		DO_TagMail_Relationship rel = DO_TagMail_RelationshipType.getInstance().createNewObj();
		Pair<DO_TagMail_Relationship, DO_Tag> pair = new Pair<DO_TagMail_Relationship, DO_Tag>(rel, tag);
		try {
			attr.storeRelation(pair.getE2(), pair.getE1(), notify);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		attr.setDefault(false); // if set to true, attrList will not detect
						   		// modifications and therefore not run store()
		if (!i_tags.contains(tag)) {
			i_tags.add(tag);
		}
	}

	public void removeTag(DO_Tag tag) {
		// The assert is checked only when assertions are enabled; the relation is deleted first
		// and the cache entry is then removed.
		assert tag != null;
		DA_NMRelatedList attr = (DA_NMRelatedList)getAttr(E_DaishoMailAttr.TAG.def.getAttrID());
		attr.deleteRelation(tag);
		i_tags.remove(tag);
	}
	
	public void setTagNode(DO_TagNode tagNode, boolean notify) {
		DA_NMRelatedList attr = (DA_NMRelatedList)getAttr(E_DaishoMailAttr.TAGNODE.def.getAttrID());
		DO_TagNode_Mail_Relationship rel = DO_TagNode_Mail_Relationship_Type.getInstance().createNewObj();
		Pair<DO_TagNode_Mail_Relationship, DO_TagNode> pair = new Pair<DO_TagNode_Mail_Relationship, DO_TagNode>(rel, tagNode);
		// The key is recorded before the relation is stored, so it stays set even if storing
		// fails.
		this.tagNodeKey = tagNode.getPrimaryKey();
		try {
			attr.storeRelation(pair.getE2(), pair.getE1(), notify);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		attr.setDefault(false); // if set to true, attrList will not detect
						   		// modifications and therefore not run store()
	}
	
	public PrimaryKey getTagNodeKey(){
		return tagNodeKey;
	}

	public void removeTagNode(DO_TagNode tagNode) {
		assert tagNode != null;
		DA_NMRelatedList attr = (DA_NMRelatedList)getAttr(E_DaishoMailAttr.TAGNODE.def.getAttrID());
		attr.deleteRelation(tagNode);
		this.tagNodeKey = null;
	}
	
	/**
	 * Adds this mail to the folder by changing the appropriate relation object or create one.
	 * The UID is set accordingly.
	 * @param node A folder where the mail should be added.
	 */
	public void addToFolder(DO_TagNode node) {
		// The handler's return code selects the case: 0 means there was no relation to this folder
		// yet, 1 means an existing relation was updated, and -1 means the query failed; any other
		// value is neither handled nor logged.
		int ret = node_mail_handler.markRemovedFromFolder(node, this, false);
		if (ret == 0) {
			DO_Tag tag = (DO_Tag)node.getTag();
			//set the folder as a tag
			this.setTag(tag, true);
			//store the folder node as tag node
			this.setTagNode(node, true);
			
			// Only non-local folders hand out UIDs: the mail takes the node's next local UID, and
			// the node's counter is advanced only after that, so the mail keeps the current value.
			if (!node.isLocalFolder()) {
				long uid = node.getUIDNextLocal();
				node_mail_handler.updateUID(this, node, uid);
				node.increaseUIDNext();
			}
			log.info("Relation is set");
		}
		else if (ret == 1) {
			log.info("Email already exists in the folder, updated status");
		}
		else if (ret == -1) {
			log.info("Query error");
		}
	}
	
	/**
	 * Removes this mail from the folder by marking the relation object removed.
	 * @param node An existing folder from where the mail is to be removed. 
	 */
	public void removeFromFolder(DO_TagNode node) {
		// Marks the relation as removed; the return code is ignored.
		node_mail_handler.markRemovedFromFolder(node, this, true);
	}

	@Override
	public void addForStoring(DO_DaishoObject obj, IObjectTypeListener source) {
		// Objects that are not DO_Attach are ignored and trigger no notification. A newly queued
		// attachment is reported with preStore_created and one already queued with
		// preStore_updated, and each listener receives its own one-element list.
		boolean created = false;
		if (obj instanceof DO_Attach) {
			DO_Attach attachment = (DO_Attach)obj;
			if (!attachmentsToStore.contains(attachment)) {
				attachmentsToStore.add(attachment);
				created = true;
			} 
			
			for (IObjectTypeListener listener : typeListeners) {
				if (listener != source) {
					ArrayList<DO_DaishoObject> list = new ArrayList<DO_DaishoObject>();
					list.add(obj);
					if (created) {
						listener.preStore_created(null, list);
					}
					else {
						listener.preStore_updated(null, list);
					}
				}
			}
		}
	}

	@Override
	public void deleteFromDependentObj(DO_DaishoObject obj, IObjectTypeListener source) {
		// The object is cast without a check, so anything other than a DO_Attach throws
		// ClassCastException.
		DO_Attach attachment = (DO_Attach)obj;
		if (this.attachmentsToDelete == null) {
			this.attachmentsToDelete = new ArrayList<DO_Attach>();
		}
		if (!attachmentsToDelete.contains(attachment)) {
			// An attachment that still has the placeholder key was never stored, so it is only
			// taken out of the store queue and not queued for database deletion. Listeners are
			// told even when the attachment was already queued and nothing changed.
			if (!attachment.getPrimaryKey().equals(DO_DaishoObject.getPlaceholderKey())) {
				this.attachmentsToDelete.add(attachment);
			}
			if (attachmentsToStore.contains(attachment)) {
				this.attachmentsToStore.remove(attachment);
			}
		}
		
		for (IObjectTypeListener listener : typeListeners) {
			if (listener != source) {
				listener.preStore_deleted(null, null);
			}
		}
	}


	public List<DO_DaishoObject> getDependentObjects(Integer type) {
		List<DO_DaishoObject> ret = new ArrayList<DO_DaishoObject>();
		// The Integer is unboxed by the switch, so a null type throws NullPointerException. Only
		// pending unsaved attachments are returned, not the ones already in the database.
		switch (type) {
			case ATTACHMENT:
				for (DO_Attach attachment : this.attachmentsToStore) {
					ret.add(attachment);
				}
				break;
			default:
				break;
		}
		return ret;
	}
	
	/**
	 * Stores this mail. Attachments also will be stored.
	 * 
	 * Attachments to be stored are set to this mail and then stored.
	 * The list of stored-to-be attachments is emptied after storing the 
	 * attachments. Attachments marked for deletion are deleted and the
	 * list of deleted attachments is reset.
	 */
	@Override
	protected void store() throws DaishoDB_Exception {
		// Delegates with a null connection type.
		store(null);
	}

	
	/**
	 * Stores this mail. Attachments also will be stored.
	 * 
	 * Attachments to be stored are set to this mail and then stored.
	 * The list of stored-to-be attachments is emptied after storing the 
	 * attachments. Attachments marked for deletion are deleted and the
	 * list of deleted attachments is reset.
	 */
	@Override
	public void store(DBConnectionType connType) throws DaishoDB_Exception {

		List<DO_Attach> attachments = getAttachments();
		boolean hasAttachment;
		// The flag is false when there are no attachments, or when every listed attachment is
		// queued for deletion.
		if (!attachments.isEmpty()){
			if (attachmentsToDelete != null && attachmentsToDelete.containsAll(attachments)){
				hasAttachment = false;
			} else {
				hasAttachment = true;
			}
		}
		else {
			hasAttachment = false;
		}
		setHasAttachments(hasAttachment);
		int attachSize = 0;
		if (hasAttachment) {
			// For example, with listed attachments of 100 and 50 bytes and the 50-byte one queued
			// for deletion, the flag is true and the stored size is 100.
			for (DO_Attach attachment : attachments) {
				attachSize += attachment.getSize();
			}
			if (attachmentsToDelete != null) {
				for (DO_Attach attachment : attachmentsToDelete) {
					attachSize -= attachment.getSize();
				}
			}
		}
		setAttachmentsSize(attachSize);
		// The mail itself is written before its attachments, and setMail then links each
		// attachment to this mail.
		super.store(connType);
			
		// setting back so that attachments are associated to mail
		for (DO_Attach attachment : attachmentsToStore) {
			// Only modified pending attachments are written; unmodified ones leave the queue
			// without being stored when it is cleared.
			if(attachment.isModified()) {
				attachment.setMail(this);
				DH_Attach_Handler.getInstance().store(attachment, null);
			}
		}
		attachmentsToStore.clear();
		
		if (attachmentsToDelete != null) {
			for (DO_Attach attachment : attachmentsToDelete) {
				DH_Attach_Handler.getInstance().delete(attachment, null);
			}
			// Reset to null rather than cleared; deleteFromDependentObj creates the list again on
			// demand.
			attachmentsToDelete = null;
		}
	}
	
	/**
	 * Deletes this mail from the DB. If there are attachments, they will be
	 * deleted too.
	 */
	@Override
	public void delete() throws DaishoDB_Exception {
		// The list includes pending unsaved attachments, and all of them go to the handler's
		// delete before the mail itself is deleted.
		List<DO_Attach> attachments = getAttachments();
		if (attachments != null && !attachments.isEmpty()) {
			DH_Attach_Handler handler = DH_Attach_Handler.getInstance();
			for (DO_Attach attachment : attachments) {
				handler.delete(attachment, null);
			}
		}
		super.delete();

	}

	public E_MailCalendarStatus getCalendarStatus() {
		DA_Int attr = (DA_Int)attrList.get(E_DaishoMailAttr.CAL_STATUS.def.getAttrID());
		// Unlike the other getters, this one tolerates a missing attribute and returns NONE.
		if (attr == null) {
			return E_MailCalendarStatus.NONE;
		}
		return E_MailCalendarStatus.getStatus(attr.getInt());
	}

	public void setCalendarStatus(E_MailCalendarStatus status) {
		DA_Int attr = (DA_Int)attrList.get(E_DaishoMailAttr.CAL_STATUS.def.getAttrID());
		attr.set(status.code);
	}
	

	public void setAttachmentsSize(int attachSize) {
		DA_Int attr = (DA_Int)attrList.get(E_DaishoMailAttr.ATTACHMENTSIZE.def.getAttrID());
		attr.set(attachSize);
		attr.setDefault(false);
	}
	

	public int getAttachmentsSize() {
		
		DA_Int attr = (DA_Int)attrList.get(E_DaishoMailAttr.ATTACHMENTSIZE.def.getAttrID()); 
		// The cached value is used when it is nonzero or when the mail has no attachments; a
		// cached 0 on a mail flagged with attachments, or a missing attribute, makes it ask the
		// database.
		if (attr != null && (attr.getInt() != 0 || !hasAttachments())) {
			return attr.getInt();
		}
		else {
			// cached size is missing although the mail has attachments
			return getAttachmentsSize_from_DB().intValue();
		}
	}
	
	
	public boolean wasJustSetToUnread() {
		return wasJustSetToUnread;
	}
	
	public void setWasJustSetToUnread(boolean unread) {
		this.wasJustSetToUnread = unread;
	}
	
	
	
	public boolean isSent() {
		// Compares the status with the SENT enum constant by identity; isReceived does the same
		// with RECEIVED.
		if (this.getStatus() == E_Mail_Status_Type.SENT) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isReceived() {
		if (this.getStatus() == E_Mail_Status_Type.RECEIVED) {
			return true;
		}
		else {
			return false;
		}
	}	
	public boolean isIMAPMail() {
		// Plain boolean attribute; setIMAPMail does not clear its default flag.
		DA_Boolean attr = (DA_Boolean)attrList.get(E_DaishoMailAttr.IS_IMAP.def.getAttrID());
		return attr.getBoolean();
	}
	public void setIMAPMail(boolean isIMAPMail) {
		DA_Boolean attr = (DA_Boolean)attrList.get(E_DaishoMailAttr.IS_IMAP.def.getAttrID());
		attr.set(isIMAPMail);
	}
}
