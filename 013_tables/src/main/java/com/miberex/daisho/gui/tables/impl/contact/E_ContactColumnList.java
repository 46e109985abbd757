/*
 * Describes each contact table column: header text looked up through Messages, left alignment,
 * default width in pixels, the resizable, movable and sortable flags, and the E_ContactColumn
 * field it shows. ColumnProvider and the table viewer read these values through the IColumn
 * methods. The widths here are only defaults, used when the memento has no saved width.
 */
package com.miberex.daisho.gui.tables.impl.contact;

import com.miberex.daisho.gui.tables.column.IColumn;

import java.util.ArrayList;
import java.util.List;

public enum E_ContactColumnList implements IColumn<E_ContactColumn, E_ContactColumnList> {
	
    /**
     * Header keys E_ContactColumnList.0 to .4 are resolved once, when the enum class initializes.
     */
    FULL_NAME(Messages.getString("E_ContactColumnList.0"), IColumn.Align.LEFT, 150, true, true, true,
        E_ContactColumn.FULL_NAME), 
	FIRST_NAME(Messages.getString("E_ContactColumnList.1"), IColumn.Align.LEFT, 100, true, true, true,
        E_ContactColumn.FIRST_NAME), 
	MIDDLE_NAME(Messages.getString("E_ContactColumnList.2"), IColumn.Align.LEFT, 100, true, true, true,
        E_ContactColumn.MIDDLE_NAME), 
	LAST_NAME(Messages.getString("E_ContactColumnList.3"), IColumn.Align.LEFT, 100, true, true, true,
        E_ContactColumn.LAST_NAME), 
	COMPANY(Messages.getString("E_ContactColumnList.4"), IColumn.Align.LEFT, 150, true, true, true,
        E_ContactColumn.COMPANY);

	private final String name;
	private final Align align;
	private final int width;
	private final boolean resize;
	private final boolean moveable;
	private final boolean sortable;
	private final E_ContactColumn column;
	/**
	 * Built on the first getAllColumns call, with each constant holding its own list in the same
	 * order.
	 */
	private List<E_ContactColumnList> list = null;

	private E_ContactColumnList(final String name, final Align align, final int width, final boolean resize,
			final boolean moveable, final boolean sortable, final E_ContactColumn column) {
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
	public E_ContactColumn getColumn() {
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
	 * Every call on a constant returns the same mutable list object, so a caller that changes it
	 * also changes what later calls on that constant return.
	 */
	@Override
	public List<E_ContactColumnList> getAllColumns() {
		if (list == null) {
			list = new ArrayList<E_ContactColumnList>();
			list.add(FULL_NAME);
			list.add(FIRST_NAME);
			list.add(MIDDLE_NAME);
			list.add(LAST_NAME);
			list.add(COMPANY);
		}
		return list;
	}
}
