package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_CodestableFix;
import com.miberex.daisho.core.attributes.DA_DateTime;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.business.obj.DO_Budget_Type.E_DaishoBudgetAttr;
import com.miberex.daisho.core.interfaces.E_Budget_Entry_Type;
import com.miberex.daisho.core.utils.PrimaryKey;

import java.util.GregorianCalendar;

/**
 * This class represents one budget for DAISHO.<br>
 */
public class DO_Budget extends DO_DaishoObject {

	/**
	 * Constructor
	 *
	 * @param objectType the object type of this object
	 */
	public DO_Budget(DO_DaishoObjectType objectType) {
		super(objectType);
		// Runs after the superclass constructor so the attribute list already exists when defaults
		// are applied.
		this.setDefaultValues();
	}

	/**
	 * @see com.miberex.daisho.core.business.obj.DO_DaishoObject#setDefaultValues()
	 */
	@Override
	protected void setDefaultValues() {
	}

	/**
	 * method to return the value for the Budget
	 *
	 * @return int - the value of the Budget
	 */
	public int getValue() {
		return ((DA_Int) this.attrList
				.get(E_DaishoBudgetAttr.VALUE.def.getAttrID())).getInt();
	}

	/**
	 * method to set the value of the Budget
	 *
	 * @param value
	 *            - the value of the Budget
	 */
	public void setValue(int value) {
		DA_Int attr = (DA_Int) this.attrList
				.get(E_DaishoBudgetAttr.VALUE.def.getAttrID());
		attr.set(value);
		attr.setDefault(false);
	}

	/**
	 * method to get the unit description for the Budget
	 *
	 * @return the unit -- the unit description for the Budget
	 */
	public String getUnit() {
		return ((DA_CodestableFix) this.attrList
				.get(E_DaishoBudgetAttr.UNIT.def.getAttrID())).getValue();
	}

	/**
	 * method to get the unit key for the Budget
	 * 
	 * @return the unit key of the Budget as budget entry type
	 */
	public E_Budget_Entry_Type getUnitKey() {
		String key = ((DA_CodestableFix) this.attrList
				.get(E_DaishoBudgetAttr.UNIT.def.getAttrID())).getKey();
		// The stored string key is turned back into the budget entry type, so getUnit gives the
		// description and this gives the key.
		return E_Budget_Entry_Type.convert(key);
	}

	/**
	 * method to set the unit for the Budget
	 *
	 * @param code
	 *            -- the key code representing the unit of the Budget
	 */
	public void setUnit(int code) {
		DA_CodestableFix attr = (DA_CodestableFix) this.attrList
				.get(E_DaishoBudgetAttr.UNIT.def.getAttrID());
		// The codestable stores keys as strings, so the int code is stored as its decimal text,
		// for example 3 becomes "3".
		attr.set(Integer.toString(code));
		// Clearing the default flag marks the value as explicitly set; every setter in this class
		// does this after storing the value.
		attr.setDefault(false);
	}

	/**
	 * method to get the context for this Budget
	 *
	 * @return DO_Context -- the context for this Budget
	 */
	public DO_Context getContext() {
		return (DO_Context) ((DA_ForeignKey) this.attrList
				.get(E_DaishoBudgetAttr.CONTEXT.def.getAttrID())).getObj();
	}

	/**
	 * method to set the context for this Budget
	 *
	 * @param key
	 *            -- the primary key of the context for this Budget
	 */
	public void setContext(PrimaryKey key) {
		DA_ForeignKey attr = (DA_ForeignKey) this.attrList
				.get(E_DaishoBudgetAttr.CONTEXT.def.getAttrID());
		attr.set(key);
		attr.setDefault(false);
	}

	/**
	 * method to get the start date for the Budget
	 *
	 * @return startDate -- the start date for the Budget
	 */
	public GregorianCalendar getStart() throws IllegalStateException {
		DA_DateTime attr = (DA_DateTime) this.attrList
				.get(E_DaishoBudgetAttr.START.def.getAttrID());
		// A budget without a start date is treated as an invalid state rather than returning null.
		if (attr.getObj() == null)
			throw new IllegalStateException(
					"the start date of a budget was null!"); //$NON-NLS-1$

		// Stored start dates are expected to be whole minutes; these checks only run when
		// assertions are enabled.
		assert attr.getObj().get(GregorianCalendar.SECOND) == 0;
		assert attr.getObj().get(GregorianCalendar.MILLISECOND) == 0;

		// A clone is returned so callers cannot change the stored calendar through the result.
		return (GregorianCalendar) attr.getObj().clone();
	}

	/**
	 * method to set the start date for the Budget
	 *
	 * @param start
	 *            -- the start date for the Budget
	 */
	public void setStart(GregorianCalendar start) {
		assert start != null;
		// Only whole-minute values are accepted, for example 09:30:00.000 but not 09:30:15.
		assert start.get(GregorianCalendar.SECOND) == 0
				&& start.get(GregorianCalendar.MILLISECOND) == 0;

		DA_DateTime attr = (DA_DateTime) this.attrList
				.get(E_DaishoBudgetAttr.START.def.getAttrID());
		attr.set(start);
		attr.setDefault(false);
	}

	/**
	 * method to get the end date for this Budget
	 *
	 * @return endDate -- the end date for this Budget
	 */
	public GregorianCalendar getEnd() throws IllegalStateException {
		DA_DateTime attr = (DA_DateTime) this.attrList
				.get(E_DaishoBudgetAttr.END.def.getAttrID());
		// Same rule as the start date: a missing end date is an error, not null.
		if (attr.getObj() == null)
			throw new IllegalStateException(
					"the end date of a budget was null!"); //$NON-NLS-1$

		assert attr.getObj().get(GregorianCalendar.SECOND) == 0;
		assert attr.getObj().get(GregorianCalendar.MILLISECOND) == 0;

		// A clone is returned so the stored end date cannot be changed from outside.
		return (GregorianCalendar) attr.getObj().clone();
	}

	/**
	 * method to set the end date for this Budget
	 *
	 * @param end
	 *            -- the end date for this Budget
	 */
	public void setEnd(GregorianCalendar end) {
		assert end != null;
		assert end.get(GregorianCalendar.SECOND) == 0
				&& end.get(GregorianCalendar.MILLISECOND) == 0;

		DA_DateTime attr = (DA_DateTime) this.attrList
				.get(E_DaishoBudgetAttr.END.def.getAttrID());
		attr.set(end);
		attr.setDefault(false);
	}

	/**
	 * method to get the primary key for the context this Budget is associated
	 * with
	 * 
	 * @return key -- the primary key for the context this Budget is associated
	 *         with
	 */
	public PrimaryKey getKey() {
		// Reads the raw key of the context reference without resolving the context object itself.
		return ((DA_ForeignKey) this.attrList
				.get(E_DaishoBudgetAttr.CONTEXT.def.getAttrID())).getKey();
	}
}
