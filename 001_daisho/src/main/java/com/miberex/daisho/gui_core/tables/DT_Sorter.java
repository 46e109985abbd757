/*
 * Reorders the rows of an SWT Table in place with an insertion-style pass. Rows are compared
 * either by a daisho attribute, through its attribute type, or by a Comparable attribute of
 * ActionToGenericTodo rows. A row is moved by inserting a new TableItem at the target index,
 * copying the old row's data, texts and images into it, and disposing the old row. The item array
 * is then re-read from the table.
 */
package com.miberex.daisho.gui_core.tables;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class DT_Sorter {
	
	@SuppressWarnings("unused")
	public static void sort(Table table, TableItem[] objects, int dir, DA_DaishoAttrType type, int index) {
		TableItem[] theItems = objects;

		for (int i = 1; i < theItems.length; i++) {

			DO_DaishoObject theDaishoObject1 = (DO_DaishoObject) theItems[i].getData();
			DA_DaishoAttr theDaishoAttr1 = theDaishoObject1.getAttr(index);

			for (int j = 0; j < i; j++) {

				DO_DaishoObject theDaishoObject2 = (DO_DaishoObject) theItems[j].getData();
				DA_DaishoAttr theDaishoAttr2 = theDaishoObject2.getAttr(index);

				int test = type.compare(theDaishoAttr1, theDaishoAttr2);
				if (dir == SWT.UP) {
					if (test < 0) {
						swap(new TableItem(table, SWT.NULL, j), theItems[i], table.getColumnCount());
						// The insertion shifts later rows down and the disposal removes one, so
						// the count is unchanged but indexes differ; the array must be re-read
						// before the next step.
						theItems = table.getItems();
						break;
					}
				} else {
					// sort descending
					if (test > 0) {

						swap(new TableItem(table, SWT.NULL, j), theItems[i], table.getColumnCount());
						theItems = table.getItems();

						break;

					}

				}

			}
		}
	}
	
	/**
	 * Same move-based pass as the attribute version, comparing the Comparable values that
	 * getAttr(id) returns for each row.
	 */
	public static void sort(Table table, TableItem[] objects, int dir, ActionToGenericTodo.E_ActionToGenericAttr id) {
		TableItem[] theItems = objects;

		for (int i = 1; i < theItems.length; i++) {

			Comparable comparableObject1 = ((ActionToGenericTodo) theItems[i].getData()).getAttr(id);

			for (int j = 0; j < i; j++) {

				Comparable comparableObject2 = ((ActionToGenericTodo) theItems[j].getData()).getAttr(id);

				int test = comparableObject1.compareTo(comparableObject2);
				if (dir == SWT.UP) {
					if (test < 0) {
						swap(new TableItem(table, SWT.NULL, j), theItems[i], table.getColumnCount());
						theItems = table.getItems();
						break;
					}
				} else {
					// sort descending
					if (test > 0) {

						swap(new TableItem(table, SWT.NULL, j), theItems[i], table.getColumnCount());
						theItems = table.getItems();

						break;
					}
				}
			}
		}
	}

	// Moves one item
	private static void swap(TableItem dest, TableItem source, int nbColumn) {

		// Copy data of item
		dest.setData(source.getData());

		// Copy text of item
		for (int j = 0; j < nbColumn; ++j) {
			// Columns are copied by index up to the table's column count, and the data object is
			// carried over, so later getData calls on the new row return it.
			dest.setText(j, source.getText(j));
			dest.setImage(j, source.getImage(j));
		}
		// Dispose the source item
		source.dispose();

	}
}
