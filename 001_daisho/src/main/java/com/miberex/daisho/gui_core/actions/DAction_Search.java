/*
 * Opens a filter dialog built from the given field list and applies the returned filter expression
 * to the table handler, then refreshes the table. If the refreshed table holds no objects, an
 * information message is shown on the same temporary shell. After each run the shell is disposed,
 * the dialog reference is dropped and the first row is selected.
 */
package com.miberex.daisho.gui_core.actions;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.gui_core.Activator;
import com.miberex.daisho.gui_core.dialogs.SearchFiltersDialog;
import com.miberex.daisho.gui_core.tables.DTH_DaishoTableHandler;
import com.swtdesigner.ResourceManager;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;

public class DAction_Search extends Action{

	Logger log = Logger.getLogger(DAction_Search.class);
	
	
	private SearchFiltersDialog searchDialog;
	private FilterExpr filterExpr;
	
	private DTH_DaishoTableHandler tableHandler;
	private List<Pair<String, DA_DaishoAttrType>> fieldsList;

	/**
	 * Loaded once for the class from the plugin's images folder and shared by every instance.
	 */
	private static final ImageDescriptor imageDescriptor = ResourceManager
			.getPluginImageDescriptor(Activator.getDefault(),
					"images/search.png"); //$NON-NLS-1$

	public DAction_Search(DTH_DaishoTableHandler tableHandler, 
			List<Pair<String, DA_DaishoAttrType>> fieldsList) {
		this.tableHandler = tableHandler;
		setImageDescriptor(imageDescriptor);
		setText(Messages.getString("DAction_Search.9"));
		setToolTipText(Messages.getString("DAction_Search.10"));
		this.fieldsList = fieldsList;
	}
	
	public void run(){
		Shell shell = new Shell();
		searchDialog = new SearchFiltersDialog(shell, fieldsList);
		Object result = searchDialog.open();
		// The dialog's open result is cast to a filter expression and handed to the table as it
		// is.
		filterExpr=(FilterExpr) result;
		tableHandler.setFilter(filterExpr);
		tableHandler.refresh();
		// This check runs after refresh, so it counts the objects that remain under the new
		// filter.
		if (tableHandler.getObjectsSize()==0){
			MessageDialog.openInformation(shell,
					Messages.getString("DAction_Search.0"),
					Messages.getString("DAction_Search.1"));
		}
		shell.dispose();
		this.searchDialog = null;
		tableHandler.setSelection(0);

	}
}
