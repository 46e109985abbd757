/*
 * Combines several orderables into one by rendering each with the same modifier and joining the
 * results with commas. The whole group therefore sorts in one direction.
 */
package com.miberex.daisho.core.attributes.order;

import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.daisho.core.utils.DB_Utils;

import java.util.ArrayList;
import java.util.List;

public class ComposedOrderable implements Orderable {
    /**
     * Array order decides which column takes precedence in the output.
     */
    Orderable[] orderableAttr;

    public ComposedOrderable(Orderable[] orderableAttr) {
        this.orderableAttr = orderableAttr;
    }

    @Override
    public String getStringForOrderByStatement(E_OrderModifier modifier) {
        List<String> ret = new ArrayList<String>(orderableAttr.length);
        for (Orderable attr : orderableAttr) {
            ret.add(attr.getStringForOrderByStatement(modifier));
        }
        return DB_Utils.concatenateWithCommas(ret);
    }

}
