package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_DateTime;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.business.obj.DO_QuickNote_Type.E_DaishoQuickNoteAttr;

import java.util.GregorianCalendar;

/**
 * For messages or for preparing to log a note.
 * 
 */
public class DO_QuickNote extends DO_DaishoObject{

	/**
	 * Creates an empty quick note object.
	 */
	public DO_QuickNote(){
		// Uses the shared QuickNote type, so the attribute IDs match E_DaishoQuickNoteAttr.
		this(DO_QuickNote_Type.getInstance());
	}
	
	/**
	 * Creates a new quick note with supplied DaishoObjectType
	 * @param objectType
	 */
	public DO_QuickNote(DO_DaishoObjectType objectType) {
		super(objectType);
		// setDefaultValues is empty here, so this call has no effect until a subclass overrides
		// it.
		setDefaultValues();
	}

	@Override
	protected void setDefaultValues() {		
	}

	/**
	 * Returns the text contents of the note.
	 * @return
	 */
	public String getText(){
		DA_String attr = (DA_String) attrList.get(E_DaishoQuickNoteAttr.TEXT.def.getAttrID());
		return attr.get();
	}

	/**
	 * Sets the text contents of the note.
	 */
	public void setText(String text){
		
		DA_String attr = (DA_String) attrList.get(E_DaishoQuickNoteAttr.TEXT.def.getAttrID());
		attr.set(text);
		
		// Puts the same object back at the same slot; the value has already been changed by
		// attr.set above.
		attrList.set(E_DaishoQuickNoteAttr.TEXT.def.getAttrID(), attr);

		// Marking the attribute as non-default tells the persistence layer the value was set on
		// purpose, even when it equals the default.
		attr.setDefault(false);
	}
	
	/**
	 * Returns the context if set, otherwise null.
	 * 
	 * @return Context if set, otherwise, null
	 */
	public DO_Context getContext(){
		DA_ForeignKey keyAttr =(DA_ForeignKey) this.attrList.get(E_DaishoQuickNoteAttr.CONTEXT.def.getAttrID());
		// The cast assumes the foreign key resolves to a DO_Context; it is null when no context is
		// set.
		return (DO_Context) keyAttr.getObj();
	}
	
	/**
	 * Sets the context
	 * 
	 * @param context
	 */
	public void setContext(DO_Context context) {
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(E_DaishoQuickNoteAttr.CONTEXT.def.getAttrID());
		
		// Both branches mark the attribute as non-default, so clearing the context counts as an
		// explicit change.
		if(context == null){
			attr.set(null);
			attr.setDefault(false);
		}else{
			attr.set(context.getPrimaryKey());
			attr.setDefault(false);
		}
	}
	/**
	 * Sets the timestamp.
	 * @param timestamp
	 */
	public void setTimestamp(GregorianCalendar timestamp){
		DA_DateTime attr = (DA_DateTime) attrList.get(E_DaishoQuickNoteAttr.TIMESTAMP.def.getAttrID());
		attr.set(timestamp);
		attr.setDefault(false);
	}
	/**
	 * Retrieves the start timestamp of the note.
	 * @return The start timestamps of the note.
	 */
	public GregorianCalendar getStartTimestamp(){
		// This reads the TIMESTAMP attribute, the same one that setTimestamp writes.
		DA_DateTime attr = (DA_DateTime) attrList.get(E_DaishoQuickNoteAttr.TIMESTAMP.def.getAttrID());
		return attr.getObj();
	}
	/**
	 * Sets the finished timestamp.
	 * @param timestamp
	 */
	public void setFinishedTimestamp(GregorianCalendar timestamp){
		DA_DateTime attr = (DA_DateTime) attrList.get(E_DaishoQuickNoteAttr.FIN_TIMESTAMP.def.getAttrID());
		attr.set(timestamp);
		attr.setDefault(false);
	}
	/**
	 * Sets the finished flag.
	 * @param finished
	 */
	public void setFinished(boolean finished){
		DA_Boolean attr = (DA_Boolean) attrList.get(E_DaishoQuickNoteAttr.FINISHED.def.getAttrID());
		attr.set(finished);
		attr.setDefault(false);
	}
	/**
	 * Checks if there item is finished.
	 * @return True if the item is finished.
	 */
	public boolean isFinished(){
		DA_Boolean attr = (DA_Boolean) attrList.get(E_DaishoQuickNoteAttr.FINISHED.def.getAttrID());
		return attr.getBoolean();
	}
	/**
	 * Gets the time the object was finished or null if not finished.
	 * @return the time the object was finished or null if not finished.
	 */
	public GregorianCalendar getFinishedTimestamp(){
		DA_DateTime attr = (DA_DateTime) attrList.get(E_DaishoQuickNoteAttr.FIN_TIMESTAMP.def.getAttrID());
		// The stored finish time is hidden while the note is not finished, even if one was set
		// earlier.
		if(isFinished()){
			return attr.getObj();
		}else{
			return null;
		}
	}
}
