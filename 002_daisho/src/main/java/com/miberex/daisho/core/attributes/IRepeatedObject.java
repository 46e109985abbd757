package com.miberex.daisho.core.attributes;

import java.util.Date;
import java.util.GregorianCalendar;

public interface IRepeatedObject {
	/**
	 * Interface for an repeatable object
	 *
	 * The interface will hold a startDate and an endDate , if a repeatEntry
	 * attribute exists.
	 * The DO_DaishoObject for the main entry and all exceptions will
	 * implement the interface (IRepeatedObject). An implementing class
	 * can be responsible for ensuring that the end match the duration existing
	 * in the repeatEntry string.
	 *  - The start date will be the start of the entryies occurence depending on
	 *    the type of list view (start of year, start of month ,week or day).
	 *  - the end will be the end date
	 *
	 */
	

	public GregorianCalendar getStartRpt();
	
	/**
	 * The length of one occurrence in minutes. Combined with getStartRpt it gives where an
	 * occurrence ends.
	 */
	public int getDurationInMinutesRpt();
	
	public Date getDateOfException();
	
	public boolean isRepeat();
	
	public boolean isRepeatException();
	
	public IRepeatedObject getMainRepeatObj();
	
	public DA_RepeatEntry getRepeat();
	
	/**
	 * Creates an exception entry for the occurrence on the given date.
	 */
	public IRepeatedObject newRepeatException(Date dateOfException);

	/**
	 * The start and end are set per occurrence, depending on the list view the entry is shown in.
	 */
	public void setEnd(GregorianCalendar end);
	public void setStart(GregorianCalendar start);
}
