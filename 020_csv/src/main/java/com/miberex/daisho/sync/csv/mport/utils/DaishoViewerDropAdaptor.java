package com.miberex.daisho.sync.csv.mport.utils;

import com.miberex.daisho.sync.csv.utils.MappingColumnsItem;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Maps a dropped CSV column onto the Daisho field under the mouse. The column leaves the CSV list,
 * and the column the field had before goes back to it.
 */
public class DaishoViewerDropAdaptor extends ViewerDropAdapter {
	private final TableViewer daishoViewer;
	private final TableViewer csvViewer;

	public DaishoViewerDropAdaptor(TableViewer daishoViewer, TableViewer csvViewer) {
		super(daishoViewer);
		this.daishoViewer = daishoViewer;
		this.csvViewer = csvViewer;
	}

	@Override
	public boolean performDrop(Object data) {
		// validateDrop accepts only a MappingColumnsItem target, so this cast holds.
		MappingColumnsItem target = (MappingColumnsItem) getCurrentTarget();
		String column = (String) data;
		String previous = target.getCsvColumnName();
		// Dropping a field's column back onto that field changes nothing and must not unmap it.
		if (column.equals(previous)) {
			return false;
		}
		target.setCsvColumnName(column);
		// The dropped column leaves the CSV list and the field's previous column goes back; an
		// empty previous name is skipped by addColumn.
		CsvViewerDropAdaptor.removeColumn(csvViewer, column);
		CsvViewerDropAdaptor.addColumn(csvViewer, previous);
		daishoViewer.refresh();
		daishoViewer.setSelection(new StructuredSelection(target));
		return true;
	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		// Dropping between rows or onto anything other than a mapping item is refused.
		return target instanceof MappingColumnsItem
				&& TextTransfer.getInstance().isSupportedType(transferType);
	}
}
