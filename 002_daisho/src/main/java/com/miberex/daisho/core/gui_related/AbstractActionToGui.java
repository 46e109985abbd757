/*
 * Wraps one calendar entry for the GUI, backed either by a plain action or by a repeat series, and
 * routes reads and writes to whichever object applies. When repeated_action is set the entry is
 * one occurrence of a series, and single_action then holds that occurrence's exception once one
 * exists. getRepeatException, supplied by a subclass, returns that exception or builds it on
 * demand. Many accessors prefer the series, while getContextKey, getDue, setFinished and the store
 * methods prefer the single action. Changes reach the database through the shared action handler,
 * and postStore_updated swaps in the stored copies of the wrapped actions.
 */
package com.miberex.daisho.core.gui_related;

import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Subclasses supply getStart, getRepeatException and storeRepeat; the listener callbacks only fire
 * once a subclass registers the instance with the handlers.
 */
public abstract class AbstractActionToGui extends
DO_ObjectTypeListener_Adapter {
    
    /**
     * Both handlers are process-wide singletons, so every wrapper stores through the same objects.
     */
    protected final DH_Action_Handler action_handler = DH_Action_Handler.getInstance();
    protected final DH_ContextHandler context_handler = DH_ContextHandler.getInstance();
    /**
     * A plain action, or the exception of one occurrence of a series; null for an occurrence that
     * has not been excepted yet.
     */
    protected DO_Action single_action;
    /**
     * The repeat series; null for plain entries, and isRepeatEntry tests exactly this field.
     */
    protected DO_Action repeated_action;
    /**
     * start and end cache the occurrence times; postStore_updated refreshes them from the single
     * action, and getDue reads start.
     */
    protected GregorianCalendar start;
    /**
     * new_start and new_end hold a pending move recorded by a subclass; storeRepeatException and
     * storeRepeat consume them.
     */
    protected GregorianCalendar new_start;
    protected GregorianCalendar end;
    protected GregorianCalendar new_end;
    
    @Override
    protected void finalize() throws Throwable {
        this.single_action = null;
        this.repeated_action = null;      
        super.finalize();
    }    
     
    /**
     * Expects at least one of the two actions to be set; with both null the second return
     * dereferences null.
     */
    public String getDesc(){
        if(this.repeated_action != null){
            return this.repeated_action.getDesc();
        }
        return single_action.getDesc();
    }
    
    /**
     * Takes the exception's end once one exists. Otherwise takes the end cached for this
     * occurrence.
     */
    public GregorianCalendar getEnd() {
        if (this.isRepeatEntry()) {
            if (this.isRepeatException()) {
                return this.single_action.getEnd();
            }
            return this.end;
        }
        return this.single_action.getEnd();
    }
    
    public E_Action_Entry_Type getEntryType() {
        if (this.isRepeatEntry()) {
            return this.repeated_action.getEntryType();
        }
        return this.single_action.getEntryType();
    }
    
    /**
     * Returns the series when present; otherwise getRepeatException, which in the subclass returns
     * single_action when it is set.
     */
    public DO_Action getAction(){
        if(this.repeated_action != null){
            return this.repeated_action;
        }
        return getRepeatException();            
    }
    
    /**
     * From an exception, follows its repeat link to the main series object.
     */
    public DO_Action getRepeatSeries(){
        if(this.repeated_action == null){
            return (DO_Action)(this.single_action.getRepeat().getRptMainSeries().getObj());
        }
        return this.repeated_action;           
    }

 
    /**
     * Fetches or builds the occurrence's exception, applies the pending times and stores it; the
     * exception is kept in single_action so later calls reuse it.
     */
    public void storeRepeatException() throws DaishoDB_Exception {
        if (this.single_action == null) {
            this.single_action = this.getRepeatException();
        }
        this.single_action.setStart(new_start);
        this.single_action.setEnd(new_end);
        action_handler.store(this.single_action, null); 
        }

    /**
     * An occurrence without an exception has no single action, so nothing is stored for it.
     */
    public void storeSingleItem() throws DaishoDB_Exception {
        if(this.single_action != null){
            action_handler.store(this.single_action, null);
        }
    }
    
    /**
     * Implementations move the whole series to the pending times and return whether they stored
     * it.
     */
    public abstract boolean storeRepeat() throws DaishoDB_Exception;

    /**
     * Stays true after an exception exists, because that only sets single_action.
     */
    public boolean isRepeatEntry() {
        if (this.repeated_action != null) {
            return true;
        } 
        return false;
    }
    
    /**
     * False for a plain entry whose action is not marked as an exception, and for an occurrence
     * with no exception yet.
     */
    public boolean isRepeatException(){
        if (this.single_action != null) {
            if(this.single_action.isRepeatException()){
                return true;
            }
        } 
        return false;
    }

 
    
    /**
     * Returns the occurrence's exception; the subclass builds an unstored one when single_action
     * is null.
     */
    public abstract DO_Action getRepeatException();
 

    
    /**
     * Prefers the single action's key and returns null when neither action is set;
     * postStore_updated matches contexts against this.
     */
    public PrimaryKey getContextKey() {
        if(this.single_action != null) {
            return this.single_action.getContextKey();
        } else if(this.repeated_action != null) {
            return this.repeated_action.getContextKey();
        } 
        return null;        
    }
    
    public DO_Context getContext(){
        if(this.isRepeatEntry()){
            return this.repeated_action.getContext();
        }
        return this.single_action.getContext();
    }
    
    /**
     * Sets the context on each action present and stores each at once; source goes only with the
     * single action's store, the series is stored with null. Store failures are printed, not
     * thrown.
     */
    public void setContext(DO_Context context, IObjectTypeListener source) {
        if (this.single_action != null) {
            this.single_action.setContext(context);
            try {
                action_handler.store(this.single_action, source);
            } catch (DaishoDB_Exception e) {
                e.printStackTrace();
            }
        } 
        if (this.repeated_action != null) {
            this.repeated_action.setContext(context);
            try {
                action_handler.store(this.repeated_action, null);
            } catch (DaishoDB_Exception e) {
                e.printStackTrace();
            }
        }
         
    }
    
    /**
     * A plain or excepted entry returns its own due date; an occurrence derives one from the
     * series and the cached start.
     */
    public GregorianCalendar getDue() {
        if (this.single_action != null) {
            return this.single_action.getDue();
        } else {
            GregorianCalendar due = this.repeated_action.getDue();
            if(due==null){
                return null;
            }
            // The maximum date counts as no due date.
            if(due.equals(DT_Utils.MAX_DATE_GREGORIAN)){
                return null;
            }
            
            // Calculate the delta between the repeat series due and start dates and then setting
            // as the same for the repeat exception due and start dates
            Long diff = due.getTimeInMillis() - repeated_action.getStart().getTimeInMillis();
            // Example: series start 09:00 and due 11:30 give diff 9,000,000 ms; with this.start at
            // 10:00 on another day the result is 12:30 on that day.
            GregorianCalendar newDue = new GregorianCalendar();
            newDue.setTimeInMillis(this.start.getTimeInMillis() + diff);
            return newDue;
        }
        
    }
    
    /**
     * Only the single action takes a due date; on an occurrence with no exception this does
     * nothing.
     */
    public void setDue(GregorianCalendar due) {
        if (this.single_action != null) {
            this.single_action.setDue(due);
        } 
    }
 
    public boolean isTimed() {
            if (this.repeated_action != null) {
                return this.repeated_action.isUntimed();
            }
            return this.single_action.isUntimed();
    }

    public void setTimed(boolean untimed) {
            if (this.repeated_action != null) {
                this.repeated_action.setUntimed(untimed);
            } else {
                this.single_action.setUntimed(untimed);
            }
    }   
 
    public int getPriority() {
        if (this.repeated_action != null) {
            return this.repeated_action.getPriority();
        }
        return this.single_action.getPriority();
    }

    /**
     * With a series present the change goes to the series and so to every occurrence; nothing is
     * stored here, and the same routing holds for result and note.
     */
    public void setPriority(int priority) {
        if (this.repeated_action != null) {
            this.repeated_action.setPriority(priority);
        } else {
            this.single_action.setPriority(priority);
        }
    }

    public String getResult() {
        if (this.repeated_action != null) {
            return this.repeated_action.getResult();
        }
        return this.single_action.getResult();
    }

    public void setResult(String result) {
        if (this.repeated_action != null) {
            this.repeated_action.setResult(result);
        } else {
            this.single_action.setResult(result);
        }
    }

    public String getNote() {
        if (this.repeated_action != null) {
            return this.repeated_action.getNote();
        }
        return this.single_action.getNote();
    }

    public void setNote(String note) {
        if (this.repeated_action != null) {
            this.repeated_action.setNote(note);
        } else {
            this.single_action.setNote(note);
        }
    }

    /**
     * Reads the series flag when present, so an occurrence reports the series state rather than
     * its exception's.
     */
    public boolean isFinished() {
        if (this.repeated_action != null) {
            return this.repeated_action.isFinished();
        } 
        return this.single_action.isFinished();
        
    }
   
    /**
     * Unlike isFinished this prefers the single action; an occurrence without an exception hands
     * its own start and end to the series. Nothing is stored here.
     */
    public void setFinished(boolean finished) {
        if (this.single_action != null) {
            this.single_action.setFinished(finished);
        } else {
            if (this.repeated_action != null) {
                this.repeated_action.setFinished(finished, getStart(), getEnd());
            } 
        }
    }
    
    public abstract GregorianCalendar getStart();

    /**
     * After a store, replaces each wrapped action with the stored copy it equals and refreshes
     * start and end from the single action.
     */
    @Override
    public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectsList) {
        for(DO_DaishoObject obj : updatedObjectsList) {
            if(obj instanceof DO_Action) {
                DO_Action new_action = (DO_Action)obj;
                if(this.single_action != null && this.single_action.equals(new_action)) {
                    this.single_action = new_action;
                    this.start = this.single_action.getStart();
                    this.end = this.single_action.getEnd();
                }
                if(this.repeated_action != null && this.repeated_action.equals(new_action)) {
                    this.repeated_action = new_action;
                }
            } else if(obj instanceof DO_Context && obj.getPrimaryKey().equals(this.getContextKey())) {
                this.setContext((DO_Context)obj, this);
            }
        } 
    }
    
    /**
     * The occurrence date last passed to isLastRepeat; written only by markAsDoneAndStore.
     */
    private Date exceptDate;
 
    /**
     * For an occurrence on the series' last repeat the series is finished and stored; otherwise
     * the occurrence's exception is. A plain entry goes through setFinished and storeSingleItem.
     * Database errors are printed, not thrown.
     */
    public void markAsDoneAndStore(boolean done){
        try {
            if (this.isRepeatEntry()) {
                // On the last repeat the whole series is finished, otherwise only this occurrence
                DA_RepeatEntry repeat = this.repeated_action.getRepeat();
                // The exception obtained here is not put into single_action.
                DO_Action repeatException = getRepeatException();
                exceptDate = new Date(repeatException.getStart().getTimeInMillis());
                
                if (repeat.isLastRepeat(exceptDate)) {
                    this.repeated_action.setFinished(done);
                    action_handler.store(this.repeated_action, null);        
                } else {
                    repeatException.setFinished(done);
                    action_handler.store(repeatException, null);
                }
            } else {
                setFinished(done);
                this.storeSingleItem();
            }
        } catch (DaishoDB_Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Gives the exception the same due offset from its start that the series has; without a series
     * or a series due date the exception is left unchanged.
     */
    protected void adjustDueDate(DO_Action exception) {
        // if due date is set - adjust according to the exception handle
        if(this.repeated_action == null) {
            return;
        }
        GregorianCalendar due = this.repeated_action.getDue();
        if(due != null) {
            if(this.repeated_action.getStart() != null) {
            
                // Calculate the delta between the repeat series due and start dates and then setting
                // as the same for the repeat exception due and start dates
                Long diff = due.getTimeInMillis() - this.repeated_action.getStart().getTimeInMillis();
                GregorianCalendar newDue = new GregorianCalendar();
                newDue.setTimeInMillis(exception.getStart().getTimeInMillis() + diff);
                exception.setDue(newDue);
            } else {
            
                // Calculate the delta between the repeat series due and start dates and then setting
                // as the same for the repeat exception due and start dates
                Long diff = due.getTimeInMillis() - this.repeated_action.getStartRpt().getTimeInMillis();
                GregorianCalendar newDue = new GregorianCalendar();
                newDue.setTimeInMillis(exception.getStart().getTimeInMillis() + diff);
                exception.setDue(newDue);
            }
        } 
    }

}
