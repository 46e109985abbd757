/*
 * Declares how an enclosing component turns screen points or x/y positions into calendar dates and
 * restricts mouse points.
 */
package com.miberex.daisho.cal.timeslots;

import java.util.GregorianCalendar;

import org.eclipse.swt.graphics.Point;

public interface ITS_EnclosingComponent {
	public GregorianCalendar getDateFromPoint(Point pt);
	public GregorianCalendar calcDTfromXY(int x, int y);
	public Point restrictMouseMovement(Point p);
}
