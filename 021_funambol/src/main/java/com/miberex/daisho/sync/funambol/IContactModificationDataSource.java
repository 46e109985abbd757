/*
 * Extends the modification lists for contacts with merge data, pairing each sync mapping with a
 * list of FieldMergeData.
 */
package com.miberex.daisho.sync.funambol;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.sync.model.FieldMergeData;

import java.util.List;

/**
 * Definition of contact modifications.
 * 
 */
public interface IContactModificationDataSource extends IModificationDataSource {
    List<Pair<ISyncItemMapping, List<FieldMergeData>>> getMergeData();
}
