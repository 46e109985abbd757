/*
 * Identifies the action table's columns; E_ActionColumnList attaches display settings.
 */
package com.miberex.daisho.gui.tables.impl.action;

public enum E_ActionColumn
{
    DONE,
    DESCRIPTION,
    CONTEXT,
    START,
    END,
    DUE,
    PRIORITY,
    ENTRY_TYPE,
    RESULT,
    NOTE,
    GOAL;

}
