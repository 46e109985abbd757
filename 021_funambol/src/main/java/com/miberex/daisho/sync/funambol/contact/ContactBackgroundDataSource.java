/*
 * Pairs each updated sync mapping with the per-field merge data computed for it, for the contact
 * modification interface. getMergeData walks the inherited getUpdatedMappings list in order and
 * builds one pair per mapping through getMergeDataPair, which calls getFieldMergeData. A failure
 * while computing one mapping's field data is logged and replaced by an empty list, so it does not
 * stop the remaining mappings.
 */
package com.miberex.daisho.sync.funambol.contact;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.interfaces.ISyncMapHandler;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.sync.funambol.IContactModificationDataSource;
import com.miberex.daisho.sync.funambol.background.BackgroundDataSource;
import com.miberex.daisho.sync.model.FieldMergeData;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ContactBackgroundDataSource extends BackgroundDataSource implements IContactModificationDataSource {

	private static final Logger log = Logger.getLogger(ContactBackgroundDataSource.class);

	public ContactBackgroundDataSource(ISyncMapHandler mapHandler) {
		super(mapHandler);
	}

	@Override
	public List<Pair<ISyncItemMapping, List<FieldMergeData>>> getMergeData() {
		List<ISyncItemMapping> mappings = getUpdatedMappings();
		// Presized to the mapping count. The result keeps the order of getUpdatedMappings and
		// holds one pair per mapping, including mappings whose field list came back empty.
		List<Pair<ISyncItemMapping, List<FieldMergeData>>> pairs = new ArrayList<Pair<ISyncItemMapping, List<FieldMergeData>>>(
				mappings.size());
		for (ISyncItemMapping mapping : mappings) {
			Pair<ISyncItemMapping, List<FieldMergeData>> pair = getMergeDataPair(mapping);
			pairs.add(pair);
		}
		return pairs;
	}

	private Pair<ISyncItemMapping, List<FieldMergeData>> getMergeDataPair(ISyncItemMapping mapping) {
		List<FieldMergeData> data = getFieldMergeData(mapping);
		return new Pair<ISyncItemMapping, List<FieldMergeData>>(mapping, data);
	}

	public List<FieldMergeData> getFieldMergeData(ISyncItemMapping item) {
		try {
			return MergeDataUtil.getFieldMergeData(item);
		}
		catch (Exception e) {
			// Any exception is logged with its stack trace and turned into an empty list, so the
			// mapping still gets a pair but carries no field changes.
			log.error(e.getMessage(), e);
			return new ArrayList<FieldMergeData>();
		}
	}

}
