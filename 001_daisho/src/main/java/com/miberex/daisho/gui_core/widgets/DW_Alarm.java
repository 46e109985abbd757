/*
 * A composite that edits one alarm of a given type, such as START or END, for an object reached
 * through a related-list attribute: a duration combo filled from the "action_alarm" codestable
 * sits beside a silent check box. attachAttribute must run before loadFromAttr or storeInAttr, and
 * storeInAttr also needs setReferenceWidget. loadFromAttr finds the stored alarm whose number
 * equals the alarm type, or else falls back to the action's default alarm. storeInAttr reads the
 * combo: a non-negative value creates or updates the alarm and queues it on the owner, and a
 * negative value deletes it. The silent box is enabled only while minutes are at least 0.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_IntType;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Alarm;
import com.miberex.daisho.core.business.obj.DO_Alarm_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.codestable.Cal_Codestables;
import com.miberex.daisho.core.interfaces.IDependentObjectProvider;
import com.miberex.daisho.core.utils.DT_Utils;

import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DW_Alarm extends Composite implements IDaishoWidget {

	/**
	 * Date-time the alarm time is computed from in storeInAttr; it must be set before any store
	 * with a non-negative duration.
	 */
	private DW_EntryDateTime reference_time	= null;
	/**
	 * Optional; when set, its minutes are added to the reference time.
	 */
	private DW_TimeBeforeAfter reference_time_before;
	private DW_Combo_CT_Fix wCT_Duration;
	private DA_RelatedList	actionAlarmRelatedList;
	/**
	 * Alarm being edited; it stays null until it is loaded or created, and is then reused so
	 * repeated stores update the same object.
	 */
	private DO_Alarm	currAlarm;
	/**
	 * Code of the selected duration; -1 means no alarm.
	 */
	private int minutesBefore;
	private boolean bIsDefaultValue;

	private DO_Alarm_Type.E_ALARM_TYPE alarmType;

	private Button silentButton;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 * @param alarmType the type of this alarm, e.g., START or END. It effectively identifies the reference time
	 * widget that it is controlled by.
	 */
	public DW_Alarm(Composite parent, int style, DO_Alarm_Type.E_ALARM_TYPE alarmType) {

		super(parent, style);

		// Two columns: the combo takes the spare width and the check box sits at the right.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		// Map meaning -1 to a meaning "no alarm"
		wCT_Duration = new DW_Combo_CT_Fix(this, SWT.BORDER);
		wCT_Duration.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		wCT_Duration.setCodestable(Cal_Codestables.getInstance().getCodestable("action_alarm"));
		wCT_Duration.addSelectionListener(new SelectionAdapter() {					
			public void widgetSelected(SelectionEvent e) {
				// Keeps minutesBefore in step with the user's choice, so the silent box is enabled
				// only for a real alarm.
				minutesBefore = wCT_Duration.getSelectedObj().getIntCode();
				silentButton.setEnabled(minutesBefore >= 0);
			}
		});

		silentButton = new Button(this, SWT.CHECK);
		silentButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false));
		silentButton.setText(Messages.getString("DW_Alarm.0")); //$NON-NLS-1$

		this.alarmType = alarmType;
				
		// A fresh widget starts with no alarm until loadFromAttr runs.
		minutesBefore = -1;
		currAlarm = null;
	}
	
	public Integer getDurMinutes() {
		return minutesBefore;
	}
	
	public void setReferenceWidget(DW_EntryDateTime ref_widget) {
		reference_time = ref_widget;
	}
	
	public void setReferenceWidgetBefore(DW_TimeBeforeAfter before) {
		reference_time_before = before;
	}
	

	public void setDurMinutes(Integer durMinutes) {
		minutesBefore = durMinutes;
		// Shows a generated text rather than selecting a codestable entry by code.
		String strText = DT_Utils.generateText(durMinutes);
		wCT_Duration.setText(strText);
		wCT_Duration.layout();
		
		// A setting from outside users should not be marked as default.
		bIsDefaultValue = false;
	}
	
	public void markAsDefaultValue(boolean flag) {
		bIsDefaultValue = flag;
	}
	
	/**
	 * Returns true iff this alarm's value came from a default setting, has never been touched
	 * externally.
	 */
	public boolean isDefaultValue() {
		return bIsDefaultValue;
	}
	

	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		if(attr.getE_Type() != E_DA_AttrType.RELATED_LIST){
			throw new Err_InvalidAttrType(attr.get());
		}

		// storeInAttr casts the owner to IDependentObjectProvider, so this check lets that cast
		// succeed.
		if(!(attr.getDO_DaishoObject() instanceof IDependentObjectProvider)){
			throw new Err_InvalidAttrType(attr.get());
		}
		
		actionAlarmRelatedList = (DA_RelatedList) attr;	
	}

	public void loadFromAttr() {
		
		// first try to get an existing alarm
		
		DA_IntType alarmNumType = (DA_IntType) DO_Alarm_Type.getInstance().getAttrType(DO_Alarm_Type.E_DaishoAlarmAttr.NUMBER.def.getAttrID());

		// Matches related alarms whose NUMBER equals this widget's type id, so START and END
		// widgets on one action each find their own alarm.
		FilterExpr filterNum = new BLeafFilter(alarmNumType, 
			      E_FilterOp.EQ,
			      alarmType.id());		
		List<DO_DaishoObject> list = actionAlarmRelatedList.getObjects(filterNum);
		
		if(list.isEmpty()) {
			// With no stored alarm, an action owner supplies its default alarm of this type.
			if(actionAlarmRelatedList.getDO_DaishoObject() instanceof DO_Action) {
				DO_Action action = (DO_Action) actionAlarmRelatedList.getDO_DaishoObject();
				// Default alarm of this type
				currAlarm = action.getAlarm(alarmType);
				if(currAlarm != null) {
					minutesBefore = currAlarm.getMinutesBefore();
					silentButton.setSelection(currAlarm.isSilent());
				}
			}
			else {
				minutesBefore = -1;
				silentButton.setEnabled(false);
			}
		} else {
			// If several alarms match, only the first is edited.
			currAlarm = (DO_Alarm) list.get(0);
			minutesBefore = currAlarm.getMinutesBefore();
			silentButton.setSelection(currAlarm.isSilent());
		}
		
		silentButton.setEnabled(minutesBefore >= 0);
		// The combo is selected by the code as a string, e.g. 15 selects the entry with code "15"
		// and -1 the no-alarm entry.
		wCT_Duration.selectByCode(String.valueOf(minutesBefore));
		
	}

	public void storeInAttr() {
		
		IDependentObjectProvider mainObj = (IDependentObjectProvider) actionAlarmRelatedList.getDO_DaishoObject();
		
		// Sometimes the storeInAttr methods are called for a DW_ when the DW_ hasn't been loaded
		if(wCT_Duration.getSelectedObj()==null) {
			return;
		}

		
		minutesBefore = wCT_Duration.getSelectedObj().getIntCode();
		
		if(minutesBefore >= 0){
			
			if(currAlarm == null) {
				// Created lazily on the first store with a non-negative duration and kept for
				// later stores.
				currAlarm = (DO_Alarm)DO_Alarm_Type.getInstance().createNewObj();
			}
			
			GregorianCalendar alarmTime = reference_time.getDateTime();
			
			// Without a reference time nothing is written, even if currAlarm was just created.
			if(alarmTime!=null) { // we can only add an alarm if a time has been set in the reference widget

				if(reference_time_before!=null) {
					// Example: a reference of 10:00 and a before-widget value of 30 give an alarm
					// time of 10:30.
					alarmTime.add(GregorianCalendar.MINUTE, reference_time_before.getDurMinutes());
				}
			
				currAlarm.setAction(actionAlarmRelatedList.getDO_DaishoObject().getPrimaryKey());
				
				currAlarm.setTime(alarmTime);
				currAlarm.setMinutesBefore(minutesBefore);
				currAlarm.setSilent(silentButton.getSelection());
				currAlarm.setAlarmType(alarmType);
				
				mainObj.addForStoring(currAlarm, null);
			}
		} else {
			if(currAlarm!=null) {
				// A negative duration removes an alarm only if one was loaded or created earlier.
				mainObj.deleteFromDependentObj(currAlarm, null);
			}
		}
	}
	
	public void setEnabled(boolean enabled) {
		wCT_Duration.setEnabled(enabled);
		// Enabling turns the silent box on whatever the duration, until the next selection or
		// load.
		silentButton.setEnabled(enabled);
		super.setEnabled(enabled);
	}
}
