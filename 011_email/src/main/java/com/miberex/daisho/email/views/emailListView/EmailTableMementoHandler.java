/*
 * Keeps one set of email-table column widths per predefined tag, persisted in a workbench memento
 * with one child per tag named after it. restoreState must run first: it builds a TableSettings
 * for every tag, taking each listed column's width from the memento or from
 * DefaultEmailColumnConfig, and only then do getTableSettings, setColumnSizes and storeColumnSizes
 * find an entry. storeColumnSizes copies widths from live TableColumns into the settings,
 * setColumnSizes pushes them back, and saveState writes each stored tag's widths as integers keyed
 * by column name.
 */
package com.miberex.daisho.email.views.emailListView;

import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.gui.tables.impl.email.E_EmailColumnList;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.navigator.IMementoAware;

public class EmailTableMementoHandler implements IMementoAware {
	private final DefaultEmailColumnConfig defaultConfig = new DefaultEmailColumnConfig();
	private final Map<E_PredefinedTag, TableSettings> settingsMap = new HashMap<E_PredefinedTag, TableSettings>();
	/**
	 * Only these six columns are read, saved and applied; maps passed to setColumnSizes and
	 * storeColumnSizes need a TableColumn for each.
	 */
	private final E_EmailColumnList[] columns = new E_EmailColumnList[] {E_EmailColumnList.FROM, E_EmailColumnList.TO, E_EmailColumnList.SUBJECT, E_EmailColumnList.SIZE, E_EmailColumnList.RECEIVED, E_EmailColumnList.SENT};
	@Override
	public void restoreState(IMemento memento) {
		for (E_PredefinedTag tag : E_PredefinedTag.values()) {
			readMemento(memento, tag);
		}
	}

	private void readMemento(IMemento memento, E_PredefinedTag tag) {
		IMemento child = getChild(memento, tag);
		TableSettings settings = new TableSettings(child, tag);
		settingsMap.put(tag, settings);
	}

	/**
	 * A null memento gives a null child, which TableSettings replaces with an empty one.
	 */
	private IMemento getChild(IMemento memento, E_PredefinedTag tag) {
		if (memento != null) {
			return memento.getChild(tag.name());
		}
		return null;
	}

	@Override
	public void saveState(IMemento memento) {
		// Writes only tags present in the map, so nothing is saved before restoreState has run.
		for (E_PredefinedTag tag : settingsMap.keySet()) {
			IMemento child = memento.createChild(tag.name());
			TableSettings settings = getTableSettings(tag);
			settings.saveState(child);
		}
	}

	public void setColumnSizes(E_PredefinedTag tag, Map<E_EmailColumnList, TableColumn> map) {
		TableSettings settings = getTableSettings(tag);
		settings.updateColumnSizes(map);
	}
	
	public void storeColumnSizes(E_PredefinedTag tag, Map<E_EmailColumnList, TableColumn> map) {
		TableSettings settings = getTableSettings(tag);
		settings.readColumnSizes(map);
		
	}

	public TableSettings getTableSettings(E_PredefinedTag tag) {
		return settingsMap.get(tag);
	}

	public class TableSettings {
		private final Map<E_EmailColumnList, Integer> sizeMap = new HashMap<E_EmailColumnList, Integer>();
		
		private final E_PredefinedTag tag;
		

		public TableSettings(IMemento memento, E_PredefinedTag tag) {
			this.tag = tag;
			memento = checkMemento(memento);
			readMemento(memento);
		}

		/**
		 * With an empty memento every getInteger returns null, so each column takes the default
		 * width for this tag.
		 */
		private IMemento checkMemento(IMemento memento) {
			if (memento == null) {
				memento = XMLMemento.createWriteRoot(tag.name());
			}
			return memento;
		}

		private void readMemento(IMemento memento) {
			for (E_EmailColumnList column : columns) {
				Integer width = memento.getInteger(column.name());
				if (width == null) {
					width = defaultConfig.getDefaultWidth(tag, column);
				}
				setWidth(column, width);
			}
		}
		
		/**
		 * Unboxes the stored width; readMemento has put a value for every column in the list.
		 */
		public int getWidth(E_EmailColumnList column) {
			return sizeMap.get(column);
		}
		
		public void setWidth(E_EmailColumnList column, int width) {
			sizeMap.put(column, width);
		}
		
		public void saveState(IMemento memento) {
			for (E_EmailColumnList column: columns) {
				int width = getWidth(column);
				memento.putInteger(column.name(), width);
			}
		}
		
		public void updateColumnSizes(Map<E_EmailColumnList, TableColumn> map) {
			for (E_EmailColumnList column : columns) {
				int width = getWidth(column);
				TableColumn tableColumn = map.get(column);
				tableColumn.setWidth(width);
			}
		}
		
		public void readColumnSizes(Map<E_EmailColumnList, TableColumn> map) {
			for (E_EmailColumnList column : columns) {
				TableColumn tableColumn = map.get(column);
				int width = tableColumn.getWidth();
				setWidth(column, width);
			}
		}
	}
	
}
