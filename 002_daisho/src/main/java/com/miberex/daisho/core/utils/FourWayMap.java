package com.miberex.daisho.core.utils;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;

/**
 * One row of an advanced contact search: field, operator, value and the operator that joins it
 * to the next row. For the group rows (UNION, INTERSECT, WITHOUT) the value is the key of the
 * contact group as "nodeId,localObjId".
 */
public class FourWayMap {

	/**
	 * All fields are final; a row is built once and never changed.
	 */
	private final E_ContactSearchFields field;
	private final E_FilterOp op;
	private final String data;
	private final E_LogOp bigOp;

	public FourWayMap(E_ContactSearchFields field, E_FilterOp op, String data, E_LogOp bigOp) {
		this.field = field;
		this.op = op;
		this.data = data;
		this.bigOp = bigOp;
	}

	public E_ContactSearchFields getField() {
		return field;
	}

	public E_FilterOp getOp() {
		return op;
	}

	/**
	 * For group rows the key uses a comma, unlike PrimaryKey.toString, which uses a colon.
	 */
	public String getData() {
		return data;
	}

	public E_LogOp getBigOp() {
		return bigOp;
	}
}
