/*
 * Names where a click landed; invert swaps TOP and BOTTOM, and gives MID for MID or null.
 */
package com.miberex.daisho.cal.timeslots;

public enum E_ClickArea {
	TOP, BOTTOM, MID;
	
	public static E_ClickArea invert(E_ClickArea ca){
		if(ca == E_ClickArea.TOP){
			return BOTTOM;
		}else if(ca==E_ClickArea.BOTTOM){
			return TOP;
		}
		return MID;
	}
}
