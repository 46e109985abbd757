/*
 * Describes each visible column of the group table: header text, alignment, width, whether it can
 * be resized, moved or sorted, and which logical E_GroupColumn it shows. The table layer reads
 * these through the IColumn getters. getAllColumns gives the columns to display, and it lists only
 * GROUP_NAME.
 */
package com.miberex.daisho.gui.tables.impl.group;

import com.miberex.daisho.gui.tables.column.IColumn;

import java.util.ArrayList;
import java.util.List;

public enum E_GroupColumnList implements IColumn<E_GroupColumn, E_GroupColumnList>
{
    /**
     * A narrow fixed column of 20 pixels that cannot be resized, moved or sorted; it is left out
     * of getAllColumns.
     */
    CONTEXT("", Align.LEFT, 20, false, false, false, E_GroupColumn.CONTEXT),
    /**
     * The header text comes from the package Messages bundle and is read when the enum constants
     * are first initialised.
     */
    GROUP_NAME(
            Messages.getString("E_GroupColumnList.0"), Align.LEFT, 176, true, true, true, E_GroupColumn.GROUP_NAME); //$NON-NLS-1$
    private final String name;
    private final Align align;
    private final int width;
    private final boolean resize;
    private final boolean moveable;
    private final boolean sortable;
    private final E_GroupColumn column;
    /**
     * Built on the first getAllColumns call and kept for the life of the constant, so the same
     * list instance is returned each time.
     */
    private List<E_GroupColumnList> list = null;

    E_GroupColumnList(final String name,
                      final Align align,
                      final int width,
                      final boolean resize,
                      final boolean moveable,
                      final boolean sortable,
                      final E_GroupColumn column)
    {
        this.name = name;
        this.align = align;
        this.width = width;
        this.resize = resize;
        this.moveable = moveable;
        this.sortable = sortable;
        this.column = column;
    }

    @Override
    public Align getAlignment()
    {
        return align;
    }

    @Override
    public E_GroupColumn getColumn()
    {
        return column;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public boolean getResizable()
    {
        return resize;
    }

    @Override
    public boolean getMoveable()
    {
        return moveable;
    }

	@Override
	public boolean isSortable() {
        return sortable;
	}

    @Override
    public int getWidth()
    {
        return width;
    }

    @Override
    public List<E_GroupColumnList> getAllColumns()
    {
        // Lazy set-up: the first call creates a one-entry list holding GROUP_NAME.
        if (list == null)
        {
            list = new ArrayList<E_GroupColumnList>();
            list.add(GROUP_NAME);
        }
        return list;
    }
}
