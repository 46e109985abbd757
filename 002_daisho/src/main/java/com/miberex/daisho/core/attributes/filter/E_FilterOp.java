/*
 * Lists comparison operators, each pairing the SQL fragment that filter classes splice into
 * expressions with a display label looked up at class load from this package's messages.
 */
package com.miberex.daisho.core.attributes.filter;

import java.util.ArrayList;
import java.util.List;

public enum E_FilterOp {
	GE(">=",Messages.getString("E_FilterOp.1")),
	GT(">",Messages.getString("E_FilterOp.3")),
	LE("<=",Messages.getString("E_FilterOp.5")),
	LT("<",Messages.getString("E_FilterOp.7")),
	EQ("=",Messages.getString("E_FilterOp.9")),
	NE("<>",Messages.getString("E_FilterOp.11")),
	/**
	 * The word operators carry surrounding spaces so they stay apart from operands when
	 * concatenated directly.
	 */
	LIKE(" LIKE ",Messages.getString("E_FilterOp.13")),
	NOT_LIKE(" NOT LIKE ",Messages.getString("E_FilterOp.15")),
	/**
	 * This label is fixed text, not a bundle lookup.
	 */
	IS_NULL(" IS NULL ", "Not Set");

	
	private final String value;
	private final String decode;
	
	E_FilterOp(String value,String tagdecode){
		this.value = value;
		this.decode = tagdecode;
	}
	
	public String getValue(){
		return value;
	}
	
	public String getDecode(){
    return decode;
}
	
	
	/**
	 * Built on first call, then reused, so every caller shares one mutable list.
	 */
	private static List<E_FilterOp> llist;
	public static List<E_FilterOp> limitedList(){
		if (llist==null){
			llist = new ArrayList<E_FilterOp>();
			llist.add(EQ);
			llist.add(NE);
			llist.add(LIKE);
			llist.add(NOT_LIKE);
		}
		return llist;
	}
	
	private static List<E_FilterOp> elist;
	public static List<E_FilterOp> equalList(){
		if (elist==null){
			elist = new ArrayList<E_FilterOp>();
			elist.add(EQ);
			elist.add(NE);
		}
		return elist;
	}	
}
