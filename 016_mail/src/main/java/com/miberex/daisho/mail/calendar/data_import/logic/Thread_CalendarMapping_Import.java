/*
 * Producer thread that maps the selected appointments one by one into Daisho objects and passes
 * each batch to the storing thread through an Exchanger. A single ImportCalendarMappingFunctions
 * instance is pointed at whichever list was just received, so objects are added only to the list
 * this thread currently owns. After each appointment it posts a progress update to the UI thread.
 * When the loop ends it hands over the last batch and then null.
 */
package com.miberex.daisho.mail.calendar.data_import.logic;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.mail.calendar.data_import.wizard.WP_Calendar_Import_Importing;
import com.miberex.daisho.mail.utils.ExternalSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Exchanger;

import org.apache.log4j.Logger;

public class Thread_CalendarMapping_Import extends Thread {

	Logger log = Logger.getLogger(Thread_CalendarMapping_Import.class);

	/**
	 * Scale of the progress bar. Each step adds PROGRESS_MAX / length, e.g. 3 appointments add
	 * 33333 per step. The last step jumps to 100000, which absorbs the remainder from integer
	 * division.
	 */
	private final int PROGRESS_MAX = 100000;
	
	private Object[] selectedAppointments;
	private String outlookVersion;
	private List<DO_DaishoObject> objectsToStore;
	private Exchanger<List<DO_DaishoObject>> exchanger;
	private WP_Calendar_Import_Importing page;
	
	/**
	 * These counters are read by the posted runnable when it runs on the UI thread, not at the
	 * moment it was posted.
	 */
	private int counter = 0;
	private int imported = 0;
	private int attention = 0;

	public Thread_CalendarMapping_Import(Object[] selectedAppointments,
			String outlookVersion, WP_Calendar_Import_Importing page, Exchanger<List<DO_DaishoObject>> exchanger) {
		this.selectedAppointments = selectedAppointments;
		this.outlookVersion = outlookVersion;
		this.page = page;
		this.exchanger = exchanger;
	}

	@Override
	public void run() {

		// setting up external system
		DO_ExternalSystem externalSystem = ExternalSystem
				.getInstance(outlookVersion);
		
		objectsToStore = new ArrayList<DO_DaishoObject>(2);
		ImportCalendarMappingFunctions mappingFunctions = new ImportCalendarMappingFunctions(externalSystem);
		
		log.debug("number of selected appointments: " + selectedAppointments.length);
		counter = 0;
		while (counter < selectedAppointments.length) {
					
			try {
				// Each exchange sends the list filled in the previous round and gets back an empty
				// one; the first round sends an empty list. Storing therefore runs one appointment
				// behind mapping.
				objectsToStore = exchanger.exchange(objectsToStore);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// This must follow the exchange; otherwise new objects would go into the list already
			// handed to the storing thread.
			mappingFunctions.setObjectsToStore(objectsToStore);

			mappingFunctions.mapAppointmentItem_Import(selectedAppointments[counter]);
			
			imported++;
			log.debug("objects to store length after mapping: "
					+ objectsToStore.size());

			page.getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					int tempCounter = counter + 1;
					if (page.progressBar.isDisposed()) {
						return;
					}
					// Once the last appointment is reached, the bar is set to full and the
					// finished text is shown instead of a running count.
					if (counter >= selectedAppointments.length - 1) {
						page.progressBar.setSelection(PROGRESS_MAX);
						page.progressLabel.setText(Messages.getString("Thread_CalendarMapping_Import.2")); //$NON-NLS-1$
					} else {
						page.progressBar.setSelection(page.progressBar
								.getSelection()
								+ PROGRESS_MAX
								/ selectedAppointments.length);
						page.progressLabel.setText(Messages.getString("Thread_CalendarMapping_Import.3") + tempCounter + Messages.getString("Thread_CalendarMapping_Import.4") + selectedAppointments.length); //$NON-NLS-1$ //$NON-NLS-2$
					}
					// Chooses the singular or plural wording for the imported count.
					if (imported == 1) {
						page.importedLabel.setText(imported + Messages.getString("Thread_CalendarMapping_Import.5")); //$NON-NLS-1$
					} else {
						page.importedLabel.setText(imported + Messages.getString("Thread_CalendarMapping_Import.6")); //$NON-NLS-1$
					}
					if (attention > 0) {
						String text = attention + Messages.getString("Thread_CalendarMapping_Import.7"); //$NON-NLS-1$
						if (attention > 1) {
							text += Messages.getString("Thread_CalendarMapping_Import.8"); //$NON-NLS-1$
						}
						text += Messages.getString("Thread_CalendarMapping_Import.9"); //$NON-NLS-1$
						page.attentionLabel.setText(text);
					} else {
						page.attentionLabel.setText(""); //$NON-NLS-1$
					}
				}
			});
			counter++;
		}

		try {
			// Sends the list filled for the final appointment, which the loop never passed on.
			exchanger.exchange(objectsToStore);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// null tells the storing thread that the import is finished
		try {
			exchanger.exchange(null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
