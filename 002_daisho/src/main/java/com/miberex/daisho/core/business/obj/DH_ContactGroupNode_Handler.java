package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_ForeignKeyType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.FunctionalFilterExpr;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DaishoDB;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class DH_ContactGroupNode_Handler extends DH_DaishoObjectHandler {
	/**
	 * Handlers are per thread, so this tree viewer and the mainNodes cache below belong to the
	 * thread that set them.
	 */
	private DO_ContactGroupNode_Type objType;
	private TreeViewer contactGroupNodeTreeViewer;
	private static final Logger log = Logger.getLogger(DH_ContactGroupNode_Handler.class);

	/**
	 * Private constructor used to create singleton.
	 */
	private DH_ContactGroupNode_Handler() {
		objType = DO_ContactGroupNode_Type.getInstance();
	}
	
	/**
	 * Cache of the root nodes; null means stale. Store and delete clear it when a main node, or
	 * possibly one, is changed.
	 */
	List<DO_DaishoObject> mainNodes = null;
	/**
	 * One handler per thread, keyed by thread id.
	 */
	private static ConcurrentHashMap<Long , DH_ContactGroupNode_Handler> instanceMap = new ConcurrentHashMap<Long , DH_ContactGroupNode_Handler>();
	/**
	 * @return the instance
	 */
	public static DH_ContactGroupNode_Handler getInstance() {
		Long threadID = Thread.currentThread().getId();

		DH_ContactGroupNode_Handler instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_ContactGroupNode_Handler();
			instanceMap.put(threadID, instance);
		}

		return instance;
	}


	/**
	 * Specifies source swtree widget.
	 * @param cgt The swtree.
	 */
	public void setTreeViewer(TreeViewer cgt) {
		contactGroupNodeTreeViewer = cgt;
	}
	
	/**
	 * @return The swtree that was previously specified for this handler.
	 */
	public TreeViewer getTreeViewer() {
		return contactGroupNodeTreeViewer;
	}
	
	/**
	 * ContactGroupNodes represent the nodes of a contact group tree.
	 * This method maintains the structure of the tree viewer.  The structure is maintained based on collapsed
	 * expanded status currently defined within the object so that the tree does not become collapsed when any one contactGroupNode
	 * within it is expanded.
	 * The method also maintains the selected contactGroupNode in the tree viewer.
	 */
	public void refreshContactGroupNodeTree() {
		// The selected node is expanded first so it is among the expanded elements saved next.
		IStructuredSelection iss = (IStructuredSelection)contactGroupNodeTreeViewer.getSelection();
		Object selectedElement = iss.getFirstElement(); 
		if (selectedElement!=null)
			contactGroupNodeTreeViewer.setExpandedState(selectedElement, true);
		// Expanded state is captured before new input is set, because setInput resets the tree.
		Object[] expElements = contactGroupNodeTreeViewer.getExpandedElements();
		contactGroupNodeTreeViewer.setInput(getAllMainContactGroupNodes());
		// Collapse, then re-expand only the saved elements, so the earlier expanded shape comes
		// back.
		contactGroupNodeTreeViewer.collapseAll();
		contactGroupNodeTreeViewer.setExpandedElements(expElements);
		contactGroupNodeTreeViewer.refresh();		
	}

	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}
	
	/**
	 * @return List of DO_ContactGroupNode objects that have no parent relationship.
	 */
	public List<DO_DaishoObject> getAllMainContactGroupNodesForced() {
		// Clearing the cache forces the next read to go to the database.
		mainNodes = null;
		return getAllMainContactGroupNodes();
	}
	
	/**
	 * @return List of DO_ContactGroupNode objects that have no parent relationship.
	 */
	public List<DO_DaishoObject> getAllMainContactGroupNodes() {
		List<DO_DaishoObject> nodes = null;
		try {
			// A cached list is returned as is, with no check for changes made through other
			// threads' handlers.
			if (mainNodes != null)
				return mainNodes;
			DA_ForeignKeyType superContactGroupNodeAttr =  
				(DA_ForeignKeyType)DO_ContactGroupNode_Type.getInstance().
					getAttrType(DO_ContactGroupNode_Type.E_ContactGroupNodeAttr.SUPER_CONTACTGROUPNODE.def.getAttrID());
			// A root node has both parts of its super node key null, for example node id null and
			// local object id null.
			String filterString =   superContactGroupNodeAttr.getSQL_NodeID() + " is null and " +
			                        superContactGroupNodeAttr.getSQL_LocalObjID() + " is null";
			FunctionalFilterExpr superContactGroupNodeFilter = new FunctionalFilterExpr(filterString);
			ConcreteOrder concrete = new ConcreteOrder();
			concrete.add(
					DO_ContactGroupNode_Type.getInstance().getOrderable(DO_ContactGroupNode_Type.E_ContactGroupNodeOrderables.POSITION.def), 
					E_OrderModifier.ASC);
			// Roots are ordered by their position, ascending.
			mainNodes = getAll(DO_ContactGroupNode_Type.getInstance(), superContactGroupNodeFilter, concrete);			
			nodes = mainNodes;
		} catch (DaishoDB_Exception e) {
			// On a database error the cache stays null and null is returned, so callers must
			// handle null.
			e.printStackTrace();
		}
		
		return nodes;
	}
	
	/**
	 * Detaches the node from its super node, marks it as its own main node, then moves every
	 * former sibling under it.
	 */
	public void makeMainNode(DO_ContactGroupNode contactGroupNode) throws DaishoDB_Exception {
		// this node becomes the new main node
		PrimaryKey mainKey = contactGroupNode.getPrimaryKey();		
		
		// get old relationship for later use
		PrimaryKey oldSuperContactGroupKey = contactGroupNode.getSuperContactGroupNodeKey();
		
		// set relationships and save
		contactGroupNode.setSuperContactGroupNode(null);
		contactGroupNode.setMainContactGroupNodeKey(mainKey);
		// Stored before the bulk update, so the new main node exists as a root before children
		// point at it.
		contactGroupNode.store();		
		
		
		// Each node that had the old super node as super gets this node as its new super.
		if (oldSuperContactGroupKey != null) {
			
			// build connection
			Connection connection = DaishoDB.getInstance().getConnection();
			String prepCommand = "";	
			
			// build command and variables
			prepCommand = "update " + objType.getSQLFullTablename() + " SET ";
			DA_ForeignKeyType keyAttr =  
				(DA_ForeignKeyType)objType.getAttrType(DO_ContactGroupNode_Type.E_ContactGroupNodeAttr.SUPER_CONTACTGROUPNODE.def.getAttrID());
			// The key values are built into the SQL text; no parameters are bound.
			prepCommand += keyAttr.getSQL_NodeID() + "=" + mainKey.getNodeId() + ",";
			prepCommand += keyAttr.getSQL_LocalObjID() + "=" + mainKey.getLocalObjId();
			// Matches rows whose super key equals the old super key, which also catches this node
			// if it still has that key in the table.
			BLeafFilter filter = new BLeafFilter(keyAttr, E_FilterOp.EQ, oldSuperContactGroupKey);
			prepCommand += " WHERE ";
			prepCommand += filter.getExpression();
			log.debug(prepCommand);	
			
			// execute
			try {
				PreparedStatement ps = connection.prepareStatement(prepCommand);
				ps.executeUpdate();
				ps.close();
			} catch (SQLException s) {
				// SQL failures are logged and rethrown as DaishoDB_Exception; the statement is not
				// closed on this path.
				log.error(s.getMessage());
				s.printStackTrace();
				throw new DaishoDB_Exception(s.getMessage());
			}
		}
	}

	public List<DO_DaishoObject> getAll() throws DaishoDB_Exception {
		return super.getAll(objType);
	}

	@Override
	public void delete(DO_DaishoObject obj, IObjectTypeListener source)throws DaishoDB_Exception {
		// Cache is cleared before the delete, while the object can still say whether it is a main
		// node.
		updateMainNodeChache(obj);
		super.delete(obj, source);
	}


	private void updateMainNodeChache(DO_DaishoObject obj) {
		// Null means the affected objects are unknown, so the cache is dropped.
		if (obj == null)
			mainNodes = null;
		else if (obj instanceof DO_ContactGroupNode) {
			DO_ContactGroupNode contactGroupNode = (DO_ContactGroupNode)obj;
			if (contactGroupNode.isMainContactGroupNode()) {
				mainNodes = null;
			}		
		}
	}

	@Override
	public int delete(DO_DaishoObjectType objType, FilterExpr appliedFilter, IObjectTypeListener source) throws DaishoDB_Exception {
		// A filtered delete may remove any node, so the cache is always dropped.
		updateMainNodeChache(null);		
		return super.delete(objType, appliedFilter, source);
	}

	@Override
	public void store(DO_DaishoObject obj, IObjectTypeListener source, DBConnectionType connType) throws DaishoDB_Exception {
		// Only a store of a main node clears the cache; a store that just changes a node's
		// position keeps the old root list.
		updateMainNodeChache(obj);
		super.store(obj, source, connType);
	}

	@Override
	public void store(DO_DaishoObject obj, IObjectTypeListener source) throws DaishoDB_Exception {
		updateMainNodeChache(obj);
		super.store(obj, source);
	}
}
