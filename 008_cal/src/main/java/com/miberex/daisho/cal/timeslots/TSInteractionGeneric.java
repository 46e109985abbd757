/*
 * Shows calendar timeslots through a tree of handlers, each covering a cloned timespan, with a
 * parent-less root at the top. Only the root holds the timeslot and context handlers, both caches
 * and the two store listeners. Child nodes forward public calls such as populate, redraw, store
 * and boundary changes up to the root. The root then recurses down through the do* methods, mostly
 * visiting only children whose span counts the timeslot as associated. Store events reach the
 * listeners, which redraw single timeslots or rebuild the whole view. setTimeslotBoundaries moves
 * a timeslot and resolves overlaps by deleting, trimming or splitting neighbours.
 */
package com.miberex.daisho.cal.timeslots;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DH_TimeslotHandler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.business.obj.DO_Timeslot;
import com.miberex.daisho.core.business.obj.DO_TimeslotType;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.interfaces.ITimeslot;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.core.utils.Timespan;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

public abstract class TSInteractionGeneric {

	/**
	 * Keeps contextCache in step with context store events and recolors or redraws the timeslots
	 * of a changed context; only the root creates and registers it.
	 */
	protected class MyContextTypeListener extends DO_ObjectTypeListener_Adapter {

		/**
		 * A field rather than a local so the Runnable queued with asyncExec can still read the
		 * context when it runs later on the UI thread.
		 */
		private DO_Context thisContext;

		@Override
		public void preStore_created(Long param,
				List<? extends DO_DaishoObject> createdObjectList) {

			for (DO_DaishoObject obj : createdObjectList) {
				if (obj instanceof DO_Context) {
					DO_Context context = (DO_Context) obj;
					// An already cached instance is kept, so objects held elsewhere through the
					// cache keep their identity.
					if (!contextCache.containsKey(context.getPrimaryKey())) {
						contextCache.put(context.getPrimaryKey(), context);
					}
				}
			}

		};

		@Override
		public void preStore_updated(Long param,
				List<? extends DO_DaishoObject> updatedObjectsList) {

			for (DO_DaishoObject obj : updatedObjectsList) {
				DO_Context context = (DO_Context) obj;
				if (!contextCache.containsKey(context.getPrimaryKey()))
					continue;
				// Identity test: if the cached object is the updated object itself, its data
				// changed in place and only a redraw is needed; otherwise the cached copy is
				// separate and only its color is copied over.
				if (contextCache.get(context.getPrimaryKey()) == context) {
					reDrawTimeslotsByContext(context);
				} else {
					thisContext = contextCache.get(context
							.getPrimaryKey());
					if (!(thisContext).getColor().equals(context.getColor())) {
						thisContext.setColor(context.getColor());

						// The recolor is queued to the SWT UI thread's event loop, so it runs
						// after this pre-store callback has returned.
						Display.getCurrent().asyncExec(new Runnable() {

							public void run() {
								reColorTimeslots(thisContext);
							}
						});
					}
				}
			}
		}

		@Override
		public void preStore_deleted(Long param,
				List<? extends DO_DaishoObject> deletedObjectsList) {

			for (DO_DaishoObject obj : deletedObjectsList) {
				if (contextCache.containsKey(obj.getPrimaryKey())) {
					contextCache.remove(obj.getPrimaryKey());
				}
			}
		}

		/**
		 * After a bulk change the individual changes are unknown, so the cache is emptied and
		 * populate reloads contexts and timeslots for the root span.
		 */
		@Override
		public void postStore_bulkModified(Long param) {

			contextCache.clear();
			populate();
		};

	}

	/**
	 * Reacts after timeslots are stored: redraws a single changed timeslot when the cache holds
	 * that same instance, and rebuilds the view otherwise.
	 */
	protected class MyTimeSlotListener extends DO_ObjectTypeListener_Adapter {

		@Override
		public void postStore_created(Long param,
				List<? extends DO_DaishoObject> createdObjectList) {

			for (DO_DaishoObject obj : createdObjectList) {
				DO_Timeslot ts = (DO_Timeslot) obj;

				assert !timeSlotCache.containsKey(ts.getPrimaryKey());

				// Zero-length timeslots, for example 10:00 to 10:00, cause no rebuild here.
				if (ts.getStart().equals(ts.getEnd()))
					continue;

				if (getSpan().wouldCountAsAssociated(ts.getSpan())) {
					// Setting oldFilter to null makes getIntoCache reload even when the requested
					// span equals the cached one, so the new timeslot is read into the cache
					// before it is drawn.
					oldFilter = null;
					removeEverything();
					populate();

					recomputeAssociations(ts);
					reDrawTimeslotEverywhere(ts);
				}

			}

		}

		@Override
		public void postStore_updated(Long param,
				List<? extends DO_DaishoObject> updatedObjectsList) {

			for (DO_DaishoObject obj : updatedObjectsList) {
				DO_Timeslot ts = (DO_Timeslot) obj;

				if (timeSlotCache.containsKey(ts.getPrimaryKey())) {
					// The same instance in the cache means the change is already visible through
					// the cache; a different instance means the cache holds an outdated copy, so
					// the view is rebuilt.
					if (timeSlotCache.get(ts.getPrimaryKey()) == ts) {

						recomputeAssociations(ts);
						reDrawTimeslotEverywhere(ts);
					} else {
						// Bail out
						oldFilter = null;
						removeEverything();
						populate();
					}
				} else {
					// A timeslot that was not cached but now falls inside the root span, for
					// example one moved into view, forces a rebuild; destroyed ones are ignored.
					if (!ts.isDestroyed()
							&& getSpan().wouldCountAsAssociated(ts.getSpan())) {
						// Bail out
						oldFilter = null;
						removeEverything();
						populate();
					}
				}
			}
		}

		@Override
		public void postStore_deleted(Long param,
				List<? extends DO_DaishoObject> deletedObjectsList) {

			for (DO_DaishoObject obj : deletedObjectsList) {
				DO_Timeslot ts = (DO_Timeslot) obj;
				if (timeSlotCache.containsKey(ts.getPrimaryKey())) {
					// GUI items are removed while the timeslot is still in the cache, before its
					// entry is dropped.
					removeGUIItems(ts);
					timeSlotCache.remove(ts.getPrimaryKey());
				}
			}

		}

		@Override
		public void postStore_bulkModified(Long param) {

			oldFilter = null;
			removeEverything();
			timeSlotCache.clear();
			populate();
		};

	}

	private static Logger log = Logger
			.getLogger(TSInteractionGeneric.class);

	private final String tsName = Messages
			.getString("TSInteractionGeneric.0"); //$NON-NLS-1$

	/**
	 * Null marks this node as the root; every delegating method tests it to decide whether to act
	 * here or forward upward.
	 */
	protected TSInteractionGeneric parentHandler;

	protected Set<TSInteractionGeneric> children;

	/**
	 * The union of the children's bounds, filled by computeMaximumBounds and used for hit testing
	 * in isWithinBounds.
	 */
	protected Rectangle maximumBounds;

	protected final Timespan timespan;

	/**
	 * When set, this component answers getDateFromPoint for this node instead of the bounds
	 * search.
	 */
	protected ITS_EnclosingComponent enclosingComp;

	private final DH_TimeslotHandler tsh;

	private final DH_ContextHandler ch;

	private IObjectTypeListener timeslotObjectTypeListener;

	private IObjectTypeListener contextObjectTypeListener;

	/**
	 * The span last loaded by getIntoCache; getTimeslotsDuring compares requests against it.
	 */
	private Timespan timespanCached;

	/**
	 * Timeslots keyed by primary key; only the root has one, children leave it null and reach the
	 * root's through parentHandler.
	 */
	private HashMap<PrimaryKey, DO_Timeslot> timeSlotCache;

	private HashMap<PrimaryKey, DO_Context> contextCache;

	/**
	 * The date filter used for the last load; null forces the next getIntoCache call to reload.
	 */
	private FilterExpr oldFilter;

	protected CalendarPreferenceStore prefs;

	/**
	 * A root takes the singleton handlers, creates empty caches and registers both listeners,
	 * which stay registered until finalize removes them; a child leaves all of these null.
	 */
	public TSInteractionGeneric(TSInteractionGeneric parent,
			ITS_EnclosingComponent enclosingComponent, Timespan theTimespan) {
		parentHandler = parent;

		enclosingComp = enclosingComponent;

		timespan = theTimespan.clone();

		prefs = CalendarPreferenceStore.getInstance();

		children = new HashSet<TSInteractionGeneric>();

		if (parent == null) {
			tsh = DH_TimeslotHandler.getInstance();
			ch = DH_ContextHandler.getInstance();

			if (timeSlotCache != null)
				timeSlotCache.clear();
			timeSlotCache = new HashMap<PrimaryKey, DO_Timeslot>();

			if (contextCache != null)
				contextCache.clear();
			contextCache = new HashMap<PrimaryKey, DO_Context>();

			timeslotObjectTypeListener = new MyTimeSlotListener();

			contextObjectTypeListener = new MyContextTypeListener();

			tsh.addObjectTypeListener(timeslotObjectTypeListener);
			ch.addObjectTypeListener(contextObjectTypeListener);
		} else {
			tsh = null;
			ch = null;
			timeslotObjectTypeListener = null;
			contextObjectTypeListener = null;
			timeSlotCache = null;
			contextCache = null;
		}

	}

	/**
	 * Adds a newly created timeslot at the root, which throws IllegalArgumentException if its
	 * primary key is already cached.
	 */
	protected void cacheNewTimeslot(ITimeslot its) {
		if (parentHandler == null) {

			DO_Timeslot ts = (DO_Timeslot) its;
			if (timeSlotCache.containsKey(ts.getPrimaryKey()))
				throw new IllegalArgumentException();

			timeSlotCache.put(ts.getPrimaryKey(), ts);
		} else
			parentHandler.cacheNewTimeslot(its);
	}

	/**
	 * False for destroyed timeslots, for those outside this node's span, and when holidays are
	 * omitted, this node starts on a weekend and the timeslot skips weekends; for example a
	 * Saturday node does not show a weekdays-only timeslot.
	 */
	protected boolean countsAsAssociated(ITimeslot ts) {
		if (ts.isDestroyed()
				|| !getSpan().wouldCountAsAssociated(ts.getSpan())
				|| (prefs.getOmitHolidays()
						&& DT_Utils.isOnWeekend(timespan.getStart()) && ts
						.getOmitsWeekends())) // useless timeslots too
			return false;
		else
			return true;
	}

	/**
	 * Returns the date from the first child whose bounds hold the point and that yields a non-null
	 * date; children come from a HashSet, so their order is unspecified.
	 */
	protected GregorianCalendar doGetDateFromPoint(Point p) {
		GregorianCalendar ret = null;
		for (TSInteractionGeneric th : getChildren()) {
			if (th.isWithinBounds(p)) {
				ret = th.doGetDateFromPoint(p);
				if (ret != null)
					return ret;
			}
		}

		return null;
	}

	/**
	 * Builds the smallest rectangle around all children, for example (0,0,10,20) and (10,0,10,20)
	 * give (0,0,20,20), then recomputes each ancestor so their bounds include the change.
	 */
	protected void computeMaximumBounds() {

		int maxLeft = Integer.MAX_VALUE;
		int maxUpper = Integer.MAX_VALUE;
		int maxLower = Integer.MIN_VALUE;
		int maxRight = Integer.MIN_VALUE;

		for (TSInteractionGeneric th : getChildren()) {
			Rectangle tmpMaximumBounds = th.getMaximumBounds();

			if (tmpMaximumBounds.x < maxLeft)
				maxLeft = tmpMaximumBounds.x;

			if (tmpMaximumBounds.y < maxUpper)
				maxUpper = tmpMaximumBounds.y;

			if (tmpMaximumBounds.y + tmpMaximumBounds.height > maxLower)
				maxLower = tmpMaximumBounds.y + tmpMaximumBounds.height;

			if (tmpMaximumBounds.x + tmpMaximumBounds.width > maxRight)
				maxRight = tmpMaximumBounds.x + tmpMaximumBounds.width;

		}

		maximumBounds = new Rectangle(maxLeft, maxUpper, maxRight - maxLeft,
				maxLower - maxUpper);

		if (parentHandler != null)
			parentHandler.computeMaximumBounds();

	}

	/**
	 * A null span yields an empty set; otherwise the span is clipped to each overlapping child and
	 * the children's results are merged.
	 */
	protected Set<Pair<TSInteractionColumn, Timespan>> doGetMarkedTimespans(Timespan theTimespan, boolean omitWeekends) {

		if (theTimespan == null) {
			return new HashSet<Pair<TSInteractionColumn, Timespan>>();
		}

		assert theTimespan.during(getSpan(), false);

		Set<Pair<TSInteractionColumn, Timespan>> ret = new HashSet<Pair<TSInteractionColumn, Timespan>>();

		for (TSInteractionGeneric th : getChildrenDuring(theTimespan)) {
			
			Timespan intersection = th.getSpan().intersect(theTimespan);
			if (intersection != null) {
				Set<Pair<TSInteractionColumn, Timespan>> markedTimespansTmp = th.doGetMarkedTimespans(
						intersection, omitWeekends);
				ret.addAll(markedTimespansTmp);
			}

		}

		return ret;
	}

	protected void doPopulate() {
		for (TSInteractionGeneric th : getChildren()) {
			th.doPopulate();
		}
	}

	/**
	 * A child is visited if it counts the timeslot as associated or if any child of this node
	 * still reports an association, so a destroyed or moved timeslot still reaches the places
	 * where it was drawn before.
	 */
	protected void doRecomputeAssociations(ITimeslot ts) {

		for (TSInteractionGeneric th : getChildren()) {

			boolean recurse = th.countsAsAssociated(ts) || isAssociated(ts);

			if (recurse)
				th.doRecomputeAssociations(ts);
		}
	}

	protected void doReDrawTimeslotEverywhere(ITimeslot ts) {

		for (TSInteractionGeneric th : getChildren()) {
			if (th.countsAsAssociated(ts))
				th.doReDrawTimeslotEverywhere(ts);
		}
	}

	protected void doReColorEverywhere(ITimeslot ts, final Color c) {

		for (TSInteractionGeneric th : getChildren()) {
			if (th.countsAsAssociated(ts))
				th.doReColorEverywhere(ts, c);
		}
	}

	protected void doRemoveViewedItems() {

		for (TSInteractionGeneric th : getChildren()) {
			th.doRemoveViewedItems();
		}
	}

	protected void doRemoveGUIItems(ITimeslot ts) {

		for (TSInteractionGeneric th : getChildren()) {
			th.doRemoveGUIItems(ts);
		}

	}

	/**
	 * The root also unregisters its listeners from the handlers; a child only drops its parent
	 * link. clearChildren calls this directly, so it runs for children before garbage collection.
	 */
	@Override
	public void finalize() {
		if (timeSlotCache != null)
			timeSlotCache.clear();
		if (contextCache != null)
			contextCache.clear();
		clearChildren();

		if (parentHandler == null) {
			if (timeslotObjectTypeListener != null) {
				tsh.removeObjectTypeListener(timeslotObjectTypeListener);
				timeslotObjectTypeListener = null;
			}

			if (contextObjectTypeListener != null) {
				ch.removeObjectTypeListener(contextObjectTypeListener);
				contextObjectTypeListener = null;
			}
			try {
				super.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else
			parentHandler = null;
	}

	protected void clearChildren() {
		for (TSInteractionGeneric child : children) {
			child.finalize();
		}
		children.clear();
	}

	/**
	 * The root first widens the cache when the request is not inside the cached span, loading the
	 * span that joinAndFill builds from both, then returns the cached timeslots that the requested
	 * span counts as associated.
	 */
	protected Set<ITimeslot> getTimeslotsDuring(Timespan span) {

		if (parentHandler == null) {
			if (!span.during(timespanCached, false))
				getIntoCache(timespanCached.joinAndFill(span));

			if (timeSlotCache != null) {
				Set<ITimeslot> ret = new HashSet<ITimeslot>();

				for (ITimeslot ts : timeSlotCache.values()) {
					if (span.wouldCountAsAssociated(ts.getSpan()))
						ret.add(ts);
				}
				return ret;
			}

			return new HashSet<ITimeslot>();
		} else
			return parentHandler.getTimeslotsDuring(span);

	}

	/**
	 * Looks up timeslots in a zero-length span at the timestamp and returns the context of the
	 * single match, null for none, and throws IllegalStateException for more than one when
	 * assertions are off.
	 */
	public DO_Context getContextFromTime(GregorianCalendar timestamp) {

		Set<ITimeslot> tsList = this.getTimeslotsDuring(new Timespan(timestamp,
				timestamp));

		assert tsList.size() <= 1;

		if (tsList.size() == 1) {
			DO_Context ret = null;
			for (ITimeslot ts : tsList) {
				ret = ((DO_Timeslot) ts).getContext();
			}
			return ret;
		} else if (tsList.size() == 0)
			return null;
		else
			throw new IllegalStateException();

	}

	public Set<TSInteractionGeneric> getChildren() {
		return children;
	}

	public Set<TSInteractionGeneric> getChildrenDuring(Timespan theTimespan) {
		Set<TSInteractionGeneric> ret = new HashSet<TSInteractionGeneric>();

		for (TSInteractionGeneric th : getChildren()) {
			if (th.getSpan().wouldCountAsAssociated(theTimespan))
				ret.add(th);
		}

		return ret;

	}

	/**
	 * Collects every timeslot except the excluded one that either strictly encloses the span or
	 * changes when the span is cut from its borders, meaning it overlaps the span at an edge or
	 * lies inside it.
	 */
	private Set<ITimeslot> getConflictingTimeslots(Timespan theTimespan,
			ITimeslot exception
	) {

		Set<ITimeslot> ret = new HashSet<ITimeslot>();

		for (ITimeslot ts : getTimeslotsDuring(theTimespan)) {

			if (ts.equals(exception))
				continue;

			if (theTimespan.during(ts.getSpan(), true))
				ret.add(ts);
			else if (!ts.getSpan().equals(
					ts.getSpan().subtractOnBorders(theTimespan)))
				ret.add(ts);
		}

		return ret;
	}

	/**
	 * Asks the enclosing component first, then this node's own bounds, and otherwise climbs to the
	 * parent; a root that misses returns null.
	 */
	public GregorianCalendar getDateFromPoint(Point p) {
		if (enclosingComp == null) {
			if (isWithinBounds(p))
				return doGetDateFromPoint(p);
			else if (parentHandler == null)
				return null;
			else
				return parentHandler.getDateFromPoint(p);
		} else
			return enclosingComp.getDateFromPoint(p);

	}

	/**
	 * Reloads only when there is no previous filter or the span differs, replacing both caches and
	 * querying timeslots by their START and END attributes; each timeslot's context is cached
	 * alongside it.
	 */
	private void getIntoCache(Timespan span) {

		if (oldFilter == null || !timespanCached.equals(span)) {

			if (timeSlotCache != null)
				timeSlotCache.clear();
			timeSlotCache = new HashMap<PrimaryKey, DO_Timeslot>();

			if (contextCache != null)
				contextCache.clear();
			contextCache = new HashMap<PrimaryKey, DO_Context>();

			FilterExpr filter = DT_Utils.generateDateFilter(span.getStart(),
					span.getEnd(),
					tsh.getType().getAttrType(
							DO_TimeslotType.E_DaishoTimeslotAttr.START.def
									.getAttrID()),
					tsh.getType().getAttrType(
							DO_TimeslotType.E_DaishoTimeslotAttr.END.def
									.getAttrID()));

			// Recorded before the query, so on a DaishoDB_Exception the trace is printed, the span
			// and filter are still recorded and the caches stay empty.
			timespanCached = span;
			try {
				List<DO_DaishoObject> list = tsh.getAll(tsh.getType(), filter);

				for (DO_DaishoObject ts : list) {
					DO_Context tmpContext = ((DO_Timeslot) ts).getContext();
					if (!contextCache.containsKey(tmpContext.getPrimaryKey()))
						contextCache.put(tmpContext.getPrimaryKey(), tmpContext);
					timeSlotCache.put(ts.getPrimaryKey(), (DO_Timeslot) ts);
				}
				list.clear();
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}

			oldFilter = filter;
		}

	}

	/**
	 * Collects timeslots, except the excluded one, whose whole span lies within the given span,
	 * including equal spans.
	 */
	private Set<ITimeslot> getFullyConflictingTimeslots(Timespan theTimespan,
			ITimeslot exception) {

		Set<ITimeslot> ret = new HashSet<ITimeslot>();

		for (ITimeslot ts : getTimeslotsDuring(theTimespan)) {

			if (ts.equals(exception))
				continue;
			if (ts.getSpan().during(theTimespan, false))
				ret.add(ts);
		}

		return ret;
	}

	/**
	 * A span inside this node, or any span at the root, is clipped to this node's span and handled
	 * here; otherwise the request climbs to the parent.
	 */
	public Set<Pair<TSInteractionColumn, Timespan>> getMarkedTimespans(
			Timespan theTimespan, boolean omitWeekends) {

		if (theTimespan.during(getSpan(), false))
			return doGetMarkedTimespans(theTimespan.intersect(getSpan()),
					omitWeekends);
		else if (parentHandler == null)
			return doGetMarkedTimespans(theTimespan.intersect(getSpan()),
					omitWeekends);
		else
			return parentHandler.getMarkedTimespans(theTimespan,
					omitWeekends);

	}

	protected Rectangle getMaximumBounds() {
		return maximumBounds;
	}

	public Timespan getSpan() {
		return timespan;
	}

	/**
	 * In this base version a node counts as associated when any child does.
	 */
	protected boolean isAssociated(ITimeslot ts) {

		for (TSInteractionGeneric th : getChildren()) {
			if (th.isAssociated(ts))
				return true;
		}

		return false;
	}

	protected boolean isWithinBounds(Point p) {

		return getMaximumBounds().contains(p);
	}

	/**
	 * The root first loads contexts for a span widened at both ends by DT_Utils.addToNew, then the
	 * timeslots for its own span, then lets the tree populate itself.
	 */
	public void populate() {

		if (parentHandler == null) {
			DH_ContextHandler.getInstance().getAllIntoCache(
					new Timespan(DT_Utils.addToNew(getSpan().getStart(),
							1, -1), DT_Utils.addToNew(getSpan()
							.getEnd(), 1, 1)));
			getIntoCache(getSpan());
			doPopulate();
		} else
			parentHandler.populate();
	}

	protected void recomputeAssociations(ITimeslot ts) {

		if (parentHandler == null) {
			doRecomputeAssociations(ts);
		} else
			parentHandler.recomputeAssociations(ts);
	}

	public void removeEverything() {

		if (parentHandler == null) {
			doRemoveViewedItems();
		} else
			parentHandler.removeEverything();

	}

	protected void reDrawTimeslotEverywhere(ITimeslot ts) {

		if (parentHandler == null) {
			// drop the old GUI items before drawing the timeslot again
			removeGUIItems(ts);
			doReDrawTimeslotEverywhere(ts);
		} else
			parentHandler.reDrawTimeslotEverywhere(ts);

	}

	/**
	 * Redraws each timeslot of a context whose cached object was changed in place.
	 */
	private void reDrawTimeslotsByContext(DO_Context context) {
		List<ITimeslot> timeslotsOfContext = context.getTimeslots();
		for (ITimeslot ts : timeslotsOfContext) {
			reDrawTimeslotEverywhere(ts);
		}

	}

	/**
	 * Goes straight to doReColorEverywhere on this node without climbing; the context listener
	 * calls it on the root that created it.
	 */
	protected void reColorTimeslots(DO_Context context) {
		List<ITimeslot> timeslotsOfContext = context.getTimeslots();
		for (ITimeslot ts : timeslotsOfContext) {
			doReColorEverywhere(ts, context.getColor());
		}
	}

	/**
	 * Handled at the first node, going upward, whose span holds the whole timeslot, or at the
	 * root.
	 */
	public void removeGUIItems(ITimeslot ts) {
		if (parentHandler == null || ts.getSpan().during(getSpan(), false))
			doRemoveGUIItems(ts);
		else
			parentHandler.removeGUIItems(ts);

	}

	/**
	 * Checks pairwise that no cached timeslot in this span has its start or end inside another's
	 * span; used only inside an assertion.
	 */
	private boolean sanityCheck() {
		for (ITimeslot ts : getTimeslotsDuring(getSpan())) {
			for (ITimeslot ts2 : getTimeslotsDuring(getSpan())) {

				if (ts.equals(ts2))
					continue;

				if (ts == null || ts2 == null)
					return false;

				if (ts2.getSpan().encloses(ts.getStart(), true) ||
						ts2.getSpan().encloses(ts.getEnd(), true))
					return false;
			}
		}

		return true;
	}

	public abstract void setChildren(Set<TSInteractionGeneric> children);

	/**
	 * Runs only at the root. Adjusts the new bounds for weekends, rejects too short spans,
	 * resolves overlaps with other timeslots, then stores source. Split halves and trimmed
	 * neighbours go through this same method recursively, so they get the same weekend and
	 * conflict handling.
	 */
	protected void setTimeslotBoundaries(ITimeslot source, Timespan newBoundaries) {

		if (parentHandler == null) {
			try {
				assert !source.isDestroyed();

				MessageBox warning;
				int ret;

				// Cloned because setStart and setEnd below change the span, which would otherwise
				// change the caller's object.
				newBoundaries = newBoundaries.clone();

				// The end is tested also one second earlier, so an end of Monday 00:00, whose last
				// covered second falls on Sunday, counts as ending on a weekend.
				if (prefs.getOmitHolidays() && source.getOmitsWeekends()) {
					if (DT_Utils.isOnWeekend(newBoundaries.getStart()) &&
							(DT_Utils.isOnWeekend(newBoundaries.getEnd()) ||
									DT_Utils.isOnWeekend(DT_Utils
											.removeOneSecond(newBoundaries
													.getEnd())))) {
						// Both ends on the same weekend collapse the span to empty; ends on
						// different weekends move the start forward and the end back off their
						// weekends.
						if (DT_Utils.areOnSameHoliday(newBoundaries.getStart(),
								newBoundaries.getEnd()))
							newBoundaries.setEnd(newBoundaries.getStart());
						else {
							newBoundaries.setStart(DT_Utils
									.ceilOffWeekend(newBoundaries.getStart()));
							newBoundaries.setEnd(DT_Utils
									.floorOffWeekend(newBoundaries.getEnd()));
						}
					} else if (DT_Utils.isOnWeekend(newBoundaries.getStart())
							^ (DT_Utils.isOnWeekend(newBoundaries.getEnd()) ||
									DT_Utils.isOnWeekend(DT_Utils
											.removeOneSecond(newBoundaries
													.getEnd())))) {
						if (DT_Utils.isOnWeekend(newBoundaries.getStart()))
							newBoundaries.setStart(DT_Utils
									.ceilOffWeekend(newBoundaries.getStart()));
						else if (DT_Utils.isOnWeekend(newBoundaries.getEnd()))
							newBoundaries
									.setEnd(DT_Utils
											.floorOffWeekend(newBoundaries.getEnd()));
						else {
							if (!newBoundaries.isEmpty())
								newBoundaries
										.setEnd(DT_Utils
												.floorOffWeekend(DT_Utils
														.removeOneSecond(newBoundaries
																.getEnd())));
						}
					}
				}
				// Too short but not empty: the user either destroys source or keeps its old
				// drawing. Processing stops in both cases.
				if (!newBoundaries.isEmpty() && newBoundaries.getDurationInMillis() < prefs
						.getMinTSDuration()) {

					warning = new MessageBox(Display.getCurrent().getActiveShell(),
							SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
					// The minimum duration is in milliseconds and shown in minutes, so 900000 is
					// shown as 15.
					warning.setMessage(tsName +
							Messages.getString("TSInteractionGeneric.1") + (prefs
							.getMinTSDuration() / 60000) +
							Messages.getString("TSInteractionGeneric.2"));
					warning.setMessage(warning.getMessage() +
							Messages.getString("TSInteractionGeneric.3") + tsName
							+ " ?"); //$NON-NLS-1$ //$NON-NLS-2$

					ret = warning.open();
					if (ret == SWT.OK) {
						source.destroy();
						recomputeAssociations(source);
					} else
						reDrawTimeslotEverywhere(source);
					return;
				}

				// Fully conflicting timeslots lie inside the new span; the asserts allow at most
				// two partial overlaps besides them, one at each side.
				Set<ITimeslot> conflictingTimeslots = getConflictingTimeslots(newBoundaries,
						source);

				Set<ITimeslot> fullyConflictingTimeslots = getFullyConflictingTimeslots(
						newBoundaries, source);

				assert conflictingTimeslots.size() >= fullyConflictingTimeslots.size();
				assert conflictingTimeslots.size() <= fullyConflictingTimeslots.size() + 2;

				if (conflictingTimeslots.size() != 0) {

					// Fully covered timeslots of zero duration are deleted without asking; if any
					// has a length the user must confirm, and cancelling redraws source at its old
					// place and stops.
					boolean empty = true;
					for (ITimeslot conf : fullyConflictingTimeslots) {
						if (conf.getSpan().getDurationInMillis() != 0) {
							empty = false;
							break;
						}
					}

					if (!empty) {
						warning = new MessageBox(Display.getCurrent()
								.getActiveShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
						warning.setMessage(Messages.getString("TSInteractionGeneric.5")); //$NON-NLS-1$

						ret = warning.open();

						if (ret != SWT.OK) {
							reDrawTimeslotEverywhere(source);
							return;
						}

						for (ITimeslot fullConflict : fullyConflictingTimeslots) {
							fullConflict.destroy();
							recomputeAssociations(fullConflict);
						}

					} else {
						for (ITimeslot fullConflict : fullyConflictingTimeslots) {
							fullConflict.destroy();
							recomputeAssociations(fullConflict);
						}

					}
				}

				assert getFullyConflictingTimeslots(newBoundaries, source).size() == 0;

				// What remains are the timeslots that only partly overlap the new span.
				conflictingTimeslots.removeAll(fullyConflictingTimeslots);

				assert conflictingTimeslots.size() >= 0
						&& conflictingTimeslots.size() <= 2 : Messages
						.getString("TSInteractionGeneric.6") + conflictingTimeslots.size() + "!"; //$NON-NLS-1$

				int numConflicting = conflictingTimeslots.size();

				if (numConflicting == 1) {
					ITimeslot conflicting = (ITimeslot) conflictingTimeslots
							.toArray()[0];

					// A timeslot that strictly encloses the new span is split when the preference
					// allows; otherwise source is redrawn at its old place and nothing changes.
					if (newBoundaries.during(conflicting.getSpan(), true)) {
						if (!prefs.getSplitSurroundingTimeslots()) {
							recomputeAssociations(source);
							reDrawTimeslotEverywhere(source);
							return;
						}
						removeGUIItems(conflicting);

						// The two spans from subtractSplit become the bounds of two new timeslots
						// with the enclosing timeslot's context and weekend flag, which then
						// replace it.
						Pair<Timespan, Timespan> splittedBoundPair = conflicting
								.getSpan().subtractSplit(newBoundaries);

						ITimeslot splitted1 = DO_TimeslotType.getInstance().createNewObj();
						splitted1.setContext(conflicting.getContext());
						splitted1.setOmitsWeekends(conflicting.getOmitsWeekends());
						ITimeslot splitted2 = DO_TimeslotType.getInstance().createNewObj();
						splitted2.setContext(conflicting.getContext());
						splitted2.setOmitsWeekends(conflicting.getOmitsWeekends());

						conflicting.destroy();

						recomputeAssociations(conflicting);

						setTimeslotBoundaries(splitted1, splittedBoundPair
								.getE1());

						storeInDB(splitted1);
						cacheNewTimeslot(splitted1);

						recomputeAssociations(splitted1);

						if (!splitted1
								.removeIfNoTimespan())
							reDrawTimeslotEverywhere(splitted1);

						setTimeslotBoundaries(splitted2, splittedBoundPair
								.getE2());
						storeInDB(splitted2);

						cacheNewTimeslot(splitted2);

						recomputeAssociations(splitted2);

						if (!splitted2
								.removeIfNoTimespan())
							reDrawTimeslotEverywhere(splitted2);

					} else {

						// An edge overlap: the neighbour keeps what remains after the new span is
						// cut from its border, and the assertion expects it to stay non-empty.
						Timespan conflictingNewBoundaries = conflicting
								.getSpan().subtractOnBorders(newBoundaries);

						assert conflictingNewBoundaries != null;

						setTimeslotBoundaries(conflicting,
								conflictingNewBoundaries);

						storeInDB(conflicting);

						recomputeAssociations(conflicting);

						if (!conflicting
								.removeIfNoTimespan())
							reDrawTimeslotEverywhere(conflicting);
						else
							assert false;

					}
				} else if (numConflicting == 2) {
					ITimeslot conflictingFromAbove;
					ITimeslot conflictingFromBelow;

					ITimeslot[] conflicting = conflictingTimeslots
							.toArray(new ITimeslot[0]);

					// Ordered by start; the earlier one is cut to end at the new start and the
					// later one to begin at the new end. For a new span 10–12, neighbours 9–11 and
					// 11–13 become 9–10 and 12–13.
					if (conflicting[0].getSpan().getStart().before(
							conflicting[1].getStart())) {
						conflictingFromAbove = conflicting[0];
						conflictingFromBelow = conflicting[1];
					} else {
						conflictingFromAbove = conflicting[1];
						conflictingFromBelow = conflicting[0];
					}

					conflictingFromAbove.setSpan(new Timespan(
							conflictingFromAbove.getStart(), newBoundaries
									.getStart()));
					conflictingFromBelow.setSpan(new Timespan(newBoundaries
							.getEnd(), conflictingFromBelow.getEnd()));

					storeInDB(conflictingFromAbove);
					storeInDB(conflictingFromBelow);

					recomputeAssociations(conflictingFromAbove);

					if (!conflictingFromAbove
							.removeIfNoTimespan())
						reDrawTimeslotEverywhere(conflictingFromAbove);
					else
						assert false;

					recomputeAssociations(conflictingFromBelow);

					if (!conflictingFromBelow
							.removeIfNoTimespan())
						reDrawTimeslotEverywhere(conflictingFromBelow);
					else
						assert false;
				}

				// Source is stored last, after all neighbours are resolved, and drawn unless
				// removeIfNoTimespan removed it.
				source.setSpan(newBoundaries);
				storeInDB(source);

				recomputeAssociations(source);

				if (!source
						.removeIfNoTimespan()) {
					reDrawTimeslotEverywhere(source);

					assert !source.getStart().after(source.getEnd()) : Messages
							.getString("TSInteractionGeneric.8") + source.getContext() + " " //$NON-NLS-1$
							+ DT_Utils.humanReadable(source.getStart()) + " " //$NON-NLS-1$
							+ DT_Utils.humanReadable(source.getEnd());
				}

				assert sanityCheck();
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
				// The stores made before the failure stay; what was changed but not stored is read
				// again from the database, and the user is told.
				oldFilter = null;
				removeEverything();
				populate();
				MessageDialog.openError(Display.getCurrent().getActiveShell(), "", String.valueOf(e.getMessage())); //$NON-NLS-1$
			}
		} else
			parentHandler.setTimeslotBoundaries(source, newBoundaries);
	}

	/**
	 * Stores through the root's timeslot handler, passing the root's own timeslot listener along
	 * with the object.
	 */
	protected void storeInDB(ITimeslot ts) throws DaishoDB_Exception {
		if (parentHandler == null)
			tsh.store((DO_DaishoObject) ts, timeslotObjectTypeListener);
		else
			parentHandler.storeInDB(ts);
	}

	@Override
	public String toString() {

		return Messages.getString("TSInteractionGeneric.11") + getSpan() + //$NON-NLS-1$
				Messages.getString("TSInteractionGeneric.12") + getChildren() //$NON-NLS-1$
						.size() + Messages.getString("TSInteractionGeneric.13") + maximumBounds; //$NON-NLS-1$
	}

}
