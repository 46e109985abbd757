/*
 * Represents a persistent folder node in a tag tree. Each node wraps a tag, links to a super node
 * and a main (root) node, and holds IMAP sync state such as UID counters, the last sync date and
 * flags. Most accessors read or write one attribute in the inherited attrList, found by the id
 * that DO_TagNode_Type's enum defines for it. Name, hidden state, image and predefined status are
 * delegated to the linked tag, and mail UIDs come from the tag-node/mail relationship handler.
 * getFilterExprForFilter walks up the super chain to collect positive filters, then
 * getSubChildrenFilterExpr scans the direct children for negative ones.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_Long;
import com.miberex.daisho.core.attributes.DA_NMRelatedList;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.DA_StringType;
import com.miberex.daisho.core.attributes.DA_Timestamp;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.MultiPartFilterExpression;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.swt.graphics.Image;

/**
 * Each attribute is cast to the DA_* class that the matching DO_TagNode_Type definition is
 * expected to create, so a type mismatch there shows up as a ClassCastException in the accessor.
 */
public class DO_TagNode extends DO_DaishoObject implements I_Tag {
	

	private static final Logger log = Logger.getLogger(DO_TagNode.class);
	
	/**
	 * Shared singleton used both to query child nodes and to persist nodes from addSubTagNode and
	 * increaseUIDNext.
	 */
	private static final DH_TagNode_Handler tagNodeHandler = DH_TagNode_Handler.getInstance();
	
	/**
	 * Used only to look up the MESSAGE_ID attribute type when building message-id filters.
	 */
	private static final DO_Mail_Type mailType = DO_Mail_Type.getInstance();

	public DO_TagNode(DO_DaishoObjectType type) {
		super(type);
	}


	/**
	 * Sets/Updates the Tag of this TagNode
	 * 
	 * @param tag
	 * @throws AssertionFailedException
	 */
	public void setTag(I_Tag tag) throws AssertionFailedException {
		// This check runs only when the JVM has assertions enabled; otherwise a null tag falls
		// through and the instanceof test below leaves the key unchanged.
		assert (tag != null);
		
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.TAG.def.getAttrID());
		
		// Only DO_Tag instances carry a primary key to store, so any other I_Tag implementation
		// leaves the TAG foreign key as it was.
		if (tag instanceof DO_Tag) {
			DO_Tag userTag = (DO_Tag) tag;
			attr.set(userTag.getPrimaryKey());
		}
		
	}

	/**
	 * Gets the Tag of this TagNode
	 * 
	 * @return
	 */
	public I_Tag getTag() {
		
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.TAG.def.getAttrID());
		// getObj resolves the stored foreign key and yields null when no tag has been linked.
		DO_DaishoObject object = attr.getObj();

		if (object != null) {
			return (DO_Tag) object;
		}
		
		return null;
	}
	
	public long getUID(DO_Mail mail) {
		// The UID is a property of the node/mail relationship, not of this node, so it is read
		// through the relationship handler.
		return DH_TagNode_Mail_Relationship_Handler.getInstance().getUID(this, mail);
	}
	
	public long[] getUIDs() {
		return DH_TagNode_Mail_Relationship_Handler.getInstance().getUIDs(this);
	}
	
	public boolean isImap() {
		DA_Boolean attr = (DA_Boolean) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.IS_IMAP.def.getAttrID());
		return attr.getBoolean();
	}
	
	public void setIsImap(boolean value) {
		DA_Boolean attr = (DA_Boolean) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.IS_IMAP.def.getAttrID());
		attr.set(value);
	}
	
	public GregorianCalendar getLastSyncDate() {
		DA_Timestamp attr = (DA_Timestamp) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.LAST_SYNC_DATE.def.getAttrID());
		return attr.getGregorianCalender();
	}
	
	public void setLastSyncDate(GregorianCalendar value) {
		DA_Timestamp attr = (DA_Timestamp) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.LAST_SYNC_DATE.def.getAttrID());
		attr.set(value);
	}
	
	public long getUIDNextLocal() {
		// A negative value here makes isLocalFolder report true.
		DA_Long attr =  (DA_Long) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.UID_NEXT_LOCAL.def.getAttrID());
		return attr.getLong();
	}
	
	public void setUIDNextLocal(long uid) {
		DA_Long attr =  (DA_Long) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.UID_NEXT_LOCAL.def.getAttrID());
		attr.set(uid);
	}
	
	public long getUIDNextServer() {
		DA_Long attr =  (DA_Long) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.UID_NEXT_SERVER.def.getAttrID());
		return attr.getLong();
	}
	
	public void setUIDNextServer(long uid) {
		DA_Long attr =  (DA_Long) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.UID_NEXT_SERVER.def.getAttrID());
		attr.set(uid);
	}
	
	public DO_EmailAccount getEmailAccount() {
		return  (DO_EmailAccount)((DA_ForeignKey) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.ACCOUNT.def.getAttrID())).getObj();
	}
	
	public PrimaryKey getEmailAccountKey() {
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.ACCOUNT.def.getAttrID());
		PrimaryKey key = attr.getKey();
		// No account set yet: take it over from the main TagNode and persist it
		if (key.equals(DO_DaishoObject.getPlaceholderKey())) {

			// The main node's key is copied only if it is itself set. Otherwise the placeholder is
			// returned unchanged and nothing is stored.
			DO_TagNode mainNode = getMainTagNode();
			if (mainNode != null) {
				key = mainNode.getEmailAccountKey();
				if (!key.equals(DO_DaishoObject.getPlaceholderKey())) {
					attr.set(key);
					try {
						// This getter persists the node as a side effect. A failed store is
						// ignored, but the key already set in memory is still returned.
						this.store();
					} catch (DaishoDB_Exception e) {
					}
				}
			}

		}
		
		return key;
		
	}
	
	public void setEmailAccount(DO_EmailAccount account) {
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.ACCOUNT.def.getAttrID());
		// A null account clears the foreign key instead of failing.
		if (account != null) {
			attr.set(account.getPrimaryKey());
		} else {
			attr.set(null);
		}
	}
	
	public boolean isSubscribed() {
		DA_Boolean attr = (DA_Boolean) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.IS_SUBSCRIBED.def.getAttrID());
		return attr.getBoolean();
	}
	
	public void setIsSubscribed(boolean value) {
		DA_Boolean attr = (DA_Boolean) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.IS_SUBSCRIBED.def.getAttrID());
		attr.set(value);
	}
	
	public String getFullName() {
		DA_String attr = (DA_String) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.FULLNAME.def.getAttrID());
		return attr.get();
	}
	
	public void setFullName(String value) {
		DA_String attr = (DA_String) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.FULLNAME.def.getAttrID());
		attr.set(value);
	}
	
	public String getURLName() {
		DA_String attr = (DA_String) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.URLNAME.def.getAttrID());
		return attr.get();
	}
	
	public void setURLName(String value) {
		DA_String attr = (DA_String) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.URLNAME.def.getAttrID());
		attr.set(value);
	}
	

	@Override
	protected void setDefaultValues() {

	}
	
	public boolean isHidden() {
		// Hidden state belongs to the tag, so a node without a DO_Tag reports false here.
		I_Tag itag = getTag();
		
		if (itag instanceof DO_Tag) {
			DO_Tag tag = (DO_Tag)itag;
			
			return tag.isHidden();
		}
		
		return false;
	}
	
	public void setHidden(boolean value) {
		I_Tag itag = getTag();
		
		// The change is made on the tag in memory only; neither the tag nor this node is stored
		// here.
		if (itag instanceof DO_Tag) {
			DO_Tag tag = (DO_Tag)itag;
			
			tag.setHidden(value);
		}
	}
	
	@Override
	public String getName() {
		I_Tag tag = getTag();

		// Yields null when no tag is linked, which also makes toString and getUniqueName return
		// null.
		if (tag != null) {
			return tag.getName();
		}
		
		return null;
	}
	
	public void setName(String name) {
		I_Tag itag = getTag();
		
		if (itag instanceof DO_Tag) {
			DO_Tag tag = (DO_Tag)itag;
			
			tag.setName(name);
		}
	}
	
	public boolean isMarkedAsIMAPDeleted() {
		DA_Boolean attr = (DA_Boolean) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.IS_IMAP_DELETED.def.getAttrID());
		return attr.getBoolean();
	}
	
	public void setMarkedAsIMAPDeleted(boolean value) {
		DA_Boolean attr = (DA_Boolean) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.IS_IMAP_DELETED.def.getAttrID());
		attr.set(value);
	}
	
	public boolean isModifiedLocally() {
		DA_Boolean attr = (DA_Boolean) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.LOCAL_MODIFIED.def.getAttrID());
		return attr.getBoolean();
	}
	
	public void setModifiedLocally(boolean value) {
		DA_Boolean attr = (DA_Boolean) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.LOCAL_MODIFIED.def.getAttrID());
		attr.set(value);
	}
	
	
	
	@Override
	public boolean isPredefined(){
		// A node without a tag counts as predefined. Otherwise the tag is resolved a second time
		// and asked.
		if (getTag() == null) {
			return true;
		}
		return getTag().isPredefined();
	}

	/**
	 * Gets the viewable position of this TagNode
	 * 
	 * @return
	 */
	public int getPosition() {
		return ((DA_Int) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.POSITION.def.getAttrID())).getInt();
	}

	
	public List<DO_TagNode> getSubTagNodes() {
		return tagNodeHandler.getSubTagNodes(this);
	}

	/**
	 * Gets a List of all sub TagNodes on deeper level, which have not been removed by a indicator
	 * 
	 * @return
	 */
	public List<DO_DaishoObject> getVisibleTagNodes() {
		return tagNodeHandler.getVisibleSubTagNodes(this);
	}

	/**
	 * Checks whether the actual TagNode is a main TagNode
	 * 
	 * @return
	 */
	public boolean isMainTagNode() {
		// Only the super link decides this. A root node's MAIN_TAGNODE attribute points at itself,
		// as set by setSuperTagNode(null).
		if (getSuperTagNode() == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets the leader/super tagnode
	 * 
	 * @return
	 */
	public DO_TagNode getSuperTagNode() {
		return (DO_TagNode)((DA_ForeignKey) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.SUPER_TAGNODE.def.getAttrID())).getObj();
	}
	
	/**
	 * Gets the leader/super tagnode, but refreshes it first. So the value is always new
	 * 
	 * @return
	 */
	public DO_TagNode getSuperTagNode_refresh() {
		return (DO_TagNode)((DA_ForeignKey) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.SUPER_TAGNODE.def.getAttrID())).getObjRefresh();
	}

	/**
	 * Gets the main tagnode (super of super...)
	 * 
	 * @return
	 */
	public DO_TagNode getMainTagNode() {
		return (DO_TagNode)((DA_ForeignKey) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.MAIN_TAGNODE.def.getAttrID())).getObj();
	}
	
	public PrimaryKey getMainTagNodeKey() {
		return ((DA_ForeignKey) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.MAIN_TAGNODE.def.getAttrID())).getKey();
	}
	
	public PrimaryKey getSuperTagNodeKey() {
		return ((DA_ForeignKey) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.SUPER_TAGNODE.def.getAttrID())).getKey();
	}

	public void setMainTagNodeKey(PrimaryKey key) {
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.MAIN_TAGNODE.def.getAttrID());
		// The attribute's default flag is cleared after every set, including a null key.
		attr.set(key);
		attr.setDefault(false);
	}
	
	public void setMainTagNode(DO_TagNode node) {
		if (node != null) {
			setMainTagNodeKey(node.getPrimaryKey());
		} else {
			setMainTagNodeKey(null);
		}
	}

	/**
	 * Adds a new SubTagNode
	 * 
	 * @param tagNode
	 */
	public void addSubTagNode(DO_TagNode tagNode) {
		// Attaching a node to itself is ignored, so a node can never become its own direct parent
		// through this method.
		if (tagNode.equals(this)) {
			return;
		}
		try {
			// setSuperTagNode also derives the child's main node. Only the child is stored, and a
			// store failure is logged, not rethrown.
			tagNode.setSuperTagNode(this);
			tagNodeHandler.store(tagNode, null);
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Sets the Father TagNode + MainTagNode if needed
	 * 
	 * @param parent
	 */
	public void setSuperTagNode(DO_TagNode parent) {
			DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.SUPER_TAGNODE.def.getAttrID());
			if (parent != null) {
				attr.set(parent.getPrimaryKey());
				// The main key is the parent itself when the parent is a root, else the parent's
				// main. Example: A root, B under A gives B.main = A; C under B then gives C.main =
				// B.main = A. Descendants of this node are not updated here.
				if (parent.isMainTagNode()) {
					setMainTagNodeKey(parent.getPrimaryKey());
				} else {
					setMainTagNodeKey(parent.getMainTagNodeKey());
				}
			} else {
				// A null parent turns this node into a root whose MAIN_TAGNODE refers to its own
				// key.
				attr.set(null);
				// Falls sie nur in den Root-Folders untergeordnet wird.
				attr = (DA_ForeignKey) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.MAIN_TAGNODE.def.getAttrID());
				attr.set(getPrimaryKey());
			}
			// The variable attr now refers to SUPER_TAGNODE in the parent branch but to
			// MAIN_TAGNODE in the null branch, so the default flag is cleared on a different
			// attribute in each case.
			attr.setDefault(false);
	}


	/**
	 * Gets all E-Mail Objects which are connected to the actual TagNode
	 * 
	 * @return
	 */
	public List<DO_DaishoObject> getMails() {
		DA_NMRelatedList attr = (DA_NMRelatedList) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.EMAILS.def.getAttrID());
		// The EMAILS n:m relation yields (relationship, object) pairs, and the mail is the second
		// element of each pair.
		List<Pair<DO_Relationship, DO_DaishoObject>> list = attr.getObjectsInRelation();
		ArrayList<DO_DaishoObject> objects = new ArrayList<DO_DaishoObject>(list.size());

		for (Pair<DO_Relationship, DO_DaishoObject> pair : list) {
			objects.add(pair.getE2());
		}

		return objects;
	}
	
	
	public DO_Mail getMailByMessageID(String messageID) throws Exception {

		DA_NMRelatedList attr = (DA_NMRelatedList) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.EMAILS.def.getAttrID());
		DA_StringType msgIDType = (DA_StringType) mailType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.MESSAGE_ID.def.getAttrID());
		// The message-id equality filter is pushed into the relation query instead of loading
		// every mail. No match gives null, one match gives that mail, and more than one throws.
		FilterExpr filter = new BLeafFilter(msgIDType, E_FilterOp.EQ, messageID);

		List<Pair<DO_Relationship, DO_DaishoObject>> list = attr.getObjectsInRelation(filter);
		
		if (list != null) {
			if (!list.isEmpty()) {
				if (list.size() == 1) {
					Pair<DO_Relationship, DO_DaishoObject> pair = list.get(0);
					return (DO_Mail) pair.getE2();
				} else {
					throw new Exception("Dirty Message. This Function should return null or one mail");
				}
			}
		}
		
		return null;
	}
	
	public DO_Mail getMailByMessageID2(String messageID) throws Exception {
		DA_NMRelatedList attr = (DA_NMRelatedList) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.EMAILS.def.getAttrID());
		// Loads every related mail and compares ids in memory. The first match wins, and
		// duplicates are not detected.
		List<Pair<DO_Relationship, DO_DaishoObject>> list = attr.getObjectsInRelation();

		for (Pair<DO_Relationship, DO_DaishoObject> pair : list) {
			DO_Mail mail = (DO_Mail)pair.getE2();
			if (mail.getMessageId().equals(messageID)) {
				return mail;
			}
		}
		return null;
	}
	
	@Deprecated
	public boolean hasMessageID(String messageID) throws Exception {
		DA_NMRelatedList attr = (DA_NMRelatedList) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.EMAILS.def.getAttrID());
		DA_StringType msgIDType = (DA_StringType) mailType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.MESSAGE_ID.def.getAttrID());
		// True as soon as at least one related mail carries the given message id.
		FilterExpr filter = new BLeafFilter(msgIDType, E_FilterOp.EQ, messageID);

		List<Pair<DO_Relationship, DO_DaishoObject>> list = attr.getObjectsInRelation(filter);

		if (list == null || list.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
	public boolean hasMail(DO_Mail mail) {
		DH_TagNode_Mail_Relationship_Handler node_mail_handler = DH_TagNode_Mail_Relationship_Handler.getInstance();
		// Asks the relationship handler directly rather than loading this node's mail list.
		return node_mail_handler.existsRelation(this, mail);
	}


	
	public List<DO_DaishoObject> getAttributes() {
		DA_NMRelatedList attr = (DA_NMRelatedList) attrList.get(DO_TagNode_Type.E_DaishoTagNodeAttr.ATTRIBUTES.def.getAttrID());
		List<Pair<DO_Relationship, DO_DaishoObject>> list = attr.getObjectsInRelation();
		
		// A null or empty relation result becomes a new empty list, so callers never receive null.
		if (list != null && !list.isEmpty()) {
			ArrayList<DO_DaishoObject> objects = new ArrayList<DO_DaishoObject>(list.size());

			for (Pair<DO_Relationship, DO_DaishoObject> pair : list) {
				objects.add(pair.getE2());
			}
			return objects;
		} else {
			return new ArrayList<DO_DaishoObject>();
		}
	}
	
	public boolean isNoSelect() {
		List<DO_DaishoObject> objList = getAttributes();
		for (DO_DaishoObject obj : objList) {
			DO_FolderAttribute attr = (DO_FolderAttribute)obj;
			// The IMAP \NoSelect folder attribute is matched case-insensitively. Every related
			// attribute object is cast to DO_FolderAttribute.
			if (attr.getName().equalsIgnoreCase("\\NoSelect")) {
				return true;
			} 
		}
		return false;
	}

	@Override
	public void applyTag(DO_Mail email) {
		// Tag nodes do not apply anything to a mail; only the tags themselves carry filter logic.
		return;
	}

	/**
	 * Gets the filter expression. This is used by the FilterHandler. Depending on the calling Object a filter expression is
	 * build and returned.
	 */
	@Override
	public FilterExpr getFilterExprForFilter() {

		// Generate a MultiPart Expression and add the Filterparameters
		MultiPartFilterExpression multifilter = new MultiPartFilterExpression(FilterExpr.E_Filter_Key.TAG_NODE_FILTER);
		// Walks from this node up to the root. Predefined tags are ORed into EMAILPOSITIVE, and
		// user DO_Tags go to positiveList with the nearest tag first. Example: "Projects" (DO_Tag)
		// under "Inbox" (predefined root) gives positiveList = [Projects], EMAILPOSITIVE = Inbox's
		// filter, and the main-type flag set to true.
		DO_TagNode tagNode = this;
		List<DO_Tag> positiveList = new ArrayList<DO_Tag>();

		// Starts false and becomes true only when a predefined tag is found on the path, so a
		// purely local path keeps it false.
		multifilter.setEmailMainTypeFilterSet(false);

		// Here we will filter the main tags. Sub tags will be filtered separately in getSubChildrenFilterExpr
		// Walk from this node up through its super nodes.
		while (tagNode != null) {
			I_Tag tag = tagNode.getTag();
			if (tag instanceof E_PredefinedTag) {
				// Since there is at least one filter in the list, which is a predefined tag (hopefully), we (most probably) are not
				// in the local folder tree, but in a normal folder
				// If there are no predefined tags in the list, then we are in a local folder. Local folders have no filters yet.
				if (tag instanceof E_PredefinedTag) {
					multifilter.setEmailMainTypeFilterSet(true);
				}
				// tagNode is a predefined tag, like Inbox. Build is filter from filter expressions of predefined tags
				FilterExpr current = multifilter.getFilterExpression(FilterExpr.E_Filter_Key.EMAILPOSITIVE);
				// The first predefined filter is stored as is. Each later one wraps the existing
				// expression, so two predefined ancestors give (first OR second).
				if (current != null) {
					// If there already is a FilterExpression, then build a new expression, where both of them are OR'ed
					FilterComposition comp = new FilterComposition(current, E_LogOp.OR, tag.getFilterExprForFilter());
					multifilter.putFilterExpression(FilterExpr.E_Filter_Key.EMAILPOSITIVE, comp);
				} else {
					multifilter.putFilterExpression(FilterExpr.E_Filter_Key.EMAILPOSITIVE, tag.getFilterExprForFilter());
				}

			} else if (tag instanceof DO_Tag) {
				positiveList.add((DO_Tag) tag);
			}
			tagNode = tagNode.getSuperTagNode();
		}
		// Add the list of positive tag filters
		if (positiveList.isEmpty()) {
			// An empty collection is stored as null rather than an empty list.
			multifilter.putSupportingObject(FilterExpr.E_Filter_Key.TAGMAILPOSITIVE, null);
		} else {
			multifilter.putSupportingObject(FilterExpr.E_Filter_Key.TAGMAILPOSITIVE, positiveList);
		}

		// Now check the sub-children regarding all predefined tags and searching for negative ones, a.k.a. tags which shall be
		// excluded from the result list
		multifilter = getSubChildrenFilterExpr(multifilter);
		
		return multifilter;
	}
	
	public FilterExpr getFilterExprForFolder() {
		// No expression is built here. The node itself and a false email-type flag are handed over
		// as supporting objects for the filter handler to use.
		MultiPartFilterExpression multifilter = new MultiPartFilterExpression(FilterExpr.E_Filter_Key.FOLDER_FILTER);
		multifilter.putSupportingObject(FilterExpr.E_Filter_Key.TAG_NODE_FILTER, this);
		multifilter.putSupportingObject(FilterExpr.E_Filter_Key.EMAIL_TYPE_FILTER, false);
		
		return multifilter;
	}

	public MultiPartFilterExpression getSubChildrenFilterExpr(MultiPartFilterExpression multifilter) {
		// Mirrors the upward walk for the direct children. Predefined child tags are ORed into
		// EMAILNEGATIVE, and user tags collect in TAGMAILNEGATIVE. The passed instance is modified
		// and returned.
		List<DO_TagNode> subTagNodes = getSubTagNodes();
		List<DO_Tag> negativeList = new ArrayList<DO_Tag>();

		if (!subTagNodes.isEmpty()) {
			for (DO_DaishoObject object : subTagNodes) {
				if (object instanceof DO_TagNode) {
					DO_TagNode temp = (DO_TagNode) object;
					I_Tag tag = temp.getTag();
					if (tag instanceof E_PredefinedTag) {
						FilterExpr current = multifilter.getFilterExpression(FilterExpr.E_Filter_Key.EMAILNEGATIVE);
						if (current != null) {
							FilterComposition comp = new FilterComposition(current, E_LogOp.OR, tag.getFilterExprForFilter());
							multifilter.putFilterExpression(FilterExpr.E_Filter_Key.EMAILNEGATIVE, comp);
						} else {
							multifilter.putFilterExpression(FilterExpr.E_Filter_Key.EMAILNEGATIVE,tag.getFilterExprForFilter());
						}
					} else if (tag instanceof DO_Tag) {
						negativeList.add((DO_Tag) tag);
					}
				}
			}
		}

		if (negativeList.isEmpty()) {
			// As on the positive side, no user tags among the children gives a null entry, not an
			// empty list.
			multifilter.putSupportingObject(FilterExpr.E_Filter_Key.TAGMAILNEGATIVE, null);
		} else {
			multifilter.putSupportingObject(FilterExpr.E_Filter_Key.TAGMAILNEGATIVE, negativeList);
		}

		return multifilter;
	}

	@Override
	public String toString() {
		// Shows the tag's name, which is null for a node without a tag.
		return getName();
	}

	@Override
	public Image getImage() {
		I_Tag tag = getTag();
		// Image comes from the linked tag; with no tag, null is returned.
		return tag != null ? tag.getImage() : null;
	}

	/**
	 * Is one of the given tags part of the parent path of this TagNode?
	 * 
	 * @param tags
	 * @return
	 */
	public boolean parentPathContains(I_Tag[] tags) {
		// Checks this node's tag against each given tag, then recurses into the super node until a
		// root is reached. An empty array walks to the root and returns false.
		for (I_Tag tag : tags) {
			if (tag.equals(getTag())) {
				return true;
			}
		}

		DO_TagNode parent = getSuperTagNode();

		if (parent == null) {
			return false;
		}

		return parent.parentPathContains(tags);
	}

	/**
	 * Again: The get Name method always returns the name of the Tag.<br>
	 * <p>
	 * This method can be used for naming problems, ONLY!
	 */
	@Override
	public String getUniqueName() {
		return getName();
	}

	/**
	 * Increases the local next UID by one and stores this TagNode.<br>
	 * 
	 */
	public void increaseUIDNext() {
		// Read, increment and store: 41 becomes 42 and is persisted. A store failure is logged,
		// and the in-memory value stays incremented.
		long uidNext = getUIDNextLocal();
		uidNext++;
		setUIDNextLocal(uidNext);
		try {
			tagNodeHandler.store(this, null);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	public boolean isLocalFolder() {
		// Only a negative local next-UID marks a local folder; zero and positive values count as
		// server folders.
		if (getUIDNextLocal() < 0) {
			return true;
		}
		return false;
	}
}
