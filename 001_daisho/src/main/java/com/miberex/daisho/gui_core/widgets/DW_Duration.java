/*
 * Offers a combo of preset durations that, when one is picked, sets the linked end date-time
 * widget to the start widget's date-time plus that many minutes. Both linked widgets must be set
 * through the role-checked setters first, or a pick does nothing. setDurMinutes shows a custom
 * duration as a single extra combo entry. Flags record whether the value came from the combo and
 * whether it is still the default.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.codestable.Cal_Codestables;
import com.miberex.daisho.core.utils.DT_Utils;

import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * Widget allowing user to select the duration (StartDatetime -
 * EndDatetime) with a {@link DW_Combo_CT_Fix}. When a duration is selected
 * in the combo, the corresponding end datetime widget is set to the start
 * datetime plus the selected duration.
 * 
 */

public class DW_Duration extends Composite {

	/**
	 * Duration in minutes; starts at 0 and is taken from the chosen entry's code or from
	 * setDurMinutes.
	 */
	private Integer durMinutes;

	private DW_Combo_CT_Fix wCT_Duration; //< Combo to select duration

	private DW_EntryDateTime wStartDateTime;
	private DW_EntryDateTime wEndDateTime;
	private boolean bIsSetByCombo;
	/**
	 * True until the combo or setDurMinutes sets a duration; callers can also set it with
	 * markAsDefaultValue.
	 */
	private boolean bIsDefaultValue;
	private boolean enabled = true;

	/**
	 * Save last custom text input
	 */
	private String prevCustomText;

	public DW_Duration(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		wCT_Duration = new DW_Combo_CT_Fix(this, SWT.NONE);

		durMinutes = 0;
		bIsSetByCombo = false;
		bIsDefaultValue = true;

		wCT_Duration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if ((wEndDateTime == null) || (wStartDateTime == null)) {
					return;
				}

				GregorianCalendar newEndTime = wStartDateTime.getDateTime();

				// The chosen entry's code is parsed as a number of minutes. Example: a code of 30
				// with a start of 10:00 gives an end of 10:30.
				durMinutes = Integer.parseInt(wCT_Duration.getSelectedObj()
						.getCode());
				newEndTime.add(GregorianCalendar.MINUTE, durMinutes);

				wEndDateTime.setDateTime(newEndTime);
				bIsDefaultValue = false;
				bIsSetByCombo = true;
			}
		});

		wCT_Duration.setCodestable(Cal_Codestables.getInstance().getCodestable(
				"action_duration")); //$NON-NLS-1$
	}


	public void setCorresp_EndWiget(DW_EntryDateTime widget) {
		// A widget whose role is not ACT_AS_END is ignored and the previous link is kept.
		if (widget.getRole() == DW_EntryDateTime.E_DW_EntryDateTime_Role.ACT_AS_END) {
			wEndDateTime = widget;
		}
	}

	public void setCorresp_StartWiget(DW_EntryDateTime widget) {
		if (widget.getRole() == DW_EntryDateTime.E_DW_EntryDateTime_Role.ACT_AS_START) {
			wStartDateTime = widget;
		}
	}

	public boolean isIsSetByCombo() {
		return bIsSetByCombo;
	}

	public Integer getDurMinutes() {
		return durMinutes;
	}

	public void setDurMinutes(int durMinutes) {
		// A positive value replaces the previous custom entry, so at most one custom entry is in
		// the list: 90 then 30 removes the 90 text and adds the 30 text. Zero or a negative value
		// stores 0 and blanks the combo text.
		if (durMinutes > 0) {
			this.durMinutes = durMinutes;
			String strText = DT_Utils.generateText(durMinutes);
			if(prevCustomText != null)
				wCT_Duration.remove(prevCustomText);
			prevCustomText = strText;
			wCT_Duration.add(strText);
			wCT_Duration.setText(strText);
		} else {
			this.durMinutes = 0;
			wCT_Duration.setText(""); //$NON-NLS-1$
		}
		wCT_Duration.layout();
		bIsDefaultValue = false;
	}

	public void markAsDefaultValue(boolean flag) {		
		bIsDefaultValue = flag;
	}
	
	public boolean isDefaultValue() {		
		return bIsDefaultValue;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The flag is kept here and passed only to the combo; isEnabled returns this flag.
		this.enabled = enabled;
		wCT_Duration.setEnabled(enabled);
	}

}
