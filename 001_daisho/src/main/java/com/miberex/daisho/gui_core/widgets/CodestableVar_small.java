/*
 * Compact picker for code-table entries of one variable type. It shows a table filtered to rows
 * whose type attribute equals the type's code, ordered by description, with buttons to add, edit,
 * delete, confirm or close. Confirming, by the OK button or a double-click, passes the selected
 * entry to every registered CodesTableSelectionListener. Add and edit open a CodestableVarAddEdit
 * dialog at the cursor position and then refresh the table. Delete goes through the code-table
 * handler before refreshing, and close shuts the enclosing shell.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_CodeTableVar_Handler;
import com.miberex.daisho.core.business.obj.DO_CodeTableVar;
import com.miberex.daisho.core.business.obj.DO_CodeTableVar_Type;
import com.miberex.daisho.gui_core.dialogs.CodestableVarAddEdit;
import com.miberex.daisho.gui_core.tables.DTH_DaishoTableHandler;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.LinkedList;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class CodestableVar_small extends Composite {
	
	private final DO_CodeTableVar_Type type = DO_CodeTableVar_Type.getInstance();
	private final DA_DaishoAttrType attrType;
	private final LinkedList<CodesTableSelectionListener> listeners =  new LinkedList<CodesTableSelectionListener>();
	/**
	 * Sort order for the table handler: a single attribute id, the description.
	 */
	private final Integer[] order  = new Integer[] {DO_CodeTableVar_Type.E_CodeTableVarAttr.DESCRIPTION.def.getAttrID()};
	private final TableViewer viewer;
	private final DTH_DaishoTableHandler tableHandler;
	private final DW_CodestableVar.E_CodestableVarType varType;

	public CodestableVar_small(Composite parent, int style, final DW_CodestableVar.E_CodestableVarType varType) {
		super(parent, style);
		
		// Attribute metadata for the type id, used below as the left side of the filter.
		attrType = type.getAttrType(DO_CodeTableVar_Type.E_CodeTableVarAttr.TYPE_ID.def.getAttrID());
		
		// Two columns: the table on the left, with the buttons stacked on the right.
		setLayout(new GridLayout(2, false));
		
		this.varType = varType;
		
		final Table table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		// A vertical span of 5 lets the table run alongside the five buttons in the second column.
		final GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 5);
		table.setLayoutData(gd_table);
		table.setToolTipText(Messages.getString("CodestableVar_small.3")); //$NON-NLS-1$
		
		viewer = new TableViewer(table);
		// Double-click confirms without the selection-index check the OK button makes, passing on
		// whatever getSelection returns.
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				okPressed();
			}
		});
		
		final Button newButton = new Button(this, SWT.NONE);
		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				newPressed();
			}
		});
		
		GridData gd_newButton = new GridData(SWT.FILL, SWT.CENTER, false, false);
		newButton.setLayoutData(gd_newButton);
		newButton.setText(Messages.getString("CodestableVar_small.0")); //$NON-NLS-1$
		
		final Button editButton = new Button(this, SWT.NONE);
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Edit, delete and OK do nothing when no row is selected, because
				// getSelectionIndex returns -1 then.
				if (table.getSelectionIndex() > -1) editPressed();
				
			}
		});
		editButton.setEnabled(true);
		GridData gd_editButton = new GridData(SWT.FILL, SWT.CENTER, false, false);
		editButton.setLayoutData(gd_editButton);
		editButton.setText(Messages.getString("CodestableVar_small.1")); //$NON-NLS-1$
		
		final Button deleteButton = new Button(this, SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (table.getSelectionIndex() > -1) deletePressed();
			}
		});
		deleteButton.setEnabled(true);
		GridData gd_deleteButton = new GridData(SWT.FILL, SWT.CENTER, false, false);
		deleteButton.setLayoutData(gd_deleteButton);
		deleteButton.setText(Messages.getString("CodestableVar_small.2")); //$NON-NLS-1$
		
		final Button okButton = new Button(this, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (table.getSelectionIndex() > -1) okPressed();
			}
		});
		okButton.setEnabled(true);
		GridData gd_okButton = new GridData(SWT.FILL, SWT.CENTER, false, false);
		okButton.setLayoutData(gd_okButton);
		okButton.setText("OK"); //$NON-NLS-1$
		
		final Button closeButton = new Button(this, SWT.NONE);
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				cancelPressed();
			}
		});
		GridData gd_closeButton = new GridData(SWT.FILL, SWT.CENTER, false, false);
		closeButton.setLayoutData(gd_closeButton);
		closeButton.setText(Messages.getString("CodestableVar_small.4")); //$NON-NLS-1$
		

		
		// The filter and field order are set before populate, so the first load already uses them.
		tableHandler =	new DTH_DaishoTableHandler(viewer, type, DTH_DaishoTableHandler.E_HANDLER_TYPE.GET_ALL);
			
		// Only rows whose type attribute equals this variable type's code are shown.
		FilterExpr filter=new BLeafFilter(attrType, E_FilterOp.EQ, varType.getCode());
		tableHandler.setFilter(filter);
		tableHandler.setFieldOrder(order);
		tableHandler.populate();
		
		// The first column gets a fixed width of 276 pixels, and its title is replaced only when
		// the type supplies a heading.
		final TableColumn[] columns = table.getColumns();
		columns[0].setWidth(276);
		
		if (varType.getHeading()!=null){
			columns[0].setText(varType.getHeading());
		}
		
		
		
	}
	public DO_CodeTableVar getSelection(){
		
		return (DO_CodeTableVar) tableHandler.getSelection();
		
	}
	
	private void okPressed(){
		
		final DO_CodeTableVar codestableVar = (DO_CodeTableVar)tableHandler.getSelection();
		notifyListeners(codestableVar);
	}

	private void cancelPressed(){
		getShell().close();
	}
	
	
	private void newPressed(){
				
		// A fresh object is handed to the dialog, which edits it as a new entry.
		final DO_CodeTableVar codestableObject=DO_CodeTableVar_Type.getInstance().createNewObj();
		final CodestableVarAddEdit addNewCodestableVar = new CodestableVarAddEdit(getShell(), SWT.BORDER, varType);
		addNewCodestableVar.setCodestableVar(codestableObject);
		
		// set the attribute keyed by the code of varType on the new entry
		codestableObject.setAttr(codestableObject.getAttr(varType.getCode()));
		
		// The dialog opens at the current cursor position, and the table is refreshed afterwards
		// to reload its rows.
		addNewCodestableVar.open(Display.getDefault().getCursorLocation().x, Display.getDefault().getCursorLocation().y);
		tableHandler.refresh();
	}
	
	private void editPressed(){
			
		final DO_CodeTableVar codestableObject =(DO_CodeTableVar)tableHandler.getSelection(); 
		final CodestableVarAddEdit editCodestableVar = new CodestableVarAddEdit(getShell(), SWT.BORDER, varType);
		editCodestableVar.setCodestableVar(codestableObject);

		editCodestableVar.open(Display.getDefault().getCursorLocation().x, Display.getDefault().getCursorLocation().y);
		tableHandler.refresh();
	}
	
	private void deletePressed(){
				
		final DO_CodeTableVar codestableObject =(DO_CodeTableVar)tableHandler.getSelection();
		final DH_CodeTableVar_Handler business_logic = DH_CodeTableVar_Handler.getInstance();
	
		try {
			// The second argument is passed as null; a database error is only printed, and the
			// table is still refreshed afterwards.
			business_logic.delete(codestableObject, null);
		} catch (final DaishoDB_Exception e) {
			e.printStackTrace();
		}
		
		tableHandler.refresh();
		
		// After deletion the parent is made visible and given focus again.
		getParent().setVisible(true);
	 	getParent().forceFocus();
		
	}

	@Override
	protected void checkSubclass() {
		// allow explicitly
	}
	
	public void addCodesTableSelectionListnener(CodesTableSelectionListener listener){
		listeners.add(listener);
	}
	
	public void removeCodesTableSelectionListnener(CodesTableSelectionListener listener){
		listeners.remove(listener);
	}
	
	/**
	 * Listeners are called in registration order, and a listener added twice is called twice.
	 */
	private void notifyListeners(DO_CodeTableVar table){
		for (CodesTableSelectionListener listener : listeners){
			listener.codeSelected(table);
		}
	}
	
	/**
	 * Callback for confirmed picks; the argument is the selected code-table entry.
	 */
	public interface CodesTableSelectionListener{
		public void codeSelected(DO_CodeTableVar table);
	}
	
}
