/*
 * Describes the mail object type to the persistence layer: one enum lists every stored mail
 * attribute with its id, column, value type and relationship, a second lists the attributes a mail
 * list may be ordered by, and a private method builds the table indices. The private constructor
 * hands all three to initializeAttributes in the superclass, once, when getInstance first builds
 * the singleton. That singleton then acts as the factory for new mails and names the handler,
 * schema, table and paging connection type. It can also check whether an existing mail table's
 * message column still has the declared type.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeIndexDef;
import com.miberex.daisho.core.attributes.order.AttributeOrderableDef;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IIndexDef;
import com.miberex.daisho.core.attributes.order.IOrderableDef;
import com.miberex.daisho.core.codestable.Mail_Codestables;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.DaishoColumnStructure;
import com.miberex.tools.DB.Schema;

import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public class DO_Mail_Type extends DO_DaishoObjectType {
	/**
	 * Each constant wraps one attribute definition, and the ids run from 101 to 134, one per
	 * constant in declaration order. Strings such as ON DELETE SET NULL or DEFAULT '0' are SQL
	 * column clauses.
	 */
	public static enum E_DaishoMailAttr {
		FROM_NAME(new DA_AttrDef(E_DA_AttrType.STRING, 101,    "from_name",           "the name of the person who sent this email", "", 256)),
		FROM_ADDRESS(new DA_AttrDef(E_DA_AttrType.STRING, 102,	"from_address",        "the email address of the person who sent this email", "", 256)),
		REPLY_TO(new DA_AttrDef(E_DA_AttrType.STRING, 103,	    "reply_to",            "the reply to address of the person who sent this emial (may be different to from address)", "", 256)),
		TO(new DA_AttrDef(E_DA_AttrType.STRING, 104,	    "to",  			       "a list of email addresses from the 'To' field in an email", "", 32672)),
		CC(new DA_AttrDef(E_DA_AttrType.STRING, 105,	    "cc",  			       "a list of email addresses from the 'Cc'(Carbon Copy) field in an email", "", 32672)),
		BCC(new DA_AttrDef(E_DA_AttrType.STRING, 106,	    "bcc",  		       "a list of email addresses from the 'Bcc'(Blind Carbon Copy) field in an email", "", 32672)),
		SUBJECT(new DA_AttrDef(E_DA_AttrType.STRING, 107,	    "subject",  	       "the subject of the email", "", 256)),
		MESSAGE_ID(new DA_AttrDef(E_DA_AttrType.STRING, 108,	"message_id",          "the mail id - a unique identifier of this email, most likely a hash", "", 256)),
		IN_REPLY_TO_ID(new DA_AttrDef(E_DA_AttrType.STRING, 109, "in_reply_to_id",       "the mail id that this email replies to", "", 256)),
		HEADER(new DA_AttrDef(E_DA_AttrType.STRING, 110,		"header",              "the email header - only for received email", "", 32672)),
		/**
		 * MESSAGE is the only CLOB attribute, and isEmailTablesStructureOK compares the live
		 * column type against this type's name.
		 */
		MESSAGE(new DA_AttrDef(E_DA_AttrType.CLOB, 111,		    "message",             "the message that was sent with this email", "")),
		IS_HTML(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 112,		"is_html",             "true if this emial is html", "")),
		SIZE(new DA_AttrDef(E_DA_AttrType.INT, 113,             "size",                "the size of the message without it's attachments", "")),
		CREATED(new DA_AttrDef(E_DA_AttrType.DATETIME, 114,     "created",             "the datetime that the email was created", "")),
		SENT(new DA_AttrDef(E_DA_AttrType.DATETIME, 115,        "sent",                "the datetime that the email was sent", "")),
		RECEIVED(new DA_AttrDef(E_DA_AttrType.DATETIME, 116,    "received",            "the datetime that the email was received", "")),
		ATTACHMENTS(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 117, "attachments", "a relationship to a list of attachments to this email", "", E_DaishoRelationship.MAIL_ATTACHMENT.def)),
		HAS_ATTACHMENTS(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 118, "has_attachments", "true if this emial has any attachments - used for indexing", "")),
		/**
		 * The constant is IMPORTANCE but the column is priority; the matching orderable is named
		 * PRIORITY.
		 */
		IMPORTANCE(new DA_AttrDef(E_DA_AttrType.INT, 119, "priority", "the priority of this email (high, normal, low etc)", "")),
		/**
		 * STATUS takes its fixed code set from the Mail_Codestables singleton.
		 */
		STATUS(new DA_AttrDef(E_DA_AttrType.CODESTABLEFIX, 120, "status", "state of the email (sent, inbox, draft, waiting)", "status", "", Mail_Codestables.getInstance())), 
		DELETED(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 121, "deleted", "whether the email is deleted or not", "")), 
		REACTION(new DA_AttrDef(E_DA_AttrType.INT, 122, "reaction", "the reaction to the email(none, forward, reply)", "")),
		CONTEXT(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 123, "context", "the foreign key of a context", "", E_DaishoRelationship.CONTEXT_MAIL.def)),
		/**
		 * Per its ON DELETE SET NULL clause, deleting an account nulls this key instead of
		 * removing the mail; CONTEXT carries no such clause.
		 */
		ACCOUNT(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 124, "account", "the foreign key of the account to which this mail belongs", "ON DELETE SET NULL", E_DaishoRelationship.ACCOUNT_MAIL.def)), 
		/**
		 * TAG and TAGNODE use NM_RELATED_LIST, with the mail on the RIGHT part of the TAG_MAIL and
		 * TAGNODE_MAIL_RELATIONSHIP relationships.
		 */
		TAG(new DA_AttrDef(E_DA_AttrType.NM_RELATED_LIST, 125, "tag", "the mail tags", "", 
				E_DaishoRelationship.TAG_MAIL.def, E_RelationshipPart.RIGHT)),
		/**
		 * ARCHIVED, DONT_SHOW and IS_IMAP default to '0' in SQL, while the other booleans have no
		 * default clause.
		 */
		ARCHIVED(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 126, "archived", "whether the email is archived or not", "DEFAULT '0'")),
		FLAG(new DA_AttrDef(E_DA_AttrType.INT, 127, "flag", "the mail flag for emails imported from outlook", "")),
		/**
		 * Stored under the column is_read.
		 */
		IS_NEVER_READ(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 128, "is_read", "whether an email has ever been read before", "")), 
		CAL_STATUS(new DA_AttrDef(E_DA_AttrType.INT, 129, "cal_status", "whether an email is a calendar and if yes its status", "")), 
		DONT_SHOW(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 130, "dont_show", "whether we show u r not attendee message", "DEFAULT '0'")), 
		ATTACHMENTSIZE(new DA_AttrDef(E_DA_AttrType.INT, 131, "attachsize", "the size of the message's attachments", "")),  
		TAGNODE(new DA_AttrDef(E_DA_AttrType.NM_RELATED_LIST, 132, "tagnode", "the tagnode emails in", "", 
                E_DaishoRelationship.TAGNODE_MAIL_RELATIONSHIP.def, E_RelationshipPart.RIGHT)),
		IS_IMAP(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 133, "is_imap", "whether an email is imap message", "DEFAULT '0'")),
		HISTORY(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 134, "history", "history entries related to this email", "", E_DaishoRelationship.EMAIL_HISTORY.def));

		public DA_AttrDef def;
		E_DaishoMailAttr(DA_AttrDef def) {
			this.def = def;
		}
		/**
		 * Builds a fresh list on every call in declaration order, which sets the order in which
		 * attributes reach initializeAttributes.
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_DaishoMailAttr attr : values()) {
				ret.add(attr.def);
			}
			return ret;
		}
	}
	
	/**
	 * Each constant orders by exactly one mail attribute. Attributes absent here, such as MESSAGE
	 * or HEADER, are not offered as orderables by this type.
	 */
	public static enum E_MailOrderables {
		FROM_NAME(new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoMailAttr.FROM_NAME.def})),
		FROM_ADDRESS(new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoMailAttr.FROM_ADDRESS.def})),
		REPLY_TO(new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoMailAttr.REPLY_TO.def})),
	    TO(new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoMailAttr.TO.def})),
	    CC(new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoMailAttr.CC.def})),
	    BCC(new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoMailAttr.BCC.def})),
		SUBJECT(new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoMailAttr.SUBJECT.def})),
		SIZE(new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoMailAttr.SIZE.def})),
		CREATED(new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoMailAttr.CREATED.def})),
		SENT(new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoMailAttr.SENT.def})),
		RECEIVED(new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoMailAttr.RECEIVED.def})),
		STATUS(new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoMailAttr.STATUS.def})),
		REACTION(new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoMailAttr.REACTION.def})),
		PRIORITY(new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoMailAttr.IMPORTANCE.def})),
		HAS_ATTACHMENTS(new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoMailAttr.HAS_ATTACHMENTS.def})),
		FLAG(new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoMailAttr.FLAG.def}));
		public final IOrderableDef def;
		E_MailOrderables(IOrderableDef def) {
			this.def = def;
		}
		
		/**
		 * Copies the wrapped definitions into a new array sized to the constant count, 16, keeping
		 * declaration order.
		 */
		public static IOrderableDef[] getOrderableDefs() {
			E_MailOrderables[] values = E_MailOrderables.values();
			IOrderableDef[] ret = new IOrderableDef[values.length];
			for (int i=0; i<values.length; i++) {
				ret[i] = values[i].def;
			}
			return ret;
		}
	}
	
	private static Logger logger = Logger.getLogger(DO_DaishoObjectType.class);
	/**
	 * Builds the six index definitions fresh on each call; the locals only shorten references to
	 * the enum's definitions.
	 */
	private IIndexDef[] getIndexDefs() {
		DA_AttrDef FROM_NAME = E_DaishoMailAttr.FROM_NAME.def;
		DA_AttrDef FROM_ADDRESS = E_DaishoMailAttr.FROM_ADDRESS.def;
		DA_AttrDef SENT = E_DaishoMailAttr.SENT.def;
		DA_AttrDef RECEIVED = E_DaishoMailAttr.RECEIVED.def;
		DA_AttrDef ARCHIVED = E_DaishoMailAttr.ARCHIVED.def;
		DA_AttrDef STATUS = E_DaishoMailAttr.STATUS.def;
		DA_AttrDef DELETED = E_DaishoMailAttr.DELETED.def;
		DA_AttrDef MESSAGE_ID = E_DaishoMailAttr.MESSAGE_ID.def;
		DA_AttrDef EMAIL_ACCOUNT = E_DaishoMailAttr.ACCOUNT.def;
		// The array size must match the number of assignments below, since an unfilled slot would
		// stay null.
		IIndexDef indicies[] = new IIndexDef[6];
		// Indices are numbered 1 to 6 in array order by their first argument.
		indicies[0] = new AttributeIndexDef(1, new DA_AttrDef[] {FROM_NAME, FROM_ADDRESS}, E_OrderModifier.ASC);
		// The single-column indices on sent and received are flagged OBSOLETE with a false flag,
		// unlike the other four, which use the shorter constructor.
		indicies[1] = new AttributeIndexDef(2, SENT, E_OrderModifier.ASC, AttributeIndexDef.E_INDEX_OBSOLETE.OBSOLETE, false);
		indicies[2] = new AttributeIndexDef(3, RECEIVED, E_OrderModifier.ASC, AttributeIndexDef.E_INDEX_OBSOLETE.OBSOLETE, false);
		// Composite indices 4 and 5 share the prefix status, archived, deleted and differ only in
		// the last column: received here, sent in the next.
		indicies[3] = new AttributeIndexDef(4, new DA_AttrDef[] {STATUS, ARCHIVED, DELETED, RECEIVED}, E_OrderModifier.ASC);
		indicies[4] = new AttributeIndexDef(5, new DA_AttrDef[] {STATUS, ARCHIVED, DELETED, SENT}, E_OrderModifier.ASC);
		// Pairs the account key with message_id, so a given message id can be looked up within one
		// account.
		indicies[5] = new AttributeIndexDef(6, new DA_AttrDef[] {EMAIL_ACCOUNT, MESSAGE_ID}, E_OrderModifier.ASC);
		return indicies;
	}
	
	/**
	 * Passes the MAIL type id to the superclass first, then registers attributes, orderables and
	 * indices in that argument order. getIndexDefs is an instance method, but it reads only enum
	 * statics and no fields of this object.
	 */
	private DO_Mail_Type() {
		super(DO_DaishoObjectType.E_DaishoObjType.MAIL.id);
		this.initializeAttributes(E_DaishoMailAttr.getDefs(), 
				E_MailOrderables.getOrderableDefs(),
				this.getIndexDefs());
	}
	
	/**
	 * Null until the first getInstance call, which builds the one type object that later calls
	 * return.
	 */
	private static DO_Mail_Type instance = null;
	public static DO_Mail_Type getInstance() {
		if (instance == null) {
			instance = new DO_Mail_Type();
		}
		return instance;
	}

	@Override
	public DO_Mail createNewObj() {
		// The new mail is bound to this type and has setDefaultValues applied before callers see
		// it.
		DO_Mail email = new DO_Mail(this);
		email.setDefaultValues();
		return email;
	}

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_Mail_Handler.getInstance();
	}

	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	@Override
	public String getSQLTableName() {
		// Upper-cases with a fixed English locale so the name is always MAILS. Under a Turkish
		// default locale, the i in mails would become a dotted capital I.
		return "mails".toUpperCase(Locale.ENGLISH);
	}
	
	@Override
	public DBConnectionType getPagingConnectionType() {
		return DBConnectionType.EMAIL_PAGING;
	}

	/**
	 * Checks whether the message column of the mail table has the expected column type.
	 */
	public boolean isEmailTablesStructureOK(Connection connection) {
		// Starts as true, so a missing table or a missing message column both count as OK; only a
		// message column of another type yields false.
		boolean ret = true;
		logger.debug("Check: " + this.getSQLTableName());
		if (DBUtils.tableExists(connection,	this.getSQLSchema(),this.getSQLTableName())) {
			HashMap<String, DaishoColumnStructure> currTable = null;
			// Looked up below by the message attribute's column name, upper-cased with the English
			// locale.
			currTable = DBUtils.getTableStructure(connection, Schema.PERS_SCHEMA, this.getSQLTableName());
			
			// Fetches the registered attribute type by id, so the column name comes from this
			// type's own attribute registry.
			DA_DaishoAttrType attrType = this.getAttrType(E_DaishoMailAttr.MESSAGE.def.getAttrID()); 
			
			String attrName = attrType.getSQL_ColumnString().toUpperCase(Locale.ENGLISH);
			if (currTable.containsKey(attrName)) {
				DaishoColumnStructure currColumn = currTable.get(attrName);
				// The expected type is the enum constant's name, CLOB for MESSAGE, compared
				// ignoring case. A column reported as clob passes, while VARCHAR makes the check
				// return false.
				String type = E_DaishoMailAttr.MESSAGE.def.getType().name();
				if (!currColumn.getType().equalsIgnoreCase(type)) {
					logger.debug("Column " + currColumn.getSqlColName() + " is not of type " + type);
					ret = false;
				}
			}
		}
		return ret;
		
	}
}
