/*
 * Runs a calendar export off the UI thread. All timeslots, and then all actions, go one by one to
 * a single ExportCalendarMappingFunctions bound to the selected Outlook folder and to the external
 * system for the given Outlook version. After each item it queues a progress update on the SWT
 * display, and at the end it queues a task that marks the wizard page complete. The counters are
 * fields shared with those queued runnables, which read them when the display runs them, not when
 * they are queued.
 */
package com.miberex.daisho.mail.calendar.data_export.logic;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.mail.calendar.data_export.wizard.WP_Calendar_Export_Exporting;
import com.miberex.daisho.mail.obj.Daisho_OutlookFolder;
import com.miberex.daisho.mail.utils.ExternalSystem;
import com.moyosoft.connector.ms.outlook.Outlook;

import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class Thread_CalendarMapping_Export extends Thread {
	
	private Display display;
	private ProgressBar progressBar;
	private Label progressLabel;
	private Label importedLabel;
	private WP_Calendar_Export_Exporting page;
	Logger log = Logger.getLogger(Thread_CalendarMapping_Export.class);
	/**
	 * Total progress amount split across the items, e.g. 3 items advance the bar by 33333 each,
	 * and the last update sets the full maximum to cover the remainder.
	 */
	private final int PROGRESS_MAX = 100000;
	
	// storing details from export form
	private List<Pair<GregorianCalendar, GregorianCalendar>> timeslots;
	private List<DO_DaishoObject> actions;
	private String outlookVersion;
	private Outlook outlook;
	private Daisho_OutlookFolder selectedFolder;
	
	/**
	 * counter is the index of the item in work and processed counts finished items; both are read
	 * by the runnables queued on the display.
	 */
	private int totalNumberOfObjectsToProcess;
	private int counter = 0;
	private int processed = 0;
	
	public Thread_CalendarMapping_Export(
		List<DO_DaishoObject> actions,
		List<Pair<GregorianCalendar, GregorianCalendar>> timeslots,
		String outlookVersion,
		Display display, 
		ProgressBar progressBar,
		Label progressLabel,
		Label importedLabel,
		Outlook outlook,
		WP_Calendar_Export_Exporting page,
		Daisho_OutlookFolder selectedFolder
		)
	{
		this.actions = actions;
		this.timeslots = timeslots;
		this.outlookVersion = outlookVersion;
		this.display = display;
		this.progressBar = progressBar;
		this.progressLabel = progressLabel;
		this.importedLabel = importedLabel;
		this.outlook = outlook;
		this.selectedFolder = selectedFolder;
		this.page = page;
	}
	
    @Override
    public void run() {
    	DO_ExternalSystem externalSystem = ExternalSystem.getInstance(outlookVersion);
    	
    	ExportCalendarMappingFunctions mappingFunctions = new ExportCalendarMappingFunctions(
    			externalSystem,
    			outlook,
    			selectedFolder.getFolderEntryId(),
    			selectedFolder.getFolderStoreId());
	    
		// A null list counts as empty, so either list may be left out.
		int timeslotsSize = 0;
		if (timeslots != null) {
			timeslotsSize = timeslots.size();
		}
		int actionsSize = 0;
		if (actions != null){
			actionsSize = actions.size();
		}

		this.totalNumberOfObjectsToProcess = timeslotsSize + actionsSize;
		counter = 0;
		// One index walks both lists: indexes below timeslotsSize pick a timeslot and the rest
		// pick an action, e.g. 2 timeslots and 3 actions give indexes 0-1 for slots and 2-4 for
		// actions 0-2.
		while (counter < totalNumberOfObjectsToProcess) {
			// map the timeslots first
			if (counter < timeslotsSize) {
				Pair<GregorianCalendar, GregorianCalendar> timeslot = timeslots.get(counter);
				mappingFunctions.mapAppointmentItem_ExportTimeslots(timeslot);
			} else {
				int actionsCounter = counter - timeslotsSize;
				DO_Action currentDaishoAction = (DO_Action) actions.get(actionsCounter);
				mappingFunctions.mapAppointmentItem_ExportActions(currentDaishoAction);
			}

			processed++;
			// Widgets may only be touched on the display thread, so the update is queued rather
			// than run here.
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					int tempCounter = counter + 1;
					// The wizard may have been closed by now; a disposed bar ends the update.
					if (progressBar.isDisposed()) {
						return;
					}
					// On the last item the bar jumps to the maximum and shows the completion text;
					// otherwise it adds one step and shows the position as tempCounter of the
					// total.
					if (counter >= totalNumberOfObjectsToProcess-1) {
						progressBar.setSelection(PROGRESS_MAX);
						progressLabel.setText(Messages.getString("Thread_CalendarMapping_Export.3")); //$NON-NLS-1$
					} else {
						progressBar.setSelection(progressBar.getSelection() + (PROGRESS_MAX / totalNumberOfObjectsToProcess));	
						progressLabel.setText(Messages.getString("Thread_CalendarMapping_Export.4") + tempCounter + Messages.getString("Thread_CalendarMapping_Export.5") +  totalNumberOfObjectsToProcess); //$NON-NLS-1$ //$NON-NLS-2$
					}
					// A count of one takes a different text from other counts.
					if (processed == 1) {
						importedLabel.setText("" + processed + Messages.getString("Thread_CalendarMapping_Export.6")); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						importedLabel.setText("" + processed + Messages.getString("Thread_CalendarMapping_Export.7")); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			);
			counter++;
		}
		// Queued after every progress update, so the page is marked complete only after those have
		// run.
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				page.setPageComplete(true);
			}
		});
	} 
}
