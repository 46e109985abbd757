/*
 * Maps the columns of an access-control table to the five rights of a DO_AccessControl row and
 * lets the user flip those rights in place. getColumnIndex turns a column property name into an
 * index from 1 to 5, or 0 for any other name, and canModify, getValue and modify all switch on
 * that index. An edit does not use the value it is handed: modify reads the current right, sets or
 * clears it, marks the row as manually modified and asks the viewer to redraw the row.
 */
package com.miberex.daisho.gui_core.tables;

import com.miberex.daisho.core.attributes.DaishoAccessControlRights;
import com.miberex.daisho.core.business.obj.DO_AccessControl;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

public class DCM_AccessControlCellModifier implements ICellModifier {
	/**
	 * Viewer whose row is redrawn after each edit; it must be the viewer that shows these
	 * DO_AccessControl elements.
	 */
	private TableViewer viewer;

	public DCM_AccessControlCellModifier(TableViewer viewer) {
		super();
		this.viewer = viewer;
	}

	@Override
	public boolean canModify(Object element, String property) {
		// Only the five named rights columns are editable; any other property maps to 0 and is
		// refused.
		int attrID = getColumnIndex(property);

		if (attrID == 0)
			return false;
		else
			return true;
	}

	@Override
	public Object getValue(Object element, String property) {
		// The returned Boolean is the current state of the column's right, with false for an
		// unknown column.
		DO_AccessControl accessControl = (DO_AccessControl) element;
		int attrID = getColumnIndex(property);

		switch (attrID) {
		case 1:
			return accessControl.getAccessRights().hasVisibleAccess();
		case 2:
			return accessControl.getAccessRights().hasReadAccess();
		case 3:
			return accessControl.getAccessRights().hasCreateAccess();
		case 4:
			return accessControl.getAccessRights().hasUpdateAccess();
		case 5:
			return accessControl.getAccessRights().hasDeleteAccess();
		default:
			return false;
		}
	}

	@Override
	public void modify(Object element, String property, Object value) {
		int columnIndex = getColumnIndex(property);
		// JFace passes modify the table item, not the row object, so the DO_AccessControl is taken
		// from the item's data.
		TableItem item = ((TableItem) element);
		DO_AccessControl accessControl = (DO_AccessControl) item.getData();

		// Each case flips one right: a right that is set is cleared, otherwise it is set, so the
		// value argument is not read.
		switch (columnIndex) {
		case 0:
			return;
		case 1:
			if (accessControl.getAccessRights().hasVisibleAccess()) {
				accessControl.getAccessRights().clearAccessRight(
						DaishoAccessControlRights.E_DaishoAccessControlPermissions.VISIBLE);
			} else {
				accessControl.getAccessRights().setAccessRight(
						DaishoAccessControlRights.E_DaishoAccessControlPermissions.VISIBLE);
			}
			break;
		case 2:
			if (accessControl.getAccessRights().hasReadAccess()) {
				accessControl.getAccessRights().clearAccessRight(
						DaishoAccessControlRights.E_DaishoAccessControlPermissions.READ);
			} else {
				accessControl.getAccessRights().setAccessRight(
						DaishoAccessControlRights.E_DaishoAccessControlPermissions.READ);
			}
			break;
		case 3:
			if (accessControl.getAccessRights().hasCreateAccess()) {
				accessControl.getAccessRights().clearAccessRight(
						DaishoAccessControlRights.E_DaishoAccessControlPermissions.CREATE);
			} else {
				accessControl.getAccessRights().setAccessRight(
						DaishoAccessControlRights.E_DaishoAccessControlPermissions.CREATE);
			}
			break;
		case 4:
			if (accessControl.getAccessRights().hasUpdateAccess()) {
				accessControl.getAccessRights().clearAccessRight(
						DaishoAccessControlRights.E_DaishoAccessControlPermissions.UPDATE);
			} else {
				accessControl.getAccessRights().setAccessRight(
						DaishoAccessControlRights.E_DaishoAccessControlPermissions.UPDATE);
			}
			break;
		case 5:
			if (accessControl.getAccessRights().hasDeleteAccess()) {
				accessControl.getAccessRights().clearAccessRight(
						DaishoAccessControlRights.E_DaishoAccessControlPermissions.DELETE);
			} else {
				accessControl.getAccessRights().setAccessRight(
						DaishoAccessControlRights.E_DaishoAccessControlPermissions.DELETE);
			}
			break;
		default:
			// Unknown columns return before the row is marked, so they set no flag and cause no
			// redraw.
			return;
		}

		// Null properties make the viewer refresh every label of the row, which shows the new
		// check state.
		accessControl.setManuallyModified(true);
		viewer.update(accessControl, null);
	}

	/**
	 * "View" maps to the VISIBLE right; property must not be null because equals is called on it.
	 */
	private int getColumnIndex(String property) {
		if (property.equals("View")) {
			return 1;
		} else if (property.equals("Read")) {
			return 2;
		} else if (property.equals("Create")) {
			return 3;
		} else if (property.equals("Update")) {
			return 4;
		} else if (property.equals("Delete")) {
			return 5;
		}

		return 0;
	}

}
