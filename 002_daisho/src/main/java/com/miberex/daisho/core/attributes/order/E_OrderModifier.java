/*
 * Sort directions, each carrying the SQL keyword written after an ORDER BY column.
 */
package com.miberex.daisho.core.attributes.order;

public enum E_OrderModifier {
    ASC("ASC"),
    DESC("DESC");

    private E_OrderModifier(String sql) {
        this.sql = sql;
    }
    
    public final String sql;
}
