/*
 * Holds display settings for each contact-history column: a localized header, alignment, width,
 * and flags for resizable, movable and sortable. Each entry is linked to its logical column. The
 * label provider gets these entries by index through a column provider. getAllColumns sets which
 * columns are shown and in what order.
 */
package com.miberex.daisho.gui.tables.impl.history;

import com.miberex.daisho.gui.tables.column.IColumn;

import java.util.ArrayList;
import java.util.List;

public enum E_ContactHistoryColumnList implements IColumn<E_ContactHistoryColumn, E_ContactHistoryColumnList> {	
	/**
	 * Header text comes from the Messages bundle; a missing key shows up as the key wrapped in
	 * exclamation marks.
	 */
	ENTRY_TYPE(Messages.getString("E_ContactHistoryColumnList.0"), //$NON-NLS-1$
			Align.LEFT, 100, true, true, true, E_ContactHistoryColumn.ENTRY_TYPE),
	DESCRIPTION(Messages.getString("E_ContactHistoryColumnList.1"), //$NON-NLS-1$
			Align.LEFT, 200, true, true, true, E_ContactHistoryColumn.DESCRIPTION), 
	CONTEXT(Messages.getString("E_ContactHistoryColumnList.2"), //$NON-NLS-1$
			Align.LEFT, 150, true, true, true, E_ContactHistoryColumn.CONTEXT),
	CONTACT(Messages.getString("E_ContactHistoryColumnList.3"), //$NON-NLS-1$
			Align.LEFT, 200, true, true, true, E_ContactHistoryColumn.CONTACT),
	GOAL(Messages.getString("E_ContactHistoryColumnList.4"), //$NON-NLS-1$
			Align.LEFT, 200, true, true, true, E_ContactHistoryColumn.GOAL),
	DATE(Messages.getString("E_ContactHistoryColumnList.5"), //$NON-NLS-1$
			Align.LEFT, 100, true, true, true, E_ContactHistoryColumn.DATE),
	/**
	 * DURATION is the only entry flagged as not sortable, in line with the content provider having
	 * no orderable for it.
	 */
	DURATION(Messages.getString("E_ContactHistoryColumnList.6"), //$NON-NLS-1$
			Align.LEFT, 75, true, true, false, E_ContactHistoryColumn.DURATION),		
	COMMENT(Messages.getString("E_ContactHistoryColumnList.7"), //$NON-NLS-1$
			Align.LEFT, 300, true, true, true, E_ContactHistoryColumn.COMMENT);
	
	private final String name;
	private final Align align;
	private final int width;
	private final boolean resize;
	private final boolean moveable;
	private final boolean sortable;
	private final E_ContactHistoryColumn column;
	
	/**
	 * Each constant builds its own copy of this list the first time getAllColumns is called on it,
	 * and keeps it.
	 */
	private List<E_ContactHistoryColumnList> list = null;
	
	private E_ContactHistoryColumnList(String name, Align align, int width, boolean resize, boolean moveable, boolean sortable, E_ContactHistoryColumn column) {
		this.name = name;
		this.align = align;
		this.width = width;
		this.resize = resize;
		this.moveable = moveable;
		this.sortable = sortable;
		this.column = column;
	}

	@Override
	public Align getAlignment() {
		return align;
	}

	@Override
	public E_ContactHistoryColumn getColumn() {		
		return column;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean getResizable() {
		return resize;
	}	
	
	@Override
	public boolean getMoveable() {
		return moveable;
	}
	
	@Override
	public boolean isSortable() {
		return sortable;
	}
	
	@Override
	public int getWidth() {	
		return width;
	}		

	/**
	 * Returns the columns shown in the table; GOAL is not among them.
	 */
	@Override
	public List<E_ContactHistoryColumnList> getAllColumns() {
		if (list == null) {
			list = new ArrayList<E_ContactHistoryColumnList>();
			
			list.add(ENTRY_TYPE);
			list.add(DESCRIPTION);
			list.add(CONTEXT);
			list.add(CONTACT);
			list.add(DATE);
			list.add(DURATION);
			list.add(COMMENT);	
		}
		
		// Every call returns the same mutable list, so a caller that changes it also changes what
		// later calls return.
		return list;
	}	
	
}
