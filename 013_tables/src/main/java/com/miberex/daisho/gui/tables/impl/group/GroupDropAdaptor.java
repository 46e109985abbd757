package com.miberex.daisho.gui.tables.impl.group;

import com.miberex.daisho.core.business.obj.DH_ContactGroup_Contact_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Contact_Relationship;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Contact_RelationshipType;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.gui.tables.DaishoVirtualTableViewer;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 * This class handles the drop functionality in the group table. The group table
 * allows contacts to be dropped onto a ContactGroup. This associates the
 * Contact and ContactGroup by means of the ContactGroup_Contact_Relationship.
 */
public class GroupDropAdaptor extends ViewerDropAdapter
{
	private static final Logger	log	= Logger.getLogger(GroupDropAdaptor.class);
	private Object				dropTarget;

	/**
	 * Constructor for the GroupDropAdaptor
	 * 
	 * @param viewer
	 *            The DaishoVirtualTableViewer for the group table
	 */
	public GroupDropAdaptor(final DaishoVirtualTableViewer<E_GroupColumn, E_GroupColumnList> viewer)
	{
		super(viewer.getTableViewer());
	}

	/**
	 * Validates whether data may be dropped on the given target and remembers
	 * the target
	 * 
	 * @param target
	 *            A target object
	 * @param operation
	 *            The operation to perform
	 * @param transferType
	 *            Contains description of the transferred data
	 * @return Returns a boolean which indicates whether the data can be
	 *         dropped.
	 */
	@Override
	public boolean validateDrop(final Object target, final int operation, final TransferData transferType)
	{
		// The target is remembered even when it is rejected; performDrop relies on the last
		// validated target.
		dropTarget = target;
		if (target != null && target instanceof DO_ContactGroup) { return true; }
		return false;
	}

	/**
	 * Performs the drop functionality
	 * 
	 * @param data
	 *            Represents the dropped data. The data is in the following
	 *            format;
	 *            <ul>
	 *            <li>If one contact is dropped:</li>
	 * 
	 *            <li>Primary key value of contact(.DO_Contact). The primary key
	 *            consists of two parts and is represented in the following form
	 *            [objectId:objectVersion] (eg 1:2)</li>
	 * 
	 *            <li>If multiple contacts are dropped, the primary keys are
	 *            sperated by the &quot; <b>_</b> &quot; sign(eg 1:2_1:1_2:1)</li>
	 *            </ul>
	 * @return Returns a boolean that indicates whether the drop was successful
	 *         or not
	 */
	@Override
	public boolean performDrop(final Object data)
	{
		log.debug("performDrop");
		final String dataString = data.toString();
		// For example, "1:2_3:1" becomes two keys, (1,2) and (3,1), each linked to the target
		// group.
		final String[] primaryKeys = dataString.split("_");
		for (final String primaryKeyString : primaryKeys)
		{
			final String[] pk = primaryKeyString.split(":");
			// A malformed fragment throws NumberFormatException or ArrayIndexOutOfBoundsException,
			// which stops the remaining keys.
			final PrimaryKey rightKey = new PrimaryKey(Long.parseLong(pk[0]), Long.parseLong(pk[1]));
			final DO_ContactGroup_Contact_Relationship currentRelation =
			DO_ContactGroup_Contact_RelationshipType.getInstance().createNewObj();
			final PrimaryKey leftKey = ((DO_ContactGroup)dropTarget).getPrimaryKey();
			currentRelation.setKeyLeft(leftKey);
			currentRelation.setKeyRight(rightKey);
			final DH_ContactGroup_Contact_RelationshipHandler handler = DH_ContactGroup_Contact_RelationshipHandler.getInstance();
			try
			{
				// A relationship is stored only if none exists, so dropping the same contact twice
				// creates no duplicate.
				if (handler.getOne(leftKey, rightKey) == null)
				{
					handler.store(currentRelation,null);
				}
			}
			catch (final DaishoDB_Exception e)
			{
				e.printStackTrace();
			}
		}
		log.debug("finished performDrop");
		// Returns true even when a store failed, because database errors are only printed.
		return true;
	}
}
