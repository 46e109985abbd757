/*
 * Reads and updates rows of the tag-node-to-mail relationship table. Each row links one tag node
 * to one mail and carries a per-link UID and a removed flag. Each public method prepares its
 * statement once, from SQL that a private builder assembles out of filter expressions and
 * attribute column names. It then binds the two-part primary keys of the node and/or mail plus any
 * UID or flag, runs the statement, and turns the rows into mail, node or relationship objects, UID
 * arrays or row counts. Instances are kept per thread through getInstance, and each instance holds
 * its own statements on the inherited connection. Failures are logged and reported as null, false,
 * -1 or nothing, except in the last lookup, which throws.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_NMRelatedListType;
import com.miberex.daisho.core.attributes.filter.AttrFilter;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.RelationshipDef;
import com.miberex.daisho.core.relations.Relationship_Registry;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Relationship handler fixed to the TAGNODE_MAIL relationship. Every query here works on the
 * relationship table, alone or joined with the table of one of its two sides.
 */
public class DH_TagNode_Mail_Relationship_Handler extends DH_RelationshipHandler {

	private static final Logger log = Logger.getLogger(DH_TagNode_Mail_Relationship_Handler.class);
	
	private static DH_TagNode_Mail_Relationship_Handler 	instance 			= null;
	/**
	 * Static initializers run in textual order, so these type singletons must be declared above
	 * the final attribute constants that are read from them.
	 */
	private static DO_TagNode_Mail_Relationship_Type 		node_mail_type 	= DO_TagNode_Mail_Relationship_Type.getInstance();
	private static DO_TagNode_Type 							nodeObjType 		= DO_TagNode_Type.getInstance();
	private static DO_Mail_Type 							mailObjType 		= DO_Mail_Type.getInstance();
	/**
	 * The mail key is the relationship's right foreign key and the node key its left one. Builders
	 * that use these two constants directly filter on those columns without looking up
	 * relationship sides.
	 */
	private static final DA_DaishoAttrType					MAIL_FOREIGN_KEY	= node_mail_type.getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_RIGHT.def.getAttrID());
	private static final DA_DaishoAttrType					NODE_FOREIGN_KEY	= node_mail_type.getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_LEFT.def.getAttrID());
	private static final DA_DaishoAttrType					REL_UID				= node_mail_type.getAttrType(DO_TagNode_Mail_Relationship_Type.E_Daisho_TagNode_Email_Relationship_Attr.UID.def.getAttrID());
	private static final DA_DaishoAttrType					REL_RMV				= node_mail_type.getAttrType(DO_TagNode_Mail_Relationship_Type.E_Daisho_TagNode_Email_Relationship_Attr.MARK_REMOVED.def.getAttrID());
	/**
	 * MAIL_UNREAD is the mail's REACTION attribute. The unread count treats a value at or below
	 * zero as unread.
	 */
	private static final DA_DaishoAttrType					MAIL_UNREAD			= mailObjType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.REACTION.def.getAttrID());
	/**
	 * These related-list attributes give the relationship side that the join builders use to pick
	 * the joined table and the foreign-key columns. relNodeType belongs to the mail type and
	 * relMailType to the tag node type.
	 */
	private static final DA_NMRelatedListType 				relNodeType 		= ((DA_NMRelatedListType)mailObjType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.TAGNODE.def.getAttrID()));
	private static final DA_NMRelatedListType				relMailType			= ((DA_NMRelatedListType)nodeObjType.getAttrType(DO_TagNode_Type.E_DaishoTagNodeAttr.EMAILS.def.getAttrID()));
	
	/**
	 * Each statement is prepared once per handler, on the first call through that handler's
	 * connection, and reused after that.
	 */
	private PreparedStatement getUIDForOneMailPreparedStatement				= null;
	private PreparedStatement getAllUIDsPreparedStatement					= null;
	private PreparedStatement getMailByUIDPreparedStatement					= null;
	private PreparedStatement getMailsMarkedAsRemovedPreparedStatement		= null;
	private PreparedStatement getUIDsMarkRemovedPreparedStatement			= null;
	private PreparedStatement getRelationByUIDPreparedStatement				= null;
	private PreparedStatement markRemovedPreparedStatement					= null;
	private PreparedStatement updateUIDPreparedStatement						= null;
	private PreparedStatement getUIDsMarkRemovedToUIDPreparedStatement		= null;
	private PreparedStatement getTagNodesPreparedStatement					= null;
	private PreparedStatement getUIDsToUIDPreparedStatement					= null;
	private PreparedStatement existsRelPreparedStatement						= null;
	private PreparedStatement deleteRelMarkedRemovedForNode					= null;
	private PreparedStatement getMailsByUIDsPreparedStatement				= null;
	private PreparedStatement getUnReadMailCountPreparedStatement			= null;
	private PreparedStatement getMarkRemovedForAllFoldersStatement			= null;
	private PreparedStatement isMarkedAsRemovedStatement						= null;
	private PreparedStatement markRemovedByFolderAndUIDPreparedStatement		= null;
	private PreparedStatement getMailCountForFolderStatement					= null;
	private PreparedStatement getMailCountForFolderStatement2				= null;
	private PreparedStatement getAllUIDsPreparedStatement2					= null;
	
	/**
	 * One handler per thread id, so callers on different threads get different instances; the
	 * prepared statements above belong to each instance, so they are not shared across these
	 * instances.
	 */
	private static ConcurrentHashMap<Long,DH_TagNode_Mail_Relationship_Handler> instanceMap = new ConcurrentHashMap<Long, DH_TagNode_Mail_Relationship_Handler>();
	
	/**
	 * Looks the handler up by the current thread's id and creates and stores one on the first call
	 * from that thread. Entries are never removed, so a thread id that the JVM reuses gets the
	 * existing handler back.
	 */
	public static DH_TagNode_Mail_Relationship_Handler getInstance(){
		Long threadID = Thread.currentThread().getId();
		DH_TagNode_Mail_Relationship_Handler instance = instanceMap.get(threadID);
		if (instance == null){
			instance = new DH_TagNode_Mail_Relationship_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}
	
	@Override
	public DO_RelationshipType getType() {
		return node_mail_type;
	}

	@Override
	protected RelationshipDef getRelation() {
		return E_DaishoRelationship.TAGNODE_MAIL_RELATIONSHIP.def;
	}
	
	/**
	 * Synchronized on this instance; the statement belongs to this handler, so handlers on other
	 * threads bind parameters on their own statements.
	 */
	public synchronized boolean isMarkedAsRemoved(DO_TagNode node, DO_Mail mail) {
		ResultSet rs = null;
		try {			
			if (isMarkedAsRemovedStatement == null) {
				isMarkedAsRemovedStatement 	= connection.prepareStatement(buildIsMarkedAsRemovedQuery());
			}
			// Both primary keys are two-part, node id and local object id, so each key fills two
			// consecutive placeholders.
			PrimaryKey nodePK 				= node.getPrimaryKey();
			PrimaryKey mailPK				= mail.getPrimaryKey();
			// The node key is bound before the mail key because the builder appends the node
			// filter first. Swapping the order would compare each key against the other column.
			isMarkedAsRemovedStatement.setObject(1, nodePK.getNodeId());
			isMarkedAsRemovedStatement.setObject(2, nodePK.getLocalObjId());
			isMarkedAsRemovedStatement.setObject(3, mailPK.getNodeId());
			isMarkedAsRemovedStatement.setObject(4, mailPK.getLocalObjId());
			rs = isMarkedAsRemovedStatement.executeQuery();
			// Without a matching row the link counts as not removed. The catch also returns false,
			// so false can also mean the query failed.
			if (rs.next() == false)
				return false;
			return rs.getBoolean(1);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return false;
		}finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private String buildIsMarkedAsRemovedQuery() {
		// Neither filter carries a value, so each leaves placeholders for a two-part key: four
		// parameters in all.
		FilterExpr nodeExpr = new BLeafFilter(NODE_FOREIGN_KEY,E_FilterOp.EQ );
		FilterExpr mailExpr = new BLeafFilter(MAIL_FOREIGN_KEY,E_FilterOp.EQ );
		return new StringBuilder("SELECT ")
						.append(REL_RMV.getSQL_ColumnString())
						.append(" FROM ")
						.append(node_mail_type.getSQLFullTablename())
						.append(" WHERE ")
						.append(nodeExpr.getExpression())
						.append(" AND ")
						.append(mailExpr.getExpression()).toString();
	}

	/**
	 * Counts links of the node that are not marked removed and whose UID is strictly below uid, by
	 * stepping through the returned rows rather than with SQL COUNT. For example, non-removed UIDs
	 * 3, 5 and 9 with uid 6 give 2. Returns -1 on any failure.
	 */
	public int getMailCount(DO_TagNode node, long uid) {
		ResultSet rs = null;
		try {
			if (getMailCountForFolderStatement2 == null) {
				getMailCountForFolderStatement2 	= connection.prepareStatement(buildGetMailCountQuery2());
			}
			PrimaryKey pk 									= node.getPrimaryKey();
			getMailCountForFolderStatement2.setObject(1, pk.getNodeId());
			getMailCountForFolderStatement2.setObject(2, pk.getLocalObjId());
			// The removed filter holds its own fixed value, so only the node key and the UID need
			// binding.
			getMailCountForFolderStatement2.setObject(3, uid);
			rs = getMailCountForFolderStatement2.executeQuery();
			int count = 0;
			while ( rs.next()) { 
				count++;
			}
			return count;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return -1;
		}finally {
			try {
				// rs is still null if preparing or executing failed, so it is only closed when set.
				if ( rs != null )
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private String buildGetMailCountQuery2() {
		E_RelationshipPart 	side 			= relNodeType.getRelSide();
		// The node filter uses the foreign key opposite the side that getBasicQueryForMails joins
		// on, so the joined type stays free while the node is fixed.
		FilterExpr 			nodeFilter 		= new BLeafFilter(getFKAttrFromSide(E_RelationshipPart.invert(side)),E_FilterOp.EQ);
		FilterExpr 			removedFilter	= new BLeafFilter(REL_RMV,E_FilterOp.EQ,false);
		// LT makes the bound is exclusive: a link whose UID equals uid is not counted.
		FilterExpr 			uidFilter		= new BLeafFilter(REL_UID,E_FilterOp.LT);
		String 				query 			=  getBasicQueryForMails();
		query 	= new StringBuilder(query)
					.append(" WHERE ")
					.append(nodeFilter.getExpression())
					.append(" AND ")
					.append(removedFilter.getExpression())
					.append(" AND ")
					.append(uidFilter.getExpression()).toString();
	
		return query;
	}
	
	/**
	 * Same row-by-row count as the overload above, but over all non-removed links of the node,
	 * with no UID bound. Returns -1 on failure.
	 */
	public int getMailCount(DO_TagNode node) {
		ResultSet rs = null;
		try {
			if (getMailCountForFolderStatement == null) {
				getMailCountForFolderStatement 	= connection.prepareStatement(buildGetMailCountQuery());
			}
			PrimaryKey pk 									= node.getPrimaryKey();
			getMailCountForFolderStatement.setObject(1, pk.getNodeId());
			getMailCountForFolderStatement.setObject(2, pk.getLocalObjId());
			rs = getMailCountForFolderStatement.executeQuery();
			int count = 0;
			while ( rs.next()) { 
				count++;
			}
			return count;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return -1;
		}finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private String buildGetMailCountQuery() {
		E_RelationshipPart 	side 			= relNodeType.getRelSide();
		FilterExpr 			nodeFilter 		= new BLeafFilter(getFKAttrFromSide(E_RelationshipPart.invert(side)),E_FilterOp.EQ);
		FilterExpr 			removedFilter	= new BLeafFilter(REL_RMV,E_FilterOp.EQ,false);
		String 				query 			=  getBasicQueryForMails();
		query 	= new StringBuilder(query)
					.append(" WHERE ")
					.append(nodeFilter.getExpression())
					.append(" AND ")
					.append(removedFilter.getExpression()).toString();
	
		return query;
	}
	
	/**
	 * Counts the node's non-removed links whose joined row has MAIL_UNREAD at or below zero, one
	 * row at a time. Returns -1 on failure.
	 */
	public int getUnreadMailCount(DO_TagNode node) {
		ResultSet rs = null;
		try {
			if (getUnReadMailCountPreparedStatement == null) {
				getUnReadMailCountPreparedStatement 	= connection.prepareStatement(buildGetUnreadMailCountQuery());
			}
			PrimaryKey pk 									= node.getPrimaryKey();
			getUnReadMailCountPreparedStatement.setObject(1, pk.getNodeId());
			getUnReadMailCountPreparedStatement.setObject(2, pk.getLocalObjId());
			rs = getUnReadMailCountPreparedStatement.executeQuery();
			int count = 0;
			while ( rs.next()) { 
				count++;
			}
			return count;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return -1;
		}finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private String buildGetUnreadMailCountQuery() {
		E_RelationshipPart 	side 			= relNodeType.getRelSide();
		FilterExpr 			nodeFilter 		= new BLeafFilter(getFKAttrFromSide(E_RelationshipPart.invert(side)),E_FilterOp.EQ);
		FilterExpr 			removedFilter	= new BLeafFilter(REL_RMV,E_FilterOp.EQ,false);
		// The comparison value is built into the filter, so no placeholder is bound for it. A row
		// with REACTION 0 is counted and one with 1 is not.
		FilterExpr 			readFilter		= new BLeafFilter(MAIL_UNREAD,E_FilterOp.LE,0);
		String 				query 			=  getBasicQueryForMails();
		query 	= new StringBuilder(query)
					.append(" WHERE ")
					.append(nodeFilter.getExpression())
					.append(" AND ")
					.append(removedFilter.getExpression())
					.append(" AND ")
					.append(readFilter.getExpression()).toString();
	
		return query;
	}
	
	/**
	 * Physically deletes every link of the node whose removed flag is true. Errors are only
	 * logged, so the caller cannot tell that nothing was deleted.
	 */
	public void deleteMailsMarkRemovedFromFolder(DO_TagNode node) {
		try {
			if (deleteRelMarkedRemovedForNode == null) {
				deleteRelMarkedRemovedForNode 	= connection.prepareStatement(buildDeleteRelationsMarkRemovedQueryForNode());
			}
			PrimaryKey pk 									= node.getPrimaryKey();
			deleteRelMarkedRemovedForNode.setObject(1, pk.getNodeId());
			deleteRelMarkedRemovedForNode.setObject(2, pk.getLocalObjId());		
			int retValue = deleteRelMarkedRemovedForNode.executeUpdate();
			// With zero deleted rows both info messages are written, because the success message
			// is not in an else branch.
			if ( retValue == 0 ) {
				log.info("No Relation marked as removed has been found in this folder");
			}
			log.info("Delete marked as removed relations successfully.");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
	}

	/**
	 * Public unlike the other builders. The removed value true is built into the filter, so only
	 * the node key is bound.
	 */
	public String buildDeleteRelationsMarkRemovedQueryForNode() {
		FilterExpr nodeFilter 	= new BLeafFilter(NODE_FOREIGN_KEY,	E_FilterOp.EQ );
		FilterExpr rmvFilter 		= new BLeafFilter(REL_RMV,	E_FilterOp.EQ, true);
		return
							new StringBuilder("DELETE FROM ")
							.append(node_mail_type.getSQLFullTablename())
							.append(" WHERE ")
							.append(nodeFilter.getExpression())
							.append(" AND ")
							.append(rmvFilter.getExpression()).toString();
	}
	
	/**
	 * Returns the first relationship row for the node and UID, or null when there is none or the
	 * query fails. Further rows with the same pair are ignored.
	 */
	public DO_TagNode_Mail_Relationship getRelationByUID(DO_TagNode node, long uid){
		ResultSet rs = null;
		try{
			if (getRelationByUIDPreparedStatement == null)
				getRelationByUIDPreparedStatement 	= connection.prepareStatement(buildRelationQueryWithNodeAndUID());
			PrimaryKey pk = node.getPrimaryKey();
			getRelationByUIDPreparedStatement.setObject(1,pk.getNodeId());
			getRelationByUIDPreparedStatement.setObject(2, pk.getLocalObjId());
			getRelationByUIDPreparedStatement.setObject(3, uid);
			rs = getRelationByUIDPreparedStatement.executeQuery();
			if (rs.next() == false)
				return null;
			// The query selects only relationship columns, so the row loads as a relationship
			// object and not as a mail.
			DO_TagNode_Mail_Relationship rel = node_mail_type.createNewObj();
			rel.load(rs);
			return rel;				
		}catch (Exception e) {
			log.error(e.getMessage(),e);
			return null;
		}finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}		
	}
	
	private String buildRelationQueryWithNodeAndUID() {
		FilterExpr nodeFilter 	= new BLeafFilter(NODE_FOREIGN_KEY,	E_FilterOp.EQ );
		FilterExpr UIDFilter 	= new BLeafFilter(REL_UID,			E_FilterOp.EQ );
		// Both filters leave placeholders: two for the node key and one for the UID.
		return new StringBuilder("SELECT ")
									.append(node_mail_type.getAttrListforSelect())
									.append(" FROM ")
									.append(node_mail_type.getSQLFullTablename())
									.append(" WHERE ")
									.append(nodeFilter.getExpression())
									.append(" AND ")
									.append(UIDFilter.getExpression()).toString();		
	}
	
	/**
	 * Issues one query per UID through getMailByUID. The list keeps the order of uids and gets a
	 * null entry for any UID with no link or a failed lookup, so its size always equals
	 * uids.length. An empty array gives an empty list.
	 */
	public List<DO_Mail> getMailsByUID(DO_TagNode node,long[] uids) {
		List<DO_Mail> mails = new ArrayList <DO_Mail>();
		for (long uid: uids)  {
			mails.add(getMailByUID(node,uid));
		}
		return mails;
	}
	
	/**
	 * Returns the node's non-removed mails with start <= UID <= end. For example, start 10 and end
	 * 20 include links with UID 10 and 20. The builder adds no ORDER BY, so row order is whatever
	 * the database returns. Returns null on failure.
	 */
	public List<DO_Mail> getMailsByUID(DO_TagNode node, long start, long end) {
		ResultSet rs = null;
		try {
			List<DO_Mail> mails = new ArrayList<DO_Mail>();
			if ( getMailsByUIDsPreparedStatement == null)
				getMailsByUIDsPreparedStatement = connection.prepareStatement(buildGetMailsByUIDQuery());
			PrimaryKey pk = node.getPrimaryKey();
			getMailsByUIDsPreparedStatement.setObject(1,pk.getNodeId());	
			getMailsByUIDsPreparedStatement.setObject(2,pk.getLocalObjId());
			// Binding order follows the builder: node key, lower bound, upper bound, then the
			// removed filter, which carries false itself.
			getMailsByUIDsPreparedStatement.setObject(3,start);
			getMailsByUIDsPreparedStatement.setObject(4,end);
			rs = getMailsByUIDsPreparedStatement.executeQuery();
			while(rs.next()){
				// Each row holds relationship columns followed by joined-type columns, and
				// mail.load reads the mail from that combined row.
				DO_Mail mail = mailObjType.createNewObj();
				mail.load(rs);
				mails.add(mail);
			}
			return mails;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return null;
		}finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	private String buildGetMailsByUIDQuery() {
		E_RelationshipPart 	side 			= relNodeType.getRelSide();
		FilterExpr 			nodeFilter 		= new BLeafFilter(getFKAttrFromSide(E_RelationshipPart.invert(side)),	E_FilterOp.EQ );
		FilterExpr 			uidFromFilter 	= new BLeafFilter(REL_UID,												E_FilterOp.GE );
		FilterExpr 			uidToFilter 	= new BLeafFilter(REL_UID,												E_FilterOp.LE );
		FilterExpr 			removedFilter	= new BLeafFilter(REL_RMV,												E_FilterOp.EQ, false );
		String 				query 			=  getBasicQueryForMails();
		query 	= new StringBuilder(query)
					.append(" WHERE ")
					.append(nodeFilter.getExpression())
					.append(" AND ")
					.append(uidFromFilter.getExpression())
					.append(" AND ")
					.append(uidToFilter.getExpression())
					.append(" AND ")
					.append(removedFilter.getExpression()).toString();
		return query;		
	}
	
	/**
	 * Fetches the single mail linked to the node under uid, including links marked removed,
	 * because the builder adds no removed filter. Returns null when there is no row or on failure.
	 */
	public synchronized DO_Mail getMailByUID(DO_TagNode node ,long uid){
		ResultSet rs = null;
		try {
			if (getMailByUIDPreparedStatement == null)
				getMailByUIDPreparedStatement 	= connection.prepareStatement(buildGetMailQuery());
			PrimaryKey pk = node.getPrimaryKey();
			getMailByUIDPreparedStatement.setObject(1,pk.getNodeId());	
			getMailByUIDPreparedStatement.setObject(2,pk.getLocalObjId());
			getMailByUIDPreparedStatement.setObject(3,uid);
			rs = getMailByUIDPreparedStatement.executeQuery();
			if (rs.next() == false)
				return null;
			DO_Mail mail = mailObjType.createNewObj();
			mail.load(rs);
			return mail;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return null;
		}finally {
			try {
				if(rs!=null){
					rs.close();					
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	private String buildGetMailQuery() {
		E_RelationshipPart 	side 			= relNodeType.getRelSide();
		FilterExpr 			nodeFilter 		= new BLeafFilter(getFKAttrFromSide(E_RelationshipPart.invert(side)),	E_FilterOp.EQ );
		FilterExpr 			uidFilter 	= new BLeafFilter(REL_UID,												E_FilterOp.EQ );
		String 				query 			=  getBasicQueryForMails();
		query 	= new StringBuilder(query)
					.append(" WHERE ")
					.append(nodeFilter.getExpression())
					.append(" AND ")
					.append(uidFilter.getExpression()).toString();
		return query;		
	}
	
	/**
	 * Builds the shared mail query: the relationship columns plus the columns of the type at
	 * relNodeType's side, taken from the registry. The join matches that side's foreign key to the
	 * type's primary key. The ON clause has no placeholders, so parameter positions start at
	 * whatever WHERE the caller appends.
	 */
	private String getBasicQueryForMails() {
		E_RelationshipPart nodeSide = relNodeType.getRelSide(); 
		Relationship_Registry rr = Relationship_Registry.getInstance();
		DO_DaishoObjectType sideType = rr.getPart(relNodeType.getRelationship().id, nodeSide);
		String attrList1 	= node_mail_type.getAttrListforSelect();
		String attrList2 	= sideType.getAttrListforSelect();
		return new StringBuilder("SELECT ")
								.append(attrList1)
								.append((attrList1.equals("") || attrList2.equals(""))? "" : ", ")
								.append(attrList2)
								.append(" FROM ")
								.append(node_mail_type.getSQLFullTablename())
								.append(" INNER JOIN ")
								.append(sideType.getSQLFullTablename())
								.append(" ON ")
								.append(new AttrFilter(getFKAttrFromSide(nodeSide),sideType.getPrimaryKeyType()).getExpression()).toString();
	}
	/**
	 * Returns the node's mails whose link has the removed flag set, or null on failure.
	 */
	public List<DO_Mail>getMailsMarkedRemoved(DO_TagNode node){
		ResultSet rs = null;
		try {
			List<DO_Mail> mails = new ArrayList<DO_Mail>();
			if ( getMailsMarkedAsRemovedPreparedStatement == null) {
				getMailsMarkedAsRemovedPreparedStatement = connection.prepareStatement(buildMailsMarkedRemovedQuery());
			}
			PrimaryKey pk = node.getPrimaryKey();
			getMailsMarkedAsRemovedPreparedStatement.setObject(1,pk.getNodeId());	
			getMailsMarkedAsRemovedPreparedStatement.setObject(2,pk.getLocalObjId());
			// The removed filter was built without a value, so true is bound here as the third
			// parameter after the node key.
			getMailsMarkedAsRemovedPreparedStatement.setObject(3,true);
			rs=getMailsMarkedAsRemovedPreparedStatement.executeQuery();
			while (rs.next()){
				DO_Mail mail = mailObjType.createNewObj();
				mail.load(rs);
				mails.add(mail);
			}
			rs.close();
			return mails;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return null;
		}finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	private String buildMailsMarkedRemovedQuery() {
		E_RelationshipPart 	side 			= relNodeType.getRelSide();
		FilterExpr 			nodeFilter 		= new BLeafFilter(getFKAttrFromSide(E_RelationshipPart.invert(side)), E_FilterOp.EQ);
		FilterExpr 			delFilter 		= new BLeafFilter(REL_RMV, E_FilterOp.EQ );
		String 				query 			=  getBasicQueryForMails();
		query 	= 	new StringBuilder(query)
					.append(" WHERE ")
					.append(nodeFilter.getExpression())
					.append(" AND ")
					.append(delFilter.getExpression()).toString();
		return query;
	}	
	
	/**
	 * Runs the joined mail query for the node with the removed flag bound to true. It loads each
	 * row as a relationship only to read its UID. Returns an empty array when nothing is marked,
	 * and null on failure.
	 */
	public long[] getUIDsMarkedRemoved(DO_TagNode node) {
		ResultSet rs = null;
		try {	
			List<DO_TagNode_Mail_Relationship> rels = new ArrayList<DO_TagNode_Mail_Relationship>();
			if (getUIDsMarkRemovedPreparedStatement == null)
				getUIDsMarkRemovedPreparedStatement =connection.prepareStatement(buildDeletedUIDsQuery());
			PrimaryKey pk = node.getPrimaryKey();
			getUIDsMarkRemovedPreparedStatement.setObject(1,pk.getNodeId());
			getUIDsMarkRemovedPreparedStatement.setObject(2,pk.getLocalObjId());
			getUIDsMarkRemovedPreparedStatement.setObject(3,true);
			rs=getUIDsMarkRemovedPreparedStatement.executeQuery();
			while(rs.next()) {
				DO_TagNode_Mail_Relationship rel = node_mail_type.createNewObj();
				rel.load(rs);
				rels.add(rel);
			}
			long[] uids = new long[rels.size()];
			for (int i=0; i<rels.size(); i++) {
				uids[i] = rels.get(i).getUID();
			}	
			
			return uids;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return null;
		}finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	private String buildDeletedUIDsQuery() {
		E_RelationshipPart 	side 			= relNodeType.getRelSide();
		FilterExpr 			nodeFilter	 	= new BLeafFilter(getFKAttrFromSide(E_RelationshipPart.invert(side)), 	E_FilterOp.EQ );
		FilterExpr 			delFilter 		= new BLeafFilter(REL_RMV, 																E_FilterOp.EQ );
		String 				query 			=  getBasicQueryForMails();
		query 	= 	new StringBuilder(query)
					.append(" WHERE ")
					.append(nodeFilter.getExpression())
					.append(" AND ")
					.append(delFilter.getExpression()).toString();
		return query;		
	}
	
	/**
	 * Returns the UIDs of the node's links that are marked removed and below uid. For example,
	 * marked UIDs 2, 7 and 12 with uid 10 give [2, 7]. Returns null on failure.
	 */
	public long[] getUIDsMarkedRemovedToUID(DO_TagNode node, long uid) {
		ResultSet rs = null;
		try {
			List<Long> uidList = new ArrayList<Long>();
			if(getUIDsMarkRemovedToUIDPreparedStatement == null){
				getUIDsMarkRemovedToUIDPreparedStatement = connection.prepareStatement(buildDeletedToUIDQuery());				
			}
			PrimaryKey pk =  node.getPrimaryKey();
			getUIDsMarkRemovedToUIDPreparedStatement.setObject(1,pk.getNodeId());
			getUIDsMarkRemovedToUIDPreparedStatement.setObject(2,pk.getLocalObjId());
			// The removed flag is bound as the integer 1 here, while other lookups bind the
			// boolean true.
			getUIDsMarkRemovedToUIDPreparedStatement.setObject(3,1);
			getUIDsMarkRemovedToUIDPreparedStatement.setObject(4,uid);
			rs=getUIDsMarkRemovedToUIDPreparedStatement.executeQuery();
			while(rs.next()) {
				// Column 1 is the UID because the builder selects only REL_UID.
				uidList.add(rs.getLong(1));
			}
			long[] uids = new long[uidList.size()];
			log.info(new StringBuilder(uids.length+"").append(" items marked as removed were found").toString());
			for (int i=0; i< uidList.size(); i++){
				uids[i] = uidList.get(i);
			}				
			return uids;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return null;
		}finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Uses NODE_FOREIGN_KEY directly and queries the relationship table alone, with no join. Its
	 * placeholders are the node key, the flag and the UID bound.
	 */
	private String buildDeletedToUIDQuery() {
		FilterExpr 			nodeFilter 		= new BLeafFilter(NODE_FOREIGN_KEY, E_FilterOp.EQ);
		FilterExpr 			delFilter 		= new BLeafFilter(REL_RMV, E_FilterOp.EQ );
		FilterExpr 			uidFilter		= new BLeafFilter(REL_UID, E_FilterOp.LT );
		return
								new StringBuilder("SELECT ")
								.append(REL_UID.getSQL_ColumnString())
								.append(" FROM ")
								.append(node_mail_type.getSQLFullTablename())
								.append(" WHERE ")
								.append(nodeFilter.getExpression())
								.append(" AND ")
								.append(delFilter.getExpression())
								.append(" AND ")
								.append(uidFilter.getExpression()).toString();		
	}
	
	
	
	/**
	 * Sets or clears the removed flag on every link of the mail, in all tag nodes at once. Returns
	 * the number of rows updated, 0 when the mail has no links, and -1 on failure.
	 */
	public int markRemovedFromAllFolders(DO_Mail mail, boolean deleted) {
		try {
			if (getMarkRemovedForAllFoldersStatement == null)
				getMarkRemovedForAllFoldersStatement = connection.prepareStatement(buildMarkAsRemovedFromAllFolderQuery());
			PrimaryKey mailPK = mail.getPrimaryKey();
			// The SET placeholder comes before the WHERE filters in the UPDATE text, so the flag
			// is parameter 1. It is written as 1 or 0.
			getMarkRemovedForAllFoldersStatement.setObject(1, deleted?1:0);
			getMarkRemovedForAllFoldersStatement.setObject(2, mailPK.getNodeId());
			getMarkRemovedForAllFoldersStatement.setObject(3, mailPK.getLocalObjId());
			int ret = getMarkRemovedForAllFoldersStatement.executeUpdate();
			if ( ret == 0)	
				log.info("No such element or update failed");			
			return ret;
		}catch (Exception e) {
			log.error(e.getMessage(),e);	
			return -1;
		}
	}
	
	private String buildMarkAsRemovedFromAllFolderQuery() {
		FilterExpr mailFilter 	= new BLeafFilter(MAIL_FOREIGN_KEY, E_FilterOp.EQ );
		return
						new StringBuilder("UPDATE ")
						.append(node_mail_type.getSQLFullTablename())
						.append(" SET ")
						.append(REL_RMV.getSQL_ColumnString())
						.append("= ? WHERE ")
						.append(mailFilter.getExpression()).toString();
	}
	
	/**
	 * Sets or clears the removed flag on the one link between this node and this mail. Returns the
	 * updated row count, or -1 on failure.
	 */
	public synchronized int markRemovedFromFolder(DO_TagNode node, DO_Mail mail, boolean deleted){
		try {
			if (markRemovedPreparedStatement == null) {
				markRemovedPreparedStatement = connection.prepareStatement(buildMarkAsRemovedFromFolderQuery());
			}
			PrimaryKey nodePK	= node.getPrimaryKey();
			PrimaryKey mailPK	= mail.getPrimaryKey();
			markRemovedPreparedStatement.setObject(1, deleted?1:0);
			markRemovedPreparedStatement.setObject(2, nodePK.getNodeId());
			markRemovedPreparedStatement.setObject(3, nodePK.getLocalObjId());
			markRemovedPreparedStatement.setObject(4, mailPK.getNodeId());
			markRemovedPreparedStatement.setObject(5, mailPK.getLocalObjId());
			int ret = markRemovedPreparedStatement.executeUpdate();
			if ( ret == 0)	
				log.info("No such element or update failed");	
			return ret;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return -1;
		}
	}
	
	/**
	 * Same update as the overload above, but the link is picked by node and UID instead of by
	 * mail. With duplicate UIDs in one node, every matching row changes.
	 */
	public synchronized int markRemovedFromFolder(DO_TagNode node, long uid, boolean deleted){
		try {
			if ( markRemovedByFolderAndUIDPreparedStatement == null) {
				markRemovedByFolderAndUIDPreparedStatement = connection.prepareStatement(buildMarkRemovedByFolderAndUID());
			}
			PrimaryKey nodePK	= node.getPrimaryKey();
			markRemovedByFolderAndUIDPreparedStatement.setObject(1, deleted?1:0);
			markRemovedByFolderAndUIDPreparedStatement.setObject(2, nodePK.getNodeId());
			markRemovedByFolderAndUIDPreparedStatement.setObject(3, nodePK.getLocalObjId());
			markRemovedByFolderAndUIDPreparedStatement.setObject(4, uid);
			int ret = markRemovedByFolderAndUIDPreparedStatement.executeUpdate();
			if ( ret == 0)	
				log.info("No such element or update failed");	
			return ret;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return -1;
		}
	}
	
	/**
	 * The parameter order is flag, node key, UID, matching the SET clause and the filters as they
	 * are appended.
	 */
	private String buildMarkRemovedByFolderAndUID() {
		FilterExpr nodeFilter 	= new BLeafFilter(NODE_FOREIGN_KEY, E_FilterOp.EQ );
		FilterExpr uidFilter	= new BLeafFilter(REL_UID, E_FilterOp.EQ );
		return
						new StringBuilder("UPDATE ")
						.append(node_mail_type.getSQLFullTablename())
						.append(" SET ")
						.append(REL_RMV.getSQL_ColumnString())
						.append("= ? WHERE ")
						.append(nodeFilter.getExpression()).append(" AND ")
						.append(uidFilter.getExpression()).toString();
	}
	
	
	private String buildMarkAsRemovedFromFolderQuery() {
		FilterExpr nodeFilter 	= new BLeafFilter(NODE_FOREIGN_KEY, E_FilterOp.EQ );
		FilterExpr mailFilter 	= new BLeafFilter(MAIL_FOREIGN_KEY, E_FilterOp.EQ );
		return
						new StringBuilder("UPDATE ")
						.append(node_mail_type.getSQLFullTablename())
						.append(" SET ")
						.append(REL_RMV.getSQL_ColumnString())
						.append("= ? WHERE ")
						.append(nodeFilter.getExpression()).append(" AND ")
						.append(mailFilter.getExpression()).toString();
	}
	
	/**
	 * Returns the UIDs of the node's links strictly below uid, including links marked removed,
	 * because the builder adds no removed filter. This differs from getMailCount(node, uid).
	 * Returns null on failure.
	 */
	public long[] getUIDsToUID(DO_TagNode node , long uid){
		ResultSet rs = null;
		try {
			List<DO_TagNode_Mail_Relationship> rels = new ArrayList<DO_TagNode_Mail_Relationship>();
			if (getUIDsToUIDPreparedStatement == null)
				getUIDsToUIDPreparedStatement = connection.prepareStatement(buildGetUIDsToUIDQuery());
			PrimaryKey pk = node.getPrimaryKey();
			getUIDsToUIDPreparedStatement.setObject(1,pk.getNodeId());
			getUIDsToUIDPreparedStatement.setObject(2, pk.getLocalObjId());
			getUIDsToUIDPreparedStatement.setObject(3, uid);
			rs=getUIDsToUIDPreparedStatement.executeQuery();
			while(rs.next()) {
				DO_TagNode_Mail_Relationship rel = node_mail_type.createNewObj();
				rel.load(rs);
				rels.add(rel);
			}
			long[] uids = new long[rels.size()];
			for (int i=0; i<rels.size(); i++) {
				uids[i] = rels.get(i).getUID();
			}				
			return uids;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return null;
		}finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private String buildGetUIDsToUIDQuery() {		
		E_RelationshipPart 	side 			= relNodeType.getRelSide();
		FilterExpr 			nodeFilter 		= new BLeafFilter(getFKAttrFromSide(E_RelationshipPart.invert(side)), E_FilterOp.EQ );
		FilterExpr 			uidFilter 	= new BLeafFilter(REL_UID,												E_FilterOp.LT );
		String 				query 			=  getBasicQueryForMails();
		query 	= 	new StringBuilder(query)
				.append(" WHERE ")
				.append(nodeFilter.getExpression())
				.append(" AND ")			
				.append(uidFilter.getExpression()).toString();
		return query;
	}
	
	/**
	 * Returns every UID linked to the node, removed or not. getUIDList reads the UIDs from full
	 * relationship rows by column name. Returns null on failure.
	 */
	public long[] getUIDs(DO_TagNode node){
		ResultSet rs = null;
		try {
			if (getAllUIDsPreparedStatement == null) 
				getAllUIDsPreparedStatement = connection.prepareStatement(buildAllUIDQueryString());
			PrimaryKey pk =node.getPrimaryKey();
			// setLong needs the key parts as numbers; the setObject calls elsewhere take them
			// untyped.
			getAllUIDsPreparedStatement.setLong(1,pk.getNodeId());
			getAllUIDsPreparedStatement.setLong(2, pk.getLocalObjId());
			rs = getAllUIDsPreparedStatement.executeQuery();
			List<Long> rsList = getUIDList(rs);
			long[] retArray = new long[rsList.size()];
			for (int i=0; i < rsList.size(); i++) {
				retArray[i] = rsList.get(i);
			}
			return retArray;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return null;
		}finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Gives the same UID set as getUIDs, but from a single-column query read by position and
	 * without loading full rows.
	 */
	public long[] getUIDs2(DO_TagNode folder){
		ResultSet rs = null;
		try {
			if (getAllUIDsPreparedStatement2 == null) 
				getAllUIDsPreparedStatement2 = connection.prepareStatement(buildAllUIDQueryString2());
			PrimaryKey pk = folder.getPrimaryKey();
			getAllUIDsPreparedStatement2.setLong(1,pk.getNodeId());
			getAllUIDsPreparedStatement2.setLong(2, pk.getLocalObjId());
			rs = getAllUIDsPreparedStatement2.executeQuery();
			List<Long> retList = new ArrayList<Long>();
			while (rs.next()) { 
				retList.add(rs.getLong(1));
			}
			long[] retArray = new long[retList.size()];
			for (int i=0; i < retList.size(); i++) {
				retArray[i] = retList.get(i);
			}
			return retArray;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return null;
		}finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	private String buildAllUIDQueryString2() {		
		FilterExpr nodeFilter 	= new BLeafFilter(	NODE_FOREIGN_KEY,	E_FilterOp.EQ );
		return
							new StringBuilder("SELECT ")
							.append(REL_UID.getSQL_ColumnString())
							.append(" FROM ")
							.append(node_mail_type.getSQLFullTablename())
							.append(" WHERE ")
							.append(nodeFilter.getExpression())
							.toString();
	}
	
	private String buildAllUIDQueryString() {		
		FilterExpr nodeFilter 	= new BLeafFilter(	NODE_FOREIGN_KEY,	E_FilterOp.EQ );
		return
							new StringBuilder("SELECT ")
							.append(node_mail_type.getAttrListforSelect())
							.append(" FROM ")
							.append(node_mail_type.getSQLFullTablename())
							.append(" WHERE ")
							.append(nodeFilter.getExpression()).toString();
	}
	
	/**
	 * Returns true when at least one relationship row links the node and the mail. It returns
	 * false when none does and also on failure.
	 */
	synchronized public boolean existsRelation(DO_TagNode node, DO_Mail mail) {
		ResultSet rs = null;
		try {
			if (existsRelPreparedStatement == null) 
				existsRelPreparedStatement = connection.prepareStatement(buildExistsRelationQuery());			
			PrimaryKey nodePK = node.getPrimaryKey();
			PrimaryKey mailPK = mail.getPrimaryKey();
			// The mail key is bound first here, the reverse of isMarkedAsRemoved, because
			// buildExistsRelationQuery appends the mail filter before the node filter.
			existsRelPreparedStatement.setObject(1, mailPK.getNodeId());
			existsRelPreparedStatement.setObject(2, mailPK.getLocalObjId());
			existsRelPreparedStatement.setObject(3, nodePK.getNodeId());
			existsRelPreparedStatement.setObject(4, nodePK.getLocalObjId());
			rs = existsRelPreparedStatement.executeQuery();
			if ( rs.next() == false) 
				return false;
			return true;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return false;
		}finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each filter uses the foreign key opposite the side named by the other type's related-list
	 * attribute, so the mail key and node key columns are fixed without the static constants.
	 */
	public String buildExistsRelationQuery() {
		E_RelationshipPart   mailSide	= relMailType.getRelSide();
		FilterExpr  mailFilter 			= new BLeafFilter(getFKAttrFromSide(E_RelationshipPart.invert(mailSide)), E_FilterOp.EQ);
		E_RelationshipPart   nodeSide	= relNodeType.getRelSide();
		FilterExpr   nodeFilter			= new BLeafFilter(getFKAttrFromSide(E_RelationshipPart.invert(nodeSide)), E_FilterOp.EQ);
		
		return new StringBuilder("SELECT ")
											.append(node_mail_type.getAttrListforSelect())
											.append(" FROM ")
											.append(node_mail_type.getSQLFullTablename())
											.append(" WHERE ")
											.append(mailFilter)
											.append(" AND ")
											.append(nodeFilter).toString();
	}
	
	/**
	 * Returns the UID of the link between the node and the mail. The result is -1 when no row or
	 * more than one row matches, and also on failure, so -1 cannot tell these cases apart.
	 */
	public long getUID(DO_TagNode node, DO_Mail mail) {		
		ResultSet rs = null;
		try {
			if (getUIDForOneMailPreparedStatement == null) 
				getUIDForOneMailPreparedStatement = connection.prepareStatement(buildMailUIDQuery());			
			PrimaryKey nodePK = node.getPrimaryKey();
			PrimaryKey mailPK = mail.getPrimaryKey();
			// The mail key goes first because buildMailUIDQuery appends the mail filter before the
			// node filter. The join conditions before them have no placeholders.
			getUIDForOneMailPreparedStatement.setObject(1, mailPK.getNodeId());
			getUIDForOneMailPreparedStatement.setObject(2, mailPK.getLocalObjId());
			getUIDForOneMailPreparedStatement.setObject(3, nodePK.getNodeId());
			getUIDForOneMailPreparedStatement.setObject(4, nodePK.getLocalObjId());
			rs = getUIDForOneMailPreparedStatement.executeQuery();
			List<Long> rsList = getUIDList(rs);
			if ( rsList.size() != 1 || rsList.isEmpty() || rsList == null) 
				return -1;
			return rsList.get(0);						
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return -1;
		}finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}		
	}
	
	private String buildMailUIDQuery() {
		
		E_RelationshipPart   mailSide	= relMailType.getRelSide();
		FilterExpr  mailFilter 			= new BLeafFilter(getFKAttrFromSide(E_RelationshipPart.invert(mailSide)), E_FilterOp.EQ);
		E_RelationshipPart   nodeSide	= relNodeType.getRelSide();
		FilterExpr   nodeFilter			= new BLeafFilter(getFKAttrFromSide(E_RelationshipPart.invert(nodeSide)), E_FilterOp.EQ);
		
		// The basic query already ends in a WHERE clause holding the join conditions, so the key
		// filters are added with AND.
		String query 
			= 	buildBasicGetOneUIDQuery();
		query = new StringBuilder(query)
					.append(" AND ")
					.append(mailFilter.getExpression())
					.append(" AND ")
					.append(nodeFilter.getExpression()).toString();
		return query;
	}
	
	/**
	 * Joins the relationship table with both side tables by listing all three after FROM and
	 * putting the two key-equality conditions in WHERE. The select list is the relationship
	 * columns plus the columns of both side types, comma-separated only between non-empty lists.
	 */
	private String buildBasicGetOneUIDQuery() {
		E_RelationshipPart nodeSide = relNodeType.getRelSide();
		E_RelationshipPart mailSide = relMailType.getRelSide();		
		Relationship_Registry rr = Relationship_Registry.getInstance();	
		DO_DaishoObjectType nodeSideType = rr.getPart(relNodeType.getRelationship().id,nodeSide);
		DO_DaishoObjectType mailSideType = rr.getPart(relMailType.getRelationship().id,mailSide);
		String attrList1 = node_mail_type.getAttrListforSelect();
		String attrList2 = nodeSideType.getAttrListforSelect();
		String attrList3 = mailSideType.getAttrListforSelect();	
		
		return new StringBuilder("SELECT ")
						.append(attrList1)
						.append((attrList1.equals("") || attrList2.equals(""))? "" : ", ")
						.append(attrList2)
						.append((attrList2.equals("") || attrList3.equals(""))? "" :  ", ")
						.append(attrList3)
						.append(" FROM ")
						.append(node_mail_type.getSQLFullTablename())					
						.append(", ")
						.append(nodeSideType.getSQLFullTablename())
						.append(", ")
						.append(mailSideType.getSQLFullTablename())
						.append(" WHERE ")
						.append(new AttrFilter(getFKAttrFromSide(nodeSide),nodeSideType.getPrimaryKeyType()).getExpression())
						.append(" AND ")
						.append(new AttrFilter(getFKAttrFromSide(mailSide),mailSideType.getPrimaryKeyType()).getExpression()).toString();
	}
	
	/**
	 * Reads REL_UID by column label, so any result set passed here must contain that column name.
	 * The caller still owns the result set and closes it. Returns null when reading fails.
	 */
	private List<Long> getUIDList(final ResultSet rs) {
		try {
			List<Long> uidList = new ArrayList<Long>();
			while (rs.next()) {
				long uid = rs.getLong(REL_UID.getSQL_ColumnString());
				uidList.add(uid);
			}	
			return uidList;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Sets the UID of the link between the node and the mail. The new UID is bound first, then the
	 * node key, then the mail key, following the UPDATE text.
	 */
	public void updateUID(DO_Mail mail, DO_TagNode node, long uid)
	{
		try {
			if (updateUIDPreparedStatement == null) 
				updateUIDPreparedStatement = connection.prepareStatement(buildUpdateUIDQuery());
			
			PrimaryKey nodePK = node.getPrimaryKey();
			PrimaryKey mailPK = mail.getPrimaryKey();
			
			updateUIDPreparedStatement.setObject(1, uid);
			
			updateUIDPreparedStatement.setObject(2, nodePK.getNodeId());
			updateUIDPreparedStatement.setObject(3, nodePK.getLocalObjId());
			
			updateUIDPreparedStatement.setObject(4, mailPK.getNodeId());
			updateUIDPreparedStatement.setObject(5, mailPK.getLocalObjId());
			
			int ret =updateUIDPreparedStatement.executeUpdate();
			// A zero row count is turned into an exception inside the try only so that it is
			// logged. The method returns normally either way.
			if ( ret == 0)			
				throw new Exception ("No such Enrty or update failed");
			
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
	}

	private String buildUpdateUIDQuery() {
		FilterExpr nodeFilter 	= new BLeafFilter(NODE_FOREIGN_KEY, E_FilterOp.EQ );
		FilterExpr mailFilter 	= new BLeafFilter(MAIL_FOREIGN_KEY, E_FilterOp.EQ );
		return
						new StringBuilder("UPDATE ")
						.append(node_mail_type.getSQLFullTablename())
						.append(" SET ")
						.append(REL_UID.getSQL_ColumnString())
						.append("= ? WHERE ")
						.append(nodeFilter.getExpression()).append(" AND ")
						.append(mailFilter.getExpression()).toString();
	}

	/**
	 * Returns the tag nodes linked to the mail whose link's removed flag equals removed, or null
	 * on failure.
	 */
	public List<DO_TagNode> getTagNodes(DO_Mail mail, boolean removed) {
		ResultSet rs = null;
		try {
			List<DO_TagNode> nodes = new ArrayList<DO_TagNode>();
			if ( getTagNodesPreparedStatement == null)
				getTagNodesPreparedStatement = connection.prepareStatement(buildGetTagNodesFilter());		
			PrimaryKey mailPK = mail.getPrimaryKey();
			getTagNodesPreparedStatement.setObject(1,mailPK.getNodeId());
			getTagNodesPreparedStatement.setObject(2, mailPK.getLocalObjId());
			// The removed filter in the builder carries no value, so the caller's flag is bound
			// here as the third parameter.
			getTagNodesPreparedStatement.setObject(3, removed);
			rs = getTagNodesPreparedStatement.executeQuery();
			while (rs.next()) {
				DO_TagNode node = nodeObjType.createNewObj();
				node.load(rs);
				nodes.add(node);
			}
			return nodes;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return null;
		}finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	private String buildGetTagNodesFilter() {
		E_RelationshipPart 	side 			= relMailType.getRelSide();
		FilterExpr 			mailFilter		= new BLeafFilter(getFKAttrFromSide(E_RelationshipPart.invert(side)), E_FilterOp.EQ );
		FilterExpr 			delFilter 		= new BLeafFilter(REL_RMV, 															E_FilterOp.EQ );
		String query = getBasicQueryForNodes();
		query 	=
					new StringBuilder(query)
					.append(" WHERE ")
					.append(mailFilter.getExpression())
					.append(" AND ")
					.append(delFilter.getExpression()).toString();
		return query;
	}

	/**
	 * Mirrors getBasicQueryForMails but takes the side from relMailType. It joins the relationship
	 * table with the type at that side, so the rows can be loaded as tag nodes.
	 */
	private String getBasicQueryForNodes() {
		E_RelationshipPart   	nodeSide = relMailType.getRelSide();
		Relationship_Registry 	rr = Relationship_Registry.getInstance();
		DO_DaishoObjectType 	sideType = rr.getPart(relMailType.getRelationship().id, nodeSide);
		String 					attrList1 = node_mail_type.getAttrListforSelect();
		String 					attrList2 = sideType.getAttrListforSelect();
		return new StringBuilder("SELECT ")
										.append(attrList1)
										.append((attrList1.equals("") || attrList2.equals(""))? "" : ", ")
										.append(attrList2)
										.append(" FROM ")
										.append(node_mail_type.getSQLFullTablename())
										.append(" INNER JOIN ")
										.append(sideType.getSQLFullTablename())
										.append(" ON ")
										.append(new AttrFilter(getFKAttrFromSide(nodeSide), sideType.getPrimaryKeyType()).getExpression()).toString();
	}

	/**
	 * Returns all relationship rows whose right foreign key equals rightKey and whose removed flag
	 * is true. Both values are built into the filters, and the query goes through the inherited
	 * getAll, not a prepared statement here. Unlike the other lookups, database errors propagate
	 * as DaishoDB_Exception instead of being logged.
	 */
	public List<DO_DaishoObject> getRelationshipsToRightKeyMarkedAsDeleted(
			PrimaryKey rightKey) throws DaishoDB_Exception {
		FilterExpr rightKeyFilter = new BLeafFilter(getType().getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_RIGHT.def.getAttrID()), E_FilterOp.EQ, rightKey);
		FilterExpr deletedFilter = new BLeafFilter(REL_RMV, E_FilterOp.EQ, true);
		// The two leaf filters are joined with AND, so a row must match the key and the flag.
		FilterComposition filter = new FilterComposition(rightKeyFilter, E_LogOp.AND, deletedFilter);
		return getAll(getType(), filter);
	}
	
}
