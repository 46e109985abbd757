package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_DateTime;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.codestable.CT_Handler;
import com.miberex.daisho.core.codestable.Cal_Codestables;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.DT_Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Special variant of the EntryTime-Widget: Using a Combo it is possible 
 * to select a time before or after the given time...   
 */
public class DW_TimeBeforeAfter 
extends Composite 
implements IDaishoWidget {

	/**
	 * Differentiate, if the time of day to display (GregorianCalendar) lies before (BEFORE) or after (AFTER) the given
	 * reference time. 
	 */
	public enum E_DW_TimeBeforeAfter {
		BEFORE,
		AFTER;
	}
	
	/**
	 * Reference to the reference time: The time, to which the other one is compared
	 */
	private DW_EntryDateTime 		wReferenceTime;
	
	/**
	 * Reference to the combo, where the user may state a time before or after the reference time
	 */
	private DW_Combo_CT_Fix			wCT_TimeBeforeAfter;
	
	/**
	 * Reference to the entry, where the user may state a time of day
	 */
	private DW_EntryTime			w_EntryTime;

	/**
	 * Stores the distance (in minutes) between the reference time and the stated time
	 */
	private int						minutes;
	
	/**
	 * Stores the comboselection (e.g. 30 min before or after) or change directly in the entry (e.g. 16:30)
	 */
	private boolean					bIsSetByCombo;
	
	/**
	 * States, if the current value is a default-value or one read from a DA. This will
	 * be important, e.g. at the 'OK'-button, if the widget will be ignored for the storing
	 * into a DA.
	 */
	private boolean					bIsDefaultValue;
	
	private DA_DateTime				daishoAttr;

	private GregorianCalendar 		dt;
	
	/**
	 * If the time before or after the given time is computed (mode: BEFORE or AFTER)
	 */
	private E_DW_TimeBeforeAfter		mode;
	
	private boolean					enabled = true;

	/** Creates a new instance of DW_TimeBeforeAfter
	 * @param mode If the time before or after the given time is computed (mode: BEFORE or AFTER)
	 * @param reference_widget Reference to the widget, which state the reference time 
	 */
	public DW_TimeBeforeAfter(Composite parent, int style, E_DW_TimeBeforeAfter mode, DW_EntryDateTime reference_widget) {
		super(parent,style);
		final Core_Preferences prefs = Core_Preferences.getInstance();
		final CT_Handler codes = Cal_Codestables.getInstance();
		
		this.wReferenceTime = reference_widget;
		
		this.mode = mode;
		
		GridLayout gridLayout = new GridLayout(2,/*makeColumnsEqualWidth*/ false);
		gridLayout.marginHeight =0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		wCT_TimeBeforeAfter = new DW_Combo_CT_Fix(this, SWT.BORDER);
		wCT_TimeBeforeAfter.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, true,false));
		this.minutes = 0;
		bIsSetByCombo = false;
		bIsDefaultValue = true;
		wCT_TimeBeforeAfter.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (wReferenceTime != null && wReferenceTime.getDateTime() != null){
					// The reference time is cloned so that adding the offset does not change the
					// reference widget's value.
					dt = (GregorianCalendar)wReferenceTime.getDateTime().clone();
					// The combo code is taken as a minute count; if it is not a number, a
					// NumberFormatException is thrown. In BEFORE mode, 30 with a 16:00 reference
					// gives 15:30.
					minutes = Integer.parseInt(wCT_TimeBeforeAfter.getSelectedObj().getCode());
					
					if (DW_TimeBeforeAfter.this.mode == E_DW_TimeBeforeAfter.BEFORE)
						dt.add(Calendar.MINUTE, -1 * minutes);
					else
						dt.add(Calendar.MINUTE, minutes);

					// Setting the entry time also triggers its modify listener, which recomputes
					// the minutes from the entered time.
					w_EntryTime.setTime(dt);
					bIsDefaultValue = false;
					bIsSetByCombo = true;
				}					
			}
		});
		wCT_TimeBeforeAfter.setCodestable(codes.getCodestable("time_before_after"));
		
		w_EntryTime = new DW_EntryTime(this,SWT.NONE,prefs.getTimePrintFormat());
		w_EntryTime.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, false,false));
		w_EntryTime.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				dt = w_EntryTime.getTime();
				if (dt != null){
					if (wReferenceTime.getDateTime() != null){
						// date_diff gets the arguments in the order entered time, reference, as in
						// loadFromAttr; this determines the sign of the stored minutes.
						minutes = DT_Utils.date_diff(
								Calendar.MINUTE, dt,wReferenceTime.getDateTime());
						setDurMinutes(minutes);
					} else {
						setDurMinutes(0);
					}
					bIsSetByCombo = false;
				}
			}
		});
		reference_widget.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				// Only runs when a reference time exists, so the inner else branch can never be
				// reached.
				if (wReferenceTime.getDateTime() != null) {
					if (wReferenceTime.getDateTime() != null) {
						dt = (GregorianCalendar)wReferenceTime.getDateTime().clone();
						// Keeps the same minute offset after the reference moves. For example,
						// with minutes 30, moving the reference from 16:00 to 17:00 gives 17:30.
						dt.add(Calendar.MINUTE,minutes);						
						w_EntryTime.setTime(dt);
					} else {
						w_EntryTime.setTime(null);
					}
				}
			}
		});
	}

	public boolean isIsSetByCombo() {
		return bIsSetByCombo;
	}
	
	public Integer getDurMinutes() {
		return this.minutes;
	}
	
	/**
	 * Set the time to null
	 */
	public void setNull() {
		// Does nothing until an attribute is attached; the entry widget's display stays as it is.
		if (daishoAttr != null) {
			daishoAttr.set(null);
			dt = null;
		}
	}

	/**
	 * In BEFORE mode the combo key is the negated duration, so -30 minutes selects the code 30.
	 */
	public void setDurMinutes(Integer dur) {
		this.minutes = dur.intValue();
		if (mode == E_DW_TimeBeforeAfter.BEFORE)
			this.wCT_TimeBeforeAfter.setKey(Integer.valueOf(-1 * dur.intValue()));
		else
			this.wCT_TimeBeforeAfter.setKey(dur);

		this.wCT_TimeBeforeAfter.layout();
		bIsDefaultValue = false;
	}
	
	public void markAsDefaultValue(boolean b) {
		bIsDefaultValue = b;
	}

	public boolean isDefaultValue() {
		return bIsDefaultValue;
	}

	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
    	if (attr.getE_Type() != E_DA_AttrType.DATETIME)
    		throw new Err_InvalidAttrType(attr.getE_Type().toString());
		daishoAttr = (DA_DateTime) attr;
	}

	@Override
	public void loadFromAttr() {
		// Throws NullPointerException if called before attachAttribute.
		dt = daishoAttr.getObj();
		
		// With no stored value, the widget starts at the reference time, which gives an offset of
		// 0.
		if (dt == null && wReferenceTime.getDateTime() != null){
			dt = (GregorianCalendar)wReferenceTime.getDateTime().clone();
		}
		
		if (dt != null && wReferenceTime.getDateTime() != null){
			minutes = DT_Utils.date_diff(
					Calendar.MINUTE, dt, wReferenceTime.getDateTime());
		} else {
			minutes = 0;
		}
		
		w_EntryTime.setTime(dt);
		setDurMinutes(minutes);
	}

	@Override
	public void storeInAttr() {
		// Stores the last computed time, which may be null after setNull or if the entry could not
		// be parsed.
		this.daishoAttr.set(dt);
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public void setEnabled(boolean b) {
		this.enabled = b;
		wCT_TimeBeforeAfter.setEnabled(b);
		w_EntryTime.setEnabled(b);
	}
}
