/*
 * Per-thread handler for language objects that also reports which language row is selected in a
 * JFace table. getSelection maps the table's selected row index into the data array and returns
 * the object behind that row's first attribute.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;

import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.viewers.TableViewer;

public class DH_Language_Handler extends DH_DaishoObjectHandler {
	private DO_Language_Type objType = DO_Language_Type.getInstance();
	private Object [][] data;
	private TableViewer viewer;
	private DH_Language_Handler () {
	};

	private static ConcurrentHashMap<Long,DH_Language_Handler> instanceMap = new ConcurrentHashMap<Long,DH_Language_Handler>(); //Thread-local

	public static DH_Language_Handler getInstance() {
		DH_Language_Handler instance = null;
		Long threadID = Thread.currentThread().getId();
		instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_Language_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}

	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}

	public DO_DaishoObject getSelection() {
		 // The row index must line up with the rows of data; with no row selected, SWT returns -1.
		 int selection = viewer.getTable().getSelectionIndex();
		 return ((DA_DaishoAttr)data[selection][0]).getDO_DaishoObject();
	}

}
