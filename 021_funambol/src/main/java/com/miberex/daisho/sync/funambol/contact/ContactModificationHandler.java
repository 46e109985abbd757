/*
 * Writes a contact sync run's results to the store: the inherited steps for ignored, new and
 * deleted items, plus a contact-specific step that applies per-field merge decisions.
 * applyMergeData pulls pairs from the data source and hands each one to applyFieldMergeData. That
 * method either merges the chosen fields into the existing local contact and its cached vCard, or
 * builds a new contact from the updated data when no local one exists. Deleting the contact whose
 * key equals the database owner's contact key is skipped.
 */
package com.miberex.daisho.sync.funambol.contact;

import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.sync.funambol.IContactModificationDataSource;
import com.miberex.daisho.sync.funambol.IObjectBuilder;
import com.miberex.daisho.sync.funambol.IObjectHandlerProvider;
import com.miberex.daisho.sync.funambol.ModificationHandler;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;
import com.miberex.daisho.sync.model.FieldMergeData;
import com.miberex.daisho.vcard.MutableVCard;
import com.miberex.daisho.vcard.VCardConverter;

import java.util.List;

import net.fortuna.ical4j.vcard.VCard;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.SubMonitor;

public class ContactModificationHandler extends ModificationHandler {

	private static final Logger log = Logger.getLogger(ContactModificationHandler.class);

	/**
	 * Static, so the configuration and provider are created once when the class loads and shared
	 * by every handler.
	 */
	private static final SyncSourceConfig config = SyncSourcePreferences.getInstance().getContactConfig();
	private static final IObjectHandlerProvider provider = new ContactObjectHandlerProvider();
	/**
	 * The owner's contact key is read once per handler, at construction, and delete compares
	 * against it.
	 */
	private final PrimaryKey dbOwnerPk = DH_Database_Owner_Handler.getInstance().getDBOwner().getContactKey();
	private final IContactModificationDataSource ds;

	public ContactModificationHandler(IContactModificationDataSource ds, IObjectBuilder<DO_Contact> builder) {
		super(ds, provider, builder, config);
		this.ds = ds;
	}

	/**
	 * Applies ignored items, new items, merge data and deletions in that order,
	 * then notifies the listeners.
	 */
	@Override
	public void applyModifications() {
		// The progress monitor must be set up first, because applyMergeData takes its child
		// monitor from subMonitor.
		setupProgressMonitor();
		applyIgnored();
		applyNew();
		applyMergeData();
		applyDeletions();
		notifyListeners();
	}

	protected void applyMergeData() {
		List<Pair<ISyncItemMapping, List<FieldMergeData>>> mergeDataPairs = ds.getMergeData();
		SubMonitor monitor = subMonitor.newChild(1);
		monitor.beginTask("Storing updated mappings...", //$NON-NLS-1$
				mergeDataPairs.size());
		for (Pair<ISyncItemMapping, List<FieldMergeData>> mergeDataPair : mergeDataPairs) {
			// Cancelling stops before the next pair, so pairs not yet reached keep their mapping
			// state unchanged.
			if (monitor.isCanceled()) {
				break;
			}
			ISyncItemMapping mapping = mergeDataPair.getE1();
			List<FieldMergeData> dataList = mergeDataPair.getE2();
			applyFieldMergeData(mapping, dataList);
		}
		monitor.done();
	}

	protected void applyFieldMergeData(ISyncItemMapping mapping, List<FieldMergeData> dataList) {
		try {
			PrimaryKey pk = mapping.getMappedObjectPK();
			DO_Contact contact = (DO_Contact) getOne(pk);
			String cache;
			// When a local contact exists, the chosen fields are merged into it while a mutable
			// copy of the first card in the stored cache is edited, and that card's text becomes
			// the new cache.
			if (contact != null) {
				VCard vcard = VCardConverter.readFirst(mapping.getDataCache());
				MutableVCard mutableVcard = new MutableVCard(vcard);
				ContactMergeUtil.applyFieldMergeData(contact, mutableVcard, dataList);
				cache = mutableVcard.toString();
			}
			else {
				String data = mapping.getUpdatedDataCache();
				MimeType mimeType = MimeType.fromMimeType(mapping.getDataType());
				contact = (DO_Contact) builder.toObject(data, mimeType);
				cache = data;
			}
			store(contact);
			mapping.setDataCache(cache);
			mapping.setState(ISyncItemMapping.SyncMapState.SYNCED);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			mapping.setError(true);
		}
		// The mapping is stored on both success and failure, so either the synced state or the
		// error flag is saved.
		store(mapping);
	}

	@Override
	protected void delete(DO_DaishoObject object) {
		// The database owner's own contact is kept even when the sync asks for it to be deleted.
		if (!isDatabaseOwner(object)) {
			super.delete(object);
		}
	}

	private boolean isDatabaseOwner(DO_DaishoObject object) {
		PrimaryKey pk = object.getPrimaryKey();
		return dbOwnerPk.equals(pk);
	}
}
