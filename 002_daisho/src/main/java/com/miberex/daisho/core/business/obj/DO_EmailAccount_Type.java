/*
 * Describes how email accounts are stored. The nested enum holds one attribute definition per
 * stored value: its type, numeric id, column name, description, SQL default clause, and either a
 * string length or a relationship. The private constructor passes those definitions to
 * initializeAttributes, and getInstance creates that single type object on first use. Callers use
 * createNewObj to build accounts with defaults applied, getHandler for persistence, and
 * getSQLTableName and getSQLSchema to reach the EMAIL_ACCOUNT table. POP3 and IMAP settings have
 * separate columns, and incoming_server_type records which set applies.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.IIndexDef;
import com.miberex.daisho.core.attributes.order.IOrderableDef;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DO_EmailAccount_Type extends DO_DaishoObjectType {

	// where do we get the data from
	public enum E_Daisho_Incoming_Server_Type {
		/**
		 * Each constant carries the lowercase token written to the incoming_server_type attribute,
		 * whose SQL default clause is 'pop3'.
		 */
		POP3("pop3"), IMAP("imap");

		public String type;

		E_Daisho_Incoming_Server_Type(String type) {
			this.type = type;
		}
	}

	// Account info
	// IMAP related can be null if pop3
	// POP3 related can be null if imap
	public enum E_DaishoEmailAccountAttr {

		/**
		 * Ids run from 101 to 131 without gaps, in declaration order. For string attributes the
		 * last argument is the maximum length: 256 for addresses and logins, 32672 for the
		 * signature.
		 */
		FROM_ADDRESS(new DA_AttrDef(E_DA_AttrType.STRING,
				101, "email_address",
				"the email address for the email account", "",
				256)), REPLY_TO_ADDRESS(
				new DA_AttrDef(E_DA_AttrType.STRING,
						102,
						"reply_to_address",
						"the reply to address for the email account", "",
						256)), USER_NAME(
				new DA_AttrDef(E_DA_AttrType.STRING,
						103, "user_name",
						"The name of the user of this account (used when creating email address string)",
						"", 256)), USER_SIGNATURE(
				new DA_AttrDef(E_DA_AttrType.STRING,
						104, "signature",
						"the signature to be appended to emails from this account",
						"", 32672)), POP3_HOST(new DA_AttrDef(
				E_DA_AttrType.STRING, 105,
				"pop3_host", "the address of the pop3 server", "",
				256)), POP3_PORT(new DA_AttrDef(
				E_DA_AttrType.INT, 106,
				"pop3_port", "the port number of the pop3 server", "")), POP3_LOGIN(
				new DA_AttrDef(E_DA_AttrType.STRING,
						107, "pop3_login",
						"pop3 login name", "", 256)), POP3_PASSWORD(
				new DA_AttrDef(E_DA_AttrType.STRING,
						108,
						"pop3_password", "pop3 password", "",
						256)), POP3_SSL(new DA_AttrDef(
				E_DA_AttrType.BOOLEAN, 109,
				"pop3_use_ssl", "true if this server requires an ssl connection",
				"")), SMTP_HOST(new DA_AttrDef(E_DA_AttrType.STRING,
				110, "smtp_host",
				"the address of the smtp server", "",
				256)), SMTP_PORT(new DA_AttrDef(
				E_DA_AttrType.INT, 111,
				"smtp_port", "the port number of the smtp server", "")), SMTP_LOGIN(
				new DA_AttrDef(E_DA_AttrType.STRING,
						112, "smtp_login",
						"smtp login name", "", 256)), SMTP_PASSWORD(
				new DA_AttrDef(E_DA_AttrType.STRING,
						113,
						"smtp_password", "smtp password", "",
						256)), SMTP_SSL(new DA_AttrDef(
				E_DA_AttrType.BOOLEAN, 114,
				"smtp_use_ssl", "true if this server requires an ssl connection",
				"")), LEAVE_MESSAGES(new DA_AttrDef(E_DA_AttrType.INT,
				115, "leave_messages",
				"how long we leave messages on the server", "")), SYNC_DELETED(
				new DA_AttrDef(E_DA_AttrType.BOOLEAN,
						116,
						"sync_deleted",
						"delete emails on the server if they've been deleted locally",
						"")), ACCOUNT_NAME(new DA_AttrDef(E_DA_AttrType.STRING,
				117, "accountname",
				"Name of this email account - to allow user to differetiate between different accounts",
				"", 256)),

		/**
		 * This N:M list uses WORKENV_MAIL_RELATIONSHIP with the account on the RIGHT part, so a
		 * work environment and an account can each link to many of the other.
		 */
		WORK_ENV(new DA_AttrDef(E_DA_AttrType.NM_RELATED_LIST,
				118, "workenvironments",
				"work environments for that email account", "",
				E_DaishoRelationship.WORKENV_MAIL_RELATIONSHIP.def,
				E_RelationshipPart.RIGHT)),

		/**
		 * This is a relationship list and not a plain column, so it takes the ACCOUNT_MAIL
		 * definition instead of a length.
		 */
		EMAIL(new DA_AttrDef(E_DA_AttrType.RELATED_LIST,
				119, "email",
				"the emails that belong (received or sent by) to this email account",
				"", E_DaishoRelationship.ACCOUNT_MAIL.def)), IS_SIG_HTML(
				new DA_AttrDef(E_DA_AttrType.BOOLEAN,
						120,
						"is_sig_html",
						"true if the users signature is written in html", "")), SMTP_STARTTLS(
				new DA_AttrDef(E_DA_AttrType.BOOLEAN,
						121,
						"smtp_use_starttls",
						"true if this server might support starttls command",
						"")), SMTP_STARTTLS_REQUIRED(new DA_AttrDef(
				E_DA_AttrType.BOOLEAN, 122, "smtp_use_starttls_required",
				"true if this server requires a starttls command", "")),

		/**
		 * INCOMING_SERVER_TYPE (id 126) sits among the IMAP members, between IMAP_LOGIN and
		 * IMAP_PASSWORD. It is the only attribute here with a non-empty default clause, so a row
		 * written without it gets 'pop3'.
		 */
		IMAP_HOST(new DA_AttrDef(E_DA_AttrType.STRING,
				123, "imap_host",
				"the address of the imap server", "",
				256)), IMAP_PORT(new DA_AttrDef(
				E_DA_AttrType.INT, 124,
				"imap_port", "the port number of the imap server", "")), IMAP_LOGIN(
				new DA_AttrDef(E_DA_AttrType.STRING,
						125, "imap_login",
						"imap login name", "", 256)), INCOMING_SERVER_TYPE(
				new DA_AttrDef(E_DA_AttrType.STRING,
						126,
						"incoming_server_type",
						"Incoming Server Type pop3 or imap",
						"DEFAULT 'pop3'", 64)), IMAP_PASSWORD(new DA_AttrDef(
				E_DA_AttrType.STRING,
				127, "imap_password",
				"imap password", "", 256)), IMAP_SSL(
				new DA_AttrDef(E_DA_AttrType.BOOLEAN,
						128,
						"imap_use_ssl",
						"true if this server requires an ssl connection", "")),

		TAGNODE(new DA_AttrDef(E_DA_AttrType.RELATED_LIST,
				129, "tagnode",
				"the tagnodes that belong to this email account", "",
				E_DaishoRelationship.ACCOUNT_TAGNODE_RELATIONSHIP.def)),

		/**
		 * A boolean flag whose description says it marks an account whose server type changed, for
		 * migration.
		 */
		TYPE_CHANGED(
				new DA_AttrDef(E_DA_AttrType.BOOLEAN,
						130,
						"type_changed",
						"If the account type changed, for migrate", "")),

		/**
		 * The length is 1, so the folder separator holds a single character.
		 */
		IMAP_SEPARATOR(new DA_AttrDef(E_DA_AttrType.STRING,
				131, "imap_separator",
				"the separator for imap folders", "", 1));

		public DA_AttrDef def;

		E_DaishoEmailAccountAttr(DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * Builds a new list on every call from values(), so the definitions keep enum declaration
		 * order.
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_DaishoEmailAccountAttr t : values())
				ret.add(t.def);
			return ret;
		}
	}

	/**
	 * Any exception from initializeAttributes is only printed, so construction still finishes and
	 * getInstance returns this object. Null is passed for both the order and the index
	 * definitions.
	 */
	private DO_EmailAccount_Type() {
		super(E_DaishoObjType.EMAILACCOUNT.id);
		try {
			initializeAttributes(E_DaishoEmailAccountAttr.getDefs(),
					getOrderDefs(), getIndexDefs());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returning null declares no index definitions for this type.
	 */
	private IIndexDef[] getIndexDefs() {
		return null;
	}

	/**
	 * Returning null declares no ordering definitions. The method is public static, so it can be
	 * read without an instance.
	 */
	public static IOrderableDef[] getOrderDefs() {
		return null;
	}

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_EmailAccount_Handler.getInstance();
	}

	// Singleton pattern
	private static DO_EmailAccount_Type instance = null;

	/**
	 * Creates the type on the first call and returns the same object afterwards.
	 */
	public static DO_EmailAccount_Type getInstance() {
		if (instance == null)
			instance = new DO_EmailAccount_Type();
		return instance;
	}

	@Override
	public String getSQLTableName() {
		// Locale.ENGLISH keeps the result "EMAIL_ACCOUNT" on every platform; under a Turkish
		// default locale the 'i' would instead uppercase to a dotted capital I.
		return "email_account".toUpperCase(Locale.ENGLISH);
	}

	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	@Override
	public DO_EmailAccount createNewObj() {
		DO_EmailAccount emailAccount = new DO_EmailAccount(this);
		// New accounts get their default values before being returned, unlike the email factory,
		// which returns a bare object.
		emailAccount.setDefaultValues();
		return emailAccount;
	}
}
