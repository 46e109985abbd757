/*
 * Wraps a ready-made ORDER BY expression string and returns it unchanged from getExpression.
 */
package com.miberex.daisho.core.attributes.order;

public class BasicConcreteOrder implements IConcreteOrder {
    private String order;

    public BasicConcreteOrder(String order) {
        this.order = order;
    }

    @Override
    public String getExpression() {
        return order;
    }
}
