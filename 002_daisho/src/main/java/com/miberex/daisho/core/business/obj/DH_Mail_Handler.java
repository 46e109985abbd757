/*
 * Builds SQL for paging through stored emails and runs single-row updates on their read, trash and
 * archived flags, attachment size and message id. openPageHandler picks a query builder from the
 * multi-part filter's id, or from an EMAIL_BODY_SEARCH supporting object, and hands the finished
 * string to an EmailPageHandler. The tag, tag-node and plain builders append an OR-chain of
 * account conditions when the current work environment restricts emails to accounts. Prepared
 * statements are created on first use and kept in fields, so each per-thread instance from
 * getInstance reuses its own statements and message-id caches. Flag writes in markAsReadInDB and
 * storeTrashFlag send PRE_STORE before the database write and POST_STORE after it.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean_Type;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_ForeignKeyType;
import com.miberex.daisho.core.attributes.DA_KeyType;
import com.miberex.daisho.core.attributes.DA_NMRelatedListType;
import com.miberex.daisho.core.attributes.DA_StringType;
import com.miberex.daisho.core.attributes.filter.AttrFilter;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.MultiPartFilterExpression;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.Relationship_Registry;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DBRuntimeException;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.DaishoDB;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.miberex.tools.DB.Schema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * currently there's only one table that stores all the emails. Each email has
 * an unique pair of node_id and obj_id TODO Optimise Query TODO read only for
 * those emails. Handle Spam
 */
public class DH_Mail_Handler extends DH_DaishoObjectHandler {

	private static final Logger log = Logger.getLogger(DH_Mail_Handler.class);

	/**
	 * Column aliases of the VALUES table built by buildValueList. The tag subqueries compare the
	 * relation's left foreign key columns against these names.
	 */
	private static final String OBJ_ID_NAME = "obj_id";
	private static final String NODE_ID_NAME = "node_id";

	private static DH_Mail_Handler instance = null;

	/**
	 * Relationship type and handler between tag nodes and mails. buildFolderQuery and the list
	 * form of storeTrashFlag use them.
	 */
	private DO_TagNode_Mail_Relationship_Type nodeMailRelType = DO_TagNode_Mail_Relationship_Type.getInstance();

	private DH_TagNode_Mail_Relationship_Handler nodeMailRelHandler = DH_TagNode_Mail_Relationship_Handler
			.getInstance();

	private DO_TagMail_RelationshipType tagMailRelationshipType;
	private DO_DaishoObjectType objType;
	private DA_DaishoAttrType mailPK;
	private DA_KeyType tagMailRightFK;
	private DA_KeyType tagMailFKleft;

	/**
	 * Column names resolved once in the constructor. The plain names are the mail table's key
	 * columns. The right names are the tag-mail relation columns that hold a mail key. The left
	 * names are the columns matched against tag keys.
	 */
	private final String nodeIdName;
	private final String localObjectIdName;
	private final String rightNodeIdName;
	private final String rightLocalObjectIdName;
	private final String leftNodeIdName;
	private final String leftLocalObjectIdName;
	private final String readFlagName;
	private final String archivedFlagName;
	private final String attachmentSizeName;
	private final String trashFlagName;
	/**
	 * Account foreign key attribute of the mail type. getEmailAccountFilter builds one equality
	 * condition on it per allowed account.
	 */
	private final DA_ForeignKeyType emailAccountNameAttr;
	private final String msgIDName;

	/**
	 * Message ids already confirmed as stored, each with its account's key; a hit here answers
	 * isUIDExists without a query. Entries are only added, never removed.
	 */
	private final HashSet<String> retrievedMails = new HashSet<>();

	/**
	 * Message ids already found with the deleted flag set. Unlike retrievedMails, the key is the
	 * id alone, with no account part. Only hits are added, and entries are never removed.
	 */
	private final HashSet<String> retrievedMailsInTrash = new HashSet<>();

	/**
	 * Each statement is prepared on first use and reused on later calls, with new parameters set
	 * each time. Both trash-flag writers share setTrashFlagPreparedStatement, so whichever runs
	 * first prepares it.
	 */
	private PreparedStatement existsMsgIDPrepStatement = null;
	private PreparedStatement existsMsgIDInTrashPrepStatement = null;

	private PreparedStatement markReadPrepStatement = null;
	private PreparedStatement setTrashFlagPreparedStatement = null;
	private PreparedStatement getMsgByIDPrepStatement = null;
	private PreparedStatement updateSizePrepStatement;
	private PreparedStatement setAsArchivedPrepStatement;
	private PreparedStatement updateUIDPrepStatement;
	private PreparedStatement clearUIDPrepStatement;
	private PreparedStatement updateMessageIDPrepStatement;

	/**
	 * Connection of type SINGLE_EMAIL_FETCH. It is opened by the first getMailByMessageID call and
	 * used only for getMsgByIDPrepStatement.
	 */
	private Connection mailFetchConnection;

	/**
	 * Maps a thread id to that thread's handler. Entries are only added, so a handler stays
	 * reachable after its thread ends.
	 */
	private static ConcurrentHashMap<Long, DH_Mail_Handler> instanceMap = new ConcurrentHashMap<>();

	/**
	 * Returns the handler of the calling thread, creating it on first use.
	 */
	public static synchronized DH_Mail_Handler getInstance() {
		// Lookup and insert run under the class lock, so two threads cannot both create an
		// instance in the same call. Each thread id gets exactly one handler.
		Long threadID = Thread.currentThread().getId();
		DH_Mail_Handler instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_Mail_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}

	/**
	 * Initializes/updates the column and table names from the email type
	 * instance. Requires table names and attributes to be correct
	 */
	private DH_Mail_Handler() {
		super(Integer.valueOf(500));
		tagMailRelationshipType = DO_TagMail_RelationshipType.getInstance();
		// objType is the mail type returned by getType. All queries below use its table and
		// attribute columns.
		objType = this.getType();
		mailPK = objType.getPrimaryKeyType();
		// FK_RIGHT of the tag-mail relation holds the mail key. The tag queries select it and join
		// it to the mail table's key columns.
		tagMailRightFK = ((DA_KeyType) tagMailRelationshipType
				.getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_RIGHT.def.getAttrID()));
		nodeIdName = ((DA_KeyType) mailPK).getNodeID_Name();
		localObjectIdName = ((DA_KeyType) mailPK).getObjID_Name();
		rightNodeIdName = tagMailRightFK.getNodeID_Name();
		rightLocalObjectIdName = tagMailRightFK.getObjID_Name();
		// FK_LEFT of the tag-mail relation holds the tag key. The tag subqueries match it against
		// the VALUES list of requested tags.
		tagMailFKleft = ((DA_KeyType) tagMailRelationshipType
				.getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_LEFT.def.getAttrID()));
		leftNodeIdName = tagMailFKleft.getNodeID_Name();
		leftLocalObjectIdName = tagMailFKleft.getObjID_Name();
		// The read flag column is the REACTION attribute's column. markAsReadInDB writes it, and
		// updateUID_and_MarkUnread resets it.
		readFlagName = objType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.REACTION.def.getAttrID()).getSQL_ColumnString();
		archivedFlagName = objType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.ARCHIVED.def.getAttrID()).getSQL_ColumnString();
		trashFlagName = objType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.DELETED.def.getAttrID()).getSQL_ColumnString();
		attachmentSizeName = objType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.ATTACHMENTSIZE.def.getAttrID()).getSQL_ColumnString();
		msgIDName = objType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.MESSAGE_ID.def.getAttrID()).getSQL_ColumnString();
		emailAccountNameAttr = (DA_ForeignKeyType) objType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.ACCOUNT.def.getAttrID());
	}

	@Override
	public DO_DaishoObjectType getType() {
		return DO_Mail_Type.getInstance();
	}

	public IPageHandler<DO_DaishoObject> openPageHandler(DO_DaishoObjectType objType, FilterExpr filter,
			IConcreteOrder order, int pageSizeHint) throws DaishoDB_Exception {
		// Uses the paging connection type declared by the object type.
		return openPageHandler(objType, filter, order, pageSizeHint, objType.getPagingConnectionType());
	}

	@Override
	public IPageHandler<DO_DaishoObject> openPageHandler(DO_DaishoObjectType objType, FilterExpr filter,
			IConcreteOrder order, int pageSizeHint, DBConnectionType connType) throws DaishoDB_Exception {
		String query;

		// A multi-part filter is routed by its id: TAG_FILTER goes to the grouped tag query,
		// TAG_NODE_FILTER to the positive and negative tag-list query, and FOLDER_FILTER to the
		// folder query.
		if (filter instanceof MultiPartFilterExpression) {
			MultiPartFilterExpression multi = (MultiPartFilterExpression) filter;
			FilterExpr.E_Filter_Key id = multi.getId();
			if (id.equals(FilterExpr.E_Filter_Key.TAG_FILTER)) {
				query = buildTagQueryString(multi, order);
			} else if (id.equals(FilterExpr.E_Filter_Key.TAG_NODE_FILTER)) {
				query = buildTagNodeQueryString(multi, order);
			} else if (id.equals(FilterExpr.E_Filter_Key.FOLDER_FILTER)) {
				query = buildFolderQuery(multi, order);
			} else {
				// TODO Do better error catching/handling
				query = null;
			}
		} else {
			// For any other filter, an EMAIL_BODY_SEARCH supporting object, expected to be an
			// Integer section id, selects the KEY_LOOKUP join. With no such object, or with a null
			// filter, the plain paging query is built.
			Object supportingObject = null;
			if (filter != null) {
				supportingObject = filter
						.getSupportingObject(FilterExpr.E_Filter_Key.EMAIL_BODY_SEARCH);
			}
			if (supportingObject != null) {
				int id = ((Integer) supportingObject);
				query = buildBodySearchQueryString(filter, id, order);
			} else {
				query = this.build_query_string_for_paging(objType, filter, order);
			}
		}
		return new EmailPageHandler(query, objType, pageSizeHint, connType);
	}

	private String buildTagQueryString(MultiPartFilterExpression multi, IConcreteOrder order) {
		return buildTagQueryString(multi, null, order);
	}

	/**
	 * Selects all emails whose keys are listed in the KEY_LOOKUP table under
	 * the given section id.
	 * 
	 * @param filter
	 * @param id
	 * @param order
	 * @return
	 */
	private String buildBodySearchQueryString(FilterExpr filter, int id, IConcreteOrder order) {
		// Reads the key column names from the mail type directly. They are the same columns as the
		// nodeIdName and localObjectIdName fields.
		DO_Mail_Type objType = DO_Mail_Type.getInstance();
		DA_DaishoAttrType attr = objType.getPrimaryKeyType();
		String nodeIdName = ((DA_KeyType) attr).getNodeID_Name();
		String localObjectIdName = ((DA_KeyType) attr).getObjID_Name();

		// Joins the mail table to the system KEY_LOOKUP table on both key parts and keeps the rows
		// of one section. For example, id 7 ends the query with "WHERE (…KEY_LOOKUP.SECTION = 7)".
		// Unlike the other builders, this query selects the full attribute list and adds no
		// account condition.
		String query = "SELECT \n" + objType.getAttrListforSelect() + "\n" + " FROM " + objType.getSQLFullTablename()
				+ "\n" + " INNER JOIN " + Schema.SYS_SCHEMA + "." + "KEY_LOOKUP" + "\n" + " ON (" + Schema.SYS_SCHEMA
				+ "." + "KEY_LOOKUP" + "." + "OBJ_ID" + " = " + objType.getSQLFullTablename() + "." + localObjectIdName
				+ ") \nAND (" + Schema.SYS_SCHEMA + "." + "KEY_LOOKUP" + "." + "NODE_ID" + " = "
				+ objType.getSQLFullTablename() + "." + nodeIdName + ")" + " WHERE " + "(" + Schema.SYS_SCHEMA + "."
				+ "KEY_LOOKUP" + "." + "SECTION" + " = " + id + ")";

		if (order != null) {
			query += " ORDER BY " + order.getExpression();
		}
		return query;
	}

	/**
	 * Prepares an SQL query to retrieve the keys (node_id,local_object_id) of
	 * all emails matching the tag filter. The tag relations are grouped into a
	 * virtual table first and then joined with the email table.
	 * 
	 * @param multi
	 * @param additionalFilter
	 * @param order
	 * @return
	 */
	private String buildTagQueryString(MultiPartFilterExpression multi, FilterExpr additionalFilter,
			IConcreteOrder order) {
		// The inner query takes the tag-mail rows that pass the tag filter and groups them by the
		// mail key. A mail linked to two matching tags therefore appears once in virtualTable and
		// once in the result. virtualTable is then joined to the mail table, aliased m, on both
		// key parts.
		String virtualTable = "virtualTable";
		FilterExpr filter = null;
		FilterExpr emailTypeFilter = null;
		FilterExpr archiveTypeFilter = null;
		FilterExpr emailAccountFilter = null;

		filter = multi.getFilterExpression(FilterExpr.E_Filter_Key.TAG_FILTER);
		emailTypeFilter = multi.getFilterExpression(FilterExpr.E_Filter_Key.EMAIL_TYPE_FILTER);
		archiveTypeFilter = multi.getFilterExpression(FilterExpr.E_Filter_Key.ARCHIVE_TYPE_FILTER);
		// Null unless the work environment restricts emails to accounts.
		emailAccountFilter = getEmailAccountFilter();

		String query = "SELECT  " + "\n\t" + nodeIdName + " , " + localObjectIdName + "\nFROM\n\t" + "("
				+ "\nSELECT \n\t" + rightNodeIdName + "," + rightLocalObjectIdName + "\nFROM\n\t"
				+ tagMailRelationshipType.getSQLFullTablename();
		if (filter != null) {
			query += "\n WHERE \n\t" + filter.getExpression();
		}
		query += "\nGROUP BY\n\t" + rightNodeIdName + "," + rightLocalObjectIdName + ")" + "AS " + virtualTable + ", "
				+ this.objType.getSQLFullTablename() + " m " + "\nWHERE \n\t" + "(" + virtualTable + "."
				+ rightNodeIdName + " = m." + nodeIdName + ")" + " AND" + "(" + virtualTable + "."
				+ rightLocalObjectIdName + " = m." + localObjectIdName + ")";
		// The conditions are ANDed in a fixed order: email type, archive type, the caller's
		// additional filter, then account. getAllKeysForArchive passes its date condition as the
		// additional filter.
		if (emailTypeFilter != null) {
			query += " AND " + emailTypeFilter.getExpression();
		}
		if (archiveTypeFilter != null) {
			query += " AND " + archiveTypeFilter.getExpression();
		}
		if (additionalFilter != null) {
			query += " AND " + additionalFilter.getExpression();
		}
		if (emailAccountFilter != null) {
			query += " AND " + emailAccountFilter.getExpression();
		}
		if (order != null) {
			query += " ORDER BY " + order.getExpression();
		}
		return query;
	}

	private FilterExpr getEmailAccountFilter() {
		// Returns null when the environment does not restrict accounts. Otherwise it chains one
		// equality condition per account with OR, left to right. Accounts A, B, C give ((account =
		// A OR account = B) OR account = C). An empty account list also returns null, so no
		// account condition is added.
		DO_WorkEnvironment env = DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment();

		if (env.isRestrictEmailsToAccounts()) {
			List<DO_EmailAccount> accounts = env.getAllEmailAccounts();

			FilterExpr resultFilter = null;
			for (DO_EmailAccount account : accounts) {
				if (resultFilter == null) {
					resultFilter = new BLeafFilter(this.emailAccountNameAttr, E_FilterOp.EQ, account.getPrimaryKey());
				} else {
					FilterExpr filter = new BLeafFilter(this.emailAccountNameAttr, E_FilterOp.EQ,
							account.getPrimaryKey());
					resultFilter = new FilterComposition(resultFilter, E_LogOp.OR, filter);
				}
			}
			return resultFilter;
		}
		return null;
	}

	/**
	 * Builds the query for emails selected by positive and negative tag lists.
	 * 
	 * @param filter
	 * @param order
	 * @return
	 */
	private String buildTagNodeQueryString(MultiPartFilterExpression filter, IConcreteOrder order) {
		// Without any positive or negative tag list, the plain paging query is used. It reads only
		// the email positive and negative filters and the account filter.
		assert objType instanceof DO_Mail_Type;

		if (filter.getSupportingObject(FilterExpr.E_Filter_Key.TAGMAILPOSITIVE) == null
				&& filter.getSupportingObject(FilterExpr.E_Filter_Key.TAGMAILNEGATIVE) == null) {
			return build_query_string_for_paging(objType, filter, order);
		}

		FilterExpr emailNegativeFilter = null;

		FilterExpr emailPositiveFilter = null;

		emailNegativeFilter = filter.getFilterExpression(FilterExpr.E_Filter_Key.EMAILNEGATIVE);
		emailPositiveFilter = filter.getFilterExpression(FilterExpr.E_Filter_Key.EMAILPOSITIVE);
		FilterExpr emailTypeFilter = filter.getFilterExpression(FilterExpr.E_Filter_Key.EMAIL_TYPE_FILTER);
		// The email type filter, then the archive type filter, are folded into the positive email
		// filter with AND. Each one becomes the whole positive filter if nothing came before it.
		if (emailPositiveFilter == null) {
			emailPositiveFilter = emailTypeFilter;
		} else {
			emailPositiveFilter = new FilterComposition(emailPositiveFilter, E_LogOp.AND, emailTypeFilter);
		}
		FilterExpr archiveTypeFilter = filter.getFilterExpression(FilterExpr.E_Filter_Key.ARCHIVE_TYPE_FILTER);
		FilterExpr emailAccountFilter = getEmailAccountFilter();
		if (emailPositiveFilter == null) {
			emailPositiveFilter = archiveTypeFilter;
		} else {
			emailPositiveFilter = new FilterComposition(emailPositiveFilter, E_LogOp.AND, archiveTypeFilter);
		}

		String query = "SELECT  " + "\n\t" + nodeIdName + " , " + localObjectIdName + "\nFROM\n\t";
		String subQuery = "";
		// With positive tags, the subquery yields the keys of mails carrying every listed tag.
		// EXCEPT then removes the keys of mails carrying any negative tag. The result is named
		// KEY_LOOKUP(NODE_ID, OBJ_ID), a derived table unrelated to the system KEY_LOOKUP table.
		// It is comma-joined to the mail table and matched on both key parts in the WHERE clause.
		if (filter.getSupportingObject(FilterExpr.E_Filter_Key.TAGMAILPOSITIVE) != null) {

			subQuery += build_positive_tag_subquery(
					(List<DO_Tag>) filter.getSupportingObject(FilterExpr.E_Filter_Key.TAGMAILPOSITIVE));

			if (filter.getSupportingObject(FilterExpr.E_Filter_Key.TAGMAILNEGATIVE) != null) {
				subQuery += " EXCEPT " + build_negative_tag_subquery(
						(List<DO_Tag>) filter.getSupportingObject(FilterExpr.E_Filter_Key.TAGMAILNEGATIVE),
						"NODE_ID", "OBJ_ID");
			}

			query += "(" + subQuery + ") AS " + "KEY_LOOKUP" + "(" + "NODE_ID" + "," + "OBJ_ID" + ")" + ",";

			query += DO_Mail_Type.getInstance().getSQLFullTablename();

			query += " where \n\t";

			query += "OBJ_ID" + " = " + localObjectIdName + " AND \n\t" + "NODE_ID" + " = " + nodeIdName;

			if (emailPositiveFilter != null) {
				query += "\nAND\t( " + emailPositiveFilter.getExpression() + " )";
			}
			if (emailNegativeFilter != null) {
				query += "\nAND NOT\t( " + emailNegativeFilter.getExpression() + " )";
			}
			if (emailAccountFilter != null) {
				query += "\nAND\t" + emailAccountFilter.getExpression();
			}
			if (order != null) {
				query += " ORDER BY " + order.getExpression();
			}

		} else {

			query += DO_Mail_Type.getInstance().getSQLFullTablename();

			query += " where \n\t1 = 1";
			if (emailPositiveFilter != null) {
				query += "\nAND\t( " + emailPositiveFilter.getExpression() + " )";
			}

			if (emailNegativeFilter != null) {
				query += "\nAND NOT\t( " + emailNegativeFilter.getExpression() + " )";
			}

			// This exclusion compares both the node id and the local object id.
			if (filter.getSupportingObject(FilterExpr.E_Filter_Key.TAGMAILNEGATIVE) != null) {
				subQuery = build_negative_tag_subquery(
						(List<DO_Tag>) filter.getSupportingObject(FilterExpr.E_Filter_Key.TAGMAILNEGATIVE), "NODE_ID",
						"OBJ_ID");
				String mailTable = DO_Mail_Type.getInstance().getSQLFullTablename();
				query += " AND NOT EXISTS (SELECT 1 FROM (" + subQuery + ") AS NEG_KEYS WHERE NEG_KEYS.NODE_ID = "
						+ mailTable + "." + nodeIdName + " AND NEG_KEYS.OBJ_ID = " + mailTable + "."
						+ localObjectIdName + ")";
			}
			if (emailAccountFilter != null) {
				query += "\nAND\t" + emailAccountFilter.getExpression();
			}

			if (order != null) {
				query += " ORDER BY " + order.getExpression();
			}

		}

		return query;

	}

	/**
	 * Builds the query for all emails in the folder given by the tag node
	 * filter that are not marked as removed from it.
	 * 
	 * @param filter
	 * @param order
	 * @return
	 */
	private String buildFolderQuery(MultiPartFilterExpression filter, IConcreteOrder order) {
		assert objType instanceof DO_Mail_Type;
		// The TAGNODE attribute of the mail type names the folder relationship and the side the
		// mail type occupies in it. The registry returns the type stored on that side, which is
		// the table joined to the relation table.
		DA_NMRelatedListType relType = ((DA_NMRelatedListType) objType
				.getAttrType(DO_Mail_Type.E_DaishoMailAttr.TAGNODE.def.getAttrID()));
		E_RelationshipPart side = relType.getRelSide();
		DA_Boolean_Type removedType = (DA_Boolean_Type) nodeMailRelType
				.getAttrType(DO_TagNode_Mail_Relationship_Type.E_Daisho_TagNode_Email_Relationship_Attr.MARK_REMOVED.def.getAttrID());

		Relationship_Registry rr = Relationship_Registry.getInstance();

		// The TAG_NODE_FILTER supporting object must be a non-null DO_TagNode, because its key is
		// read to build nodeFilter.
		DO_TagNode node = (DO_TagNode) filter.getSupportingObject(FilterExpr.E_Filter_Key.TAG_NODE_FILTER);
		FilterExpr emailTypeFilter = filter.getFilterExpression(FilterExpr.E_Filter_Key.EMAIL_TYPE_FILTER);
		FilterExpr archiveTypeFilter = filter.getFilterExpression(FilterExpr.E_Filter_Key.ARCHIVE_TYPE_FILTER);

		// Relation rows must point to the folder node through the foreign key of the opposite
		// side. They must also have MARK_REMOVED false, so mails marked as removed from the folder
		// are left out.
		FilterExpr nodeFilter = new BLeafFilter(
				nodeMailRelHandler.getFKAttrFromSide(E_RelationshipPart.invert(side)),
				E_FilterOp.EQ, node.getPrimaryKey());
		FilterExpr removedFilter = new BLeafFilter(removedType, E_FilterOp.EQ, false);

		DO_DaishoObjectType sideType = rr.getPart(relType.getRelationship().id, side);
		String attrList1 = nodeMailRelType.getAttrListforSelect();

		// Selects every relation attribute plus the mail key columns. The join compares the side's
		// foreign key in the relation with that side's primary key. Unlike the tag builders, no
		// account condition is added.
		String query = ("SELECT " + attrList1 + ", " + nodeIdName + " , " + localObjectIdName) + " FROM "
				+ nodeMailRelType.getSQLFullTablename() + " INNER JOIN " + sideType.getSQLFullTablename() + " ON "
				+ new AttrFilter(nodeMailRelHandler.getFKAttrFromSide(side), sideType.getPrimaryKeyType())
						.getExpression()
				+ " WHERE "
				+ nodeFilter.getExpression()
				+ " AND "
				+ removedFilter.getExpression();
		if (emailTypeFilter != null) {
			query += " AND " + emailTypeFilter.getExpression();
		}
		if (archiveTypeFilter != null) {
			query += " AND " + archiveTypeFilter.getExpression();
		}
		if (order != null) {
			query += " ORDER BY " + order.getExpression();
		}

		return query;
	}

	/**
	 * Returns the mail key, renamed to the caller's column names, for every tag-mail row whose
	 * left key matches any listed tag. There is no grouping, so a mail carrying two negative tags
	 * appears twice. EXCEPT and NOT EXISTS both tolerate the repeat.
	 */
	private String build_negative_tag_subquery(List<DO_Tag> tagList, String node_id_name, String obj_id_name) {

		String tagValues = buildValueList(tagList);

		String query = " SELECT " + rightNodeIdName + " AS " + node_id_name + ",";

		query += rightLocalObjectIdName + " AS " + obj_id_name;

		query += " FROM " + tagValues + "," + DO_TagMail_RelationshipType.getInstance().getSQLFullTablename();

		query += " WHERE " + leftNodeIdName + "=" + NODE_ID_NAME + " AND " + leftLocalObjectIdName + "= " + OBJ_ID_NAME;

		return query;
	}

	/**
	 * Same join as build_negative_tag_subquery, but it returns only the local object id column,
	 * under obj_id_name.
	 */
	private String build_obj_negative_tag_subquery(List<DO_Tag> tagList, String node_id_name, String obj_id_name) {

		String tagValues = buildValueList(tagList);

		String query = " SELECT " + rightLocalObjectIdName + " AS " + obj_id_name;

		query += " FROM " + tagValues + "," + DO_TagMail_RelationshipType.getInstance().getSQLFullTablename();

		query += " WHERE " + leftNodeIdName + "=" + NODE_ID_NAME + " AND " + leftLocalObjectIdName + "= " + OBJ_ID_NAME;

		return query;
	}

	/**
	 * Joins the tag list to the tag-mail relation and counts matching rows per mail key. HAVING
	 * COUNT(*) equal to the list size keeps only mails linked to every listed tag. With tags T1,
	 * T2, T3, a mail with T1 and T3 counts 2, which is not 3, so it is dropped.
	 */
	private String build_positive_tag_subquery(List<DO_Tag> tagList) {

		String tagValues = buildValueList(tagList);

		String query = " SELECT " + rightNodeIdName + "," + rightLocalObjectIdName;

		query += " FROM " + tagValues + "," + DO_TagMail_RelationshipType.getInstance().getSQLFullTablename();

		query += " WHERE " + leftNodeIdName + "=" + NODE_ID_NAME + " AND " + leftLocalObjectIdName + "= " + OBJ_ID_NAME;

		query += " GROUP BY " + rightNodeIdName + "," + rightLocalObjectIdName;

		query += " HAVING COUNT(*) =" + tagList.size();

		return query;
	}

	/**
	 * Builds an inline VALUES table of tag keys. Tags with keys (1,10) and (2,20) give "(values
	 * (1,10) , (2,20)) as X(node_id,obj_id)". The numbers are written straight into the SQL text.
	 */
	private String buildValueList(List<DO_Tag> posTagList) {
		String ret = "(values ";
		boolean first = true;
		for (DO_Tag tag : posTagList) {
			if (first) {
				first = false;
			} else {
				ret += " , ";
			}
			ret += "(" + tag.getNodeID() + "," + tag.getLocalObjID() + ")";
		}
		ret += ") as X(" + NODE_ID_NAME + "," + OBJ_ID_NAME + ")";
		return ret;
	}

	protected String build_query_string_for_paging(DO_DaishoObjectType objType, FilterExpr filter,
			IConcreteOrder order) {
		// Selects only the key columns. The table comes from the objType argument, while the
		// column names come from the mail-type fields. With a positive filter P, a negative filter
		// N and an account filter A, the result is "… WHERE P AND NOT (N) AND A".
		String query = "SELECT \n\t" + nodeIdName + " , " + localObjectIdName + " FROM "
				+ objType.getSQLFullTablename();

		FilterExpr emailAccountFilter = getEmailAccountFilter();

		// For a multi part filter only the email positive and negative filters are used here, and
		// the account filter is added whether or not one of them exists.
		if (filter instanceof MultiPartFilterExpression) {
			MultiPartFilterExpression multiPartFilter = (MultiPartFilterExpression) filter;
			FilterExpr emailNegativeFilter = null;

			FilterExpr emailPositiveFilter = null;

			emailNegativeFilter = multiPartFilter.getFilterExpression(FilterExpr.E_Filter_Key.EMAILNEGATIVE);
			emailPositiveFilter = multiPartFilter.getFilterExpression(FilterExpr.E_Filter_Key.EMAILPOSITIVE);

			if (emailPositiveFilter != null) {
				query += " WHERE " + emailPositiveFilter.getExpression();
				if (emailNegativeFilter != null) {
					query += " AND NOT (" + emailNegativeFilter.getExpression() + ")";
				}
				if (emailAccountFilter != null) {
					query += " AND " + emailAccountFilter.getExpression();
				}
			} else if (emailNegativeFilter != null) {
				query += " WHERE NOT (" + emailNegativeFilter.getExpression() + ")";
				if (emailAccountFilter != null) {
					query += " AND " + emailAccountFilter.getExpression();
				}
			} else if (emailAccountFilter != null) {
				query += " WHERE " + emailAccountFilter.getExpression();
			}
		} else {
			// A non multi part filter with a null expression adds only the account filter, if any.
			if (filter != null) {
				if (filter.getExpression() != null) {

					query += " WHERE " + filter.getExpression();

					if (emailAccountFilter != null) {
						query += " AND " + emailAccountFilter.getExpression();
					}
				} else if (emailAccountFilter != null) {
					query += " WHERE " + emailAccountFilter.getExpression();
				}
			} else if (emailAccountFilter != null) {
				query += " WHERE " + emailAccountFilter.getExpression();
			}
		}

		// The order expression is appended after all conditions, on every path.
		if (order != null) {
			query += " ORDER BY " + order.getExpression();
		}
		return query;
	}

	/**
	 * Returns true if the message id is stored in the database for the given
	 * account
	 * 
	 * @param msgID
	 * @param account
	 * @return
	 * @throws DaishoDB_Exception
	 */
	public synchronized boolean isUIDExists(String msgID, DO_EmailAccount account) throws DaishoDB_Exception {
		ResultSet rs = null;
		// Looks up the account foreign key and message id attributes on each call. Their column
		// names build the query on the first call and read the result rows.
		DA_ForeignKeyType keyAttr = (DA_ForeignKeyType) objType
				.getAttrType(DO_Mail_Type.E_DaishoMailAttr.ACCOUNT.def.getAttrID());
		DA_StringType msgIDAttr = (DA_StringType) objType
				.getAttrType(DO_Mail_Type.E_DaishoMailAttr.MESSAGE_ID.def.getAttrID());

		String nodeIdColName = keyAttr.getSQL_NodeID();
		String localIColdName = keyAttr.getSQL_LocalObjID();
		String messageIdName = msgIDAttr.getSQL_ColumnString();

		// The cached entry names the account, so an id stored for one account is not taken as
		// stored for another.
		String cacheKey = (account == null ? null : account.getPrimaryKey()) + " " + msgID;
		if (retrievedMails.contains(cacheKey)) {
			return true;
		}

		// A null account counts as already stored.
		if (account == null) {
			retrievedMails.add(cacheKey);
			return true;
		}
		// Prepared once, on the inherited connection. The query returns every stored mail with
		// this message id, whatever its account.
		if (existsMsgIDPrepStatement == null) {
			String query = "SELECT " + messageIdName + ", " + nodeIdColName + ", " + localIColdName + " from "
					+ objType.getSQLFullTablename() + " where " + msgIDAttr.getSQL_ColumnString() + " =  ? ";

			try {
				existsMsgIDPrepStatement = connection.prepareStatement(query);
			} catch (SQLException e) {
				log.error(
						"Couldn't create prepared statement for checking if emails already exist with query:\n" + query);
				log.error(e.getMessage(), e);
				throw new DaishoDB_Exception(e);
			}
		}
		try {
			existsMsgIDPrepStatement.setString(1, msgID);
			rs = existsMsgIDPrepStatement.executeQuery();
			if (rs != null) {
				// Rows belonging to other accounts are skipped. The first row whose account key
				// equals the given account's key confirms the id and caches it. A miss is not
				// cached, so the next call for the same id queries again.
				while (rs.next()) {
					long nodeId = rs.getLong(nodeIdColName);
					long localObjId = rs.getLong(localIColdName);
					PrimaryKey accountFK = new PrimaryKey(nodeId, localObjId);
					PrimaryKey pk = account.getPrimaryKey();
					if (pk.equals(accountFK)) {
						retrievedMails.add(cacheKey);
						return true;
					}
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new DaishoDB_Exception(e);
		} finally {
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// False means no row for this message id carries the given account's key.
		return false;

	}

	public synchronized DO_Mail getMailByMessageID(String msgID) throws DaishoDB_Exception {
		ResultSet rs = null;
		DA_StringType msgIDAttr = (DA_StringType) objType
				.getAttrType(DO_Mail_Type.E_DaishoMailAttr.MESSAGE_ID.def.getAttrID());

		// Prepared once, on the separate single-email-fetch connection, which is opened first if
		// this instance has none yet.
		if (this.getMsgByIDPrepStatement == null) {
			String query = "SELECT " + this.objType.getAttrListforSelect() + " from " + objType.getSQLFullTablename()
					+ " where " + msgIDAttr.getSQL_ColumnString() + " =  ? ";

			try {
				// single email fetches use their own connection
				if (this.mailFetchConnection == null) {
					this.mailFetchConnection = DaishoDB.getInstance().getConnection(DBConnectionType.SINGLE_EMAIL_FETCH);
				}
				getMsgByIDPrepStatement = mailFetchConnection.prepareStatement(query);
			} catch (SQLException e) {
				log.error(
						"Couldn't create prepared statement for checking if emails already exist with query:\n" + query);
				log.error(e.getMessage(), e);
				throw new DaishoDB_Exception(e);
			}
		}
		try {
			this.getMsgByIDPrepStatement.setString(1, msgID);
			rs = getMsgByIDPrepStatement.executeQuery();
			// Returns null when no mail has this id. When several share it, only the first row
			// returned is loaded.
			if (!rs.next()) {
				return null;
			}

			// A new mail object is filled from the row; the handler cache is not consulted or
			// updated here.
			DO_Mail mail = ((DO_Mail_Type) objType).createNewObj();
			mail.load(rs);
			return mail;

		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new DaishoDB_Exception(e);
		} finally {
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isMessageIDinTrash(String msgID) throws DaishoDB_Exception {
		// A cached hit answers without a query. Unlike isUIDExists, this method is not
		// synchronized.
		if (retrievedMailsInTrash.contains(msgID)) {
			return true;
		}
		if (existsMsgIDInTrashPrepStatement == null) {
			DA_StringType msgIDAttr = (DA_StringType) objType
					.getAttrType(DO_Mail_Type.E_DaishoMailAttr.MESSAGE_ID.def.getAttrID());
			DA_Boolean_Type deletedAttr = (DA_Boolean_Type) objType
					.getAttrType(DO_Mail_Type.E_DaishoMailAttr.DELETED.def.getAttrID());

			// The query matches the message id only among mails whose deleted flag is true.
			String deleted = new BLeafFilter(deletedAttr, E_FilterOp.EQ, true).getExpression();

			String query = "SELECT " + msgIDAttr.getSQL_ColumnString() + " from " + objType.getSQLFullTablename()
					+ " where " + msgIDAttr.getSQL_ColumnString() + " =  ? AND " + deleted;

			try {
				existsMsgIDInTrashPrepStatement = connection.prepareStatement(query);
			} catch (SQLException e) {
				e.printStackTrace();
				throw new DaishoDB_Exception(e);
			}
		}
		try {
			existsMsgIDInTrashPrepStatement.setString(1, msgID);
			ResultSet rs = existsMsgIDInTrashPrepStatement.executeQuery();
			boolean ret = false;
			if (rs != null) {
				// One row is enough to count the id as in the trash, and the id is then cached.
				if (rs.next()) {
					retrievedMailsInTrash.add(msgID);
					ret = true;
				}
			}
			rs.close();
			return ret;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new DaishoDB_Exception(e);
		}
	}

	public synchronized void markAsReadInDB(DO_Mail mail, boolean read, IObjectTypeListener source) {
		// The object and the cache are updated and PRE_STORE is sent before the database write. If
		// the UPDATE fails, a DBRuntimeException is thrown after those steps, and POST_STORE is
		// not sent.
		mail.setRead(read);
		super.putIntoCache(mail);
		Long id = newEventId();
		// TODO remove magic numbers and make calling asynchronous
		notify_listeners_store(E_Notify_Type.PRE_STORE, id, mail, source, false, true);
		if (this.markReadPrepStatement == null) {
			String query = "UPDATE " + objType.getSQLFullTablename() + " SET " + readFlagName + "= ? WHERE "
					+ nodeIdName + "= ? AND " + localObjectIdName + "= ?";
			try {
				markReadPrepStatement = connection.prepareStatement(query);
			} catch (SQLException e) {
				e.printStackTrace();
				throw new DBRuntimeException(e);
			}
		}
		try {
			// The flag is written as the string "1" or "0", the same encoding the trash and
			// archive writers use.
			markReadPrepStatement.setString(1, read ? "1" : "0");
			markReadPrepStatement.setLong(2, mail.getPrimaryKey().getNodeId());
			markReadPrepStatement.setLong(3, mail.getPrimaryKey().getLocalObjId());
			markReadPrepStatement.executeUpdate();
			log.debug("rows affected:" + markReadPrepStatement.getUpdateCount());
		} catch (SQLException e) {
			e.printStackTrace();
			throw new DBRuntimeException(e);
		}
		notify_listeners_store(E_Notify_Type.POST_STORE, id, mail, source, false, false);
	}

	/**
	 * Writes only the database column. The cache is left as it is. A null size fails while being
	 * unboxed for setLong.
	 */
	public void updateAttachmentSize(PrimaryKey primaryKey, Long size) throws DaishoDB_Exception {
		if (updateSizePrepStatement == null) {
			String query = "UPDATE " + objType.getSQLFullTablename() + " SET " + attachmentSizeName + "= ? WHERE "
					+ nodeIdName + "= ? AND " + localObjectIdName + "= ?";
			try {
				updateSizePrepStatement = connection.prepareStatement(query);
			} catch (SQLException e) {
				e.printStackTrace();
				throw new DaishoDB_Exception(e);
			}
		}
		try {
			updateSizePrepStatement.setLong(1, size);
			updateSizePrepStatement.setLong(2, primaryKey.getNodeId());
			updateSizePrepStatement.setLong(3, primaryKey.getLocalObjId());
			updateSizePrepStatement.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new DaishoDB_Exception(e);
		}
	}

	/**
	 * Does same as {@link #storeTrashFlag(DO_Mail, boolean, IObjectTypeListener)}, but for
	 * whole list, and also marks the mails as removed from all folders
	 * 
	 * @param mailList
	 * @param trash
	 * @param source
	 */
	public void storeTrashFlag(List<DO_Mail> mailList, final boolean trash, IObjectTypeListener source) {
		// The test holds when the stored flag differs from the target. With trash true and a mail
		// not deleted, false == false, so the flag is set and the mail is recached. Mails already
		// at the target keep their cached state but are still written and notified below.
		for (DO_Mail mail : mailList) {
			if (mail.isDeleted() == (!trash)) {
				mail.setDeleted(trash);
				this.putIntoCache(mail);
			}
		}
		Long id = newEventId();
		// The same unmodifiable view of the list is passed to the writers and to the POST_STORE
		// notification.
		final List<DO_Mail> newList = Collections.unmodifiableList(mailList);
		// TODO remove magic numbers and make calling asynchronous
		notify_listeners_store(E_Notify_Type.PRE_STORE, id, mailList, source, false, true);
		// The runnable executes synchronously on the calling thread. It writes the flags, then
		// marks the folder relations, then sends POST_STORE. A database failure stops the
		// remaining steps and is only logged, not rethrown.
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					writeTrashFlag(newList);
					deleteMailFolderRelationship(newList, trash);
					notify_listeners_store(E_Notify_Type.POST_STORE, id, newList, source, false, false);

				} catch (DaishoDB_Exception e) {
					log.error(e.getMessage(), e);
				}

			}
		};
		runnable.run();
	}

	private void deleteMailFolderRelationship(List<DO_Mail> list, boolean trash) {
		// Each mail gets the same trash value, so restoring from the trash passes false to the
		// relationship handler just as trashing passes true.
		for (DO_Mail mail : list) {
			nodeMailRelHandler.markRemovedFromAllFolders(mail, trash);
		}
	}

	private void writeTrashFlag(List<DO_Mail> mailList) throws DaishoDB_Exception {
		if (setTrashFlagPreparedStatement == null) {
			String query = "UPDATE " + objType.getSQLFullTablename() + " SET " + trashFlagName + "= ? WHERE "
					+ nodeIdName + "= ? AND " + localObjectIdName + "= ?";
			try {
				setTrashFlagPreparedStatement = connection.prepareStatement(query);
			} catch (SQLException e) {
				e.printStackTrace();
				throw new DaishoDB_Exception(e);
			}
		}
		try {
			// One UPDATE per mail, keyed by its primary key. An SQLException stops the loop after
			// the earlier mails' updates have already run.
			for (DO_Mail mail : mailList) {
				setTrashFlagPreparedStatement.setString(1, mail.isDeleted() ? "1" : "0");
				setTrashFlagPreparedStatement.setLong(2, mail.getPrimaryKey().getNodeId());
				setTrashFlagPreparedStatement.setLong(3, mail.getPrimaryKey().getLocalObjId());
				setTrashFlagPreparedStatement.executeUpdate();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new DaishoDB_Exception(e);
		}
	}

	/**
	 * Unlike the list form, this variant leaves folder relations untouched.
	 */
	public void storeTrashFlag(final DO_Mail mail, final boolean trash, IObjectTypeListener source) {

		if (mail.isDeleted() == (!trash)) {
			mail.setDeleted(trash);
			this.putIntoCache(mail);
		}
		Long id = newEventId();
		// TODO remove magic numbers and make calling asynchronous
		notify_listeners_store(E_Notify_Type.PRE_STORE, id, mail, source, false, true);

		try {
			writeTrashFlag(mail);
			notify_listeners_store(E_Notify_Type.POST_STORE, id, mail, source, false, false);
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Same statement and encoding as the list writer, applied to one mail.
	 */
	private void writeTrashFlag(DO_Mail mail) throws DaishoDB_Exception {
		if (setTrashFlagPreparedStatement == null) {
			String query = "UPDATE " + objType.getSQLFullTablename() + " SET " + trashFlagName + "= ? WHERE "
					+ nodeIdName + "= ? AND " + localObjectIdName + "= ?";
			try {
				setTrashFlagPreparedStatement = connection.prepareStatement(query);
			} catch (SQLException e) {
				e.printStackTrace();
				throw new DaishoDB_Exception(e);
			}
		}
		try {
			setTrashFlagPreparedStatement.setString(1, mail.isDeleted() ? "1" : "0");
			setTrashFlagPreparedStatement.setLong(2, mail.getPrimaryKey().getNodeId());
			setTrashFlagPreparedStatement.setLong(3, mail.getPrimaryKey().getLocalObjId());
			setTrashFlagPreparedStatement.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new DaishoDB_Exception(e);
		}
	}

	public List<PrimaryKey> getAllKeysForArchive(boolean archive, FilterExpr genericFilter, GregorianCalendar cutOffDate)
			throws DaishoDB_Exception {
		// Initial capacity only; the list grows as rows are read.
		List<PrimaryKey> ret = new ArrayList<PrimaryKey>(1000);

		FilterExpr archiveFilter = null;
		FilterExpr dateFilter = null;
		FilterExpr isArchivedFilter = null;
		FilterExpr tempExpr = null;
		// With archive true, a mail qualifies when its received or sent date is on or before the
		// cutoff and its archived flag equals false. With archive false, a date must be after the
		// cutoff and the archived flag must equal true.
		if (archive) {
			FilterExpr dateFilterRec = new BLeafFilter(
					DO_Mail_Type.getInstance().getAttrType(DO_Mail_Type.E_DaishoMailAttr.RECEIVED.def.getAttrID()), E_FilterOp.LE,
					cutOffDate);
			FilterExpr dateFilterSent = new BLeafFilter(
					DO_Mail_Type.getInstance().getAttrType(DO_Mail_Type.E_DaishoMailAttr.SENT.def.getAttrID()), E_FilterOp.LE,
					cutOffDate);
			FilterExpr archivedFilter = new BLeafFilter(
					DO_Mail_Type.getInstance().getAttrType(DO_Mail_Type.E_DaishoMailAttr.ARCHIVED.def.getAttrID()), E_FilterOp.EQ,
					!archive);
			dateFilter = new FilterComposition(dateFilterRec, E_LogOp.OR, dateFilterSent);
			isArchivedFilter = new FilterComposition(E_LogOp.AND, archivedFilter);
		} else {
			FilterExpr dateFilterRec = new BLeafFilter(
					DO_Mail_Type.getInstance().getAttrType(DO_Mail_Type.E_DaishoMailAttr.RECEIVED.def.getAttrID()), E_FilterOp.GT,
					cutOffDate);
			FilterExpr dateFilterSent = new BLeafFilter(
					DO_Mail_Type.getInstance().getAttrType(DO_Mail_Type.E_DaishoMailAttr.SENT.def.getAttrID()), E_FilterOp.GT,
					cutOffDate);
			FilterExpr archivedFilter = new BLeafFilter(
					DO_Mail_Type.getInstance().getAttrType(DO_Mail_Type.E_DaishoMailAttr.ARCHIVED.def.getAttrID()), E_FilterOp.EQ,
					!archive);
			dateFilter = new FilterComposition(dateFilterRec, E_LogOp.OR, dateFilterSent);
			isArchivedFilter = new FilterComposition(E_LogOp.AND, archivedFilter);
		}

		String query = "";
		if (genericFilter != null) {
			// A multi-part filter goes through buildTagQueryString with the date condition as the
			// extra filter and no order. A plain filter is ANDed with the date and archived
			// conditions. With no filter, only the date condition is used.
			if (genericFilter instanceof MultiPartFilterExpression) {
				MultiPartFilterExpression multi = (MultiPartFilterExpression) genericFilter;
				query = buildTagQueryString(multi, dateFilter, null);
			} else {
				archiveFilter = new FilterComposition(genericFilter, E_LogOp.AND, dateFilter);
				tempExpr = new FilterComposition(archiveFilter, E_LogOp.AND, isArchivedFilter);
				query = "Select " + nodeIdName + ", " + localObjectIdName + " from " + objType.getSQLFullTablename()
						+ " where " + tempExpr.getExpression();
			}
		} else {
			archiveFilter = dateFilter;
			query = "Select " + nodeIdName + ", " + localObjectIdName + " from " + objType.getSQLFullTablename()
					+ " where " + archiveFilter.getExpression();
		}
		log.debug(query);
		ResultSet rs;
		try {
			// Columns are read by position. Both query shapes select the node id before the local
			// object id, so positions 1 and 2 hold the two key parts.
			rs = DBUtils.executeQuery(connection, query);

			if (rs != null) {
				while (rs.next()) {
					long nodeID = rs.getLong(1);
					long localObjID = rs.getLong(2);
					PrimaryKey key = new PrimaryKey(nodeID, localObjID);
					ret.add(key);
				}
			}
			rs.close();
		} catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
			log.debug(query);
			throw new DaishoDB_Exception(s.getMessage());
		}
		return ret;
	}

	public void setAsArchieved(PrimaryKey key, boolean archive) throws DaishoDB_Exception {
		// Drops the cached object before writing, so the cache keeps no copy carrying the old
		// archived flag.
		super.removeFromCache(key);
		if (setAsArchivedPrepStatement == null) {
			String query = "UPDATE " + objType.getSQLFullTablename() + " SET " + archivedFlagName + "= ? WHERE "
					+ nodeIdName + "= ? AND " + localObjectIdName + "= ?";
			try {
				setAsArchivedPrepStatement = connection.prepareStatement(query);
			} catch (SQLException e) {
				e.printStackTrace();
				throw new DaishoDB_Exception(e);
			}
		}
		try {
			setAsArchivedPrepStatement.setString(1, archive ? "1" : "0");
			setAsArchivedPrepStatement.setLong(2, key.getNodeId());
			setAsArchivedPrepStatement.setLong(3, key.getLocalObjId());
			setAsArchivedPrepStatement.executeUpdate();
			log.debug("rows affected:" + setAsArchivedPrepStatement.getUpdateCount());
		} catch (SQLException e) {
			e.printStackTrace();
			throw new DaishoDB_Exception(e);
		}
	}

	public void updateUID_and_MarkUnread(String messageId, String uID, DBConnectionType connType)
			throws DaishoDB_Exception {
		// Prepared on a connection of the connType given at the first call. Later calls reuse that
		// statement whatever connType they pass.
		if (updateUIDPrepStatement == null) {
			// Resets the read flag and replaces the message id on every row that still holds the
			// old id, not on just one mail.
			String query = "UPDATE " + objType.getSQLFullTablename() + " SET " + readFlagName + "= '0'," + msgIDName
					+ "= ? " + " WHERE " + msgIDName + "= ? ";

			try {
				Connection tempConnection = DaishoDB.getInstance().getConnection(connType);

				updateUIDPrepStatement = tempConnection.prepareStatement(query);
			} catch (SQLException e) {
				e.printStackTrace();
				throw new DaishoDB_Exception(e);
			}
		}

		try {
			updateUIDPrepStatement.setString(1, uID);
			updateUIDPrepStatement.setString(2, messageId);
			updateUIDPrepStatement.executeUpdate();
			log.debug("rows affected:" + updateUIDPrepStatement.getUpdateCount());
		} catch (SQLException e) {
			e.printStackTrace();
			throw new DaishoDB_Exception(e);
		}
	}

	public void updateMessageIDFromPopToIMAP(String popID, String imapID) {
		try {
			if (updateMessageIDPrepStatement == null) {
				// Rewrites every row whose message id equals popID to imapID. SQL errors are
				// printed and not rethrown, so callers see no failure.
				String query = "UPDATE " + objType.getSQLFullTablename() + " SET " + msgIDName + "= ? " + " WHERE "
						+ msgIDName + "= ? ";
				updateMessageIDPrepStatement = connection.prepareStatement(query);
			}
			updateMessageIDPrepStatement.setString(1, imapID);
			updateMessageIDPrepStatement.setString(2, popID);
			int i = updateMessageIDPrepStatement.executeUpdate();
			log.debug("rows affected:" + i);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void clearUID(String messageId, DBConnectionType connType) throws DaishoDB_Exception {
		if (clearUIDPrepStatement == null) {
			// Blanks the message id column on every row holding this id. As in
			// updateUID_and_MarkUnread, the connection type matters only for the first call.
			String query = "UPDATE " + objType.getSQLFullTablename() + " SET " + msgIDName + "= '' " + " WHERE "
					+ msgIDName + "= ? ";

			try {
				Connection tempConnection = DaishoDB.getInstance().getConnection(connType);

				clearUIDPrepStatement = tempConnection.prepareStatement(query);
			} catch (SQLException e) {
				e.printStackTrace();
				throw new DaishoDB_Exception(e);
			}
		}

		try {
			clearUIDPrepStatement.setString(1, messageId);
			clearUIDPrepStatement.executeUpdate();
			log.debug("rows affected:" + clearUIDPrepStatement.getUpdateCount());
		} catch (SQLException e) {
			e.printStackTrace();
			throw new DaishoDB_Exception(e);
		}
	}
}
