/*
 * Lists logical connectives with their SQL keyword and a localized label; FilterComposition places
 * getValue between two bracketed sides and treats NOT as wrapping only the right side.
 */
package com.miberex.daisho.core.attributes.filter;

import java.util.ArrayList;
import java.util.List;

public enum E_LogOp {
	AND("and",Messages.getString("E_LogOp.1")),
	OR("or",Messages.getString("E_LogOp.3")),
	NOT("not",Messages.getString("E_LogOp.5"));
	
	private final String code;
	private final String decode;
	
	E_LogOp(String code,String decode){
		this.code = code;
		this.decode = decode;
	}
	
	public String getValue(){
		return code;
	}
	
	public String getDecode(){
		return decode;
	}
	
	
	private static List<E_LogOp> llist;
	/**
	 * Holds only AND and OR; NOT is left out.
	 */
	public static List<E_LogOp> limitedList(){
		if (llist==null){
			llist = new ArrayList<E_LogOp>();
			llist.add(AND);
			llist.add(OR);			
		}
		return llist;
	}	
}
