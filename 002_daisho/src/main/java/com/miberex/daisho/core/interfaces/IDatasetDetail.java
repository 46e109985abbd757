/*
 * Single string value belonging to a dataset, with a default flag, plus a label provider that
 * shows that value.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.business.obj.DO_Dataset;

import org.eclipse.jface.viewers.LabelProvider;

public interface IDatasetDetail {
	public boolean isDefault();
	public void setDefault(boolean isdefault);
	public DO_Dataset getDaishoDataset();
	public void setDaishoDataset(DO_Dataset dataset);
	public String getValue();
	public void setValue(String value);
	
	public static class DatasetDetailLabelProvider extends LabelProvider {
		public String getText(Object element) {
			 if (element instanceof IDatasetDetail) {
				 IDatasetDetail detail = (IDatasetDetail)element;
				 return detail.getValue();
			 }
			 // Elements that are not dataset details get a null label.
			 return null;
		 }
	}
}
