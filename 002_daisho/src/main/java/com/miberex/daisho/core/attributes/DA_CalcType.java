/*
 * Describes a computed attribute that has no database column. It supplies DA_Calc instances with
 * its value function. The constructor stores that function and never calls initSQLMapping, which
 * here adds nothing, so the type maps to no column. Filtering yields empty expressions. Ordering
 * is delegated to the value function in SQL and to a case-insensitive comparison in memory.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.interfaces.Indexable;
import com.miberex.daisho.core.interfaces.Orderable;

import java.util.Locale;

import org.apache.log4j.Logger;

public class DA_CalcType extends DA_DaishoAttrType implements Orderable, Indexable {

    @Override
    public DA_DaishoAttr createInstance(DO_DaishoObject object) {
        return new DA_Calc(object, this);
    }

    public DA_CalcType(DO_DaishoObjectType objType, int attrID, String name, String desc, ICalcTypeValueFunction valueCalulator) {
        super(objType);
        // Reported as STRING, since computed values are handled as text.
        this.attrTypeID = E_DA_AttrType.STRING;
        this.attrID = attrID;
        this.internalName = name;
        this.semanticDesc = desc;
        this.visibility = E_DataVisibility.INHERITED;
        this.valuecalc=valueCalulator;
    }
    private ICalcTypeValueFunction valuecalc;

    @Override
    protected void initSQLMapping() {
        // Not stored in DB
    }

    @Override
    public boolean canBeComparedTo(Object o) {
        // Values never qualify for filtering, matching the empty filter expressions.
        return false;
    }

    @Override
    public String getFilterExpr(E_FilterOp opr, Object value) {
        return "";
    }

    @Override
    public int compare(DA_DaishoAttr value1, DA_DaishoAttr value2) {
        // Compares after uppercasing in the English locale, so "abc" versus "ABD" compares "ABC"
        // with "ABD" and is negative, whatever the default locale's casing rules.
        return value1.get().toUpperCase(Locale.ENGLISH).compareTo(value2.get().toUpperCase(Locale.ENGLISH));
    }

    public ICalcTypeValueFunction getValueCalulator() {
        return valuecalc;
    }

    @Override
    public String getStringForOrderByStatement(E_OrderModifier modifier) {
        // The value function supplies the SQL ORDER BY text, because no column exists to sort on.
        String orderBy=valuecalc.getStringForOrderByStatement(modifier);
        Logger.getLogger(this.getClass()).debug("Calc Type Order By: "+orderBy);
        return orderBy;
    }

    @Override
    public String getPrepStatementFilterExpr(E_FilterOp opr) {
        return "";
    }
}
