package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.MultiPartFilterExpression;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.interfaces.E_ContactGroupNode_SetRelation_Type;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.AssertionFailedException;

/**
 * ContactGroupNode. Represents a ContactGroup Node in the whole ContactGroup tree.
 */
public class DO_ContactGroupNode extends DO_DaishoObject {
	
	private static final Logger log = Logger.getLogger(DO_ContactGroupNode.class);
	private static final DH_ContactGroupNode_Handler contactGroupNodeHandler =  DH_ContactGroupNode_Handler.getInstance();
	private boolean isDirty;

	public DO_ContactGroupNode(DO_DaishoObjectType objectType) {
		super(objectType);
		
	}
	
	/**
	 * The assert only runs with assertions enabled; otherwise a null group fails with a
	 * NullPointerException at getPrimaryKey.
	 */
	public void setContactGroup(DO_ContactGroup contactGroup) throws AssertionFailedException {
		assert contactGroup != null;
		DA_ForeignKey attr = (DA_ForeignKey)attrList.get(DO_ContactGroupNode_Type.E_ContactGroupNodeAttr.CONTACT_GROUP.def.getAttrID());
		attr.set(contactGroup.getPrimaryKey());
	}
	
	
	/** Utility functions. */
	
	// Get ContactGroup
	public DO_ContactGroup getContactGroup() {
		DA_ForeignKey attr = (DA_ForeignKey)attrList.get(DO_ContactGroupNode_Type.E_ContactGroupNodeAttr.CONTACT_GROUP.def.getAttrID());
		DO_DaishoObject object = attr.getObj();
		if (object != null) {
			return (DO_ContactGroup) object;
		}
		else return null;
	}
	
	public String getName() {
		DO_ContactGroup contactGroup = getContactGroup();
		if (contactGroup != null) {
			return contactGroup.getGroupName();
		}
		else return null;
	}
	
	public int getSetRelation() {
		return ((DA_Int)attrList.get(DO_ContactGroupNode_Type.E_ContactGroupNodeAttr.SET_RELATION.def.getAttrID())).getInt();
	}
	
	public void setSetRelation(E_ContactGroupNode_SetRelation_Type setRelation) {
		DA_Int attr = (DA_Int)attrList.get(DO_ContactGroupNode_Type.E_ContactGroupNodeAttr.SET_RELATION.def.getAttrID());
		attr.set(setRelation.code);
		attr.setDefault(false);
	}
	
	// Get Position
	public int getPosition() {
		return ((DA_Int)attrList.get(DO_ContactGroupNode_Type.E_ContactGroupNodeAttr.POSITION.def.getAttrID())).getInt();
	}
	
	
	/**
	 * Set Position
	 * 
	 * If the ContactGroupNode is a main node, then the position has to change considering the placement of other nodes.
	 * @param position
	 */
	public void setPosition(int position) {
		// Only main nodes shift their siblings; a sub node just takes the given position and may
		// clash with a sibling.
		if (this.isMainContactGroupNode()) {
			// If it is a main node, then the position should be checked against all the top level nodes.
			List<DO_DaishoObject> mainContactGroupNodes = contactGroupNodeHandler.getAllMainContactGroupNodes();
			insertContactGroupNodeIntoList(mainContactGroupNodes, this, position);
		}
		else {
			setPositionInAttribute(position);
		}
	}
	
	/**
	 * This method sets the position of a DO as in the attributes of the node.
	 * It does not check for duplicate positions.
	 * 
	 * @param position
	 */
	private void setPositionInAttribute(int position) {
		DA_Int attr = (DA_Int)attrList.get(DO_ContactGroupNode_Type.E_ContactGroupNodeAttr.POSITION.def.getAttrID());
		 attr.set(position);
		 attr.setDefault(false);
	}
	
	// Get SubContactGroupNodes
	public ArrayList<DO_DaishoObject> getSubContactGroupNodes() {
		// Sub nodes come back sorted by position ascending, which findMaximumPositionInList and
		// the insert loop rely on.
		ConcreteOrder concrete = new ConcreteOrder();
		concrete.add(
				DO_ContactGroupNode_Type.getInstance().getOrderable(
					DO_ContactGroupNode_Type.E_ContactGroupNodeOrderables.POSITION.def), 
					E_OrderModifier.ASC );
		
		List<DO_DaishoObject> objects = ((DA_RelatedList)attrList.get(DO_ContactGroupNode_Type.E_ContactGroupNodeAttr.SUB_CONTACTGROUPNODES.def.getAttrID())).getObjects(concrete);
		ArrayList<DO_DaishoObject> ret = new ArrayList<DO_DaishoObject>();
		
		for(DO_DaishoObject obj : objects) {
			ret.add((DO_ContactGroupNode)obj);
		}
		
		return ret;
		
	}
	
		// Boolean: isMainContactGroupNode
		public boolean isMainContactGroupNode() {
			
			// A node is main exactly when it has no super node, judged from the stored foreign key
			// object.
			if (this.getSuperContactGroupNode() == null){
				return true;
			}
			return false;
		}
	
		// Get SuperContactGroupNode
		public DO_ContactGroupNode getSuperContactGroupNode() {
			return (DO_ContactGroupNode) ((DA_ForeignKey)attrList.get(DO_ContactGroupNode_Type.E_ContactGroupNodeAttr.SUPER_CONTACTGROUPNODE.def.getAttrID())).getObj();
		}
		
		/**
		 * Same as getSuperContactGroupNode but goes through getObjRefresh on the foreign key
		 * instead of getObj.
		 */
		public DO_ContactGroupNode getSuperContactGroupNode_refresh() {
			return (DO_ContactGroupNode) ((DA_ForeignKey)attrList.get(DO_ContactGroupNode_Type.E_ContactGroupNodeAttr.SUPER_CONTACTGROUPNODE.def.getAttrID())).getObjRefresh();
		}
	
		// Get MainContactGroupNode
		public DO_ContactGroupNode getMainContactGroupNode() {
			return (DO_ContactGroupNode) ((DA_ForeignKey)attrList.get(DO_ContactGroupNode_Type.E_ContactGroupNodeAttr.MAIN_CONTACTGROUPNODE.def.getAttrID())).getObj();
		}
		
		// Get MainContactGroupNodeKey
		public PrimaryKey getMainContactGroupNodeKey() {
			return ((DA_ForeignKey)attrList.get(DO_ContactGroupNode_Type.E_ContactGroupNodeAttr.MAIN_CONTACTGROUPNODE.def.getAttrID())).getKey();
		}
		
		// Get SuperContactGroupNodeKey
		public PrimaryKey getSuperContactGroupNodeKey() {
			return ((DA_ForeignKey)attrList.get(DO_ContactGroupNode_Type.E_ContactGroupNodeAttr.SUPER_CONTACTGROUPNODE.def.getAttrID())).getKey();
		}

		
		// Set MainContactGroupNodeKey
		public void setMainContactGroupNodeKey(PrimaryKey key) {
			DA_ForeignKey attr = (DA_ForeignKey)attrList.get(DO_ContactGroupNode_Type.E_ContactGroupNodeAttr.MAIN_CONTACTGROUPNODE.def.getAttrID());
			attr.set(key);
			attr.setDefault(false);
		}
		
		// Set MainContactGroupNode
		/**
		 * Setting the main contactgroupnode automatically sets the key of the main contactgroup node.
		 * @param node
		 */
		public void setMainContactGroupNode(DO_ContactGroupNode node) {
			if(node != null) {
				this.setMainContactGroupNodeKey(node.getPrimaryKey());
			}
			else {
				this.setMainContactGroupNodeKey(null);
			}
		}
		
		// Add SubContactGroupNode
		public void addSubContactGroupNode(DO_ContactGroupNode contactGroupNode) {
			// Adding a node under itself is silently ignored.
			if (contactGroupNode.equals(this)) {
				return;
			}
			
			try {
				List<DO_DaishoObject>contactGroupNodes = this.getSubContactGroupNodes();
				// With sub nodes at positions 2 and 5 the new node gets 6; with none it gets 2,
				// since the empty list yields 1.
				int newPosition = this.findMaximumPositionInList(contactGroupNodes) + 1;		
				// The super node is set before the position so that setPosition sees a sub node
				// and writes the attribute directly instead of reordering main nodes.
				contactGroupNode.setSuperContactGroupNode(this);
				contactGroupNode.setPosition(newPosition);
				contactGroupNodeHandler.store(contactGroupNode, null);
			} catch (DaishoDB_Exception e) {
				// Store failures are only logged; the node may be left with new values in memory
				// but not stored.
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		
		/**
		 * This adds the contactGroupNode to the list of sub nodes in the position within the list of sub nodes.
		 * @param contactGroupNode
		 * @param position
		 */
		public void addSubContactGroupNode(DO_ContactGroupNode contactGroupNode, int position) {
			if (contactGroupNode.equals(this)) {
				return;
			}
			
			List<DO_DaishoObject>contactGroupNodes = this.getSubContactGroupNodes();
			insertContactGroupNodeIntoList(contactGroupNodes, contactGroupNode, position);
			
		}
		
		// Set SuperContactGroupNode
		public void setSuperContactGroupNode(DO_ContactGroupNode parent) {
			
			DA_ForeignKey attr = (DA_ForeignKey)attrList.get(DO_ContactGroupNode_Type.E_ContactGroupNodeAttr.SUPER_CONTACTGROUPNODE.def.getAttrID());
			if (parent != null) {
				attr.set(parent.getPrimaryKey());
				
				// The main key is copied from the parent, so it points at the tree's top node at
				// any depth.
				if (parent.isMainContactGroupNode()) {
					// The super node is main.
					this.setMainContactGroupNodeKey(parent.getPrimaryKey());
				}
				else {
					this.setMainContactGroupNodeKey(parent.getMainContactGroupNodeKey());
				}
				
			}
			else {
				// A node without a parent becomes its own main node.
				attr.set(null);
				attr = (DA_ForeignKey)attrList.get(DO_ContactGroupNode_Type.E_ContactGroupNodeAttr.MAIN_CONTACTGROUPNODE.def.getAttrID());
				// If super node is null, then the main should be the current node.
				attr.set(this.getPrimaryKey());
				
			}
			
			// Only the last attribute touched is marked non default: the main key attribute when
			// parent is null, the super key attribute otherwise.
			attr.setDefault(false);
		}
		
		// Utility Methods
		/**
		 * Inserts the given contactGroupNode to the list of objects (of a DO_ContactGroupNode type) at the given position.
		 * Use this method to insert a contactGroupNode under a list of given contactGroupNodes under a common parent.
		 * 
		 * This method considers the following restrictions
		 * 1. There can be position clashes among the members of a common parent, this also means that 2 separate nodes under different parents might have same positions.
		 * 2. There can be position gaps among members of a common parent.
		 * 
		 * The function is:
		 * - Iterate through each contactGroupNode, ignore until the position of the contactGroupNode is less than the target position
		 * - When first contactGroupNode of position equal or greater than the target position is first, remember that. (targetContactGroupNodeFound variable).
		 * - At this point, just increment all the contactGroupNode positions.
		 * - Save the super contactgroupnode anyways, because in the end we always need the super node. For the purpose of attaching the new contactGroupNode
		 * 
		 * This method can also be used to merely place the contactGroupNode nodes at correct positions.
		 * 
		 * @param contactGroupNodeList
		 * @param newContactGroupNode
		 * @param position
		 */
		private void insertContactGroupNodeIntoList(List<DO_DaishoObject> contactGroupNodeList, DO_ContactGroupNode newContactGroupNode, int position) {
			
			// Type listener notifications are stopped during the bulk update and resumed at the end.
			contactGroupNodeHandler.stopTypeListenerNotifications();
			boolean targetContactGroupNodeFound = false;
			DO_DaishoObject object;
			DO_ContactGroupNode contactGroupNode;
			DO_ContactGroupNode superContactGroupNode = (newContactGroupNode == this) ? null : this;
			
			// The list must be sorted by position ascending; once one node reaches the target,
			// every later node is shifted up by one, even if a gap would have absorbed the insert.
			for(Iterator it = contactGroupNodeList.iterator(); it.hasNext() ;) {
				object = (DO_DaishoObject) it.next();
				if (object instanceof DO_ContactGroupNode) {
					contactGroupNode = (DO_ContactGroupNode) object;
					
					// The parent is taken from whichever node was read last; with an empty list
					// it stays this node for a sub node insert, or null for a main node.
					superContactGroupNode = contactGroupNode.getSuperContactGroupNode();
					
					if (!targetContactGroupNodeFound) {
						if (contactGroupNode.getPosition() >= position) {
							targetContactGroupNodeFound = true;
						}
					}
					
					if (targetContactGroupNodeFound) {
						// If the target contactGroupNode has been found - at this point onwards, update all the contactGroupNodes to have higher position than it is.
						// This should happen regardless of if there have been other contactGroupNode nodes with a position lower than the target position.
						incrementPosition(contactGroupNode);
					}
				}
			}
			
			
			// After finishing iterating through all the contactGroupNode nodes at this level
			// store the new contactGroupNode - whatever position it was sent over for.
			try {
				// Main nodes always take the requested position; for sub nodes a position past
				// every sibling falls back to appending at maximum plus one.
				if (targetContactGroupNodeFound || isMainContactGroupNode() ){
					newContactGroupNode.setSuperContactGroupNode(superContactGroupNode);
					newContactGroupNode.setPositionInAttribute(position);
					contactGroupNodeHandler.store(newContactGroupNode, null);	
				}
				else {
					// If the position is greater than the current greatest value, then add the contactGroupNode to the end of the list of contactGroupNodes.
					addSubContactGroupNode(newContactGroupNode);
				}
				
			} catch (DaishoDB_Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			
			// Notifications are resumed even after a store failure, since the exception is caught
			// above.
			contactGroupNodeHandler.startTypeListener_andNotifyForBulkUpdate(null);
			
			
		}
		
		/**
		 * This method takes a DO_ContactGroupNode object, and increments the position of it.
		 * This method is useful while sorting the contactGroupNode nodes in a list.
		 * @param contactGroupNode
		 */
		private void incrementPosition(DO_ContactGroupNode contactGroupNode) {
			int newPosition;
			try {
				newPosition = contactGroupNode.getPosition() + 1;
				contactGroupNode.setPositionInAttribute(newPosition);
				contactGroupNodeHandler.store(contactGroupNode, null);
			} catch (DaishoDB_Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		
		/**
		 * This method finds the maximum position in a given list of DO_ContactGroupNodes.
		 * It takes the position of the last element of the list, or 1 if the list is empty.
		 */
		public int findMaximumPositionInList(List<? extends DO_DaishoObject> contactGroupNodeList) {
			if (!contactGroupNodeList.isEmpty()) {
				int size = contactGroupNodeList.size();
				// Takes the last element as the maximum, which holds only for a list sorted by
				// position ascending.
				DO_DaishoObject object = contactGroupNodeList.get(size - 1);
				if (object instanceof DO_ContactGroupNode) {
					DO_ContactGroupNode g = (DO_ContactGroupNode) object;
					return g.getPosition();
				}
			}
			// An empty list, or a last element that is not a node, gives 1.
			return 1;
		}

		@Override
		public String toString() {
			if (getContactGroup() != null) {
				return getContactGroup().getGroupName();
			}
			else {
				return null;
			}
		}
		
		public boolean parentPathContains(DO_ContactGroup[] contactGroups) {
			for(DO_ContactGroup contactGroup : contactGroups) {
				// Checks this node's group first, then recurses up through the super nodes until
				// the main node.
				if(contactGroup.equals(this.getContactGroup())) {
					return true;
				}
			}
			DO_ContactGroupNode parent = this.getSuperContactGroupNode();
			if (parent == null) {
				return false;
			}
			else {
				return parent.parentPathContains(contactGroups);
			}
		}
		
		public void markDirty(boolean b) {
			isDirty = b;
		}
		
		public boolean isDirty() {
			return isDirty;
		}

		@Override
		protected void setDefaultValues() {
			
		}
		
		public FilterExpr getFilterExpr() {
			MultiPartFilterExpression multifilter = new MultiPartFilterExpression(FilterExpr.E_Filter_Key.CONTACTGROUP_NODE_FILTER);
			DO_ContactGroupNode contactGroupNode = this;
			List<DO_ContactGroup> positiveList = new ArrayList<DO_ContactGroup>();
			multifilter.setEmailMainTypeFilterSet(false);
			
			// Collects this node's group and every ancestor's group up to the main node; the list
			// is never empty here since it starts with this node.
			while (contactGroupNode != null) {
				DO_ContactGroup contactGroup = contactGroupNode.getContactGroup();
				positiveList.add(contactGroup);
				
				contactGroupNode = contactGroupNode.getSuperContactGroupNode();
			}
			
			if (positiveList.isEmpty()) {
				multifilter.putSupportingObject(FilterExpr.E_Filter_Key.CONTACTGROUP_POSITIVE, null);
			}
			else {
				multifilter.putSupportingObject(FilterExpr.E_Filter_Key.CONTACTGROUP_POSITIVE, positiveList);
			}
			
			multifilter = getSubChildrenFilterExpr(multifilter);
			
			return multifilter;
		}
		
		/**
		 * Only direct sub nodes are excluded, not deeper descendants.
		 */
		public MultiPartFilterExpression getSubChildrenFilterExpr(MultiPartFilterExpression multifilter) {
			List<DO_DaishoObject> subContactGroupNodes = this.getSubContactGroupNodes();
			List<DO_ContactGroup> negativeList = new ArrayList<DO_ContactGroup>();
			
			if (!subContactGroupNodes.isEmpty()) {
				
				for (DO_DaishoObject object : subContactGroupNodes) {
					if (object instanceof DO_ContactGroupNode) {
						DO_ContactGroupNode temp = (DO_ContactGroupNode) object;
						DO_ContactGroup contactGroup = temp.getContactGroup();
						negativeList.add(contactGroup);
					}
				}
				
			}
			
			if (negativeList.isEmpty()) {
				multifilter.putSupportingObject(FilterExpr.E_Filter_Key.CONTACTGROUP_NEGATIVE, null);
			}
			else {
				multifilter.putSupportingObject(FilterExpr.E_Filter_Key.CONTACTGROUP_NEGATIVE, negativeList);
			}
			
			return multifilter;
		}


}
