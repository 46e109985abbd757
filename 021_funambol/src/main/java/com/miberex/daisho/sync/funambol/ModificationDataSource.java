/*
 * Holds mappings in memory for ModificationHandler: callers fill four lists with the add methods,
 * and each getter returns the live list itself. Anything added before the handler runs is
 * therefore seen by it. Nothing is deduplicated, so adding the same mappings twice processes them
 * twice.
 */
package com.miberex.daisho.sync.funambol;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Source that holds Daisho modifications.
 * 
 */
public class ModificationDataSource implements IModificationDataSource {

    private final List<ISyncItemMapping> ignored = new ArrayList<ISyncItemMapping>();
    /**
     * Mappings whose external items are new and still need a Daisho object.
     */
    private final List<ISyncItemMapping> neu = new ArrayList<ISyncItemMapping>();
    private final List<ISyncItemMapping> updated = new ArrayList<ISyncItemMapping>();
    private final List<ISyncItemMapping> deleted = new ArrayList<ISyncItemMapping>();

    /**
     * Appends and never clears; a null list throws NullPointerException from addAll.
     */
    public void addIgnored(final List<ISyncItemMapping> mappings) {
	ignored.addAll(mappings);
    }

    public void addNew(final List<ISyncItemMapping> mappings) {
	neu.addAll(mappings);
    }

    public void addUpdated(final List<ISyncItemMapping> mappings) {
	updated.addAll(mappings);
    }

    public void addDeleted(final List<ISyncItemMapping> mappings) {
	deleted.addAll(mappings);
    }

    @Override
    public List<ISyncItemMapping> getIgnoredMappings() {
	return ignored;
    }

    @Override
    public List<ISyncItemMapping> getNewMappings() {
	return neu;
    }

    @Override
    public List<ISyncItemMapping> getUpdatedMappings() {
	return updated;
    }

    @Override
    public List<ISyncItemMapping> getDeletedMappings() {
	return deleted;
    }

}
