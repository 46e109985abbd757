/*
 * Declares the MAP page contract; the next page is left to subclasses. The page needs titles for
 * the unmapped and mapped lists and table configs for remote items, local objects and mappings. It
 * also needs a comparison dialog for an object and a mapping. Subclasses receive the mapped and
 * unmapped lists together and supply best matches in both directions between local objects and
 * unmapped remote items.
 */
package com.miberex.daisho.sync.delegate;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.model.Mapping;
import com.miberex.daisho.sync.view.SyncWizard.SyncWizardPage;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public abstract class AbstractMapDelegate extends WizardDelegate {
	
	@Override
	public SyncWizardPage getPage() {
		return SyncWizardPage.MAP;
	}

	public abstract String getUnmappedTablesTitle();

	public abstract String getMappedTablesTitle();

	public abstract TableConfig getRemoteItemTableConfig(); 
	
	public abstract TableConfig getLocalObjectTableConfig();

	public abstract TableConfig getMappingObjectTableConfig();

	public abstract void showComparison(Shell activeShell, DO_DaishoObject selectedObject, ISyncItemMapping mapping);

	/**
	 * Receives the page's three lists in one call, so a subclass can keep them consistent with
	 * each other.
	 */
	public abstract void setMappedAndUnmappedItems(List<Mapping> mapped, List<ISyncItemMapping> unmapped,	List<DO_DaishoObject> unmappedObjects);

	/**
	 * Declared to return Object rather than a mapping.
	 */
	public abstract Object findBestMatchingMapping(DO_DaishoObject object, List<ISyncItemMapping> unmapped);

	public abstract Object findBestMatchingObject(ISyncItemMapping item, List<DO_DaishoObject> unmappedObjects);

}
