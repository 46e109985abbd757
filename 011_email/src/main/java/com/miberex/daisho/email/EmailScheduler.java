package com.miberex.daisho.email;

import com.miberex.daisho.core.business.obj.DH_WorkEnvMail_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.business.obj.DO_WorkEnvMail_Relationship;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.schedule.EventScheduler;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.email.net.actions.SendAndReceiveAction;
import com.miberex.daisho.email.pref.EmailPreferenceStore;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Scheduling the event of check mails
 *  
 */
@SuppressWarnings("unchecked")
public class EmailScheduler
		extends EventScheduler<IWorkbenchWindowActionDelegate> 
		implements IPropertyChangeListener,IObjectTypeListener{
	/**
	 * Log4j logger shared by all instances of this scheduler.
	 */
	static Logger log = Logger.getLogger(EmailScheduler.class);

	// preference instance
	EmailPreferenceStore store = EmailPreferenceStore.getInstance();

	private final SendAndReceiveAction sendAndReceiveAction;

	/**
	 * Static, so blocking one scheduler blocks every instance until resume() clears it.
	 */
	private static boolean isPending = false;
	/**
	 * Schedule the event of check for mails
	 */
	public EmailScheduler() {
		// The same action is both scheduled and later descheduled, so it must stay one fixed
		// instance.
		sendAndReceiveAction = new SendAndReceiveAction();

		// get the instance of handler and add listener
		DH_WorkEnvMail_RelationshipHandler dhWorkEnvRelationship = DH_WorkEnvMail_RelationshipHandler.getInstance();
		// Relationship changes restart the scheduler through the postStore callbacks below.
		dhWorkEnvRelationship.addObjectTypeListener(this);

		// get the frequency for checking emails
		int minutes = store.getConnectionFrequency();

		// The event is registered even when automatic checking is off; start() decides whether it
		// fires.
		schedule(minutes);

		// if auto check is enabled and work offline is disabled
		if (store.isCheckAutomatically() && !store.isWorkOffline()) {
			start();
		}
		// add listner to the event of changing preference
		store.addPropertyChangeListener(this);
	}



	/**
	 * Check whether the accounts are configured or not
	 * 
	 * @return true - if account configured else false
	 */
	private boolean accountsConfigured() {
		// Only relationships marked as receiving count; an environment with only outgoing accounts
		// gives false.
		boolean retVal = false;
		// get the work environment relationship
		DO_WorkEnvironment env = DH_WorkEnvironment_Handler.getInstance()
				.getCurrentWorkEnvironment();
		if (env == null) {
			// No current work environment means no accounts to check.
			return false;
		}
		List<Pair<DO_Relationship, DO_DaishoObject>> relations = env
				.getEmailAccountRelations();

		for (Pair<DO_Relationship, DO_DaishoObject> pair : relations) {
			DO_Relationship relation = pair.getE1();

			if (relation instanceof DO_WorkEnvMail_Relationship) {
				DO_WorkEnvMail_Relationship weRelation = (DO_WorkEnvMail_Relationship) relation;
				// if it is incoming account then return true
				if (weRelation.isReceive()) {
					retVal = true;
					return retVal;
				}
			}
		}
		return retVal;
	}


	@Override
	protected void run(final IWorkbenchWindowActionDelegate action) {
		// While blocked, scheduled firings are ignored rather than queued.
		if (isPending) return;
		// if the accounts are configured
		if (accountsConfigured()) {
			log.info("Email Scheduler Started At :" + new Date());

			// The send and receive runs on the UI thread, since it may touch widgets; the cast
			// relies on the scheduled action always being a SendAndReceiveAction.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					SendAndReceiveAction snrAction = (SendAndReceiveAction) action;
					snrAction.run(true);
				}
			});
		} else {
			// get the frequency for checking emails
			int minutes = store.getConnectionFrequency();

			// Rescheduled before stopping so a later start() fires after a full interval instead
			// of immediately.
			schedule(minutes);

			log.info("Email Scheduler Stopped At :" + new Date());
			// stop the scheduler
			stop();
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getProperty();
		boolean selection = false;

		if (property.equals("work.offline")) {
			Object object = event.getNewValue();
			if(object instanceof Boolean){
				// The new value may arrive as a Boolean or as the string "true"; any other value
				// counts as false.
				selection = (Boolean)object;
			}else if(event.getNewValue().equals("true")){
				selection = true;
			}else{
				selection = false;
			}

			// Checking only runs when not offline and auto check is on; either condition failing
			// stops it.
			if (!selection && store.isCheckAutomatically()) {
				start();
			} else {
				// stop the schedular
				stop();
			}
		} else if (property.equals("auto.check")) {
			Object object = event.getNewValue();
			if(object instanceof Boolean){
				selection = (Boolean)object;
			}else{
				// Comparison is written this way round so a null new value gives false.
				selection = "true".equals(object);
			}

			if (selection && !store.isWorkOffline()) {
				start();
			} else {
				// stop the scheduler
				stop();
			}
		} else if (property.equals("connection.frequency")) {
			// Expects an Integer new value; another type throws ClassCastException, and null
			// throws on intValue().
			Integer minutes = (Integer)event.getNewValue();
			
			// The old registration is removed first so the action is not scheduled twice at
			// different intervals.
			deSchedule(sendAndReceiveAction);
			schedule(minutes.intValue());
		}
	}

	private void schedule(int minutes) {
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		// First run is one interval from now; e.g. 15 minutes gives a start 15 minutes ahead,
		// repeating every 900000 ms.
		gregorianCalendar.add(Calendar.MINUTE, minutes);	
		schedule(sendAndReceiveAction, gregorianCalendar, minutesToMs(minutes));
	}

	private long minutesToMs(long minutes) {
		// Minutes are widened to long first, e.g. 15 * 60 * 1000 = 900000 ms, so large values do
		// not overflow int.
		return minutes * 60 * 1000;
	}

	/**
	 * Start the scheduler after a bulk modification
	 * @see com.miberex.daisho.core.business.obj.IObjectTypeListener#postStore_bulkModified(java.lang.Long)
	 */
	public void postStore_bulkModified(Long handlerIdentifier) {
		start();

	}

	/**
	 * Do nothing
	 * @see com.miberex.daisho.core.business.obj.IObjectTypeListener#preStore_created(java.lang.Long, java.util.List)
	 */
	public void preStore_created(Long handlerIdentifier,
			List<? extends DO_DaishoObject> createdObjectslist) {
		
		// do nothing

	}

	/**
	 * Do nothing
	 * @see com.miberex.daisho.core.business.obj.IObjectTypeListener#preStore_deleted(java.lang.Long, java.util.List)
	 */
	public void preStore_deleted(Long handlerIdentifier,
			List<? extends DO_DaishoObject> deletedObjectsList) {
		// do nothing

	}

	/**
	 * Do nothing
	 * @see com.miberex.daisho.core.business.obj.IObjectTypeListener#preStore_updated(java.lang.Long, java.util.List)
	 */
	public void preStore_updated(Long handlerIdentifier,
			List<? extends DO_DaishoObject> updatedObjectList) {
		// do nothing

	}

	/**
	 * Start the scheduler when a work environment mail relationship is created
	 * @see com.miberex.daisho.core.business.obj.IObjectTypeListener#postStore_created(java.lang.Long, java.util.List)
	 */
	public void postStore_created(Long handlerIdentifier,
			List<? extends DO_DaishoObject> createdObjectslist) {
		if (store.isCheckAutomatically() && !store.isWorkOffline()) start();

	}

	/**
	 * Do nothing on delete of a work environment mail relationship
	 *  
	 * @see com.miberex.daisho.core.business.obj.IObjectTypeListener#postStore_deleted(java.lang.Long, java.util.List)
	 */
	public void postStore_deleted(Long handlerIdentifier,
			List<? extends DO_DaishoObject> deletedObjectsList) {
		// do nothing
	}

	/**
	 * Start the scheduler on update of a work environment mail relationship
	 * @see com.miberex.daisho.core.business.obj.IObjectTypeListener#postStore_updated(java.lang.Long, java.util.List)
	 */
	public void postStore_updated(Long handlerIdentifier,
			List<? extends DO_DaishoObject> updatedObjectsList) {
		if (store.isCheckAutomatically() && !store.isWorkOffline()) start();

	}

	/**
	 * Stops and clears pending events, then sets the flag so any firing still in flight is
	 * ignored.
	 */
	public void block() {
		stop();
		clear();
		isPending = true;
		log.info("Email Scheduler is blocked");
	}

	/**
	 * The flag is cleared after start(), and a fresh schedule makes the next run one full interval
	 * away.
	 */
	public void resume() {
		start();
		isPending = false;
		int minutes = store.getConnectionFrequency();
		schedule(minutes);
		log.info("Email Scheduler is resumed, Scheduler will run in "+minutes+" minute(s)");		
	}

	public boolean isBlocking() {
		return isPending;
	}
}
