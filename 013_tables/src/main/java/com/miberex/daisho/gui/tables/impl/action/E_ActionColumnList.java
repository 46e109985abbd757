/*
 * Describes each column of the action table: its localized header, alignment, width in pixels,
 * whether it can be resized, moved or sorted, and the E_ActionColumn it shows. The values are
 * fixed per constant and read through the IColumn getters. getAllColumns builds, on first call, a
 * list of the columns offered for display, and returns that same list on later calls.
 */
package com.miberex.daisho.gui.tables.impl.action;

import com.miberex.daisho.gui.tables.column.IColumn;

import java.util.ArrayList;
import java.util.List;

public enum E_ActionColumnList implements IColumn<E_ActionColumn, E_ActionColumnList>
{
    /**
     * Check-mark column: empty header, narrow 25-pixel width and the only column whose sortable
     * flag is false.
     */
    DONE(
        "",
        Align.LEFT,
        25,
        true,
        true,
        false,
        E_ActionColumn.DONE
        ),
    
    DESCRIPTION(
        Messages.getString("E_ActionColumnList.1"),
        Align.LEFT,
        200,
        true,
        true,
        true,
        E_ActionColumn.DESCRIPTION
        ),
    
    CONTEXT(
        Messages.getString("E_ActionColumnList.2"),
        Align.LEFT,
        150,
        true,
        true,
        true,
        E_ActionColumn.CONTEXT
        ),
    
    START(
        Messages.getString("E_ActionColumnList.3"),
        Align.LEFT,
        100,
        true,
        true,
        true,
        E_ActionColumn.START
        ),

    END(
        Messages.getString("E_ActionColumnList.4"),
        Align.LEFT,
        100,
        true,
        true,
        true,
        E_ActionColumn.END
        ),

    DUE(
        Messages.getString("E_ActionColumnList.5"),
        Align.LEFT,
        100,
        true,
        true,
        true,
        E_ActionColumn.DUE
        ),

    
    PRIORITY(
        Messages.getString("E_ActionColumnList.6"),
        Align.LEFT,
        60,
        true,
        true,
        true,
        E_ActionColumn.PRIORITY
        ),

    ENTRY_TYPE(
        Messages.getString("E_ActionColumnList.7"),
        Align.LEFT,
        100,
        true,
        true,
        true,
        E_ActionColumn.ENTRY_TYPE
        ),

    RESULT(
        Messages.getString("E_ActionColumnList.8"),
        Align.LEFT,
        200,
        true,
        true,
        true,
        E_ActionColumn.RESULT
        ),

    NOTE(
        Messages.getString("E_ActionColumnList.9"),
        Align.LEFT,
        200,
        true,
        true,
        true,
        E_ActionColumn.NOTE
        ),

    GOAL(
        Messages.getString("E_ActionColumnList.10"),
        Align.LEFT,
        200,
        true,
        true,
        true,
        E_ActionColumn.GOAL
        );

    /**
     * Header text resolved through Messages when the enum loads; a missing bundle key shows as the
     * key between exclamation marks.
     */
    private final String name;
    private final Align align;
    private final int width;
    private final boolean resize;
    private final boolean moveable;
    private final boolean sortable;
    private final E_ActionColumn column;
    
    /**
     * Each constant holds its own lazily built list, so calling getAllColumns on DONE and on GOAL
     * builds two separate but equal lists.
     */
    private List<E_ActionColumnList> list = null;
    

    /**
     * Argument order is name, alignment, width, resizable, moveable, sortable, column; the three
     * booleans are easy to swap by mistake.
     */
    private E_ActionColumnList(
        String name,
        Align align,
        int width,
        boolean resize,
        boolean moveable,
        boolean sortable,
        E_ActionColumn column)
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
    public Align getAlignment() {
         return align;
    }

    @Override
    public E_ActionColumn getColumn() {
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
     * Returns the same mutable list on each call, so a caller that edits it changes what later
     * callers receive.
     */
    @Override
    public List<E_ActionColumnList> getAllColumns()
    {
        if (list == null) { 
            list = new ArrayList<E_ActionColumnList>();
            // Only the seven columns DONE through PRIORITY are listed; ENTRY_TYPE, RESULT, NOTE
            // and GOAL are defined but not included here.
            list.add(DONE);
            list.add(DESCRIPTION);
            list.add(CONTEXT);
            list.add(START);
            list.add(END);
            list.add(DUE);
            list.add(PRIORITY);        
        }

        return list;
    }

 

}
