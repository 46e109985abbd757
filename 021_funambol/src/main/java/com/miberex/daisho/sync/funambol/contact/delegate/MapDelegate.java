/*
 * Wizard page delegate for pairing remote sync items with local contacts. Three tables show local
 * contacts, proposed mappings and remote items, and all three read from the ContactMatcher held by
 * the shared ContactSyncDelegate. The user's final pairing returns to that delegate through
 * setMappedAndUnmappedItems. Single lookups build a short-lived ContactMatcher over one item or
 * one object and take its first mapping. getNextPage then checks updated, deleted, review and
 * apply in order, falling back to FINISH.
 */
package com.miberex.daisho.sync.funambol.contact.delegate;

import com.miberex.daisho.core.business.obj.DH_ContactSyncMap_Handler;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.AbstractMapDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.contact.ContactMatcher;
import com.miberex.daisho.sync.funambol.contact.ContactSyncDelegate;
import com.miberex.daisho.sync.model.Mapping;
import com.miberex.daisho.sync.view.SyncWizard;
import com.miberex.daisho.vcard.funambol.FunambolCardToContact;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Shell;

public class MapDelegate extends AbstractMapDelegate {

	final DH_Contact_Handler 			contactHandler = DH_Contact_Handler.getInstance();
	final DH_ContactSyncMap_Handler	mapHandler = DH_ContactSyncMap_Handler.getInstance();
	final ContactSyncDelegate			delegate;

	// *****************************************************************************

	public MapDelegate(ContactSyncDelegate delegate) {
		super();
		this.delegate = delegate;
		setTitle(Messages.getString("MapDelegate.0")); //$NON-NLS-1$
		setMessage(Messages.getString("MapDelegate.1")); //$NON-NLS-1$
		setSubMessage(Messages.getString("MapDelegate.2")); //$NON-NLS-1$
	}

	// *****************************************************************************

	@Override
	public String getUnmappedTablesTitle() {
		return Messages.getString("MapDelegate.3"); //$NON-NLS-1$
	}

	// *****************************************************************************

	@Override
	public String getMappedTablesTitle() {
		return Messages.getString("MapDelegate.4"); //$NON-NLS-1$
	}

	// *****************************************************************************

	public void clearMapData() {
		// Clearing is delegated, so the map data lives in the shared ContactSyncDelegate rather
		// than in this page.
		delegate.clearMapData();
	}

	// *****************************************************************************

	@Override
	public void setMappedAndUnmappedItems(List<Mapping> mappings, List<ISyncItemMapping> items, List<DO_DaishoObject> objects) {
		// The mapped pairs, leftover items and leftover objects are passed on unchanged.
		delegate.setMappedAndUnmappedItems(mappings, items, objects);
	}

	// *****************************************************************************

	@Override
	public TableConfig getLocalObjectTableConfig() {
		// Each of the three table getters returns a new anonymous config whose getInput ignores
		// the monitor. The matcher is fetched from the delegate on each call, so if the delegate's
		// matcher is replaced, the new one is used the next time a table loads.
		return new ContactTableConfig() {

			@Override
			public Object getInput(SubMonitor sub) {
				final ContactMatcher	matcher = delegate.getContactMatcher();
				return matcher.getContacts();
			}
		};
	}

	// *****************************************************************************

	@Override
	public TableConfig getMappingObjectTableConfig() {
		return new MappingTableConfig() {

			@Override
			public Object getInput(SubMonitor sub) {
				final ContactMatcher	matcher = delegate.getContactMatcher();
				// This is the matcher's own list of proposed pairs, which the mapping table shows
				// as rows.
				return matcher.getMappings();
			}
		};
	}

	// *****************************************************************************

	@Override
	public TableConfig getRemoteItemTableConfig() {
		return new SyncItemTableConfig() {

			@Override
			public Object getInput(SubMonitor sub) {
				final ContactMatcher	matcher = delegate.getContactMatcher();
				return matcher.getItems();
			}
		};
	}

	// *****************************************************************************

	@Override
	public Object findBestMatchingObject(ISyncItemMapping item, List<DO_DaishoObject> objects) {
		// Matches one item against all candidate objects and returns the object side of the first
		// mapping. If the matcher proposes nothing, for example when no contact resembles the
		// item, the mapping list is empty and the result is null.
		final List<Mapping> mappings = new ContactMatcher(Collections.singletonList(item), objects).getMappings();
		return mappings.isEmpty() ? null : mappings.get(0).getObject();
	}

	// *****************************************************************************

	@Override
	public Object findBestMatchingMapping(DO_DaishoObject object, List<ISyncItemMapping> items) {
		// This is the mirror of findBestMatchingObject: one object against all items, returning
		// the item side of the first mapping, or null when there is none.
		final List<Mapping> mappings = new ContactMatcher(items, Collections.singletonList(object)).getMappings();
		return mappings.isEmpty() ? null : mappings.get(0).getItem();
	}

	// *****************************************************************************

	@Override
	public void showComparison(Shell shell, DO_DaishoObject object, ISyncItemMapping mapping) {
		// The remote contact is rebuilt from the item's cached card each time the dialog opens.
		// The cast assumes the local object is a DO_Contact.
		new ContactComparisonDialog(shell, (DO_Contact) object, FunambolCardToContact.toContact(mapping.getDataCache())).open();
	}

	// *****************************************************************************

	@Override
	public SyncWizard.SyncWizardPage getNextPage() {
		// The error and new-item pages are not considered here; the checks start at the
		// updated-item step.
		if (delegate.isSelectUpdatedRequired())
			return SyncWizard.SyncWizardPage.UPDATED;
		
		if (delegate.isSelectDeletedRequired())
			return SyncWizard.SyncWizardPage.DELETED;
		
		if (delegate.isReviewRequired())
			return SyncWizard.SyncWizardPage.REVIEW;
		
		if (delegate.isApplyRequired())
			return SyncWizard.SyncWizardPage.APPLY;
		
		return SyncWizard.SyncWizardPage.FINISH;
	}

}
