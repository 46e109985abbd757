/*
 * Builds an SWT composite that edits a repeat attribute (DA_RepeatEntry): a repeat check box, a
 * from date, a limit section (forever, N times or up to a date), and pattern radios whose detail
 * panel is swapped by a StackLayout among daily, weekly, monthly and annual composites.
 * attachAttribute binds the child widgets to the attribute's parts and must run before
 * loadFromAttr, storeInAttr or any event handler, since nearly all of them read daishoAttr.
 * loadFromAttr fills the widgets from the attribute and picks the visible panel; storeInAttr
 * writes back, encoding pattern choices into the attribute. Most controls share one
 * CalcEndDateListener, which stores the widgets, derives the end date or repeat count from the
 * other, notifies registered IRepeatChangedListeners and marks the pattern as changed.
 * getRepeatString builds a localized summary from the same state.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.IRepeatedObject;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.codestable.Cal_Codestables;
import com.miberex.daisho.core.err.InvalidDateFormat;
import com.miberex.daisho.core.interfaces.E_DaishoCalendar_DaysOfWeek;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui_core.utils.FontUtil;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Widget for editing the repeat pattern of a daisho object.
 */
public class DW_RepeatEntry extends Composite implements IDaishoWidget {


	/**
	 * Bordered composite in the left column holding the bold pattern label and the daily, weekly,
	 * monthly and annual radio buttons; it is only assigned in the constructor.
	 */
	@SuppressWarnings("unused")
	private Composite groupSelect;
	
	/**
	 * Selection handler shared by the limit radios, the repeat-count spinner, the to-date textbox,
	 * the pattern radios, the detail spinners and combos, and the seven weekday check boxes. It
	 * keeps the end date and the repeat count consistent through the attribute: in N-times mode
	 * the end date follows from the count, in to-date mode the count follows from the end date,
	 * and in forever mode the end date is pinned to DT_Utils.MAX_DATE.
	 */
	private final class CalcEndDateListener extends SelectionAdapter
	{


		
		@Override
		public void widgetSelected(SelectionEvent event) {
			// Weekly mode needs at least one weekday: if this click left none checked, the widget
			// that fired the event is re-checked and an error dialog is shown, and the sync below
			// then runs with that selection restored.
			if(buttonWeekly.getSelection() && !monButton.getSelection() && !tueButton.getSelection() 
					&& !wedButton.getSelection() && !thuButton.getSelection() && !friButton.getSelection() 
					&& !satButton.getSelection() && !sunButton.getSelection())
			{
				((Button)event.widget).setSelection(true);
				MessageDialog.openError(getShell(),
						Messages.getString("DW_RepeatEntry.0"), //$NON-NLS-1$
						Messages.getString("DW_RepeatEntry.1")); //$NON-NLS-1$
			}
			if(buttonXTimes.getSelection()){
			
				
				// Storing first makes calcEndDate work from what the widgets show now rather than
				// from the last stored values.
				storeInAttr();
				GregorianCalendar temp = daishoAttr.calcEndDate();
				// A null result means the attribute gives no end date, so the to field is cleared;
				// the cast picks the GregorianCalendar overload of setDate for the null argument.
				if(temp == null){
					entryDateTo.setDate((GregorianCalendar) null);
				}else{
					entryDateTo.setDate(temp);
				}
				
			}else if(buttonToDate.getSelection()){
			
				// The first store puts the current to date into the attribute for calcRepeatTimes;
				// the second store below saves the recomputed count now shown in the spinner.
				storeInAttr();
				GregorianCalendar selectedDay = entryDateTo.getSelectedDay();
				// With no day in the to field the repeat count is left as it was.
				if(selectedDay != null){
					int n = daishoAttr.calcRepeatTimes();
					spinRepeatnTimes.setSelection(n);
				}
				storeInAttr();
				
			}else if(buttonForever.getSelection()){
				// Set to the maximum date
				entryDateTo.setDate(DT_Utils.MAX_DATE);
			}
			
			// Listeners run after the attribute has been updated, so they see the new values; the
			// changed flag set next is copied into the attribute by the next storeInAttr call.
			for(IRepeatChangedListener listener : repeatChangedListeners)
			{
				listener.handleRepeatChanged(DW_RepeatEntry.this);
			}
			isRepeatPatternChanged = true;
		}
	}

	/**
	 * Reacts to text edits in the to field. It is registered only while the to-date limit is
	 * chosen: buttonToDate's handler adds it and the forever and N-times handlers remove it. With
	 * a parsed day it writes that day into the attribute, recomputes the repeat count, notifies
	 * listeners and finally stores every widget.
	 */
	private ModifyListener modifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e)
		{
			if(entryDateTo.getSelectedGregorian() != null && 
					!entryDateTo.getText().isEmpty() && 
					entryDateTo.getText() != null){
				GregorianCalendar selectedToGregorian = entryDateTo.getSelectedDay();
				// The day goes into the attribute before calcRepeatTimes reads it, so the count
				// reflects the date just typed.
				daishoAttr.setRptToDT(selectedToGregorian.getTime());
				int n = daishoAttr.calcRepeatTimes();
				spinRepeatnTimes.setSelection(n);
				for(IRepeatChangedListener listener : repeatChangedListeners)
				{
					listener.handleRepeatChanged(DW_RepeatEntry.this);
				}
				storeInAttr();
			}
		}
	};
	/**
	 * Message patterns filled by getRepeatString through String.format; strRepeats or
	 * strNormallyRepeats becomes the first argument of the three limit patterns.
	 */
	private static final String strRepeats = Messages.getString("DW_RepeatEntry.2");
	private static final String strNormallyRepeats = Messages.getString("DW_RepeatEntry.3");
	private static final String strRepeatForever = Messages.getString("DW_RepeatEntry.39");
	private static final String strRepeatTo = Messages.getString("DW_RepeatEntry.40");
	private static final String strRepeatNTimes = Messages.getString("DW_RepeatEntry.41");
	private DW_Spinner spinAnnuallyDate_DayOfMonth;
	private Button buttonAnnualDay;
	private DW_Spinner spinDailyRepeatDays;
	private DW_RadioButton buttonEveryWorkDay;
	private DW_Combo_CT_Fix ctAnnuallyDay_Month;
	private DW_Combo_CT_Fix ctAnnuallyDayOfWeek;
	private DW_Combo_CT_Fix ctAnnuallyRankOfDay;
	private DW_Combo_CT_Fix ctAnnuallyDateMonth;
	private DW_Combo_CT_Fix ctMonthlyDayOfWeek;
	private DW_Combo_CT_Fix ctMonthlyRankOfDay;
	private Group repeatFromGroup;
	private Group repeatToGroup;
	private DW_Spinner spinRepeatnTimes;
	private StackLayout stackLayout;
	/**
	 * Shared preferences instance giving the date format of both date fields and the print formats
	 * used by getRepeatString.
	 */
	Core_Preferences prefs; 
	/**
	 * The attribute being edited, set by attachAttribute; it is null until then, and most handlers
	 * and load/store steps dereference it.
	 */
	private DA_RepeatEntry daishoAttr;
	/**
	 * Repeat attribute of the main series when the edited attribute is an exception to it; null
	 * otherwise or when no main object exists.
	 */
	private DA_RepeatEntry daishoAttrRepeatMain;
	private DW_CheckButton repeatButton;
	private Composite compRepeatAnnually;
	private Button buttonAnnualDate;
	private Button monButton;
	private Button tueButton;
	private Button wedButton;
	private Button thuButton;
	private Button friButton;
	private Button satButton;
	private Button sunButton;
	private DW_Spinner spinWeeklyRepeat;
	private CLabel everyLabel;
	private CLabel weekLabel;
	private DW_EntryDate entryDateFrom;
	private DW_EntryDate entryDateTo;
	private DW_RadioButton buttonToDate;
	private DW_RadioButton buttonForever;
	private DW_RadioButton buttonXTimes;
	private DW_RadioButton buttonDaily;
	private DW_RadioButton buttonWeekly;
	private DW_RadioButton buttonMonthly;
	private DW_RadioButton buttonAnnually;
	private CLabel patternLabel;
	private CLabel timesLabel;
	private CLabel foreverLabel;
	private Composite compRepeatWeekly;
	private Composite compRepeatDetail;
	private Composite compRepeatMonthly;
	private Composite compRepeatDaily;
	private DW_RadioButton buttonEveryDay;
	private DW_Spinner spinMonthly_DayOfMonth;
	private DW_Spinner spinMonthlyRepeat;
	private DW_RadioButton buttonMonthlyDayOfWeek;
	private DW_RadioButton buttonMonthlyDayOfMonth;
	/**
	 * Created once in the constructor and registered on many controls; loadFromAttr also calls it
	 * directly to resync.
	 */
	private CalcEndDateListener calcEndDateListener;
	private IRepeatedObject daishoObjRepeatMain;
	/**
	 * Start date-time computed by the last getRepeatString call; getStartDate returns it.
	 */
	private GregorianCalendar startDate;
	/**
	 * addRepeatChangedListener keeps duplicates out; notification follows insertion order.
	 */
	private List<IRepeatChangedListener> repeatChangedListeners = new LinkedList<IRepeatChangedListener>();
	/**
	 * Set to true by the shared listener and the date focus handler, and reset to false at the end
	 * of loadFromAttr.
	 */
	private boolean isRepeatPatternChanged;
	/**
	 * Start date-time widget of the owning entry; it supplies the default from date, and with its
	 * matching end widget the times and duration shown by getRepeatString.
	 */
	private DW_EntryDateTime reference_start;
	/**
	 * Bold font derived for the pattern label; this widget creates it and frees it in its dispose
	 * listener.
	 */
	private Font bold;
	/**
	 * May be null; when present and untimed it blocks switching repeat on.
	 */
	private DW_ComboTimedType comboUntimed;
	


	

	/**
	 * Builds the whole widget tree without attaching an attribute. Many anonymous listeners refer
	 * to fields created further down, such as entryDateTo or stackLayout; this works because they
	 * only run on user events after construction. The shared calcEndDateListener is created first
	 * so each control can register it as it is built.
	 */
	public DW_RepeatEntry(Composite parent, int style, DW_EntryDateTime startWidget, DW_ComboTimedType par_comboUntimed) throws InvalidDateFormat {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		reference_start = startWidget;
		comboUntimed = par_comboUntimed;
		prefs = Core_Preferences.getInstance();
		
		calcEndDateListener = new CalcEndDateListener();
		
		// Repeat button/group
		repeatButton = new DW_CheckButton(this, SWT.CHECK);
		// Spans both grid columns so the check box sits alone on the first row.
		repeatButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		// Turning repeat on is refused when the entry is untimed: the check is cleared again and
		// an error dialog shown. Otherwise the child controls are enabled or disabled to match and
		// listeners are notified.
		repeatButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean bRepeat = repeatButton.getSelection();
				if(bRepeat && comboUntimed != null && comboUntimed.isUntimed()){
					e.doit = false;
					MessageDialog.openError(getShell(),
							Messages.getString("DW_RepeatEntry.4"), //$NON-NLS-1$
							Messages.getString("DW_RepeatEntry.5")); //$NON-NLS-1$
					repeatButton.setSelection(false);
				}else{
					// Calls this class's own setEnabled, which toggles the child controls rather
					// than the composite itself.
					setEnabled(bRepeat);
					for(IRepeatChangedListener listener : repeatChangedListeners)
					{
						listener.handleRepeatChanged(DW_RepeatEntry.this);
					}
				}
	
				
			}
		});
		repeatButton.setText(Messages.getString("DW_RepeatEntry.38"));
		
		// Two-column row holding the from group and the repeat-to group side by side, with no side
		// margins.
		Composite toFromComposite = new Composite(this, SWT.NONE);
		toFromComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		toFromComposite.setLayout(layout);
			
		// From date
		repeatFromGroup = new Group(toFromComposite, SWT.NONE);
		repeatFromGroup.setLayout(new GridLayout());
		repeatFromGroup.setText(Messages.getString("DW_RepeatEntry.25"));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Width hint keeps the from group narrow while the to group takes the rest of the row.
		gd.widthHint = 100;
		repeatFromGroup.setLayoutData(gd);

		// The from field starts on today's date until loadFromAttr or setEnabled replaces it.
		entryDateFrom = new DW_EntryDate(repeatFromGroup, SWT.NONE, new GregorianCalendar(), prefs.getDateFormat());
		entryDateFrom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Focus-loss handler shared by the from and to fields. It repeats the N-times and to-date
		// sync of the shared listener, so a typed date takes effect when the user leaves the
		// field; in forever mode it only notifies listeners and sets the changed flag.
		FocusListener dateExitListener = new FocusAdapter(){
			public void focusLost(FocusEvent e) 
			{
				if(buttonXTimes.getSelection()){
				
					
					storeInAttr();
					GregorianCalendar temp = daishoAttr.calcEndDate();
					if(temp == null){
						entryDateTo.setDate((GregorianCalendar) null);
					}else{
						// Wrapping in java.sql.Date selects the Date overload of setDate.
						entryDateTo.setDate(new Date(temp.getTimeInMillis()));
					}
					
				}else if(buttonToDate.getSelection()){
				
					storeInAttr();
					// Stored first so calcRepeatTimes sees the from and to dates just typed.
					spinRepeatnTimes.setSelection(daishoAttr.calcRepeatTimes());
				}
				
				for(IRepeatChangedListener listener : repeatChangedListeners)
				{
					listener.handleRepeatChanged(DW_RepeatEntry.this);
				}
				isRepeatPatternChanged = true;
			}
		};
		entryDateFrom.addFocusListener(dateExitListener);
	
		// Repeat to group
		repeatToGroup = new Group(toFromComposite, SWT.NONE);
		repeatToGroup.setText(Messages.getString("DW_RepeatEntry.28"));
		repeatToGroup.setLayout(new GridLayout(3, false));
		repeatToGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		//******** Row 1: Repeat forever
		
		
		// Repeat Forever radiobutton
		buttonForever = new DW_RadioButton(repeatToGroup, SWT.RADIO);
		// Spans no extra column; the label beside it spans the other two of the three-column grid.
		buttonForever.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		buttonForever.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Leaving to-date mode stops text edits in the to field from recomputing the
				// count.
				entryDateTo.removeModifyListener(modifyListener);
			}
		});
		// Repeat Forever label
		foreverLabel = new CLabel(repeatToGroup, SWT.NONE);
		foreverLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		foreverLabel.setText(Messages.getString("DW_RepeatEntry.27")); //$NON-NLS-1$

		//******** Row 2: Repeat X Times
		
		// Repeat N Times radiobutton
		buttonXTimes = new DW_RadioButton(repeatToGroup, SWT.RADIO);
		buttonXTimes.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		buttonXTimes.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Same as for forever: in N-times mode the count drives the date, not the reverse.
				entryDateTo.removeModifyListener(modifyListener);
			}
		});
		
		// Repeat N Times spinner
		spinRepeatnTimes = new DW_Spinner(repeatToGroup, SWT.BORDER);
		spinRepeatnTimes.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		// Counts are limited to 1 through 999.
		spinRepeatnTimes.setMinimum(1);
		spinRepeatnTimes.setMaximum(999);
		spinRepeatnTimes.addSelectionListener(calcEndDateListener);
		
		// Repeat N Times label
		timesLabel = new CLabel(repeatToGroup, SWT.NONE);
		timesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		timesLabel.setText(Messages.getString("DW_RepeatEntry.26")); //$NON-NLS-1$

		//******** Row 3: Repeat To
		
		// Repeat To radiobutton
		buttonToDate = new DW_RadioButton(repeatToGroup, SWT.RADIO);
		buttonToDate.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		buttonToDate.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Typing in the to field recomputes the count only in this mode.
				entryDateTo.addModifyListener(modifyListener);
			}
		});
		
		// Repeat To date entry
		entryDateTo = new DW_EntryDate(repeatToGroup, SWT.NONE, null, prefs.getDateFormat());
		entryDateTo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Picking a date in the to field's textbox runs the shared sync, recomputing the count in
		// to-date mode.
		entryDateTo.addSelectionListenerToTextbox(calcEndDateListener);
		
		
		entryDateTo.addFocusListener(dateExitListener);
	

		
		// Picking a from day restricts the to field so it offers only days after it.
		entryDateFrom.addSelectionListenerToTextbox(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				entryDateTo.setOnlyShowDaysAfterDT(entryDateFrom.getSelectedDay());
			}
			
		});

		
		// Each limit radio gets updateMainType before the shared listener, so the matching input
		// is enabled before values are synced.
		buttonForever.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent event) {
				updateMainType(true);
			}
			
		});
		buttonForever.addSelectionListener(calcEndDateListener);
		buttonToDate.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent event) {
				updateMainType(true);
			}
			
		});
		buttonToDate.addSelectionListener(calcEndDateListener);
		buttonXTimes.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent event) {
				updateMainType(true);
			}
		});
		buttonXTimes.addSelectionListener(calcEndDateListener);
		// Tab order runs through each radio followed by its own input.
		repeatToGroup.setTabList(new Control[]{buttonForever, buttonXTimes, spinRepeatnTimes, buttonToDate, entryDateTo});
		
		// Composite for the daily, weekly, monthly, annual
		groupSelect = new Composite(this, SWT.BORDER);
		groupSelect.setLayout(new GridLayout());
		groupSelect.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		patternLabel = new CLabel(groupSelect, SWT.NONE);
		patternLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		// The derived font must be freed separately; the dispose listener below does that.
		bold = FontUtil.getBoldFont(patternLabel.getFont());
		patternLabel.setFont(bold);
		
		patternLabel.setText(Messages.getString("DW_RepeatEntry.33")); //$NON-NLS-1$
		// Daily button
		buttonDaily = new DW_RadioButton(groupSelect, SWT.RADIO);
		buttonDaily.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// Switching to daily resets the interval to 1 before prepDailyRepeat reloads the day
		// spinner from the attribute; the shared listener added next then stores the widgets.
		buttonDaily.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				stackLayout.topControl = compRepeatDaily;
				daishoAttr.getRptInterval().set(1);
				prepDailyRepeat();
				compRepeatDetail.layout();
			}
		});
		buttonDaily.addSelectionListener(calcEndDateListener);
		buttonDaily.setText(Messages.getString("DW_RepeatEntry.34")); //$NON-NLS-1$
		
		// Weekly button
		buttonWeekly = new DW_RadioButton(groupSelect, SWT.RADIO);
		buttonWeekly.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		buttonWeekly.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// Clearing the weekly pattern to 0 makes prepWeeklyRepeat fall back to the start
				// day, so exactly one box is checked: a start on a Wednesday checks only
				// Wednesday.
				stackLayout.topControl = compRepeatWeekly;
				
				daishoAttr.setWeeklyPattern(0);
				// Weekly also restarts at an interval of 1, meaning every week.
				daishoAttr.getRptInterval().set(1); 
				prepWeeklyRepeat();
				compRepeatDetail.layout();
			}
		});
		buttonWeekly.addSelectionListener(calcEndDateListener);
		buttonWeekly.setText(Messages.getString("DW_RepeatEntry.35")); //$NON-NLS-1$
		
		// Monthly button
		buttonMonthly = new DW_RadioButton(groupSelect, SWT.RADIO);
		buttonMonthly.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		buttonMonthly.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// Unlike daily and weekly, monthly keeps the stored interval and lets
				// prepMonthlyRepeat load it.
				stackLayout.topControl = compRepeatMonthly;
				
				prepMonthlyRepeat();
				compRepeatDetail.layout();
			}
		});
		buttonMonthly.addSelectionListener(calcEndDateListener);
		
		buttonMonthly.setText(Messages.getString("DW_RepeatEntry.36")); //$NON-NLS-1$
		
		// Annually button
		buttonAnnually = new DW_RadioButton(groupSelect, SWT.RADIO);
		buttonAnnually.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		buttonAnnually.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// Annual mode has no interval spinner; prepAnnuallyRepeat only picks between the
				// by-date and by-day forms.
				stackLayout.topControl = compRepeatAnnually;

				prepAnnuallyRepeat();
				compRepeatDetail.layout();
			}
		});
		buttonAnnually.addSelectionListener(calcEndDateListener);
		buttonAnnually.setText(Messages.getString("DW_RepeatEntry.37")); //$NON-NLS-1$
		
		// Group for the stackLayout
		compRepeatDetail = new Composite(this, SWT.BORDER);
		// Detail panel on the right; its StackLayout shows one of the four pattern composites at a
		// time.
		compRepeatDetail.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		stackLayout = new StackLayout();
		compRepeatDetail.setLayout(stackLayout);
		
		// stackLayout 0) Annually - by date
			{
				// The annual composite holds both annual forms; the two plain radio buttons share
				// this parent, so SWT keeps them mutually exclusive.
				compRepeatAnnually = new Composite(compRepeatDetail, SWT.NONE);
				compRepeatAnnually.setLayout(new GridLayout(3, false));
				
				// Plain SWT button, not bound to an attribute: prepAnnuallyRepeat sets it and
				// storeInAttr reads it.
				buttonAnnualDate = new Button(compRepeatAnnually, SWT.RADIO);
				buttonAnnualDate.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
				buttonAnnualDate.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent event)
					{
						
						prepAnnualDate();
					}
					



				});
				buttonAnnualDate.addSelectionListener(calcEndDateListener);
				buttonAnnualDate.setText(Messages.getString("DW_RepeatEntry.7")); //$NON-NLS-1$
				
				spinAnnuallyDate_DayOfMonth = new DW_Spinner(compRepeatAnnually, SWT.BORDER);
				spinAnnuallyDate_DayOfMonth.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
				// The range is 1 to 31 for any month; the spinner does not shorten it to the
				// chosen month.
				spinAnnuallyDate_DayOfMonth.setMaximum(31);
				spinAnnuallyDate_DayOfMonth.setMinimum(1);
				spinAnnuallyDate_DayOfMonth.addSelectionListener(calcEndDateListener);

				Label tempoLabel1 = new Label(compRepeatAnnually, SWT.CENTER|SWT.HORIZONTAL);
				tempoLabel1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
				tempoLabel1.setText(Messages.getString("DW_RepeatEntry.30")); //$NON-NLS-1$
			
				CLabel inLabel_1 = new CLabel(compRepeatAnnually, SWT.RIGHT);
				inLabel_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
				inLabel_1.setText(Messages.getString("DW_RepeatEntry.31")); //$NON-NLS-1$

				// Month combo for the by-date form; it is filled by attachAttribute and keyed with
				// a zero-based Calendar month by prepAnnualDate.
				ctAnnuallyDateMonth = new DW_Combo_CT_Fix(compRepeatAnnually, SWT.BORDER);
				ctAnnuallyDateMonth.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				ctAnnuallyDateMonth.addSelectionListener(calcEndDateListener);
			}
		
			// stackLayout 1) Annually - by day
			{
				// 2-Repeat Annually
				// the button for the rank of values: 1,2, 3, 4, last
				buttonAnnualDay = new Button(compRepeatAnnually, SWT.RADIO);
				// Radio for the by-day form: a rank, a weekday and a month.
				buttonAnnualDay.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
				buttonAnnualDay.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent event)
					{
						prepAnnualDay();
					}
				});
				buttonAnnualDay.addSelectionListener(calcEndDateListener);
				buttonAnnualDay.setText(Messages.getString("DW_RepeatEntry.8")); //$NON-NLS-1$
				
				// Rank and weekday combos, filled by attachAttribute from the same code tables as
				// the monthly combos.
				ctAnnuallyRankOfDay = new DW_Combo_CT_Fix(compRepeatAnnually, SWT.BORDER);
				ctAnnuallyRankOfDay.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				ctAnnuallyRankOfDay.addSelectionListener(calcEndDateListener);
				ctAnnuallyDayOfWeek = new DW_Combo_CT_Fix(compRepeatAnnually, SWT.BORDER);
				ctAnnuallyDayOfWeek.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				ctAnnuallyDayOfWeek.addSelectionListener(calcEndDateListener);
				CLabel inLabel = new CLabel(compRepeatAnnually, SWT.RIGHT);
				inLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
				inLabel.setText(Messages.getString("DW_RepeatEntry.9")); //$NON-NLS-1$
				// Month combo for the by-day form; it spans two columns to fill the row after its
				// label.
				ctAnnuallyDay_Month = new DW_Combo_CT_Fix(compRepeatAnnually, SWT.BORDER);
				ctAnnuallyDay_Month.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				ctAnnuallyDay_Month.addSelectionListener(calcEndDateListener);
			}
		
		
		// Group for the monthly repeats (stackLayout 2)
		{
			// Four-column grid: radio, label, spinner, unit label, for both monthly rows.
			compRepeatMonthly= new Composite(compRepeatDetail, SWT.NONE);
			compRepeatMonthly.setLayout(new GridLayout(4, false));
			
			// Day of the month
			buttonMonthlyDayOfMonth = new DW_RadioButton(compRepeatMonthly, SWT.RADIO);
			buttonMonthlyDayOfMonth.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			// Here the shared listener is registered before the prep handler, so it stores the
			// widgets before prepMonthlyRepeatDayOfMonth fills the spinner.
			buttonMonthlyDayOfMonth.addSelectionListener(calcEndDateListener);
			buttonMonthlyDayOfMonth.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent event)
				{
					prepMonthlyRepeatDayOfMonth();
				}
			});
			
			CLabel everyLabel_3_1 = new CLabel(compRepeatMonthly, SWT.NONE);
			everyLabel_3_1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			everyLabel_3_1.setBackgroundMode(SWT.INHERIT_DEFAULT);
			everyLabel_3_1.setText(Messages.getString("DW_RepeatEntry.29")); //$NON-NLS-1$

			
			spinMonthly_DayOfMonth = new DW_Spinner(compRepeatMonthly, SWT.BORDER);
			spinMonthly_DayOfMonth.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			spinMonthly_DayOfMonth.setMaximum(31);
			spinMonthly_DayOfMonth.setMinimum(1);
			// Changing the day writes it into the attribute at once and selects the day-of-month
			// radio, since picking a day implies that mode.
			spinMonthly_DayOfMonth.addSelectionListener(new SelectionAdapter()
			{
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					daishoAttr.setMonthlyPattern_DayOfMonth(spinMonthly_DayOfMonth.getSelection());
					buttonMonthlyDayOfMonth.setSelection(true);
				}
				
			});
			spinMonthly_DayOfMonth.addSelectionListener(calcEndDateListener);
			// Default day 1 until an attribute is loaded.
			spinMonthly_DayOfMonth.setSelection(1);
			CLabel dayLabel = new CLabel(compRepeatMonthly, SWT.NONE);
			dayLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			dayLabel.setText(Messages.getString("DW_RepeatEntry.10")); //$NON-NLS-1$
			// Empty label filling the first grid cell of the interval row.
			Label tempoLab2 = new Label(compRepeatMonthly, SWT.NULL);
			tempoLab2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
			
			CLabel everyLabel_3 = new CLabel(compRepeatMonthly, SWT.NONE);
			everyLabel_3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			everyLabel_3.setText(Messages.getString("DW_RepeatEntry.12")); //$NON-NLS-1$

		
			
			spinMonthlyRepeat = new DW_Spinner(compRepeatMonthly, SWT.BORDER);
			spinMonthlyRepeat.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			// Monthly interval runs from 1 to 12 months.
			spinMonthlyRepeat.setMaximum(12);
			spinMonthlyRepeat.setMinimum(1);
			spinMonthlyRepeat.addSelectionListener(calcEndDateListener);
			CLabel monthLabel = new CLabel(compRepeatMonthly, SWT.NONE);
			monthLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			monthLabel.setText(Messages.getString("DW_RepeatEntry.11")); //$NON-NLS-1$

			// Day of the week
			buttonMonthlyDayOfWeek = new DW_RadioButton(compRepeatMonthly, SWT.RADIO);
			buttonMonthlyDayOfWeek.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			// Selecting by weekday enables the rank and weekday combos and fills any combo still
			// empty.
			buttonMonthlyDayOfWeek.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent event)
				{
					prepMonthlyRepeatDayOfWeek();
				}
			});
		
			buttonMonthlyDayOfWeek.addSelectionListener(calcEndDateListener);
		
			ctMonthlyRankOfDay = new DW_Combo_CT_Fix(compRepeatMonthly, SWT.BORDER);
			ctMonthlyRankOfDay.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			ctMonthlyRankOfDay.addSelectionListener(new SelectionAdapter(){

				
				@Override
				public void widgetSelected(SelectionEvent event) {
					// Set the radiobutton in case the user changes the combo without clicking the radio button
					buttonMonthlyDayOfWeek.setSelection(true);
					
				}


			});
			ctMonthlyRankOfDay.addSelectionListener(calcEndDateListener);
			// Empty label keeps the weekday combo aligned under the rank combo.
			new Label(compRepeatMonthly, SWT.NONE);
			ctMonthlyDayOfWeek = new DW_Combo_CT_Fix(compRepeatMonthly, SWT.BORDER);
			ctMonthlyDayOfWeek.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			ctMonthlyDayOfWeek.addSelectionListener(new SelectionAdapter(){

				
				@Override
				public void widgetSelected(SelectionEvent event) {
					// Set the radiobutton in case the user changes the combo without clicking the radio button
					buttonMonthlyDayOfWeek.setSelection(true);
					
				}

			});
			ctMonthlyDayOfWeek.addSelectionListener(calcEndDateListener);	
		
			


		}
		
		// Group for the weekly repeats (stackLayout 3)
		{
			// Weekly panel: a column of seven weekday check boxes, then the interval label,
			// spinner and unit label.
			compRepeatWeekly = new Composite(compRepeatDetail, SWT.NONE);
			compRepeatWeekly.setLayout(new GridLayout(4, false));
			Composite compWeekdays = new Composite(compRepeatWeekly, SWT.NONE);
			compWeekdays.setLayout(new GridLayout());
			compWeekdays.setBackgroundMode(SWT.INHERIT_DEFAULT);
			compWeekdays.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
			
			// Weekday boxes are plain buttons not bound to an attribute; storeInAttr ORs their
			// codes into a bitmask and prepWeeklyRepeat reads it back.
			monButton = new Button(compWeekdays, SWT.CHECK);
			monButton.addSelectionListener(calcEndDateListener);
			monButton.setText(Messages.getString("DW_RepeatEntry.15"));
			tueButton = new Button(compWeekdays, SWT.CHECK);
			tueButton.addSelectionListener(calcEndDateListener);
			tueButton.setText(Messages.getString("DW_RepeatEntry.16"));
			wedButton = new Button(compWeekdays, SWT.CHECK);
			wedButton.addSelectionListener(calcEndDateListener);
			wedButton.setText(Messages.getString("DW_RepeatEntry.17"));
			thuButton = new Button(compWeekdays, SWT.CHECK);
			thuButton.addSelectionListener(calcEndDateListener);
			thuButton.setText(Messages.getString("DW_RepeatEntry.18"));
			friButton = new Button(compWeekdays, SWT.CHECK);
			friButton.addSelectionListener(calcEndDateListener);
			friButton.setText(Messages.getString("DW_RepeatEntry.19"));
			satButton = new Button(compWeekdays, SWT.CHECK);
			satButton.addSelectionListener(calcEndDateListener);
			satButton.setText(Messages.getString("DW_RepeatEntry.20"));
			sunButton = new Button(compWeekdays, SWT.CHECK);
			sunButton.addSelectionListener(calcEndDateListener);
			sunButton.setText(Messages.getString("DW_RepeatEntry.21"));
			
			everyLabel = new CLabel(compRepeatWeekly, SWT.RIGHT);
			everyLabel.setLayoutData(new GridData( SWT.CENTER, SWT.CENTER, false, false));
			
			everyLabel.setText(Messages.getString("DW_RepeatEntry.13"));
			spinWeeklyRepeat = new DW_Spinner(compRepeatWeekly, SWT.BORDER);
			// Weekly interval runs from 1 to 99 weeks, starting at 1.
			spinWeeklyRepeat.setMaximum(99);
			spinWeeklyRepeat.addSelectionListener(calcEndDateListener);
			
			spinWeeklyRepeat.setMinimum(1);
			spinWeeklyRepeat.setSelection(1);
			spinWeeklyRepeat.setLayoutData(new GridData( SWT.CENTER, SWT.CENTER, false, false));
			weekLabel = new CLabel(compRepeatWeekly, SWT.NONE);
			weekLabel.setLayoutData(new GridData( SWT.CENTER, SWT.CENTER, false, false));
			weekLabel.setText(Messages.getString("DW_RepeatEntry.14"));
		}
			
		// Group for the daily repeats (stackLayout 4)
		{
			// Daily panel: every N days, or every work day.
			compRepeatDaily = new Composite(compRepeatDetail, SWT.NONE);
			compRepeatDaily.setLayout(new GridLayout(3, false));
			
			buttonEveryDay = new DW_RadioButton(compRepeatDaily, SWT.RADIO);
			buttonEveryDay.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			buttonEveryDay.setText(Messages.getString("DW_RepeatEntry.23"));
			buttonEveryDay.addSelectionListener(new SelectionAdapter(){

				
				public void widgetSelected(SelectionEvent event)
				{
					// Every N days makes the day count editable again.
					spinDailyRepeatDays.setEnabled(true);
				}
			});
			
			
			spinDailyRepeatDays = new DW_Spinner(compRepeatDaily, SWT.BORDER);
			spinDailyRepeatDays.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			spinDailyRepeatDays.setMaximum(999);
			spinDailyRepeatDays.setMinimum(1);
			// An existing comment covers this; the shared listener added after it then stores the
			// change.
			spinDailyRepeatDays.addSelectionListener(new SelectionAdapter(){

		
				public void widgetSelected(SelectionEvent event)
				{
					// Set the radiobutton in case the user changes the spinner without clicking the radio button
					buttonEveryDay.setSelection(true);
				}
			});
			spinDailyRepeatDays.addSelectionListener(calcEndDateListener);
			
			CLabel daysLabel = new CLabel(compRepeatDaily, SWT.NONE);
			daysLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			daysLabel.setText(Messages.getString("DW_RepeatEntry.24"));
			
			buttonEveryWorkDay = new DW_RadioButton(compRepeatDaily, SWT.RADIO);
			buttonEveryWorkDay.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			buttonEveryWorkDay.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent event)
				{
					// Every work day disables and zeroes the spinner; storeInAttr then calls
					// setRepeatEveryWorkDay instead of storing the spinner.
					spinDailyRepeatDays.setEnabled(false);
					spinDailyRepeatDays.setSelection(0);
				}
			});
			buttonEveryWorkDay.addSelectionListener(calcEndDateListener);
			buttonEveryWorkDay.setText(Messages.getString("DW_RepeatEntry.22"));
			buttonEveryDay.addSelectionListener(calcEndDateListener);
			
			
		}
		// Fonts hold native resources that disposing the widget does not release, so the bold font
		// is freed here once.
		this.addDisposeListener(new DisposeListener(){

			@Override
			public void widgetDisposed(DisposeEvent e) {
				if(bold != null){
					if(!bold.isDisposed()){
						bold.dispose();
					}
				}
				
				
			}
			
		});
		
		// Weekly is shown until loadFromAttr or setEnabled chooses a panel.
		stackLayout.topControl = compRepeatWeekly; // Default is weekly
		
	}

	/**
	 * Enables the weekday form and disables the day-of-month and interval spinners. A combo that
	 * already has a selection is left as is; otherwise it takes the attribute's stored value, or
	 * when that is -1 the value derived from the repeat start, such as the start's weekday from
	 * Calendar.DAY_OF_WEEK.
	 */
	protected void prepMonthlyRepeatDayOfWeek() {
		// Checked only when assertions are enabled; the cast below relies on it.
		assert daishoAttr.getDO_DaishoObject() instanceof IRepeatedObject;

		  ctMonthlyDayOfWeek.setEnabled(true);
		  ctMonthlyRankOfDay.setEnabled(true);
		  spinMonthly_DayOfMonth.setEnabled(false);
		  spinMonthlyRepeat.setEnabled(false);
		  GregorianCalendar startDT = ((IRepeatedObject) daishoAttr.getDO_DaishoObject()).getStartRpt();
			
			 // Set the occurrence of the day of the month 
			  if(ctMonthlyRankOfDay.getSelectedObj() == null){
				  if(daishoAttr.getMonthlyPattern_OccuranceOfDay() == -1){
					  ctMonthlyRankOfDay.setKey(DT_Utils.getOccuranceofDayInMonth(startDT));
				  }else{
					  ctMonthlyRankOfDay.setKey(daishoAttr.getMonthlyPattern_OccuranceOfDay());
				  }
			  }
				
			  // Set the day of the week
			  if(ctMonthlyDayOfWeek.getSelectedObj() == null){
				  if(daishoAttr.getMonthlyPattern_DayOfWeek() == -1){
					  ctMonthlyDayOfWeek.setKey(startDT.get(Calendar.DAY_OF_WEEK  ));
				  }else{
					  ctMonthlyDayOfWeek.setKey(daishoAttr.getMonthlyPattern_DayOfWeek());
				  }
			  }
	}

	/**
	 * Enables the day-of-month form and disables the weekday combos. The spinner takes the stored
	 * day only when the attribute is in day-of-month mode and the day is not -1; otherwise it
	 * takes the start's day, so a start on the 17th shows 17.
	 */
	protected void prepMonthlyRepeatDayOfMonth() {
		assert daishoAttr.getDO_DaishoObject() instanceof IRepeatedObject;

		ctMonthlyDayOfWeek.setEnabled(false);
		  ctMonthlyRankOfDay.setEnabled(false);
		  spinMonthly_DayOfMonth.setEnabled(true);
		  spinMonthlyRepeat.setEnabled(true);
		  GregorianCalendar startDT = ((IRepeatedObject) daishoAttr.getDO_DaishoObject()).getStartRpt();
			int dayOfMonth = -1;
			if(daishoAttr.isMonthlyRptDayOfMonth()){
				dayOfMonth = daishoAttr.getMonthlyPattern_DayOfMonth();
			}
			if(dayOfMonth == -1){
				dayOfMonth = startDT.get(Calendar.DAY_OF_MONTH);
			}
			spinMonthly_DayOfMonth.setSelection(dayOfMonth);	
	}

	/**
	 * Selects the annual radios from the attribute's mode, defaults to by-date when the attribute
	 * is in neither, then fills the matching form.
	 */
	protected void prepAnnuallyRepeat() {
		
		buttonAnnualDate.setSelection(daishoAttr.isAnnualRptDate());
		buttonAnnualDay.setSelection(daishoAttr.isAnnualRptDay());
		if(!buttonAnnualDate.getSelection() && !buttonAnnualDay.getSelection()){
			buttonAnnualDate.setSelection(true);
		}
		if(buttonAnnualDate.getSelection()){
			prepAnnualDate();
		}else if(buttonAnnualDay.getSelection()){
			prepAnnualDay();
		}
		
	}

	/**
	 * Enables the by-day combos and disables the by-date inputs. Rank, weekday and month come from
	 * the attribute when it is in by-day mode; each one still -1 is derived from the repeat start.
	 * Unlike the monthly form, existing combo selections are overwritten.
	 */
	private void prepAnnualDay() {
		assert daishoAttr.getDO_DaishoObject() instanceof IRepeatedObject;

		ctAnnuallyDay_Month.setEnabled(true);
		ctAnnuallyDayOfWeek.setEnabled(true);
		ctAnnuallyRankOfDay.setEnabled(true);
		  ctAnnuallyDateMonth.setEnabled(false);
		  spinAnnuallyDate_DayOfMonth.setEnabled(false);
		  GregorianCalendar startDT = ((IRepeatedObject) daishoAttr.getDO_DaishoObject()).getStartRpt();
			int occurance = -1;
			int day_of_week = -1;
			int month = -1;
			
			// Try to set these intially to the values stored in the attribute
			if(daishoAttr.isAnnualRptDay()){
				occurance = daishoAttr.getAnnualDay_Occur();
				day_of_week = daishoAttr.getAnnualDay_DayOfWeek();
				month = daishoAttr.getAnnualDay_Month();
			}
			
			// Otherwise set these to the actual days of the event
			if(occurance == -1){
				occurance = DT_Utils.getOccuranceofDayInMonth(startDT);
			}
			if(day_of_week == -1){
				day_of_week = startDT.get(Calendar.DAY_OF_WEEK);
			}
			if(month == -1){
				// Calendar.MONTH is zero-based, so a start in March gives key 2.
				month = startDT.get(Calendar.MONTH );
			}
			
			// Set the combo values according to these values
			ctAnnuallyDay_Month.setKey(month);
			ctAnnuallyDayOfWeek.setKey(day_of_week);
			ctAnnuallyRankOfDay.setKey(occurance);
	}

	/**
	 * Enables the by-date inputs and disables the by-day combos. Day and month come from the
	 * attribute when it is in by-date mode, and each one still -1 comes from the start; a start on
	 * 5 March gives day 5 and month key 2.
	 */
	private void prepAnnualDate() {
		assert daishoAttr.getDO_DaishoObject() instanceof IRepeatedObject;

		ctAnnuallyDay_Month.setEnabled(false);
		ctAnnuallyDayOfWeek.setEnabled(false);
		ctAnnuallyRankOfDay.setEnabled(false);
		ctAnnuallyDateMonth.setEnabled(true);
		  spinAnnuallyDate_DayOfMonth.setEnabled(true);
		  GregorianCalendar startDT = ((IRepeatedObject) daishoAttr.getDO_DaishoObject()).getStartRpt();
			int dayOfMonth = -1;
			int month = -1;
			if(daishoAttr.isAnnualRptDate()){
				dayOfMonth = daishoAttr.getAnnualDate_DayOfMonth();
				month = daishoAttr.getAnnualDate_Month();
			}
			if(dayOfMonth == -1){
				dayOfMonth = startDT.get(Calendar.DAY_OF_MONTH);
			}
			if(month == -1){
				month = startDT.get(Calendar.MONTH );
			}
			spinAnnuallyDate_DayOfMonth.setSelection(dayOfMonth);
			ctAnnuallyDateMonth.setKey(month);

	}


	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		
		
		// The bold font is released by the dispose listener added in the constructor, not here.
		super.dispose();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.gui_core.widgets.IDaishoWidget#attachAttribute(com.miberex.daisho.core.attributes.DA_DaishoAttr)
	 */
	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		// Only REPEAT_ENTRY and DATETIME typed attributes are accepted; anything else throws
		// Err_InvalidAttrType before the cast below.
		if(attr.getE_Type() != E_DA_AttrType.REPEAT_ENTRY && attr.getE_Type() != E_DA_AttrType.DATETIME)
		{
			throw new Err_InvalidAttrType(attr.getE_Type().toString());
		}
		daishoAttr = (DA_RepeatEntry)attr;
		
		// For an exception to a series, the main series' repeat is kept so getRepeatString can
		// describe the main pattern's start and duration. If there is no main object,
		// daishoAttrRepeatMain is null.
		if(daishoAttr.isRepeatException()){
			// Reset first so a widget reattached to a non-exception or to an exception without a
			// main object does not keep a previous main series.
			daishoAttrRepeatMain = null;
			daishoObjRepeatMain = ((IRepeatedObject)daishoAttr.getDO_DaishoObject()).getMainRepeatObj();
			if(daishoObjRepeatMain != null){
				daishoAttrRepeatMain = daishoObjRepeatMain.getRepeat();
			}
		}else{
			daishoAttrRepeatMain = null;
		}

		// Each child widget is bound to one part of the attribute; the limit radios share the
		// limit-type part and the pattern radios share the type part, each with its own ID.
		entryDateFrom.attachAttribute(daishoAttr.getRptFromDT());
		entryDateTo.attachAttribute(daishoAttr.getRptToDT());
		repeatButton.attachAttribute(daishoAttr.getBIsRepeat());
		buttonToDate.attachAttribute(daishoAttr.getRptLimitType(), DA_RepeatEntry.E_RepeatLimitType.SET_TO_BY_DATE.getID());
		buttonXTimes.attachAttribute(daishoAttr.getRptLimitType(), DA_RepeatEntry.E_RepeatLimitType.SET_TO_N_TIMES.getID());
		buttonForever.attachAttribute(daishoAttr.getRptLimitType(), DA_RepeatEntry.E_RepeatLimitType.SET_TO_FOREVER.getID());
		spinRepeatnTimes.attachAttribute(daishoAttr.getRptN_Times());
		buttonDaily.attachAttribute(daishoAttr.getRptType(), DA_RepeatEntry.E_RepeatType.DAILY.getID());
		buttonWeekly.attachAttribute(daishoAttr.getRptType(), DA_RepeatEntry.E_RepeatType.WEEKLY.getID());
		buttonMonthly.attachAttribute(daishoAttr.getRptType(), DA_RepeatEntry.E_RepeatType.MONTHLY.getID());
		buttonAnnually.attachAttribute(daishoAttr.getRptType(), DA_RepeatEntry.E_RepeatType.ANNUALLY.getID());
		// The three interval spinners share one attribute; storeInAttr writes only the spinner of
		// the active pattern.
		spinDailyRepeatDays.attachAttribute(daishoAttr.getRptInterval());
		spinWeeklyRepeat.attachAttribute(daishoAttr.getRptInterval());
		spinMonthlyRepeat.attachAttribute(daishoAttr.getRptInterval());
		// Code tables are looked up by name on each attach; the monthly and annual combos use the
		// same tables.
		ctMonthlyRankOfDay.setCodestable(Cal_Codestables.getInstance().getCodestable("rpt_month_occ"));
		ctMonthlyDayOfWeek.setCodestable(Cal_Codestables.getInstance().getCodestable("weekdays_from_monday"));
		ctAnnuallyRankOfDay.setCodestable(Cal_Codestables.getInstance().getCodestable("rpt_month_occ"));
		ctAnnuallyDayOfWeek.setCodestable(Cal_Codestables.getInstance().getCodestable("weekdays_from_monday"));
		ctAnnuallyDay_Month.setCodestable(Cal_Codestables.getInstance().getCodestable(Cal_Codestables.MONTHS));
		ctAnnuallyDateMonth.setCodestable(Cal_Codestables.getInstance().getCodestable(Cal_Codestables.MONTHS));
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.gui_core.widgets.IDaishoWidget#loadFromAttr()
	 */
	@Override
	public void loadFromAttr() {
		// Loads the date fields, check box and radios first, then shows and prepares the active
		// pattern panel, which reads the attribute. Next come the default from date, the forever
		// display, enabling, and a direct call of the shared listener with no event to resync the
		// end date and count. The changed flag is cleared last so this resync does not count as a
		// user change.
		entryDateFrom.loadFromAttr();
		entryDateTo.loadFromAttr();
		repeatButton.loadFromAttr();
		spinRepeatnTimes.loadFromAttr();
		buttonToDate.loadFromAttr();
		buttonXTimes.loadFromAttr();
		buttonForever.loadFromAttr();
		buttonDaily.loadFromAttr();
		buttonWeekly.loadFromAttr();
		buttonMonthly.loadFromAttr();
		buttonAnnually.loadFromAttr();
		if(buttonDaily.getSelection()){
			stackLayout.topControl = compRepeatDaily;
			prepDailyRepeat();
		}else if(buttonWeekly.getSelection()){
			stackLayout.topControl = compRepeatWeekly;
			prepWeeklyRepeat();
		}else if(buttonMonthly.getSelection()){
			stackLayout.topControl = compRepeatMonthly;
			prepMonthlyRepeat();
		}else if(buttonAnnually.getSelection()){
			stackLayout.topControl = compRepeatAnnually;
			prepAnnuallyRepeat();
		}
		
		// Add a from date 
		if(entryDateFrom.getDate() == null){
			GregorianCalendar defaultStartDT = reference_start.getDateTime();
			if(defaultStartDT != null){
				entryDateFrom.setSelectedDay((GregorianCalendar) defaultStartDT.clone());
			}
		}
		
		
		// If it is set to forever, use the maximum date and leave the to text box empty
		if(buttonForever.getSelection()){
			if(entryDateTo.getDate() == null){
				entryDateTo.setDate(DT_Utils.MAX_DATE);
				entryDateTo.clearText();
			}else if(entryDateTo.getDate().equals(DT_Utils.MAX_DATE)){
				entryDateTo.clearText();
			}
		}
		
		// Runs after the check box is loaded, so the controls match the stored repeat flag.
		setEnabled(repeatButton.getSelection());
		displayRepeatDetail();
		calcEndDateListener.widgetSelected(null);
		isRepeatPatternChanged = false;
	}

	/**
	 * Loads the day spinner and the two daily radios from the attribute. The spinner is enabled
	 * only for every N days, and when the attribute is in neither mode every N days is selected by
	 * default.
	 */
	private void prepDailyRepeat() {
		spinDailyRepeatDays.loadFromAttr();
		buttonEveryDay.setSelection(daishoAttr.isDailyRepeatEveryDay());
		buttonEveryWorkDay.setSelection(daishoAttr.isDailyRepeatWorkDay());
		if(buttonEveryDay.getSelection()){
			spinDailyRepeatDays.setEnabled(true);
		}else{
			spinDailyRepeatDays.setEnabled(false);
		}
		if(!buttonEveryDay.getSelection() && !buttonEveryWorkDay.getSelection()){
			buttonEveryDay.setSelection(true);
			spinDailyRepeatDays.setEnabled(true);
		}
		
		
	}

	/**
	 * The weekly pattern is a bitmask of E_DaishoCalendar_DaysOfWeek codes; each box is checked
	 * when its code's bits are set. A pattern of 0 is replaced by the code of the start's weekday,
	 * mapped from Calendar's constants by the switch, so a Friday start checks only Friday.
	 */
	private void prepWeeklyRepeat() {
		assert daishoAttr.getDO_DaishoObject() instanceof IRepeatedObject;

		int weekPat = daishoAttr.getRptWeekPat();
		if(weekPat == 0){
			GregorianCalendar startDT = ((IRepeatedObject) daishoAttr.getDO_DaishoObject()).getStartRpt();
			switch(startDT.get(Calendar.DAY_OF_WEEK)){
				case Calendar.SUNDAY:
					weekPat = E_DaishoCalendar_DaysOfWeek.SUNDAY.code();
					break;
				case Calendar.MONDAY:
					weekPat = E_DaishoCalendar_DaysOfWeek.MONDAY.code();
					break;
				case Calendar.TUESDAY:
					weekPat = E_DaishoCalendar_DaysOfWeek.TUESDAY.code();
					break;
				case Calendar.WEDNESDAY:
					weekPat = E_DaishoCalendar_DaysOfWeek.WEDNESDAY.code();
					break;
				case Calendar.THURSDAY:
					weekPat = E_DaishoCalendar_DaysOfWeek.THURSDAY.code();
					break;
				case Calendar.FRIDAY:
					weekPat = E_DaishoCalendar_DaysOfWeek.FRIDAY.code();
					break;
				case Calendar.SATURDAY:
					weekPat = E_DaishoCalendar_DaysOfWeek.SATURDAY.code();
					break;
				default:
					break;
			}
		}
		monButton.setSelection((weekPat & E_DaishoCalendar_DaysOfWeek.MONDAY.code()) != 0);
		tueButton.setSelection((weekPat & E_DaishoCalendar_DaysOfWeek.TUESDAY.code()) != 0);
		wedButton.setSelection((weekPat & E_DaishoCalendar_DaysOfWeek.WEDNESDAY.code()) != 0);
		thuButton.setSelection((weekPat & E_DaishoCalendar_DaysOfWeek.THURSDAY.code()) != 0);
		friButton.setSelection((weekPat & E_DaishoCalendar_DaysOfWeek.FRIDAY.code()) != 0);
		satButton.setSelection((weekPat & E_DaishoCalendar_DaysOfWeek.SATURDAY.code()) != 0);
		sunButton.setSelection((weekPat & E_DaishoCalendar_DaysOfWeek.SUNDAY.code()) != 0);

		// Loaded last so the interval shows the attribute's value after the boxes are set.
		spinWeeklyRepeat.loadFromAttr();
	}

	/**
	 * Selects the monthly radios from the attribute's mode, defaults to day of month when neither
	 * is set, fills that form, then loads the interval.
	 */
	private void prepMonthlyRepeat() {
		buttonMonthlyDayOfMonth.setSelection(daishoAttr.isMonthlyRptDayOfMonth());
		buttonMonthlyDayOfWeek.setSelection(daishoAttr.isMonthlyRptDayOfWeek());
		if(!buttonMonthlyDayOfMonth.getSelection() && !buttonMonthlyDayOfWeek.getSelection()){
			buttonMonthlyDayOfMonth.setSelection(true);
		}
		if(buttonMonthlyDayOfMonth.getSelection()){
			prepMonthlyRepeatDayOfMonth();
		}else if(buttonMonthlyDayOfWeek.getSelection()){
			prepMonthlyRepeatDayOfWeek();
		}
		spinMonthlyRepeat.loadFromAttr();
		
	}


	/**
	 * Show/hide the daily, weekly, monthly, or annually stack frame
	 */
	private void displayRepeatDetail() {
		
		// When no pattern radio is selected the shown panel stays as it is, but the layout is
		// still refreshed so a change made by earlier code becomes visible.
		if(buttonDaily.getSelection()){
			stackLayout.topControl = compRepeatDaily;
		}else if(buttonWeekly.getSelection()){
			stackLayout.topControl = compRepeatWeekly;
		}else if(buttonMonthly.getSelection()){
			stackLayout.topControl = compRepeatMonthly;
		}else if(buttonAnnually.getSelection()){
			stackLayout.topControl = compRepeatAnnually;
		}
		compRepeatDetail.layout();
	}
	
	/**
	 * Enables the three limit radios by the flag, then enables only the input that belongs to the
	 * selected limit. Forever also clears the to field; with no limit selected the inputs keep
	 * their state.
	 */
	private void updateMainType(boolean repeat){
		buttonToDate.setEnabled(repeat);
		buttonXTimes.setEnabled(repeat);
		buttonForever.setEnabled(repeat);
		if(buttonToDate.getSelection()){
			entryDateTo.setEnabled(repeat);
			spinRepeatnTimes.setEnabled(false);
		}else if(buttonXTimes.getSelection()){
			entryDateTo.setEnabled(false);
			spinRepeatnTimes.setEnabled(repeat);
		}else if(buttonForever.getSelection()){
			entryDateTo.setEnabled(false);
			entryDateTo.setDate((GregorianCalendar) null);
			spinRepeatnTimes.setEnabled(false);
		}
	}
	/* (non-Javadoc)
	 * @see com.miberex.daisho.gui_core.widgets.IDaishoWidget#storeInAttr()
	 */
	@Override
	public void storeInAttr() {
		// Writes in a fixed order: dates, repeat flag, end-of-day adjustment, limit radios, count,
		// pattern radios, the active pattern's details, and last the changed flag. In forever mode
		// MAX_DATE is put into the to field first so that value is what gets stored.
		entryDateFrom.storeInAttr();
		if(buttonForever.getSelection()){
			
			// Store the maximum date
			entryDateTo.setDate(DT_Utils.MAX_DATE);
		}
		entryDateTo.storeInAttr();
		
		
		
		repeatButton.storeInAttr();
		
		// Set the to date to the end of the day
		GregorianCalendar toDate = daishoAttr.getRptToDT().getObj();
		if(toDate != null)
		daishoAttr.getRptToDT().set(DT_Utils.setToEndOfDay(toDate));
		buttonToDate.storeInAttr();
		buttonXTimes.storeInAttr();
		buttonForever.storeInAttr();
		spinRepeatnTimes.storeInAttr();
		buttonDaily.storeInAttr();
		buttonWeekly.storeInAttr();
		buttonMonthly.storeInAttr();
		buttonAnnually.storeInAttr();
		// Daily stores either the work-day setting or the day interval, never both.
		if(buttonDaily.getSelection()){
			if(buttonEveryWorkDay.getSelection()){
				daishoAttr.setRepeatEveryWorkDay();
			}else{
				spinDailyRepeatDays.storeInAttr();
			}
		}else if(buttonWeekly.getSelection()){
			// Weekly ORs the checked days into one bitmask; Monday and Wednesday checked give
			// MONDAY.code() | WEDNESDAY.code(), and the interval is stored after it.
			int days = 0;
			days = 0
					| (monButton.getSelection() ? E_DaishoCalendar_DaysOfWeek.MONDAY.code() : 0)
			 		| (tueButton.getSelection() ? E_DaishoCalendar_DaysOfWeek.TUESDAY.code() : 0)
			 		| (wedButton.getSelection() ? E_DaishoCalendar_DaysOfWeek.WEDNESDAY.code() : 0)
					| (thuButton.getSelection() ? E_DaishoCalendar_DaysOfWeek.THURSDAY.code() : 0)
					| (friButton.getSelection() ? E_DaishoCalendar_DaysOfWeek.FRIDAY.code() : 0)
					| (satButton.getSelection() ? E_DaishoCalendar_DaysOfWeek.SATURDAY.code() : 0)
					| (sunButton.getSelection() ? E_DaishoCalendar_DaysOfWeek.SUNDAY.code() : 0);
			daishoAttr.setWeeklyPattern(days);
			spinWeeklyRepeat.storeInAttr();
		}else if(buttonMonthly.getSelection()){
			
			spinMonthlyRepeat.storeInAttr();
			if(buttonMonthlyDayOfMonth.getSelection()){
				daishoAttr.setMonthlyPattern_DayOfMonth(spinMonthly_DayOfMonth.getSelection());
			}else if(buttonMonthlyDayOfWeek.getSelection()){
				// An empty rank combo falls back to code 1 and an empty weekday combo to code 2.
				int occurance;
				if(ctMonthlyRankOfDay.getSelectedObj() == null){
					occurance = 1;
				}else{
					occurance = ctMonthlyRankOfDay.getSelectedObj().getIntCode();
				}
				int day;
				if(ctMonthlyDayOfWeek.getSelectedObj() == null){
					day = 2;
				}else{
					day = ctMonthlyDayOfWeek.getSelectedObj().getIntCode();
				}
				daishoAttr.setMonthlyPattern_DayOfWeek(occurance, day);
			}
		}else if(buttonAnnually.getSelection()){
			
			
			// Annual stores the by-date or by-day values read straight from the spinner and
			// combos' selected codes.
			if(buttonAnnualDate.getSelection()){
				daishoAttr.setAnnualPatternDate(spinAnnuallyDate_DayOfMonth.getSelection(),
												ctAnnuallyDateMonth.getSelectedObj().getIntCode());
			}else if(buttonAnnualDay.getSelection()){
				daishoAttr.setAnnualPatternDay(	ctAnnuallyRankOfDay.getSelectedObj().getIntCode(), 
												ctAnnuallyDayOfWeek.getSelectedObj().getIntCode(),
												ctAnnuallyDay_Month.getSelectedObj().getIntCode());
			}
		}
		// Copies the flag as it stands now; loadFromAttr resets it to false.
		daishoAttr.setRepeatPatternModified(	isRepeatPatternChanged);
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.gui_core.widgets.IDaishoWidget#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean bRepeat) {

		// Overrides Control.setEnabled without calling super, so this composite and the repeat
		// check box stay enabled while the repeat inputs follow the flag.
		entryDateFrom.setEnabled(bRepeat);
		entryDateTo.setEnabled(bRepeat);
		buttonDaily.setEnabled(bRepeat);
		buttonWeekly.setEnabled(bRepeat);
		buttonMonthly.setEnabled(bRepeat);
		buttonAnnually.setEnabled(bRepeat);
		
		monButton.setEnabled(bRepeat);
		tueButton.setEnabled(bRepeat);
		wedButton.setEnabled(bRepeat);
		thuButton.setEnabled(bRepeat);
		friButton.setEnabled(bRepeat);
		satButton.setEnabled(bRepeat);					
		sunButton.setEnabled(bRepeat);					
		spinRepeatnTimes.setEnabled(bRepeat);
		spinWeeklyRepeat.setEnabled(bRepeat);
		if(bRepeat){
			// Enabling with no from date fills it from the repeat start of the edited object.
			assert daishoAttr.getDO_DaishoObject() instanceof IRepeatedObject;
			if(entryDateFrom.getDate() == null){
				GregorianCalendar defaultStartDT = ((IRepeatedObject)daishoAttr.getDO_DaishoObject()).getStartRpt();
				entryDateFrom.setDate(new Date(defaultStartDT.getTimeInMillis()));
			}
			timesLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			foreverLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			everyLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			weekLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			displayRepeatDetail();
		}else{
			// Disabling shows the weekly panel, clears the from date and greys the labels.
			stackLayout.topControl = compRepeatWeekly;
			compRepeatDetail.layout();
			entryDateFrom.setDate((GregorianCalendar) null);
			timesLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
			foreverLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
			everyLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
			weekLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));

		}
		// Runs last so the to field and count spinner end up enabled only for the selected limit,
		// overriding the blanket enabling above.
		updateMainType(bRepeat);
	}

	/**
	 * Ignores a listener already registered, so each one is notified once per change.
	 */
	public void addRepeatChangedListener(IRepeatChangedListener listener){
		if(!repeatChangedListeners.contains(listener))
			repeatChangedListeners.add(listener);
	}
	/**
	 * Removing an unregistered listener does nothing.
	 */
	public void removeRepeatChangedListener(IRepeatChangedListener listener){
		if(repeatChangedListeners.contains(listener))
			repeatChangedListeners.remove(listener);
	}

	/**
	 * Used for updating the repeat attribute in the data layer 
	 * @return the attached repeat attribute
	 */
	public DA_RepeatEntry getRepeatEntry() {
		
		return daishoAttr;
	}
	/**
	 * This returns "" when repeat is off. It also records startDate as a side effect, which
	 * getStartDate relies on. An exception uses the main series' start and duration. The end time
	 * is the start plus the minutes between the entry's start and end fields; for example, a 09:00
	 * start with an end field 90 minutes later gives 10:30.
	 */
	public String getRepeatString() {
		if(!repeatButton.getSelection()){
			return "";
		}
		String ret = "";
		String str = "";
		
		String repeat = "";
		// The leading word is empty when the attribute itself is not a repeat, and reads
		// normally-repeats for an exception.
		if(daishoAttr.isRepeat()){
			if(daishoAttr.isRepeatException()){
				repeat = strNormallyRepeats;
			}else{
				repeat = strRepeats;
			}
		}
		GregorianCalendar startDt;
		GregorianCalendar endDt;
		// An exception shows the main series' from date-time and its stored duration.
		if(daishoAttr.isRepeatException() && daishoAttrRepeatMain != null){
			startDt = daishoAttrRepeatMain.getRptFromDT().getObj();
			startDate = startDt;
			endDt = (GregorianCalendar)startDt.clone();
			endDt.add(Calendar.MINUTE, daishoAttrRepeatMain.getDurationInMin());
		}else{
			
			// Without a start in the entry widget, the object's repeat start is used.
			GregorianCalendar entryStart = reference_start.getDateTime();
			if(entryStart == null){
				entryStart = ((IRepeatedObject)daishoAttr.getDO_DaishoObject()).getStartRpt();
			}
			startDt = daishoAttr.getRptFromDT().getObj();
			if(startDt == null){
				startDt = (GregorianCalendar) entryStart.clone();
			}else{
				// the from date holds the day only; the times are those of the entry's start
				startDt = (GregorianCalendar) startDt.clone();
				startDt.set(Calendar.HOUR_OF_DAY, entryStart.get(Calendar.HOUR_OF_DAY));
				startDt.set(Calendar.MINUTE, entryStart.get(Calendar.MINUTE));
			}
			startDate = startDt;
		
			endDt = (GregorianCalendar) startDt.clone();
			// the duration is the one between the entry's start and end fields, as they stand
			GregorianCalendar entryEnd = reference_start.getCorresp_EndWiget() == null ? null : reference_start.getCorresp_EndWiget().getDateTime();
			// Without an end widget or end value, the attribute's stored duration in minutes is
			// added instead.
			endDt.add(Calendar.MINUTE, entryEnd == null ? daishoAttr.getDurationInMin() : DT_Utils.calcDurationInMin(entryStart, entryEnd));
		}
		// The from date shown comes from the field when it has a day, otherwise from the
		// attribute.
		GregorianCalendar temp = entryDateFrom.getSelectedDay();
		Date repeatFromDate;
		if(temp != null){
			repeatFromDate =  new Date(temp.getTimeInMillis());
		}else{
			repeatFromDate = new Date(daishoAttr.getRptFromDT().getObj().getTimeInMillis());
		}
		
		// With no limit radio selected the summary stays empty.
		if(buttonForever.getSelection()){

			str = String.format(strRepeatForever, repeat, 
					String.format(prefs.getDatePrintFormat(), repeatFromDate),
					String.format(prefs.getTimePrintFormat(), startDt),
					String.format(prefs.getTimePrintFormat(), endDt));
		}else if(buttonToDate.getSelection()){
			
			str = String.format(strRepeatTo, repeat, 
					String.format(prefs.getDatePrintFormat(), repeatFromDate),
					String.format(prefs.getDatePrintFormat(), daishoAttr.calcEndDate()),
					String.format(prefs.getTimePrintFormat(), startDt),
					String.format(prefs.getTimePrintFormat(), endDt));

		}else if(buttonXTimes.getSelection()){

			str = String.format(strRepeatNTimes, repeat, 
					String.format(prefs.getDatePrintFormat(), repeatFromDate),
					String.format(prefs.getTimePrintFormat(), startDt),
					String.format(prefs.getTimePrintFormat(), endDt),
					spinRepeatnTimes.getSelection()); // an int
		}
		

		ret+=str;

		return ret;
	}
	
	
	/**
	 * @return if the repeat pattern was changed since this object was first loaded
	 */
	public boolean isRepeatPatternChanged(){
		return isRepeatPatternChanged;
	}

	public boolean isRepeat() {
		return repeatButton.getSelection();
	}
	
	/**
	 * Builds the summary only for its side effect on startDate; with repeat off that is skipped
	 * and the previous value, possibly null, is returned.
	 */
	public GregorianCalendar getStartDate(){
		this.getRepeatString();
		return startDate;
	}

	/**
	 * Changes the repeat check box's enablement only while repeat is off and returns true; with
	 * repeat on nothing changes and it returns false.
	 */
	public boolean setRepeatEnabled(boolean value)
	{
		if(!this.isRepeat())
		{
			this.repeatButton.setEnabled(value);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Repeat off counts as showing once. Forever always shows; to-date needs calcRepeatTimes of at
	 * least 1; any other limit uses the count spinner.
	 */
	public boolean repeatShowsAtLeastOnce(){
		if(this.isRepeat()){
			if(buttonForever.getSelection()){
				return true;
			}else if(buttonToDate.getSelection()){
				int n = daishoAttr.calcRepeatTimes();
				if(n >= 1){
					return true;
				}else{
					return false;
				}
			}else{
				if(spinRepeatnTimes.getSelection() >= 1){
					return true;
				}else{
					return false;
				}
			}
		}else{
			return true;
		}
	}

	/**
	 * Returns the monthly day-of-month spinner's day when repeat is on and that radio is selected,
	 * otherwise -1. It checks only that radio, not whether monthly is the active pattern.
	 */
	public int getRepeatOnLastDaysOfMonth() {
		
		if(this.isRepeat()){
			if(buttonMonthlyDayOfMonth.getSelection()){
				return spinMonthly_DayOfMonth.getSelection();
			}else{
				return -1;
			}
		}else{
			return -1;
		}
		
	}
}
