/*
 * Names the logical columns of the group table: context and group name.
 */
package com.miberex.daisho.gui.tables.impl.group;

public enum E_GroupColumn
{
    CONTEXT, GROUP_NAME;
}
