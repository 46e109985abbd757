/*
 * Supplies the telephone objects shown by a DW_Detail for one dataset and opens the dialog that
 * edits a single phone. getObjects loads phones through the shared handler by the dataset's
 * primary key and the detail type, then appends the dataset's dependent objects that are not
 * already listed. New details get the widget's detail type before editing. editDatasetDetail
 * places ContactNewEditTelephone at the parent composite and decides whether its default button
 * may be used.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.business.obj.DH_Telephone_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.interfaces.IDatasetDetail;
import com.miberex.daisho.gui_core.dialogs.ContactNewEditTelephone;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class DW_TelephoneDetail extends DW_Detail {

	/**
	 * Helper-Class loading the list of objects
	 */
	private static DH_Telephone_Handler telefone_handler 
	= DH_Telephone_Handler.getInstance();
	
	/**
	 * Constructor 
	 */
	public DW_TelephoneDetail(Composite parent, int style, DO_Dataset.DatasetDetailType type) {

		super(parent, style, type);
	}

	@Override
	protected List<DO_DaishoObject> getObjects(DA_RelatedList attr) {

		List<DO_DaishoObject> objects;
		try {
			// The handler's list is appended to below, so it has to be mutable.
			objects = telefone_handler.getPhones(attr
					.getDO_DaishoObject().getPrimaryKey(), type);
			
			DO_Dataset dataset = (DO_Dataset) attr.getDO_DaishoObject();
			List<DO_DaishoObject> depObjects = dataset.getDependentObjects(type);
			// contains uses equals, so an object already returned by the handler is not added a
			// second time.
			for (DO_DaishoObject object : depObjects) {
				if (!objects.contains(object))
					objects.add(object);
			}
		} catch (DaishoDB_Exception e) {
			// On a database error the trace is printed and an empty list is returned, so the
			// widget shows no phones instead of failing.
			e.printStackTrace();
			objects = new ArrayList<DO_DaishoObject>();
		}

		return objects;
	}
	
	@Override
	protected IDatasetDetail getNewDatasetDetail() {
		// The superclass creates the detail; the cast expects it to be a DO_Telephone.
		DO_Telephone phone = (DO_Telephone) super.getNewDatasetDetail();

		phone.setTelephoneType(type);
		return phone;
	}

	@Override
	protected boolean editDatasetDetail(IDatasetDetail detail,
										int comboItemCount, Composite parent) {

		boolean isComboEmpty = comboItemCount == 0;
		ContactNewEditTelephone editTelephone = new ContactNewEditTelephone(getShell());
		
		// Converts the parent's top-left corner to screen coordinates so the dialog opens over the
		// parent.
		Point point = parent.toDisplay(new Point(0,0));
		editTelephone.setLocation(point);
		
		// With 0 entries the new phone must become the default; with exactly 1 entry that is
		// already default, the user may not change the default flag here.
		if (isComboEmpty) {
			// New detailobject can be the default object
			detail.setDefault(true);
			editTelephone.enableDefaultButton(false);
		} else if (comboItemCount == 1 && detail.isDefault()) {
			// There is exact one object. And this one is set to default.
			// Concequence: The currently edited object can not
			// be set to default.
			editTelephone.enableDefaultButton(false);
		}
		
		editTelephone.setDataset((DO_Dataset) attr.getDO_DaishoObject());
		editTelephone.setTelephone((DO_Telephone)detail);		
		editTelephone.open();

		// The caller learns from this whether the dialog was confirmed.
		return editTelephone.wasOkPressed();
	}
}
