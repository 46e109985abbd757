/*
 * Wraps a ready-made filter string in parentheses so it joins other expressions as one operand.
 */
package com.miberex.daisho.core.attributes.filter;

public class FunctionalFilterExpr extends FilterExpr {
    private String functionalFilterExpr;
    
    public FunctionalFilterExpr( String functionalFilterExpr ) {
        this.functionalFilterExpr = functionalFilterExpr;
    }

    @Override
    public String getExpression() {
        return "(" + functionalFilterExpr + ")";
    }
}
