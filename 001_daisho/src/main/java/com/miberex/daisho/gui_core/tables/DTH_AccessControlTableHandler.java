/*
 * Builds an editable access-control table on a given TableViewer. It sets six column properties,
 * then creates six SWT columns: a 200-pixel resizable label column whose header depends on the
 * object type, followed by five fixed 50-pixel right columns. It then attaches a text editor to
 * column 0 and checkbox editors to columns 1 to 5, and wires in the cell modifier, label provider
 * and content provider. The column order must match the label provider's indices, where case 1 is
 * Visible and case 5 is Delete. setDataList only replaces the viewer's input.
 */
package com.miberex.daisho.gui_core.tables;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class DTH_AccessControlTableHandler {

	private TableViewer viewer;

	public DTH_AccessControlTableHandler(TableViewer viewer, DO_DaishoObjectType objType) {
		this.viewer = viewer;

		// Position in this array maps property names to column indices for the cell modifier; the
		// first property is the empty string.
		String[] columns = { "", 
				Messages.getString("DTH_AccessControlTableHandler.1"),
				Messages.getString("DTH_AccessControlTableHandler.2"),
				Messages.getString("DTH_AccessControlTableHandler.3"),
				Messages.getString("DTH_AccessControlTableHandler.4"),
				Messages.getString("DTH_AccessControlTableHandler.5") };
		viewer.setColumnProperties(columns);

		// Create first the columns
		
		Table table = viewer.getTable();
		
		table.setHeaderVisible(true);
		TableColumn tc = new TableColumn(table, SWT.CENTER);
		tc.setResizable(true);
		tc.setWidth(200);
		// Only codes 1, 3 and 6 set a header; any other code leaves the first column untitled,
		// because there is no default case.
		switch(objType.getObjType()){
		case 1: // action
			tc.setText(Messages.getString("DTH_AccessControlTableHandler.8"));
			break;
		case 3: // contact
			tc.setText(Messages.getString("DTH_AccessControlTableHandler.7"));
			break;
		case 6: // context
			tc.setText(Messages.getString("DTH_AccessControlTableHandler.6"));
			break;
		}
		
		// Visible
		tc = new TableColumn(table, SWT.CENTER);
		tc.setResizable(false);
		tc.setWidth(50);
		tc.setText(Messages.getString("DTH_AccessControlTableHandler.9"));

		// Read
		tc = new TableColumn(table, SWT.CENTER);
		tc.setResizable(false);
		tc.setWidth(50);
		tc.setText(Messages.getString("DTH_AccessControlTableHandler.10"));

		// Create
		tc = new TableColumn(table, SWT.CENTER);
		tc.setResizable(false);
		tc.setWidth(50);
		tc.setText(Messages.getString("DTH_AccessControlTableHandler.11"));

		// Update
		tc = new TableColumn(table, SWT.CENTER);
		tc.setResizable(false);
		tc.setWidth(50);
		tc.setText(Messages.getString("DTH_AccessControlTableHandler.12"));

		// Delete
		tc = new TableColumn(table, SWT.CENTER);
		tc.setResizable(false);
		tc.setWidth(50);
		tc.setText(Messages.getString("DTH_AccessControlTableHandler.13"));

		// Six editors, one per column; editors[i] edits column i.
		CellEditor[] editors = new CellEditor[6];

		editors[0] = new TextCellEditor(viewer.getTable());
		editors[1] = new CheckboxCellEditor(viewer.getTable(),SWT.CENTER);
		editors[2] = new CheckboxCellEditor(viewer.getTable());
		editors[3] = new CheckboxCellEditor(viewer.getTable());
		editors[4] = new CheckboxCellEditor(viewer.getTable());
		editors[5] = new CheckboxCellEditor(viewer.getTable());

		viewer.setCellModifier(new DCM_AccessControlCellModifier(viewer));
		viewer.setCellEditors(editors);
		viewer.setLabelProvider(new DLP_AccessControlLabelProvider());
		viewer.setContentProvider(new DCP_AccessControlContentProvider());

	}

	/**
	 * Replaces the whole input; the content provider turns the list into rows.
	 */
	public void setDataList(List<DO_DaishoObject> accessControlList) {
		this.viewer.setInput(accessControlList);
	}

}
