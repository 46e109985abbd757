/*
 * Modification data source that takes merge-data pairs through addMergeData instead of deriving
 * them from updated mappings; its addUpdated override ignores its input. getMergeData returns the
 * accumulated live list in insertion order, and repeated adds append rather than replace.
 */
package com.miberex.daisho.sync.funambol.contact;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.sync.funambol.IContactModificationDataSource;
import com.miberex.daisho.sync.funambol.ModificationDataSource;
import com.miberex.daisho.sync.model.FieldMergeData;

import java.util.ArrayList;
import java.util.List;

public class ContactModificationDataSource extends ModificationDataSource implements IContactModificationDataSource {

	private final List<Pair<ISyncItemMapping, List<FieldMergeData>>> mergeDataPairs = new ArrayList<Pair<ISyncItemMapping, List<FieldMergeData>>>();

	@Override
	public void addUpdated(List<ISyncItemMapping> mappings) {
	}

	public void addMergeData(List<Pair<ISyncItemMapping, List<FieldMergeData>>> mergeDataPairs) {
		this.mergeDataPairs.addAll(mergeDataPairs);
	}

	@Override
	public List<Pair<ISyncItemMapping, List<FieldMergeData>>> getMergeData() {
		return mergeDataPairs;
	}

}
