/*
 * Reads and reshapes the tree of tag nodes, where each node points to its parent through a
 * two-column super-node key. Main nodes have both key columns null. They are cached per handler in
 * mainNodes, and the first load also turns each predefined main node's children into main nodes,
 * deletes that node and reads the list again. Other lookups build filters for the inherited getAll
 * or use two static prepared statements that are created on first use. Because getInstance hands
 * out one handler per thread ID, the tree viewer and main-node cache belong to one thread, while
 * the prepared statements are shared by all threads.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean_Type;
import com.miberex.daisho.core.attributes.DA_ForeignKeyType;
import com.miberex.daisho.core.attributes.DA_LongType;
import com.miberex.daisho.core.attributes.DA_StringType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.FunctionalFilterExpr;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.TreeViewer;

public class DH_TagNode_Handler extends DH_DaishoObjectHandler {
	
	/**
	 * Only stored and returned here; nothing in this handler reads it.
	 */
	private TreeViewer tagNodeTreeViewer;
	
	private static final DO_TagNode_Type objType = DO_TagNode_Type.getInstance();

	private static final Logger log = Logger.getLogger(DH_TagNode_Handler.class);
	
	/**
	 * Attribute types are looked up once from the tag-node type and then used to build filters.
	 */
	private static final DA_Boolean_Type IMAP_TYPE = (DA_Boolean_Type)objType.getAttrType(DO_TagNode_Type.E_DaishoTagNodeAttr.IS_IMAP.def.getAttrID());

	private static final DA_LongType UID_TYPE = (DA_LongType)objType.getAttrType(DO_TagNode_Type.E_DaishoTagNodeAttr.UID_NEXT_LOCAL.def.getAttrID());

	private static final DA_ForeignKeyType SUPER_NODE_TYPE = (DA_ForeignKeyType)objType.getAttrType(DO_TagNode_Type.E_DaishoTagNodeAttr.SUPER_TAGNODE.def.getAttrID());

	/**
	 * Static, so every per-thread handler shares one statement, prepared on the handler's
	 * connection the first time it is needed.
	 */
	private static PreparedStatement getMainNodesPrepStatement = null;
	
	private static PreparedStatement getSubTagNodesPrepStatement= null;
	
	/**
	 * Null means the next getAllMainTagNodes call must query the database; otherwise that call
	 * returns this same list object.
	 */
	private List<DO_TagNode> mainNodes = null;

	private DH_TagNode_Handler(){
		super();
	}
	
	/**
	 * Keyed by thread ID, so repeated calls on one thread get the same handler and its cache.
	 */
	private static ConcurrentHashMap<Long, DH_TagNode_Handler> instanceMap = new ConcurrentHashMap<Long, DH_TagNode_Handler>();
	
	/**
	 * Provides an instance per thread.
	 * @return instance
	 */
	public static DH_TagNode_Handler getInstance(){
		Long threadID = Thread.currentThread().getId();
		DH_TagNode_Handler instance = instanceMap.get(threadID);
		if(instance == null){
			instance = new DH_TagNode_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}
	
	
	public void setTreeViewer(TreeViewer viewer){
		tagNodeTreeViewer = viewer;
	}
	
	public TreeViewer getTreeViewer(){
		return tagNodeTreeViewer;
	}
	
	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}
	
	/**
	 * Dropping the cache forces a fresh query and a fresh migration check.
	 */
	public List<DO_TagNode> getAllMainTagNodesForced(){
		mainNodes = null;
		return getAllMainTagNodes();
	}
	
	public List<DO_TagNode> getAllMainTagNodesNotIMAP(){
		// Copies the list so that removing IMAP nodes does not change the cached mainNodes list.
		List<DO_TagNode> tagnodes = new ArrayList<DO_TagNode>(getAllMainTagNodesForced());
		Iterator<DO_TagNode> itr = tagnodes.iterator();
		while(itr.hasNext()){
			DO_TagNode node = itr.next();
			if(node.isImap()) itr.remove();
		}
		return tagnodes;
	}
	
	/**
	 * Does not use the main-node cache: reads all tag nodes, then keeps only main, non-IMAP nodes;
	 * returns null rather than an empty list on a database error.
	 */
	public List<DO_DaishoObject> getAllMainTagNodesNotIMAP2(){
		try {
			List<DO_DaishoObject> objList = getAll(objType);
			Iterator<DO_DaishoObject> itr = objList.iterator();
			
			while(itr.hasNext()){
				DO_DaishoObject obj = itr.next();
				if(obj instanceof DO_TagNode){
					DO_TagNode node = (DO_TagNode) obj;
					if(node.isImap() || (!node.isMainTagNode())) itr.remove();
				} else {
					itr.remove();
				}
			} 
			return objList;
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns all the main tag nodes of the current datastore.
	 */
	public List<DO_TagNode> getAllMainTagNodes(){
		try{
			// Callers receive the cached list itself, so changing it changes what later calls
			// return.
			if(mainNodes != null) return mainNodes;

			mainNodes = new ArrayList<DO_TagNode>(50);  
			
			// The query selects rows where both the node-ID and local-object-ID columns of the
			// super-node key are null, meaning nodes without a parent.
			if(getMainNodesPrepStatement == null){
				DA_ForeignKeyType superTagNodeAttr = (DA_ForeignKeyType) DO_TagNode_Type.getInstance().getAttrType(DO_TagNode_Type.E_DaishoTagNodeAttr.SUPER_TAGNODE.def.getAttrID());
				String filterString = superTagNodeAttr.getSQL_NodeID() + " is null and " + superTagNodeAttr.getSQL_LocalObjID() + " is null";
				FunctionalFilterExpr superTagNodeFilter = new FunctionalFilterExpr(filterString);
				String query = build_query_string(objType, superTagNodeFilter, null);
			
				getMainNodesPrepStatement = connection.prepareStatement(query);
			}
			ResultSet rs = getMainNodesPrepStatement.executeQuery();
			if(rs != null){
				mainNodes.clear();
				while(rs.next()){
					DO_TagNode mainTagNode = objType.createNewObj();
					mainTagNode.load(rs);
					mainNodes.add(mainTagNode);
				} 
				rs.close();
			}
			
			/*
			 *  If a user had an older Daisho db model with predefined tags we need to migrate it
			 */
			boolean migrated = false;
			// Migration pass: for each predefined main node, its children are made main nodes and
			// the node is deleted while type-listener notifications are paused.
			Iterator<DO_TagNode> it = mainNodes.iterator();
			while(it.hasNext()){
				DO_TagNode tagNode = it.next();
				if(tagNode.isPredefined()){
					migrated = true;
					this.stopTypeListenerNotifications();
					
					List<DO_TagNode> subTags = tagNode.getSubTagNodes();
					
					if(!subTags.isEmpty()){
						for(DO_DaishoObject subTag : subTags){
							makeMainNode((DO_TagNode) subTag);
						}
					}
					tagNode.delete();
					
					this.startTypeListenerNotifications();
					// Removing through the iterator keeps the loop valid while the cached list
					// shrinks.
					it.remove();
				} 				
			}
			
			/*
			 * Ask for the list again, if we had to migrate the DB
			 */
			if(migrated){
				// The cache is cleared so the recursive call queries again and picks up the
				// children promoted above.
				mainNodes = null;
				return getAllMainTagNodes();
			}
			
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
			mainNodes = null;
		} catch (SQLException e) {
			e.printStackTrace();
			mainNodes = null;
		}
		// A failed read is not kept, so the next call reads the database again.
		return mainNodes != null ? mainNodes : new ArrayList<DO_TagNode>(0);
	}
	
	/**
	 * Makes subTag a main node by clearing its parent, setting its main key to its own key and
	 * storing it. If it had a parent, every other row that still points to that old parent is then
	 * moved under subTag. Example: parent P has children A, B and C; promoting A makes A a main
	 * node, and B and C become children of A.
	 */
	public void makeMainNode(DO_TagNode subTag) throws DaishoDB_Exception {
		PrimaryKey mainKey = subTag.getPrimaryKey();
		PrimaryKey oldSuperTagKey = subTag.getSuperTagNodeKey();
		
		subTag.setSuperTagNode(null);
		subTag.setMainTagNodeKey(mainKey);
		// Stored before the bulk update, so the row for subTag no longer references the old parent
		// and the update does not match it.
		subTag.store();
		
		
		if(oldSuperTagKey != null){
			Connection connection = DaishoDB.getInstance().getConnection();

			String prepCommand = "";
			
			prepCommand = "update " + objType.getSQLFullTablename() + " SET ";
			DA_ForeignKeyType keyAttr = (DA_ForeignKeyType) objType.getAttrType(DO_TagNode_Type.E_DaishoTagNodeAttr.SUPER_TAGNODE.def.getAttrID());
			// The new key's two numbers are written directly into the SQL text as the new
			// super-node key.
			prepCommand += keyAttr.getSQL_NodeID() + "=" + mainKey.getNodeId() + ",";
			prepCommand += keyAttr.getSQL_LocalObjID() + "=" + mainKey.getLocalObjId();
			
			// The WHERE clause matches rows whose super-node key equals the old parent's key.
			BLeafFilter filter = new BLeafFilter(keyAttr, E_FilterOp.EQ, oldSuperTagKey);
			prepCommand += " WHERE ";
			prepCommand += filter.getExpression();
			
			log.debug(prepCommand);
			
			PreparedStatement ps;
			try {
				ps = connection.prepareStatement(prepCommand);
				ps.executeUpdate();
				ps.close();
			} catch (SQLException s) {
				log.error(s.getMessage());
				s.printStackTrace();
				throw new DaishoDB_Exception(s.getMessage());
			}
		}
	}
	
	
	/**
	 * Returns all tagnodes whose super tagnode is given by the param. 
	 * @param tagNode The super tag node
	 * @return List of sub tagnodes.
	 */
	public List<DO_TagNode> getSubTagNodes(DO_TagNode tagNode){
		DA_ForeignKeyType keyType = (DA_ForeignKeyType) objType.getAttrType(DO_TagNode_Type.E_DaishoTagNodeAttr.SUPER_TAGNODE.def.getAttrID());
		String nodeIdColName = keyType.getSQL_NodeID();
		String localObjIDName = keyType.getSQL_LocalObjID();
		
		ArrayList<DO_TagNode> ret = new ArrayList<DO_TagNode>(30);
		
		try {
			// Two placeholders take the parent's node ID and local object ID; the SQL is built
			// only once and reused for later calls.
			if(getSubTagNodesPrepStatement == null){	
				String query = "SELECT " + objType.getAttrListforSelect() + " from " + objType.getSQLFullTablename() +
				" where " + nodeIdColName + " =  ? ";
				query += " AND " + localObjIDName + " = ? ";
	
				try {
					log.debug(query);
					getSubTagNodesPrepStatement = connection.prepareStatement(query);
					
				} catch (SQLException e) {
					e.printStackTrace();
					throw new DaishoDB_Exception(e);
				}
			}
			
			// The rows returned are the direct children whose super-node key equals this node's
			// primary key.
			PrimaryKey key = tagNode.getPrimaryKey();
			getSubTagNodesPrepStatement.setLong(1, key.getNodeId());
			getSubTagNodesPrepStatement.setLong(2, key.getLocalObjId());
			
			ResultSet rs = getSubTagNodesPrepStatement.executeQuery();
			if(rs != null){
				while(rs.next()){
					DO_TagNode subTagNode = objType.createNewObj();
					subTagNode.load(rs);
					ret.add(subTagNode);
				} 
				rs.close();
				return ret;
			}
		} catch (SQLException e) {
			// On an SQL error, the rows read so far are returned, which may be none.
			e.printStackTrace();
			
		}
		return ret;
	}
	
	/**
	 * Returns children of tagNode whose subscribed flag is true; returns null on a database error.
	 */
	public List<DO_DaishoObject> getVisibleSubTagNodes(DO_TagNode tagNode){
        DA_ForeignKeyType keyType = (DA_ForeignKeyType) objType.getAttrType(DO_TagNode_Type.E_DaishoTagNodeAttr.SUPER_TAGNODE.def.getAttrID());
        FilterExpr keyFilter = new BLeafFilter(keyType, E_FilterOp.EQ, tagNode.getPrimaryKey());
        
        DA_Boolean_Type subscribeType = (DA_Boolean_Type) objType.getAttrType(DO_TagNode_Type.E_DaishoTagNodeAttr.IS_SUBSCRIBED.def.getAttrID());
        FilterExpr subscribefilter = new BLeafFilter(subscribeType, E_FilterOp.EQ, true);
        
        FilterExpr filter = new FilterComposition(keyFilter, E_LogOp.AND, subscribefilter); 
        
        try {
			return getAll(objType, filter);
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Returns the first node whose URL name equals the argument, or null when none matches or the
	 * query fails.
	 */
	public DO_TagNode getTagNode(String _URLName) {
		try {
			DA_StringType type = (DA_StringType)objType.getAttrType(DO_TagNode_Type.E_DaishoTagNodeAttr.URLNAME.def);
			FilterExpr expr = new BLeafFilter(type, E_FilterOp.EQ, _URLName);
			List<DO_DaishoObject> objects = null;
			objects = getAll(objType, expr);
			if (objects == null || objects.isEmpty()) return null;
			return (DO_TagNode) objects.get(0);

		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Same as getTagNode, but matches on the full name.
	 */
	public DO_TagNode getTagNodeByFullName(String fullName) {
		try {
			DA_StringType type = (DA_StringType)objType.getAttrType(DO_TagNode_Type.E_DaishoTagNodeAttr.FULLNAME.def);
			FilterExpr expr = new BLeafFilter(type, E_FilterOp.EQ, fullName);
			List<DO_DaishoObject> objects = null;
			objects = getAll(objType, expr);
			if (objects == null || objects.isEmpty()) return null;
			return (DO_TagNode) objects.get(0);

		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Local folders are nodes whose next local UID is below zero; only main nodes are kept, and
	 * objects that are not DO_TagNode are left in the list. Returns an empty list on error.
	 */
	public List<DO_DaishoObject> getAllLocalFolders(){
		try {
			FilterExpr uidFilter = new BLeafFilter(UID_TYPE, E_FilterOp.LT, 0L);
			List<DO_DaishoObject> objList = getAll(objType, uidFilter);
			Iterator<DO_DaishoObject> itr = objList.iterator();
			while(itr.hasNext()){
				DO_DaishoObject obj = itr.next();
				if(obj instanceof DO_TagNode){
					DO_TagNode folder = (DO_TagNode) obj;
					if(!folder.isMainTagNode()) itr.remove();
				}
			}
			return objList;
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
			return new ArrayList<DO_DaishoObject>();
		}
	}
	
	/**
	 * Returns every node flagged as IMAP, whether or not it is a main node; returns null on error.
	 */
	public List<DO_DaishoObject> getAllIMAPFolders(){
		FilterExpr imapFilter = new BLeafFilter(IMAP_TYPE, E_FilterOp.EQ, true);
		

        try {
			return getAll(objType, imapFilter);
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	
}
