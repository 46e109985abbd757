/*
 * Carries a filter key and an email main-type flag for callers to read back; its own expression is
 * always the true condition (1 = 1).
 */
package com.miberex.daisho.core.attributes.filter;

public class MultiPartFilterExpression extends FilterExpr {
    private E_Filter_Key id;
    private boolean emailMainTypeFilterSet;

    public MultiPartFilterExpression( E_Filter_Key idParam ) {
        id = idParam;
    }
    
    public E_Filter_Key getId() {
        return id;
    }
    
    @Override
    public String getExpression(){
        return "(1 = 1)" ;
    }

    public void setEmailMainTypeFilterSet( boolean emailMainTypeFilterSet ) {
        this.emailMainTypeFilterSet = emailMainTypeFilterSet;
    }

    public boolean isEmailMainTypeFilterSet() {
        return emailMainTypeFilterSet;
    }
}
