/*
 * Exposes a derived attribute whose value is computed from its owning object on every read and is
 * never persisted. The constructor takes the value function from its DA_CalcType. get and
 * getComponentValue call that function each time. The load, store and backup hooks do nothing.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Node;

public class DA_Calc extends DA_DaishoAttr {

    @Override
    public String getComponentValue(E_DaishoAttrComp component) {
        // The component is ignored; every component returns the same computed value.
        return this.calc.calcValue(this.getDO_DaishoObject());
    }

    @Override
    public String get() {
        return this.calc.calcValue(this.getDO_DaishoObject());
    }
    
    public void set(String value) {
        
    }
    
    @Override
    protected void setXML(Node node) {
        set(node.getNodeValue());
    }

    public DA_Calc(DO_DaishoObject object, DA_DaishoAttrType type) {
        // assert only runs with assertions enabled; otherwise a wrong type fails at the cast on
        // the next line.
        super(object);
        assert type instanceof DA_CalcType;
        this.attrType = type;
        calc = ((DA_CalcType)type).getValueCalulator();
        this.modified=false;
    }
    ICalcTypeValueFunction calc;

    @Override
    public void retrieveValue(ResultSet rs) throws SQLException {
        //not stored in DB
    }

    @Override
    public int storeValue(PreparedStatement ps, int colNo) throws SQLException {
        //not stored in DB
        return colNo;
    }

    @Override
    public void retrieveValueDeep() throws SQLException {
        //not stored in DB
    }

    @Override
    public DA_DaishoAttr cloneAttr(DO_DaishoObject object) {
     	// No state is copied, because the new instance recomputes its value from the new object.
     	return (DA_Calc) this.attrType.createInstance(object);
    }

	@Override
	public void backupCurrentValues() {
		//not backed up
	}

	@Override
	public void restoreValuesFromBackup() {
		//not backed up
	}
}
