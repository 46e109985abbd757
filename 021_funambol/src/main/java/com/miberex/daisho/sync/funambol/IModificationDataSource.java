/*
 * Sync mappings grouped by the change to apply to Daisho; ModificationHandler reads them as
 * ignored, new, updated, then deleted.
 */
package com.miberex.daisho.sync.funambol;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;

import java.util.List;

/**
 * Definition of data to apply to Daisho.
 * 
 */
public interface IModificationDataSource {
    List<ISyncItemMapping> getIgnoredMappings();
    
    List<ISyncItemMapping> getNewMappings();

    List<ISyncItemMapping> getUpdatedMappings();

    List<ISyncItemMapping> getDeletedMappings();
}
