/*
 * Pairs one orderable with one direction and renders them as a single ORDER BY item.
 * CompositeColumnOrder chains several of these.
 */
package com.miberex.daisho.core.attributes.order;

import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.daisho.core.utils.Pair;

public class SingleColumnOrder implements IConcreteOrder {

    private final Pair<Orderable, E_OrderModifier> pair;

    public SingleColumnOrder(Orderable container, E_OrderModifier modifier) {
        pair = new Pair<Orderable, E_OrderModifier>(container, modifier);
    }

    @Override
    public String getExpression() {
        return pair.getE1().getStringForOrderByStatement(pair.getE2());
    }
}
