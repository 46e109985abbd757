package com.miberex.daisho.sync.delegate;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.gui.tables.label.AbstractLabelProvider;
import com.miberex.daisho.sync.model.FieldMergeData;
import com.miberex.daisho.sync.view.SyncWizard.SyncWizardPage;

import java.util.List;

import org.eclipse.jface.viewers.IBaseLabelProvider;

/**
 * Backs the MERGE page, which shows one FieldMergeData per row in four columns: field name,
 * original value, updated value and suggested value. Subclasses supply the table, produce merge
 * data for a selected mapping, apply edited data back to that mapping and clear it. The label
 * providers are created once per delegate, so every getter call returns the same instance.
 */
public abstract class AbstractMergeDelegate extends WizardDelegate {
	/**
	 * Each provider casts its row element to FieldMergeData; any other element type throws
	 * ClassCastException when a label is requested.
	 */
	final IBaseLabelProvider fieldLabelProvider = new FieldLabelProvider();
	final IBaseLabelProvider originalLabelProvider = new OriginalLabelProvider();
	final IBaseLabelProvider updatedLabelProvider = new UpdatedLabelProvider();
	final IBaseLabelProvider suggestedLabelProvider = new SuggestedLabelProvider();

	@Override
	public SyncWizardPage getPage() {
		return SyncWizardPage.MERGE;
	}
	
	public abstract TableConfig getTableConfig();

	public IBaseLabelProvider getFieldNameLabelProvider() {
		return this.fieldLabelProvider;
	}

	public IBaseLabelProvider getOriginalLabelProvider() {
		return this.originalLabelProvider;
	}

	public IBaseLabelProvider getUpdatedLabelProvider() {
		return this.updatedLabelProvider;
	}

	public IBaseLabelProvider getSuggestedLabelProvider() {
		return this.suggestedLabelProvider;
	}
	
	public abstract List<FieldMergeData> getFieldMergeData(ISyncItemMapping selectedElement);

	public abstract void applyFieldMergeData(ISyncItemMapping previous, List<FieldMergeData> fieldMergeData);

	public abstract void clearMergeData();

	private class UpdatedLabelProvider extends AbstractLabelProvider {
		@Override
		public String getColumnText(Object element, int columnIndex) {
			FieldMergeData data = (FieldMergeData)element;
			String s = data.getUpdatedString();
			// An empty string is turned into null, so an empty value and a missing value show the
			// same way.
			if (s == null || s.isEmpty()) {
				return null;
			} else {
				return s;
			}
		}
	}
	
	private class OriginalLabelProvider extends AbstractLabelProvider {
		@Override
		public String getColumnText(Object element, int columnIndex) {
			FieldMergeData data = (FieldMergeData)element;
			String s = data.getOriginalString();
			if (s == null || s.isEmpty()) {
				return null;
			} else {
				return s;
			}
		}
	}
	
	private class SuggestedLabelProvider extends AbstractLabelProvider {
		@Override
		public String getColumnText(Object element, int columnIndex) {
			FieldMergeData data = (FieldMergeData)element;
			// The suggestion follows the accept flag. With original "A", updated "B" and accept
			// true it shows "B"; with accept false it shows "A".
			String s = data.isAcceptUpdate() ? data.getUpdatedString() : data.getOriginalString();
			if (s == null || s.isEmpty()) {
				return null;
			} else {
				return s;
			}
		}
	}

	private class FieldLabelProvider extends AbstractLabelProvider {
		@Override
		public String getColumnText(Object element, int columnIndex) {
			FieldMergeData data = (FieldMergeData)element;
			// The field name is returned as is, without the empty-to-null step the other columns
			// use.
			return data.getFieldName();
		}
	}

}
