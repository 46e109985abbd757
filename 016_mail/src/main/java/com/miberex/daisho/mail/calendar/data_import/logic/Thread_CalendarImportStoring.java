/*
 * Consumer thread that stores the mapped calendar objects produced by
 * Thread_CalendarMapping_Import. It swaps an empty list for a filled one through the shared
 * Exchanger. It stores each action and each external mapping record in list order, and stops when
 * it receives null. Action type listener notifications are paused for the whole run and restarted
 * at the end. The mainSeries field carries across lists, so each list must hold a main action
 * before its exceptions and its mapping record, as ImportCalendarMappingFunctions adds them.
 */
package com.miberex.daisho.mail.calendar.data_import.logic;

import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal_Type;
import com.miberex.daisho.mail.calendar.data_import.wizard.WP_Calendar_Import_Importing;
import com.miberex.daisho.mail.logic.DatabaseHandlers;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Exchanger;

import org.apache.log4j.Logger;

public class Thread_CalendarImportStoring extends Thread {

	private Exchanger<List<DO_DaishoObject>> exchanger;
	Logger log = Logger.getLogger(Thread_CalendarImportStoring.class);
	private WP_Calendar_Import_Importing page;

	/**
	 * mainSeries is the most recently stored action that is not a repeat exception; exceptions and
	 * mapping records that follow it take it as their parent.
	 */
	private DO_Action daishoAction, mainSeries;

	public Thread_CalendarImportStoring(Exchanger<List<DO_DaishoObject>> exchanger, WP_Calendar_Import_Importing page) {
		this.exchanger = exchanger;
		this.page = page;
	}

	@Override
	public void run() {
		List<DO_DaishoObject> objectsToStore;
		// stop action type listener notifications while storing
		alterCalendarListListener(true);
		while (true) {
			// A new empty list goes out each round, so the producer fills a fresh list while this
			// thread works through the one it received.
			objectsToStore = new ArrayList<DO_DaishoObject>(2);
			try {
				objectsToStore = exchanger.exchange(objectsToStore);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// On null, notifications resume and the wizard page is marked complete through
			// asyncExec, because SWT widgets may only be touched on the UI thread.
			if (objectsToStore == null) {
				// starting action type listener again
				alterCalendarListListener(false);
				page.getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						page.setPageComplete(true);
					}
				});
				return;

			} else {
				for (int i = 0; i < objectsToStore.size(); i++) {
					log.debug("Processing item " + i + " of " + objectsToStore.size());
					final DO_DaishoObject daishoObject = objectsToStore.get(i);
					// Objects are told apart by the class name of their type descriptor; objects
					// of any other type are skipped without being stored.
					String className = daishoObject.getObjectType().getClass().getName();

					if (className.equals(DO_Action_Type.class.getName())) {
						daishoAction = (DO_Action) daishoObject;
						java.util.Date tempDate;
						// A non-null exception date marks a repeat exception rather than a main
						// series entry.
						tempDate = daishoAction.getRepeat().getRptDateOfException();
						if (tempDate != null){
							// it is an exception entry.
							// link it to its main series
							daishoAction.getRepeat().setRptMainSeries(mainSeries.getPrimaryKey());
						}
						DatabaseHandlers.storeAction(daishoAction, page.getShell()
								.getDisplay());
						// mainSeries is updated only after storing, and only for main entries, so
						// the exceptions that follow take this action's primary key.
						if (tempDate == null){
							// main series has been stored. Set mainSeries as such.
							mainSeries = daishoAction;
						}
					} else if (className.equals(DO_ObjMappingExternal_Type.class
							.getName())) {
						DO_ObjMappingExternal objMappingExt = (DO_ObjMappingExternal) daishoObject;
						// The mapping record is keyed to the last main action stored, which is the
						// action mapped from the same appointment.
						objMappingExt.setEntryLocalKey(mainSeries);
						DatabaseHandlers.storeObjMappingExtr(objMappingExt);
					}
				}
			}
		}
	}

	/**
	 * true suspends type listener notifications during bulk storage; false restarts them and sends
	 * one notification for the bulk update.
	 */
	private void alterCalendarListListener(boolean remove) {
		DH_Action_Handler actionHandler = DH_Action_Handler.getInstance();
		if (remove) {
			actionHandler.stopTypeListenerNotifications();
		} else {
			actionHandler.startTypeListener_andNotifyForBulkUpdate(null);
		}
	}
}
