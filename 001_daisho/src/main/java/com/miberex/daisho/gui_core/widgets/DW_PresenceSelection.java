package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.business.obj.DH_DayPresence_Handler;
import com.miberex.daisho.core.business.obj.DH_Presence_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DayPresence;
import com.miberex.daisho.core.business.obj.DO_Presence;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.gui_core.Activator;
import com.miberex.daisho.gui_core.dialogs.DayPresenceDialog;
import com.swtdesigner.ResourceManager;

import java.sql.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * This widget is a composite that has a button and a text field in it.
 * When the button is clicked, the dialog {@link DayPresenceDialog} is 
 * opened.
 * 
 *
 */

public class DW_PresenceSelection extends Composite implements IObjectTypeListener {
	Logger log;
	{log = Logger.getLogger(DW_PresenceSelection.class);};
	private Text text;
	private DH_Presence_Handler presenceHandler;
	private DH_DayPresence_Handler dayPresenceHandler;

	//the currently selected presence object for this date
	//and that is used in calculations and to store the presence for the 
	//selected day.
	//warning: this object might have it's 'presence' field set to null. 
	private DO_DayPresence dayPresence = null;
	
	//is a default presence object for this day (or the day-type when the controls are used in views)
	//this value will be used only when the presence is NOT explicitly set.
	private DO_Presence defaultPresence = null;
	private GregorianCalendar date; //date for which all values are set 
	private Date today;
	
	private boolean isWeekDay = false;

	public DW_PresenceSelection(Composite parent, int style, GregorianCalendar date) {
		super(parent, style);
		//strip the time of day from the date
		this.date = new GregorianCalendar(date.get(GregorianCalendar.YEAR),date.get(GregorianCalendar.MONTH),date.get(GregorianCalendar.DATE));
		this.today = new Date(this.date.getTimeInMillis());
		isWeekDay = isWeekDay(this.date);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		Button btn_OpenPresence = new Button(this, SWT.NONE);
		btn_OpenPresence.setToolTipText(Messages.getString("DW_PresenceSelection.0")); //$NON-NLS-1$
		btn_OpenPresence.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "images/work-environment.png")); //$NON-NLS-1$
		btn_OpenPresence.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				openPresenceSelectionDialog();
			}
		});
		GridData gridData = new GridData();
		btn_OpenPresence.setLayoutData(gridData);
		
		text = new Text(this, SWT.READ_ONLY);
		text.setEditable(false);
		GridData gridData_Text = new GridData(SWT.FILL, SWT.CENTER, true,false);
		text.setLayoutData(gridData_Text);

		//register listener for presence creation/updation/deletion
		presenceHandler = DH_Presence_Handler.getInstance();
		presenceHandler.addObjectTypeListener(this);
		addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				presenceHandler.removeObjectTypeListener(DW_PresenceSelection.this);
			}
		});
		
		//register listener for dayPresence and remove it when disposed
		dayPresenceHandler = DH_DayPresence_Handler.getInstance();
		dayPresenceHandler.addObjectTypeListener(this);
		addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				dayPresenceHandler.removeObjectTypeListener(DW_PresenceSelection.this);
			}
		});
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// do nothing
	}
	
	public void setBackground(Color color) {
        super.setBackground(color);
        text.setBackground(color);
    }
	
	public String getText() {
		return text.getText();
	}
	public void setText(String presence) {
		this.text.setText(presence);
	}
	
	

	/**
	 * @return the currently selected presence object: either the 'default' or the
	 * explicitly set presence object.
	 */
	public DO_Presence getDo_presence() {
		// Once a day-presence is set it wins, even when its presence is null; the default is then
		// not used and null comes back.
		if (dayPresence != null){
			return dayPresence.getPresence();
		} else {
			return defaultPresence;
		}
	}

	public DO_DayPresence getDo_daypresence() {
		return dayPresence;
	}

	/**
	 * @param dp
	 * explicitly set the presence for this date.
	 * <b>If the given param is null, the presence is not explicitly set any more!</b>
	 * If there is no default presence set, the text field will be empty
	 */
	public void setSpecific_presence(DO_DayPresence dp) {
		dayPresence = dp;
		updateText();
	}

	/**
	 * @param presence
	 * set the default presence for this date.
	 * This value is used when no dayPresence object is set.
	 * <b>If the given param is null, there will be no default presence any more!</b>
	 * If there is no default presence set, the text field will be empty
	 */
	public void setDefault_presence(DO_Presence presence) {
		defaultPresence = presence;
		updateText();
	}

	private void updateText() {
		if (dayPresence != null){
			//if an explicitly set dayPresence is set, show that.
			DO_Presence presence = dayPresence.getPresence();
			if (presence != null) {
				setText(presence.getPrivDesc());
			} else {
				// this situation can occur ONLY when a dayPresence is given, but its 'presence' field is not set
				setText("");
			}
		} else {
			//if a defaultPresence is set, show that, else show empty field
			if (defaultPresence != null) {
				setText(defaultPresence.getPrivDesc());
			} else {
				setText("");
			}
		}
	}
	
	public void clearDefaultPresence(){
		defaultPresence = null;
		
		// The default is already cleared, so this redraws from the explicit day-presence, or else
		// empties the text.
		if (dayPresence != null){
			setSpecific_presence(dayPresence);
		} else {
			setText("");
		}
	}


	/**
	 * These functions will take care of creations/deletions of
	 * dayPresence/presence objects to make that the presence in the field
	 * is always correct.
	 */
	
	public void preStore_created(Long eventTime, List<? extends DO_DaishoObject> createdObjectslist) {
		// Each object is handled in its own try, so one failing object is logged and the rest of
		// the list is still processed.
		for(DO_DaishoObject o:createdObjectslist){
			try {
				if (o instanceof DO_DayPresence){
					dayPresenceCreated((DO_DayPresence)o);
				} else if (o instanceof DO_Presence){
					presenceCreated((DO_Presence)o);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void preStore_deleted(Long eventTime, List<? extends DO_DaishoObject> obj) {
		for(DO_DaishoObject o:obj){
			try {
				if (o instanceof DO_DayPresence){
					dayPresenceDeleted((DO_DayPresence)o);
				} else if (o instanceof DO_Presence){
					presenceDeleted((DO_Presence)o);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void preStore_updated(Long eventTime, List<? extends DO_DaishoObject> updatedObjectList) {
		for(DO_DaishoObject o:updatedObjectList){
			try {
				if (o instanceof DO_DayPresence){
					dayPresenceUpdated((DO_DayPresence)o);
				} else if (o instanceof DO_Presence){
					presenceUpdated((DO_Presence)o);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void postStore_bulkModified(Long eventTime) {

	}

	public void postStore_created(Long eventTime, List<? extends DO_DaishoObject> createdObjectslist) {
		
	}

	public void postStore_deleted(Long eventTime, List<? extends DO_DaishoObject> deletedObjectsList) {
		
	}

	public void postStore_updated(Long eventTime, List<? extends DO_DaishoObject> updatedObjectsList) {
		
	}
	
	
	private void presenceUpdated(DO_Presence presence){
		// same things happen as in presenceCreated()
		presenceCreated(presence);
	}
	private void dayPresenceUpdated(DO_DayPresence dayPresence){
		//same things happen as in dayPresenceCreated()
		dayPresenceCreated(dayPresence);
	}
	
	private void presenceCreated(DO_Presence presence) {
		// The check matches isWeekDay: Saturday and Sunday take the weekend default and every
		// other day takes the workday default.
		if (isWeekDay) {
			//if is a default presence (workday-presence, and is valid for this day set it
			if (presence.isDefaultWorkday() && presenceCoversThisDay(presence)){
				setDefault_presence(presence);
				return;
			}
		} else { //is weekend
			//if is a default presence (weekend-presence) and is valid for this day, set it.
			if (presence.isDefaultWeekend() && presenceCoversThisDay(presence)){
				setDefault_presence(presence);
				return;
			}
		}
		// if we are still here, then this newly created Presence is not the default, so, if the 'old' default presence is this
		// presence, then nullify the default presence
		if (defaultPresence != null && defaultPresence.equals(presence)) {
			setDefault_presence(null);
		}
	}
	private void dayPresenceCreated(DO_DayPresence dayPresence) {
		//if the dayPresence is for this date, show it
		if (dayPresence.getDate().equals(today)){
			setSpecific_presence(dayPresence);
		}
	}
	
	private void presenceDeleted(DO_Presence presence) {
		//if this presence that was deleted was the 'default' presence, then nullify the default presence
		if (defaultPresence != null && defaultPresence.equals(presence)){
			setDefault_presence(null);
		}
	}

	private void dayPresenceDeleted(DO_DayPresence dayPresence) {
		//if the presence for this day is deleted, delete the set one!
		if (this.dayPresence != null && this.dayPresence.equals(dayPresence)){
			setSpecific_presence(null);
		}
	}

	
	/**
	 * Nothing is read back here; the dialog's changes reach the widget through the handler events
	 * above.
	 */
	private void openPresenceSelectionDialog(){
		DayPresenceDialog dpd = new DayPresenceDialog(getShell(),date);
		dpd.open();
	}
	
	/**
	 * @param date
	 * @return true if the given date is a 'workday'
	 */
	private boolean isWeekDay(GregorianCalendar date){
		int day = date.get(GregorianCalendar.DAY_OF_WEEK);
		if (day == GregorianCalendar.SATURDAY || 
			day == GregorianCalendar.SUNDAY) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @param presence
	 * @return returns true if today is between presence.validFrom and presence.validTo
	 */
	private boolean presenceCoversThisDay(DO_Presence presence){
		//clean up the dates and indexes...
		GregorianCalendar presenceValidFrom = new GregorianCalendar();
		GregorianCalendar presenceValidTo = new GregorianCalendar();
		GregorianCalendar now = new GregorianCalendar();
		// Weekdays and weekends use separate validity ranges on the presence.
		if (isWeekDay){
			presenceValidFrom.setTime(presence.getValidFrom());
			presenceValidTo.setTime(presence.getValidTo());
		} else { //weekend
			presenceValidFrom.setTime(presence.getValidFromWeekend());
			presenceValidTo.setTime(presence.getValidToWeekend());
		}
		now.setTime(today);
		
		// The three calendars are rebuilt from year, month and day so that time of day cannot make
		// equals, before or after fail on the same date.
		presenceValidFrom = new GregorianCalendar(presenceValidFrom.get(GregorianCalendar.YEAR), presenceValidFrom.get(GregorianCalendar.MONTH), presenceValidFrom.get(GregorianCalendar.DAY_OF_MONTH));
		presenceValidTo = new GregorianCalendar(presenceValidTo.get(GregorianCalendar.YEAR), presenceValidTo.get(GregorianCalendar.MONTH), presenceValidTo.get(GregorianCalendar.DAY_OF_MONTH));
		now = new GregorianCalendar(now.get(GregorianCalendar.YEAR), now.get(GregorianCalendar.MONTH), now.get(GregorianCalendar.DAY_OF_MONTH));
		
		// Both ends are inclusive. The range is 1st to 10th: the 5th passes the strict test, and
		// the 1st and 10th pass only through the equals test below.
		if (presenceValidFrom.before(now) && presenceValidTo.after(now)) {
			return true;
		} else if(presenceValidFrom.equals(now) || presenceValidTo.equals(now)){
			return true;
		} else {
			return false;
		}
	}
	
}
