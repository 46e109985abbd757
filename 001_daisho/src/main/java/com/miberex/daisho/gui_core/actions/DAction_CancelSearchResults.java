/*
 * Clears the table's search filter and refreshes it so the unfiltered list is shown again. The
 * constructor keeps only the table handler it acts on.
 */
package com.miberex.daisho.gui_core.actions;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.gui_core.tables.DTH_DaishoTableHandler;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;

public class DAction_CancelSearchResults extends Action{

	Logger log = Logger.getLogger(DAction_CancelSearchResults.class);
	
	private DTH_DaishoTableHandler tableHandler;
	
	public DAction_CancelSearchResults(DTH_DaishoTableHandler tableHandler, List<Pair<String, DA_DaishoAttrType>> fieldsList ) {
		this.tableHandler = tableHandler;
	}
	
	public void run(){
		// The filter is cleared before refresh so that the redraw no longer applies the previous
		// search.
		tableHandler.setFilter(null);
		tableHandler.refresh();
	}
}
