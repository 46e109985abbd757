/*
 * Computes a string value from a Daisho object, and is also Orderable.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.Orderable;

public interface ICalcTypeValueFunction extends Orderable {
    String calcValue(DO_DaishoObject obj);
}
