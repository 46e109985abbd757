package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.err.InvalidDateFormat;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.DT_Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Composite pairing a date box and a time box. The date fills DAY_OF_MONTH, MONTH and YEAR of one
 * calendar and the time fills HOUR_OF_DAY and MINUTE. Widgets with the ACT_AS_START and ACT_AS_END
 * roles can be linked so that editing one updates the other and an attached duration.
 */
public class DW_EntryDateTime extends Composite implements IDaishoWidget {

	public static final int DATE_ENTRY_WIDTH = 60;
	
	
	/**
	 * Role a widget plays when linked with other date/time widgets
	 */
	public enum E_DW_EntryDateTime_Role {
		NOT_SPECIFIC,
		ACT_AS_START,
		ACT_AS_END
	}
	
	private DW_EntryDate w_EntryDate;
	private DW_EntryTime w_EntryTime;
	private DW_EntryDateTime dw_corresp_start;
	private DW_EntryDateTime dw_corresp_end;
	private DW_Duration dw_corresp_duration;
	private Core_Preferences prefs;
	private GregorianCalendar datetime;
	private E_DW_EntryDateTime_Role role;
	private boolean do_notify;
	private boolean enabled = true;
	
	/**
	 * This constructor creates no child widgets, so every method that touches the date or time box
	 * fails on an instance built this way.
	 */
	public DW_EntryDateTime(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Create a date time entry box
	 * @param parent
	 * @param style
	 * @param myRole - this is what role this object will play with regard to timing checks.  This widget
	 * supports either constructing a start/end time, or duration time
	 */
	public DW_EntryDateTime(Composite parent, int style, E_DW_EntryDateTime_Role myRole) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(2, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		role = myRole;
		dw_corresp_end = null;
		dw_corresp_duration = null;
		
		prefs = Core_Preferences.getInstance();
		datetime = new GregorianCalendar();
		do_notify = true;
		
		try {
			// If the date format is rejected, w_EntryDate stays null and the addModifyListener
			// call just below throws.
			w_EntryDate = new DW_EntryDate(this, SWT.NULL, new GregorianCalendar(), prefs.getDateFormat());
			GridData gd_entry = new GridData(SWT.FILL,SWT.CENTER,false,false);
			w_EntryDate.setLayoutData(gd_entry);
		} catch (InvalidDateFormat e) {
			e.printStackTrace();
		}
		w_EntryDate.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				GregorianCalendar temp = w_EntryDate.getSelectedDay();
				if (temp != null && datetime != null) {
					// modify
					GregorianCalendar oldValue = (GregorianCalendar)datetime.clone();
					// Only the date fields are copied, so the hour and minute already held in
					// datetime are kept.
					datetime.set(GregorianCalendar.DAY_OF_MONTH, temp.get(GregorianCalendar.DAY_OF_MONTH));
					datetime.set(GregorianCalendar.MONTH, temp.get(GregorianCalendar.MONTH));
					datetime.set(GregorianCalendar.YEAR, temp.get(GregorianCalendar.YEAR));
					notifycorresponding(oldValue);
				}
				
			}
			
		});
		// Return is turned into a tab to the next control, so pressing Enter moves focus out of
		// the date box.
		w_EntryDate.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = true;
					e.detail = SWT.TRAVERSE_TAB_NEXT;
				}
			}
		});
		
		w_EntryTime = new DW_EntryTime(this, SWT.NULL, prefs.getTimePrintFormat());
		GridData gd_timeinput = new GridData(SWT.FILL,SWT.CENTER,true,false);
		w_EntryTime.setLayoutData(gd_timeinput);
		w_EntryTime.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = true;
					e.detail = SWT.TRAVERSE_TAB_NEXT;					
				}
			}
		});
		w_EntryTime.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				GregorianCalendar temp = w_EntryTime.getTime();
				if (temp != null && datetime != null) {
					// modification
					GregorianCalendar oldValue = (GregorianCalendar)datetime.clone();
					// Seconds and milliseconds are not touched here; calcDurationMinutes clears
					// them when it measures durations.
					datetime.set(GregorianCalendar.HOUR_OF_DAY, temp.get(GregorianCalendar.HOUR_OF_DAY));
					datetime.set(GregorianCalendar.MINUTE, temp.get(GregorianCalendar.MINUTE));
					notifycorresponding(oldValue);
				}
			}
			
		});
		setEnabled(true);
	}
	
	/**
	 * Propagates a change to linked widgets. oldValue is this widget's value before the edit, and
	 * a start widget needs it to work out the duration that existed before the change.
	 */
	protected void notifycorresponding(GregorianCalendar oldValue) {
		// only notify when notification is not suppressed
		if (do_notify && datetime != null) {
			if (role == E_DW_EntryDateTime_Role.ACT_AS_END && dw_corresp_start != null) {

				// after editing the end date/time, update the duration
				if (dw_corresp_duration != null) {
					// The duration is recomputed from the current start to the new end, for
					// example 09:00 to 10:30 gives 90.
					Integer durMinutes = calcDurationMinutes(dw_corresp_start.getDateTime(), datetime);
					dw_corresp_duration.setDurMinutes(durMinutes);
				}
				// after editing the end date/time, if the start date is before the end date, the time can start at 00:00
				if (DT_Utils.compare_date(dw_corresp_start.getDateTime(),datetime) < 0) {
					GregorianCalendar starttime = new GregorianCalendar();
					starttime.set(Calendar.MINUTE, 0);
					starttime.set(Calendar.HOUR_OF_DAY, 0);
					w_EntryTime.setStartTime(starttime);
				}
			}
			if (role == E_DW_EntryDateTime_Role.ACT_AS_START) {
				// if there is a corresponding end, it will be updated with the new start date/time
				if (dw_corresp_end != null && dw_corresp_end.getDateTime() != null) {
					// duration between the previous start and the current end
					Integer durMinutes = calcDurationMinutes(oldValue, dw_corresp_end.getDateTime());
					dw_corresp_end.setNewStartValue(datetime, durMinutes, role);					
				}
			}
		}
	}

	/**
	 * Invoked on the end widget by the corresponding start widget when the start is modified;
	 * the end is set to the new start plus the duration
	 * @param newStartTime
	 * @param durMinutes
	 * @param sender_role
	 */
	private void setNewStartValue(GregorianCalendar newStartTime, Integer durMinutes, E_DW_EntryDateTime_Role sender_role) {
		// Acts only on a call from a start widget to an end widget. do_notify must stay false
		// around setDateTime so the end does not notify back while it is being set.
		if (role == E_DW_EntryDateTime_Role.ACT_AS_END && sender_role == E_DW_EntryDateTime_Role.ACT_AS_START) {
			// suppress notification while setting the value, otherwise the change would notify back
			do_notify = false; 	
			GregorianCalendar newEndTime = (GregorianCalendar)newStartTime.clone();
			// A negative durMinutes, when the old end was before the old start, places the new end
			// before the new start.
			newEndTime.add(Calendar.MINUTE, durMinutes);
			// now change the end time
			setDateTime(newEndTime);
			do_notify = true;
		}

	}

	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		if (attr.getE_Type() != E_DA_AttrType.DATETIME)
			throw new Err_InvalidAttrType(attr.getE_Type().toString());
		w_EntryDate.attachAttribute(attr);
		w_EntryTime.attachAttribute(attr);
	}
	
	public E_DW_EntryDateTime_Role getRole() {
		return role;
	}
	
	/**
	 * A clone is returned, so callers cannot change this widget's calendar through the result.
	 */
	public GregorianCalendar getDateTime() {
		if (datetime != null)
			return (GregorianCalendar)datetime.clone();
		else
			return null;
	}
	
	/**
	 * Function verifies the date and time is valid and parsable
	 * @return
	 */
	public boolean isValid()
	{
		if (w_EntryDate.setValidDate() && w_EntryTime.isValidTime())
			return true;
		else
			return false;
	}

	/**
	 * New DateTime value set - so refresh GUI
	 * @param newDatetime
	 */
	public void setDateTime(GregorianCalendar newDatetime) {
		// The caller's calendar is stored without copying, so later changes the caller makes to it
		// show up here.
		datetime = newDatetime;
		w_EntryDate.setSelectedDay(datetime);
		w_EntryTime.setTime(datetime);
		if (datetime != null && role == E_DW_EntryDateTime_Role.ACT_AS_END && dw_corresp_start != null) {
			// disable notify while adjusting the allowed range
			do_notify = false;
			GregorianCalendar startDateTime = dw_corresp_start.getDateTime();
			// For an end widget, days before the start are hidden. On the same day as the start,
			// times begin at the start time; otherwise they begin at 00:00.
			w_EntryDate.setOnlyShowDaysAfterDT(startDateTime);
			if (DT_Utils.compare_date(startDateTime, datetime) == 0)
				w_EntryTime.setStartTime(startDateTime);
			else {
				GregorianCalendar starttime = new GregorianCalendar();
				starttime.set(Calendar.MINUTE, 0);
				starttime.set(Calendar.HOUR_OF_DAY, 0);
				w_EntryTime.setStartTime(starttime);
			}
			do_notify = true;
		}
	}
	
	@Override
	public void loadFromAttr() {
		w_EntryDate.loadFromAttr();
		w_EntryTime.loadFromAttr();
		// datetime is null when either box is empty after loading; otherwise it is the date with
		// hour and minute from the time box and seconds and milliseconds set to 0.
		if (datetime == null)
			datetime = new GregorianCalendar();
		if (w_EntryDate.getDate() != null) {
			datetime.setTimeInMillis(w_EntryDate.getDate().getTime());				
			if (w_EntryTime.getTime() != null) {
				GregorianCalendar tmp = w_EntryTime.getTime();
				datetime.set(Calendar.HOUR_OF_DAY, tmp.get(Calendar.HOUR_OF_DAY));
				datetime.set(Calendar.MINUTE, tmp.get(Calendar.MINUTE));					
				datetime.set(Calendar.SECOND, 0);
				datetime.set(Calendar.MILLISECOND, 0);
			} else
				datetime = null;
		} else
			datetime = null;
	}
	
	/**
	 * The link is kept only when this widget is an end and the argument is a start; any other
	 * pairing is ignored without an error.
	 */
	public void setCorresp_StartWiget(DW_EntryDateTime widget) {
		if (role == E_DW_EntryDateTime_Role.ACT_AS_END && widget.getRole() == E_DW_EntryDateTime_Role.ACT_AS_START) {
			this.dw_corresp_start = widget;
		}
	}
	/**
	 * Use this to link another widget as the "End" widget of this role 
	 * @param widget
	 */
	public void setCorresp_EndWiget(DW_EntryDateTime widget) {
		// only set the ending role if we're the start
		if (role == E_DW_EntryDateTime_Role.ACT_AS_START && widget.getRole() == E_DW_EntryDateTime_Role.ACT_AS_END)
			this.dw_corresp_end = widget;
	}

	public DW_EntryDateTime getCorresp_EndWiget() {
		return dw_corresp_end;
	}
	
	public void setCorresp_duration(DW_Duration dw_corresp_duration) {
		this.dw_corresp_duration = dw_corresp_duration;
	}

	@Override
	public void storeInAttr() {
		w_EntryDate.storeInAttr();
		w_EntryTime.storeInAttr();
	}

	/**
	 * Both inputs are cloned before seconds and milliseconds are cleared, so the callers'
	 * calendars are not changed. Integer division by 60000 truncates partial minutes toward zero.
	 */
	private Integer calcDurationMinutes(GregorianCalendar start, GregorianCalendar end) {
		Integer ret = 0;
		GregorianCalendar start1 = (GregorianCalendar)start.clone();
		GregorianCalendar end1 = (GregorianCalendar)end.clone();
		// dont'care about seconds and milliseconds
		start1.set(GregorianCalendar.SECOND, 0);
		start1.set(GregorianCalendar.MILLISECOND, 0);
		end1.set(GregorianCalendar.SECOND, 0);
		end1.set(GregorianCalendar.MILLISECOND, 0);
		// time in millis
		long lStart = start1.getTimeInMillis();
		long lEnd = end1.getTimeInMillis();
		Long lDur = (lEnd - lStart)/60000;
		// Converting through text throws NumberFormatException once the minute count is outside
		// the int range.
		ret = Integer.parseInt(lDur.toString());
		return ret;
	}
	
	/**
	 * Sets this widget's date/time to the corresponding start plus the duration
	 */
	private void update_duration() {
		// if we have a duration and a start, add the duration to the start to calculate the new end
		if (dw_corresp_duration != null && dw_corresp_start != null) {
			GregorianCalendar newEndDateTime = (GregorianCalendar)dw_corresp_start.getDateTime().clone();
			newEndDateTime.add(Calendar.MINUTE, dw_corresp_duration.getDurMinutes());
			setDateTime(newEndDateTime);
		}

	}
	/**
	 * The listener is added to both boxes, so it runs on a date edit as well as a time edit.
	 */
	public void addModifyListener(ModifyListener listener)
	{
		w_EntryDate.addModifyListener(listener);
		w_EntryTime.addModifyListener(listener);
	}
	
	@Override
	public void addTraverseListener(TraverseListener listener)
	{
		w_EntryDate.addTraverseListener(listener);
		w_EntryTime.addTraverseListener(listener);
	}
	
	@Override
	public void removeTraverseListener(TraverseListener listener)
	{
		w_EntryDate.removeTraverseListener(listener);
		w_EntryTime.removeTraverseListener(listener);
	}
	
	public void removeModifyListener(ModifyListener listener)
	{
		w_EntryDate.removeModifyListener(listener);
		w_EntryTime.removeModifyListener(listener);
	}
	
	public void addSelectionListener(SelectionListener listener)
	{
		w_EntryDate.addSelectionListenerToTextbox(listener);// Date Text widget
		w_EntryTime.addSelectionListener(listener);// Time Text widget
	}
	
	
	/**
	 * This returns the local flag, not SWT's own enabled state of this Composite.
	 */
	public boolean isEnabled() {
		return enabled;
	}
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		w_EntryDate.setEnabled(enabled);
		w_EntryTime.setEnabled(enabled);
	}
	
	/**
	 * The time or date is empty
	 * @return true if the date or the time is not populated
	 */
	public boolean isEmpty() {
		// Returns true when either box is blank, so a date without a time counts as empty.
		if (w_EntryDate.getText().equals("") ||  w_EntryTime.getText().equals("")) {
			return true;
		} else 
			return false;
	}
	public void setEnabled_Time(boolean enable) {
		w_EntryTime.setEnabled(enable);
	}
	public void setEnabled_Date(boolean enable) {
		w_EntryDate.setEnabled(enable);
	}
	public DW_EntryTime getTime() {
		return w_EntryTime;
	}
	public DW_EntryDate getDate() {
		return w_EntryDate;
	}

}
