/*
 * Loads objects of one type from the database through SQL built from the type's table and
 * attribute list plus optional filter and order expressions. It also stores and deletes those
 * objects, keeps an optional cache in step, and tells registered listeners. Listeners are held
 * weakly and are called on the SWT UI thread through asyncExec, so events arrive after the calling
 * method has returned, and the listener passed as source is skipped. Store events can be held back
 * by a stop counter guarded by a one-permit semaphore, which the stop and start methods raise and
 * lower. Page handlers opened here are tracked until closed one by one or all at once.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_KeyType;
import com.miberex.daisho.core.attributes.filter.AttrFilter;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.utils.DB_Utils;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.DaishoDB;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

/**
 * 
 *         The Base class for getting data from the database and notifying
 *         listeners when updating or deleting the data
 */
public abstract class DH_DaishoObjectHandler {
	

	
	//FIELDS

	private static Logger log = Logger.getLogger(DH_DaishoObjectHandler.class);
	/**
	 * Handler-wide filter used by getAll(objType); null means the query gets no WHERE clause.
	 */
	protected FilterExpr filter;
	/**
	 * Connection used by getAll, the inner joins, remote reads and the prepared single-object
	 * lookup; refreshDB_Connection replaces it, while deleteAll asks the database singleton for
	 * its own connection instead.
	 */
	Connection connection;

	/**
	 * One-permit semaphore guarding the stop counter; stop and the reset check only try to acquire
	 * and give up if it is held, while start waits for it.
	 */
	private Semaphore stopTypeListenersNotifications = new Semaphore(1);

	/**
	 * Number of outstanding stops; store notifications without forceNotify go out only while it is
	 * zero or below. Example: two stops then one start leave 1, so store events are still dropped
	 * until a second start.
	 */
	private int stopCounter_TypeListenersNotifications = 0;

	/** Event ids are times in ms, each above the last, so two events in one ms stay apart for the listeners. */
	private static final AtomicLong lastEventId = new AtomicLong();

	/**
	 * Example: if the last id was 1000 and the clock still reads 1000, the next id is 1001; if the
	 * clock has moved on to 1500, it is 1500. updateAndGet retries under contention, so concurrent
	 * callers never get the same id.
	 */
	protected static Long newEventId() {
		return lastEventId.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
	}

	/**
	 * Copy-on-write so the UI-thread runnables can iterate while other threads add or remove
	 * listeners; a collected listener leaves a cleared reference in the list, which notification
	 * skips.
	 */
	private List<WeakReference<IObjectTypeListener>> typeListeners = new CopyOnWriteArrayList<>();

	/**
	 * Page handlers opened by openPageHandler and not yet closed; closeAllHandlers casts each
	 * entry to PageHandler.
	 */
	protected List<IPageHandler> pageHandlers = new ArrayList<>();

	/**
	 * While this is null, getAllForRemote returns an empty list without querying.
	 */
	private IAccessControl accessControl;

	/**
	 * Stays null unless the size-taking constructor ran; every cache access checks for null first,
	 * so without a cache all reads go to the database.
	 */
	private DaishoObjectCache cache = null;

	/**
	 * Prepared lazily by prepareForGetOne on the current connection; refreshDB_Connection closes
	 * and nulls it so the next lookup prepares it again on the new connection.
	 */
	private PreparedStatement psGetOneFromDB;

	List<DO_DaishoObject> lastRetList;

	protected String lastQueryString;



	//CONSTRUCTORS
	/**
	 * Empty constructor to set up members
	 */
	public DH_DaishoObjectHandler() {
		// Every handler takes a connection from the database singleton when constructed; the cache
		// stays null here.
		this.connection = DaishoDB.getInstance().getConnection();
		this.filter = null;

	}

	/**
	 * Constructor with the size of the cache to be used when getting objects
	 * 
	 * @param cacheSize
	 */
	public DH_DaishoObjectHandler(Integer cacheSize) {
		this();
		// getType() is abstract and is called during construction, so the subclass's
		// implementation runs before the subclass's own constructor body and field initialisers.
		this.cache = new DaishoObjectCache(getType(), cacheSize);
	}

	//METHODS
	//GETTERS AND SETTERS
	public void setFilterExpr(FilterExpr filter) {
		this.filter = filter;
	}

	/**
	 * Afterwards getAll(objType) loads every row of the type.
	 */
	public void ClearFilter() {
		this.filter = null;

	}

	//STORE AND BULK UPDATE

	public void store(DO_DaishoObject obj, IObjectTypeListener source) throws DaishoDB_Exception {
		// Notifies listeners and stores on the object's default connection.
		store(obj, source, null);
	}

	/**
	 * Stores with no source and no notifications, on the default connection.
	 */
	public void store_dont_notify(DO_DaishoObject daisho_obj) throws DaishoDB_Exception {
		store(daisho_obj,null,null,false);
		
	}

	public void store(DO_DaishoObject obj, IObjectTypeListener source, boolean notify) throws DaishoDB_Exception {
		store(obj, source, null, notify);
	}

	public void store(DO_DaishoObject obj, IObjectTypeListener source, DBConnectionType connType)
			throws DaishoDB_Exception {

		store(obj, source, connType, true);
	}

	public void store_without_notification(DO_DaishoObject obj, IObjectTypeListener source, DBConnectionType connType)
			throws DaishoDB_Exception {

		store(obj, source, connType, false);
	}

	/**
	 * Takes a fresh event id, undoes one stop, then sends one bulk-modified event to every live
	 * listener except the source.
	 */
	public void startTypeListener_andNotifyForBulkUpdate(IObjectTypeListener source) {
		startTypeListener_andNotifyForBulkUpdate(newEventId(), source);
	}

	/**
	 * Does not touch the stop counter, and the bulk path never checks it, so this event goes out
	 * even while notifications are stopped.
	 */
	public void notifyForBulkUpdate(IObjectTypeListener source) {
		notifyForBulkUpdate(newEventId(), source);
	}

	/**
	 * Undoes one stopTypeListenerNotifications call. The counter is clamped at zero, so extra
	 * starts never bank credit against later stops. If the semaphore is busy, this waits for it
	 * before decrementing.
	 */
	public void startTypeListenerNotifications() {
		this.stopTypeListenersNotifications.acquireUninterruptibly();
		this.stopCounter_TypeListenersNotifications--;
		if (this.stopCounter_TypeListenersNotifications < 0)
			this.stopCounter_TypeListenersNotifications = 0;
		this.stopTypeListenersNotifications.release();
	}

	/**
	 * Evicts the object from the cache, queues a pre-delete event, deletes, then queues a
	 * post-delete event, both under one id. Since the events run later on the UI thread, listeners
	 * usually see the pre event after the row is already gone.
	 */
	public void delete(DO_DaishoObject obj, IObjectTypeListener source) throws DaishoDB_Exception {
		// Checked only when assertions are enabled with -ea; otherwise an object of another type
		// is deleted through this handler as well.
		assert (obj.objectType == this.getType());

		Long id = newEventId();
		if (this.cache != null)
			this.cache.remove(obj);
		this.notifyListeners_delete(E_Notify_Type.PRE_STORE, id, obj, source);
		obj.delete();
		this.notifyListeners_delete(E_Notify_Type.POST_STORE, id, obj, source);

	}

	/**
	 * Unlike delete, this queues one pre and one post event for the whole list and ignores the
	 * stop counter; objects are deleted one at a time, so a failure partway leaves earlier ones
	 * deleted and no post event is queued.
	 */
	public void deleteList(List<? extends DO_DaishoObject> list, IObjectTypeListener source)
			throws DaishoDB_Exception {
		Long id = newEventId();
		if (this.cache != null) {
			for (DO_DaishoObject obj : list)
				this.cache.remove(obj);
		}
		this.notify_listeners_delete(E_Notify_Type.PRE_STORE, id, list, source);
		for (DO_DaishoObject obj : list)
			obj.delete();
		this.notify_listeners_delete(E_Notify_Type.POST_STORE, id, list, source);

	}

	public void addObjectTypeListener(IObjectTypeListener listener) {
		if (listener == null)
			throw new IllegalArgumentException();
		// WeakReference compares by identity, so the referents are compared: a listener added
		// twice is registered once.
		if (this.typeListeners.stream().noneMatch(ref -> ref.get() == listener))
			this.typeListeners.add(new WeakReference<>(listener));

	}

	/**
	 * Only the first matching reference is removed, which is enough because addObjectTypeListener
	 * keeps duplicates out. If nothing matches, remove(null) leaves the list unchanged; passing
	 * null as listener removes the first cleared reference, if there is one.
	 */
	public void removeObjectTypeListener(IObjectTypeListener listener) {
		WeakReference<IObjectTypeListener> reference = null;
		for (WeakReference<IObjectTypeListener> ref : this.typeListeners) {
			if (ref.get() == listener) {
				reference = ref;
				break;
			}

		}

		this.typeListeners.remove(reference);

	}

	public List<DO_DaishoObject> getAll(DO_DaishoObjectType objType, FilterExpr filter) throws DaishoDB_Exception {
		return getAll(objType, filter, null);
	}

	/**
	 * Loads all objects of the given type using the handler's current filter.
	 */
	public List<DO_DaishoObject> getAll(DO_DaishoObjectType objType) throws DaishoDB_Exception {
		return this.getAll(objType, filter);
	}

	public abstract DO_DaishoObjectType getType();

	/**
	 * Returns a cached copy when the key is cached; otherwise it queries, caches the loaded object
	 * on a hit, and returns null when no row has that key.
	 */
	public DO_DaishoObject getOne(PrimaryKey key) throws DaishoDB_Exception {
		if (this.cache != null && this.cache.contains(key))
			return this.cache.get(key);
		else
			return this.getOne_fromDB(key);
	}

	/**
	 * Loads the object from the database, bypassing the cache.
	 */
	public DO_DaishoObject getOne_forced(PrimaryKey primaryKey) throws DaishoDB_Exception {
		return this.getOne_fromDB(primaryKey);
	}

	/**
	 * Synchronizing on this shares the lock with the synchronized getOne_fromDB and store, so a
	 * lookup never runs while its statement is being closed and replaced.
	 */
	public void refreshDB_Connection() {
		synchronized (this) {
			this.connection = DaishoDB.getInstance().getConnection();
			if (this.psGetOneFromDB != null) {
				try {
					this.psGetOneFromDB.close();
				} catch (SQLException e) {
					log.error(e.getMessage(), e);
				}
				this.psGetOneFromDB = null;
			}
		}
	}

	public int getTotalRows(IPageHandler pageHandler) {
		return pageHandler.getTotalRows();
	}

	/**
	 * Deletes every matching row in one statement on a connection taken from the singleton. When a
	 * cache exists, it first loads the matching objects only to evict them, so the filter is run
	 * twice.
	 */
	public void deleteAll(DO_DaishoObjectType objType, FilterExpr appliedFilter, IObjectTypeListener source)
			throws DaishoDB_Exception {

		String query = this.buildDeleteQuery(objType, appliedFilter);
		if (this.cache != null) {
			for (DO_DaishoObject obj : this.getAll(objType, appliedFilter))
				this.cache.remove(obj);
		}
		try {
			Connection connection = DaishoDB.getInstance().getConnection();
			PreparedStatement ps = connection.prepareStatement(query);
			ps.executeUpdate();
			ps.close();
			// After the bulk delete, this also cancels one outstanding stop and then sends a
			// single bulk-modified event. No per-object delete events are sent; cached copies of
			// the matching objects were evicted beforehand.
			this.startTypeListener_andNotifyForBulkUpdate(null, source);
		} catch (SQLException s) {
			log.error(query, s);
			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		}

	}

	/**
	 * Deletes the matching objects one by one and returns how many were deleted.
	 */
	public int delete(DO_DaishoObjectType objType, FilterExpr appliedFilter, IObjectTypeListener source)
			throws DaishoDB_Exception {
		// Each object goes through delete(obj, source), so each gets its own cache eviction, event
		// pair and event id; an exception ends the loop with earlier objects already deleted.
		List<DO_DaishoObject> toBeDeleted = this.getAll(objType, appliedFilter);
		int ret = 0;

		for (DO_DaishoObject obj : toBeDeleted) {
			this.delete(obj, source);
			ret++;
		}

		return ret;

	}

	/**
	 * Each result row yields a new left and right object, both loaded from that same row, so each
	 * load has to pick its own columns out of the combined select list. An empty join gives an
	 * empty list, and nothing is cached.
	 */
	public List<Pair<DO_DaishoObject, DO_DaishoObject>> getInnerJoin(DO_DaishoObjectType leftObjType, int leftObjAttrId,
			DO_DaishoObjectType rightObjType, int rightObjAttrId, FilterExpr filter, IConcreteOrder order)
			throws DaishoDB_Exception {
		List<Pair<DO_DaishoObject, DO_DaishoObject>> retList = new ArrayList<Pair<DO_DaishoObject, DO_DaishoObject>>(
				50);
		String query = this.build_query_string_inner_join(leftObjType, leftObjAttrId, rightObjType, rightObjAttrId,
				filter, order);
		try {
			ResultSet rs = DBUtils.executeQuery(this.connection, query);

			DO_DaishoObject obj1, obj2;
			while (rs.next()) {
				obj1 = leftObjType.createNewObj();
				obj2 = rightObjType.createNewObj();
				obj1.load(rs);
				obj2.load(rs);
				retList.add(new Pair<DO_DaishoObject, DO_DaishoObject>(obj1, obj2));
			}

			rs.close();
			return retList;

		} catch (SQLException s) {

			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		}

	}

	public List<Pair<DO_DaishoObject, DO_DaishoObject>> getInnerJoin(DO_DaishoObjectType leftObjType, int leftObjAttrId,
			DO_DaishoObjectType rightObjType, int rightObjAttrId, FilterExpr filter) throws DaishoDB_Exception {
		return getInnerJoin(leftObjType, leftObjAttrId, rightObjType, rightObjAttrId, filter, null);
	}

	public List<Pair<DO_DaishoObject, DO_DaishoObject>> getInnerJoin(DO_DaishoObjectType leftObjType, int leftObjAttrId,
			DO_DaishoObjectType rightObjType, int rightObjAttrId) throws DaishoDB_Exception {
		return getInnerJoin(leftObjType, leftObjAttrId, rightObjType, rightObjAttrId, null, null);
	}

	/**
	 * Without a cache this does nothing.
	 */
	public void putIntoCache(DO_DaishoObject obj) {
		if (this.cache != null)
			this.cache.put(obj);

	}

	/**
	 * Returns true only when a cache exists and held the key.
	 */
	public boolean removeFromCache(PrimaryKey key) {
		boolean ret = false;
		if (this.cache != null && this.cache.contains(key)) {
			this.cache.remove(key);
			ret = true;
		}
		return ret;
	}

	/**
	 * Counts registered references, including ones whose listener has since been collected.
	 */
	public int getListenerCount() {
		return this.typeListeners.size();
	}

	//MISCELLANIOUS METHODS

	public List<DO_DaishoObject> getAllForRemote(DO_DaishoObjectType objType, FilterExpr filter, IConcreteOrder order,
			Integer remoteUserID) throws DaishoDB_Exception {
		List<DO_DaishoObject> retList = new ArrayList<DO_DaishoObject>(40);
		String queryString = this.build_query_string_for_remote(objType, filter, order, remoteUserID);
		// With no access control set the query builder returns null and the result is empty.
		if (queryString != null) {
			String accessRightColumn = this.accessControl.getAccessRightColumn();
			try {
				ResultSet rs = DBUtils.executeQuery(this.connection, queryString);
				DO_DaishoObject daishoObject;
				while (rs.next()) {
					daishoObject = objType.createNewObj();
					daishoObject.load(rs);
					// Each loaded object also receives the integer in the access-right column as
					// its access control pattern.
					daishoObject.setAccessControlPattern(rs.getInt(accessRightColumn));
					retList.add(daishoObject);
				}
				rs.close();
			} catch (SQLException s) {
				log.error(s.getMessage());
				s.printStackTrace();
				throw new DaishoDB_Exception(s.getMessage());
			}
		}
		return retList;
	}

	//MISCELLANIOUS PAGE HANDLING

	public IPageHandler openPageHandler(DO_DaishoObjectType objType, FilterExpr filter, IConcreteOrder order,
			int pageSizeHint, DBConnectionType connType) throws DaishoDB_Exception {
		// The full query text, filter and order included, is built here and handed to the page
		// handler, which stays tracked until closed.
		String query = this.build_query_string(objType, filter, order);

		PageHandler ret = new PageHandler(query, objType, pageSizeHint, connType);
		this.pageHandlers.add(ret);
		return ret;
	}

	/**
	 * The handler is closed even when this handler did not open it; only tracked ones are removed
	 * from the list.
	 */
	public void closePageHandler(IPageHandler<?> handler) {
		if (handler != null) {
			if (this.pageHandlers.contains(handler))
				this.pageHandlers.remove(handler);
			handler.close();
		}
	}

	/**
	 * The iterator's remove empties the list while iterating without a
	 * ConcurrentModificationException.
	 */
	protected void closeAllHandlers() {

		Iterator<IPageHandler> it = this.pageHandlers.iterator();
		while (it.hasNext()) {
			PageHandler handler = (PageHandler) it.next();
			handler.close();
			it.remove();
		}

	}

	/**
	 * Notifies the registered listeners (except the source) on the UI thread,
	 * unless notifications are stopped and not forced.
	 */
	protected void notify_listeners_store(final E_Notify_Type pre_post_store, final Long id,
			final List<? extends DO_DaishoObject> list, final IObjectTypeListener source, final boolean created,
			final boolean forceNotify) {

		// The stop check runs inside the runnable, so it reflects the counter when the UI thread
		// handles the event, not when the store happened. resetTypeListenerNotifications also
		// returns false while the semaphore is held elsewhere, and the event is then dropped.
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				if (forceNotify || resetTypeListenerNotifications()) {
					for (WeakReference<IObjectTypeListener> reference : typeListeners) {
						IObjectTypeListener listener = reference.get();
						// Listeners are compared by identity; cleared references give null and are
						// skipped.
						if (listener != source && listener != null)
							try {
								switch (pre_post_store) {

								case PRE_STORE:
									if (created)
										listener.preStore_created(id, list);
									else
										listener.preStore_updated(id, list);
									break;
								case POST_STORE:
									if (created)
										listener.postStore_created(id, list);
									else
										listener.postStore_updated(id, list);
									break;
								}
							} catch (Exception e) {
								log.error(e.getMessage(), e);
							}

					}
				}

			}

		});

	}

	protected void notify_listeners_store(final E_Notify_Type pre_post_store, final Long id,
			final DO_DaishoObject obj, final IObjectTypeListener source, final boolean created,
			final boolean forceNotify) {
		// The single object is wrapped in a new one-element list so listeners always receive a
		// list.
		ArrayList<DO_DaishoObject> list = new ArrayList<DO_DaishoObject>();
		list.add(obj);
		notify_listeners_store(pre_post_store, id, list, source, created, forceNotify);
	}

	/**
	 * A null id gets a fresh one. The semaphore is held only while the runnable is queued, not
	 * while it runs; a call that finds it taken sends nothing instead of waiting, so two threads
	 * calling at once can yield a single event.
	 */
	protected void notifyForBulkUpdate(final Long id, final IObjectTypeListener source) {

		final Long myId = (id == null) ? newEventId() : id;
		if (this.bulk_notification.tryAcquire()) {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					for (WeakReference<IObjectTypeListener> reference : typeListeners) {
						IObjectTypeListener listener = reference.get();
						if (listener != source && listener != null)
							try {
								listener.postStore_bulkModified(myId);
							} catch (Exception e) {
								log.error(e.getMessage(), e);
							}

					}

				}

			});
			this.bulk_notification.release();
		}

	}

	@SuppressWarnings("unused")
	protected void notifyListeners_delete(final E_Notify_Type pre_post_delete, final Long id,
			final DO_DaishoObject obj, final IObjectTypeListener source) {
		// Unlike the store path, the stop counter is read here on the calling thread, so a stop in
		// effect at the moment of the call drops the event.
		if (this.stopCounter_TypeListenersNotifications <= 0) {
			this.stopCounter_TypeListenersNotifications = 0;
			ArrayList<DO_DaishoObject> list = new ArrayList<DO_DaishoObject>();
			list.add(obj);
			notify_listeners_delete(pre_post_delete, id, list, source);
		}

	}

	/**
	 * Synchronized because the one prepared statement's parameters and result are shared;
	 * concurrent lookups would otherwise overwrite each other's parameters.
	 */
	private synchronized DO_DaishoObject getOne_fromDB(PrimaryKey key) throws DaishoDB_Exception {

		ResultSet rs = null;
		// Prepared on first use, or again after a connection refresh.
		if (this.psGetOneFromDB == null)
			this.prepareForGetOne();
		try {
			// Parameters 1 and 2 are the node id and local object id, in the order of the
			// placeholders built in prepareForGetOne.
			this.psGetOneFromDB.setLong(1, key.getNodeId());
			this.psGetOneFromDB.setLong(2, key.getLocalObjId());

			rs = this.psGetOneFromDB.executeQuery();
			DO_DaishoObject daishoObject = null;

			// Only the first row is read; a key with no row returns null, and nothing is cached.
			if (rs != null && rs.next()) {
				daishoObject = this.getType().createNewObj();
				daishoObject.load(rs);
			}
			rs.close();
			if (daishoObject == null)
				return null;
			if (cache != null)
				cache.put(daishoObject);
			return daishoObject;
		} catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					log.error(e.getMessage(), e);
				}
				
			}
			
		}

	}

	//SEMAPHORes
	private Semaphore bulk_notification = new Semaphore(1);

	/**
	 * Builds SELECT <attributes> FROM <table> WHERE <node id column>= ? AND <object id column>= ?
	 * from the type's key type.
	 */
	private void prepareForGetOne() throws DaishoDB_Exception {

		DA_KeyType keyType = this.getType().getPrimaryKeyType();
		String query = new StringBuilder("SELECT ").append(this.getType().getAttrListforSelect()).append(" FROM ")
				.append(this.getType().getSQLFullTablename()).append(" WHERE ").append(keyType.getNodeID_Name())
				.append("= ? AND ").append(keyType.getObjID_Name()).append("= ?").toString();

		try {
			// The repeated null check keeps a second call from replacing a statement that is
			// already prepared.
			if (this.psGetOneFromDB == null)
				this.psGetOneFromDB = connection.prepareStatement(query);
		} catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		}

	}

	private String buildDeleteQuery(DO_DaishoObjectType objType, FilterExpr appliedFilter) {
		// With a null filter or a null expression, the statement deletes every row of the table.
		String query = new StringBuilder("DELETE FROM ").append(objType.getSQLFullTablename()).toString();
		if (appliedFilter != null && appliedFilter.getExpression() != null)
			query = new StringBuilder(query).append(" WHERE ").append(appliedFilter.getExpression()).toString();
		return query;
	}

	/**
	 * Assigns a new primary key to new objects, caches and stores the object,
	 * optionally notifying the listeners before and after storing.
	 */
	private synchronized void store(DO_DaishoObject object, IObjectTypeListener source, DBConnectionType connType,
			boolean notify) throws DaishoDB_Exception {
		assert (object.objectType == this.getType());
		// isNew is read before the key is assigned, so created records whether this call stores a
		// new object.
		boolean created = object.isNew();

		// A new object gets a key made of the local node id and a fresh object id before caching,
		// so the cache can key it.
		if (created) {
			Long objID = DB_Utils.getnewObjID();
			Long nodeID = DB_Utils.getLocalNodeID();
			object.setPrimaryKey(new PrimaryKey(nodeID, objID));
		}

		// The object is cached before the database write, so if store throws, the cache still
		// holds it.
		this.putIntoCache(object);

		// The same event id is passed to the PRE and POST events so listeners can pair them.
		Long id = newEventId();

		if (notify)
			this.notify_listeners_store(E_Notify_Type.PRE_STORE, id, object, source, created, false);

		// A null connection type uses the object's own default store.
		if (connType == null)
			object.store();
		else
			object.store(connType);

		if (notify)
			this.notify_listeners_store(E_Notify_Type.POST_STORE, id, object, source, created, false);

	}

	private String build_query_string_for_remote(DO_DaishoObjectType objType, FilterExpr filter, IConcreteOrder order,
			Integer remoteUserID) {
		if (this.accessControl != null) {
			// The object table and the access control's tables are listed after FROM separated by
			// a comma, so the restriction clause is what relates their rows.
			String query = new StringBuilder("SELECT ").append(objType.getAttrListforSelect()).append(" FROM ")
					.append(objType.getSQLFullTablename()).append(",").append(this.accessControl.getSQLFullTableNames())
					.toString();

			if (filter != null)
				query = new StringBuilder(query).append(" WHERE (").append(filter.getExpression()).append(")")
						.append(" AND (").append(this.accessControl.getRestrictionClause(objType, remoteUserID))
						.append(")").toString();

			if (order != null)
				query = new StringBuilder(query).append(" ORDER BY ").append(order.getExpression()).toString();
			return query;

		}
		return null;
	}

	//FORMING QUERIES FORMING

	protected String build_query_string(DO_DaishoObjectType objType, FilterExpr filter, IConcreteOrder order) {
		// Example: filter expression a=1 and order expression b give SELECT <attributes> FROM
		// <table> WHERE a=1 ORDER BY b. A null or empty filter expression adds no WHERE.
		String query = new StringBuilder("SELECT ").append(objType.getAttrListforSelect()).append(" FROM ")
				.append(objType.getSQLFullTablename()).toString();
		if (filter != null) {
			String exp = filter.getExpression();
			if (exp != null && !exp.isEmpty())
				query = new StringBuilder(query).append(" WHERE ").append(exp).toString();
		}

		if (order != null)
			query = new StringBuilder(query).append(" ORDER BY ").append(order.getExpression()).toString();
		return query;
	}

	private String build_query_string_inner_join(DO_DaishoObjectType leftObjType, int leftObjAttrId,
			DO_DaishoObjectType rightObjType, int rightObjAttrId, FilterExpr filter, IConcreteOrder order) {

		// The ON clause comes from an AttrFilter built from the two chosen attribute types, and
		// any extra filter goes into a parenthesised WHERE after it.
		AttrFilter joinFilter = new AttrFilter(leftObjType.getAttrType(leftObjAttrId),
				rightObjType.getAttrType(rightObjAttrId));

		String query = new StringBuilder("SELECT ").append(leftObjType.getAttrListforSelect()).append(" , ")
				.append(rightObjType.getAttrListforSelect()).append(" FROM ").append(leftObjType.getSQLFullTablename())
				.append(" INNER JOIN ").append(rightObjType.getSQLFullTablename()).append(" ON ( ")
				.append(joinFilter.getExpression()).append(" )").toString();
		if (filter != null)
			query = new StringBuilder(query).append(" WHERE (").append(filter.getExpression()).append(")").toString();

		if (order != null)
			query = new StringBuilder(query).append(" ORDER BY ").append(order.getExpression()).toString();
		return query;
	}

	public List<DO_DaishoObject> getAll(DO_DaishoObjectType objType, FilterExpr filter, IConcreteOrder order)
			throws DaishoDB_Exception {

		ResultSet rs = null;
		List<DO_DaishoObject> retList = new ArrayList<DO_DaishoObject>(40);
		// Reads every row of the built query into new objects, none of them cached; a null result
		// set gives an empty list. The result set is closed in finally, and on failure the query
		// text is logged at debug level.
		String query = this.build_query_string(objType, filter, order);
		try {
			rs = DBUtils.executeQuery(this.connection, query);

			DO_DaishoObject daishoObject;
			if (rs != null) {
				while (rs.next()) {
					daishoObject = objType.createNewObj();
					daishoObject.load(rs);
					retList.add(daishoObject);
				}
			}

		} catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
			log.debug(query);
			throw new DaishoDB_Exception(s);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return retList;
	}

	protected void notify_listeners_delete(final E_Notify_Type pre_post_delete, final Long id,
			final List<? extends DO_DaishoObject> list, final IObjectTypeListener source) {

		// Sends to listeners with no stop check; delete goes through notifyListeners_delete, which
		// checks first, while deleteList calls this directly.
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {

				for (WeakReference<IObjectTypeListener> reference : typeListeners) {
					IObjectTypeListener listener = reference.get();
					if (listener != source && listener != null) {
						try {
							switch (pre_post_delete) {

							case PRE_STORE:
								listener.preStore_deleted(id, list);
								break;
							case POST_STORE:
								listener.postStore_deleted(id, list);
								break;
							}
						} catch (Exception e) {
							log.error(e.getMessage(), e);

						}
					}
				}

			}

		});

	}

	public void startTypeListener_andNotify_Deletes(final Long id, final IObjectTypeListener source,
			final List<DO_DaishoObject> deletedObjectslist) {
		// Undoes one stop, then sends only a pre-delete event with the given id and list; no
		// post-delete event is sent here.
		startTypeListenerNotifications();
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				for (WeakReference<IObjectTypeListener> reference : typeListeners) {
					IObjectTypeListener listener = reference.get();
					if (listener != source && listener != null) {
						try {
							listener.preStore_deleted(id, deletedObjectslist);
						} catch (Exception e) {
							log.error(e.getMessage(), e);
						}

					}
				}

			}

		});

	}

	public void startTypeListener_andNotifyForBulkUpdate(Long id, IObjectTypeListener source) {
		// With a null id, notifyForBulkUpdate picks a fresh one, which deleteAll relies on.
		startTypeListenerNotifications();
		notifyForBulkUpdate(id, source);
	}

	//notifications_methods
	public boolean stopTypeListenerNotifications() {
		// If the semaphore is busy, this returns false and counts nothing, so callers must check
		// the result before pairing it with a start; an unpaired start would cancel another
		// caller's stop.
		boolean ret = this.stopTypeListenersNotifications.tryAcquire();
		if (ret) {
			stopCounter_TypeListenersNotifications++;
			this.stopTypeListenersNotifications.release();
		}

		return ret;
	}

	/**
	 * Returns true if notifications are not stopped; a negative stop counter is
	 * reset to zero.
	 */
	private boolean resetTypeListenerNotifications() {
		boolean ret = false;
		// While another thread holds the semaphore this returns false, so that event is treated as
		// stopped.
		if (stopTypeListenersNotifications.tryAcquire()) {
			if (this.stopCounter_TypeListenersNotifications <= 0) {
				ret = true;
				this.stopCounter_TypeListenersNotifications = 0;
			}
			stopTypeListenersNotifications.release();
		}
		return ret;

	}

	/**
	 * PRE_STORE and POST_STORE also mark the before and after delete events.
	 */
	protected enum E_Notify_Type {
		PRE_STORE, POST_STORE
	};

}
