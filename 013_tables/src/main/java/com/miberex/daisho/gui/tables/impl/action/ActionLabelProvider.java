/*
 * Gives the text for each cell of a table of DO_Action rows. The column index is mapped through
 * the column provider to a column kind, and the matching action field is returned, formatted as a
 * long date-time for the three date columns.
 */
package com.miberex.daisho.gui.tables.impl.action;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.codestable.Cal_Codestables;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui.tables.column.ColumnProvider;
import com.miberex.daisho.gui.tables.label.AbstractLabelProvider;

public class ActionLabelProvider extends AbstractLabelProvider {

	private final ColumnProvider<E_ActionColumn, E_ActionColumnList> columnProvider;
	
	public ActionLabelProvider(ColumnProvider<E_ActionColumn, E_ActionColumnList> columnProvider) {
		this.columnProvider = columnProvider;
	}
	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		
		if (element instanceof DO_Action)
		{
			DO_Action action = (DO_Action)element;

			E_ActionColumnList col = columnProvider.getColumn(columnIndex);
			
			switch (col) {
				case DESCRIPTION:
					return action.getDesc();
				case CONTEXT:
					return action.getContext().getName();
				case START:
					return DT_Utils.getDateTime_Long(action.getStart());
				case END:
					return DT_Utils.getDateTime_Long(action.getEnd());
				case DUE:
					return DT_Utils.getDateTime_Long(action.getDue());
				case PRIORITY:
					// Priority is shown as its decoded text, looked up in the action_priority
					// codes table, not as the raw value.
					return Cal_Codestables.getInstance().getCodestable("action_priority").get(action.getPriority()).getDecode();
			}
		}
		
		// Non-action elements and columns without a case above get null text.
		return null;
	}
}
