package com.miberex.daisho.core.attributes.order;

/**
 * Implementations return a fragment without the ORDER BY keyword itself.
 */
public interface IConcreteOrder {

    /**
     * To be used in a SQL ORDER BY statement.
     */
    public String getExpression();
}
