/*
 * Builds an ORDER BY expression from orderables kept in insertion order, each paired with its own
 * direction. The items are rendered and joined by a comma and a space.
 */
package com.miberex.daisho.core.attributes.order;

import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.daisho.core.utils.Pair;

import java.util.LinkedList;
import java.util.List;

public class ConcreteOrder implements IConcreteOrder {
    List<Pair<Orderable, E_OrderModifier>> containerOrderPairs = new LinkedList<Pair<Orderable,E_OrderModifier>>();

    public ConcreteOrder() {
    }

    public ConcreteOrder(Orderable container, E_OrderModifier modifier) {
        this();
        add(container, modifier);
    }

    /**
     * Returns false and adds nothing if the orderable is already among the first parts of the
     * pairs (checked with contains). Each orderable therefore appears at most once and keeps the
     * direction it was first given.
     */
    public boolean add(Orderable container, E_OrderModifier modifier) {
        if (Pair.getE1PartsFromList(containerOrderPairs).contains(container)) {
            return false;
        }
        return containerOrderPairs.add(new Pair<Orderable, E_OrderModifier>
                (container, modifier)
                );
    }

    @Override
    public String getExpression() {
        String ret = "";
        // At least one pair must have been added before this is called.
        assert (!containerOrderPairs.isEmpty());
        for (Pair<Orderable, E_OrderModifier> pair : containerOrderPairs) {
            if (ret.equals("")) {
                ret += pair.getE1().getStringForOrderByStatement(pair.getE2());
            } else {
                ret += ", "
                        + pair.getE1().getStringForOrderByStatement(pair.getE2());
            }
        }
        return ret;
    }
}
