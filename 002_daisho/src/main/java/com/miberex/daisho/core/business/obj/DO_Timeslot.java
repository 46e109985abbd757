package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_DateTime;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.business.obj.DO_TimeslotType.E_DaishoTimeslotAttr;
import com.miberex.daisho.core.interfaces.ITimeslot;
import com.miberex.daisho.core.interfaces.ITimeslotGUIItem;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.core.utils.Timespan;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.GregorianCalendar;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * A timeslot of the week plan: a span of time that belongs to one context. The GUI items that
 * draw it and the destroyed flag live only in memory.
 */
public class DO_Timeslot extends DO_DaishoObject implements ITimeslot {

	private static Logger log = Logger.getLogger(DO_Timeslot.class);

	/**
	 * A TreeSet keeps the items in their natural order, so they must be comparable. Two items that
	 * compare equal are held only once.
	 */
	private final SortedSet<ITimeslotGUIItem> guiItems = new TreeSet<ITimeslotGUIItem>();

	/**
	 * Set only by destroy and never reset. It is not stored in the database.
	 */
	private boolean destroyed = false;

	public DO_Timeslot(DO_DaishoObjectType objectType) {
		super(objectType);
		setDefaultValues();
	}

	@Override
	protected void setDefaultValues() {
	}

	@Override
	public DO_Context getContext() {
		return (DO_Context) ((DA_ForeignKey) attrList.get(E_DaishoTimeslotAttr.CONTEXT.def.getAttrID())).getObj();
	}

	/**
	 * @return the primary key of the context, without loading it
	 */
	public PrimaryKey getKey() {
		// Returns only the stored key, whereas getContext returns the referenced object.
		return ((DA_ForeignKey) attrList.get(E_DaishoTimeslotAttr.CONTEXT.def.getAttrID())).getKey();
	}

	@Override
	public void setContext(DO_Context context) {
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(E_DaishoTimeslotAttr.CONTEXT.def.getAttrID());
		// A null context clears the reference instead of being dereferenced.
		attr.set(context == null ? null : context.getPrimaryKey());
		// Marks the value as set explicitly rather than left at its default.
		attr.setDefault(false);
	}

	@Override
	public GregorianCalendar getStart() {
		return ((DA_DateTime) attrList.get(E_DaishoTimeslotAttr.START.def.getAttrID())).getObj();
	}

	@Override
	public GregorianCalendar getEnd() {
		return ((DA_DateTime) attrList.get(E_DaishoTimeslotAttr.END.def.getAttrID())).getObj();
	}

	@Override
	public Timespan getSpan() {
		// A new Timespan is built on each call from the current start and end.
		return new Timespan(getStart(), getEnd());
	}

	@Override
	public void setSpan(Timespan span) {
		DA_DateTime start = (DA_DateTime) attrList.get(E_DaishoTimeslotAttr.START.def.getAttrID());
		start.set(span.getStart());
		start.setDefault(false);
		DA_DateTime end = (DA_DateTime) attrList.get(E_DaishoTimeslotAttr.END.def.getAttrID());
		end.set(span.getEnd());
		end.setDefault(false);
	}

	@Override
	public boolean getOmitsWeekends() {
		return ((DA_Boolean) attrList.get(E_DaishoTimeslotAttr.OMITS_WEEKENDS.def.getAttrID())).getBoolean();
	}

	@Override
	public void setOmitsWeekends(boolean omitWeekends) {
		DA_Boolean attr = (DA_Boolean) attrList.get(E_DaishoTimeslotAttr.OMITS_WEEKENDS.def.getAttrID());
		attr.set(omitWeekends);
		attr.setDefault(false);
	}

	@Override
	public void registerGUIItem(ITimeslotGUIItem item) {
		guiItems.add(item);
	}

	@Override
	public void unregisterGUIItem(ITimeslotGUIItem item) {
		guiItems.remove(item);
	}

	@Override
	public SortedSet<ITimeslotGUIItem> getGUIItems() {
		// Returns the live set rather than a copy, so callers see every later registration and
		// unregistration.
		return guiItems;
	}

	/**
	 * Marks the timeslot destroyed and deletes it from the database; the views drop its GUI items
	 * when the handler reports the delete.
	 */
	@Override
	public void destroy() {
		// Set before the delete, so the flag is true even when the delete fails. The failure is
		// only logged, not thrown to the caller.
		destroyed = true;
		try {
			DH_TimeslotHandler.getInstance().delete(this, null);
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * A timeslot whose span has shrunk to zero length is destroyed.
	 */
	@Override
	public boolean removeIfNoTimespan() {
		// Only an empty span leads to destroy and true; otherwise the timeslot is left unchanged.
		if (getSpan().isEmpty()) {
			destroy();
			return true;
		}
		return false;
	}
}
