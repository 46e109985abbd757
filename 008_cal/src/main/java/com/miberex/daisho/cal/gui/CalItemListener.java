/*
 * Turns mouse gestures on a calendar item into edits of its entry. After a left press, mouse
 * moves, checked at most every 50 ms, open a CalItem_MoveResize_Tracker that follows the pointer.
 * While a drag is active and the pointer leaves the calendar area over a DayLabel, that label is
 * highlighted as a drop target. On MouseUp the listener either applies the tracker's time through
 * updateEntry or shifts the entry to the highlighted day. checkAndStore then saves the change,
 * asking about single or series edits for repeating entries, and may offer to notify attendees.
 * The fields oldTime, tracker, clickArea, dragging and the two day labels carry the gesture's
 * state from one event to the next.
 */
package com.miberex.daisho.cal.gui;

import com.miberex.daisho.cal.actions.ExportICalendarAction;
import com.miberex.daisho.cal.timeslots.E_ClickArea;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.gui_related.ActionToGUIMapper;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui_core.widgets.DayLabel;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

public class CalItemListener implements Listener {
	private static Logger log = Logger.getLogger(CalItemListener.class);
	private CompCalendarItem parent;
	private CalItemMouseTrackAdapter mouseTracker;
	private final Display display;
	
	/**
	 * 0 means no left press is in progress, and in that case MouseMove only updates the cursor.
	 * Otherwise it holds the time of the press or of the last handled move.
	 */
	long oldTime = 0;
	CalItem_MoveResize_Tracker tracker = null;
	/**
	 * Refreshed only while no tracker is open, so the part grabbed at the start (top, bottom or
	 * middle) stays fixed for the whole gesture.
	 */
	E_ClickArea clickArea = E_ClickArea.MID;
	private  CompWeek compWeek;
	
	private boolean dragging;
	private DayLabel oldDayLabel;
	private DayLabel dayLabel;
	
	public CalItemListener(CompCalendarItem parent, CalItemMouseTrackAdapter mouseTracker) {
		this.mouseTracker = mouseTracker;
		this.parent = parent;
		// Display.getCurrent returns null off the UI thread, so the listener must be created on
		// the UI thread.
		display = Display.getCurrent();
	}
	
	@Override
	protected void finalize() throws Throwable {
		mouseTracker.closeHoverShell();
		
		if(tracker != null) {
			tracker.dispose();
			tracker = null;
		}
		
		super.finalize();
	}
	
	public void handleEvent(Event event) {
		// Fetched again on every event, so the listener always works with the week that is
		// currently active.
		compWeek = GuiElementBroker.getInstance().getActiveCompWeek();
		switch (event.type) {
		case SWT.DragDetect:
			log.debug("Drag detect");
			dragging = true;
			dayLabel = null;
			oldDayLabel = null;
			break;
			
		case SWT.MouseDown:
			if(event.button == 1) {
				// Only the left button arms a move; other buttons leave oldTime at 0.
				oldTime = new GregorianCalendar().getTimeInMillis();
			}
			break;
			
		case SWT.MouseUp:
			dragging = false;
			// With no day label targeted, a drop inside the calendar area applies the tracker's
			// time. A drop outside it saves nothing.
			if(tracker != null && dayLabel == null) {
				Point location = parent.toDisplay(event.x, event.y);
				if(!compWeek.exceedsCalendarArea(location)) {
					updateEntry();
				}
			}
			else if (dayLabel != null) {	
				GregorianCalendar newDate = dayLabel.getDate();
				ActionToGUIMapper daisho_ActionToGuiMapper = parent.getActionGuiMapper();
				GregorianCalendar newStart = (GregorianCalendar) daisho_ActionToGuiMapper.getStart().clone();
				GregorianCalendar newEnd = (GregorianCalendar) daisho_ActionToGuiMapper.getEnd().clone();
				// The day difference is added to both clones, which keeps the time of day and the
				// duration. For example, a difference of 3 moves Monday 10:00–11:00 to Thursday
				// 10:00–11:00, and the mapper's own calendars are not touched before
				// checkAndStore.
				int i = DT_Utils.date_diff(Calendar.DATE,newDate, newStart);
				newStart.add(Calendar.DATE, i);
				newEnd.add(Calendar.DATE, i);
				checkAndStore(daisho_ActionToGuiMapper, newStart, newEnd);
				clearDayLabel();
			}
			// This cleanup runs on every MouseUp: it drops the tracker, reselects the item (it was
			// deselected when the tracker opened) and disarms moves.
			if(tracker != null ) {
				tracker.dispose();
				tracker = null;
			}
			parent.setSelected(true);
			compWeek.clearSelectedTimeRange();
			oldTime = 0;
			mouseTracker.closeHoverShell();
			break;
			
		case SWT.MouseMove:
			if(tracker == null ) {
				clickArea = parent.setMouseCursor(event);
			}
			
			if(oldTime == 0) {
				return;
			}
			long newTime = new GregorianCalendar().getTimeInMillis();
			
			// Moves that arrive less than 50 ms after the last handled one are ignored without
			// updating oldTime. For example, a move 30 ms later is skipped, and one 60 ms later is
			// processed.
			if(newTime-oldTime < 50) {
				return;
			}
			oldTime = newTime;
			
			// Converts the point to display coordinates, which the tracker and exceedsCalendarArea
			// both use.
			Point absPos = parent.display.map((Composite) event.widget, null, new Point(event.x, event.y));

			//calculate daylabels
			if(dragging) {
				if(compWeek.exceedsCalendarArea(absPos)) {
					log.debug("---------- exceeding and dragging"); //$NON-NLS-1$
					Control cursorControl = display.getCursorControl();
					if(cursorControl instanceof DayLabel) {
						log.debug("is a Daylabel!"); //$NON-NLS-1$
						// The previous label is unhighlighted, so only the label under the pointer
						// stays lit.
						oldDayLabel = dayLabel;
						dayLabel = (DayLabel) cursorControl;
						if(oldDayLabel != null)
							oldDayLabel.highlight(false);
						dayLabel.highlight(true);
					}
					else {
						clearDayLabel();
					}
				}
				else {
					clearDayLabel();
				}
			}
			
			if(tracker == null) {
				// The hover listener is removed and the popup is closed so no tooltip appears
				// while the item is being moved.
				parent.removeMouseTrackListener(mouseTracker);
				
				mouseTracker.closeHoverShell();
				
				// Created once per gesture with the frozen clickArea; later moves only feed it new
				// positions.
				tracker = new CalItem_MoveResize_Tracker(parent, 
						clickArea, 
						parent.getActionGuiMapper());
				tracker.open(absPos);
				parent.setSelected(false);
			}
			else {
				tracker.setMousePos(absPos);
			}
			break;

            case SWT.MouseDoubleClick:
        	mouseTracker.closeHoverShell();
			if(tracker != null ) {
				tracker.dispose();
				tracker = null;
			}
			parent.openEditDalog();
			// Resetting oldTime stops the moves that follow the double click from starting a drag.
			oldTime = 0;
        	break;
		}
	}
	
	private void clearDayLabel() {
		if(oldDayLabel != null)
		{
			oldDayLabel.highlight(false);
			oldDayLabel = null;
		}
		if(dayLabel != null)
		{
			dayLabel.highlight(false);
			dayLabel = null;
		}
	}
	
	/**
	 * For TOP, the new time replaces the start, and the ends swap if it passes the end: with
	 * 9:00–10:00, a top dragged to 10:30 gives 10:00–10:30. BOTTOM works the same way from the
	 * other side: a bottom dragged to 8:00 gives 8:00–9:00. MID keeps the duration in whole
	 * minutes: 90 minutes dropped at 14:00 gives 14:00–15:30.
	 */
	private void updateEntry() {
		GregorianCalendar newDT = tracker.getDT();
		GregorianCalendar newStart = null;
		GregorianCalendar newEnd = null;
		ActionToGUIMapper daisho_ActionToGuiMapper = parent.getActionGuiMapper();
		switch (tracker.getClickArea()) {
		case TOP:
			if(newDT.after(daisho_ActionToGuiMapper.getEnd())) {
				newStart = daisho_ActionToGuiMapper.getEnd();
				newEnd = newDT;
			}
			else {
				newStart = newDT;
				newEnd = daisho_ActionToGuiMapper.getEnd();
			}
			break;

		case BOTTOM:
			if(newDT.before(daisho_ActionToGuiMapper.getStart())) {
				newEnd = daisho_ActionToGuiMapper.getStart();
				newStart = newDT;
			}
			else {
				newEnd = newDT;
				newStart = daisho_ActionToGuiMapper.getStart();
			}
			break;

		case MID:
			int durMinutes = (int) ((daisho_ActionToGuiMapper.getEnd().getTimeInMillis()-daisho_ActionToGuiMapper.getStart().getTimeInMillis())/60000);
			newStart = newDT;
			GregorianCalendar tmp = (GregorianCalendar) newDT.clone(); 
			tmp.add(Calendar.MINUTE, durMinutes);
			newEnd = tmp;
			break;
		}
		checkAndStore(daisho_ActionToGuiMapper, newStart, newEnd);
	}
	
	private void checkAndStore(ActionToGUIMapper daisho_ActionToGuiMapper, GregorianCalendar newStart,
			GregorianCalendar newEnd) {
		try {
			// For a repeating entry, cancelling the dialog leaves the mapper unchanged. "Single"
			// stores an exception for this one occurrence, while the other choice stores the whole
			// series and shows a notice if that returns false.
			if(daisho_ActionToGuiMapper.isRepeatEntry()) {							
				Dialog_SingleOrRepeatEdit singleEditDialog = new Dialog_SingleOrRepeatEdit(parent.getShell());
				singleEditDialog.setBlockOnOpen(true);
				singleEditDialog.open();
				
				if(singleEditDialog.getReturnCode() == Window.OK)
				{
					boolean do_single = singleEditDialog.isSingleSelected();
					daisho_ActionToGuiMapper.setStart(newStart);
					daisho_ActionToGuiMapper.setEnd(newEnd);
					if(do_single) {
						daisho_ActionToGuiMapper.storeRepeatException();
					}
					else								
					if(!daisho_ActionToGuiMapper.storeRepeat()) {
						MessageDialog.openInformation(
								parent.getShell(),
								"",   //$NON-NLS-1$
								Messages.getString("CompCalendarItem.1") + //$NON-NLS-1$
									Messages.getString("CompCalendarItem.2")   //$NON-NLS-1$
								);
					}
				}
				
			}
			else {
				daisho_ActionToGuiMapper.setStart(newStart);
				daisho_ActionToGuiMapper.setEnd(newEnd);
				daisho_ActionToGuiMapper.storeSingleItem();
			}
			DO_Action action = daisho_ActionToGuiMapper.getAction();
			// Only the organizer is asked whether to send the updated entry to attendees, and only
			// when the action requests notification.
			if(Dialog_CalItem_Edit.iAmOrganizer(action)) {
				if(action.doNotifyAttendees()) {
					if(MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
							Messages.getString("CompCalendarItem.0"),  //$NON-NLS-1$
							Messages.getString("CompCalendarItem.3")))  //$NON-NLS-1$
					{ 
						new ExportICalendarAction(action, false, true).run();
					}
				}
			}
		} catch (DaishoDB_Exception e) {
			// Only DaishoDB_Exception is caught and shown in an error dialog; other exceptions
			// propagate to the caller.
			final Status status = new Status(Status.ERROR, "CompCalendarItem", 0,  //$NON-NLS-1$
					e.getMessage(), null);
			ErrorDialog.openError(
					parent.getShell(),
					"Error",  //$NON-NLS-1$
					Messages.getString("CompCalendarItem.5") , //$NON-NLS-1$
					status);
		}
	}
}
