package com.miberex.daisho.email.imap;

import com.miberex.daisho.core.business.obj.DH_FolderAttribute_Handler;
import com.miberex.daisho.core.business.obj.DH_TagNode_FolderAttr_Relationship_Handler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_FolderAttribute;
import com.miberex.daisho.core.business.obj.DO_FolderAttribute_Type;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.business.obj.DO_TagNode_FolderAttr_RelationShip_Type;
import com.miberex.daisho.core.business.obj.DO_TagNode_FolderAttr_Relationship;
import com.miberex.daisho.core.business.obj.DO_TagNode_Type;
import com.miberex.daisho.core.business.obj.DO_Tag_Type;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.ViewDefaults;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

/**
 * Lazy singleton that bundles the data handlers and type factories for IMAP tag nodes, tags and
 * folder attributes. Failures are logged and not rethrown.
 */
public class IMAPFolderHandler
{

	private static final Logger log = Logger.getLogger(IMAPFolderHandler.class);
	private static final DH_TagNode_Handler nodeHandler = DH_TagNode_Handler
			.getInstance();

	private static final DH_Tag_Handler tagHandler = DH_Tag_Handler
			.getInstance();

	private static final DH_FolderAttribute_Handler folderHandler = DH_FolderAttribute_Handler
			.getInstance();

	private static final DH_TagNode_FolderAttr_Relationship_Handler nodeAttrRelHandler = DH_TagNode_FolderAttr_Relationship_Handler
			.getInstance();

	private static final DO_TagNode_Type nodeType = DO_TagNode_Type
			.getInstance();

	private static final DO_Tag_Type tagType = DO_Tag_Type
			.getInstance();

	private static final DO_FolderAttribute_Type folderType = DO_FolderAttribute_Type
			.getInstance();

	private static final DO_TagNode_FolderAttr_RelationShip_Type nodeAttrType = DO_TagNode_FolderAttr_RelationShip_Type
			.getInstance();

	private static final SelectionService service = SelectionService
			.getInstance();

	private static IMAPFolderHandler instance = null;

	public static IMAPFolderHandler getInstance()
	{
		// Not synchronized; concurrent first calls could create two instances.
		if (instance == null)
			instance = new IMAPFolderHandler();

		return instance;
	}

	public DH_Tag_Handler getTagHandler()
	{
		return tagHandler;
	}

	public DH_TagNode_Handler getNodeHandler()
	{
		return nodeHandler;
	}

	public DO_Tag_Type getTagType()
	{
		return tagType;
	}

	public DO_TagNode_Type getTagNodeType()
	{
		return nodeType;
	}

	public DH_FolderAttribute_Handler getFolderAttrHandler()
	{
		return folderHandler;
	}

	public DO_FolderAttribute_Type getFolderAttrType()
	{
		return folderType;
	}

	/**
	 * Creates a tag node with given name
	 * 
	 * 
	 * @param name
	 * @param isLocal
	 *        <code>true</code> if the folder is local, <code>false</code> if
	 *        the folder is on the server
	 * @return the new tag node, or null if it could not be created
	 */
	public DO_TagNode createIMAPTagNode(String name, boolean isLocal)
	{
		try
		{
			// Tags are shared by name: an existing tag is reused and only a missing one is created
			// and stored first.
			DO_Tag tag = tagHandler.getTag(name);
			if (tag == null)
			{
				tag = tagType.createNewObj();
				tag.setName(name);
				tagHandler.store(tag, null);
			}
			DO_TagNode node = nodeType.createNewObj();
			node.setTag(tag);
			// Server folders start both UID counters at 1; local folders use -1 in both.
			if (!isLocal)
			{
				node.setUIDNextLocal(1);
				node.setUIDNextServer(1);
			} else
			{
				node.setUIDNextLocal(-1);
				node.setUIDNextServer(-1);
			}
			nodeHandler.store(node, null);
			return node;
		} catch (Exception e)
		{
			log.error(e.getMessage(), e);
			// Callers get null whenever any store step fails, including when the tag was stored
			// but the node was not.
			return null;
		}
	}

	/**
	 * Creates a tag node based on given tag.
	 * 
	 * 
	 * @param tag
	 * @param isLocal
	 *        <code>true</code> if the folder is local, <code>false</code> if
	 *        the folder is on the server
	 * @return a new tagnode using the tag
	 */
	public DO_TagNode createIMAPTagNode(DO_Tag tag, boolean isLocal)
	{
		try
		{
			DO_TagNode node = nodeType.createNewObj();
			node.setTag(tag);
			if (!isLocal)
			{
				node.setUIDNextLocal(1);
				node.setUIDNextServer(1);
			} else
			{
				node.setUIDNextLocal(-1);
				node.setUIDNextServer(-1);
			}
			nodeHandler.store(node, null);
			return node;
		} catch (Exception e)
		{
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * stores the tag node
	 * 
	 * @param node
	 */
	public void storeIMAPTagNode(DO_TagNode node)
	{
		try
		{
			nodeHandler.store(node, null);
		} catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * stores the tag node
	 * 
	 * @param node
	 * @param notify_GUI_update
	 *        <code>true</code> if caller wants listeners to be notified of
	 *        changes
	 */
	public void storeIMAPTagNode(DO_TagNode node, boolean notify_GUI_update) {
		try
		{
			// With notify_GUI_update false, the store is done without notifying listeners.
			nodeHandler.store(node, null, notify_GUI_update);
		} catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}

	public void deleteIMAPTagNode(DO_TagNode node)
	{
		try
		{
			// Reset selection view
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					service.setSelection(Id.EMAIL_LABEL,
							ViewDefaults.getLabelViewDefaultSelection());
				}
			});

			nodeHandler.delete(node, null);
		} catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}

	public void stopListeners() {
		// Must be paired with startListener_and_NotifyBulkUpdate, or listeners stay off for later
		// stores.
		nodeHandler.stopTypeListenerNotifications();
		tagHandler.stopTypeListenerNotifications();
	}

	public void startListener_and_NotifyBulkUpdate() {
		nodeHandler.startTypeListener_andNotifyForBulkUpdate(null);
		tagHandler.startTypeListener_andNotifyForBulkUpdate(null);
	}

	/**
	 * Changes the tag node to point to a new tag.
	 * <p>
	 * <b>NOTE</b> The new name must not already exist. Caller must ensure this
	 * </p>
	 * 
	 * @param name
	 * @param node
	 */
	public void changeToNewRelation(DO_TagNode node, String name) {
		assert (node != null);
		try
		{
			// Always creates a new tag; an existing tag with the same name is not looked up here.
			DO_Tag tag = tagType.createNewObj();
			tag.setName(name);
			tagHandler.store(tag, null);
			// The tag is stored first so the node refers to a stored tag.
			node.setTag(tag);
			nodeHandler.store(node, null);
		} catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}

	}

	/**
	 * Creates a new folder attribute with given name.
	 * 
	 * @param attrName
	 * @return the new folder attribute.
	 *
	 */
	public DO_FolderAttribute createNewFolderAttribute(String attrName) {
		try
		{
			DO_FolderAttribute attr = folderType.createNewObj();
			attr.setName(attrName);
			// Returns null on a failed store, and that null is then passed on to
			// addNewTagNodeFolderRelationship.
			folderHandler.store(attr, null);
			return attr;
		} catch (Exception e)
		{
			log.error(e.getMessage(), e);
			return null;
		}

	}

	/**
	 * creates a new tag node folder relationship between the folder attribute
	 * and tag node
	 * 
	 * @param attr
	 *        a folder attribute
	 * @param node
	 *        a tag node
	 */
	public boolean addNewTagNodeFolderRelationship(DO_FolderAttribute attr, DO_TagNode node) {
		// Returns false only when storing the relationship throws; callers in this file ignore the
		// result.
		try
		{
			DO_TagNode_FolderAttr_Relationship rel = nodeAttrType.createNewObj();
			rel.setAttribute(attr);
			rel.setTagNode(node);
			nodeAttrRelHandler.store(rel, null);
		} catch (Exception e)
		{
			log.error(e.getMessage(), e);
			return false;
		}
		return true;
	}

}
