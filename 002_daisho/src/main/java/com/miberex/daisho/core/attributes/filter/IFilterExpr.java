/*
 * Returns the filter string that each filter class builds for a query.
 */
package com.miberex.daisho.core.attributes.filter;

public interface IFilterExpr {
	abstract public String getExpression();
}
