package com.miberex.daisho.sync.funambol;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.SyncMapItemList;
import com.miberex.daisho.sync.model.IErrorChecker;
import com.miberex.daisho.sync.model.ISyncDataSource;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Base class for a sync delegate.
 * <p>
 * Errors encountered in the data source are handled by the {@link IErrorChecker}. This delegate class keeps track of
 * what details are available and calculates whether an option is needed.
 * 
 */
public abstract class SyncDelegate {

	// ~ Instance fields...........................................................................

	/**
	 * Used to find the handler that maps to the class represented by this delegate.
	 */
	private final IObjectHandlerProvider provider;

	/**
	 * Data source this delegate is retrieving data from.
	 */
	protected final ISyncDataSource ds;

	/**
	 * Error checker relevant to the data being retrieved.
	 */
	protected final IErrorChecker<?> checker;

	/**
	 * Lists and categorizes the new items outstanding.
	 */
	protected final SyncMapItemList newItems;

	/**
	 * Lists and categorizes the updated items outstanding.
	 */
	protected final SyncMapItemList updatedItems;

	/**
	 * Lists and categorizes the deleted items outstanding.
	 */
	protected final SyncMapItemList deletedItems;

	// ~ Constructor.......................................................................................

	/**
	 * Creates the delegate with all the data required to apply a modification, and/or continue a sync.
	 * 
	 * @param provider
	 *            Can provide the object handler for the classes.
	 * @param ds
	 *            Data source this delegate is retrieving data from.
	 * @param checker
	 *            Error checker for the data source.
	 */
	public SyncDelegate(IObjectHandlerProvider provider, ISyncDataSource ds, IErrorChecker<?> checker) {
		this.provider = provider;
		this.ds = ds;
		this.checker = checker;
		newItems = new SyncMapItemList(ds, ISyncItemMapping.SyncMapState.NEW);
		updatedItems = new SyncMapItemList(ds, ISyncItemMapping.SyncMapState.UPDATED);
		deletedItems = new SyncMapItemList(ds, ISyncItemMapping.SyncMapState.DELETED);
	}

	// ~ Methods..................................................................................

	// delegate flags
	// =======================================================

	public boolean hasErrors() {
		// Only parsing errors count; an empty error list means no errors.
		return !checker.getParsingErrors().isEmpty();
	}

	public boolean isSelectNewRequired() {
		return !getAllNewItems().isEmpty();
	}

	public boolean isSelectUpdatedRequired() {
		return !getAllUpdatedItems().isEmpty();
	}

	public boolean isSelectDeletedRequired() {
		return !getAllDeletedItems().isEmpty();
	}

	/**
	 * True if there are any new, updated or deleted items that have not been ignored by the user.
	 */
	public boolean isReviewRequired() {

		// Review is needed if any one of the three not-ignored lists has entries.
		return !(getNotIgnoredNewItems().isEmpty() &&
				getNotIgnoredUpdatedItems().isEmpty() &&
				getNotIgnoredDeletedItems().isEmpty());
	}

	/**
	 * gets if the apply portion of the wizard is required, either for new, updated or deleted objects or for items
	 * still to be reviewed.
	 */
	public boolean isApplyRequired() {

		// Unlike isReviewRequired, this also checks local objects in the data source, so local
		// changes alone still require the apply step.
		boolean isNew = !ds.getNewDaishoObjects().isEmpty();
		long lastSync = getLastFullSyncVersion();
		long lastFetch = getLastFetchSyncVersion();

		// Updated objects are selected by the version range between the last fetch and the last
		// full sync.
		boolean isUpdated = !ds.getUdatedDaishoObjects(lastFetch, lastSync).isEmpty();
		boolean isDeleted = !ds.getDeletedObjectMappings().isEmpty();
		if (!(isNew || isUpdated || isDeleted || isReviewRequired())) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the last full sync version, used to retrieve items updated for a give date range.
	 * 
	 * @return The version number of the last full sync.
	 */
	public abstract long getLastFullSyncVersion();

	/**
	 * Gets the last fetch sync version, used to retrieve items updated for a give date range.
	 * 
	 * @return The version number of the last fetch.
	 */
	public abstract long getLastFetchSyncVersion();

	// item collections
	// =======================================================

	/**
	 * Gets the list of new item mappings.
	 */
	public List<ISyncItemMapping> getAllNewItems() {
		return newItems.getAll();
	}

	/**
	 * Gets the list of new item mappings which have not been ignored by the user.
	 */
	public List<ISyncItemMapping> getNotIgnoredNewItems() {
		return newItems.getNotIgnored();
	}

	/**
	 * Sets all the new items for the delegate, used by the new item review panel.
	 * 
	 * @param notIgnored
	 *            Items that are not ignored.
	 * @param ignored
	 *            Items that are ignored.
	 */
	public void setNewItems(List<ISyncItemMapping> notIgnored, List<ISyncItemMapping> ignored) {
		newItems.setNotIgnored(notIgnored);
		newItems.setIgnored(ignored);
	}

	/**
	 * Gets the list of updated item mappings.
	 */
	public List<ISyncItemMapping> getAllUpdatedItems() {
		return updatedItems.getAll();
	}

	/**
	 * Gets the list of updated item mappings which have not been ignored by the user.
	 */
	public List<ISyncItemMapping> getNotIgnoredUpdatedItems() {
		return updatedItems.getNotIgnored();
	}

	/**
	 * Sets all the updated items for the delegate, used by the update item review panel.
	 * 
	 * @param notIgnored
	 *            Items that are not ignored.
	 * @param ignored
	 *            Items that are ignored.
	 */
	public void setUpdatedItems(List<ISyncItemMapping> notIgnored, List<ISyncItemMapping> ignored) {
		updatedItems.setNotIgnored(notIgnored);
		updatedItems.setIgnored(ignored);
	}

	/**
	 * Gets the list of deleted item mappings.
	 */
	public List<ISyncItemMapping> getAllDeletedItems() {
		return deletedItems.getAll();
	}

	/**
	 * Gets the list of deleted item mappings which have not been ignored by the user.
	 */
	public List<ISyncItemMapping> getNotIgnoredDeletedItems() {
		return deletedItems.getNotIgnored();
	}

	/**
	 * Sets all the deleted items for the delegate, used by the deleted item review panel.
	 * 
	 * @param notIgnored
	 *            Items that are not ignored.
	 * @param ignored
	 *            Items that are ignored.
	 */
	public void setDeletedItems(List<ISyncItemMapping> notIgnored, List<ISyncItemMapping> ignored) {
		deletedItems.setNotIgnored(notIgnored);
		deletedItems.setIgnored(ignored);
	}

	// ACTIONS
	// ========================================================================

	/**
	 * Applies the changes made and selected by the user.
	 * <p>
	 * New, updated, and deleted fetched items will be imported into Daisho.
	 */
	public void applyWizardChanges(IProgressMonitor monitor) {

		// This local data source shadows the field; it gathers the user's ignore and keep choices
		// for the modification handler.
		ModificationDataSource ds = new ModificationDataSource();

		// Ignored items are added before the kept new, updated and deleted items.
		ds.addIgnored(newItems.getIgnored());
		ds.addIgnored(updatedItems.getIgnored());
		ds.addIgnored(deletedItems.getIgnored());

		ds.addNew(newItems.getNotIgnored());
		ds.addUpdated(updatedItems.getNotIgnored());
		ds.addDeleted(deletedItems.getNotIgnored());

		IModificationHandler modHandler = getModificationHandler(ds);

		modHandler.setProgressMonitor(monitor);
		modHandler.applyModifications();

		// Listeners are started only after the modifications are applied, so they are notified of
		// one bulk update.
		startTypeListers();
	}

	/**
	 * Gets the correct handler for the objects the daisho objects contained in the data source being handled by this
	 * delegate.
	 * 
	 * @param ds
	 *            Data source for the modifications retrieved.
	 * @return The correct handler for the objects to be persisted.
	 */
	public abstract IModificationHandler getModificationHandler(IModificationDataSource ds);

	/**
	 * Starts the type listeners of the object handler on the UI thread and notifies them of a bulk update.
	 */
	protected void startTypeListers() {

		// syncExec blocks the caller until the runnable has finished on the UI thread.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// Passing null appears to stand for a bulk update with no single changed object.
				provider.getObjectHandler().startTypeListener_andNotifyForBulkUpdate(null);
			}
		});
	}

}
