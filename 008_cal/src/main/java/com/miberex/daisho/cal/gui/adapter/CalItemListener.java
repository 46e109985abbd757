/*
 * Handles the mouse events of one calendar item: press, move, release, double click and drag
 * detection. A left-button press records a time in oldTime. Later moves create a
 * CalItem_MoveResize_Tracker, which moves or resizes the item depending on the click area, and
 * then feed it screen positions at most once per 50 ms. On release, the item is either rescheduled
 * from the tracker's time or, if it was dragged onto a DayLabel outside the calendar area, shifted
 * by whole days. checkAndStore then writes the single or repeat entry and may ask whether to
 * notify attendees. A double click drops any tracker and opens the edit dialog.
 */
package com.miberex.daisho.cal.gui.adapter;

import com.miberex.daisho.cal.gui.CompCalendarItem;
import com.miberex.daisho.cal.gui.CompWeek;
import com.miberex.daisho.cal.gui.GuiElementBroker;
import com.miberex.daisho.cal.gui.dialog.Dialog_CalItem_Edit;
import com.miberex.daisho.cal.gui.dialog.Dialog_SingleOrRepeatEdit;
import com.miberex.daisho.cal.timeslots.E_ClickArea;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.gui_related.ActionToGUIMapper;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.email.ical.ExportCalendar;
import com.miberex.daisho.gui_core.widgets.DayLabel;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CalItemListener implements Listener {
	/**
	 * Logger for this class
	 */
	private static Logger log = Logger.getLogger(CalItemListener.class);

	private CompCalendarItem parent;

	private CalItemMouseTrackAdapter mouseTracker;

	private final Display display;

	/**
	 * Holds the time of the last left press or of the last move that was handled. A value of 0
	 * means no press is active, and moves then only update the cursor.
	 */
	long oldTime = 0;

	/**
	 * Non-null only while a move or resize is in progress. It is created on the first move that
	 * gets past the checks and disposed on release or double click.
	 */
	CalItem_MoveResize_Tracker tracker = null;

	/**
	 * Refreshed from the cursor position only while no tracker exists, so it keeps the area under
	 * the cursor at the moment the tracker was created.
	 */
	E_ClickArea clickArea = E_ClickArea.MID;

	private CompWeek compWeek;

	/**
	 * Set by DragDetect and cleared on every release. It blocks the done-button toggle and turns
	 * on DayLabel highlighting.
	 */
	private boolean dragging;

	private DayLabel oldDayLabel;

	/**
	 * The DayLabel currently highlighted as a drop target. oldDayLabel keeps the one before it so
	 * it can be unhighlighted.
	 */
	private DayLabel dayLabel;

	/**
	 * Must be set through setDoneButton before any release arrives, because a release without a
	 * drag reads its bounds.
	 */
	private Button btnDone;

	public CalItemListener(CompCalendarItem parent, CalItemMouseTrackAdapter mouseTracker) {
		super();
		this.mouseTracker = mouseTracker;
		this.parent = parent;

		// Display.getCurrent returns null off the UI thread, so the listener must be constructed
		// on the UI thread. The display is used later to find the control under the cursor.
		this.display = Display.getCurrent();
	}

	@Override
	protected void finalize() throws Throwable {
		mouseTracker.closeHoverShell();
		if (tracker != null) {
			tracker.dispose();
			tracker = null;
		}

		super.finalize();
	}

	@Override
	public void handleEvent(Event event) {
		// Read again on every event, so actions go to whichever week view is active at that
		// moment.
		compWeek = GuiElementBroker.getInstance().getActiveCompWeek();
		switch (event.type) {
			case SWT.MouseUp:
				// a click on the done button toggles the finished state
				if (!dragging) {
					if (btnDone.getBounds().contains(event.x, event.y)) {
						parent.getActionGuiMapper().markAsDoneAndStore(!parent.getActionGuiMapper().isFinished());
					}
				}
				dragging = false;

				// The tracker result is used only when no DayLabel is targeted. A release outside
				// the calendar area discards the move, and the tracker is still disposed below.
				if ((tracker != null) && (dayLabel == null)) {

					Point location = parent.toDisplay(event.x, event.y);

					if (!compWeek.exceedsCalendarArea(location)) {
						updateEntry();
					}
				} else if (dayLabel != null) {
					// store a drag operation onto a Daylabel
					GregorianCalendar newDate = dayLabel.getDate();
					ActionToGUIMapper daisho_ActionToGuiMapper = parent.getActionGuiMapper();
					// Clones are shifted so the mapper's own times stay unchanged until
					// checkAndStore sets them.
					GregorianCalendar newStart = (GregorianCalendar) daisho_ActionToGuiMapper.getStart().clone();
					GregorianCalendar newEnd = (GregorianCalendar) daisho_ActionToGuiMapper.getEnd().clone();

					int i = DT_Utils.date_diff(Calendar.DATE, newDate, newStart);
					// Adding the same day count to both ends keeps the time of day and the length.
					// For example, a 9:00–10:00 item shifted by 3 days keeps 9:00–10:00 on the new
					// day.
					newStart.add(Calendar.DATE, i);
					newEnd.add(Calendar.DATE, i);
					checkAndStore(daisho_ActionToGuiMapper, newStart, newEnd);
					clearDayLabel();
				}

				if (tracker != null) {
					tracker.dispose();
					tracker = null;
				}

				// Restores the selection that was cleared when the tracker opened.
				parent.setSelected(true);

				compWeek.clearSelectedTimeRange();
				// done here. set the state to be able to quickly start new
				// drag
				oldTime = 0;
				mouseTracker.closeHoverShell();

				break;
			case SWT.MouseMove:

				if (tracker == null) {
					clickArea = parent.setMouseCursor(event);
				}

				// if the oldTime is 0, the current selection will be dialog,
				// not resize
				if (oldTime == 0) {
					// No press is active, so this move is only a hover.
					return;
				}
				long newTime = new GregorianCalendar().getTimeInMillis();

				// to reduce cpu time, we skip multiple events within 50 msec
				if ((newTime - oldTime) < 50) {
					// Throttle example: press at t=1000, a move at 1030 is skipped, and a move at
					// 1060 is handled and becomes the new reference time.
					return;
				}
				oldTime = newTime;
				// The tracker and the calendar-area test both work in display coordinates.
				Point absPos = parent.display.map((Composite) event.widget, null, new Point(event.x, event.y));
				// highlight the Daylabel under the cursor while dragging
				if (dragging) {
					if (compWeek.exceedsCalendarArea(absPos)) {
						log.debug("---------- exceeding and dragging");

						Control cursorControl = display.getCursorControl();

						if (cursorControl instanceof DayLabel) {
							log.debug("is a Daylabel!");
							// The previous label is unhighlighted before the new one is lit, so at
							// most one label stays highlighted.
							oldDayLabel = dayLabel;
							dayLabel = (DayLabel) cursorControl;
							if (oldDayLabel != null) {
								oldDayLabel.highlight(false);
							}
							dayLabel.highlight(true);
						} else {
							clearDayLabel();
						}
					} else {
						clearDayLabel();
					}
				}

				if (tracker == null) {
					// create the tracker fresh
					parent.removeMouseTrackListener(mouseTracker);
					mouseTracker.closeHoverShell();
					tracker = new CalItem_MoveResize_Tracker(parent, clickArea, parent.getActionGuiMapper());
					tracker.open(absPos);
					parent.setSelected(false);
				} else {
					// move the tracker to the position defined by the mouse
					tracker.setMousePos(absPos);
				}
				break;
			case SWT.MouseDoubleClick:
				mouseTracker.closeHoverShell();
				// delete the selection tracker
				if (tracker != null) {
					tracker.dispose();
					tracker = null;
				}
				parent.openEditDalog();
				oldTime = 0;
				break;
			// Only button 1 arms a move. Other buttons leave oldTime unchanged.
			case SWT.MouseDown:
				if (event.button == 1) {
					// set the click time. if there is no mouse move event,
					// the current selection will be dialog,
					oldTime = new GregorianCalendar().getTimeInMillis();
				}
				break;
			case SWT.DragDetect:
				log.debug("Drag detect");
				dragging = true;
				// A new drag starts with no drop target.
				dayLabel = null;
				oldDayLabel = null;
				break;
			default:
				break;
		}
	}

	private void clearDayLabel() {
		if (oldDayLabel != null) {
			oldDayLabel.highlight(false);
			oldDayLabel = null;
		}
		if (dayLabel != null) {
			dayLabel.highlight(false);
			dayLabel = null;
		}
	}

	/**
	 * Turns the tracker's time into a new start and end according to the area that was grabbed,
	 * then stores them. For an area not listed, both stay null.
	 */
	private void updateEntry() {
		GregorianCalendar newDT = tracker.getDT();
		GregorianCalendar newStart = null;
		GregorianCalendar newEnd = null;

		ActionToGUIMapper daisho_ActionToGuiMapper = parent.getActionGuiMapper();

		switch (tracker.getClickArea()) {
			case TOP: {
				// Dragging the top edge past the end swaps the roles so start stays before end.
				// For example, for a 9:00–10:00 item with the top dragged to 11:00, the result is
				// 10:00–11:00.
				if (newDT.after(daisho_ActionToGuiMapper.getEnd())) {
					newStart = daisho_ActionToGuiMapper.getEnd();
					newEnd = newDT;
				} else {
					newStart = newDT;
					newEnd = daisho_ActionToGuiMapper.getEnd();
				}
				break;
			}
			case BOTTOM: {
				// The mirror case for the bottom edge: with the bottom dragged above the start,
				// the start becomes the new time and the old start becomes the end.
				if (newDT.before(daisho_ActionToGuiMapper.getStart())) {
					newEnd = daisho_ActionToGuiMapper.getStart();
					newStart = newDT;
				} else {
					newEnd = newDT;
					newStart = daisho_ActionToGuiMapper.getStart();
				}
				break;
			}
			case MID: {
				// calculate the new start and end time
				int durMinutes = (int) ((daisho_ActionToGuiMapper.getEnd().getTimeInMillis() - daisho_ActionToGuiMapper.getStart().getTimeInMillis()) / 60000);

				newStart = newDT;

				GregorianCalendar tmp = (GregorianCalendar) newDT.clone();
				tmp.add(Calendar.MINUTE, durMinutes);

				newEnd = tmp;

				break;
			}
			default:
				break;
		}
		checkAndStore(daisho_ActionToGuiMapper, newStart, newEnd);
	}

	private void checkAndStore(ActionToGUIMapper daisho_ActionToGuiMapper, GregorianCalendar newStart, GregorianCalendar newEnd) {
		try {
			DO_Action action;
			// For a repeating entry, the user chooses between changing this one occurrence and
			// changing the whole series.
			if (daisho_ActionToGuiMapper.isRepeatEntry()) {
				// close the tracker to be able to use the repeat dialog
				if (tracker != null) {
					tracker.finalize();
					tracker = null;
				}

				Dialog_SingleOrRepeatEdit singleEditDialog = new Dialog_SingleOrRepeatEdit(parent.getShell());
				singleEditDialog.setBlockOnOpen(true);
				singleEditDialog.open();

				// check if OK was pressed
				if (singleEditDialog.getReturnCode() == 0) {
					boolean do_single = singleEditDialog.isSingleSelected();

					if (do_single) {
						daisho_ActionToGuiMapper.setStart(newStart);
						daisho_ActionToGuiMapper.setEnd(newEnd);
						// Only this occurrence moves, and it is stored as an exception to the
						// series.
						daisho_ActionToGuiMapper.storeRepeatException();
					} else {

						// save the current start and end time to be able to
						// reset them in case no free slot is found
						GregorianCalendar oldStart = (GregorianCalendar) daisho_ActionToGuiMapper.getStart().clone();
						GregorianCalendar oldEnd = (GregorianCalendar) daisho_ActionToGuiMapper.getEnd().clone();

						daisho_ActionToGuiMapper.setStart(newStart);
						daisho_ActionToGuiMapper.setEnd(newEnd);

						// If the series cannot be stored, the user is told and the saved start and
						// end are put back on the mapper.
						if (!daisho_ActionToGuiMapper.storeRepeat()) {
							MessageDialog.openInformation(parent.getShell(), "", Messages.getString("CompCalendarItem.1") + Messages.getString("CompCalendarItem.2"));

							// reset the old start and end
							daisho_ActionToGuiMapper.setStart(oldStart);
							daisho_ActionToGuiMapper.setEnd(oldEnd);
						}
					}
				}

				action = daisho_ActionToGuiMapper.getRepeatSeries();
			} else {
				daisho_ActionToGuiMapper.setStart(newStart);
				daisho_ActionToGuiMapper.setEnd(newEnd);
				daisho_ActionToGuiMapper.storeSingleItem();
				action = daisho_ActionToGuiMapper.getAction();
			}
			// Attendees are asked about only when the action has participants, notification is
			// enabled, and the current user is the organizer.
			if ((action.getParticipants().size() > 0) && action.doNotifyAttendees()) {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				if (Dialog_CalItem_Edit.iAmOrganizer(action, shell)) {
					String title = Messages.getString("CompCalendarItem.0");
					String message = Messages.getString("CompCalendarItem.3");

					if (MessageDialog.openQuestion(shell, title, message)) {
						new ExportCalendar(action, 0, false, true);
					}
				}
			}
		} catch (DaishoDB_Exception e) {
			Status status = new Status(IStatus.ERROR, "CompCalendarItem", 0, e.getMessage(), null);
			ErrorDialog.openError(parent.getShell(), "Error", Messages.getString("CompCalendarItem.5"), status);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void setDoneButton(Button btnDone) {
		this.btnDone = btnDone;
	}
}
