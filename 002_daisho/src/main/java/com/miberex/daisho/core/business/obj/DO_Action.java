package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_CodestableFix;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_DateTime;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_NMRelatedList;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.attributes.DA_RepeatEntryType;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.IRepeatedObject;
import com.miberex.daisho.core.interfaces.E_ActionPriority;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.core.interfaces.IDependentObjectProvider;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.DateFormatting;
import com.miberex.daisho.core.utils.ImmuatbleGregorianCalendar;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.graphics.Color;

/**
 * Action and Meeting Domain Object. 
 * 
 * This object will temporary store local temporary copies of dependent objects.
 * store() member will write locally stored dependent objects (alarms etc.) to the DB and empty 
 * the local copies.
 * If any dependent objects get deleted, these will also be made persistent upon store() call.  
 * 
 */
public class DO_Action extends DO_DaishoObject implements IRepeatedObject, IDependentObjectProvider {


	private List<IObjectTypeListener> 				typeListeners = new LinkedList<IObjectTypeListener>();
	private List<DO_ContactsHistory> 				historyToStore = new ArrayList<DO_ContactsHistory>();
	private List<DO_ContactsHistory>				historyToDelete = null;
	
	private List<Pair<DO_Relationship, DO_Contact>> participantsToStore = null;
	
	private List<DO_Alarm> 							alarmToStore = new ArrayList<DO_Alarm>();
	private ArrayList<DO_Alarm> 					alarmToDelete = null;
	private List<Pair<DO_Relationship, DO_Contact>> participantsToDelete = null;


	private GregorianCalendar 						finishedStart = null;
	
	private GregorianCalendar 						finishedEnd = null;
	
	
	
	//========================================================
	//=== Constructor
	//========================================================
	
	public DO_Action() {

		this( DO_Action_Type.getInstance() );
	}

	/**
	 * Create new Action Object with default values set.
	 * @param objectType
	 */
	public DO_Action(DO_DaishoObjectType objectType) {

		super( objectType );
		 participantsToStore = new ArrayList<Pair<DO_Relationship, DO_Contact>>();
		setDefaultValues();
	}
	
	
	/**
	 * set defaults
	 */
	@Override
	protected void setDefaultValues() {
	
		//-- default start/end time
		setDefaultStartEndTime();
		
		//-- set timestamp to now
		DA_DateTime attrTStamp = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.TIME_STAMP.def.getAttrID());
		attrTStamp.set( new GregorianCalendar() );
		
		
		//-- set max date as default due date
		DA_DateTime tempDaishoDateTime = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.DUE.def.getAttrID());
		GregorianCalendar tempDatetime = tempDaishoDateTime.getObj();

		// Due is set to the maximum date only when none is set, and it stays flagged as default.
		if (tempDatetime == null) {

			tempDatetime = new GregorianCalendar();
			tempDatetime.setTime(DT_Utils.MAX_DATE);
			tempDaishoDateTime.set(tempDatetime);
			tempDaishoDateTime.setDefault(true);
		}


		
		
		//-- set default for is-timed 
		DA_Boolean isTimed = (DA_Boolean) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.UNTIMED.def.getAttrID());
		// UNTIMED is forced to true only if it still holds its default, so a value loaded or set
		// earlier is kept.
		if ( isTimed.isDefault() ) {
		
			isTimed.set(true);
			
		}

		//-- set is finished default
		DA_Boolean isFinished = (DA_Boolean) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.FINISHED.def.getAttrID());
		isFinished.set(false);
		isFinished.setDefault(true);
		
		//notify attendees?
		setNotifyAttendees(false);
		
		//priority = normal
		DA_Int priority = (DA_Int) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.PRIORITY.def.getAttrID());
		priority.set(1);
		priority.setDefault(true);
		
		//include myself true is default
		setMyAction(true);
		
		// repeat type forever is default
		DA_RepeatEntry repeat = (DA_RepeatEntry)this.attrList.get(DO_Action_Type.E_DaishoActionAttr.REPEAT.def.getAttrID());
		repeat.setRptMainType(DA_RepeatEntry.E_RepeatLimitType.SET_TO_FOREVER);
		repeat.setDefault(true);
	}

	/**
	 * if no start is set yet, set start and end to the next half or full hour
	 */
	public void setDefaultStartEndTime() {
		
		DA_DateTime tempDaishoDateTime = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.START.def.getAttrID());
		GregorianCalendar tempDatetime = tempDaishoDateTime.getObj();

		if (tempDatetime == null) {

			tempDatetime = new GregorianCalendar();
			
			// Minutes above 30 round up to the next full hour, and 0 to 30 round to the half hour.
			// For example, 10:41 becomes 11:00 and 10:05 becomes 10:30, and seconds are left
			// unchanged.
			if (tempDatetime.get(Calendar.MINUTE) > 30) {
				tempDatetime.set(Calendar.MINUTE, 0);
				tempDatetime.add(Calendar.HOUR_OF_DAY, 1);
			} else {
				tempDatetime.set(Calendar.MINUTE, 30);
			}
			
			tempDaishoDateTime.setDefault(true);
			tempDaishoDateTime.set(tempDatetime);
			
			//-- end equals start
			tempDaishoDateTime = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.END.def.getAttrID());
			// End gets its own clone, so later changes to the start calendar do not change the
			// end.
			tempDaishoDateTime.set((GregorianCalendar) tempDatetime.clone());
			tempDaishoDateTime.setDefault(true);
		}
	}
	
	
	
	
	
	
	//========================================================
	//==== Main attributes
	//========================================================	

	
	
	//-- get start datetime
	public  GregorianCalendar 	getStart() {
		
		DA_DateTime attr = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.START.def.getAttrID());
	
		if (attr.getObj() == null) return null;
	
		return (GregorianCalendar) attr.getObj().clone();
	}
	@Override
	public  void 				setStart(GregorianCalendar start) {
		
		// The prep duration is read before the new start is written and reapplied afterwards, so
		// prep time moves with the start. For example, with a start of 10:00 and prep start of
		// 9:45, setting start to 14:00 moves prep start to 13:45.
		int prepDuration = getPrepDurationInMin();
				
		DA_DateTime attr = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.START.def.getAttrID());
		
		//-- remove sec & millisec
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		
		attr.set(start);
		
		setPrepDurationInMin( prepDuration );
		
		attr.setDefault(false);
	}

	/**
	 * set prep duration relative to start time
	 * @param minutes
	 */
	public void setPrepDurationInMin(int min) {
		
		// getStart() must be non-null here, because a null start throws NullPointerException.
		GregorianCalendar dt = (GregorianCalendar) this.getStart().clone();
		
		dt.add(Calendar.MINUTE, -1 * min);
		
		setPrepTimeStart(dt);
	}

	//-- get end datetime
	public  GregorianCalendar 	getEnd() {

		DA_DateTime attr = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.END.def.getAttrID());
	
		if (attr.getObj() == null) return null;
	
		return (GregorianCalendar) attr.getObj().clone();
	}
	@Override
	public  void 				setEnd(GregorianCalendar end) {
		
		// As in setStart, the wrap-up duration is kept. For example, with an end of 11:00 and wrap
		// end of 11:15, setting end to 15:00 gives a wrap end of 15:15.
		int wrapDuration = getWrapDurationInMin();
				
		DA_DateTime attr = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.END.def.getAttrID());
		
		//-- remove sec & millisec
		end.set(Calendar.SECOND, 0);
		end.set(Calendar.MILLISECOND, 0);
		
		attr.set(end);

		setWrapDurationInMin( wrapDuration );
		attr.setDefault(false);
	}

	
	
	/* just ugly getters and setter (no logic!!!) */
	//-- get stamp datetime
	public  GregorianCalendar 	getStamp() {
		
		DA_DateTime attr = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.TIME_STAMP.def.getAttrID());
	
		if (attr.getObj() == null) return null;
	
		return (GregorianCalendar) attr.getObj().clone();
	}
	public  void 				setStamp(GregorianCalendar end) {
		
		DA_DateTime attr = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.TIME_STAMP.def.getAttrID());
		
		attr.set(end);
		attr.setDefault(false);
	}
	
	
	
	/**
	 * set wrap-up duration relative to end time
	 * @param minutes
	 */
	private void setWrapDurationInMin(int min) {
		
		// getEnd() must be non-null, because a null end throws NullPointerException.
		GregorianCalendar dt = (GregorianCalendar) this.getEnd().clone();
		
		dt.add(Calendar.MINUTE, min);
		
		setWrapupTimeEnds(dt);
	}
	
	
	//-- entry type: {CODESTABLE:entrytype}
	public  void 				setEntryType(E_Action_Entry_Type type, boolean updateDefaultDuration) {
		
		DA_CodestableFix attr = (DA_CodestableFix) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.ENTRYTYPE.def.getAttrID());
		
		attr.set( type.code().toString() );
		
		//--- on type change recalc start- and endtime, if not user modified
		DA_DateTime tempEnd = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.END.def.getAttrID());
		
		// End is recalculated from the type's default duration only if the user has not set it.
		// The end remains flagged as default, so a later type change can recalculate it again.
		if (updateDefaultDuration && tempEnd.isDefault() ) {
			
			DA_DateTime tempStart = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.START.def.getAttrID());

			int duration = CalendarPreferenceStore.getDefaultDuration_minutes(type.code().toString());
			
			// This needs a start to be set, and setDefaultStartEndTime ensures that for new
			// objects.
			GregorianCalendar newEnd = (GregorianCalendar) tempStart.getObj().clone();
			newEnd.add(Calendar.MINUTE, duration);

			tempEnd.set(newEnd);
			tempEnd.setDefault(true);
			
		}
	}
	public	 E_Action_Entry_Type getEntryType() {
		
		DA_CodestableFix attr = (DA_CodestableFix) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.ENTRYTYPE.def.getAttrID());
		return E_Action_Entry_Type.convert( attr.getKey() );
	}

	
	
	//-- presence
	public  String 				getPresence() {
		
		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.PRESENCE.def.getAttrID());
		return attr.get();
	}
	public  void 				setPresence(String presence) {
		
		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.PRESENCE.def.getAttrID());
		attr.set(presence);
		attr.setDefault(false);
	}	
	
	//-- description
	public  String 				getDesc() {
		
		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.DESC.def.getAttrID());
		return attr.get();
	}
	
	public int getActionType(){

		int actionType = 2;
		
		DA_CodestableFix attr = (DA_CodestableFix) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.ENTRYTYPE.def.getAttrID());

		// The entry type key must be numeric, because a non-numeric key throws
		// NumberFormatException.
		actionType = Integer.parseInt( attr.getKey() );
		
		
		return actionType;
	}
	
	public String getActionTypeDecode(){
		
		String actionTypeDecode = "";
		
		int actionType = getActionType();

		// Unknown codes fall back to the same text as code 2.
		if (actionType == 1)
			actionTypeDecode = Messages.getString("DO_Action.1"); //$NON-NLS-1$
		else if (actionType == 2)
			actionTypeDecode = Messages.getString("DO_Action.2"); //$NON-NLS-1$
		else if (actionType == 3)
			actionTypeDecode = Messages.getString("DO_Action.3"); //$NON-NLS-1$
		else if (actionType == 4)
			actionTypeDecode = Messages.getString("DO_Action.4"); //$NON-NLS-1$
		else
			actionTypeDecode = Messages.getString("DO_Action.2"); //$NON-NLS-1$
		return actionTypeDecode;
	}
	
	public  void 				setDesc(String desc) {
		
		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.DESC.def.getAttrID());
		attr.set(desc);
		attr.setDefault(false);
	}
	
	//-- context (this is really a simple object reference in DB, no deletion check)
	public  DO_Context 			getContext() {
		
		DA_ForeignKey attr = (DA_ForeignKey) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.CONTEXT.def.getAttrID());
		return (DO_Context) attr.getObj();
	}
	public  PrimaryKey 			getContextKey() {
		
		DA_ForeignKey attr = (DA_ForeignKey) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.CONTEXT.def.getAttrID());
		if (attr != null)
		return attr.getKey();
	
		return null;
	}
	public  void 				setContext(DO_Context context) {
		
		DA_ForeignKey attr = (DA_ForeignKey) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.CONTEXT.def.getAttrID());
		
		if (context != null) {
			attr.set( context.getPrimaryKey() );
		} else {
			attr.set( null );
		}
		attr.setDefault(false);
	}

	//-- get any object attribute
	public DA_DaishoAttr getAttr(DO_Action_Type.E_DaishoActionAttr attr) {

		return this.attrList.get(attr.def.getAttrID());
	}

	public void setAttr(DA_DaishoAttr attr) {

		this.attrList.set(attr.getAttrType().getAttrID(), attr);
		attr.setDefault(false);
	}

	
    //-- organizer (usually an e-Mail address)
	public String getOrganizer() {
		
		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.ORGANIZER_EMAIL.def.getAttrID());
		
		String ret = attr.get();
		
		return ret;
	}
	public void setOrganizer(String organizerEMail) {
		
		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.ORGANIZER_EMAIL.def.getAttrID());
		
		attr.set(organizerEMail);
		attr.setDefault(false);
	}

	//-- location
	public String getLocation() {
		
		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.LOCATION.def.getAttrID());
		
		String ret = attr.get();
		
		return ret;
	}
	public void setLocation(String location) {
		
		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.LOCATION.def.getAttrID());
		
		attr.set(location);
		attr.setDefault(false);
	}
	

	//=====================================================
	//== Repeatable Attributes
	//=====================================================
	
	@Override
	public int getDurationInMinutesRpt() {

		if ( (getStart() != null) && (getEnd() != null) ) {

			return DT_Utils.calcDurationInMin(getStart(), getEnd());

		} else return 0;
	}

	@Override
	public GregorianCalendar getStartRpt() {

		return getStart();
	}
	
    @Override
	public DA_RepeatEntry getRepeat() {

		DA_RepeatEntry attr = (DA_RepeatEntry)this.attrList.get(DO_Action_Type.E_DaishoActionAttr.REPEAT.def.getAttrID());
		
		return attr;
	}

	

	/**
	 * true if action is repeating or a repeat-exception
	 * 
	 */
	@Override
	public boolean isRepeat() {

		if ( getRepeat().isRepeat() || getRepeat().isRepeatException() ) return true;
		else return false;
	}
	
	public List<Pair<GregorianCalendar, GregorianCalendar>> getRepeatDT(GregorianCalendar start_date, GregorianCalendar end_date) {
		
		return getRepeat().getRepeatDT(start_date, end_date);
	}

	@Override
	public Date getDateOfException() {
		
		return getRepeat().getRptDateOfException();
	}

	@Override
	public boolean isRepeatException() {

		return getRepeat().isRepeatException();
	}

	//-- notify attendees
	public boolean doNotifyAttendees() {
		
		DA_Boolean attr = (DA_Boolean) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.NOTIFY_ATTENDEES.def.getAttrID());
		
		return attr.getBoolean();
	}
	public void setNotifyAttendees(boolean notify) {
		
		DA_Boolean attr = (DA_Boolean) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.NOTIFY_ATTENDEES.def.getAttrID());
		attr.set(notify);
		attr.setDefault(false);
	}
	
	public boolean isMarkedDeleted() {
		
		return getRepeat().isMarkedDeleted();
	}
	
	

	
	@Override
	public IRepeatedObject getMainRepeatObj() {
		
		if (isRepeatException()) {
		
			return (IRepeatedObject)getRepeat().getRptMainSeries().getObj();
			
		} else return null;
	}
	
	
	//=========================================
	//=== Advanced stuff
	//=========================================
	//-- get color for given context id
	public Color 		getContextColor() {
		
		//-- system color used if no context is assigned
		Color ret= SWTResourceManager.getColor(17);

		PrimaryKey key = getContextKey();
		
		//-- context assigned
		if ( key != null && !key.equals(DO_DaishoObject.getPlaceholderKey()) ) {
			
			DH_ContextHandler handler = DH_ContextHandler.getInstance();

			try {
			
				DO_Context context = (DO_Context)handler.getOne(key);
				ret = SWTResourceManager.getColor( context.getColor().getRGB() );			
			} catch (DaishoDB_Exception e) {
			
				e.printStackTrace();
			}
		}

		return ret;
	}
	
	
	
	
	
	/** 
	 * actionlist items
	 */

	
	//--- categories: {CODESTABLE:entrytype}
	//--- in repeat class
	//--- events: start, end, description
	// 1. start, end, description
	//--- presence
	
	
	// 2. (notify attendes)

	// 3. . due date
	public GregorianCalendar 	getDue() {
		
		DA_DateTime attr = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.DUE.def.getAttrID());
	
		if (attr.getObj() != null) {

			return (GregorianCalendar) attr.getObj().clone();
		}

		return null;
	}
	
	
	public void setDue(GregorianCalendar date) {
		
		DA_DateTime attr = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.DUE.def.getAttrID());
		
		//-- remove sec & millisec
		if ( !(date instanceof ImmuatbleGregorianCalendar) ) {

			date.set(Calendar.SECOND, 0);
			date.set(Calendar.MILLISECOND, 0);
		}
		
		attr.set(date);
		attr.setDefault(false);
	}
	
	public boolean isUntimed() {
		
		DA_Boolean attr = (DA_Boolean) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.UNTIMED.def.getAttrID());
		
		return attr.getBoolean();
	}

	public void setUntimed(boolean untimed) {
		
		DA_Boolean attr = (DA_Boolean) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.UNTIMED.def.getAttrID());
		
		attr.set(untimed);
		attr.setDefault(false);
	}
	
	// 4. priority
	public int 			getPriority() {
	
		DA_Int attr = (DA_Int) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.PRIORITY.def.getAttrID());
		
		return attr.getInt();
	}

	
//	--------------------------------------------- 
	// 5. finished
	public boolean 		getFinished() {
		
		DA_Boolean attr = (DA_Boolean) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.FINISHED.def.getAttrID());
		
		return attr.getBoolean();
	}
	
	
	public String 			getStatus() {

		String status = ""; //$NON-NLS-1$

		if ( getFinished() ) {
			status = Messages.getString("DO_Action.5");	 //$NON-NLS-1$
		} else {

			status = Messages.getString("DO_Action.6");	 //$NON-NLS-1$
		}

		return status;
	}
	
	// 4. priority (el decode)
	public String 			getPriorityDecode() {

		String priorityString = ""; //$NON-NLS-1$

		int priority = getPriority();

		// Priority 0 and 1 have their own texts, and every other value shares the third text.
		if (priority == 0) {
			priorityString = Messages.getString("DO_Action.8"); //$NON-NLS-1$
		} else if (priority == 1) {
			priorityString = Messages.getString("DO_Action.9"); //$NON-NLS-1$
		} else {
			priorityString = Messages.getString("DO_Action.10"); //$NON-NLS-1$
		}

		return priorityString;
	}
	
	// 4. priority
	public void 		setPriority(E_ActionPriority priority) {
		
		setPriority( priority.code );
	}	
	
	public void 		setPriority(int priority) {
		
		DA_Int attr = (DA_Int) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.PRIORITY.def.getAttrID());
		
		attr.set(priority);
		attr.setDefault(false);
	}
	
	public boolean 		isFinished() {
		
		DA_Boolean attr = (DA_Boolean) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.FINISHED.def.getAttrID());

		// The action counts as finished if the flag is set or a finished occurrence range is
		// pending from setFinished(boolean, start, end).
		if (attr.getBoolean() == false && ( (finishedStart == null) || (finishedEnd == null) ) ) return false;
			
		return true; 
	}
	
	public void			setFinished(boolean finished) {
		
		DA_Boolean attr = (DA_Boolean) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.FINISHED.def.getAttrID());
		attr.set(finished);
		attr.setDefault(false);
	}
	
	// 6. result
	public String 	getResult() {
		
		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.RESULT.def.getAttrID());
		return attr.get();
	}
	
	public void 	setResult(String result) {

		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.RESULT.def.getAttrID());
		attr.set(result);
		attr.setDefault(false);
	}

	// 7. note
	public String 	getNote() {
		
		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.NOTE.def.getAttrID());
		return attr.get();
	}
	
	public void 	setNote(String note) {

		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.NOTE.def.getAttrID());
		attr.set(note);
		attr.setDefault(false);
	}
	

	
/**
 * 8. goal	
 */
	//-- get/set associated goal
	public DO_Goal getGoal() {
		
		DA_ForeignKey attr = (DA_ForeignKey) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.GOAL.def.getAttrID());

		return (DO_Goal) attr.getObj();
	}
	
	public void setGoal(DO_Goal goal) {

		// A null goal is ignored, so an existing goal cannot be cleared through this setter.
		if (goal != null) {
			DA_ForeignKey attr = (DA_ForeignKey) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.GOAL.def.getAttrID());
			attr.set(goal.getPrimaryKey());
			attr.setDefault(false);
		}
	}
	

    //---- alarm objects of the given type, read from the alarm handler
	public List<DO_Alarm> getAlarmObjects(DO_Alarm_Type.E_ALARM_TYPE alarmType) {
		
		DH_Alarm_Handler alarmHandler = DH_Alarm_Handler.getInstance();
		
		return alarmHandler.getAlarmsForAction( getPrimaryKey(), alarmType );
	}

	public DO_Alarm getFirstAlarm() {
		
		DA_RelatedList attr = (DA_RelatedList) attrList.get(DO_Action_Type.E_DaishoActionAttr.ALARMOBJ.def.getAttrID());
		
		List<DO_DaishoObject> objects = attr.getObjects();
		// This returns the first related alarm, or null when the list is empty.
		for (Iterator<DO_DaishoObject> iterator = objects.iterator(); iterator.hasNext();) {
			
			DO_DaishoObject obj = iterator.next();
			return (DO_Alarm)obj;
		}
		
		return null;
	}

	public List<DO_Alarm> getAlarms() {
		
		DA_RelatedList attr = (DA_RelatedList) attrList.get(DO_Action_Type.E_DaishoActionAttr.ALARMOBJ.def.getAttrID());
		
		List<DO_DaishoObject> objects = attr.getObjects();
		List<DO_Alarm> alarms = new ArrayList<DO_Alarm>();
		for (DO_DaishoObject obj : objects) {
			
			alarms.add((DO_Alarm) obj);
		}
		return alarms;
	}

	
	
	
	//======================================
	// prep time settings
	//======================================
	//-- prep comment
	public String 	getPrepComment() {
		
		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.PREP_COMMENT.def.getAttrID());
		return attr.get();
	}
	public void 	setPrepComment(String comment) {

		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.PREP_COMMENT.def.getAttrID());
		attr.set(comment);
		attr.setDefault(false);
	}
	
	//-- wrapup comment
	public String 	getWrapComment() {
		
		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.WRAPUP_COMMENT.def.getAttrID());
		return attr.get();
	}
	public void 	setWrapComment(String comment) {

		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.WRAPUP_COMMENT.def.getAttrID());
		attr.set(comment);
		attr.setDefault(false);
	}
	
	//---- UID
	public String getUID() {
		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.CALENDAR_UID.def.getAttrID());
		
		return attr.get();
	}

	public void setCalendarUID(String uid) {

		DA_String attr = (DA_String) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.CALENDAR_UID.def.getAttrID());
		attr.set(uid);
		attr.setDefault(false);
	}
	
	
	//---- start of prep time 
	public GregorianCalendar getPrepTimeStart() {
		
		DA_DateTime attr = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.PREPTIME_START.def.getAttrID());
		
		GregorianCalendar ret = attr.getObj();
		
		if (ret != null) {
			ret =  (GregorianCalendar) attr.getObj().clone();
		}
		
		return ret;
	}
	public void 				setPrepTimeStart(GregorianCalendar dt) {
		
		DA_DateTime attr = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.PREPTIME_START.def.getAttrID());
		attr.set(dt);
		attr.setDefault(false);
	}

	//---- end of wrap-up time
	
	public GregorianCalendar getWrapupTimeEnds() {
		
		DA_DateTime attr = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.WRAPUP_ENDS.def.getAttrID());

		GregorianCalendar ret = attr.getObj();
		
		if (ret != null) {
			
			ret =  (GregorianCalendar) attr.getObj().clone();
		}
		
		return ret;
	}

	public void setWrapupTimeEnds(GregorianCalendar dt) {
		
		DA_DateTime attr = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.WRAPUP_ENDS.def.getAttrID());
		attr.set(dt);
		attr.setDefault(false);
	}
	
	
	
	public boolean isPrepSilentAlarm() {
		
		DA_Boolean attr = (DA_Boolean) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.PREP_SILENTALARM.def.getAttrID());
		
		return attr.getBoolean();
	}

	public void setPrepSilentAlarm(boolean silent) {

		DA_Boolean attr = (DA_Boolean) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.PREP_SILENTALARM.def.getAttrID());
		attr.set(silent);
		attr.setDefault(false);
	}
	
	
	//-----------------------------------------------------------------------
	

	/**
	 * This will create a new repeat exception currently specified action (=the main repeat action)
	 * @param exceptDate
	 * @return
	 */
	@Override
	public DO_Action newRepeatException (Date exceptDate) {
		
		DO_Action newRepeatExpection = (DO_Action)getRepeat().newRepeatException(exceptDate);
		
		return newRepeatExpection;
	}
	
	
	
	/** ================= (otional) time section START ============
	 * this adjusts start time always by prep duration
	 * @param start
	 */
	public void setTotalStart(GregorianCalendar start) {
		
		// The prep duration is taken from the current values before prep start is overwritten. The
		// actual start then becomes the new total start plus that many minutes.
		int min = this.getPrepDurationInMin();
		setPrepTimeStart(start);
		
		GregorianCalendar actualStart = (GregorianCalendar) start.clone();
		actualStart.add(Calendar.MINUTE, min);
		setStart_NoAdjust(actualStart);
	}
	/**
	 * This will set start date WITHOUT adjusting for any prep/wrap dates
	 * @param start
	 */
	private void setStart_NoAdjust(GregorianCalendar start) {
		
		DA_DateTime attr = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.START.def.getAttrID());
		
		//-- remove sec & millisec
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		
		attr.set(start);

		attr.setDefault(false);
	}
	
	//-- this adjusts end time always by wrap-up duration
	public void setTotalEnd(GregorianCalendar end) {
		
		// The wrap offset is measured between end and wrap-up end before the wrap end is replaced.
		// The new actual end is then derived from the new total end and this offset.
		Integer min = DT_Utils.date_diff(Calendar.MINUTE, this.getEnd(), getWrapupTimeEnds());
		setWrapupTimeEnds(end);
		
		GregorianCalendar actualEnd = (GregorianCalendar) end.clone();
		actualEnd.add(Calendar.MINUTE, min);
		setEnd_NoAdjust(actualEnd);
	}
	/**
	 * This will set end date WITHOUT adjusting for any prep/wrap dates
	 * @param end
	 */
	private void setEnd_NoAdjust(GregorianCalendar end) {
		
		DA_DateTime attr = (DA_DateTime) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.END.def.getAttrID());
		
		//-- remove sec & millisec
		end.set(Calendar.SECOND, 0);
		end.set(Calendar.MILLISECOND, 0);
		
		attr.set(end);

		attr.setDefault(false);		
	}
	/**
	 * if dates are set, this will return the wrap-up end date
	 * @return
	 */
	public GregorianCalendar getTotalEnd() {
		
		 return getWrapupTimeEnds();
	}
	/**
	 * if dates are set, this will return the prep start date
	 * @return
	 */
	public GregorianCalendar getTotalStart() {
		
		 return getPrepTimeStart();
	}
	
	
	public boolean isPrivate() {
		
		DA_Boolean attr = (DA_Boolean) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.PRIVATE.def.getAttrID());
		
		return attr.getBoolean();
	}

	public void setPrivate(boolean bPrivate) {

		DA_Boolean attr = (DA_Boolean) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.PRIVATE.def.getAttrID());
		attr.set(bPrivate);
		attr.setDefault(false);
	}

	public boolean isMyAction() {
		
		DA_Boolean attr = (DA_Boolean) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.INCLUDE_MYSELF.def.getAttrID());
		
		return attr.getBoolean();
	}

	public void setMyAction(boolean bPrivate) {

		DA_Boolean attr = (DA_Boolean) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.INCLUDE_MYSELF.def.getAttrID());
		attr.set(bPrivate);
		attr.setDefault(false);
	}

	
	/** ================= (otional) time section END ============ */
	
	
	
	//========================================================
	//==== Overwritten methods
	//========================================================	


	@Override
	protected void store() throws DaishoDB_Exception {

		//-- save currently defined prep, wrap and start/end dates before storing
		if (getPrepTimeStart() == null) {
			setPrepTimeStart( getStart() );
		}
		if ( getWrapupTimeEnds() == null ) {
			setWrapupTimeEnds( getEnd() );
		}

		
		//-- delete all repeat-modified's 
		if ( isRepeat() && !isRepeatException() ) {
			
			if (getRepeat().isRepeatPatternModified()) {
				
				for (Iterator<DO_DaishoObject> iterator = getRepeat().getRptExceptions().getObjects().iterator(); iterator
						.hasNext();) {
					
					DO_DaishoObject item = iterator.next();
					item.delete();
				}
			}

		}
		// The superclass store() runs after stale repeat exceptions are deleted and before
		// dependents are written, so history and alarms get this action's primary key via
		// getPrimaryKey() only once the action itself is persisted.
		super.store();

		//-------------------------------
		//--- If repeat - handle 'finished' setting
		//-------------------------------
		// a finished occurrence of a repeated object either finishes the whole
		// series (last repeat) or is stored as a new, finished repeat exception
		// with the given finished start and end
		if (isRepeat() && (finishedStart != null) && (finishedEnd != null)) {
			
		
			// The finished occurrence is identified by its start instant, which becomes the
			// exception date of the new repeat exception.
			Date exceptDate = new Date( finishedStart.getTimeInMillis() );
			
			//if last repeat - true just set finished flag and not create repeat exception
			if ( getRepeat().isLastRepeat( exceptDate ) ) {
				
				this.setFinished(true);
				super.store();
			} else {

				// Every other finished occurrence becomes a separate repeat exception carrying the
				// finished start and end, so the main series stays unfinished.
				DO_Action doneAction = newRepeatException( exceptDate );

				//-- set time and finished state
				doneAction.setStart( this.finishedStart );
				doneAction.setEnd( this.finishedEnd );
				
				doneAction.setFinished(true);
				doneAction.store();
			}
			finishedStart = null;
			finishedEnd = null;
		}
		
		
		//------------------------------
		//--- Now write dependent objects (contacts history, alarms)
		//------------------------------
		
			//--- contacts history update
		DH_ContactsHistory_Handler historyHandler = DH_ContactsHistory_Handler.getInstance();
		
		//-- store list of history to store
		for (Iterator<DO_ContactsHistory> iterator = historyToStore.iterator(); iterator.hasNext();) {
			
			DO_ContactsHistory historyEntry = iterator.next();
			
			historyEntry.setAction( getPrimaryKey() );
			
			historyHandler.store(historyEntry, null);
		}
		// The pending lists are cleared after writing, so a second store() writes only what was
		// added in between.
		historyToStore.clear();
		
		if (historyToDelete != null) {

			//-- delete list of history
			for (Iterator<DO_ContactsHistory> iterator = historyToDelete.iterator(); iterator.hasNext();) {
				
				DO_ContactsHistory historyEntry = iterator.next();
				
				historyHandler.delete(historyEntry, null);
			}	
			historyToDelete.clear();
		}

		
			//--- alarm section
		DH_Alarm_Handler alarmHandler = DH_Alarm_Handler.getInstance();
		
		
		// This is set when any alarm is stored or a delete list exists, even an empty one, and it
		// selects the bulk notification below.
		boolean alarmStored = false;

		// Alarm listeners are paused while alarms are written one by one, so that at most one bulk
		// notification is sent at the end.
		alarmHandler.stopTypeListenerNotifications();
		
		//-- store list of alarms for storing
		for (Iterator<DO_Alarm> iterator = alarmToStore.iterator(); iterator.hasNext();) {

			DO_Alarm alarm = iterator.next();

			alarm.setAction( getPrimaryKey() );
			
			alarmHandler.store(alarm, null);
			alarmStored = true;
		}	
		alarmToStore.clear();
		
		//-- delete list of alarms for deletion
		if (alarmToDelete != null) {
			
			for (Iterator<DO_Alarm> iterator = alarmToDelete.iterator(); iterator.hasNext();) {
				
				DO_Alarm alarm = iterator.next();
				
				alarmHandler.delete(alarm, null);
			}			
			alarmStored = true;
			alarmToDelete.clear();
		}
		

		
		// The listeners must be restarted on both paths, or alarm notifications would stay off
		// after this store.
		if (alarmStored) {
			
			alarmHandler.startTypeListener_andNotifyForBulkUpdate(null);
		} else {
			//--- restart listeners
			alarmHandler.startTypeListenerNotifications();		
		}

		
		
		//----------------- participants---------------
				//--- participants
		DA_NMRelatedList attr = (DA_NMRelatedList) getAttr(DO_Action_Type.E_DaishoActionAttr.CONTACTS.def.getAttrID());
		
		try {
			//-- delete participants if any marked for delete
			if (participantsToDelete != null) {

				for (Iterator<Pair<DO_Relationship, DO_Contact>> iterator = participantsToDelete
						.iterator(); iterator.hasNext();) {

					Pair<DO_Relationship, DO_Contact> pair = iterator
							.next();

					attr.deleteRelation(pair.getE2());
				}

				participantsToDelete.clear();
			}
			
		
			//--- now store participants if any
			for (Iterator<Pair<DO_Relationship, DO_Contact>> iterator = participantsToStore.iterator(); iterator.hasNext();) {
				
				Pair<DO_Relationship, DO_Contact> pair = iterator.next();
				attr.storeRelation(pair.getE2(), pair.getE1(), false);
			}
			participantsToStore.clear();
			
		} catch (DaishoDB_Exception e) {

			e.printStackTrace();
		}
	}

	public int getPrepDurationInMin() {

		if ( (getPrepTimeStart() != null) && (getStart() != null) ) {

			// abs() makes the result independent of the order of the two values.
			return Math.abs( DT_Utils.calcDurationInMin(getPrepTimeStart(), getStart()) );

		} else return 0;
	}
	
	
	public int getWrapDurationInMin() {

		if ( (getWrapupTimeEnds() != null) && (getEnd() != null) ) {

			return Math.abs( DT_Utils.calcDurationInMin(getEnd(), getWrapupTimeEnds()) );

		} else return 0;
	}


	
	/**
	 * get all history for this object
	 * @return
	 */
	public List<DO_ContactsHistory> getHistory() {
		
		DA_RelatedList attr = (DA_RelatedList) attrList.get(DO_Action_Type.E_DaishoActionAttr.HISTORY.def.getAttrID());
		
		List<DO_DaishoObject> objects = attr.getObjects();
		List<DO_ContactsHistory> ret = new LinkedList<DO_ContactsHistory>();
		for (DO_DaishoObject obj : objects) {
			
			ret.add( (DO_ContactsHistory) obj);
		}
		
		return ret;
	}
	
	
	//======================================
	//---------------------------------
	//-- IDependentObjectProvider IMPL
	//---------------------------------

	@Override
	public void addForStoring(DO_DaishoObject obj, IObjectTypeListener source) {
		
		assert obj instanceof DO_ContactsHistory || obj instanceof IDependentObjectProvider;

		boolean 			created = false;
		
		if ( obj instanceof DO_ContactsHistory ) {

			DO_ContactsHistory  contactHistory = (DO_ContactsHistory) obj;
			//-- only if this one is not already in list
			if ( !historyToStore.contains( contactHistory ) ) {

				historyToStore.add(contactHistory);
				created = true;
			}
			
		} else if ( obj instanceof DO_Alarm) {
			
			DO_Alarm  alarm = (DO_Alarm) obj;
			//-- only if this one is not already in list
			if ( !alarmToStore.contains( alarm ) ) {
	
				alarmToStore.add(alarm);
				created = true;
			} else {

				//-- re-position the element
				alarmToStore.remove(alarm);
				alarmToStore.add(alarm);

			}
		}

		//--- inform type listeners of created items
		for (IObjectTypeListener listener : typeListeners) {

			//-- do not inform source
			if (listener != source) {

				ArrayList<DO_DaishoObject> list = new ArrayList<DO_DaishoObject>();
				list.add(obj);

				//-- inform
				if (created) {

					listener.preStore_created(null, list);
				} else {
					
					listener.preStore_updated(null, list);
				}
			}
		}
	}
	
	
	public void addParticipantForStoring (Pair<DO_Relationship, DO_Contact> obj) {
		//-- keep only one model of a contact in the list
		for (Iterator<Pair<DO_Relationship, DO_Contact>> it_Temp = participantsToStore.iterator(); it_Temp.hasNext();) {
			
			Pair<DO_Relationship, DO_Contact> item = it_Temp.next();
			
			// Contacts are matched by equals, so only one pending pair per contact is kept.
			if ( obj.getE2().equals( item.getE2() ) ) {
				
				//-- if the other element (to delete) is not a 'new' one
				if (participantsToDelete == null) participantsToDelete = new ArrayList<Pair<DO_Relationship,DO_Contact>>();

				// A replaced pair is queued for deletion only if its relationship is stored and
				// its key equals the contact's key. Pairs with the placeholder key are simply
				// dropped.
				if (item.getE1().getPrimaryKey().equals( DO_DaishoObject.getPlaceholderKey() )
						|| !item.getE1().getPrimaryKey().equals( obj.getE2().getPrimaryKey() ) ) {

					/*
					 * only add DB-stored objects to delete list!
					 */
				} else {
					participantsToDelete.add(item);
				}
				
				it_Temp.remove();
			}	
		}
		participantsToStore.add(obj);
	}
	
	public void deleteParticipantFromDepObj (Pair<DO_Relationship, DO_Contact> obj) {
		//-- remove the contact from the 'to store' list
		for (Iterator<Pair<DO_Relationship, DO_Contact>> it_Temp = participantsToStore.iterator(); it_Temp.hasNext();) {
				
			Pair<DO_Relationship, DO_Contact> item = it_Temp.next();
				
			if ( obj.getE2().equals( item.getE2() ) ) {
				
				it_Temp.remove();
			}	
		}
		// The pair is queued for deletion even if it was never stored.
		if (participantsToDelete == null) participantsToDelete = new ArrayList<Pair<DO_Relationship,DO_Contact>>();
		participantsToDelete.add(obj);
	}
	
	
	
	
	@Override
	public void deleteFromDependentObj(DO_DaishoObject obj, IObjectTypeListener source) {

		assert obj instanceof DO_ContactsHistory || obj instanceof IDependentObjectProvider;
		
		if ( obj instanceof DO_ContactsHistory ) {
			
			DO_ContactsHistory  contactHistory = (DO_ContactsHistory) obj;
			
			
			if ( historyToDelete == null ) historyToDelete = new ArrayList<DO_ContactsHistory>();
			
			//-- only if this one is not already in list
			if ( !historyToDelete.contains( contactHistory ) ) {

				//-- only add it if it is a database stored object
				if ( !contactHistory.getPrimaryKey().equals( DO_DaishoObject.getPlaceholderKey() ) ) {

					historyToDelete.add(contactHistory);
				}
				
				
				//-- also delete it, if it is contained in the 'to store' list
				if ( historyToStore.contains( contactHistory ) ) {

					historyToStore.remove(contactHistory);
				}
			}
			
		} else if ( obj instanceof DO_Alarm) {
			
			DO_Alarm  alarm = (DO_Alarm) obj;
			
			
			if ( alarmToDelete == null ) alarmToDelete = new ArrayList<DO_Alarm>();
			
			//-- only if this one is not already in list
			if ( !alarmToDelete.contains( alarm ) ) {
	
				//-- only add it if it is a database stored object
				if ( !alarm.getPrimaryKey().equals( DO_DaishoObject.getPlaceholderKey() ) ) {

					alarmToDelete.add(alarm);
				}
				
				
				//-- also delete it, if it is contained in the 'to store' list
				if ( alarmToStore.contains( alarm ) ) {

					alarmToStore.remove(alarm);
				}
			}
			
			
		}

		//--- send delete to type listener
		for (IObjectTypeListener listener : typeListeners) {

			//-- do not inform source
			if (listener != source) {
				
				//-- the deleted object itself is not passed on
				listener.preStore_deleted(null, null); 
			}
		}
	}

	@Override
	public void addDepObjectTypeListener(IObjectTypeListener listener) {

		if (listener == null) throw new IllegalArgumentException();
		
		typeListeners.add(listener);
	}

	@Override
	public void removeDepObjectTypeListener(IObjectTypeListener listener) {
		
		//-- just remove any listener
		typeListeners.remove(listener);
	}

	/**
	 * this is allowed!
	 */
	public List<DO_DaishoObject> getDependentObjects(Integer type) {
		// Callers must handle null, because no dependent list is returned here.
		return null;
	}
	
	
	//======================================
	//---------------------------------
	//-- ///////////
	//---------------------------------

	
	/**
	 * return unstored history (if any, else null)
	 * @return
	 */
	public List<DO_ContactsHistory> getUnStoredHistory() {
		
		// This returns the live pending list, so changes made by the caller change what store()
		// writes.
		if ( historyToStore != null && historyToStore.size() > 0 ) {
			
			return historyToStore;
			
		}
		return null;
	}
	
	
	/**
	 * Get Participants belonging to this meeting.
	 * Empty list if no participants.
	 * @return
	 */
	public List<DO_Contact> getParticipants() {
		
		List<DO_Contact> 							ret = new ArrayList<DO_Contact>();
		DA_NMRelatedList attr = (DA_NMRelatedList) attrList.get(DO_Action_Type.E_DaishoActionAttr.CONTACTS.def.getAttrID());
		List<Pair<DO_Relationship, DO_DaishoObject>> list = attr.getObjectsInRelation();
	
		for (Iterator<Pair<DO_Relationship, DO_DaishoObject>> iterator = list
				.iterator(); iterator.hasNext();) {
			
			Pair<DO_Relationship, DO_DaishoObject> pair = iterator.next();
		
			//--- should be contacts here...
			DO_Contact contact = (DO_Contact)pair.getE2();
			
			ret.add(contact);
		}
		
		//--- also get list of contacts to store (as long as not in ret already)
		//-- keep only one model of a contact in the list
		for (Pair<DO_Relationship, DO_Contact> item : participantsToStore) {
			
			//-- add only if not already listed
			if ( !ret.contains(item.getE2()) ) {
				
				ret.add(item.getE2());
			}	
		}
		
		return ret;
	}

	
public List<Pair<DO_Relationship, DO_Contact>> getParticipantsWithSettings() {
	
	DA_NMRelatedList attr 	= (DA_NMRelatedList) attrList.get(DO_Action_Type.E_DaishoActionAttr.CONTACTS.def.getAttrID());
	List<Pair<DO_Relationship, DO_DaishoObject>> list = attr.getObjectsInRelation();	
	List<Pair<DO_Relationship, DO_Contact>> ret =  new ArrayList<Pair<DO_Relationship, DO_Contact>>();
	
	
	
	//-- initially store all stored relations in the 'yet to store' list
	if ( participantsToStore.size() == 0 ) {
		
		for (Pair<DO_Relationship, DO_DaishoObject> item : list) {
			
			Pair<DO_Relationship, DO_Contact> newPair = new Pair<DO_Relationship, DO_Contact>(item.getE1(), (DO_Contact) item.getE2());
			participantsToStore.add(newPair);
		}
	}
	
	//--- now add everything from the 'yet to store' list - without checking for duplicates!
	for (Pair<DO_Relationship, DO_Contact> item : participantsToStore) {

		ret.add(item);
	}

	
	//-- now remove any elements in the marked for delete list from result set
	Iterator<Pair<DO_Relationship, DO_Contact>> ret_it = ret.iterator();
	
	if (participantsToDelete != null) {

		// Any entry whose contact is in the delete list is removed from the result.
		outer: while(ret_it.hasNext()) {

			Pair<DO_Relationship, DO_Contact> ret_item = ret_it.next();

			//-- now walk through participants to delete
			for (Pair<DO_Relationship, DO_Contact> item : participantsToDelete) {

				if ( item.getE2().equals( ret_item.getE2() ) ) {

					//-- now remove it from the final returning list
					ret_it.remove();

					continue outer;
				}
			}
		}
	}
	
	return ret;
}


public boolean isDayEvent() {
		
	DA_Boolean attr = (DA_Boolean) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.IS_DAYEVENT.def.getAttrID());
	
	return attr.getBoolean();
}

public void setDayEvent(boolean isDayEvent) {

	DA_Boolean attr = (DA_Boolean) this.attrList.get(DO_Action_Type.E_DaishoActionAttr.IS_DAYEVENT.def.getAttrID());
	attr.set(isDayEvent);
	attr.setDefault(false);
}

		
	@Override
	public Object copy() {
		
		DO_Action newAction = (DO_Action) super.copy();
		
		
		// Each relationship is copied while the contact is shared, and the copies stay pending
		// until the new action is stored.
		List<Pair<DO_Relationship, DO_Contact>> participants = getParticipantsWithSettings();
		//--- copy participants
		for (Pair<DO_Relationship, DO_Contact> participant : participants) {

			Pair<DO_Relationship, DO_Contact> partClone = new Pair<DO_Relationship, DO_Contact>( (DO_Relationship) participant.getE1().copy(), participant.getE2() );
			newAction.addParticipantForStoring( partClone );
		}
		
		
		return newAction;
	}
	
	
	
	public void clearRepeat () {
		
		DA_RepeatEntryType type = (DA_RepeatEntryType)objectType.getAttrType(DO_Action_Type.E_DaishoActionAttr.REPEAT.def);
		DA_RepeatEntry repeat=(DA_RepeatEntry)type.createInstance(this);
		
		// If no repeat attribute exists in the list, id stays -1 and attrList.set fails.
		int id=-1;
		
		//-- find repeat attrid
		for (Iterator<DA_DaishoAttr> it = attrList.iterator(); it.hasNext();) {
		
			DA_DaishoAttr attr = it.next();
			if (attr instanceof DA_RepeatEntry) {
				
				id=attr.getAttrType().getAttrID();
				break;
			}
		}
		attrList.set(id, repeat);
	}
	
	
	
	//=======================================================
	//==== Special use cases
	//=======================================================	
	
	
	/**
	 * move start to the given date/time, keeping the current duration
	 * @param dtFrom
	 */
	public void alterStartTo(GregorianCalendar dtFrom) {
		
		if (dtFrom != null) {
			
			//-- store time span
			int duration = DT_Utils.date_diff(Calendar.MINUTE, getEnd(), getStart());
			
			GregorianCalendar newEnd = (GregorianCalendar) dtFrom.clone();
			newEnd.add(Calendar.MINUTE, duration);
			
			setStart(dtFrom);
			setEnd(newEnd);
		}
	}
	
	
	/**
	 * move start to the date of the given value, keeping time of day and duration
	 * @param dtFrom
	 */
	public void alterStartDateTo(GregorianCalendar dtFrom) {
		
		if (dtFrom != null) {
			
			//-- take the date part only
			GregorianCalendar newStart = (GregorianCalendar) this.getStart().clone();
			newStart.set(Calendar.YEAR, dtFrom.get(Calendar.YEAR));
			newStart.set(Calendar.MONTH, dtFrom.get(Calendar.MONTH));
			newStart.set(Calendar.DAY_OF_YEAR, dtFrom.get(Calendar.DAY_OF_YEAR));
			
			alterStartTo(newStart);
		}
	}


	public void setFinished(boolean finished, GregorianCalendar start, GregorianCalendar end) {

		if (finished) {
			
			// This only records the occurrence range, and store() later turns it into a finished
			// exception or finishes the series.
			finishedStart = start;
			finishedEnd = end;
		} else {
			finishedStart = null;
			finishedEnd = null;
		}
	}
	
	
	
	//-- attach and detach alarm objects - type has no relevance to rel
	public DO_Alarm getAlarm (DO_Alarm_Type.E_ALARM_TYPE type) {
		
		//-- first check if updated value is in to-store table 
		if (!alarmToStore.isEmpty()) {

			for (DO_Alarm alarm : alarmToStore) {

				if ( alarm.getAlarmType() == type ) return alarm;
				
			}
		}
		
		//-- if not, get from database
		List<DO_Alarm> ret = getAlarmObjects( type );
		
		for (DO_Alarm obj : ret) {

			if ( ! obj.isIgnoreOnRegenerate() ) return obj;
		}
		
		return null;
	}
	
	
	//-----------------
	
	/**
	 * set alarm to value indicated by type (or change)
	 * @param minutesBefore
	 */
	public void setAlarm( Integer minutesBefore, DO_Alarm_Type.E_ALARM_TYPE alarmType, boolean isSilent ) {

		DO_Alarm alarm = getAlarm( alarmType );
		
		boolean isNewAlarm = false;
		
		//-- we need anyway
		if (alarm == null) {

			alarm = new DO_Alarm();
			isNewAlarm = true;
			
		}
		alarm.setAlarmType( alarmType );
		alarm.setMinutesBefore(minutesBefore);
		alarm.setSilent(isSilent);
		
		
		switch (alarmType) {
		case NORMAL_ALARM:

			// For the main repeat series, the alarm keeps its date but takes the start's hour and
			// minute. A new alarm starts on the date of the first repeat.
			if ( isRepeat() && !isRepeatException() ) {

				GregorianCalendar newAlarmTime = new GregorianCalendar();
				if ( isNewAlarm ) {
					//-- this is new
					//-- so we should be starting with the first repeat
					//-- this will set the alarm exactly at first possible date
					newAlarmTime.setTimeInMillis( getRepeat().getRptFromDT().getObj().getTimeInMillis() );
				} else {
					newAlarmTime = (GregorianCalendar) alarm.getTime().clone();
				}
				
				newAlarmTime.set(Calendar.HOUR_OF_DAY, this.getStart().get(Calendar.HOUR_OF_DAY) );
				newAlarmTime.set(Calendar.MINUTE, this.getStart().get(Calendar.MINUTE) );
				newAlarmTime.set(Calendar.SECOND, 0);
				alarm.setTime( newAlarmTime );				
				
			} else {
				//-- just set alarm to start of this object
				alarm.setTime( this.getStart() );
			}
			break;
		case SETUP_ALARM:
			if ( isRepeat() && !isRepeatException() ) {

				GregorianCalendar newAlarmTime = new GregorianCalendar();
				if ( isNewAlarm ) {
					//-- this is new
					//-- so we should be starting with the first repeat
					//-- this will set the alarm exactly at first possible date
					newAlarmTime.setTimeInMillis( getRepeat().getRptFromDT().getObj().getTimeInMillis() );
				} else {
					newAlarmTime = (GregorianCalendar) alarm.getTime().clone();
				}
				
				// This uses prep start, which must be set, and store() sets it from start when it
				// is missing.
				newAlarmTime.set(Calendar.HOUR_OF_DAY, this.getPrepTimeStart().get(Calendar.HOUR_OF_DAY) );
				newAlarmTime.set(Calendar.MINUTE, this.getPrepTimeStart().get(Calendar.MINUTE) );
				newAlarmTime.set(Calendar.SECOND, 0);
				alarm.setTime( newAlarmTime );				
				
			} else {
				//-- just set alarm to prep start of this object
				alarm.setTime( this.getPrepTimeStart() );
			}
			break;

		default:
			alarm.setTime( this.getStart() );
			break;
		}
		
		
		// The alarm is only queued here and is written on the next store().
		addForStoring(alarm, null);
	}

	public void clearAlarm (DO_Alarm_Type.E_ALARM_TYPE alarmType) {
		
		DO_Alarm alarm = getAlarm( alarmType );
		
		if (alarm != null) {
			
			deleteFromDependentObj(alarm, null);
		}
	}
	

	@Override
	public String toString() {
		
		String desc = getDesc();
		
		
		String start = DateFormatting.formatDateTime(getStart());
		String end = DateFormatting.formatDateTime(getEnd());
		
		String repeat="";
		if (isRepeat()) {
			
			repeat+=" REPEAT:";
			if (isRepeatException()) {
				repeat+="EXCEPTION";
			}
			if (isMarkedDeleted()) {
				repeat+="(DELETED)";
			}
		}
		
		return ("DO_Action: " + desc + " [" + start + "->" + end + "]")+repeat+" [" + getPrimaryKey() + "]";
	}


	public DO_ContactsHistory getFirstHistory() {
		
		DH_ContactsHistory_Handler historyHandler = DH_ContactsHistory_Handler.getInstance();
		try {
			
			return historyHandler.getFirstHistory(this);

		} catch (DaishoDB_Exception e) {
			
			e.printStackTrace();
		}
		
		return null;
	}


}
