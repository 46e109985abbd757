package com.miberex.daisho.cal.gui.adapter;

import com.miberex.daisho.cal.timeslots.E_ClickArea;
import com.miberex.daisho.cal.timeslots.ITS_EnclosingComponent;
import com.miberex.daisho.core.interfaces.IDaishoMouseTrackCalItem;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.DT_Utils;
import com.swtdesigner.SWTResourceManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Small floating shell showing the time, or the from and to times, under the cursor while
 * dragging.
 */
public class DT_MouseTracker {
	
	private Logger log = Logger.getLogger(DT_MouseTracker.class);
	
	Shell timeShell = null ;
	CLabel lblTime = null ;
	Display display ;
	ITS_EnclosingComponent enclosingComp ;
	String strTimeFormat ;
	
	IDaishoMouseTrackCalItem cal_item ;
	E_ClickArea clickArea ;
	private String strDateFormat;
	private CLabel lblStartTime;
	private CLabel lblEndTime;
	private CLabel lblStartDate;
	private CLabel lblEndDate;
	private Composite compTime;
	private Composite compDate;
	
	
	/**
	 * displays the date (relative to the "CompWeek" within which this is displayed
	 * at the specified location
	 * @param ptTime
	 */
	public void displayAt(Point ptTime ){
		displayAt( ptTime , ptTime);
	}
	
	/**
	 * displays the date (relative to the "CompWeek" within which this is displayed
	 * @param ptTime the reference position in which the date should be displayed
	 * @param ptDisplay the position where the displayed time should be placed
	 */
	public void displayAt(Point ptTime, Point ptDisplay){
		GregorianCalendar datetime = enclosingComp.calcDTfromXY(ptTime.x, ptTime.y) ;
		displayAt(datetime, ptDisplay);
	}
	
	/**
	 * displays the time calculated  previously for display 
	 * @param dtTime the time to be displayed 
	 * @param ptDisplay the position where the date should be displayed
	 */
	public void displayAt(GregorianCalendar dtTime, Point ptDisplay) {
		// The shell is built lazily on the first call; later calls only refresh text and position.
		if ( timeShell == null ){
			
			// only the first time displayAt gets called we actually set up this specific display shell 
			// if cal_item != null then we are displaying a "date from - to" combination.
			timeShell = new Shell(display, SWT.TOOL | SWT.ON_TOP ) ;
			GridLayout gridLayout = new GridLayout();
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			timeShell.setLayout(gridLayout);

			// Without a calendar item only one time is shown; with one, start and end time and
			// date are shown.
			if ( cal_item == null ) {
				FillLayout lyTimeShell = new FillLayout();
				// Replaces the grid layout set just above; only the single label is shown.
				timeShell.setLayout(lyTimeShell);
				lblTime = new CLabel(timeShell, SWT.SHADOW_NONE | SWT.CENTER );
				timeShell.setSize(65, 25);
				lblTime.setText(String.format(strTimeFormat, dtTime)) ;
				
			} else {

				// otherwise we are dealing with a dt-from - dt-to display:				
				compTime = new Composite(timeShell, SWT.NONE);
				GridLayout gridLayout1 = new GridLayout();
				gridLayout1.marginHeight = gridLayout1.marginWidth = 0;
				gridLayout1.numColumns = 3;
				gridLayout1.verticalSpacing = 1;
				gridLayout1.horizontalSpacing = 0;
				compTime.setLayout(gridLayout1);
				GridData gdTime = new GridData() ;
				gdTime.horizontalAlignment = SWT.FILL ;
				gdTime.verticalAlignment = SWT.CENTER ;
				gdTime.grabExcessHorizontalSpace = true; 
				gdTime.widthHint = 127 ;
				compTime.setLayoutData(gdTime);

				{ //start time - end time composite: 
					lblStartTime = new CLabel(compTime, SWT.NONE );
					lblStartTime.setLayoutData(new GridData(SWT.RIGHT , SWT.CENTER, true, false));
					// align right
					lblStartTime.setAlignment(SWT.RIGHT);
					CLabel lblDash = new CLabel(compTime, SWT.CENTER);
					lblDash.setAlignment(SWT.CENTER);
					lblDash.setText("-");
					lblEndTime = new CLabel(compTime, SWT.NONE );
					lblEndTime.setLayoutData(new GridData(SWT.RIGHT , SWT.CENTER, true, false));
					lblEndTime.setAlignment(SWT.LEFT);
				}
				{ // start/end date area:
					compDate = new Composite(timeShell, SWT.NONE);
					compDate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
					GridLayout gridLayout1a = new GridLayout();
					gridLayout1a.horizontalSpacing = gridLayout1a.verticalSpacing = gridLayout1a.marginWidth = gridLayout1a.marginHeight = 0;
					gridLayout1a.numColumns = 2;
					compDate.setLayout(gridLayout1a);
					lblStartDate = new CLabel(compDate, SWT.NONE );
					lblStartDate.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
					lblStartDate.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
					lblEndDate = new CLabel(compDate, SWT.NONE );
					lblEndDate.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
					lblEndDate.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
				}
				
				timeShell.setSize(105 , 45);

				// Labels are filled before layout so the composites size to the actual text.
				this.generateLabelText(dtTime);
				
				compTime.layout();
				compDate.layout();
				
			} // check for type it is
							
			// Offset from the cursor so the tooltip does not sit under the pointer.
			timeShell.setLocation(ptDisplay.x+ 10, ptDisplay.y - 10);
			timeShell.open();
			
		} // check timeShell exists
		else  // update the data
		{
			if ( cal_item == null ) {
				lblTime.setText(String.format(strTimeFormat, dtTime)) ;
				lblTime.layout();
			} else {
				this.generateLabelText(dtTime);
				compTime.layout();
				compDate.layout();
			}
			timeShell.setLocation(ptDisplay.x + 10, ptDisplay.y - 10);
		} // check timeShell null
			
		// Brought to the front after every update so the tracking shells do not cover it.
		timeShell.moveAbove(null);
	}
	
	
	public Shell getShell(){
		return timeShell ;
	}

	/**
	 * Fills labels according to the drag type; clickArea is only set by the item constructor,
	 * which this path needs.
	 */
	private void generateLabelText(GregorianCalendar datetime) {

		switch (clickArea) {
		case TOP:
			// end date / time can't be moved
			lblStartDate.setText(String.format(strDateFormat, datetime));
			lblStartTime.setText(String.format(strTimeFormat, datetime));
			lblEndDate.setText(String.format(strDateFormat, cal_item.getEnd()));
			lblEndTime.setText(String.format(strTimeFormat, cal_item.getEnd()));
			break;

		case BOTTOM:
			// start date / time can't be moved
			lblStartDate.setText(String.format(strDateFormat, cal_item.getStart()));
			lblStartTime.setText(String.format(strTimeFormat, cal_item.getStart()));
			lblEndDate.setText(String.format(strDateFormat, datetime));
			lblEndTime.setText(String.format(strTimeFormat, datetime));
			break;

		case MID:
			// start date is new start date. end date is start date + duration minutes
			// first get the duration
			int duration = DT_Utils.calcDurationInMin(cal_item.getStart(), cal_item.getEnd());
			// then set the new end time:
			GregorianCalendar newEndTime = (GregorianCalendar)datetime.clone() ;
			newEndTime.add(Calendar.MINUTE, duration) ;

			lblStartDate.setText(String.format(strDateFormat, datetime));
			lblStartTime.setText(String.format(strTimeFormat, datetime));
			lblEndDate.setText(String.format(strDateFormat, newEndTime));
			lblEndTime.setText(String.format(strTimeFormat, newEndTime));
			break;
		}
	}

	


	/**
	 * @param enclosingComp - the component used to calculate times from positions
	 */
	public DT_MouseTracker(ITS_EnclosingComponent enclosingComp) {
		this.enclosingComp = enclosingComp ;
		
		initialize() ;
		
		
	}
	
	
	/**
	 * this method initializes the basic preferences etc.
	 */
	private void initialize(){
		timeShell = null ;
		lblTime = null;
		display = Display.getCurrent();
		
		Core_Preferences prefs = Core_Preferences.getInstance();
		strTimeFormat = prefs.getTimePrintFormat();
		strDateFormat = prefs.getDatePrintFormatShort();
		
		cal_item = null ;
	}
	
	/**
	 * this overloaded constructor initializes all preferences and the cal item which we are dealing with
	 * @param par_cal_item
	 * @param par_clickArea
	 */
	public DT_MouseTracker(IDaishoMouseTrackCalItem par_cal_item, E_ClickArea par_clickArea) {
		// Runs initialize first because it resets cal_item to null.
		this.initialize();
		
		cal_item = par_cal_item ;
		clickArea = par_clickArea ;
	}

	/**
	 * @param b visible or not visible
	 */
	public void setVisible(boolean b) {
		if ( timeShell != null ) {
			// Restacking before the visibility change keeps the tooltip above the tracking shells
			// when shown.
			if ( b ) // means it should be visible
				timeShell.moveAbove(null);
			else
				timeShell.moveBelow(null);
			timeShell.setVisible(b);
		}
	}
	
	
	@Override
  protected void finalize() throws Throwable {

		// timeShell stays set when it was already disposed.
		if ( timeShell != null ) { 
			if ( ! timeShell.isDisposed() ){
				timeShell.close();
				timeShell.dispose();
				timeShell = null ;
			}
		}
		super.finalize();
	}
	
	
	
	public void close(){
		if ( timeShell != null ){
			
			if ( ! timeShell.isDisposed() ){
				timeShell.close();
			}

			
			// Checked again since close() can dispose the shell itself.
			if ( ! timeShell.isDisposed() ){
				timeShell.dispose();
			}
			timeShell = null ;
		}
	}

}
