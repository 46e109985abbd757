/*
 * Binds to the email object type and answers every override with false, null or nothing. Callers
 * must therefore handle null instances and null filter strings, and initSQLMapping registers no
 * mapping.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Email_Type;

/**
 * Attribute type that creates no instances and yields no filter expressions.
 */
public class NullAttributeType extends DA_DaishoAttrType
{
    /**
     * The constructor is protected, so only subclasses and classes in this package can create one.
     */
    protected NullAttributeType()
    {
        super(DO_Email_Type.getInstance());
    }

    @Override
    public boolean canBeComparedTo(Object o)
    {
        return false;
    }

    @Override
    public DA_DaishoAttr createInstance(DO_DaishoObject object)
    {
        return null;
    }

    @Override
    public String getFilterExpr(E_FilterOp opr, Object value)
    {
        return null;
    }

    @Override
    protected void initSQLMapping()
    {
    }

    @Override
    public String getPrepStatementFilterExpr(E_FilterOp opr)
    {
        return null;
    }
}
