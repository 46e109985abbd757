/*
 * Joins the expressions of one or more single-column orders with a comma and a space, and each
 * column keeps its own direction.
 */
package com.miberex.daisho.core.attributes.order;

import java.util.LinkedList;

public class CompositeColumnOrder implements IConcreteOrder {
    private final LinkedList<SingleColumnOrder> columns
            = new LinkedList<SingleColumnOrder>();

    public CompositeColumnOrder(SingleColumnOrder column){
        columns.add(column);
    }

    public void addColumn(SingleColumnOrder column){
        columns.add(column);
    }

    @Override
    public String getExpression() {
        String ret = "";
        for (SingleColumnOrder column : columns) {
            ret += column.getExpression() + ", ";
        }
        // Cuts off the trailing separator. The constructor adds a column, so the string here is
        // never shorter than two characters.
        return ret.substring(0, ret.length()-2);
    }
}
