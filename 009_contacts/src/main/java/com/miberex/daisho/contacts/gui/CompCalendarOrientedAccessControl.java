/*
 * Builds an SWT panel for calendar access settings, with every widget placed by fixed pixel
 * bounds. It has one "access to all" check box, a row of five permission check boxes, and seven
 * day rows, each with a check box and a start and end time entry. The enabled flags of these
 * widgets are the only state the listeners share. At first the permission boxes and all time
 * entries are disabled while the day boxes stay enabled. Checking the global box, once a confirm
 * dialog is accepted, reverses that split; unchecking restores it, and each day box then enables
 * or disables its own pair of time entries.
 */
package com.miberex.daisho.contacts.gui;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.gui_core.widgets.DW_CheckButton;
import com.miberex.daisho.gui_core.widgets.DW_EntryTime;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Extends Composite, so the checkSubclass override below is needed for SWT to allow the subclass;
 * child widgets are created with this composite as their parent.
 */
public class CompCalendarOrientedAccessControl extends Composite implements IDaishoWidget {
	/**
	 * Built in a field initializer, which Java runs right after super(parent, style) and before
	 * the constructor body. So this box is this composite's first child. Its listener reads fields
	 * that are assigned later in the constructor, so it relies on selection events only arriving
	 * after construction is done, as user clicks do.
	 */
	private Button AccessToAll = new Button(this, SWT.CHECK);
	/**
	 * The five permission check boxes (view, Read, Create, edit, delete) are enabled only while
	 * AccessToAll is checked and confirmed; initValue and unchecking AccessToAll disable them.
	 */
	private DW_CheckButton viewButton;
	private DW_CheckButton ReadButton;
	private DW_CheckButton CreateButton;
	private DW_CheckButton editButton;
	private DW_CheckButton deleteButton;
	/**
	 * The day check boxes, one per row labelled Mo to So. Each one drives the enabled state of its
	 * own from/to entry pair, and all seven are disabled while AccessToAll is checked.
	 */
	private DW_CheckButton MoButton;
	private DW_CheckButton DiButton;
	private DW_CheckButton MiButton;
	private DW_CheckButton DoButton;
	private DW_CheckButton FrButton;
	private DW_CheckButton SaButton;
	private DW_CheckButton SoButton;
	/**
	 * Start-time entries, one per day row in the same order as the day buttons, all in the column
	 * at x=185.
	 */
	private DW_EntryTime MoentryTime_from;
	private DW_EntryTime DientryTime_from;
	private DW_EntryTime MientryTime_from;
	private DW_EntryTime DoentryTime_from;
	private DW_EntryTime FrentryTime_from;
	private DW_EntryTime SaentryTime_from;
	private DW_EntryTime SoentryTime_from;
	/**
	 * End-time entries in the column at x=260. Each is paired with the start entry that has the
	 * same day prefix.
	 */
	private DW_EntryTime MoentryTime_To;
	private DW_EntryTime DientryTime_To;
	private DW_EntryTime MientryTime_To;
	private DW_EntryTime DoentryTime_To;
	private DW_EntryTime FrentryTime_To;
	private DW_EntryTime SaentryTime_To;
	private DW_EntryTime SoentryTime_To;
	/**
	 * Creates each child with hard-coded setBounds rectangles and no layout manager, so moving a
	 * widget means editing its coordinates. Listeners are attached as each widget is made.
	 * initValue must stay last because it touches every widget field and would hit null fields if
	 * called earlier.
	 */
	public CompCalendarOrientedAccessControl(Composite parent, int style) {
		super(parent, style);
		
		this.AccessToAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// SWT has already toggled a check button when widgetSelected runs, so getSelection
				// gives the new state.
				if(CompCalendarOrientedAccessControl.this.AccessToAll.getSelection() == true){
					// openConfirm blocks until the user answers and returns true only when the
					// dialog is confirmed.
					boolean yesClicked = MessageDialog.openConfirm(getShell(),Messages.getString("CompCalendarOrientedAccessControl.1"),Messages.getString("CompCalendarOrientedAccessControl.2")); //$NON-NLS-1$ //$NON-NLS-2$
					if(yesClicked == true){
						// Confirmed: the permission boxes become editable and the whole day/time
						// area is locked. The day boxes keep their checked state, which the
						// unchecked branch reads later to decide which entries to re-enable.
						CompCalendarOrientedAccessControl.this.viewButton.setEnabled(true);
						CompCalendarOrientedAccessControl.this.ReadButton.setEnabled(true);
						CompCalendarOrientedAccessControl.this.CreateButton.setEnabled(true);
						CompCalendarOrientedAccessControl.this.editButton.setEnabled(true);
						CompCalendarOrientedAccessControl.this.deleteButton.setEnabled(true);
						CompCalendarOrientedAccessControl.this.MoButton.setEnabled(false);
						CompCalendarOrientedAccessControl.this.DiButton.setEnabled(false);
						CompCalendarOrientedAccessControl.this.MiButton.setEnabled(false);
						CompCalendarOrientedAccessControl.this.DoButton.setEnabled(false);
						CompCalendarOrientedAccessControl.this.FrButton.setEnabled(false);
						CompCalendarOrientedAccessControl.this.SaButton.setEnabled(false);
						CompCalendarOrientedAccessControl.this.SoButton.setEnabled(false);
						CompCalendarOrientedAccessControl.this.MoentryTime_from.setEnabled(false);
						CompCalendarOrientedAccessControl.this.DientryTime_from.setEnabled(false);
						CompCalendarOrientedAccessControl.this.MientryTime_from.setEnabled(false);
						CompCalendarOrientedAccessControl.this.DoentryTime_from.setEnabled(false);
						CompCalendarOrientedAccessControl.this.FrentryTime_from.setEnabled(false);
						CompCalendarOrientedAccessControl.this.SaentryTime_from.setEnabled(false);
						CompCalendarOrientedAccessControl.this.SoentryTime_from.setEnabled(false);
						CompCalendarOrientedAccessControl.this.MoentryTime_To.setEnabled(false);
						CompCalendarOrientedAccessControl.this.DientryTime_To.setEnabled(false);
						CompCalendarOrientedAccessControl.this.MientryTime_To.setEnabled(false);
						CompCalendarOrientedAccessControl.this.DoentryTime_To.setEnabled(false);
						CompCalendarOrientedAccessControl.this.FrentryTime_To.setEnabled(false);
						CompCalendarOrientedAccessControl.this.SaentryTime_To.setEnabled(false);
						CompCalendarOrientedAccessControl.this.SoentryTime_To.setEnabled(false);
					}
					else
					{
						// Declined: the tick is taken back. Calling setSelection on an SWT button
						// raises no selection event, so this does not re-enter the listener.
						CompCalendarOrientedAccessControl.this.AccessToAll.setSelection(false);
					}
				}
				else{
					// Unchecked: each day box is enabled again, but its time entries come back
					// only if that day is still checked. Entries of unchecked days stay disabled
					// as the checked branch left them. Example: with only Mo and Fr checked, four
					// entries are enabled and ten stay disabled.
					CompCalendarOrientedAccessControl.this.MoButton.setEnabled(true);
					if(CompCalendarOrientedAccessControl.this.MoButton.getSelection() == true)
					{
						CompCalendarOrientedAccessControl.this.MoentryTime_from.setEnabled(true);
						CompCalendarOrientedAccessControl.this.MoentryTime_To.setEnabled(true);
					}
					CompCalendarOrientedAccessControl.this.DiButton.setEnabled(true);
					if(CompCalendarOrientedAccessControl.this.DiButton.getSelection() == true)
					{
						CompCalendarOrientedAccessControl.this.DientryTime_from.setEnabled(true);
						CompCalendarOrientedAccessControl.this.DientryTime_To.setEnabled(true);
					}
					CompCalendarOrientedAccessControl.this.MiButton.setEnabled(true);
					if(CompCalendarOrientedAccessControl.this.MiButton.getSelection() == true)
					{
						CompCalendarOrientedAccessControl.this.MientryTime_from.setEnabled(true);
						CompCalendarOrientedAccessControl.this.MientryTime_To.setEnabled(true);
					}
					CompCalendarOrientedAccessControl.this.DoButton.setEnabled(true);
					if(CompCalendarOrientedAccessControl.this.DoButton.getSelection() == true)
					{
						CompCalendarOrientedAccessControl.this.DoentryTime_from.setEnabled(true);
						CompCalendarOrientedAccessControl.this.DoentryTime_To.setEnabled(true);
					}
					CompCalendarOrientedAccessControl.this.FrButton.setEnabled(true);
					if(CompCalendarOrientedAccessControl.this.FrButton.getSelection() == true)
					{
						CompCalendarOrientedAccessControl.this.FrentryTime_from.setEnabled(true);
						CompCalendarOrientedAccessControl.this.FrentryTime_To.setEnabled(true);
					}
					CompCalendarOrientedAccessControl.this.SaButton.setEnabled(true);
					if(CompCalendarOrientedAccessControl.this.SaButton.getSelection() == true)
					{
						CompCalendarOrientedAccessControl.this.SaentryTime_from.setEnabled(true);
						CompCalendarOrientedAccessControl.this.SaentryTime_To.setEnabled(true);
					}
					CompCalendarOrientedAccessControl.this.SoButton.setEnabled(true);
					if(CompCalendarOrientedAccessControl.this.SoButton.getSelection() == true)
					{
						CompCalendarOrientedAccessControl.this.SoentryTime_from.setEnabled(true);
						CompCalendarOrientedAccessControl.this.SoentryTime_To.setEnabled(true);
					}
					// The permission boxes are locked whenever AccessToAll is off, the same state
					// initValue sets up.
					CompCalendarOrientedAccessControl.this.viewButton.setEnabled(false);
					CompCalendarOrientedAccessControl.this.ReadButton.setEnabled(false);
					CompCalendarOrientedAccessControl.this.CreateButton.setEnabled(false);
					CompCalendarOrientedAccessControl.this.editButton.setEnabled(false);
					CompCalendarOrientedAccessControl.this.deleteButton.setEnabled(false);
				}
			}
		});
		// Every translatable text here is looked up in Messages by key; the day abbreviations
		// further down are literal strings.
		AccessToAll.setText(Messages.getString("CompCalendarOrientedAccessControl.3")); //$NON-NLS-1$
		AccessToAll.setBounds(10, 18, 161, 29);
		
		// Header labels sit at y=13 above their check boxes at y=32. Each label and box pair is
		// lined up only by matching x values by hand.
		Label viewLabel = new Label(this, SWT.NONE);
		viewLabel.setAlignment(SWT.CENTER);
		viewLabel.setText(Messages.getString("CompCalendarOrientedAccessControl.4")); //$NON-NLS-1$
		viewLabel.setBounds(175, 13, 53, 13);
		
		this.viewButton = new DW_CheckButton(this, SWT.NONE);
		this.viewButton.setBounds(189, 32, 20, 18);
		
		Label ReadLabel = new Label(this, SWT.NONE);
		ReadLabel.setBounds(236, 13, 29, 13);
		ReadLabel.setText(Messages.getString("CompCalendarOrientedAccessControl.5")); //$NON-NLS-1$
		
		this.ReadButton = new DW_CheckButton(this, SWT.NONE);
		this.ReadButton.setBounds(240, 32, 20, 18);
		
		Label CreateLabel = new Label(this, SWT.NONE);
		CreateLabel.setBounds(281, 13, 40, 13);
		CreateLabel.setText(Messages.getString("CompCalendarOrientedAccessControl.6")); //$NON-NLS-1$
		
		this.CreateButton = new DW_CheckButton(this, SWT.NONE);
		this.CreateButton.setBounds(291, 32, 20, 18);
		
		Label EditLabel = new Label(this, SWT.NONE);
		EditLabel.setAlignment(SWT.CENTER);
		EditLabel.setBounds(327, 13, 52, 13);
		EditLabel.setText(Messages.getString("CompCalendarOrientedAccessControl.7")); //$NON-NLS-1$
		
		Label DeleteLabel = new Label(this, SWT.NONE);
		DeleteLabel.setBounds(390, 13, 40, 13);
		DeleteLabel.setText(Messages.getString("CompCalendarOrientedAccessControl.8")); //$NON-NLS-1$
		
		this.editButton = new DW_CheckButton(this, SWT.NONE);
		this.editButton.setBounds(342, 32, 20, 18);
		
		this.deleteButton = new DW_CheckButton(this, SWT.NONE);
		this.deleteButton.setBounds(393, 32, 20, 18);
		
		// Heading for the day section, which starts below the permission row.
		Label accessDatesAndLabel = new Label(this, SWT.NONE);
		accessDatesAndLabel.setText(Messages.getString("CompCalendarOrientedAccessControl.9")); //$NON-NLS-1$
		accessDatesAndLabel.setBounds(25, 55, 144, 13);
		
		// Each day listener copies its box's checked state onto both entries of its row;
		// widgetDefaultSelected is left empty. Rows run 24 pixels apart from y=81 (81, 105, 129,
		// 153, 177), then Sa at 202 and So at 226.
		MoButton = new DW_CheckButton(this, SWT.CHECK);
		MoButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// Unchecked disables both entries and checked enables them, so the pair always
				// follows the box while AccessToAll is off.
				if(MoButton.getSelection() == false)
				{
					MoentryTime_from.setEnabled(false);
					MoentryTime_To.setEnabled(false);
				}
				else
				{
					MoentryTime_from.setEnabled(true);
					MoentryTime_To.setEnabled(true);	
				}
			}

			
		});
		MoButton.setBounds(63, 81, 20, 18);
		
		DiButton = new DW_CheckButton(this, SWT.CHECK);
		DiButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				if(DiButton.getSelection() == false)
				{
					DientryTime_from.setEnabled(false);
					DientryTime_To.setEnabled(false);
				}
				else
				{
					DientryTime_from.setEnabled(true);
					DientryTime_To.setEnabled(true);
					
				}
			}
			
		});
		DiButton.setBounds(63, 105, 20, 18);
		
		// Mi through So are created with style SWT.NONE, while Mo and Di pass SWT.CHECK. What
		// DW_CheckButton does with the style is decided inside that class.
		MiButton = new DW_CheckButton(this, SWT.NONE);
		MiButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			public void widgetSelected(SelectionEvent e) {
				if(MiButton.getSelection() == false)
				{
					MientryTime_from.setEnabled(false);
					MientryTime_To.setEnabled(false);
				}
				else
				{
					MientryTime_from.setEnabled(true);
					MientryTime_To.setEnabled(true);
					
				}
				
			}
			
		});
		MiButton.setBounds(63, 129, 20, 18);
		
		DoButton = new DW_CheckButton(this, SWT.NONE);
		DoButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {

			}

			public void widgetSelected(SelectionEvent e) {
				if(DoButton.getSelection() == false)
				{
					DoentryTime_from.setEnabled(false);
					DoentryTime_To.setEnabled(false);
				}
				else
				{ 
					DoentryTime_from.setEnabled(true);
					DoentryTime_To.setEnabled(true);

				}
			}
		});
		DoButton.setBounds(63, 153, 20, 18);
		
		FrButton = new DW_CheckButton(this, SWT.NONE);
		FrButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			public void widgetSelected(SelectionEvent e) {
				if(FrButton.getSelection() == false)
				{
					FrentryTime_from.setEnabled(false);
					FrentryTime_To.setEnabled(false);
				}
				
				else{
					FrentryTime_from.setEnabled(true);
					FrentryTime_To.setEnabled(true);
				}
			}
			
		});
		FrButton.setBounds(63, 177, 20, 18);
		
		
		SaButton = new DW_CheckButton(this, SWT.NONE);
		SaButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			public void widgetSelected(SelectionEvent e) {
				if(SaButton.getSelection() == false)
				{
					SaentryTime_from.setEnabled(false);
					SaentryTime_To.setEnabled(false);
				}
				else
				{
					SaentryTime_from.setEnabled(true);
					SaentryTime_To.setEnabled(true);
				}
			}
			
		});
		SaButton.setBounds(63, 202, 20, 18);
		SoButton = new DW_CheckButton(this, SWT.NONE);
		SoButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			public void widgetSelected(SelectionEvent e) {
				if(SoButton.getSelection() == false)
				{
					SoentryTime_from.setEnabled(false);
					SoentryTime_To.setEnabled(false);
				}
				else
				{
					SoentryTime_from.setEnabled(true);
					SoentryTime_To.setEnabled(true);
				}
			}
		});
		SoButton.setBounds(63, 226, 20, 18);
		
		// Each row label shares the y value of its day box and sits just left of it at x=32.
		Label MoLabel = new Label(this, SWT.NONE);
		MoLabel.setAlignment(SWT.CENTER);
		MoLabel.setBounds(32, 81, 29, 13);
		// Literal text marked NON-NLS so externalization tooling skips it, as with the other six
		// day labels.
		MoLabel.setText("Mo"); //$NON-NLS-1$
		
		Label DiLabel = new Label(this, SWT.NONE);
		DiLabel.setAlignment(SWT.CENTER);
		DiLabel.setBounds(32, 105, 29, 13);
		DiLabel.setText("Di"); //$NON-NLS-1$
		
		Label MiLabel = new Label(this, SWT.NONE);
		MiLabel.setAlignment(SWT.CENTER);
		MiLabel.setBounds(32, 129, 29, 13);
		MiLabel.setText("Mi"); //$NON-NLS-1$
		
		Label DoLabel = new Label(this, SWT.NONE);
		DoLabel.setAlignment(SWT.CENTER);
		DoLabel.setBounds(32, 153, 29, 13);
		DoLabel.setText("Do"); //$NON-NLS-1$
		
		Label FrLabel = new Label(this, SWT.NONE);
		FrLabel.setAlignment(SWT.CENTER);
		FrLabel.setBounds(32, 177, 29, 13);
		FrLabel.setText("Fr"); //$NON-NLS-1$
		
		Label SaLabel = new Label(this, SWT.NONE);
		SaLabel.setAlignment(SWT.CENTER);
		SaLabel.setBounds(32, 202, 29, 13);
		SaLabel.setText("Sa"); //$NON-NLS-1$
		
		Label SoLabel = new Label(this, SWT.NONE);
		SoLabel.setAlignment(SWT.CENTER);
		SoLabel.setBounds(32, 226, 29, 13);
		SoLabel.setText("So"); //$NON-NLS-1$
		
		// Only the Mo pair has modify listeners that check the time range; the other six days'
		// entries have none.
		MoentryTime_from = new DW_EntryTime(this, SWT.NONE, "");
		MoentryTime_from.addModifyListener(new ModifyListener() {

			// Runs on every text change, including half-typed input. If a text is too short,
			// substring throws IndexOutOfBoundsException; if the chosen characters are not digits,
			// parseInt throws NumberFormatException. Either way the method returns quietly, so no
			// dialog appears while typing.
			public void modifyText(ModifyEvent e) {
				int startHour;
				int endHour;
				try {
					// The hour is the first two characters, for example "09:30" gives 9.
					// MoentryTime_To is assigned later in the constructor, so this read depends on
					// the listener firing only after construction.
					startHour = Integer.parseInt(MoentryTime_from.getText().substring(0, 2));
					endHour = Integer.parseInt(MoentryTime_To.getText().substring(0,2));
				} catch (IndexOutOfBoundsException ex) {
					return;
				} catch (NumberFormatException ex) {
					return;
				}
				// A later start hour is an error. Example: "14:00" to "09:00" gives 14 > 9 and
				// opens the dialog.
				if(startHour > endHour){
					MessageDialog.openError(getShell(),Messages.getString("CompCalendarOrientedAccessControl.20"),Messages.getString("CompCalendarOrientedAccessControl.21")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else if(startHour == endHour){
					int startcompareMin;
					int endcompareMin;
					try {
						startcompareMin = Integer.parseInt(MoentryTime_from.getText().substring(3,4));
						endcompareMin = Integer.parseInt(MoentryTime_To.getText().substring(3,4));
					} catch (IndexOutOfBoundsException ex) {
						return;
					} catch (NumberFormatException ex) {
						return;
					}
					if(startcompareMin > endcompareMin){
						MessageDialog.openError(getShell(),Messages.getString("CompCalendarOrientedAccessControl.22"),Messages.getString("CompCalendarOrientedAccessControl.23")); //$NON-NLS-1$ //$NON-NLS-2$

					}
					
				}
				
				
			}
		});
		MoentryTime_from.setBounds(185, 81, 64, 20);
		
		// This entry gets "MM.DD.YYYY" as its third constructor argument, while every other entry
		// gets an empty string.
		DientryTime_from = new DW_EntryTime(this, SWT.NONE,"MM.DD.YYYY"); //$NON-NLS-1$
		DientryTime_from.setBounds(185, 105, 64, 20);
		
		MientryTime_from = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
		MientryTime_from.setBounds(185, 129, 64, 20);
		
		DoentryTime_from = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
		DoentryTime_from.setBounds(185, 153, 64, 20);
		
		FrentryTime_from = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
		FrentryTime_from.setBounds(185, 177, 64, 20);
		
		SaentryTime_from = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
		SaentryTime_from.setBounds(185, 202, 64, 20);
		
		SoentryTime_from = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
		SoentryTime_from.setBounds(185, 226, 64, 20);
		
		// Column heading placed above the start entries at x=185.
		Label FromLabel = new Label(this, SWT.NONE);
		FromLabel.setText(Messages.getString("CompCalendarOrientedAccessControl.30")); //$NON-NLS-1$
		FromLabel.setBounds(185, 60, 25, 13);
		
		MoentryTime_To = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
		// Repeats the start listener's check so the error can appear whichever side is edited.
		// endHour < startHour is the same test as before, but this listener uses its own message
		// keys.
		MoentryTime_To.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				int startHour;
				int endHour;
				try {
					startHour = Integer.parseInt(MoentryTime_from.getText().substring(0, 2));
					endHour = Integer.parseInt(MoentryTime_To.getText().substring(0,2));
				} catch (IndexOutOfBoundsException ex) {
					return;
				} catch (NumberFormatException ex) {
					return;
				}
				if(endHour < startHour){
					MessageDialog.openError(getShell(),Messages.getString("CompCalendarOrientedAccessControl.33"),Messages.getString("CompCalendarOrientedAccessControl.34")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else if(startHour == endHour){
					int startcompareMin;
					int endcompareMin;
					try {
						startcompareMin = Integer.parseInt(MoentryTime_from.getText().substring(3,4));
						endcompareMin = Integer.parseInt(MoentryTime_To.getText().substring(3,4));
					} catch (IndexOutOfBoundsException ex) {
						return;
					} catch (NumberFormatException ex) {
						return;
					}
					if(startcompareMin > endcompareMin){
						MessageDialog.openError(getShell(),Messages.getString("CompCalendarOrientedAccessControl.35"),Messages.getString("CompCalendarOrientedAccessControl.36")); //$NON-NLS-1$ //$NON-NLS-2$

					}
					
				}
				
				
			}
		});
		MoentryTime_To.setBounds(260, 81, 64, 20);
		
		DientryTime_To = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
		DientryTime_To.setBounds(260, 105, 64, 20);
		
		MientryTime_To = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
		MientryTime_To.setBounds(260, 129, 64, 20);
		
		DoentryTime_To = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
		DoentryTime_To.setBounds(260, 153, 64, 20);
		
		FrentryTime_To = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
		FrentryTime_To.setBounds(260, 177, 64, 20);
		
		SaentryTime_To = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
		SaentryTime_To.setBounds(260, 202, 64, 20);
		
		SoentryTime_To = new DW_EntryTime(this, SWT.NONE, ""); //$NON-NLS-1$
		SoentryTime_To.setBounds(260, 226, 64, 20);
		
		// Heading over the end-time column at x=260, with the same width as the start column
		// heading.
		Label FromLabel_1 = new Label(this, SWT.NONE);
		FromLabel_1.setBounds(260, 60, 25, 13);
		FromLabel_1.setText(Messages.getString("CompCalendarOrientedAccessControl.43")); //$NON-NLS-1$
		
		// Sets the starting enabled state; widgets are created enabled, so without this call
		// everything would be editable at first.
		initValue();
	}

	@Override
	public void dispose() {
		
		// Only passes the call on; SWT disposes this composite's child widgets together with it.
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Disables all fourteen time entries and the five permission boxes. AccessToAll and the day
	 * boxes stay enabled and no selection is changed, which matches what the unchecked branch of
	 * the AccessToAll listener produces when no day is checked.
	 */
	private void initValue(){
		this.MoentryTime_from.setEnabled(false);
		this.DientryTime_from.setEnabled(false);
		this.MientryTime_from.setEnabled(false);
		this.DoentryTime_from.setEnabled(false);
		this.FrentryTime_from.setEnabled(false);
		this.SaentryTime_from.setEnabled(false);
		this.SoentryTime_from.setEnabled(false);
		this.MoentryTime_To.setEnabled(false);
		this.DientryTime_To.setEnabled(false);
		this.MientryTime_To.setEnabled(false);
		this.DoentryTime_To.setEnabled(false);
		this.FrentryTime_To.setEnabled(false);
		this.SaentryTime_To.setEnabled(false);
		this.SoentryTime_To.setEnabled(false);
		this.viewButton.setEnabled(false);
		this.ReadButton.setEnabled(false);
		this.CreateButton.setEnabled(false);
		this.editButton.setEnabled(false);
		this.deleteButton.setEnabled(false);
		
		
	}

	@Override
	public void attachAttribute(DA_DaishoAttr attr)
			throws Err_InvalidAttrType {
		
	}

	@Override
	public void loadFromAttr() {
		
	}

	@Override
	public void storeInAttr() {
		
	}

}
