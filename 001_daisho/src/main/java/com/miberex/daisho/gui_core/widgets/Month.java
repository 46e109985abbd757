/*
 * Lists the twelve months, each paired with a localized display name read from Messages and a
 * zero-based month number. toString returns the display name, so viewers that show elements
 * through toString show that name. The static getMonth(int) turns a month number back into a
 * constant.
 */
package com.miberex.daisho.gui_core.widgets;

public enum Month {
	JANUARY    (Messages.getString("MonthCombo.11"),0), //$NON-NLS-1$
	FEBRUARY   (Messages.getString("MonthCombo.10"),1), //$NON-NLS-1$
	MARCH      (Messages.getString("MonthCombo.9"),2), //$NON-NLS-1$
	APRIL      (Messages.getString("MonthCombo.8"),3), //$NON-NLS-1$
	MAY        (Messages.getString("MonthCombo.7"),4), //$NON-NLS-1$
	JUNE       (Messages.getString("MonthCombo.6"),5), //$NON-NLS-1$
	JULY       (Messages.getString("MonthCombo.5"),6), //$NON-NLS-1$
	AUGUST     (Messages.getString("MonthCombo.4"),7), //$NON-NLS-1$
	SEPTEMBER  (Messages.getString("MonthCombo.3"),8), //$NON-NLS-1$
	OCTOBER    (Messages.getString("MonthCombo.2"),9), //$NON-NLS-1$
	NOVEMBER   (Messages.getString("MonthCombo.1"),10), //$NON-NLS-1$
	DECEMBER   (Messages.getString("MonthCombo.0"),11); //$NON-NLS-1$
	
	final String string;
	/**
	 * Zero-based month number, 0 for January up to 11 for December, which matches each constant's
	 * declaration order.
	 */
	final int month;
	
	private Month(String string, int month){
		this.string = string;
		this.month = month;
	}
	
	/* (non-Javadoc)
	 * <b>The toString method is overridden so that it prints the user friendly 
	 * representation of the month.</b>
	 * 
	 */
	@Override
	public String toString(){
		return this.string;
	}
	
	public int getMonth() {
		return month;
	}
	
	public String getString() {
		return string;
	}

	/**
	 * Maps 0 to 11 back to the matching constant; any other value, such as 12 or -1, returns null
	 * rather than throwing.
	 */
	public static Month getMonth(int month) {
		switch(month){
		case 0: return Month.JANUARY;
		case 1: return Month.FEBRUARY;
		case 2: return Month.MARCH;
		case 3: return Month.APRIL;
		case 4: return Month.MAY;
		case 5: return Month.JUNE;
		case 6: return Month.JULY;
		case 7: return Month.AUGUST;
		case 8: return Month.SEPTEMBER;
		case 9: return Month.OCTOBER;
		case 10: return Month.NOVEMBER;
		case 11: return Month.DECEMBER;
		default: return null;
		}
	}
}
