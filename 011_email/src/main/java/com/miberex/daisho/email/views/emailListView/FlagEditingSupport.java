/*
 * Makes the table's last column a clickable flag toggle. The constructor binds itself and an
 * image-only label provider to that column. JFace calls canEdit when a cell is activated, and
 * canEdit cycles the mail's flag and stores it at once. No cell editor is supplied.
 */
package com.miberex.daisho.email.views.emailListView;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.interfaces.E_Mail_Flag;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class FlagEditingSupport extends	EditingSupport {

	public FlagEditingSupport(TableViewer viewer) {
		super(viewer);
		Table table = viewer.getTable();
		TableColumn column = table.getColumn(table.getColumnCount() - 1);
		TableViewerColumn tableViewerColumn = new TableViewerColumn(viewer,	column);
		tableViewerColumn.setEditingSupport(this);
		tableViewerColumn.setLabelProvider(new FlagLabelProvider());
	}

	@Override
	protected boolean canEdit(Object element) {
		// The toggle happens here as a side effect, before any editor would be requested.
		toggleFlag(element);
		return true;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return null;
	}

	@Override
	protected Object getValue(Object element) {
		return element;
	}

	@Override
	protected void setValue(Object element, Object value) {
	}
	
	/**
	 * Cycle: null or NONE becomes RED, COMPLETE becomes NONE, anything else becomes COMPLETE; so
	 * repeated clicks go NONE, RED, COMPLETE, NONE.
	 */
	private void toggleFlag(Object element){
		if ( element instanceof DO_Mail ){
			DO_Mail email = (DO_Mail) element;
			E_Mail_Flag flag = email.getFlag();
			E_Mail_Flag newFlag;
			if ( flag != null){
				switch (flag){
					case NONE: newFlag  = E_Mail_Flag.RED;
						break;
					case COMPLETE: newFlag = E_Mail_Flag.NONE;
						break;
					default:
						newFlag = E_Mail_Flag.COMPLETE;
				}
			} else {
				newFlag = E_Mail_Flag.RED;
			}
			
			email.setFlag(newFlag);
			try {
				// If storing fails, the stack trace is printed and the mail object keeps the new
				// flag.
				DH_Mail_Handler.getInstance().store(email, null);
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	private class FlagLabelProvider extends ColumnLabelProvider {

		@Override
		public Image getImage(Object element) {
			
			if (element instanceof DO_Mail){
				DO_Mail email = (DO_Mail) element;
				E_Mail_Flag flag = email.getFlag();
				// A mail without a flag shows no image; getText always returns null, so the column
				// shows images only.
				if ( flag != null) {
					return flag.getWideImage();
				}
			}
			return null;
		}

		@Override
		public String getText(Object element) {
			return null;
		}
	}
}
