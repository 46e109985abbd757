/*
 * Drop target of the CSV column list, plus static helpers that DaishoViewerDropAdaptor uses to
 * move columns between the list and the mapped fields. The list lives only as the viewer's String
 * array input, and each change replaces that input.
 */
package com.miberex.daisho.sync.csv.mport.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Takes a CSV column name back into the CSV list (dragged off a Daisho field). The list input is
 * a String array; a name already in the list is not added twice.
 */
public class CsvViewerDropAdaptor extends ViewerDropAdapter {
	private final TableViewer viewer;

	public CsvViewerDropAdaptor(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	@Override
	public boolean performDrop(Object data) {
		// The dropped data is the column name as text, since validateDrop admits only text
		// transfers.
		addColumn(viewer, (String) data);
		return true;
	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		return TextTransfer.getInstance().isSupportedType(transferType);
	}

	/**
	 * Returns a fresh list that may be changed; any input that is not a String array gives an
	 * empty list.
	 */
	static List<String> getColumns(TableViewer csvViewer) {
		List<String> columns = new ArrayList<String>();
		if (csvViewer.getInput() instanceof String[]) {
			columns.addAll(Arrays.asList((String[]) csvViewer.getInput()));
		}
		return columns;
	}

	static void addColumn(TableViewer csvViewer, String column) {
		List<String> columns = getColumns(csvViewer);
		// Null, empty and already listed names are ignored, so putting back a field's empty
		// previous column adds nothing. For example, [A, B] plus C gives [A, B, C], while [A, B]
		// plus A stays [A, B].
		if (column == null || column.equals("") || columns.contains(column)) { //$NON-NLS-1$
			return;
		}
		columns.add(column);
		csvViewer.setInput(columns.toArray(new String[columns.size()]));
		csvViewer.setSelection(new StructuredSelection(column));
	}

	static void removeColumn(TableViewer csvViewer, String column) {
		List<String> columns = getColumns(csvViewer);
		// Only the first equal name is removed, and the input is replaced only when something was
		// removed.
		if (columns.remove(column)) {
			csvViewer.setInput(columns.toArray(new String[columns.size()]));
		}
	}
}
