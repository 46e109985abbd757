/*
 * Builds and fills an SWT table of Daisho objects of one type, in one of two modes. populate
 * creates one column per entry of the field order, each with a Sorter. In GET_ALL mode it then
 * loads all rows at once; in PAGING mode it makes the table virtual and fetches pages through the
 * content provider as SWT asks for row data. Row items carry their DO_DaishoObject as data once
 * they are filled, and the selection methods rely on this. setFieldOrder, and setPageSize for
 * paging, must be called before populate, and the filter and order set here reach the content
 * provider's next load.
 */
package com.miberex.daisho.gui_core.tables;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DTH_DaishoTableHandler {

	/**
	 * GET_ALL sorts rows in memory; PAGING sorts by sending an order to the store and reloading.
	 */
	public enum E_HANDLER_TYPE {
		GET_ALL, PAGING
	};

	private final DO_DaishoObjectType objType;
	private final E_HANDLER_TYPE fillType;
	private final DCP_DaishoContentProvider contentProvider;
	private final DLP_DaishoLabelProvider labelProvider;
	private final TableViewer viewer;
	private Integer[] fields;
	/**
	 * Rows of attributes; in PAGING mode it has one slot per total row and is filled as pages
	 * arrive.
	 */
	private Object[][] data;
	/**
	 * Count of rows in data already filled from the page cursor; the next page is stored starting
	 * at this index.
	 */
	private int position = 0;
	private int pageSize;
	private int dataLength;

	/**
	 * Installs its own content and label providers on the viewer, although the table items are
	 * created directly on the table.
	 */
	public DTH_DaishoTableHandler(TableViewer viewer, DO_DaishoObjectType objType, E_HANDLER_TYPE fillType) {
		this.viewer = viewer;
		this.objType = objType;
		this.fillType = fillType;
		this.labelProvider = new DLP_DaishoLabelProvider();
		this.contentProvider = new DCP_DaishoContentProvider();

		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(labelProvider);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
	}

	public void setFilter(FilterExpr filter) {
		contentProvider.setFilter(filter);
	}

	public void setOrder(IConcreteOrder order) {
		contentProvider.setOrder(order);
	}

	/**
	 * The same array goes to both providers, so headers and row cells follow one column order.
	 */
	public void setFieldOrder(Integer[] fields) {
		this.fields = fields;
		labelProvider.setFieldOrder(this.fields);
		contentProvider.setFieldOrder(this.fields);
	}

	public void setPageSize(int size) {
		this.pageSize = size;
	}

	public void populate() {
		for (int i = 0; i < fields.length; i++) {
			TableColumn tc = new TableColumn(viewer.getTable(), SWT.LEFT);
			// A new empty object is passed only so the label provider can reach the object type
			// for the header name.
			tc.setText(labelProvider.getColumnText(objType.createNewObj(), i));
			tc.pack();
			// Each column's Sorter keeps its own direction, which starts at order 0.
			tc.addListener(SWT.Selection, new Sorter(i));
		}

		if (!fillType.equals(E_HANDLER_TYPE.PAGING)) {
			data = contentProvider.getElements(objType.createNewObj());
			viewer.getTable().removeAll();

			String[] line = new String[fields.length];
			for (Object[] row : data) {
				TableItem item = new TableItem(viewer.getTable(), SWT.NONE);
				int lineIndex = 0;
				for (Object element : row) {
					// Each cell shows the attribute's text, and the item keeps the object taken
					// from the first column's attribute.
					line[lineIndex++] = ((DA_DaishoAttr) element).get();
				}
				item.setText(line);
				item.setData(((DA_DaishoAttr) row[0]).getDO_DaishoObject());
			}
		} else {
			contentProvider.createPageHandler(objType, pageSize);

			dataLength = contentProvider.getTotalRows();
			// Slots for every row are made up front, and the SetData listener fills them.
			data = new Object[dataLength][fields.length];
			position = 0;

			final Table table = viewer.getTable();
			// Virtual table: rows are fetched page by page when SWT asks for item data
			table.addListener(SWT.SetData, new Listener() {
				@Override
				public void handleEvent(Event event) {
					TableItem item = (TableItem) event.item;
					int index = event.index;
					// For example, with pageSize 50 a request for index 120 gives page 2, covering
					// rows 100 to 149, with end cut to the item count on the last page.
					int page = index / pageSize;
					int start = page * pageSize;
					int end = start + pageSize;
					end = Math.min(end, table.getItemCount());

					// Pages come from the handler's cursor in order, so they are fetched until the
					// page that holds the requested index is in data.
					while (position < end) {
						Object[][] temp = contentProvider.getSomeElements();
						// An empty page means the cursor is exhausted, which ends the loop when
						// fewer rows arrive than the total count.
						if (temp.length == 0) {
							break;
						}
						for (int i = 0; i < temp.length; i++) {
							data[position + i] = temp[i];
						}
						position += temp.length;
					}

					String[] line = new String[fields.length];

					// Every fetched row of the page is written, not just the requested one, so
					// later requests for those rows find their text already set.
					for (int i = start; i < Math.min(end, position); i++) {
						for (int j = 0; j < fields.length; j++) {
							line[j] = ((DA_DaishoAttr) data[i][j]).get();
						}
						item = table.getItem(i);
						item.setText(line);
						item.setData(((DA_DaishoAttr) data[i][0]).getDO_DaishoObject());

					}
				}
			});
			table.setItemCount(dataLength);
		}
		System.gc();
	}

	/**
	 * Reloads the rows and keeps the table's current sort column and direction.
	 */
	public void refresh() {
		Table table = viewer.getTable();

		ConcreteOrder concrete = new ConcreteOrder();

		int sortIndex = 0;

		// With no sort column, index 0 is used, so the first column governs the order.
		TableColumn sortColumn = table.getSortColumn();
		if (sortColumn != null) {
			for (TableColumn column : table.getColumns()) {
				if (column.equals(sortColumn)) {
					break;
				} else {
					sortIndex++;
				}
			}
		}
		TableColumn tc = table.getColumn(sortIndex);

		// Any direction other than SWT.UP, including none, sorts descending in both modes.
		int sortDirection = table.getSortDirection();

		if (!fillType.equals(E_HANDLER_TYPE.PAGING)) {
			data = contentProvider.getElements(objType.createNewObj());
			// SWT.UP maps to sort order 1, which sorts ascending.
			sort(data, sortIndex, sortDirection == SWT.UP ? 1 : 0);
			viewer.getTable().removeAll();

			String[] line = new String[fields.length];
			for (Object[] row : data) {
				TableItem item = new TableItem(viewer.getTable(), SWT.NONE);
				int lineIndex = 0;
				for (Object element : row) {
					line[lineIndex++] = ((DA_DaishoAttr) element).get();
				}
				item.setData(((DA_DaishoAttr) row[0]).getDO_DaishoObject());
				item.setText(line);
			}
		} else {
			if (sortDirection == SWT.UP) {
				// The column's header text is used to look up the orderable attribute, so headers
				// must match the names of the orderable definitions.
				concrete.add(objType.getOrderable(objType.getOrderableDef(tc.getText())), E_OrderModifier.ASC);
			} else { // case down
				concrete.add(objType.getOrderable(objType.getOrderableDef(tc.getText())), E_OrderModifier.DESC);
			}

			contentProvider.setOrder(concrete);
			// A new handler opened after setOrder returns rows in the new order; data and position
			// are reset so pages are fetched again from the top.
			contentProvider.createPageHandler(objType, pageSize);

			dataLength = contentProvider.getTotalRows();
			data = new Object[dataLength][fields.length];
			position = 0;

			table.setTopIndex(0);
			table.setItemCount(dataLength);
			// clearAll drops the cached item texts so that SetData refills them in the new order.
			table.clearAll();
		}
		System.gc();
	}

	/**
	 * Redraws the selected row from its object's current attribute values; it does nothing when no
	 * row is selected.
	 */
	public void refresh_selectedRow() {
		int rowIndex = this.getSelectionIndex();
		if (rowIndex >= 0) {
			TableItem item = viewer.getTable().getItem(rowIndex);
			int i = 0;
			String[] line = new String[fields.length];

			DO_DaishoObject daishoObj = this.getSelection();

			for (Integer attrID : fields) {
				line[i++] = daishoObj.getAttr(attrID).get();
			}
			item.setText(line);
		}

	}

	/**
	 * Returns the object stored on the selected item, or null when nothing is selected; in PAGING
	 * mode a row not yet fetched has no data.
	 */
	public DO_DaishoObject getSelection() {
		DO_DaishoObject daishoObject = null;
		int selection = viewer.getTable().getSelectionIndex();
		if (selection > -1) {
			daishoObject = (DO_DaishoObject) viewer.getTable().getItem(selection).getData();
		}
		return daishoObject;
	}

	public void setSelection(DO_DaishoObject doObject, boolean force) {
		// Unless force is set, an object that is already selected is left alone; matching uses
		// equals over the items in order and stops at the first match.
		if (doObject != null && (!doObject.equals(this.getSelection()) || force)) {
			for (int i = 0; i < viewer.getTable().getItemCount(); i++) {
				DO_DaishoObject daishoObj = this.getObject(i);
				if (daishoObj != null && daishoObj.equals(doObject)) {
					viewer.getTable().setSelection(i);
					// The item is rebound to the given object, so a later getSelection returns
					// this instance.
					viewer.getTable().getItem(i).setData(doObject);
					// Let view children know that the object has been selected.
					final LinkedList<DO_DaishoObject> list = new LinkedList<DO_DaishoObject>();
					list.add(doObject);
					viewer.setSelection(new StructuredSelection(list));
					break;
				}
			}
		}
	}
	
	/**
	 * Selects row i and publishes its object as the viewer selection; a negative index sends no
	 * selection to the viewer.
	 */
	public void setSelection(int i) {
		viewer.getTable().setSelection(i);
		if (i > -1) {
			Object selectedObject = viewer.getTable().getItem(i).getData();
			final LinkedList<DO_DaishoObject> list = new LinkedList<DO_DaishoObject>();
			list.add((DO_DaishoObject)selectedObject);
			viewer.setSelection(new StructuredSelection(list));
		}
	}

	public int getSelectionIndex() {
		return viewer.getTable().getSelectionIndex();
	}

	/**
	 * Any failure, such as an index out of range, is printed and gives null.
	 */
	public DO_DaishoObject getObject(int index) {
		try {
			return (DO_DaishoObject) viewer.getTable().getItem(index).getData();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * In PAGING mode this is the total row count, not the number of rows fetched.
	 */
	public int getObjectsSize() {
		return data.length;
	}

	/**
	 * Sorts in place by insertion: each row k moves before the first earlier row j it should
	 * precede, and rows j to k-1 shift down one. Order 0 puts larger values first and any other
	 * order puts smaller ones first, using the column's attribute type to compare; for example,
	 * values 2, 5, 3 with order 0 become 5, 2, 3 and then 5, 3, 2.
	 */
	private void sort(Object[][] data, int cindex, int order) {
		for (int k = 1; k < data.length; k++) {
			DA_DaishoAttr value1 = (DA_DaishoAttr) data[k][cindex];
			for (int j = 0; j < k; j++) {
				DA_DaishoAttr value2 = (DA_DaishoAttr) data[j][cindex];
				if (order == 0) {
					if (objType.getAttrType(fields[cindex]).compare(value1, value2) > 0) {
						String values[] = new String[fields.length];
						for (int m = 0; m < fields.length; m++) {
							values[m] = ((DA_DaishoAttr) data[k][m]).get();
						}
						Object[] temp = data[k];
						for (int i = k; i > j; i--) {
							data[i] = data[i - 1];
						}
						data[j] = temp;
						break;
					}
				} else {
					if (objType.getAttrType(fields[cindex]).compare(value1, value2) < 0) {
						String values[] = new String[fields.length];
						for (int m = 0; m < fields.length; m++) {
							values[m] = ((DA_DaishoAttr) data[k][m]).get();
						}
						Object[] temp = data[k];
						for (int i = k; i > j; i--) {
							data[i] = data[i - 1];
						}
						data[j] = temp;
						break;
					}
				}
			}
		}
	}

	/**
	 * Listener for a column header click; it sorts by that column and switches its own direction
	 * for the next click.
	 */
	private class Sorter implements Listener {
		private int order = 0;
		private int cindex;

		public Sorter(int cindex) {
			this.cindex = cindex;
		}

		@Override
		public void handleEvent(Event e) {
			if (fillType.compareTo(E_HANDLER_TYPE.GET_ALL) == 0) {
				final DO_DaishoObject currentSelection = getSelection();

				// Rows are reloaded from the store before sorting, so the table also picks up
				// changed rows.
				Object[][] items = contentProvider.getElements(objType.createNewObj());

				sort(items, cindex, order);

				int pos = 0;

				// The items are overwritten in place, so the table first takes the store's row
				// count.
				viewer.getTable().setItemCount(items.length);
				String[] line = new String[fields.length];
				for (Object[] row : items) {
					for (int i = 0; i < fields.length; i++) {
						line[i] = ((DA_DaishoAttr) row[i]).get();
					}
					viewer.getTable().getItem(pos).setData(((DA_DaishoAttr) row[0]).getDO_DaishoObject());
					viewer.getTable().getItem(pos++).setText(line);
				}

				if (currentSelection != null) {
					// The previous selection is found again by equals, because its row may have
					// moved.
					setSelection(currentSelection, true);
				}
			} else {
				// PAGING mode reloads through a new page handler ordered by this column, as
				// refresh does.
				ConcreteOrder concrete = new ConcreteOrder();
				TableColumn tc = viewer.getTable().getColumn(cindex);

				if (order == 0) {
					concrete.add(objType.getOrderable(objType.getOrderableDef(tc.getText())), E_OrderModifier.ASC);
				} else { // case sort down
					concrete.add(objType.getOrderable(objType.getOrderableDef(tc.getText())), E_OrderModifier.DESC);
				}
				contentProvider.setOrder(concrete);
				contentProvider.createPageHandler(objType, pageSize);

				dataLength = contentProvider.getTotalRows();
				data = new Object[dataLength][fields.length];
				viewer.getTable().setTopIndex(0);
				position = 0;
				viewer.getTable().setItemCount(dataLength);
				viewer.getTable().clearAll();
			}
			viewer.getTable().setSortColumn(viewer.getTable().getColumn(cindex));
			// The direction just sorted, for refresh: order 0 sorts GET_ALL descending and PAGING
			// ascending, and SWT.UP stands for ascending.
			viewer.getTable().setSortDirection((order == 0) == fillType.equals(E_HANDLER_TYPE.PAGING) ? SWT.UP : SWT.DOWN);

			// Switching here makes the next click on this column sort the other way.
			order = 1 - order;
		}

	}

	/**
	 * The viewer matches the given objects against its elements to remove them.
	 */
	public void remove(List<? extends DO_DaishoObject> deletedObjectsList) {
		viewer.remove(deletedObjectsList.toArray());
	}

	public void refresh(List<? extends DO_DaishoObject> updatedObjectsList) {
		// The rows are read again from the store, which holds the updated objects.
		refresh();

	}

}
