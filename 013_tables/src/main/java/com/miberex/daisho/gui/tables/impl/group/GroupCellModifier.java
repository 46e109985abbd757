/*
 * Lets a contact group's name be renamed in place in the table. Editing is off by default;
 * setEnableModification arms it, and the next canModify call uses up that permission. modify loads
 * all groups of the configured object type, rejects an empty name or one held by another group
 * with an error dialog, and otherwise stores the renamed group. Database failures are logged and
 * the edit is dropped.
 */
package com.miberex.daisho.gui.tables.impl.group;

import com.miberex.daisho.core.business.obj.DH_ContactGroup_Handler;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * Specifies how a cell in the table should be modified
 */
public class GroupCellModifier implements ICellModifier
{
	private Shell shell;
	private Logger log = Logger.getLogger(this.getClass());
	private DO_DaishoObjectType daishoObjectType;
	/**
	 * A one-shot switch: canModify resets it to false, so each edit needs a new
	 * setEnableModification(true).
	 */
	private boolean enableModification = false;

	/**
	 * Constructor
	 * 
	 * @param shell
	 *            The shell containing the table
	 * @param daishoObjectType
	 *            The daishoObjectType to which the objects in the table are
	 *            associated
	 */
	public GroupCellModifier(final Shell shell, final DO_DaishoObjectType daishoObjectType) {
		this.shell = shell;
		this.daishoObjectType = daishoObjectType;
	}

	@Override
	public boolean canModify(final Object element, final String property) {
		if (enableModification == false) {
			return false;
		}
		// Reset before the type check, so even a refused element uses up the enable and the next
		// attempt needs re-enabling.
		enableModification = false;
		if (element instanceof DO_ContactGroup) {
			return true;
		}
		return false;
	}

	@Override
	public Object getValue(final Object element, final String property) {
		// The editor starts from the current group name; other elements start with an empty text.
		if (element instanceof DO_ContactGroup)
		{
			final DO_ContactGroup daishoObject = (DO_ContactGroup)element;
			return daishoObject.getGroupName();
		}
		return "";
	}

	@Override
	public void modify(final Object element, final String property, final Object value) {
		// JFace hands modify the TableItem rather than the model object, so the group is taken
		// from the item's data.
		if (element instanceof TableItem) {
			final TableItem tableItem = (TableItem)element;
			final Object tableItemData = tableItem.getData();
			if (value.toString().equals("")) {
				MessageDialog.openError(shell, "Invalid group name", "The group name can't be empty");
			} else {
				List<DO_DaishoObject> allExistingObjects = null;
				// Only a contact group type can load existing groups; other types show an error
				// dialog, leave the list null and return below.
				if (daishoObjectType instanceof DO_ContactGroup_Type) {
					try {
						allExistingObjects = DH_ContactGroup_Handler.getInstance().getAll(daishoObjectType);
					} catch (final DaishoDB_Exception e) {
						log.error("Failed to receive all existing group objects");
					}
				} else {
					MessageDialog.openError(shell, "Database connection error", "Failed to access the database. Please try again");
				}
				// A null list means the groups could not be loaded, so nothing is checked or
				// stored.
				if (allExistingObjects == null) {
					return;
				}
				boolean alreadyExists = false;
				for (final DO_DaishoObject obj : allExistingObjects) {
					final DO_ContactGroup currentGroup = (DO_ContactGroup)obj;
					// The edited group itself is skipped, so saving its unchanged name is not
					// flagged as a duplicate; for example, renaming Friends to Friends passes.
					if (!currentGroup.equals((DO_ContactGroup)tableItemData)) {
						if (currentGroup.getGroupName().equals(value.toString())) {
							alreadyExists = true;
							break;
						}
					}
				}
				if (!alreadyExists) {
					final DO_ContactGroup currentGroup = (DO_ContactGroup)tableItemData;
					// The name is set on the object before store, so a failed store leaves the new
					// name in memory while the database keeps the old one.
					currentGroup.setGroupName(value.toString());
					try {
						DH_ContactGroup_Handler.getInstance().store(currentGroup, null);
					} catch (final DaishoDB_Exception e) {
						log.error("Failed to edit current group");
					}
				} else {
					MessageDialog.openError(shell, "Invald group name", "The group name you specified already exists in the database. Please choose another group name");
				}
			}
		}
	}

	/**
	 * Enables and disables the cell modifier which in turn makes the cell
	 * editable or un-editable respectively
	 * 
	 * @param enable
	 *            Boolean enable
	 */
	public void setEnableModification(final boolean enable) {
		enableModification = enable;
	}

}
