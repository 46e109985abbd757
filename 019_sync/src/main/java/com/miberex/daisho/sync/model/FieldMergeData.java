/*
 * Exposes one named field's original and updated values, as text and objects, plus an
 * accept-update flag.
 */
package com.miberex.daisho.sync.model;

public interface FieldMergeData {

	String getFieldName();

	String getOriginalString();

	String getUpdatedString();
	
	Object getOriginalData();
	
	Object getUpdatedData();

	boolean isAcceptUpdate();

	void setAcceptUpdate(boolean acceptUpdate);

}
