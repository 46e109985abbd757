/*
 * Binds one calendar action, or one occurrence of a repeat series, to the calendar UI items that
 * draw it and keeps them in step with stored data. The first constructor wraps a plain action and
 * takes its total span; the second wraps a series with the span of a single occurrence. Both
 * register with the context and action handlers, so the pre and post store callbacks refresh
 * colours, done marks and the wrapped actions. Moves of an occurrence without an exception wait in
 * new_start and new_end until storeRepeat shifts the series or storeRepeatException creates an
 * exception.
 */
package com.miberex.daisho.core.gui_related;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Alarm;
import com.miberex.daisho.core.business.obj.DO_Alarm_Type;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.interfaces.ICompCalendarItem;
import com.miberex.daisho.core.interfaces.IDaishoMouseTrackCalItem;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class ActionToGUIMapper extends AbstractActionToGui
        implements IDaishoMouseTrackCalItem,
         IObjectTypeListener {
    
    /**
     * Insertion-ordered and free of duplicates; disposeGUI empties it.
     */
    Set<ICompCalendarItem> calUiItems;
    /**
     * -1 until setMaxColumn is called; iStartCol starts at 0.
     */
    Integer maxColumn = -1;
    private Integer iStartCol = 0;

    private static Logger logger =
        Logger.getLogger(ActionToGUIMapper.class);
    /**
     * The occurrence's total span; storeRepeat replaces both after moving the series, and
     * getRepeatException takes the prep and wrap time out of them.
     */
    private GregorianCalendar totalstart;
    private GregorianCalendar totalend;
    
    /**
     * Wraps a plain action, copying its total span.
     */
    public ActionToGUIMapper(DO_Action do_action) {
        this.single_action = do_action;
        this.repeated_action = null;
        this.totalstart = do_action.getTotalStart();
        this.totalend = do_action.getTotalEnd();
            calUiItems = new LinkedHashSet<ICompCalendarItem>();
        // Only delete unregisters these listeners again.
        this.context_handler.addObjectTypeListener(this);
        this.action_handler.addObjectTypeListener(this);

    }

    @Override
    protected void finalize() throws Throwable {
        disposeGUI();
        super.finalize();
    }    
    
    /**
     * Wraps one occurrence of a series; the span passed in is that occurrence's, and single_action
     * stays null until an exception is made.
     */
    public ActionToGUIMapper(GregorianCalendar totalstart,
            GregorianCalendar totalend, DO_Action repeated_action) {
        this.totalstart = totalstart;
        this.totalend = totalend;
        this.single_action = null;
        this.repeated_action = repeated_action;
        calUiItems = new LinkedHashSet<ICompCalendarItem>();
        this.context_handler.addObjectTypeListener(this);
        this.action_handler.addObjectTypeListener(this);
    }
    
    /**
     * For an occurrence the action deleted is its exception, built by getRepeatException when none
     * exists, never the series. If the delete throws, the listener removal and clearing lines are
     * skipped.
     */
    public void delete(){
        disposeGUI();
        try {
            if (isRepeatEntry()) {
                this.single_action = this.getRepeatException();

            } 
                this.action_handler.delete(this.single_action, this);
                this.action_handler.removeObjectTypeListener(this);
                this.context_handler.removeObjectTypeListener(this);
                this.single_action = null;

                
            
        } catch (DaishoDB_Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete is different from Delete repeat - the wider scope is closes to the
     * prime object- this is the additional gui element 
     */
    public void deleteRepeat() {
        disposeGUI();
        try {
            // From an exception, follows its repeat link so the whole series is deleted; the
            // handler listeners stay registered.
            if (this.repeated_action == null) {
                this.repeated_action = (DO_Action)(this.single_action.getRepeat().getRptMainSeries().getObj());       
            }
            if (this.repeated_action != null) {
                PrimaryKey id = this.repeated_action.getPrimaryKey();
                this.action_handler.delete(this.repeated_action, this);
            }
            this.repeated_action = null;
        } catch (DaishoDB_Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only empties the set; the UI items themselves are not touched.
     */
    private void disposeGUI() {
        calUiItems.clear();
    }
    
    /**
     * An occurrence without an exception returns a clone of totalend, so callers cannot change the
     * cached span; others read the action's total end.
     */
    public GregorianCalendar getEnd() {
        if (this.isRepeatEntry()) {
            if (this.isRepeatException()) {
                return this.single_action.getTotalEnd();
            }
            return (GregorianCalendar) this.totalend.clone();
        }
        // else
        return this.single_action.getTotalEnd();

    }
    
    /**
     * Same rules as getEnd, applied to the start.
     */
    public GregorianCalendar getStart(){
        if(this.isRepeatEntry()){
            if (this.isRepeatException()){
                return this.single_action.getTotalStart();                
            }
            return (GregorianCalendar) this.totalstart.clone();
        } 
            return this.single_action.getTotalStart();

    }
    
    public Set<ICompCalendarItem> getUiCalendarItems(){
        return calUiItems;
    }
    
    /**
     * Moving an unexcepted occurrence records new_end for storeRepeat or storeRepeatException; the
     * series itself is left as it is.
     */
    public void setEnd(GregorianCalendar end){
        if(this.isRepeatEntry()){
            if(this.isRepeatException()){
                this.single_action.setTotalEnd(end);
            } else {
                new_end = end;
            }
       } else { // not repeated
           this.single_action.setTotalEnd(end);            
       }        
   }
    
    /**
     * Same routing as setEnd: an exception or plain action changes directly without a store, an
     * occurrence without an exception only records new_start.
     */
    public void setStart(GregorianCalendar start){
        if(this.isRepeatEntry()){
            if(this.isRepeatException()){
                this.single_action.setTotalStart(start);
            } else {
                new_start = start;
            }
       } else { // not repeated
           this.single_action.setTotalStart(start);            
       }
    } 
    
    
    public Integer getStartCol() {
        return iStartCol;
    }

    /**
     * Adds each item once, keeping the order of first addition.
     */
    public void setUiCalendarItem(
            ICompCalendarItem uiCalendarItem) {
       if(!calUiItems.contains(uiCalendarItem)) {
         calUiItems.add(uiCalendarItem);          
       }       
    }
    
    public Integer getMaxColumn() {
        return maxColumn;
    }

    public void setMaxColumn(Integer col) {
        this.maxColumn  = col;
    }


    public void removeAllUICalItems() {
        this.calUiItems.clear();        
    }

    public void removeUICalItem(ICompCalendarItem guiItem) {
        if(this.calUiItems.contains(guiItem)) {
            this.calUiItems.remove(guiItem);
        }        
    }
    
    public void setStartCol(Integer iStartCol) {
        this.iStartCol = iStartCol;
    }  
    
    @Override
    public DO_Action getAction(){
        if(this.repeated_action != null){
            return this.repeated_action;
        }
        return getRepeatException();            
    }
    
    @Override
    public DO_Action getRepeatSeries(){
        if(this.repeated_action == null){
            return (DO_Action)(this.single_action.getRepeat().getRptMainSeries().getObj());
        }
        return this.repeated_action;         
    }
    
    /**
     * Missing pending times fall back to the current span; only a move that keeps the same date
     * shifts the series, otherwise false is returned and the pending values stay.
     */
    @Override
    public boolean storeRepeat() throws DaishoDB_Exception{
        if(this.new_start == null) {
            this.new_start = this.totalstart;
        }        
        if(this.new_end == null) {
            this.new_end = this.totalend;
        }
        // Only a change of time on the same day moves the whole series
        if(DT_Utils.compare_date(new_start, this.totalstart) ==0 ) {
            logger.debug("new start: " + DT_Utils.humanReadable(new_start) + " start:" + DT_Utils.humanReadable(this.totalstart));
        // Example: an occurrence moved from 10:00-11:00 to 14:30-16:00 on the same day gives 90
        // minutes; the series keeps its own date, starts at 14:30:00.000 and ends at 16:00.
        int duration = DT_Utils.calcDurationInMin(new_start, new_end);
        
        GregorianCalendar seriesStart = repeated_action.getStart();
        // Only the time of day is taken from the move; seconds and milliseconds are zeroed so the
        // series starts on a whole minute.
        seriesStart.set(Calendar.HOUR_OF_DAY, new_start.get(Calendar.HOUR_OF_DAY));
        seriesStart.set(Calendar.MINUTE, new_start.get(Calendar.MINUTE));
        seriesStart.set(Calendar.SECOND, 0);
        seriesStart.set(Calendar.MILLISECOND, 0);
        repeated_action.setStart(seriesStart);
        
        GregorianCalendar seriesEnd = (GregorianCalendar)seriesStart.clone();
        seriesEnd.add(Calendar.MINUTE, duration);
        repeated_action.setEnd(seriesEnd);
        logger.debug("start series: " + DT_Utils.humanReadable(seriesStart) + " end series:" + DT_Utils.humanReadable(seriesEnd));

        
        // After the store, the pending span becomes the cached total span.
        this.action_handler.store(this.repeated_action, this);
       this.totalstart = this.new_start;
       this.totalend = this.new_end;
       return true;
        }
        return false;
    }
    
    
    @Override
    public DO_Action getRepeatException(){
        if(this.single_action == null){
            // create this entry first
            GregorianCalendar start;
            GregorianCalendar end;
            Date exceptDate;
            int prepDurationInMin = 0;
            int wrapDurationInMin = 0;
            
                // Clones, so the prep and wrap adjustment below leaves totalstart and totalend as
                // they are. exceptDate is taken before that adjustment, so it is the occurrence's
                // total start.
                start  = (GregorianCalendar) this.totalstart.clone();
                end = (GregorianCalendar) this.totalend.clone();
            
            // A java.sql.Date, per the imports, holding the occurrence's total start.
            exceptDate = new Date(start.getTimeInMillis());
            // Leave out the prep and wrap time of the series from the exception's start and end
            if(this.repeated_action !=null){
                prepDurationInMin = this.repeated_action.getPrepDurationInMin();
                wrapDurationInMin = this.repeated_action.getWrapDurationInMin();
                start.add(Calendar.MINUTE, prepDurationInMin);
                end.add(Calendar.MINUTE, -1 * wrapDurationInMin);
            }
            DO_Action exception = this.repeated_action.newRepeatException(exceptDate);            
            exception.setStart(start);
            exception.setEnd(end);
            // Copy the alarms of the series to the exception
            DO_Alarm normalAlarm = this.repeated_action.getAlarm(DO_Alarm_Type.E_ALARM_TYPE.NORMAL_ALARM);
            if(normalAlarm != null) {
                exception.setAlarm(normalAlarm.getMinutesBefore(), DO_Alarm_Type.E_ALARM_TYPE.NORMAL_ALARM,
                        normalAlarm.isSilent());
            }
            DO_Alarm setUpAlarm = this.repeated_action.getAlarm(DO_Alarm_Type.E_ALARM_TYPE.SETUP_ALARM);
            if(setUpAlarm != null) {
                exception.setAlarm(setUpAlarm.getMinutesBefore(), DO_Alarm_Type.E_ALARM_TYPE.SETUP_ALARM,
                        setUpAlarm.isSilent());
            }
            // Must follow setStart, since the due offset is applied to the exception's new start.
            adjustDueDate(exception);

            return exception;
        }
        return  this.single_action;
    }

    @Override
    public void preStore_deleted(Long id, List<? extends DO_DaishoObject> obj) {
        for(DO_DaishoObject object : obj){

            if (object instanceof DO_Action) {            
                PrimaryKey key = null;
                // A series entry checks the series key first, so deleting only its exception does
                // not match here.
                if(isRepeatEntry()) {
                    key = this.repeated_action.getPrimaryKey();                    
                } else if(isRepeatException()) {
                    key = this.single_action.getPrimaryKey();
                }               
                if(key != null) {
                    if(object.getPrimaryKey().equals(key)){
                        this.repeated_action = null;
                        this.single_action = null;
                        disposeGUI(); // delete all icons from panel
                    }
                }
            } else if (object instanceof DO_Context) {
                // Affects all cal items for action handler
                for (Iterator i = this.calUiItems.iterator(); i.hasNext();) {
                    ICompCalendarItem calUiItem = (ICompCalendarItem) i.next();
                    calUiItem.updateContextColor();
                }

            }
        }        
    }

    @Override
    public void preStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectList) {
        // Refresh the context colour of all calendar items
            for(Iterator i = calUiItems.iterator(); i.hasNext();){
                ICompCalendarItem calUiItem = (ICompCalendarItem)i.next();
                calUiItem.updateContextColor();
            }
            
        for(DO_DaishoObject object : updatedObjectList){
            if(object instanceof DO_Action)
            {
                DO_Action action = (DO_Action) object;
                PrimaryKey key = action.getPrimaryKey();
                if(isRepeatEntry()) {
                    if(this.repeated_action.getPrimaryKey().equals(key)) {
                        this.repeated_action = action;
                    }
                    
                } else {
                    if(action.equals(this.single_action)){
                        this.single_action = action;
                    }                    
                }
                for (Iterator i = calUiItems.iterator(); i.hasNext();) {
                    ICompCalendarItem calUiItem = (ICompCalendarItem) i.next();
                    calUiItem.updateIsDone();
                }  
            }            
        }
    }
    
    @Override
    public void setContext(DO_Context context, IObjectTypeListener source) {
        super.setContext(context, source);
        // Refresh the context colour of all calendar items
           for(Iterator i = calUiItems.iterator(); i.hasNext();){
               ICompCalendarItem calUiItem = (ICompCalendarItem)i.next();
               calUiItem.updateContextColor();
           }
    }

    @Override
    public boolean isTimed() {
        if (this.repeated_action != null) {
            return repeated_action.isUntimed();
        }
        return this.single_action.isUntimed();
    }

    @Override
    public void setTimed(boolean untimed) {
        if (this.repeated_action != null) {
            this.repeated_action.setUntimed(untimed);
        } else {
            this.single_action.setUntimed(untimed);
        }
    }   
 
    @Override
    public int getPriority() {
        if (this.repeated_action != null) {
            return this.repeated_action.getPriority();
        }
        return this.single_action.getPriority();
    }

    @Override
    public void setPriority(int priority) {
        if (this.repeated_action != null) {
            this.repeated_action.setPriority(priority);
        } else {
            this.single_action.setPriority(priority);
        }
    }

    @Override
    public String getResult() {
        if (this.repeated_action != null) {
            return this.repeated_action.getResult();
        }
        return this.single_action.getResult();
    }

    @Override
    public void setResult(String result) {
        if (this.repeated_action != null) {
            this.repeated_action.setResult(result);
        } else {
            this.single_action.setResult(result);
        }
    }

    @Override
    public String getNote() {
        if (this.repeated_action != null) {
            return this.repeated_action.getNote();
        }
        return this.single_action.getNote();
    }

    @Override
    public void setNote(String note) {
        if (this.repeated_action != null) {
            this.repeated_action.setNote(note);
        } else {
            this.single_action.setNote(note);
        }
    }


    /**
     * The series flag wins when a series is present.
     */
    public boolean isDayEvent() {
        if (this.repeated_action != null) {
            return this.repeated_action.isDayEvent();
        }
        return this.single_action.isDayEvent();
    }

    @Override
    public void setFinished(boolean finished) {
        super.setFinished(finished);
        for (Iterator i = calUiItems.iterator(); i.hasNext();) {
            ICompCalendarItem calUiItem = (ICompCalendarItem) i.next();
            calUiItem.updateIsDone();
        }
    }

    @Override
    public void postStore_updated(Long id,
            List<? extends DO_DaishoObject> updatedObjectsList) {
        // The base class first swaps in the stored copies and re-applies a changed context.
        super.postStore_updated(id, updatedObjectsList);
        for(DO_DaishoObject obj : updatedObjectsList) {
            if(obj instanceof DO_Context) {
                DO_Context context = (DO_Context)obj;
                if(context.getPrimaryKey().equals(this.getContextKey())) {
                    for (Iterator i = this.getUiCalendarItems().iterator(); i.hasNext();) {
                        ICompCalendarItem calUiItem = (ICompCalendarItem) i.next();
                    }   
                }
            }
        } 
    }
    
}
