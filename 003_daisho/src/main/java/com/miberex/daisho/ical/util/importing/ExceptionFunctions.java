/*
 * Turns the EXDATE and RDATE properties of a recurring component into exception DO_Action objects
 * derived from a parent action. getExceptions collects both date lists as queues in property order
 * and then pairs them by position. Each EXDATE is either moved to its matching RDATE or deleted,
 * and any RDATE left over becomes a standalone one-off copy. getRepeatException builds each single
 * exception from such a pair.
 */
package com.miberex.daisho.ical.util.importing;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.ical.util.DateFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.CalendarComponent;
import net.fortuna.ical4j.model.property.ExDate;
import net.fortuna.ical4j.model.property.RDate;

public class ExceptionFunctions {

	public static List<DO_Action> getExceptions(CalendarComponent component, DO_Action parent) {
		
		List<DO_Action> list = new ArrayList<DO_Action>();
		Queue<Date>exceptDateQueue = getExceptions(component);
		Queue<Date> replacementQueue = getExceptionReplacements(component);
		Date exceptDate;
		Date replacementDate;
		DO_Action exception;
		
		// Dates are paired by position. With three EXDATEs and one RDATE, the first EXDATE is
		// moved to that RDATE; poll returns null on the empty queue, so the other two become
		// deletions.
		while(!exceptDateQueue.isEmpty()){
			exceptDate = exceptDateQueue.poll();
			replacementDate = replacementQueue.poll();
			exception = ExceptionFunctions.getRepeatException(exceptDate, replacementDate, parent);
			list.add(exception);
		}
		
		// RDATEs beyond the EXDATE count replace no occurrence, so they are passed with a null
		// exception date.
		while(!replacementQueue.isEmpty()) {
			replacementDate = replacementQueue.poll();
			exception = ExceptionFunctions.getRepeatException(null, replacementDate, parent);
			list.add(exception);
		}
				
		return list;
	}
	
	public static DO_Action getRepeatException(Date exceptionDate, 
											Date replacementDate, 
											DO_Action parent) {
		
		// exception dates are matched by day only, so drop the time part
		if(exceptionDate != null)
			exceptionDate = DateFunctions.floorToDay(exceptionDate);
		
	    DO_Action exception;
		
		// if it's deleted, make exception zero length
		if(replacementDate == null) {
			// A deleted occurrence gets its start and end both set to the current time, giving
			// zero length, and its repeat is marked deleted.
			exception = parent.newRepeatException(exceptionDate);
			exception.setStart(new GregorianCalendar());
			exception.setEnd(new GregorianCalendar());
			exception.getRepeat().markAsDeleted();
		}
		
		// if it's replaced	
		else {
			GregorianCalendar replacementStart = DateFunctions.toGregorian(replacementDate);
			GregorianCalendar replacementEnd = DateFunctions.toGregorian(replacementDate);
			long diff = DateFunctions.differenceInMillis(parent.getStart(), parent.getEnd()); 
			// The replacement keeps the parent's duration: a parent from 09:00 to 10:30 gives diff
			// 5,400,000 ms, so a replacement at 14:00 ends at 15:30.
			replacementEnd.add(Calendar.MILLISECOND, (int)diff);
			// it may or may not replace an existing occurrence
			if(exceptionDate == null ) {
				// no original date: a standalone copy without repeat rules
				try {
					exception = (DO_Action)parent.clone();					
					exception.getRepeat().clearRepeatRules();
					exception.setStart(replacementStart);
					exception.setEnd(replacementEnd);	
					// The clone is given the placeholder key instead of keeping the parent's key.
					exception.setPrimaryKey(PrimaryKey.PLACE_HOLDER);
				} catch (CloneNotSupportedException e) {
					// CloneNotSupportedException is rethrown unchecked, so callers need no checked
					// handling.
					throw new RuntimeException(e);
				}
			}
			else {
				// moves the occurrence on the original date
				exception = parent.newRepeatException(exceptionDate);
				exception.setStart(replacementStart);
				exception.setEnd(replacementEnd);
			}
		}
		return exception;
	}
	
	public static Queue<Date>getExceptions(CalendarComponent component) {
		
		Queue<Date>list = new LinkedList<Date>();
		
		Date exceptionTime;
		
		// A null component yields an empty queue, which getExceptions(component, parent) turns
		// into an empty list.
		if(component != null) {
								
			// Every EXDATE property is read, so dates spread over several EXDATE lines are all
			// collected.
			Iterator exdateItr = component.getProperties(Property.EXDATE).iterator();
			while(exdateItr.hasNext()) {
			ExDate exdate = (ExDate)exdateItr.next();
			
			if(exdate != null ) {
				
				DateList dates;
				Iterator itr;

				dates = exdate.getDates();

				itr = dates.iterator();

				while(itr.hasNext()){
					exceptionTime = (Date)itr.next();
					list.add(exceptionTime);					
				}
			}
			}
		}	
		return list;
	}
	
	public static Queue<Date>getExceptionReplacements(CalendarComponent component) {
		
		Queue<Date>list = new LinkedList<Date>();
		
		Date exceptionTime;
		
		if(component != null) {
								
			// Every RDATE property is read, like the EXDATE lines, so the pairing by position
			// stays intact.
			Iterator rdateItr = component.getProperties(Property.RDATE).iterator();
			while(rdateItr.hasNext()) {
			RDate exdate = (RDate)rdateItr.next();
			
			if(exdate != null ) {

				DateList dates;
				Iterator itr;


				dates = exdate.getDates();
				itr = dates.iterator();

				while(itr.hasNext()){

					exceptionTime = (Date)itr.next();

					list.add(exceptionTime);
				}
			}
			}
		}	
		return list;
	}
}
